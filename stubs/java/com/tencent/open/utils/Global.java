// Stand-in for the Tencent Open SDK's Global (com.tencent.open.utils): the application context.
package com.tencent.open.utils;

import android.content.Context;

public class Global {
	/** The running application, as the platform's ActivityThread knows it (nothing sets it here). */
	public static Context getContext() {
		try {
			return (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			throw new IllegalStateException("no current application", e);
		}
	}
}
