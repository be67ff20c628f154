/*
 * Subclass of the Nordic DfuBaseService whose progress notification opens NotificationActivity
 * when tapped.
 */
package com.dravafen.app.dfu;

import android.app.Activity;

import no.nordicsemi.android.dfu.DfuBaseService;

public class DfuService extends DfuBaseService
{
	
	@Override
	protected Class<? extends Activity> getNotificationTarget()
	{
		return NotificationActivity.class;
	}
	
}
