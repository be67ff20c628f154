/*
 * Shows the baby alerts stored in DravaFenAlertModule as a dialog list with the newest first,
 * plays a sound for the latest alert and sends BLE acknowledgments through BleProxy. onAttach
 * subscribes to EventBus and takes the host activity as the callback. onCreateView builds the
 * sound player and then the adapter, whose constructor may acknowledge the alert and start
 * playback. Incoming "NotifyAlarmToDialog" events add alerts and refresh the list, and "ENDALARM"
 * events close a mode's sound. The OK button sends a user acknowledgment, dismisses the dialog and
 * notifies the host, and dismissing stops the sound and empties the module's stored alerts.
 */
package com.dravafen.fragment.baby;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyLog;
import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.alert.DravaFenAlertModule;
import com.dravafen.app.alert.SoundMessage;
import com.dravafen.app.communication.baby.BabyAlertPackage;
import com.dravafen.app.dfu.BleProxy;
import com.dravafen.app.util.ScreenConfig;

import java.util.ArrayList;
import java.util.List;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class DravaFenBabyAlertFragment extends DialogFragment {

    private BabyAlertDialogCallBack mAlertDialogCallBack;
    private NoticeAdapter mNoticeAdapter;
    private SoundMessage mSoundMessage;
    /**
     * Read once, by the NoticeAdapter constructor. When it is false, or the app is in the
     * background, the constructor skips the acknowledgment and sound and sets it back to true, so
     * a false value only silences one adapter creation.
     */
    private boolean isPlaySound = true;

    @Override
    public void dismiss() {
        // Stop playback before clearing, then clear through the adapter so the module's stored
        // alerts are emptied too and the next dialog starts from an empty list.
        if (mSoundMessage != null)
            mSoundMessage.stopSound();
        if (mNoticeAdapter != null)
            mNoticeAdapter.clear();
        super.dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_baby_notification,container,false);
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.rv);
        rv.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        rv.setLayoutManager(llm);
        // This must be assigned before the adapter is built on the next line, because the
        // NoticeAdapter constructor checks mSoundMessage before starting the sound for the latest
        // alert.
        mSoundMessage = new SoundMessage(getActivity());
        mNoticeAdapter = new NoticeAdapter();
        rv.setAdapter(mNoticeAdapter);
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero value sends no acknowledgment. Any other value is sent as a user
                // acknowledgment before the dialog closes and the host is told.
                int ack_data = DravaFenAlertModule.getInsatnce().getAlertData();
                VolleyLog.e("ack_data=" + ack_data);
                if (ack_data != 0)
                    BleProxy.getInstance().sendBabyAlertAck(BleProxy.BabyAckType.user, ack_data);
                DravaFenBabyAlertFragment.this.dismiss();
                if (mAlertDialogCallBack != null)
                    mAlertDialogCallBack.dissmiss();
            }
        });
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registration is paired with the unregister in onDetach. The subscriber methods below
        // touch mNoticeAdapter, which is only set once the view is created.
        EventBus.getDefault().register(this);
        // The host activity must implement BabyAlertDialogCallBack, otherwise this cast throws
        // ClassCastException during attach.
        mAlertDialogCallBack = (BabyAlertDialogCallBack) activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        // Each resume stretches the dialog window to the screen size held in ScreenConfig and
        // centres it.
        window.setLayout(ScreenConfig.ScreenW, ScreenConfig.ScreenH);
        window.setGravity(Gravity.CENTER);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
        // Also stops the sound here, for when the fragment is detached without going through
        // dismiss.
        if (mSoundMessage != null)
            mSoundMessage.stopSound();
    }

    public void setPlaySound(boolean playSound) {
        isPlaySound = playSound;
    }

    public class NoticeAdapter extends RecyclerView.Adapter<NoticeViewHolder> {

        private List<BabyAlertPackage> mNotices = new ArrayList<BabyAlertPackage>();

        public NoticeAdapter() {
            // The module's list replaces the empty list from the field initializer, and refresh
            // reads it again after each new alert.
            mNotices = DravaFenAlertModule.getInsatnce().getmBabyAlertPackages();
            // With the app in the foreground and sound allowed, a non-zero alert value is
            // acknowledged as coming from the app. The last list element, the newest alert, picks
            // the sound, and an empty list plays nothing.
            if (!DravaFenApplication.isBackground() && isPlaySound) {
                int ack_data = DravaFenAlertModule.getInsatnce().getAlertData();
                if (ack_data != 0)
                    BleProxy.getInstance().sendBabyAlertAck(BleProxy.BabyAckType.app, ack_data);
                if (mSoundMessage != null && mNotices.size() > 0) {
                    BabyAlertPackage bap = mNotices.get(mNotices.size() - 1);
                    mSoundMessage.startSound(bap.getMode(), bap.isPlaySound());
                }
            } else {
                isPlaySound = true;
            }
        }

        public void refresh() {
            mNotices = DravaFenAlertModule.getInsatnce().getmBabyAlertPackages();
            notifyDataSetChanged();
        }

        public void clear() {
            mNotices.clear();
            DravaFenAlertModule.getInsatnce().clearBabyAlertMessages();
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero rows.
            return mNotices == null ? 0 : mNotices.size();
        }

        @Override
        public void onBindViewHolder(NoticeViewHolder holder, int position) {
            // newest alert is shown first
            BabyAlertPackage babyPackage = mNotices.get(mNotices.size() - position - 1);
            // The rows are read in reverse order. With 3 alerts, position 0 binds index 2, the
            // last one added, and position 2 binds index 0.
            Resources res = getResources();
            // Modes are 1-based: mode 1 selects index 0 of ImgIds, ColorIds and both string
            // arrays. ImgIds has five entries, so a mode outside 1 to 5 throws
            // ArrayIndexOutOfBoundsException.
            int resIndex = babyPackage.getMode() - 1;
            holder.imgv_type.setImageResource(ImgIds[resIndex]);
            holder.tv_title.setText(res.getStringArray(R.array.baby_alerts_type)[resIndex]);
            holder.tv_title.setTextColor(res.getColor(ColorIds[resIndex]));
            holder.tv_subtitle.setText(res.getStringArray(R.array.baby_alerts_info)[resIndex]);
        }

        @Override
        public NoticeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_baby_notify, parent, false);
            return new NoticeViewHolder(view);
        }
    }

    /**
     * ImgIds and ColorIds are parallel arrays indexed by mode minus 1. Their order must match
     * R.array.baby_alerts_type and R.array.baby_alerts_info.
     */
    public static int[] ImgIds = new int[]{R.drawable.ic_alert_wakeup, R.drawable.ic_alert_onback, R.drawable.ic_alert_temp_high,
            R.drawable.ic_alert_temp_low, R.drawable.ic_alert_humidity_high};

    public static int[] ColorIds = new int[]{R.color.baby_alert_wakeup, R.color.baby_alert_onback, R.color.baby_alert_temp_high,
            R.color.baby_alert_temp_low, R.color.baby_alert_humidity_high};

    public static class NoticeViewHolder extends RecyclerView.ViewHolder {
        TextView tv_title;
        TextView tv_subtitle;
        ImageView imgv_type;

        public NoticeViewHolder(View itemView) {
            super(itemView);
            // The row views are looked up once per holder, so binding does no findViewById calls.
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
            tv_subtitle = (TextView) itemView.findViewById(R.id.tv_subtitle);
            imgv_type = (ImageView) itemView.findViewById(R.id.imv_notify_type);
        }
    }

    public interface BabyAlertDialogCallBack {
        /**
         * Called by the OK button after the dialog has dismissed itself.
         */
        void dissmiss();
    }

    @Subscriber(tag = "NotifyAlarmToDialog")
    private void alarmListener(BabyAlertPackage babyAlertPackage) {
        Log.e("hu", "alaertHu");
        // The package is stored in the module first, so refresh re-reads a list that already
        // contains it.
        DravaFenAlertModule.getInsatnce().addBabyAlertPackage(babyAlertPackage);
        mNoticeAdapter.refresh();
        int ack_data = DravaFenAlertModule.getInsatnce().getAlertData();
        if (ack_data != 0)
            BleProxy.getInstance().sendBabyAlertAck(BleProxy.BabyAckType.app, ack_data);
        if (mSoundMessage != null) {
            // Stopping first means the newest alert's sound replaces whatever is playing rather
            // than overlapping it.
            mSoundMessage.stopSound();
            mSoundMessage.startSound(babyAlertPackage.getMode(), babyAlertPackage.isPlaySound());
        }
    }

    @Subscriber(tag = "ENDALARM")
    private void babyEndAlarmListener(BabyAlertPackage babyAlertPackage) {
        if (mSoundMessage != null) {
            // Only that mode's sound is closed. The alert stays in the list until the dialog is
            // dismissed.
            mSoundMessage.closeMode(babyAlertPackage.getMode());
        }
    }

}
