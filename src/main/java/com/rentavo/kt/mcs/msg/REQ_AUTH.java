/*
 * Builds an authentication request by placing the service-provider ID into a MessageFormat
 * pattern. The pattern is read from the shared global properties each time an instance is created.
 */
package com.rentavo.kt.mcs.msg;

import java.io.UnsupportedEncodingException;
import java.text.FieldPosition;
import java.text.MessageFormat;

public class REQ_AUTH {
	/**
	 * Reading MsgFormatProperties.global first runs that class's static loader if it has not run
	 * yet.
	 */
	MessageFormat 	format	= new MessageFormat(MsgFormatProperties.global.getProperty("format.xshot.mcs.req_auth"));
	String 			spID	= "UNKNOWN_SP_ID";

	// Formats the request as UTF-8 followed by a NUL terminator.
	public byte[] toBytes() {
		try {
			StringBuffer sb = new StringBuffer();
			Object[] params = { spID };
			// The FieldPosition only reports positions; it does not change the formatted text.
			byte[] xml = format.format(params, sb, new FieldPosition(0))
					.toString().getBytes("UTF-8");
			byte[] pload = new byte[xml.length + 1];
			System.arraycopy(xml, 0, pload, 0, xml.length);
			// The new array is already zero-filled, so this line only makes the terminator
			// explicit; a 10-byte XML body gives an 11-byte payload.
			pload[pload.length - 1] = 0;
			return pload;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	public String getSpID() {
		return spID;
	}

	public void setSpID(String spID) {
		this.spID = spID;
	}
}
