/*
 * Concrete application at the top of the setup chain. Its static block sets SmartRefreshLayout
 * default header and footer factories before any layout exists. onCreate publishes INSTANCE, runs
 * the base chain, then starts LitePal and Crashlytics and applies zh or en. changeAppLanguage
 * updates the resource locale, stores the choice in the "language" preferences, and syncs the
 * loaded account's language to the server. The class also keeps a list of Bluetooth GATT
 * connections for closing, and a lazily built image HTTP service.
 */
package com.dravafen.app;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.crashlytics.android.Crashlytics;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.dravafen.app.model.Account;
import com.dravafen.app.server.AccountReq;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.util.ScreenConfig;
import com.zaldeto.httpservice.CacheImageHttpService;
import com.zaldeto.httpservice.DefaultImageHttpService;
import com.zaldeto.httpservice.HttpService;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import org.litepal.LitePal;

public class DravaFenApplication extends BaseVolleyApplication {

	static {
		//设置全局的Header构建器
		SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
			//全局设置主/辅色
			@Override
			public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout){
				// Both primary color ids are white, and this applies to every layout whose header
				// comes from this default factory.
				layout.setPrimaryColorsId(android.R.color.white, android.R.color.white);
				//用classicsHeader 装入 DefaultRefreshHeaderCreator
				return new ClassicsHeader(context);
			}
		});

		//设置全局的Footer构建器
		SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
			@Override
			public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
				final ClassicsFooter classicsFooter = new ClassicsFooter(context);
				classicsFooter.setDrawableSize(20f);
				return classicsFooter;
			}
		});
	}

	/**APP根视图环境*/
	public static DravaFenApplication INSTANCE;
	
	private static com.zaldeto.httpservice.HttpService ImageHttpService;
	@Override
	public void onCreate() {
		// Set first so the static helpers used later in startup, such as changeAppLanguage, find a
		// non-null instance.
		INSTANCE = this;
		super.onCreate();
		LitePal.initialize(this);
		Fabric.with(this, new Crashlytics());
		//语言国际化
		if(getResources().getConfiguration().locale.getLanguage().equals("zh")){
			changeAppLanguage("zh");
		}else{
			changeAppLanguage("en");
		}

		RequestManager.getInstance().getmCommonReq().getJpushTemplate();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		String language = "";
		// The new configuration's locale is reduced to "zh" or "en" using the same rule as in
		// onCreate.
		if(newConfig.locale.getLanguage().equals("zh")){
			language = "zh";
		}else{
			language = "en";
		}
		changeAppLanguage(language);
		if(!language.equalsIgnoreCase(DravaFenApplication.mLang)){
			changeAppLanguage(language);
		}
		
		//横竖转换
		DisplayMetrics dm = getResources().getDisplayMetrics(); 
		ScreenConfig.ScreenW = dm.widthPixels;
		ScreenConfig.ScreenH = dm.heightPixels;
		ScreenConfig.ScreenDesity = dm.density;
		
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Requires INSTANCE to be set; any value other than "zh" selects Locale.ENGLISH, and the
	 * shared resource configuration is modified in place and then reapplied.
	 */
	public static void changeAppLanguage(String language) {
		//用于改变android 不同语系引用res下不同的value
		DravaFenApplication.mLang = language;
		Resources resources = INSTANCE.getResources();
		Configuration configuration = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		if (language.equals("zh")) {
			configuration.locale = Locale.CHINESE;
		} else {
			configuration.locale = Locale.ENGLISH;
		}
		resources.updateConfiguration(configuration, dm);
		
		//保存设置语言的类型
		SharedPreferences.Editor editor = INSTANCE.getSharedPreferences(
				"language", Context.MODE_PRIVATE).edit();
		editor.putString("lanAtr", language);
		// apply updates the in-memory preferences at once and writes them to disk in the
		// background.
		editor.apply();
		
		//更新账号语言值
		AccountReq mAccountReq = RequestManager.getInstance().getmAccountReq();
		Account account = mAccountReq.getAccount();
		if(account != null){
			// The server uses "cn" for Chinese, so mLang "zh" becomes "cn". The profile is only
			// updated when the stored account language is non-null and differs ignoring case, and
			// the local copy is changed without waiting for the response.
			final String apiLang = DravaFenApplication.mLang.equals("zh")?"cn":"en";
			if(account.getLang() != null && !account.getLang().equalsIgnoreCase(apiLang)){
				HashMap<String,String> map = new HashMap<>();
				map.put("default_lang", apiLang);
				mAccountReq.updateProfile(map);
				account.setLang(apiLang);
			}
		}
	}
	
	/**
	 * Built on first call from the application context, by wrapping a DefaultImageHttpService in a
	 * CacheImageHttpService; later calls reuse the same object.
	 */
	public static HttpService getImageHttpService() {
		if (null == ImageHttpService) {
            Context appContext = INSTANCE.getApplicationContext();
            DefaultImageHttpService defaultImageHttpService = new DefaultImageHttpService(null);
            ImageHttpService = new CacheImageHttpService(appContext,defaultImageHttpService);
        }
		return ImageHttpService;
	}
	
	//断开蓝牙时，close链接
	ArrayList<BluetoothGatt> mArrayList = new ArrayList<>();
	public ArrayList<BluetoothGatt> getListGatt() {
		return mArrayList;
	}
	/**
	 * Null connections and ones already in the list, judged by contains, are ignored.
	 */
	public void addGatt(BluetoothGatt gatt){
		if(gatt!=null){
			if(!mArrayList.contains(gatt)){
				mArrayList.add(gatt);
			}
		}
	}
	/**
	 * Closes every stored connection in list order; the entries remain in the list afterwards.
	 */
	public void cleraGatt(){
		for(int i= 0;i<mArrayList.size();i++){
			mArrayList.get(i).close();
		}
	}
	/**
	 * 
	 * @return 设备序列号，取不到时为随机串
	 */
	public static String getDeviceToken(){
		// The fallback runs only if reading Build.SERIAL throws; it gives a random 32-character
		// hex string (36 UUID characters minus 4 dashes), different on each call.
		String serialNumber = null;
        try{
        	serialNumber = android.os.Build.SERIAL;
        }catch(Exception e){
        	serialNumber = UUID.randomUUID().toString().replaceAll("-", "");
        }
		return serialNumber;
	}
}
