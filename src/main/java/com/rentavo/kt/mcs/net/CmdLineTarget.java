/*
 * Provides an XTarget that does no work. The constructor ignores its queue name, and every method
 * ignores its arguments and returns a fixed 0, false or null, so counters, ratios and write
 * results always read as zero.
 */
package com.rentavo.kt.mcs.net;

import com.rentavo.m1.frwx.xconn.XMessage;
import com.rentavo.m1.frwx.xconn.XTarget;

class CmdLineTarget implements XTarget {

	CmdLineTarget( String qnm ) {
		
	}
	@Override
	public boolean aliveStatChanged() {
		return false;
	}

	@Override
	public int close() {
		return 0;
	}

	@Override
	public long getCounter(int index) {
		return 0;
	}

	@Override
	public String getName() {
		// Returns null, so callers that log or compare the target name get no name.
		return null;
	}

	@Override
	public long getRatio(int index) {
		return 0;
	}

	@Override
	public int getTimeout() {
		return 0;
	}

	@Override
	public void init(String arg0) {
		
	}

	@Override
	public int open(int timeout) {
		return 0;
	}

	@Override
	public long setCounter(int index, long count) {
		return 0;
	}

	@Override
	public long setRatio(int index, long ratio) {
		return 0;
	}

	@Override
	public int stat() {
		return 0;
	}

	/**
	 * Reports the target as not writable for any recipient key.
	 */
	@Override
	public boolean writable(byte[] recipientKey) {
		return false;
	}

	@Override
	public int writeCommit() {
		return 0;
	}

	@Override
	public int writeMark(XMessage m, int arg1) {
		return 0;
	}

	@Override
	public int writeOne(XMessage xm, int aux) {
		return 0;
	}

	@Override
	public int writeRollback() {
		return 0;
	}

}
