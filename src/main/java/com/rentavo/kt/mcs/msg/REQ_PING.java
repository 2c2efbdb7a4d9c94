package com.rentavo.kt.mcs.msg;

import java.io.UnsupportedEncodingException;

/**
 * ping
 */
public class REQ_PING {
	/**
	 * Sent as the raw property text, not as a MessageFormat pattern, so braces and quotes go out
	 * unchanged.
	 */
	String msg = MsgFormatProperties.global.getProperty("format.xshot.mcs.req_ping");

	// The ping message as UTF-8 followed by a NUL terminator.
	public byte[] toBytes() {
		try {
			// A missing key leaves msg null, and this throws NullPointerException, which is not
			// caught.
			byte[] xml = msg.getBytes("UTF-8");
			byte[] pload = new byte[xml.length + 1];
			System.arraycopy(xml, 0, pload, 0, xml.length);
			pload[pload.length - 1] = 0;
			return pload;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
}
