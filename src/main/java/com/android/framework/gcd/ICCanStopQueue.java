/*
 * Sequential single-thread queue that inherits all of ICSequenceQueue's deduplication, head
 * insertion and stop signalling unchanged.
 */
package com.android.framework.gcd;

import java.util.concurrent.LinkedBlockingDeque;

public class ICCanStopQueue extends ICSequenceQueue {

    public ICCanStopQueue(LinkedBlockingDeque<ICBlock> queue) {
        super(queue);
    }
}
