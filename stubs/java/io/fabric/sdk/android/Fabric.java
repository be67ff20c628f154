// Stand-in for the Fabric crash-reporting service (io.fabric.sdk.android): a plain stand-in that
// starts no reporting; the service itself is not rebuilt.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
	public static void with(Context context, Object... kits) {
	}
}
