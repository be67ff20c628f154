/*
 * Shows a baby's sleep summary: a circular sleep-percent ring, activity and sleep durations, the
 * last sleep posture, the standard sleep target in hours, and a live posture icon. Updates arrive
 * through EventBus subscribers that are registered in onAttach and unregistered in onDetach. Most
 * of them read shared state from the RequestManager singleton rather than from the event itself.
 * setProgress either starts a handler loop that redraws the ring every 50 ms while it keeps
 * animating, or draws it once. A BLE disconnect resets the posture display to a no-connection
 * icon.
 */
package com.dravafen.fragment.baby.me;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenShareActivity;
import com.dravafen.app.ble.BleTag;
import com.dravafen.app.communication.baby.BabyGesturepackage;
import com.dravafen.app.customview.CustomCircleProgress;
import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.model.Account;
import com.dravafen.app.model.ProfileForBaby;
import com.dravafen.app.model.baby.BabySleepInfo;
import com.dravafen.app.model.baby.BabyTag;
import com.dravafen.app.server.AccountTag;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.util.SpannableResources;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class SenseMyBabySleepFragment extends Fragment {

    /**
     * What value the self-rescheduling refresh loop sends; onDetach clears pending messages of
     * this value.
     */
    private static final int MSG_REFRESH_PROGRESS = 1;
	protected CustomCircleProgress sleep_roundProgressBar;
	
	/**
	 * Pixel size shared by every time string built with SpannableResources.
	 */
	private int mNomalFontSize;
	private int mColor;
	private int mBabyColor;
	private int mRedColor;
	private int mBabyStandUpColor;
    private TextView tv_standard_sleep;
	protected int color_sport;
	
	private ImageView imgv_posture;
    private TextView tv_posture;
    private ImageView imgv_share;
    private ImageView imv_mark;
    
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_baby_sport, container, false);
        Resources res = getResources();
        mNomalFontSize = res.getDimensionPixelSize(R.dimen.font_largest);
    	mColor = res.getColor(R.color.sense_white23);
    	mBabyColor = res.getColor(R.color.baby_main_color);
    	mRedColor = res.getColor(R.color.baby_onstomach);
    	mBabyStandUpColor = res.getColor(R.color.baby_standup);
    	color_sport = res.getColor(R.color.baby_main_color);
        
        sport_progress_finish = (TextView) view.findViewById(R.id.sport_progress_finish);
        sport_left_info = (TextView) view.findViewById(R.id.sport_left_info);
        sport_center_info = (TextView) view.findViewById(R.id.sport_center_info);
        sport_right_info = (TextView) view.findViewById(R.id.sport_right_info); 
        
        // Both durations start at 0 so the layout shows a formatted zero until sleepListener gets
        // server data.
        SpannableStringBuilder ssb0 = new SpannableStringBuilder();
        SpannableResources.getSpecialTimeDigitIgnoreSeconds(
                ssb0, 0, mColor, mNomalFontSize, false);
        sport_left_info.setText(ssb0);
        
        SpannableStringBuilder ssb1 = new SpannableStringBuilder();
        SpannableResources.getSpecialTimeDigitIgnoreSeconds(
                ssb1, 0, mColor, mNomalFontSize,false);
        sport_center_info.setText(ssb1);       
        
        // Same placeholder text that sleepListener uses when the posture is -1.
        sport_right_info.setText(res.getString(R.string.baby_no_posture));
        
        tv_posture = ((TextView)view.findViewById(R.id.tv_posture));
        sleep_roundProgressBar = (CustomCircleProgress) view.findViewById(R.id.sleep_roundProgressBar);
        imgv_posture = ((ImageView)view.findViewById(R.id.imgv_posture));
        imgv_share = ((ImageView)view.findViewById(R.id.sport_share_icon));
        this.imv_mark = (ImageView) view.findViewById(R.id.imgv_mark);

        this.tv_standard_sleep = ((TextView)view.findViewById(R.id.tv_standard_sleep));        
        // The target is shown as whole hours with an "h" suffix, so 12 gives "12h". If there is no
        // account or baby profile, the layout's default text stays.
        Account account = RequestManager.getInstance().getmAccountReq().getAccount();
        if (account != null) {
            ProfileForBaby profileForBaby = account.getmProfileForBaby();
            if (profileForBaby != null) {
                this.tv_standard_sleep.setText(String.valueOf(profileForBaby.getStandardSleepTime()) + "h");
            }
        }
        
        imgv_share.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Disabling the icon while the screenshot and share run blocks a repeat tap from
                // starting a second share. This cast requires the hosting activity to be a
                // DravaFenShareActivity.
                imgv_share.setEnabled(false);
                // openShare runs only when takeScreenShot returns true.
                if(((DravaFenShareActivity)getActivity()).takeScreenShot()){
                    ((DravaFenShareActivity)getActivity()).openShare();
                }
                imgv_share.setEnabled(true);
            }
        });
        
        // When not paired at creation, the no-connection icon shows at once. Otherwise the icon
        // stays at the layout default until a gesture event arrives.
        if(!BleProxy.getInstance().isPaired()){
            disconnect();
        }
        
        return view;
    }
    
	
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Subscribers can run only between onAttach and onDetach. That window starts before
        // onCreateView assigns the views.
        EventBus.getDefault().register(this);
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        // Drops any queued refresh so the loop does not keep invalidating the ring after detach.
        mLocalHandler.removeMessages(MSG_REFRESH_PROGRESS);
        EventBus.getDefault().unregister(this);
    }
    
    /**
     * With justInit, this sets the ring's end percent and starts the animated refresh loop.
     * Otherwise drawonce draws the value directly, with no loop.
     */
    public void setProgress(int howMuch, boolean justInit) {
    	if (justInit) {
            sleep_roundProgressBar.setmEndpercent(howMuch);
           mLocalHandler.sendEmptyMessage(MSG_REFRESH_PROGRESS);
        } else {
            sleep_roundProgressBar.drawonce(howMuch);
        }
    }    

	protected TextView sport_progress_finish = null;
    protected TextView sport_left_info = null;
    protected TextView sport_center_info = null;
    protected TextView sport_right_info = null;

    static class SportItem {
        public static int sleep_time = 38520;
        public static int acitivity_time = 7800;
        public static String sleep_posture = "右侧卧";
    }
	
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment. Redraws
     * and delayed messages therefore run on that thread.
     */
    private Handler mLocalHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_PROGRESS:
                    // Clearing duplicates first means that several sends, such as from setProgress
                    // and sleepListener, still leave only one pending refresh chain.
                    removeMessages(MSG_REFRESH_PROGRESS);
                    refreshProgress();
                    break;
            }
        }
    };    

    /**
     * Each tick invalidates the ring and schedules the next one 50 ms later, about 20 frames a
     * second. The chain ends once isDrawsContinue returns false.
     */
    private void refreshProgress() {
        if (sleep_roundProgressBar.isDrawsContinue()) {
            sleep_roundProgressBar.invalidate();
            mLocalHandler.sendEmptyMessageDelayed(MSG_REFRESH_PROGRESS, 50);
        }
    }
     
    /**
     * INVISIBLE keeps the label's layout space, while GONE removes the warning mark. Rotation is
     * reset so that a mirror left by the right-side posture does not flip the no-connection icon.
     */
    private void disconnect(){
        imv_mark.setVisibility(View.GONE);
        tv_posture.setVisibility(View.INVISIBLE);
        imgv_posture.setRotationY(0.0F);
        imgv_posture.setImageResource(R.drawable.ic_baby_noconection);      
    }
    
    @Subscriber(tag = "refresh_latest_event")
    private void latestListener(BabyTag.ServerStatus status) {
        if (status == BabyTag.ServerStatus.Success) {
            setProgress(RequestManager.getInstance().getmBabyReq().getmBabySleepInfo().getmPercent(), true);
        }
    }
    
    @Subscriber(tag = "information")
    private void informationListener(AccountTag.AccountCheck check) {
        if (check == AccountTag.AccountCheck.success) {
            Account account = RequestManager.getInstance().getmAccountReq().getAccount();
            if (account != null) {
                ProfileForBaby profileForBaby = account.getmProfileForBaby();
                if (profileForBaby != null) {
                    int standardSleepTime = profileForBaby.getStandardSleepTime();
                    this.tv_standard_sleep.setText(String.valueOf(standardSleepTime) + "h");
                    BabySleepInfo babySport = RequestManager.getInstance().getmBabyReq().getmBabySleepInfo();
                    babySport.refreshStandardSleep(standardSleepTime);
                    setProgress(babySport.getmPercent(), false);
                }
            }

        }
    }

    @Subscriber
    private void bleConnectListener(BleTag.BleConnect receiver) {
        // Only Disconnected is handled. After a reconnect the icon stays at no-connection until
        // the next gesture event.
        if (receiver == BleTag.BleConnect.Disconnected) {
            disconnect();
        }
    }

    @Subscriber(tag = "refresh_sleep_info")
    private void sleepListener(BabyTag.ServerStatus status) {
        if (status == BabyTag.ServerStatus.Success) {
            // set text
            Resources res = getResources();
            BabySleepInfo babySportInfo = RequestManager.getInstance().getmBabyReq()
                    .getmBabySleepInfo();
    		SpannableStringBuilder ssb0 = new SpannableStringBuilder();
            SpannableResources.getSpecialTimeDigitIgnoreSeconds(
                    ssb0, babySportInfo.getActivity_time(), mColor, mNomalFontSize, false);
            sport_left_info.setText(ssb0);

            SpannableStringBuilder ssb1 = new SpannableStringBuilder();
            SpannableResources.getSpecialTimeDigitIgnoreSeconds(
                    ssb1, babySportInfo.getSleep_time(), mColor, mNomalFontSize,false);
            sport_center_info.setText(ssb1);

            // -1 means there is no posture data. Values 0 to 4 index the baby_postures array, so 3
            // picks its fourth entry. Values above 4 leave the previous text in place.
            if (babySportInfo.getSleep_posture() == -1) {
                sport_right_info.setText(res.getString(R.string.baby_no_posture));
            } else {
                int posutre = babySportInfo.getSleep_posture();
                if (posutre <= 4) {
                    String[] poses = res.getStringArray(R.array.baby_postures);
                    sport_right_info.setText(poses[posutre]);
                }
            }

            // restart the progress animation
            mLocalHandler.removeMessages(MSG_REFRESH_PROGRESS);
            mLocalHandler.sendEmptyMessage(MSG_REFRESH_PROGRESS);
        }
    }

    @Subscriber(tag = "gesture")
    private void gestureListening(BabyGesturepackage gesturepackage) {
        // Guards against a gesture event arriving after attach but before onCreateView has
        // assigned the views.
        if (this.imgv_posture != null) {
            // Each known code sets the mark, label visibility, rotation, image, text and colour
            // together, so no state from the previous posture remains. Unknown codes leave the
            // display unchanged.
            switch (gesturepackage.getLayStatus()) {
                case 0: // on back
                    this.imv_mark.setVisibility(View.GONE);
                    this.tv_posture.setVisibility(View.VISIBLE);
                    // The rotation is reset explicitly because case 3 leaves the image rotated 180
                    // degrees.
                    this.imgv_posture.setRotationY(0.0f);
                    this.imgv_posture.setImageResource(R.drawable.ic_baby_onback);
                    this.tv_posture.setText(R.string.th_posture_on_back);
                    this.tv_posture.setTextColor(mBabyColor);
                    break;
                case 1: // on stomach
                    // On stomach is the only posture that shows the warning mark and uses the red
                    // colour.
                    this.imv_mark.setVisibility(View.VISIBLE);
                    this.tv_posture.setVisibility(View.VISIBLE);
                    this.imgv_posture.setRotationY(0.0f);
                    this.imgv_posture.setImageResource(R.drawable.ic_baby_onstomach);
                    this.tv_posture.setText(R.string.th_posture_on_stomach);
                    this.tv_posture.setTextColor(mRedColor);
                    break;
                case 2: // left side
                    this.imv_mark.setVisibility(View.GONE);
                    this.tv_posture.setVisibility(View.VISIBLE);
                    this.imgv_posture.setImageResource(R.drawable.ic_baby_left);
                    this.imgv_posture.setRotationY(0.0f);
                    this.tv_posture.setText(R.string.th_posture_left_side);
                    this.tv_posture.setTextColor(mBabyColor);
                    break;
                case 3: // right side: mirrored left-side image
                    this.imv_mark.setVisibility(View.GONE);
                    this.tv_posture.setVisibility(View.VISIBLE);
                    // Rotating 180 degrees about the Y axis mirrors ic_baby_left horizontally, so
                    // one drawable serves both side postures.
                    this.imgv_posture.setRotationY(180.0f);
                    this.imgv_posture.setImageResource(R.drawable.ic_baby_left);
                    this.tv_posture.setText(R.string.th_posture_right_side);
                    this.tv_posture.setTextColor(mBabyColor);
                    break;
                case 4: // standing up
                    this.imv_mark.setVisibility(View.GONE);
                    this.tv_posture.setVisibility(View.VISIBLE);
                    this.imgv_posture.setRotationY(0.0f);
                    this.imgv_posture.setImageResource(R.drawable.ic_baby_standup);
                    this.tv_posture.setText(R.string.baby_posture_standup);
                    // Standing up uses its own colour, distinct from the main colour of the other
                    // non-warning postures.
                    this.tv_posture.setTextColor(mBabyStandUpColor);
                    break;
                default:
                    break;
            }
        }
    }

}
