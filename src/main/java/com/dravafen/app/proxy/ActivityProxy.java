/*
 * Routes navigation between screens according to the product type held in
 * ProductType.mCurreentProductType and the ProductType.isSamePerson check. Clip and RunShoe each
 * get their own screens, and every other type falls through to the baby screens.
 * moveToMainActivity first checks the stored bind flag and sends unbound users to the matching
 * bind screen instead.
 */
package com.dravafen.app.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dravafen.app.activity.ForgetPassWordActivity;
import com.dravafen.app.activity.DravaFenCheckActivity;
import com.dravafen.app.activity.DravaFenClipActivity;
import com.dravafen.app.activity.DravaFenInformationActivity;
import com.dravafen.app.activity.DravaFenMainActivity;
import com.dravafen.app.activity.DravaFenTargetActivity;
import com.dravafen.app.activity.baby.DravaFenBabyBindActivity;
import com.dravafen.app.activity.baby.DravaFenBabyChoiceActivity;
import com.dravafen.app.activity.baby.DravaFenBabyInfoActivity;
import com.dravafen.app.activity.baby.DravaFenBabyMainActivity;
import com.dravafen.app.activity.shoe.DravaFenShoeMainActivity;
import com.dravafen.app.activity.shoe.DravaFenShoeScanBindActivity;
import com.dravafen.app.model.ProductType;
import com.dravafen.app.util.SPUtil;

public class ActivityProxy {
	public static void moveToChoiceActivity(Activity context, boolean check) {
		DravaFenBabyChoiceActivity.show(context, check);
	}

	/**
	 * Any product type other than Clip or RunShoe, including BabyCare, opens the baby bind screen.
	 */
	public static void moveToBindActivity(Activity context) {
		if (ProductType.mCurreentProductType == ProductType.Clip) {
			DravaFenClipActivity.show(context);
		} else if (ProductType.mCurreentProductType == ProductType.RunShoe) {
			DravaFenShoeScanBindActivity.show(context);
		} else {
			DravaFenBabyBindActivity.show(context);
		}

	}

	/**
	 * When isSamePerson is true the general information history opens; otherwise the baby
	 * information history opens.
	 */
	public static void moveToInfomationActivity(Activity context) {

		if (ProductType.isSamePerson()) {
			DravaFenInformationActivity.showHistory(context);
		} else {
			DravaFenBabyInfoActivity.showHistory(context);
		}
	}

	/**
	 * When isSamePerson is false this goes to the baby bind screen, not a target screen.
	 */
	public static void moveToTargetActivity(Activity context) {
		if (ProductType.isSamePerson()) {
			DravaFenTargetActivity.showHistory(context);
		} else {
			DravaFenBabyBindActivity.show(context);
		}
	}

	public static void moveToMainActivity(Activity context) {

		// The flag is read as a string with default "false", so a user with nothing stored counts
		// as unbound.
		String sentfirmware = SPUtil.get("isBind", "false").toString();
		if (sentfirmware.equals("false")) {
			moveToBindActivity(context);
			// Finishing the caller removes it from the back stack, so Back from the bind screen
			// does not return to it.
			context.finish();
			return;
		}
		if (ProductType.mCurreentProductType == ProductType.Clip) {
			DravaFenMainActivity.show(context);
		} else if (ProductType.mCurreentProductType == ProductType.RunShoe) {
			DravaFenShoeMainActivity.show(context);
		} else {
			DravaFenBabyMainActivity.show(context);
		}

	}

	public static void moveToForgetWord(Activity context) {
		ForgetPassWordActivity.show(context);
	}

	/**
	 * Uses the same product routing as moveToMainActivity, but skips the bind check and uses each
	 * screen's clear-top launcher.
	 */
	public static void moveToMainActivityClearTop(Activity context) {
		if (ProductType.mCurreentProductType == ProductType.Clip) {
			DravaFenMainActivity.showClearTop(context);
		} else if (ProductType.mCurreentProductType == ProductType.RunShoe) {
			DravaFenShoeMainActivity.showClearTop(context);
		} else {
			DravaFenBabyMainActivity.showClearTop(context);
		}

	}

	public static void startCheckActivityFromNewTask(Context context, Bundle bundle) {
		Intent starter = new Intent(Intent.ACTION_MAIN);
		// Android requires NEW_TASK when starting an activity from a non-Activity Context, and
		// this method accepts any Context.
		starter.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
		starter.setClass(context, DravaFenCheckActivity.class);
		starter.addCategory(Intent.CATEGORY_LAUNCHER);
		context.startActivity(starter);
	}
}
