package com.rentavo.m1.frwx.util;

/**
 * The local sequence (SeqLocal) for records that this process makes: increasing and unique in
 * the process, started from the clock so that a restart goes on above the last run.
 */
public class SMSSequence {
	private static long last = System.currentTimeMillis();

	public static synchronized long nextSequence() {
		return ++last;
	}
}
