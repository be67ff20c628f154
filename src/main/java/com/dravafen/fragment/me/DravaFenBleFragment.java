/*
 * Builds a Bluetooth help screen beneath a shared title bar. The body renders an HTML-styled
 * description and, when ProductType.isAllowCharge() is false, swaps in an alternative second
 * description. The title's left arrow pops the fragment back stack and then broadcasts a
 * hide-Bluetooth notice through BroadcastNotifier.
 */
package com.dravafen.fragment.me;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravafen.app.R;
import com.dravafen.app.broadcastCenter.BroadcastNotifier;
import com.dravafen.app.model.ProductType;
import com.dravafen.fragment.CommonTitleFragment;

public class DravaFenBleFragment extends CommonTitleFragment {

	private BroadcastNotifier mBroadcastNotifier;

	@Override
	protected View getFragmentlistView(LayoutInflater inflater, Bundle savedInstanceState) {
		View mView = inflater.inflate(R.layout.fragment_bluetooth_promot, null);
		TextView tv_desc3 = (TextView) mView.findViewById(R.id.textView3);
		// Html.fromHtml turns markup in the string resource into styled text instead of showing
		// the tags literally.
		tv_desc3.setText(Html.fromHtml(getResources().getString(R.string.bluetooth_desc3)));
		if(!ProductType.isAllowCharge())//划分产品
			((TextView) mView.findViewById(R.id.tv_desc2)).setText(getResources().getText(R.string.bluetooth_baby_desc2));
		return mView;
	}

	@Override
	protected View getMainTitle(LayoutInflater inflater) {
		// Created here because the arrow's click handler below uses it, so it exists before any
		// tap can arrive.
		mBroadcastNotifier = new BroadcastNotifier(getActivity());
		View mView = inflater.inflate(R.layout.fragment_chat_title_layout, null);
		ImageView mImgv_Left = (ImageView) mView.findViewById(R.id.arrow_left);
		mImgv_Left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getActivity().getSupportFragmentManager().popBackStack();	
				mBroadcastNotifier.broadCastHideBle();
			}
		});
		TextView mTitle = (TextView) mView.findViewById(R.id.dravafen_title);
		mTitle.setText(R.string.bluetooth_title);
		return mView;
	}
}
