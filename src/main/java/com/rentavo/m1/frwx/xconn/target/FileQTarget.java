/*
 * Adapts an IPCFileQueue to XTarget. init names the queue and makes it, and writeOne appends each
 * message as one record. Most other methods return fixed values, so the counters, ratios, status
 * and marked writes do nothing here.
 */
package com.rentavo.m1.frwx.xconn.target;

import com.rentavo.m1.frwx.xconn.XMessage;
import com.rentavo.m1.frwx.xconn.XTarget;
import com.rentavo.m1.ipc.IPCFileQueue;

/** XTarget writing to an IPCFileQueue, ready after init(name). */
public class FileQTarget implements XTarget {

	/**
	 * Stays "" until init, so that is what getName returns before then.
	 */
	String name = "";
	IPCFileQueue fq;

	public Object getUnderlineObect() {
		return fq;
	}

	public void init(String name) {
		this.name = name;
		fq = new IPCFileQueue(name);
	}

	/** Writes the message as a record of type 0; returns the bytes written, &lt; 0 on error. */
	public int writeOne(XMessage m, int timeout) {
		// The timeout is ignored, and the record is always flagged ok. IPCFileQueue.write returns
		// the length written or -1 on an IOException, so a full queue is never reported unless
		// srcLength is 0.
		return fq.write(0, m.src, m.srcStart, m.srcLength, true);
	}

	public boolean aliveStatChanged() {
		return false;
	}

	public int close() {
		return 0;
	}

	public long getCounter(int index) {
		return 0;
	}

	public String getName() {
		return name;
	}

	public long getRatio(int index) {
		return 0;
	}

	public int getTimeout() {
		return 0;
	}

	public int open(int timeout) {
		return 0;
	}

	public long setCounter(int index, long count) {
		return 0;
	}

	public long setRatio(int index, long ratio) {
		return 0;
	}

	public int stat() {
		return 0;
	}

	public boolean writable(byte[] key) {
		return true;
	}

	public int writeCommit() {
		return -11;
	}

	/**
	 * Marked writes are not offered: writeMark and writeCommit both answer -11, so a caller can
	 * only use writeOne.
	 */
	public int writeMark(XMessage m, int timeout) {
		return -11;
	}

	public int writeRollback() {
		return 0;
	}
}
