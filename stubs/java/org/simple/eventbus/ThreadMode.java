// Stand-in for AndroidEventBus's ThreadMode (org.simple.eventbus): the one mode the app uses.
package org.simple.eventbus;

/**
 * AndroidEventBus also has POST and ASYNC.
 */
public enum ThreadMode {
	/** Delivered on the main thread, always through its message queue. */
	MAIN
}
