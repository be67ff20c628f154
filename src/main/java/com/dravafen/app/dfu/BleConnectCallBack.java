/*
 * Reports connection results and adapter toggles; BaseBleProxy reposts both to EventBus.
 */
package com.dravafen.app.dfu;

import com.dravafen.app.ble.BleTag;

public interface BleConnectCallBack {
    void reportBleStatus(BleTag.BleConnect status);
    void reportBleSwitch(BleTag.BleToggle status);
}
