/*
 * Lets the user choose which product to work with: clip, baby care or running shoe. Each button
 * stores its choice in the static ProductType.mCurreentProductType and closes BLE. If the cached
 * account already has the needed profile (and, for clip and shoe, a stored target), the button
 * navigates at once. Otherwise it sends an AccountReq request and stays disabled. The replies come
 * back as EventBus events tagged "loginprofile" and "logintarget", and the two subscriber methods
 * handle them; they only arrive between onStart and onStop.
 */
package com.dravafen.app.activity.baby;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.android.volley.VolleyLog;
import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.activity.DravaFenCheckActivity;
import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.model.Account;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.proxy.ActivityProxy;
import com.dravafen.app.server.AccountReq;
import com.dravafen.app.server.AccountTag;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.storage.DravaFenControl;
import com.dravafen.app.util.AppUtil;
import com.dravafen.app.util.ToastUtil;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class DravaFenBabyChoiceActivity extends Activity {

	/**
	 * Shared request object; its class name is also the tag onStop uses to cancel this screen's
	 * pending requests.
	 */
	private AccountReq mAccountReq = RequestManager.getInstance()
			.getmAccountReq();

	private View choicebaby;

	private View choiceshoe;
	private View choiceclip;

	private View main_bg;

	/**
	 * slide true plays the left-slide animation pair, false the right-slide pair.
	 */
	public static void show(Activity from, boolean slide) {
		Intent intent = new Intent();
		intent.setClass(from, DravaFenBabyChoiceActivity.class);
		from.startActivity(intent);
		if (slide) {
			from.overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_left);
		} else {
			from.overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_right);
		}

	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// The exit flag is checked before the layout is inflated, and the early return keeps
		// init() from running on a finishing activity.
		if (DravaFenCheckActivity.isExitApp) {
			finish();
			return;
		}
		setContentView(R.layout.activity_baby_choice_layout);
		main_bg = findViewById(R.id.main_bg);
		// The background is released again in onDestroy via AppUtil.clearBackground.
		AppUtil.setBackground(main_bg, getResources(), R.drawable.bg);
		init();
	}

	private void init() {
		findViewById(R.id.ll_go).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// With no stored username the clip type is used; otherwise the product type comes
				// from the value DravaFenControl restores for that user.
				String username = DataManager.getInstance().getUsername();
				if (username == null) {
					ProductType.mCurreentProductType = ProductType.Clip;
				} else {
					ProductType.mCurreentProductType = DravaFenControl
							.restoreBabyInt(username, 0);
				}
				ActivityProxy.moveToMainActivityClearTop(DravaFenBabyChoiceActivity.this);
			}
		});

		choiceclip = findViewById(R.id.choiceclip);
		choiceclip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Disabled so repeated taps cannot start parallel requests; it is re-enabled on
				// the direct path below or by one of the event listeners.
				choiceclip.setEnabled(false);
				BleProxy.getInstance().makeBleClose();
				ProductType.mCurreentProductType = ProductType.Clip;
				Account account = mAccountReq.getAccount();
				// Three outcomes: adult profile and stored target go straight to binding; profile
				// without target calls gettarget (answer on "logintarget"); no profile calls
				// get_myprofile (answer on "loginprofile").
				if (account != null && account.getmProfileForAdult() != null) {
					DataManager dataManager = DataManager.getInstance();
					if (dataManager.getTargetString(dataManager.getUsername(),
							ProductType.mCurreentProductType) != null) {
						choiceclip.setEnabled(true);
						BleProxy.getInstance().terminateConnectionPaired(false,
								"reSync");
						ActivityProxy.moveToBindActivity(DravaFenBabyChoiceActivity.this);
					} else {
						mAccountReq.gettarget();
					}
				} else {
					mAccountReq.get_myprofile(mAccountReq.getmAcceessToken());
				}
			}
		});
		choicebaby = findViewById(R.id.choicebaby);
		choicebaby.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				choicebaby.setEnabled(false);
				BleProxy.getInstance().makeBleClose();
				ProductType.mCurreentProductType = ProductType.BabyCare;
				Account account = mAccountReq.getAccount();
				// Baby care needs only the baby profile, and with it goes to the target screen
				// rather than the bind screen.
				if (account!=null&&account.getmProfileForBaby() != null) {
					choicebaby.setEnabled(true);
					BleProxy.getInstance().terminateConnectionPaired(false,
							"reSync");
					ActivityProxy.moveToTargetActivity(DravaFenBabyChoiceActivity.this);
				} else {
					// getprofileListener handles this request's success case by checking for
					// BabyCare in the stored product type.
					mAccountReq.get_babyprofile(mAccountReq.getmAcceessToken());
				}

			}
		});
		choiceshoe = findViewById(R.id.choiceshoe);
		choiceshoe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same flow as the clip button, only with the RunShoe type.
				choiceshoe.setEnabled(false);
				BleProxy.getInstance().makeBleClose();
				ProductType.mCurreentProductType = ProductType.RunShoe;
				Account account = mAccountReq.getAccount();
				if (account != null && account.getmProfileForAdult() != null) {
					DataManager dataManager = DataManager.getInstance();
					if (dataManager.getTargetString(dataManager.getUsername(),
							ProductType.mCurreentProductType) != null) {
						choiceshoe.setEnabled(true);
						BleProxy.getInstance().terminateConnectionPaired(false,
								"reSync");
						ActivityProxy.moveToBindActivity(DravaFenBabyChoiceActivity.this);
					} else {
						mAccountReq.gettarget();
					}
				} else {
					mAccountReq.get_myprofile(mAccountReq.getmAcceessToken());
				}
			}
		});
	}


	@Override
	protected void onStart() {
		super.onStart();
		if (DravaFenCheckActivity.isExitApp) {
			finish();
			return;
		}
		// Registered only while started, so replies that arrive after onStop never reach these
		// listeners.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
		DravaFenApplication.INSTANCE.cancelPendingRequests(mAccountReq
				.getClass().getName());
	}

	@Override
	public void onDestroy() {
		VolleyLog.e("DravaFenBabyChoiceActivity onDestroy");
		AppUtil.clearBackground(main_bg);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For the back key the superclass is never reached, so the default back handling is
		// skipped on this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Subscriber(tag = "loginprofile")
	private void getprofileListener(AccountTag.AccountCheck check) {
		// The shoe button is re-enabled on every outcome here, like the baby button.
		choicebaby.setEnabled(true);
		choiceshoe.setEnabled(true);
		// Failure shows a network toast; "other" and Empty both open the information screen; any
		// other result continues by product type.
		if (check == AccountTag.AccountCheck.fail) {
			choiceclip.setEnabled(true);
			ToastUtil.showCenter(R.string.check_network);
		} else if (check == AccountTag.AccountCheck.other) {
			choiceclip.setEnabled(true);
			BleProxy.getInstance().terminateConnectionPaired(false,
					"reSync");
			ActivityProxy.moveToInfomationActivity(this);
		} else if (check == AccountTag.AccountCheck.Empty) {
			choiceclip.setEnabled(true);
			BleProxy.getInstance().terminateConnectionPaired(false,
					"reSync");
			ActivityProxy.moveToInfomationActivity(this);
		} else {
			// For clip or shoe the chain continues with gettarget, so the clip button stays
			// disabled until getTargetLister re-enables it.
			if(ProductType.mCurreentProductType == ProductType.BabyCare){
				choiceclip.setEnabled(true);
				BleProxy.getInstance().terminateConnectionPaired(false,
						"reSync");
				ActivityProxy.moveToBindActivity(this);
			}else{
				mAccountReq.gettarget();
			}
		}
	}

	@Subscriber(tag = "logintarget")
	private void getTargetLister(AccountTag.AccountCheck check) {


		// Clip and shoe are re-enabled on every outcome, but baby is not touched here.
		choiceclip.setEnabled(true);
		choiceshoe.setEnabled(true);
		// Success goes to binding; "other" sends the user to set a target; any other result only
		// shows the network toast.
		if (check == AccountTag.AccountCheck.success) {
			// 没有错误或是完成
			BleProxy.getInstance().terminateConnectionPaired(false,
					"reSync");
			ActivityProxy.moveToBindActivity(DravaFenBabyChoiceActivity.this);
		} else if (check == AccountTag.AccountCheck.other) {
			BleProxy.getInstance().terminateConnectionPaired(false,
					"reSync");
			ActivityProxy.moveToTargetActivity(this);
		} else {
			ToastUtil.showCenter(R.string.check_network);
		}
	}



}
