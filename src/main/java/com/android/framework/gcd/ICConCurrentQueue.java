/*
 * Dispatcher thread that takes blocks off a shared blocking queue and hands each to a fixed thread
 * pool, so blocks run concurrently instead of on the dispatcher thread itself.
 */
package com.android.framework.gcd;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ICConCurrentQueue extends ICQueue {

    private ExecutorService mExecutor;

    public ICConCurrentQueue(BlockingQueue<ICBlock> queue, int threads) {
        super(queue);
        // Zero means one pool thread per available processor; for example, 8 cores give 8 threads.
        if (threads == 0) {
            threads = Runtime.getRuntime().availableProcessors();
        }
        mExecutor = Executors.newFixedThreadPool(threads);
    }

    @Override
    public void run() {
        while (running) {
            try {
                ICBlock block = mQueue.take();
                mExecutor.execute(block);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
