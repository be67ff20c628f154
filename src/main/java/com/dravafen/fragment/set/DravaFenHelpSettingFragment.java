/*
 * Builds a help page: a list that starts with a header holding an app upgrade entry, followed by
 * rows titled from the frag_help_list string array, plus a label with the app name and version. A
 * tap on the header's upgrade entry, or on one of the first three rows, pushes a new fragment onto
 * the hosting activity through addFragmentWithoutBottom. The rows open the manual, feedback and
 * DravaFenHideAndagreeFragment pages, in that order. The back arrow in the title bar hands control
 * to the activity's back handling.
 */
package com.dravafen.fragment.set;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.util.AppUtil;
import com.dravafen.fragment.CommonTitleFragment;

public class DravaFenHelpSettingFragment extends CommonTitleFragment implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {
	private ImageView arrow_left = null;
	private ListView mListView;

	@Override
	protected View getFragmentlistView(LayoutInflater inflater, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.dravafen_setting_help_fragment_layout, null);
		mListView = (ListView) rootView.findViewById(R.id.lv_help);
		// Inflated with the list as parent but not attached, so the header gets the list's layout
		// params; addHeaderView attaches it afterwards.
		final View headView = inflater.inflate(R.layout.fragment_help_header, mListView, false);

		// The listener sits on a child view of the header, so a tap there opens the upgrade page
		// directly rather than through the item listener.
		headView.findViewById(R.id.rl_app_upgrade).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SenseUupGradeFragment s = new SenseUupGradeFragment();
				DravaFenCommonTabActivity a = (DravaFenCommonTabActivity) getActivity();
				a.addFragmentWithoutBottom(s, "senseUupGradeFragment", true);
			}
		});

		MyHelpAdapter ma = new MyHelpAdapter(getActivity());
		// The header is added before setAdapter, since on older platform versions addHeaderView
		// throws once an adapter is set.
		mListView.addHeaderView(headView);
		mListView.setDivider(null);
		mListView.setAdapter(ma);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// position 0 is the header view
				switch (position) {
				// Positions count the header, so array entry i sits at position i + 1. Position 1
				// is the first title, and only the first three titles open a page; any further
				// entries do nothing.
				case 1:
					onClickManual();

					break;

				case 2:
					onClickFeedBack();

					break;

				case 3:

					onClickHide();

					break;

				default:
					break;
				}

			}
		});
		TextView tv_app_version = (TextView) rootView.findViewById(R.id.tv_app_version);
		// Joins the app name and version with one space; a name "App" and version "1.2" would read
		// "App 1.2".
		tv_app_version.setText(getResources().getString(R.string.app_name) + " " + AppUtil.getVersion(getActivity()));
		return rootView;
	}

	private void onClickFeedBack() {
		DravaFenFeedbackFragment fb = new DravaFenFeedbackFragment();
		DravaFenCommonTabActivity a = (DravaFenCommonTabActivity) getActivity();
		a.addFragmentWithoutBottom(fb, "dravaFenFeedbackFragment", true);
	}

	private void onClickManual() {
		DravaFenManulFragment manul = new DravaFenManulFragment();
		DravaFenCommonTabActivity a = (DravaFenCommonTabActivity) getActivity();
		a.addFragmentWithoutBottom(manul, "manulFragment", true);
	}

	private void onClickHide() {
		DravaFenHideAndagreeFragment hide = new DravaFenHideAndagreeFragment();
		DravaFenCommonTabActivity a = (DravaFenCommonTabActivity) getActivity();
		a.addFragmentWithoutBottom(hide, "DravaFenHideFragment", true);
	}

	@Override
	protected View getMainTitle(LayoutInflater inflater) {
		View mView = inflater.inflate(R.layout.fragment_setting_help_title_layout, null);
		arrow_left = (ImageView) mView.findViewById(R.id.arrow_left);
		arrow_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DravaFenCommonTabActivity a = (DravaFenCommonTabActivity) getActivity();
				a.onBackPressed();
			}
		});

		return mView;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	/**
	 * The row titles are the frag_help_list strings, read once in the constructor; getCount is the
	 * array length, so the list shows one row per entry, plus the header.
	 */
	class MyHelpAdapter extends BaseAdapter {
		private LayoutInflater mLayoutInflater = null;

		private String[] mTtitls;

		public MyHelpAdapter(Context contx) {
			this.mLayoutInflater = LayoutInflater.from(contx);

			this.mTtitls = contx.getResources().getStringArray(R.array.frag_help_list);
		}

		@Override
		public int getCount() {
			return mTtitls.length;
		}

		@Override
		public Object getItem(int position) {
			return mTtitls[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			ItemHolder hold = null;
			// A new row is inflated and its views cached as the tag; a recycled row reuses that
			// tag, and only the title text is rewritten.
			if (null == view) {
				view = this.mLayoutInflater.inflate(R.layout.item_help, parent, false);
				hold = new ItemHolder();
				hold.tv_title = (TextView) view.findViewById(R.id.itemsTitle);
				hold.imgv_arrow = (ImageView) view.findViewById(R.id.itemsGo);
				view.setTag(hold);
			} else {
				hold = (ItemHolder) view.getTag();
			}
			hold.tv_title.setText(this.mTtitls[pos]);
			return view;
		}

	}

	/**
	 * Cached views of one help row, stored as the row view's tag.
	 */
	class ItemHolder {

		TextView tv_title;
		ImageView imgv_arrow;
	}
}
