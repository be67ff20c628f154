// Stand-in for AndBase's AbDialogUtil: shows a view full-screen in a support DialogFragment tagged
// "dialog", and removes it again.
package com.ab.util;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class AbDialogUtil {

    private static final String TAG = "dialog";

    private AbDialogUtil() {
    }

    /** Replaces any shown view; the view's context must be a FragmentActivity. */
    public static DialogFragment showFragment(View view) {
        FragmentActivity activity = (FragmentActivity) view.getContext();
        removeDialog(activity);
        detach(view);
        ViewDialogFragment fragment = new ViewDialogFragment();
        fragment.mView = view;
        fragment.showNow(activity.getSupportFragmentManager(), TAG);
        return fragment;
    }

    /** Dismisses the shown view, if any, and frees it to be shown again. */
    public static void removeDialog(Context context) {
        if (!(context instanceof FragmentActivity)) {
            return;
        }
        Fragment fragment = ((FragmentActivity) context).getSupportFragmentManager().findFragmentByTag(TAG);
        if (fragment instanceof ViewDialogFragment) {
            ((ViewDialogFragment) fragment).dismissAllowingStateLoss();
            detach(((ViewDialogFragment) fragment).mView);
        }
    }

    private static void detach(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public static class ViewDialogFragment extends DialogFragment {

        View mView;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
            if (mView == null) {
                // Recreated after a restart: the view is gone with the old activity.
                dismissAllowingStateLoss();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            detach(mView);
            return mView;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            detach(mView);
        }
    }
}
