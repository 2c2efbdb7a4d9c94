package com.rentavo.m1.frwx.xconn;

/**
 * A queue records are written to. writeOne returns the bytes written (&gt; 0), 0 when the queue is
 * full, &lt; 0 on error.
 */
public interface XTarget {
	boolean aliveStatChanged();
	int close();
	long getCounter(int index);
	String getName();
	long getRatio(int index);
	int getTimeout();
	void init(String name);
	int open(int timeout);
	long setCounter(int index, long count);
	long setRatio(int index, long ratio);
	int stat();
	boolean writable(byte[] key);
	int writeCommit();
	int writeMark(XMessage m, int timeout);
	int writeOne(XMessage m, int timeout);
	int writeRollback();
}
