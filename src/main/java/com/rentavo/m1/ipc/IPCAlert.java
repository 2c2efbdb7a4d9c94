package com.rentavo.m1.ipc;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** Writes alert records, 80 bytes of space-padded text of type -1, to the "alert" queue. */
public class IPCAlert {

	static final long INTERVAL = 60 * 1000L;

	static IPCFileQueue alertq = new IPCFileQueue("alert");
	static Map<String, Long> lastSent = new HashMap<String, Long>();

	/** Writes "[app] msg". */
	public static void alert(String app, String msg) {
		write("[" + app + "] " + msg);
	}

	/** Writes "[kind] code msg ..."; the level is not used. */
	public static void alert(String kind, String code, int level, String msg, String s1, String s2) {
		alert(kind, (code + " " + msg + " " + s1 + " " + s2).trim());
	}

	/** Writes head + tail, at most once a minute for the same text. */
	public static void alertWithInterval(String head, String tail) {
		String text = head + tail;
		long now = System.currentTimeMillis();
		synchronized (lastSent) {
			Long last = lastSent.get(text);
			if (last != null && now - last < INTERVAL) return;
			lastSent.put(text, now);
		}
		write(text);
	}

	static void write(String text) {
		byte[] bs80 = new byte[80];
		byte[] bs = text.getBytes();
		Arrays.fill(bs80, (byte) ' ');
		System.arraycopy(bs, 0, bs80, 0, Math.min(bs.length, bs80.length));
		alertq.write(-1, bs80, 0, bs80.length, true);
	}
}
