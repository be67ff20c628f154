package com.dravafen.fragment.me;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dravafen.app.R;
import com.dravafen.app.activity.DravaFenRunMapActivity;
import com.dravafen.app.service.BaseGpsService;

/**
 * The GPS run prompt for a page, as BaseDialogGpsService shows it for the floating indicator:
 * with GPS on it offers the run map, with GPS off it offers the location settings first.
 */
public abstract class DravaFenBaseGpsDialog extends Fragment {
    private Dialog mDialog;
    private Dialog mOpenGpsDialog;

    protected void showGpsSprtDialog() {
        LocationManager locationManager = (LocationManager) getActivity()
                .getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGpsOpenDialog();
            return;
        }
        View dialogView = View.inflate(getActivity(), R.layout.pop_realtime_run, null);
        dialogView.findViewById(R.id.bt_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.bt_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                showRunMap();
            }
        });
        mDialog = new AlertDialog.Builder(getActivity()).setView(dialogView).create();
        mDialog.show();
    }

    /**
     * The left button still opens the run map without GPS; the right one opens location settings.
     */
    private void showGpsOpenDialog() {
        View openGpsView = View.inflate(getActivity(), R.layout.dialog_open_gps, null);
        openGpsView.findViewById(R.id.bt_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOpenGpsDialog.dismiss();
                showRunMap();
            }
        });
        openGpsView.findViewById(R.id.bt_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOpenGpsDialog.dismiss();
                BaseGpsService.openGPS(getActivity());
            }
        });
        mOpenGpsDialog = new AlertDialog.Builder(getActivity()).setView(openGpsView).create();
        mOpenGpsDialog.show();
    }

    private void showRunMap() {
        BaseGpsService.isReadyShowMap = true;
        DravaFenRunMapActivity.isFromBackground = false;
        startActivity(new Intent(getActivity(), DravaFenRunMapActivity.class));
    }
}
