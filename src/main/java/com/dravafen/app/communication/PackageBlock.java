/*
 * Wraps one notification's bytes so they can run as a queued block and be handed to the receive
 * protocol. run picks the parser by product type. The block keeps no result; the parsers report
 * through the protocol. mStop is volatile, so a stop flag set from another thread is seen by the
 * thread that checks isStop.
 */
package com.dravafen.app.communication;

import com.android.framework.gcd.ICBlock;

/**
 * One notification from the device, parsed on a dispatcher queue: the baby monitor's packages
 * (product type 1) go to the baby parser, the clip's and the shoe's to the clip parser.
 */
public class PackageBlock implements ICBlock {
    private final ReceiveProtocol mReceiveProtocol;
    private final byte[] mValue;
    private final String mUuid;
    private final int mProductType;
    private volatile boolean mStop;

    public PackageBlock(ReceiveProtocol receiveProtocol, byte[] value, String uuid, int productType) {
        mReceiveProtocol = receiveProtocol;
        mValue = value;
        mUuid = uuid;
        mProductType = productType;
    }

    @Override
    public void run() {
        // Only product type 1 takes the baby parser; every other value, including unknown types,
        // goes to the clip parser.
        if (mProductType == 1) {
            mReceiveProtocol.parseBabyConnectionCharactistic(mValue, mUuid);
        } else {
            mReceiveProtocol.parseConnectionCharactistic(mValue, mUuid);
        }
    }

    @Override
    public boolean isStop() {
        return mStop;
    }

    @Override
    public void setStop(boolean stop) {
        mStop = stop;
    }
}
