/*
 * Shows the live figures of a run in a set of text views and lets the user expand or collapse a
 * panel of extra figures. Subclasses call initshowTv after their layout is set; it binds the
 * views, sets the digit font and fills them once through updateTv. updateTv reads the shared
 * GpsData instance and the signed-in account's adult profile, which it needs for height, sex and
 * weight. A handler message can advance a local seconds counter once a second and write it to the
 * time view.
 */
package com.dravafen.app.activity;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.util.FontUtils;
import com.dravafen.app.R;
import com.dravafen.app.model.Account;
import com.dravafen.app.model.GpsData;
import com.dravafen.app.model.ProfileForAdult;
import com.dravafen.app.server.AccountReq;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.util.SpannableResources;

class BaseRunActivity extends Activity 
{	
	/**
	 * What the handler matches on to tick the local time counter.
	 */
	private static final int MSG_COUNT_TIME = 1;
	private int  mFontSize;
	private int  mColor;
	private TextView tv_time, tv_distance, tv_calories,
					tv_peisu, tv_walk_num,tv_frontback,tv_sudu,tv_walk_freq;
	
	private LinearLayout ll_more;
	private ImageView imgv_indicator;
	
	/**
	 * Shared GpsData instance, taken once in onCreate; every figure shown in updateTv comes from
	 * it.
	 */
	protected GpsData mGpsData;
	/**
	 * Seconds counted by the handler, starting from zero in onCreate.
	 */
	private long mTimeCount;
	private int distance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mGpsData = GpsData.getInstance();

		mTimeCount = 0;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy() 
	{
		// Drops any pending tick so the handler does not run after the activity is gone.
		mHandler.removeMessages(MSG_COUNT_TIME);
		super.onDestroy();
	}
	
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// Each tick adds one second and queues the next one a second later. The next tick is
			// queued only while tv_time is bound, so the loop stops on its own if initshowTv has
			// not run.
			if(msg.what == MSG_COUNT_TIME)
			{
				mTimeCount++;
				
				if(tv_time != null)
				{
					tv_time.setText(SpannableResources.getStringBySeconds(mTimeCount));
					mHandler.sendEmptyMessageDelayed(MSG_COUNT_TIME, 1000);
				}
			}
		}
	};

	/**
	 * Must run after the layout holding these ids is set, since each lookup result is used right
	 * away.
	 */
	protected void initshowTv()
	{
		// Colour and size are kept for the front/back angle text that updateTv builds.
		final Resources mResourcesstats = getResources();
		mColor = mResourcesstats.getColor(R.color.sense_white);
		mFontSize = mResourcesstats.getDimensionPixelSize(R.dimen.font_title1);
		ll_more = (LinearLayout) findViewById(R.id.ll_more);
		ll_more.setVisibility(View.GONE);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_time.setTypeface(FontUtils.getDigitFont(getAssets()));
		tv_distance = (TextView)findViewById(R.id.tv_distance);
		tv_distance.setTypeface(FontUtils.getDigitFont(getAssets()));
		tv_calories = (TextView)findViewById(R.id.tv_calories);
		tv_calories.setTypeface(FontUtils.getDigitFont(getAssets()));
		tv_peisu = (TextView)findViewById(R.id.tv_peisu);
		tv_peisu.setTypeface(FontUtils.getDigitFont(getAssets()));
		tv_walk_num = (TextView)findViewById(R.id.tv_walk_num);
		tv_walk_num.setTypeface(FontUtils.getDigitFont(getAssets()));
		tv_frontback = (TextView)findViewById(R.id.tv_frontback);
		tv_sudu = (TextView)findViewById(R.id.tv_sudu);
		tv_sudu.setTypeface(FontUtils.getDigitFont(getAssets()));
		tv_walk_freq = (TextView)findViewById(R.id.tv_walk_freq);
		tv_walk_freq.setTypeface(FontUtils.getDigitFont(getAssets()));
		imgv_indicator = (ImageView) findViewById(R.id.imgv_indicator);
		// The arrow toggles the extra panel, which starts hidden.
		imgv_indicator.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ll_more.getVisibility() == View.VISIBLE) {
					hideMore();
				} else {
					showMore();
				}
			}
		});
		updateTv();
	}

	protected void showMore() {
		ll_more.setVisibility(View.VISIBLE);
		imgv_indicator.setImageResource(R.drawable.ic_arrow_up);
	}

	protected void hideMore() {
		ll_more.setVisibility(View.GONE);
		imgv_indicator.setImageResource(R.drawable.ic_arrow_down);
	}
	
	/**
	 * Returns without changing any view when there is no account or no adult profile, so the views
	 * keep their old text.
	 */
	protected void updateTv()
	{
		
		final AccountReq mAccountReq = RequestManager.getInstance().getmAccountReq();
		final Account account = mAccountReq.getAccount();

		if(account == null)
		{
			return;
		}

		final ProfileForAdult pfadult = account.getmProfileForAdult();

		if(pfadult == null)
		{
			return;
		}

		tv_time.setText(SpannableResources.getStringBySeconds(mGpsData.getShowDuration()));

		// Distance comes in metres and is shown in kilometres with two decimals; 1234 becomes
		// 1.23.
		distance = mGpsData.getShowRealDistance(pfadult.getHeight(), pfadult.isMale());
		tv_distance.setText(String.format("%.2f", (float)distance/1000));
		
		tv_calories.setText(mGpsData.getShowCalories(pfadult.getWeight()));
		
		tv_peisu.setText(mGpsData.getShowPeisu());
		
		tv_walk_num.setText(mGpsData.getShowSteps());
		
		tv_frontback.setText(SpannableResources.getSitokAngle(mGpsData.getShowFrontBack(), mFontSize,mColor, false));
		
		tv_walk_freq.setText(mGpsData.getShowWalkFreq());
		
		tv_sudu.setText(mGpsData.getmShowSpeed());
	}
}
