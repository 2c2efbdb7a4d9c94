package com.rentavo.m1.frwx.xconn.target;

import com.rentavo.m1.frwx.xconn.XSource;
import com.rentavo.m1.ipc.IPCFileQueue;
import com.rentavo.m1.ipc.IPCReader;

/**
 * XSource over an IPCFileQueue. Each session thread marks one record at a time: readMark hands
 * back the same record until readCommit removes it or readRollback lets it go; other threads
 * mark other records. Marks are kept in memory only, so after a restart uncommitted records are
 * read again.
 */
public class FileQSource implements XSource {

	IPCFileQueue fq;
	IPCReader rdr;

	private static int slot() {
		return (int) Thread.currentThread().getId();
	}

	public Object getUnderlineObject() {
		return fq;
	}

	public void init(String name) {
		fq = new IPCFileQueue(name);
		rdr = new IPCReader(fq);
	}

	public int open(int mode) {
		return 0;
	}

	public int close() {
		return 0;
	}

	public int getMsgMax() {
		return 20 * 1024;
	}

	public int getTimeout() {
		return 0;
	}

	/** 1 when a record is marked, 0 when the queue is empty, &lt; 0 on a read error. */
	public int readMark(int count, int timeout) {
		int r = rdr.readBuf(new byte[0], 0, 0, timeout, slot());
		return r > 0 ? 1 : r;
	}

	public int readMarked(int index, byte[] buf, int start, int len) {
		return rdr.statBuf(slot()) == 1 ? rdr.readBuf(buf, start, len, 0, slot()) : -10;
	}

	public int readMarkedCount() {
		return rdr.statBuf(slot());
	}

	public int readCommit(int count, boolean success) {
		return rdr.readBufClear(slot());
	}

	public int readRollback() {
		return rdr.readBufRelease(slot());
	}

	public int touch() {
		return 0;
	}
}
