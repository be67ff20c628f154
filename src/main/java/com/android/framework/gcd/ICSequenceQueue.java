/*
 * Single worker thread that runs blocks one at a time from a deque and records the running block
 * in currentBlock, which the put and remove methods read under the same lock to skip duplicates,
 * jump the queue or cancel. Cancelling only sets the block's stop flag, so a block ends early only
 * if it polls isStop.
 */
package com.android.framework.gcd;

import java.util.Collection;
import java.util.concurrent.LinkedBlockingDeque;

public class ICSequenceQueue extends Thread {

    protected ICBlock currentBlock = null;
    protected LinkedBlockingDeque<ICBlock> mQueue;
    protected boolean running = true;

    public ICSequenceQueue(LinkedBlockingDeque<ICBlock> queue) {
        mQueue = queue;
    }

    synchronized void putBlock(ICBlock block) {
        // A block equal to the running one or to one already queued is dropped.
        if (currentBlock != null && currentBlock.equals(block)) {
            return;
        }

        if (mQueue.contains(block)) {
            return;
        }

        mQueue.add(block);
    }

    synchronized void putBlockHead(ICBlock block) {
        if (currentBlock == null) {
            mQueue.addFirst(block);
        } else {
            if (currentBlock.equals(block)) {
                return;
            }

            // Stop the running block and requeue it behind the new head
            mQueue.addFirst(block);
            // For example, queue [A,B] with C running becomes [D,A,B,C]; C runs again later
            // because run() clears its stop flag when it is taken.
            currentBlock.setStop(true);
            mQueue.add(currentBlock);
        }
    }

    synchronized void putAll(Collection<ICBlock> blocks) {
        mQueue.addAll(blocks);
    }

    synchronized boolean remove(ICBlock block) {
        if (currentBlock != null && currentBlock.equals(block)) {
            currentBlock.setStop(true);
            mQueue.remove(block);
            return true;
        } else {
            return mQueue.remove(block);
        }
    }

    @Override
    public void run() {
        currentBlock = null;
        while (running) {
            try {
                ICBlock block = mQueue.take();
                synchronized (this) {
                    currentBlock = block;
                    // Clears a stop flag left over from an earlier cancel or requeue.
                    currentBlock.setStop(false);
                }
                block.run();
                synchronized (this) {
                    currentBlock = null;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
