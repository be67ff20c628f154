/*
 * Lets the user choose a daily goal from a wheel of values between 5000 and 50000 in steps of
 * 1000, then sends it through AccountReq.addtarget while a progress dialog is shown. The outcome
 * comes back as an EventBus event tagged "target". On success the flow moves to the bind screen
 * through ActivityProxy; on failure a network toast appears. The static isHistory flag gates the
 * screen: showHistory sets it, and onCreate and onStart finish right away when it is false.
 */
package com.dravafen.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.proxy.ActivityProxy;
import com.dravafen.app.server.AccountReq;
import com.dravafen.app.server.AccountTag;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class DravaFenTargetActivity extends DravaFenCommonActivity{
	/**
	 * Static, so it is shared by every instance and survives between launches. showHistory is the
	 * only code shown here that sets it to true.
	 */
	static boolean isHistory = true;
	private Button next = null;
	private android.widget.ImageView arrow_left = null;
	private View LinearLayoutgo = null;
	private AbstractWheel day = null;
	private int newdata = 0;
	private AccountReq mAccountReq;

	public static void showHistory(Activity activity){
		isHistory = true;
		Intent intent = new Intent();
		intent.setClass(activity, DravaFenTargetActivity.class);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		if(!isHistory){
			finish();
			return;
		}
		// Clears the same gate on DravaFenInformationActivity, so that screen finishes itself if
		// it is launched again without its own show call.
		DravaFenInformationActivity.isHistory = false;
		setContentView(R.layout.dravafen_target_layout);

		mAccountReq = RequestManager.getInstance().getmAccountReq();

		init();
	}

	private void init(){
		// There are 46 entries: index i shows 5000+1000*i, so index 0 is 5000 and index 45 is
		// 50000.
		String[] data = new String[46];
		for(int i=0;i<data.length;i++){
			data[i] = String.valueOf(5000+(1000*i));
		}
		day = (AbstractWheel)findViewById(R.id.day);
		ArrayWheelAdapter<String> daydapter = new ArrayWheelAdapter<String>(DravaFenApplication.INSTANCE, data);
		daydapter.setTextSize(40);
		day.setViewAdapter(daydapter);
		// The wheel starts at index 5, which shows 10000.
		newdata = 5;
		day.setCurrentItem(newdata);
		day.setVisibleItems(5);
		day.addChangingListener(new OnWheelChangedListener() {
			public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
				// Only the index is kept. The goal value is rebuilt from it when the goal is sent.
				newdata = newValue;
			}
		});

		next = (Button)findViewById(R.id.sign_icon_next_cn);
		next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("goal_name", "跑步");
				params.put("sport_item_id", "3");
				params.put("goal_rate", "day");
				// The same formula as the wheel labels, so the value sent matches what was shown.
				// For example, newdata 5 sends "10000".
				params.put("goal_value", String.valueOf(5000+(1000*newdata)));
				// The dialog stays up until targetListener receives the result event.
				showRoundProcessDialog();
				mAccountReq.addtarget(params);
			}
		});

		arrow_left = (android.widget.ImageView)findViewById(R.id.arrow_left);
		arrow_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelRoundProcessDialog();
				finish();
			}
		});

		LinearLayoutgo = findViewById(R.id.target_go);
		LinearLayoutgo.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("goal_name", "跑步");
				params.put("sport_item_id", "3");
				params.put("goal_rate", "day");
				params.put("goal_value", String.valueOf(5000+(1000*newdata)));
				showRoundProcessDialog();
				// The whole target_go area sends the same request as the next button.
				mAccountReq.addtarget(params);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();  
	}

	@Override
	protected void onStart() {
		super.onStart();
		if(!isHistory){
			finish();
			return;
		}
		// Registration lasts from onStart to onStop, so result events are only delivered while the
		// screen is visible.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this); 
	}

	@Subscriber(tag = "uodatetarget")
	private void updatetargetListener(){
	}

	@Subscriber(tag = "target")
	private void targetListener(AccountTag.AccountCheck result){
		// The dialog is dismissed for every result. Results other than success and fail do nothing
		// more.
		cancelRoundProcessDialog();
		if(result == AccountTag.AccountCheck.success){
			ActivityProxy.moveToBindActivity(DravaFenTargetActivity.this);
		} else if(result == AccountTag.AccountCheck.fail){
			ToastUtil.showCenter(R.string.check_network);
		}
	}
}
