/*
 * Callback contract reporting an available DFU version or a typed error.
 */
package com.dravafen.app.dfu;

public interface DfuCheckListener {
    void avaiableDfuVersion(int ver);
    void reportError(String error, int type);
}
