/*
 * Builds a fixed five-row list and opens a separate fragment for each row through the hosting
 * activity. MyAdapter computes the row texts from shared state: the step goal comes from
 * DataManager for the current user name and product type, and the sit alert row from the account's
 * adult profile held by AccountReq. The rows are computed when the adapter is created, and again
 * only when refreshAdapter is called, which rebuilds them and tells the list to redraw. The row
 * order in the adapter and the position checks in the click listener must stay in step.
 */
package com.dravafen.fragment.set;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.pullview.AbPullToRefreshView;
import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.model.Account;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.model.ProfileForAdult;
import com.dravafen.app.server.AccountReq;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.util.SpannableResources;
import com.dravafen.fragment.CommonTitleFragment;
import com.dravafen.fragment.alarm.DravaFenAlarmFragment;
import com.dravafen.fragment.moresport.MideaDemoFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Function settings list with a step goal, sit alert, alarm, shake strength and the
 * air-conditioner gesture demo. Tapping a row opens that row's settings page.
 */
public class DravaFenFunctionSettingFragment extends CommonTitleFragment {
	/**
	 * Kept from getFragmentlistView so that MyAdapter.getView can inflate rows; it is set before
	 * the adapter is created.
	 */
	private LayoutInflater mLayoutInflater;

	private AbPullToRefreshView mAbPullToRefreshListView = null;
	private ImageView arrow_left = null;

	private ListView mListView = null;
	private MyAdapter mMyAdapter;
	
	/**
	 * Fetched once when the fragment object is constructed; both adapter builds ask it for the
	 * current account.
	 */
	private AccountReq mAccountReq=RequestManager.getInstance().getmAccountReq();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
	
	@Override
	protected View getFragmentlistView(LayoutInflater inflater, Bundle savedInstanceState) {
		mLayoutInflater = inflater;
		View rootView = inflater.inflate(R.layout.dravafen_setting_function_fragment_layout, null);
		mAbPullToRefreshListView = (AbPullToRefreshView) rootView.findViewById(R.id.mPullRefreshView);
		mListView = (ListView) rootView.findViewById(R.id.mListView);
		
		
		// Pull-to-refresh and load-more are both switched off, so the container only hosts the
		// list.
		mAbPullToRefreshListView.setPullRefreshEnable(false);
		mAbPullToRefreshListView.setLoadMoreEnable(false);
		// The adapter constructor calls getResources, so the fragment must be attached by the time
		// this runs.
		mMyAdapter = new MyAdapter();
		mListView.setAdapter(mMyAdapter);
		mListView.setDivider(null);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The positions match the order of the rows built in MyAdapter: 0 goal, 1 sit
				// alert, 2 alarm, 3 shake strength, 4 air-conditioner gestures.
				if(position==0){
					// Each tap creates a new fragment instance and gives the activity a tag string
					// to go with it.
					DravaFenTargetSettingFragment mDravaFenTargetSettingFragment=new DravaFenTargetSettingFragment();
					DravaFenCommonTabActivity a = (DravaFenCommonTabActivity) getActivity();
					a.addFragmentWithoutBottom(mDravaFenTargetSettingFragment, "DravaFenTargetSettingFragment", true);
					
				}else if(position==1){
					DravaFenFunctionSitSettingFragment mDravaFenFunctionSitSettingFragment=new DravaFenFunctionSitSettingFragment();
					DravaFenCommonTabActivity a = (DravaFenCommonTabActivity) getActivity();
					a.addFragmentWithoutBottom(mDravaFenFunctionSitSettingFragment, "DravaFenFunctionSitSettingFragment", true);
					
				}else if(position==2){
					DravaFenAlarmFragment mDravaFenAlarmFragment=new DravaFenAlarmFragment();
					DravaFenCommonTabActivity a = (DravaFenCommonTabActivity) getActivity();
					a.addFragmentWithoutBottom(mDravaFenAlarmFragment, "DravaFenAlarmFragment", true);
				}
				else if(position==3){
					DravaFenShakeStrengthSettingFragment mDravaFenShakeStrengthSettingFragment=new DravaFenShakeStrengthSettingFragment();
					DravaFenCommonTabActivity a = (DravaFenCommonTabActivity) getActivity();
					a.addFragmentWithoutBottom(mDravaFenShakeStrengthSettingFragment, "DravaFenShakeStrengthSettingFragment", true);
				}else if(position==4){
					MideaDemoFragment mMideaDemoFragment=new MideaDemoFragment();
					DravaFenCommonTabActivity a = (DravaFenCommonTabActivity) getActivity();
					a.addFragmentWithoutBottom(mMideaDemoFragment, "MideaDemoFragment", true);
				}
			}
		});
		return rootView;
	}
	
	/**
	 * Re-reads the step goal and the profile, then redraws the list; mMyAdapter is null until
	 * getFragmentlistView has run, so an earlier call throws NullPointerException.
	 */
	public void refreshAdapter() {
		mMyAdapter.refresh();
	}

	/**
	 * Holds the five AdapterItem rows in click order. The constructor and refresh build the same
	 * rows, so a row added to one must also be added to the other, and to the click listener.
	 */
	class MyAdapter extends BaseAdapter {
        private List<AdapterItem> mAdapterItems;
		public MyAdapter() {
			DataManager dataManager = DataManager.getInstance();
			Resources resources = getResources();
			
			// With no account, or an account whose adult profile is null, the sit alert row falls
			// back to the closed text.
			Account  acount = mAccountReq.getAccount();
			ProfileForAdult mProfileForAdult= null;
			if (acount != null) {
				mProfileForAdult = acount.getmProfileForAdult();
			}
			
			mAdapterItems = new ArrayList<AdapterItem>();
			AdapterItem ai;
			ai = new AdapterItem();
			ai.title_id = R.string.function_activity_goal_title;
			ai.subtitle_id = R.string.function_activity_goal_desc;
			long stepGoal = dataManager.getTarget(dataManager.getUsername(), ProductType.mCurreentProductType);
			// SpannableResources.getSteps formats the goal with a colour and a size of 1.4 times
			// the normal font. The cast drops any fraction: a 20 px font gives 28, and a 17 px
			// font gives 23.8, cut to 23.
			ai.value = SpannableResources.getSteps(stepGoal, resources.getColor(R.color.sense_white23),
					(int) (resources.getDimensionPixelSize(R.dimen.font_normal) * 1.4), false);
			mAdapterItems.add(ai);
			
			ai = new AdapterItem();
			ai.title_id = R.string.function_sit_alert_title;
			ai.subtitle_id = R.string.function_sit_alert_desc;
			SpannableStringBuilder mSpannableStringBuilderL = new SpannableStringBuilder();
			if (mProfileForAdult != null) {
			// The alert counts as on only when is_on_posture_alert equals 1; 0 or any other value
			// shows the closed text.
			ai.value = mSpannableStringBuilderL.append(mProfileForAdult.getmSitParams().getIs_on_posture_alert() == 1 ? resources.getString(R.string.setting_open)
					: resources.getString(R.string.setting_closed));
			}else{
				ai.value = mSpannableStringBuilderL.append(resources.getString(R.string.setting_closed));
			}
			mAdapterItems.add(ai);
			
			SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder();
			ai = new AdapterItem();
			ai.title_id = R.string.function_alarm_alert_title;
			ai.subtitle_id = R.string.function_alarm_alert_desc;
			// The alarm row has no value text; getView passes the null to setText, which leaves
			// the field empty.
			ai.value = null;
			
			mAdapterItems.add(ai);
			
			ai = new AdapterItem();
			ai.title_id = R.string.function_shake_strength_title;
			// -1 marks a row without a subtitle, and getView clears the subtitle field for it;
			// value is left at its default null, so this row and the next show no value text
			// either.
			ai.subtitle_id = -1;
			mAdapterItems.add(ai);

			ai = new AdapterItem();
			ai.title_id = R.string.function_midea_demo_title;
			ai.subtitle_id = -1;
			mAdapterItems.add(ai);
		}
		
		public void refresh(){
			DataManager dataManager = DataManager.getInstance();
			Resources resources = getResources();
			
			Account  acount = mAccountReq.getAccount();
			ProfileForAdult mProfileForAdult= null;
			if (acount != null) {
				mProfileForAdult = acount.getmProfileForAdult();
			}
			
			// The same list object is cleared and refilled rather than replaced, and
			// notifyDataSetChanged at the end makes the ListView redraw from it.
			mAdapterItems.clear();
			AdapterItem ai;
			ai = new AdapterItem();
			ai.title_id = R.string.function_activity_goal_title;
			ai.subtitle_id = R.string.function_activity_goal_desc;
			long stepGoal = dataManager.getTarget(dataManager.getUsername(), ProductType.mCurreentProductType);
			ai.value = SpannableResources.getSteps(stepGoal, resources.getColor(R.color.sense_white23),
					(int) (resources.getDimensionPixelSize(R.dimen.font_normal) * 1.4), false);
			mAdapterItems.add(ai);
			
			ai = new AdapterItem();
			ai.title_id = R.string.function_sit_alert_title;
			ai.subtitle_id = R.string.function_sit_alert_desc;
			SpannableStringBuilder mSpannableStringBuilderL = new SpannableStringBuilder();
			if (mProfileForAdult != null) {
			ai.value = mSpannableStringBuilderL.append(mProfileForAdult.getmSitParams().getIs_on_posture_alert() == 1 ? resources.getString(R.string.setting_open)
					: resources.getString(R.string.setting_closed));
			}else{
				ai.value = mSpannableStringBuilderL.append(resources.getString(R.string.setting_closed));
			}
			mAdapterItems.add(ai);
			
			SpannableStringBuilder mSpannableStringBuilder = new SpannableStringBuilder();
			ai = new AdapterItem();
			ai.title_id = R.string.function_alarm_alert_title;
			ai.subtitle_id = R.string.function_alarm_alert_desc;
			ai.value = null;
			
			mAdapterItems.add(ai);
			
			ai = new AdapterItem();
			ai.title_id = R.string.function_shake_strength_title;
			ai.subtitle_id = -1;
			mAdapterItems.add(ai);

			ai = new AdapterItem();
			ai.title_id = R.string.function_midea_demo_title;
			ai.subtitle_id = -1;
			mAdapterItems.add(ai);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mAdapterItems == null ? 0 : mAdapterItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mAdapterItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			ItemHolder holder = null;
			// Rows are recycled: a new row is inflated and its views cached in an ItemHolder tag,
			// while a recycled row reuses its tag. Title, subtitle and value are all rewritten
			// below, so no text from the row's previous use remains.
			if (view == null) {
				view = mLayoutInflater.inflate(R.layout.item_function_setting, parent, false);
				holder = new ItemHolder();
				holder.tv_title = (TextView) view.findViewById(R.id.tv_title);
				holder.tv_subtitle = (TextView) view.findViewById(R.id.tv_subtitle);
				holder.tv_value = (TextView) view.findViewById(R.id.tv_value);
				holder.imgv_arrow = (ImageView) view.findViewById(R.id.imgv_arrow);
				view.setTag(holder);
			} else {
				holder = (ItemHolder) view.getTag();
			}
			AdapterItem ai = mAdapterItems.get(pos);
			holder.tv_title.setText(ai.title_id);
			if (ai.subtitle_id != -1) {
				holder.tv_subtitle.setText(ai.subtitle_id);
			} else {
				holder.tv_subtitle.setText(null);
			}
			holder.tv_value.setText(ai.value);
			return view;
		}
	}

	class ItemHolder {
		TextView tv_title;
		TextView tv_subtitle;
		TextView tv_value;
		ImageView imgv_arrow;
	}

	/**
	 * One list row: string resource ids for the title and subtitle (-1 for none) and the formatted
	 * value text, which may be null.
	 */
	class AdapterItem {
		public int title_id;
		public int subtitle_id;
		public SpannableStringBuilder  value;
	}

	@Override
	protected View getMainTitle(LayoutInflater inflater) {
		// The title bar's arrow sends a back press to the hosting activity, which must be a
		// DravaFenCommonTabActivity for the cast to succeed.
		View mView = inflater.inflate(R.layout.fragment_setting_function_title_layout, null);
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
}
