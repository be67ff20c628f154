/*
 * Base application setup: MultiDex is installed before startup, screen metrics are cached in
 * ScreenConfig, the app joins the default EventBus and CheckAppService is scheduled. A lifecycle
 * callback counts activity starts and stops in two static counters, which the static isBackground
 * and isOpen read without needing an instance. When memory is trimmed and storage permission is
 * held, the account is reloaded through RequestManager if none is loaded. The static mLang holds
 * the current language code, starting from the default locale and later overwritten by
 * DravaFenApplication.
 */
package com.dravafen.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.util.DisplayMetrics;

import com.android.framework.gcd.ICVariantDispatchApplication;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.dravafen.app.server.AccountReq;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.service.CheckAppService;
import com.dravafen.app.util.ScreenConfig;

import java.util.Locale;

import org.simple.eventbus.EventBus;

/**
 * @Description 应用基础配置
 *
 */

class BaseApplication extends ICVariantDispatchApplication {
	/**
	 * Share-platform ids and secrets are grouped as interface constants, which are implicitly
	 * public static final.
	 */
	interface SharePlatforms {
		String WEIXIN_APPID = "YOUR_WEIXIN_APPID";
		String WEIXIN_APPSECRETE = "YOUR_WEIXIN_APPSECRET";

		String SINA_APPID = "YOUR_SINA_APPID";
		String SINA_APPSECRETE = "YOUR_SINA_APPSECRET";

		String TENCENT_APPID = "YOUR_TENCENT_APPID";
		String TENCENT_APPSECRETE = "YOUR_TENCENT_APPSECRET";
	}
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex must be installed here, before onCreate, so classes in secondary dex files can
		// be loaded by any later startup code.
		MultiDex.install(base);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Caches screen size and density in static fields; DravaFenApplication refreshes them on
		// configuration changes.
		DisplayMetrics dm = getResources().getDisplayMetrics(); 
		ScreenConfig.ScreenW = dm.widthPixels;
		ScreenConfig.ScreenH = dm.heightPixels;
		ScreenConfig.ScreenDesity = dm.density;
		// The application object itself is registered as a subscriber on the shared default bus.
		EventBus.getDefault().register(this);
		CheckAppService.schedule(this);
		// Counts the activities started and stopped, which isBackground() compares.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			@Override
			public void onActivityStarted(Activity activity) {
				started++;
			}

			@Override
			public void onActivityStopped(Activity activity) {
				stopped++;
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
			}
		});
	}
	
	@Override
	public void onTrimMemory(int level) {
		//内存不够时重新获取一次帐号信息
		if (XXPermissions.isHasPermission(getApplicationContext(), Permission.Group.STORAGE)) {
			checkRestoreAccount();
		}
		super.onTrimMemory(level);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	
	/**
	 * An account is restored only when none is loaded, so repeated memory trims do not reload an
	 * account that is already present.
	 */
	public void checkRestoreAccount() {
		AccountReq accountReq = RequestManager.getInstance().getmAccountReq();
		if (null==accountReq.getAccount()) {
			accountReq.restoreAccount();
		}
	}

	/**
	 * ************************************************App状态相关************************************************
	 */

	/**应用后台*/
	private static int started = 0, stopped = 0;
	
	/**
	 * True whenever every started activity has also stopped, e.g. 3 starts and 3 stops; it is also
	 * true before any activity has started, when both are 0.
	 */
	public static boolean isBackground() {
		return (started == stopped);
	}
	
	/**
	 * The start counter never decreases, so this stays true after the first activity start even
	 * once all activities stop; the context argument is not read.
	 */
	public static boolean isOpen(Context mConext) {
		if(started>0){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * ********************language****************************
	 */
	// 用以加载不同的资源
	public static String mLang = Locale.getDefault().getLanguage();

	/**
	 * Compares against the language of Locale.CHINA, which is "zh", so any Chinese locale,
	 * including regional variants, returns true; it relies on DravaFenApplication.INSTANCE already
	 * being set.
	 */
	public boolean isChinese(){
		Locale locale = DravaFenApplication.INSTANCE.getResources().getConfiguration().locale;
		String language = locale.getLanguage();
		if(Locale.CHINA.getLanguage().equals(language)){
			return true;
		}
		return false;
	}
}
