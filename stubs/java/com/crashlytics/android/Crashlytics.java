// Stand-in for Crashlytics (com.crashlytics.android): a plain stand-in kit handed to Fabric.with;
// crash reporting is not rebuilt.
package com.crashlytics.android;

public class Crashlytics {
}
