/*
 * Starts a data upload when the user unlocks the device or connectivity changes, but only if a
 * network is available and an account is signed in. The global current product type picks which
 * upload routine runs.
 */
package com.dravafen.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dravafen.app.model.ProductType;
import com.dravafen.app.server.RequestManager;
import com.dravafen.app.util.AppUtil;

public class DravaFenReceiver extends BroadcastReceiver {
    static final String ACTION = "android.intent.action.USER_PRESENT";
    static final String ACTION_WIFI = "android.net.conn.CONNECTIVITY_CHANGE";

    public DravaFenReceiver() {
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(ACTION) | action.equals(ACTION_WIFI)) {
            if (AppUtil.isNetworkAvailable(context)) {
                // A null account means no one is signed in, so nothing is uploaded.
                if (RequestManager.getInstance().getmAccountReq().getAccount() != null) {
                    // 1 = baby product, 2 = shoe product, anything else = default upload
                    if (ProductType.mCurreentProductType == ProductType.BabyCare) {
                        RequestManager.getInstance().getmUploadReq().startBabyUpload();
                    } else if (ProductType.mCurreentProductType == ProductType.RunShoe) {
                        RequestManager.getInstance().getmUploadReq().startShoeUpload();
                    } else {
                        RequestManager.getInstance().getmUploadReq().startUpload();
                    }
                }
            }
        }

    }

}
