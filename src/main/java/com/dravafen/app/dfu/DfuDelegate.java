/*
 * A single shared instance asks the server whether the stored device has newer firmware, then
 * starts the Nordic DFU service to flash it. checkIfNeccessaryDfuPair and checkIfNeccessaryDfuBind
 * each register a callback on the shared CommonReq, pick a firmware version and product name from
 * DeviceInfo and the current product type, and send the check. On reply the callback stores the
 * version and URL in DeviceInfo and notifies the registered DfuCheckListeners with 1 for the pair
 * path or 0 for the bind path. enterDfu reads that stored URL and needs setTarget first; the two
 * flags are state kept for callers.
 */
package com.dravafen.app.dfu;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.util.Log;

import com.android.volley.VolleyLog;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.ble.DeviceInfo;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.server.CommonReq;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.storage.DataManager;
import com.dravafen.app.util.AppUtil;
import com.dravafen.app.util.FileCacheUtil;
import com.dravafen.app.util.FileUtilities;

import java.io.File;
import java.util.ArrayList;

public class DfuDelegate
{
	/**
	 * Taken once when the instance is built, so both check paths share one request object; each
	 * callback removes itself through it after answering.
	 */
	private CommonReq mCommonReq = RequestManager.getInstance()
	        .getmCommonReq();
	
	private boolean isDfuMode = false;
	private boolean isStartWriteDfu = false;
	private BluetoothDevice mTargetBluetoothDevice;
	
	private DfuDelegate()
	{
		
	}
	
	public boolean isStartWriteDfu()
	{
		return isStartWriteDfu;
	}
	
	public void setStartWriteDfu(boolean isStartWriteDfu)
	{
		this.isStartWriteDfu = isStartWriteDfu;
	}
	
	/**
	 * Built eagerly at class load, which also runs the RequestManager lookup in the field
	 * initializer above.
	 */
	private static DfuDelegate dfuDelegate = new DfuDelegate();
	
	public boolean isDfuMode()
	{
		return isDfuMode;
	}
	
	public void setDfuMode(boolean isDfuMode)
	{
		this.isDfuMode = isDfuMode;
	}
	
	public void setTarget(BluetoothDevice device)
	{
		this.mTargetBluetoothDevice = device;
	}
	
	public static DfuDelegate getInstance()
	{
		return dfuDelegate;
	}
	
	/**
	 * Passes the path code to each registered listener in registration order; an empty list simply
	 * does nothing.
	 */
	private void notififyAvaliableDfuCheckListeners(int dfu_type)
	{
		if (mDfuCheckListeners.size() > 0)
		{
			for (DfuCheckListener listeners : mDfuCheckListeners)
			{
				listeners.avaiableDfuVersion(dfu_type);
			}
		}
	}
	
	private void notififyErrorDfuCheckListeners(String msg, int dfu_type)
	{
		if (mDfuCheckListeners.size() > 0)
		{
			for (DfuCheckListener listeners : mDfuCheckListeners)
			{
				listeners.reportError(msg, dfu_type);
			}
		}
	}
	
	/**
	 * Never holds duplicates, because registerCheckListener adds only when equals finds no match.
	 */
	private ArrayList<DfuCheckListener> mDfuCheckListeners = new ArrayList<DfuCheckListener>();
	
	/**
	 * Registering the same listener twice still yields one callback per check.
	 */
	public void registerCheckListener(DfuCheckListener mListener)
	{
		if (mDfuCheckListeners.indexOf(mListener) == -1)
		{
			mDfuCheckListeners.add(mListener);
		}
	}
	
	public void clearCheckListener()
	{
		mDfuCheckListeners.clear();
	}
	
	public void unregisterCheckListener(DfuCheckListener mListener)
	{
		if (mDfuCheckListeners.indexOf(mListener) != -1)
		{
			mDfuCheckListeners.remove(mListener);
		}
	}
	
	public void checkIfNeccessaryDfuPair()
	{
		Log.e("hu", "00000<<");
		// Both outcomes remove this callback again, so it answers one check only.
		mCommonReq
		        .addmClipUpgradeCheckListener(new CommonReq.ClipUpgradeCheckListener()
		        {
			        
			        @Override
			        public void upgrade(String available_ver, String upgrade_url)
			        {
				        VolleyLog.e(
				                "available_ver=%s upgrade_url=%s",
				                available_ver,
				                upgrade_url);
				        Log.e("hu", "00000<<" + available_ver + "-->"
				                + upgrade_url);
				        DeviceInfo deviceInfo = DataManager.getInstance()
				                .getmDeviceInfo();
				        // Stored on the shared DeviceInfo so enterDfu can later build the cached
				        // zip path from this URL.
				        deviceInfo.setAvailable_ver(available_ver);
				        deviceInfo.setUpgrade_url(upgrade_url);
				        mCommonReq.removemClipUpgradeCheckListener();
				        notififyAvaliableDfuCheckListeners(1);
			        }
			        
			        @Override
			        public void reportError(String msg)
			        {
				        VolleyLog.e("-----msg=%s ", msg);
				        notififyErrorDfuCheckListeners(msg, 1);
				        mCommonReq.removemClipUpgradeCheckListener();
			        }
		        });
		DeviceInfo deviceInfo = DataManager.getInstance().getmDeviceInfo();
		String app_ver = AppUtil.getVersion(DravaFenApplication.INSTANCE);
		String fireware;
		String product_name;
		// Here types 0 and 2 both use the clip naming, unlike the bind path where type 2 becomes
		// "shoe".
		if (0 == ProductType.mCurreentProductType
		        || 2 == ProductType.mCurreentProductType)
		{
			// A manufacturer matching "LEDO" in any case reports the fixed firmware "1.8.0" as
			// "clip"; otherwise hardware "v1.0" gives "clip" and anything else, such as "V2.0",
			// gives "clip+".
			if (deviceInfo.getManufacture().equalsIgnoreCase("LEDO"))
			{
				fireware = "1.8.0";
				product_name = "clip";
			}
			else
			{
				fireware = deviceInfo.getFireware();
				if (deviceInfo.getHardare().equalsIgnoreCase("V1.0"))
				{
					product_name = "clip";
				}
				else
				{
					product_name = "clip+";
				}
			}
		}
		else
		{
			fireware = deviceInfo.getFireware();
			product_name = "baby";
		}
		// Sends app version, chosen firmware, product name, raw hardware string and the platform
		// "android".
		mCommonReq.checkClipIfUpgrade(app_ver, fireware, product_name,
		        deviceInfo.getHardare(), "android");
		
	}
	
	/**
	 * Same flow as the pair check, but listeners receive code 0 and the product mapping differs.
	 */
	void checkIfNeccessaryDfuBind()
	{
		mCommonReq.addmClipUpgradeCheckListener(new CommonReq.ClipUpgradeCheckListener()
		{
			@Override
			public void upgrade(String available_ver, String upgrade_url)
			{
				VolleyLog.e(
				        "----available_ver=%s upgrade_url=%s",
				        available_ver,
				        upgrade_url);
				DeviceInfo deviceInfo = DataManager.getInstance()
				        .getmDeviceInfo();
				deviceInfo.setAvailable_ver(available_ver);
				deviceInfo.setUpgrade_url(upgrade_url);
				mCommonReq.removemClipUpgradeCheckListener();
				notififyAvaliableDfuCheckListeners(0);
			}
			
			@Override
			public void reportError(String msg)
			{
				VolleyLog.e("msg%s", msg);
				notififyErrorDfuCheckListeners(msg, 0);
				mCommonReq.removemClipUpgradeCheckListener();
			}
		});
		DeviceInfo deviceInfo = DataManager.getInstance().getmDeviceInfo();
		String app_ver = AppUtil.getVersion(DravaFenApplication.INSTANCE);
		String fireware;
		String product_name;
		if (0 == ProductType.mCurreentProductType)
		{
			if (deviceInfo.getManufacture().equalsIgnoreCase("LEDO"))
			{
				// Also overwrites the shared hardware value, so the request below sends "V1.0" and
				// any later reader of DeviceInfo sees it.
				deviceInfo.setHardare("V1.0");
				fireware = "1.8.0";
				product_name = "clip";
			}
			else
			{
				fireware = deviceInfo.getFireware();
				if (deviceInfo.getHardare().equalsIgnoreCase("V1.0"))
				{
					product_name = "clip";
				}
				else
				{
					product_name = "clip+";
				}
			}
		}
		else if (2 == ProductType.mCurreentProductType)
		{
			fireware = deviceInfo.getFireware();
			product_name = "shoe";
		}
		else
		{
			fireware = deviceInfo.getFireware();
			product_name = "baby";
		}
		
		mCommonReq.checkClipIfUpgrade(app_ver, fireware, product_name,
		        deviceInfo.getHardare(), "android");
	}
	
	/**
	 * Starts the DFU service with the firmware zip cached under "/dravafen_clip", named after the
	 * last path part of the upgrade URL. setTarget must be called first, or the device address
	 * lookup throws.
	 */
	void enterDfu()
	{
		VolleyLog.e("start dfu service!");
		DeviceInfo deviceInfo = DataManager.getInstance().getmDeviceInfo();
		String filePath = FileCacheUtil.getDirCache("/dravafen_clip")
		        + File.separator
		        + FileUtilities.stripFileName(deviceInfo.getUpgrade_url());
		// Targets the DfuService subclass; the extras use the Nordic library's literal key
		// strings.
		Intent service = new Intent(DravaFenApplication.INSTANCE,
		        DfuService.class);
		service.putExtra(
		        "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS",
		        mTargetBluetoothDevice.getAddress());
		service.putExtra(
		        "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME",
		        mTargetBluetoothDevice.getName());
		service.putExtra(
		        "no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE",
		        "application/zip");
		service.putExtra(
		        "no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE",
		        0);
		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH", filePath);
		service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_KEEP_BOND", false);
		DravaFenApplication.INSTANCE.startService(service);
	}
}
