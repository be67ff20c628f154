package com.android.framework.gcd;

public interface ICBlock extends Runnable {

	/**
	 * If this method return true, the current thread will stop process
	 * 
	 * @return true if current thread stop process
	 */
	boolean isStop();

	/**
	 * Sequence queues clear this flag before running a block and set it to ask a running block to
	 * stop early.
	 */
	void setStop(boolean stop);
}
