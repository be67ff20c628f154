/*
 * Empty support Fragment used as the second page of the goal detail pager.
 */
package com.dravafen.fragment.healthkit;

import android.support.v4.app.Fragment;

public class HealthKitUndoCircleFragment extends Fragment {

}
