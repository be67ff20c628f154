/*
 * Same concurrent queue behaviour as ICConCurrentQueue, with no overrides; only the type differs.
 */
package com.android.framework.gcd;

import java.util.concurrent.BlockingQueue;

public class ICForkJoinQueue extends ICConCurrentQueue {

    public ICForkJoinQueue(BlockingQueue<ICBlock> queue, int threads) {
        super(queue, threads);
    }
}
