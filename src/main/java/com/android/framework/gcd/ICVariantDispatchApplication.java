package com.android.framework.gcd;

import android.app.Application;

/**
 * An application whose dispatcher is ready once onCreate has run; callers reach its queues
 * through the static methods.
 */
public class ICVariantDispatchApplication extends Application {

    protected static ICVariantDispatch sICDispatch;

    @Override
    public void onCreate() {
        super.onCreate();
        sICDispatch = new ICVariantDispatch();
        sICDispatch.initICDispatch();
    }

    public static boolean executeOn(int identifier, ICBlock block) {
        return sICDispatch.executeOn(identifier, block);
    }

    public static boolean executeMethodOn(int identifier, Object instance, String methodName,
            Object... args) throws NoSuchMethodException {
        return sICDispatch.executeMethodOn(identifier, instance, methodName, args);
    }
}
