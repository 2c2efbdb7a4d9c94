package com.rentavo.m1.frwx.xconn;

/**
 * A queue records are read from: mark, read the marked record, then commit (gone) or roll back
 * (read again). readMark returns the number of marked records, 0 when there is none.
 */
public interface XSource {
	int close();
	int getMsgMax();
	int getTimeout();
	void init(String name);
	int open(int mode);
	int readCommit(int count, boolean success);
	int readMark(int count, int timeout);
	int readMarked(int index, byte[] buf, int start, int len);
	int readMarkedCount();
	int readRollback();
	int touch();
}
