package com.rentavo.m1.ipc;

import java.lang.management.ManagementFactory;

public class LiveStat {

	/** The label of this process, pid@host; the arguments are not used. */
	public static String getString(int a, int b, int c) {
		return ManagementFactory.getRuntimeMXBean().getName();
	}
}
