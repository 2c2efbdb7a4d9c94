package com.rentavo.m1.frwx.xconn.target;

import com.rentavo.m1.frwx.xconn.XSource;
import com.rentavo.m1.ipc.IPCReader;

/**
 * XSource of the IPC mode: the handlers read through its IPCReader, one slot per session (slot n
 * is the queue name/n), and a request not cleared stays in its slot to be sent again. The
 * XSource read methods are not used.
 */
public class IPCSource implements XSource {

	IPCReader rdr;

	public Object getUnderlineObject() {
		return rdr;
	}

	public void init(String name) {
		rdr = new IPCReader(name);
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

	public int readMark(int count, int timeout) {
		return 0;
	}

	public int readMarked(int index, byte[] buf, int start, int len) {
		return -10;
	}

	public int readMarkedCount() {
		return 0;
	}

	public int readCommit(int count, boolean success) {
		return 0;
	}

	public int readRollback() {
		return 0;
	}

	public int touch() {
		return 0;
	}
}
