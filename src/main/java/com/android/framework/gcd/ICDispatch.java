package com.android.framework.gcd;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Hands blocks to one of five queues: three single threads by priority, the main thread, and a
 * thread pool.
 */
public class ICDispatch {

    public static final int HIGH = 0;
    public static final int NORMAL = 1;
    public static final int LOW = 2;
    public static final int MAIN = 3;
    public static final int CONCURRENT = 4;

    private ICQueue mHighThread;
    private ICQueue mNormalThread;
    private ICQueue mLowThread;
    private ICConCurrentQueue mConcurrentThread;
    private Handler mMainHandler;

    public void initICDispatch() {
        mHighThread = startQueue(new ICQueue(new LinkedBlockingQueue<ICBlock>()), Thread.MAX_PRIORITY);
        mNormalThread = startQueue(new ICQueue(new LinkedBlockingQueue<ICBlock>()), Thread.NORM_PRIORITY);
        mLowThread = startQueue(new ICQueue(new LinkedBlockingQueue<ICBlock>()), Thread.MIN_PRIORITY);
        mConcurrentThread = startQueue(new ICConCurrentQueue(new LinkedBlockingQueue<ICBlock>(), 0),
                Thread.NORM_PRIORITY);
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    private static <Q extends ICQueue> Q startQueue(Q queue, int priority) {
        queue.setPriority(priority);
        queue.setDaemon(true);
        queue.start();
        return queue;
    }

    public boolean executeOn(int identifier, ICBlock block) {
        if (identifier == MAIN) {
            return mMainHandler.post(block);
        }
        queueFor(identifier).putBlock(block);
        return true;
    }

    public void executeAllOn(int identifier, Collection<ICBlock> blocks) {
        if (identifier == MAIN) {
            for (ICBlock block : blocks) {
                mMainHandler.post(block);
            }
            return;
        }
        queueFor(identifier).putAll(blocks);
    }

    /**
     * Runs the public method of that name on the queue; the arguments' classes must match its
     * parameter types.
     */
    public boolean executeMethodOn(int identifier, final Object instance, String methodName,
            final Object... args) throws NoSuchMethodException {
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = args[i].getClass();
        }
        final Method method = instance.getClass().getMethod(methodName, types);
        return executeOn(identifier, new ICBlock() {
            private boolean stop;

            @Override
            public void run() {
                try {
                    method.invoke(instance, args);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean isStop() {
                return stop;
            }

            @Override
            public void setStop(boolean stop) {
                this.stop = stop;
            }
        });
    }

    private ICQueue queueFor(int identifier) {
        switch (identifier) {
            case HIGH:
                return mHighThread;
            case NORMAL:
                return mNormalThread;
            case LOW:
                return mLowThread;
            case CONCURRENT:
                return mConcurrentThread;
            default:
                throw new RuntimeException("Invalid thread ID, " + identifier
                        + " please supply one of LOW, NORMAL, HIGH, MAIN or CONCURRENT");
        }
    }
}
