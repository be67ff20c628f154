/*
 * Landing screen with a full-width auto-scrolling image banner, a join button that opens
 * registration and a login button that opens the login screen. The status bar is made see-through
 * so the layout draws under it. The banner starts scrolling in onStart and stops in onStop, so it
 * only moves while the screen is visible. A back press only shows a toast; a second back press
 * within two seconds marks the app for exit and finishes.
 */
package com.dravafen.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.framework.customview.RecyclingPagerAdapter;
import com.android.framework.viewpager.AutoScrollViewPager;
import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.animation.ZoomOutPageTransformer;
import com.dravafen.app.util.AppUtil;
import com.dravafen.app.util.ScreenConfig;
import com.dravafen.app.util.ToastUtil;

@SuppressLint("NewApi")
public class DravaFenStartActivity extends Activity{
	private AutoScrollViewPager mAutoScrollViewPager;
	private View main_bg;
	private static final int AUTOSCROLL_DELAY_TIME = 3000;
	/**
	 * Banner images; the adapter's page count is this array's length, so each position is a valid
	 * index here.
	 */
	private static final int[] IMGSID = { R.drawable.index};
	/**
	 * Set by the first back press and cleared two seconds later by exitHandler; while it is true,
	 * the next back press exits.
	 */
	private boolean isExit;

	@Override
	public void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		// KitKat only offers a translucent status bar, so that flag is used there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			// Translucent status bar
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}

		// From Lollipop on, the translucent flag is removed again and replaced by a fully
		// transparent bar. LAYOUT_FULLSCREEN keeps the content drawing beneath it, and
		// DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to have any effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			// Draw the layout behind a transparent status bar instead
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE 
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
		}  

		setContentView(R.layout.dravafen_start_layout);
		main_bg = findViewById(R.id.main_bg);
		AppUtil.setBackground(main_bg,getResources(),R.drawable.bg);
		AppUtil.adjustIFirstLoad(this);
		init();
	}

	private void init(){
		mAutoScrollViewPager = (AutoScrollViewPager) findViewById(R.id.autoscrollviewpager);
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mAutoScrollViewPager.getLayoutParams();
		// The banner keeps a 600:500 ratio to the screen width. The multiply runs before the
		// integer divide, so a 1080 px width gives 1080*500/600 = 900 px.
		layoutParams.width = ScreenConfig.ScreenW;
		layoutParams.height = ScreenConfig.ScreenW*500/600;
		mAutoScrollViewPager.setLayoutParams(layoutParams);

		mAutoScrollViewPager.setAdapter(new MyAdapter(this));
		mAutoScrollViewPager.setBorderAnimation(false);
		// The pager advances one page every 3000 ms.
		mAutoScrollViewPager.setInterval(AUTOSCROLL_DELAY_TIME);
		mAutoScrollViewPager.setPageTransformer(true, new ZoomOutPageTransformer());

		findViewById(R.id.join).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(DravaFenStartActivity.this, DravaFenRegisterActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
			}
		});

		findViewById(R.id.login).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				DravaFenLoginActivity.show(DravaFenStartActivity.this);
			}
		});
	}

	static void show(Activity activity) {
		activity.startActivity(new Intent(activity, DravaFenStartActivity.class));
		activity.overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_left);
	}

	/**
	 * CLEAR_TOP finishes any activities above an existing instance of this screen in the task, so
	 * the user returns to it instead of stacking a new one.
	 */
	public static void showClearTop(Activity activity) {
		Intent intent = new Intent(activity, DravaFenStartActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
	}

	private class MyAdapter extends RecyclingPagerAdapter {

		private LayoutInflater mLayoutInflater;

		public MyAdapter(Context context) {
			mLayoutInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View view, ViewGroup container) {
			ViewHolder holder;
			if (view == null) {
				view = mLayoutInflater.inflate(R.layout.item_auto_image,
						container, false);
				holder = new ViewHolder();
				holder.imgv = (ImageView) view.findViewById(R.id.imgv_logo);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.imgv.setImageResource(IMGSID[position]);
			// The listener is reset on every bind and replaces the previous one. Any tap on a
			// banner image opens the buy_url string in whatever app handles ACTION_VIEW for it.
			holder.imgv.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					  String url = DravaFenApplication.INSTANCE.getApplicationContext().getString(R.string.buy_url);
					  Intent intent = new Intent();        
				      intent.setAction("android.intent.action.VIEW");    
				      Uri content_url = Uri.parse(url);   
				      intent.setData(content_url);  
				      startActivity(intent);
				}
			});
			return view;
		}

		@Override
		public int getCount() {
			return IMGSID.length;
		}
	}

	private static class ViewHolder {
		private ImageView imgv;
	}

	@Override
	protected void onStart() {
		super.onStart();
		mAutoScrollViewPager.startAutoScroll();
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
	protected void onStop() {
		super.onStop();  
		// The null check covers onStop arriving without the pager having been set.
		if(mAutoScrollViewPager!=null){
			mAutoScrollViewPager.stopAutoScroll();
		}
	}

	@Override
	protected void onDestroy() {
		// The background is cleared before super.onDestroy while main_bg is still attached.
		AppUtil.clearBackground(main_bg);
		super.onDestroy();
	}

	private Handler exitHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			isExit = false;
		}
	};

	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		// The back key is consumed here and never passed to super, so the default back handling
		// never finishes the activity; only exit() decides.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			exit();
			return false;  
		}  
		return super.onKeyDown(keyCode, event);  
	}  


	private void exit(){
		if (!isExit) {  
			isExit = true;  
			ToastUtil.showBottom(R.string.exit);
			// The delayed empty message reaches exitHandler after 2000 ms and resets isExit. That
			// is the window for the second press.
			exitHandler.sendEmptyMessageDelayed(0, 2000);  
		}else{
			// The exit flag is set on DravaFenCheckActivity before finishing.
			DravaFenCheckActivity.isExitApp = true;
			finish();  
		}  

	}
}
