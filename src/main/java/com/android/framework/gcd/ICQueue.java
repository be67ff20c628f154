/*
 * Single worker thread that drains a blocking queue and runs each block in turn on itself, while
 * producers add blocks through the synchronized put methods.
 */
package com.android.framework.gcd;

import java.util.Collection;
import java.util.concurrent.BlockingQueue;

public class ICQueue extends Thread {

    protected BlockingQueue<ICBlock> mQueue;
    protected boolean running = true;

    public ICQueue(BlockingQueue<ICBlock> queue) {
        mQueue = queue;
    }

    /**
     * add throws IllegalStateException when a capacity-bounded queue is full instead of waiting.
     */
    synchronized void putBlock(ICBlock block) {
        mQueue.add(block);
    }

    synchronized void putAll(Collection<ICBlock> blocks) {
        mQueue.addAll(blocks);
    }

    /**
     * Does not block; returns null when the queue is empty.
     */
    synchronized ICBlock getBlock() {
        return mQueue.poll();
    }

    @Override
    public void run() {
        while (running) {
            try {
                // take() waits for the next block; an interrupt is printed and the loop keeps
                // going while running is true.
                ICBlock block = mQueue.take();
                block.run();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
