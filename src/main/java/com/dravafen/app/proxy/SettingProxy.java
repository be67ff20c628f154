/*
 * Opens settings sub-screens and store pages from the common tab activity. Each navigation method
 * builds a new fragment and adds it through addFragmentWithoutBottom under a fixed string tag.
 * Most methods choose a baby variant when the product type is BabyCare. The device screen has a
 * third variant for RunShoe. The buy methods instead hand a web address to the system in a VIEW
 * intent.
 */
package com.dravafen.app.proxy;

import android.content.Intent;
import android.net.Uri;

import com.dravafen.app.R;
import com.dravafen.app.DravaFenApplication;
import com.dravafen.app.activity.DravaFenCommonTabActivity;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.server.AccountTag;
import com.dravafen.fragment.alarm.DravaFenAlarmFragment;
import com.dravafen.fragment.baby.set.DravaFenBabyDeviceFragment;
import com.dravafen.fragment.baby.set.DravaFenBabyFunctionFragment;
import com.dravafen.fragment.baby.set.DravaFenBabyMessageBoxFragment;
import com.dravafen.fragment.baby.set.DravaFenBabyPersonFragment;
import com.dravafen.fragment.set.DravaFenFunctionSettingFragment;
import com.dravafen.fragment.set.DravaFenHelpSettingFragment;
import com.dravafen.fragment.set.DravaFenMessageBoxFragment;
import com.dravafen.fragment.set.DravaFenPersonSettingFragment;
import com.dravafen.fragment.set.DravaFenDravaFenSettingFragment;
import com.dravafen.fragment.shoe.set.DravaFenShoeSettingFragment;

import org.simple.eventbus.EventBus;

public class SettingProxy {
	/**
	 * Only BabyCare gets the baby person screen; Clip and RunShoe share the general one.
	 */
	public static void moveToPerson(DravaFenCommonTabActivity context) {
		if (ProductType.mCurreentProductType == ProductType.BabyCare) {
			context.addFragmentWithoutBottom(new DravaFenBabyPersonFragment(), "babypiFragment", true);
		} else {
			context.addFragmentWithoutBottom(new DravaFenPersonSettingFragment(), "piFragment", true);
		}

	}

	public static void moveToMessage(DravaFenCommonTabActivity context) {
		// The NEWMESSAGE event is posted before the fragment is created, so its subscribers hear
		// of it even if the screen change fails.
		EventBus.getDefault().post("message", AccountTag.NEWMESSAGE);
		if (ProductType.mCurreentProductType == ProductType.BabyCare) {
			context.addFragmentWithoutBottom(new DravaFenBabyMessageBoxFragment(), "dravaFenBabyMessageBoxFragment", true);
		} else {
			context.addFragmentWithoutBottom(new DravaFenMessageBoxFragment(), "dravaFenMessageBoxFragment", true);
		}

	}

	/**
	 * This is the one three-way choice in this class: BabyCare, RunShoe, and everything else each
	 * have their own device screen.
	 */
	public static void moveToDevice(DravaFenCommonTabActivity context) {
		if (ProductType.mCurreentProductType == ProductType.BabyCare) {
			context.addFragmentWithoutBottom(new DravaFenBabyDeviceFragment(), "babysenseuFragment", true);
		} else if (ProductType.mCurreentProductType == ProductType.RunShoe) {
			context.addFragmentWithoutBottom(new DravaFenShoeSettingFragment(), "DravaFenShoeSettingFragment", true);
		} else {
			context.addFragmentWithoutBottom(new DravaFenDravaFenSettingFragment(), "dravafenFragment", true);
		}

	}

	public static void moveToFunction(DravaFenCommonTabActivity context) {
		if (ProductType.mCurreentProductType == ProductType.BabyCare) {
			context.addFragmentWithoutBottom(new DravaFenBabyFunctionFragment(), "babyfunctionFragment", true);
		} else {
			context.addFragmentWithoutBottom(new DravaFenFunctionSettingFragment(), "functionFragment", true);
		}
	}

	public static void moveToAlarm(DravaFenCommonTabActivity context) {
		context.addFragmentWithoutBottom(new DravaFenAlarmFragment(), "DravaFenAlarmFragment", true);
	}

	public static void moveToHelp(DravaFenCommonTabActivity context) {
		context.addFragmentWithoutBottom(new DravaFenHelpSettingFragment(), "helpFragment", true);
	}

	/**
	 * The address comes from a string resource read through the application context. If no
	 * installed app can handle the VIEW intent, Android's startActivity throws
	 * ActivityNotFoundException.
	 */
	public static void moveToBuy(DravaFenCommonTabActivity context) {
		final String BUY_URL = DravaFenApplication.INSTANCE.getApplicationContext().getString(R.string.buy_url);
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(BUY_URL);
		intent.setData(content_url);
		context.startActivity(intent);
	}

	/**
	 * Same as moveToBuy, except the address is written in the code rather than read from
	 * resources.
	 */
	public static void moveToBuy1(DravaFenCommonTabActivity context) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse("http://m.vendor.example/store/index");
		intent.setData(content_url);
		context.startActivity(intent);
	}
}
