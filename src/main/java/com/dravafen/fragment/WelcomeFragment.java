/*
 * Shows one welcome picture chosen by the keypos argument. Only the page at the last index of Ids
 * shows the start button, which leaves the welcome screen for the main route. Adding a picture to
 * Ids moves the button to the new last page.
 */
package com.dravafen.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravafen.app.R;
import com.dravafen.app.proxy.ActivityProxy;

/**
 * One first-launch welcome page, picture Ids[keypos]; the last page carries the button that
 * moves on to the main (or bind) screen.
 */
public class WelcomeFragment extends Fragment {
    /**
     * Page order follows array order; keypos indexes it directly.
     */
    public static final int[] Ids = {R.drawable.welcome_page1, R.drawable.welcome_page2,
            R.drawable.welcome_page3};

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome_page, container, false);
        // Without arguments the first page is shown. keypos must lie within Ids, or the array
        // lookup throws.
        int pos = getArguments() == null ? 0 : getArguments().getInt("keypos", 0);
        ((ImageView) view.findViewById(R.id.imgv_welcome)).setImageResource(Ids[pos]);
        View start = view.findViewById(R.id.bt_welcome_start);
        if (pos == Ids.length - 1) {
            start.setVisibility(View.VISIBLE);
            start.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same route as the splash screen takes after an upgrade.
                    ActivityProxy.moveToMainActivity(getActivity());
                    // The hosting activity finishes, so back from the main screen does not return
                    // to the welcome pages.
                    getActivity().finish();
                }
            });
        } else {
            start.setVisibility(View.GONE);
        }
        return view;
    }
}
