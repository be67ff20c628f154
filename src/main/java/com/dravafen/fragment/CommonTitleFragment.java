/*
 * Builds a fixed frame whose title and list slots are filled from two subclass hooks, hides the
 * host activity's action menu on each resume, and shows or cancels a spinning loading dialog.
 */
package com.dravafen.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.util.AlertUtils;

public abstract class CommonTitleFragment extends Fragment {
	public AlertUtils alertUtils;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.common_titlefragment_layout, container, false);
		alertUtils = new AlertUtils();
		View titleView = getMainTitle(inflater);
		if(titleView != null){
			FrameLayout mainTitle = (FrameLayout)view.findViewById(R.id.common_tabfragment_title);
			mainTitle.addView(titleView);
		}
		FrameLayout fragmentListView = (FrameLayout)view.findViewById(R.id.common_titlefragment_list);
		View listView = getFragmentlistView(inflater, savedInstanceState);
		if(listView != null){
			fragmentListView.addView(listView);
		}
		return view;
	}
	
	@Override
	public void onResume() {
		// The host activity must be a DravaFenCommonTabActivity or the cast below throws on
		// resume.
		super.onResume();
		((DravaFenCommonTabActivity)getActivity()).hideActionMenu();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	// 展示圆形加载框
	private Dialog mDialog;
	private ImageView mImgvLoading;
	/**
	 * Each call makes a new dialog and replaces mDialog, so cancel the previous one first or it
	 * stays on screen.
	 */
	protected final void showRoundProcessDialog() {
		mDialog = new AlertDialog.Builder(
				getActivity()).create();
		mDialog.setCanceledOnTouchOutside(false);
		// The content view is set after show() because an AlertDialog installs its own layout when
		// first shown, which would replace an earlier one.
		mDialog.show();
		mImgvLoading = new ImageView(getActivity());
		mImgvLoading.setImageResource(R.drawable.ic_loading);
		mDialog.setContentView(mImgvLoading);
		Animation rotateAll = AnimationUtils.loadAnimation(getActivity(),
				R.anim.rotate_all_time);
		mImgvLoading.startAnimation(rotateAll);
	}
	
	public void cancelRoundProcessDialog(){
		// Does nothing if no dialog was shown or it is no longer showing; mImgvLoading is set
		// whenever mDialog is, so it is not null here.
		if (null != mDialog && mDialog.isShowing()) {
			mImgvLoading.clearAnimation();
			mDialog.cancel();
		}
	}
	
	abstract protected View getMainTitle(LayoutInflater inflater);
	/**
	 * Either hook may return null to leave its slot empty.
	 */
	abstract protected View getFragmentlistView(LayoutInflater inflater,Bundle savedInstanceState);
}
