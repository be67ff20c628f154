package com.dravafen.fragment.baby.set;

import com.dravafen.fragment.set.DravaFenDravaFenSettingFragment;

/**
 * The baby monitor's device page: name, firmware, battery, last connection and the re-sync button.
 * The clip's page reads all of these for the current product type, so it serves the monitor as is.
 */
public class DravaFenBabyDeviceFragment extends DravaFenDravaFenSettingFragment {
}
