/*
 * Receives ack outcomes; BaseBleProxy hands it to the receive protocol.
 */
package com.dravafen.app.dfu;

//ack
public interface BleAckCallBack {
    void ackSuccess();
    void ackFailure();
}
