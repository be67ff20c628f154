/*
 * Plays alert feedback: a repeating vibration, plus a looping sound when the screen is off. Unless
 * the alert is High, a delayed handler message stops it after one minute. startSound sets the
 * level from the mode, with mode 2 raising it to High and holding it there until closeMode lowers
 * it. closeMode reads the alert module's bitmask to decide whether to stop everything or only drop
 * from High back to a timed stop.
 */
package com.dravafen.app.alert;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;

import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;

/**
 * 处理提示信息
 * 
 * 
 */
public class SoundMessage {

	private Vibrator mVibrator;
	private MediaPlayer mMediaPlayer;
	private static final int MSG_CANCEL_SOUND = 0X1;
	/**
	 * One minute, in milliseconds, before a non-High alert stops itself.
	 */
	private static final int SOUND_TIME = 60 * 1000;
	/**
	 * Vibrator pattern: wait 200 ms, vibrate 300, pause 200, vibrate 300; vibrate repeats from
	 * index 2, so after the first pass it loops pause 200, vibrate 300.
	 */
	private static long[] pattern = { 200, 300, 200, 300 };
	private AlertType mAlertType = AlertType.Default;

	/**
	 * Created with no looper argument, so it is bound to the constructing thread's looper and the
	 * delayed stop runs there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == MSG_CANCEL_SOUND) {
				stopSound();
			}
			super.handleMessage(msg);
		}
	};

	public SoundMessage(Context context) {
		mVibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
	}

	/**
	 * 模式2为高级提醒，不会自动停止
	 */
	public void startSound(int mode, boolean screenOff) {
		checkmode(mode);
		startVibrate();
		// With the screen on only vibration runs: the pending stop is dropped and any playing
		// sound is released.
		if (screenOff) {
			playSound();
		} else {
			this.mHandler.removeMessages(MSG_CANCEL_SOUND);
			if (mMediaPlayer != null) {
				mMediaPlayer.release();
				mMediaPlayer = null;
			}
		}

		// Each new non-High alert restarts the one-minute countdown; a High alert has none and
		// keeps going until it is stopped.
		if (mAlertType != AlertType.High) {
			this.mHandler.removeMessages(MSG_CANCEL_SOUND);
			this.mHandler.sendEmptyMessageDelayed(MSG_CANCEL_SOUND, SOUND_TIME);
		} else {
			this.mHandler.removeMessages(MSG_CANCEL_SOUND);
		}
	}

	public void closeMode(int mode) {
		// With no mode bit left everything stops and the level resets; if bits remain and mode 2
		// closes, the alert drops to Normal with a fresh one-minute stop. Closing another mode
		// while bits remain changes nothing.
		if (DravaFenAlertModule.getInsatnce().getAlertData() == 0) {
			mAlertType = AlertType.Default;
			stopSound();
		} else if (mode == 2) {
			mAlertType = AlertType.Normal;
			this.mHandler.removeMessages(MSG_CANCEL_SOUND);
			this.mHandler.sendEmptyMessageDelayed(MSG_CANCEL_SOUND, SOUND_TIME);
		}
	}

	private void checkmode(int mode) {
		if (mode == 2) {
			mAlertType = AlertType.High;
		} else if (mAlertType != AlertType.High) {
			mAlertType = AlertType.Normal;
		}
	}

	private void startVibrate() {
		if (mVibrator != null) {
			mVibrator.vibrate(pattern, 2);
		}
	}

	private void playSound() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mMediaPlayer = MediaPlayer.create(DravaFenApplication.INSTANCE,
				R.raw.timerstart);
		try {
			mMediaPlayer.start();
			// Rewinds and restarts on completion, so the sound loops until stopSound releases the
			// player.
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.seekTo(0);
					mp.start();
				}
			});
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

	}

	public void stopSound() {
		this.mHandler.removeMessages(MSG_CANCEL_SOUND);
		if (mVibrator != null) {
			mVibrator.cancel();
		}
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	private enum AlertType {
		High, Normal, Default
	}
}
