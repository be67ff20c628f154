/*
 * Extends the base dispatcher with three extra sequential worker threads, chosen by identifiers 5
 * to 7, and passes identifiers below 5 to the superclass. initICDispatch must run before any other
 * call, because the three queue fields stay null until then. Each of these identifiers maps to its
 * own ICCanStopQueue, so blocks on different identifiers run in parallel, but blocks on one
 * identifier run one at a time.
 */
package com.android.framework.gcd;

import java.util.Collection;
import java.util.concurrent.LinkedBlockingDeque;

public class ICVariantDispatch extends ICDispatch {

    public static final int NORMAL_VARIANT = 5;
    public static final int NORMAL_MDJ = 6;
    public static final int HIGH_DECODE = 7;
    private ICCanStopQueue mHighDecodeThread;
    private ICCanStopQueue mNormalVariantThread;
    private ICCanStopQueue mNormalMdjThread;

    @Override
    public void initICDispatch() {
        mNormalVariantThread = new ICCanStopQueue(new LinkedBlockingDeque<ICBlock>());
        mNormalVariantThread.setPriority(5);
        mNormalVariantThread.start();

        mNormalMdjThread = new ICCanStopQueue(new LinkedBlockingDeque<ICBlock>());
        mNormalMdjThread.setPriority(5);
        mNormalMdjThread.start();

        mHighDecodeThread = new ICCanStopQueue(new LinkedBlockingDeque<ICBlock>());
        mHighDecodeThread.setPriority(10);
        mHighDecodeThread.start();
        super.initICDispatch();
    }

    @Override
    public boolean executeOn(int identifier, ICBlock block) {
        // Identifiers below NORMAL_VARIANT belong to the base dispatcher
        if (identifier < NORMAL_VARIANT) {
            return super.executeOn(identifier, block);
        }
        // Returns true even when putBlock drops the block as a duplicate; identifiers above 7
        // throw.
        switch (identifier) {
            case HIGH_DECODE:
                mHighDecodeThread.putBlock(block);
                return true;
            case NORMAL_VARIANT:
                mNormalVariantThread.putBlock(block);
                return true;
            case NORMAL_MDJ:
                mNormalMdjThread.putBlock(block);
                return true;
            default:
                throw new RuntimeException("Invalid thread ID, " + identifier
                        + " please supply one of LOW, NORMAL, HIGH, MAIN or CONCURRENT");
        }
    }

    @Override
    public void executeAllOn(int identifier, Collection<ICBlock> blocks) {
        if (identifier < NORMAL_VARIANT) {
            super.executeAllOn(identifier, blocks);
            return;
        }
        // putAll appends every block without the duplicate check that putBlock applies.
        switch (identifier) {
            case HIGH_DECODE:
                mHighDecodeThread.putAll(blocks);
                break;
            case NORMAL_MDJ:
                mNormalMdjThread.putAll(blocks);
                break;
            case NORMAL_VARIANT:
                mNormalVariantThread.putAll(blocks);
                break;
            default:
                throw new RuntimeException("Invalid thread ID, " + identifier
                        + " please supply one of LOW, NORMAL, HIGH, MAIN or CONCURRENT");
        }
    }

    /**
     * Unlike executeOn, unknown types, including those below 5, return false instead of reaching
     * the superclass.
     */
    public boolean removeBlock(int type, ICBlock block) {
        boolean ret = false;
        switch (type) {
            case HIGH_DECODE:
                ret = mHighDecodeThread.remove(block);
                break;
            case NORMAL_VARIANT:
                ret = mNormalVariantThread.remove(block);
                break;
            case NORMAL_MDJ:
                ret = mNormalMdjThread.remove(block);
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Always returns true; unknown types are ignored silently, and a block running on the chosen
     * queue is stopped and requeued behind the new one.
     */
    public boolean executeonFirst(int type, ICBlock block) {
        switch (type) {
            case HIGH_DECODE:
                mHighDecodeThread.putBlockHead(block);
                break;
            case NORMAL_VARIANT:
                mNormalVariantThread.putBlockHead(block);
                break;
            case NORMAL_MDJ:
                mNormalMdjThread.putBlockHead(block);
                break;
            default:
                break;
        }
        return true;
    }
}
