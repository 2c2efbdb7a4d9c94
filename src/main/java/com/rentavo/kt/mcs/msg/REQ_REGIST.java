/*
 * Builds a registration request from the provider ID, end-user ID, auth ticket and numeric auth
 * key. These fill {0} to {3} of a pattern read at construction; setFormat can replace that
 * pattern.
 */
package com.rentavo.kt.mcs.msg;

import java.io.UnsupportedEncodingException;
import java.text.FieldPosition;
import java.text.MessageFormat;

public class REQ_REGIST {
	MessageFormat 	format		= new MessageFormat(MsgFormatProperties.global.getProperty("format.xshot.mcs.req_regist"));
	String 			spID		= "";
	String 			endUserID	= "";
	/**
	 * Stays -1 until set, and that value is then sent as is.
	 */
	int 			authKey		= -1;
	String 			authTicket	= "";
	
	public String getAuthTicket() {
		return authTicket;
	}

	public void setAuthTicket(String authTicket) {
		this.authTicket = authTicket;
	}

	public int getAuthKey() {
		return authKey;
	}

	public void setAuthKey(int authKey) {
		this.authKey = authKey;
	}

	public String getEndUserID() {
		return endUserID;
	}

	public void setEndUserID(String endUserID) {
		this.endUserID = endUserID;
	}

	public MessageFormat getFormat() {
		return format;
	}

	public void setFormat(MessageFormat format) {
		this.format = format;
	}

	public String getSpID() {
		return spID;
	}

	public void setSpID(String spID) {
		this.spID = spID;
	}

	// Formats the request as UTF-8 followed by a NUL terminator.
	public byte[] toBytes() {
		try {
			// authKey is boxed to Integer, so MessageFormat formats it as a locale number, e.g.
			// 12345 becomes "12,345" in English locales unless the pattern gives a number style.
			Object[] params = { spID, endUserID, authTicket, authKey };
			FieldPosition fp = new FieldPosition(0);
			fp.setBeginIndex(0);
			fp.setEndIndex(3);
			StringBuffer sb = new StringBuffer();
			// format appends into sb, which is why sb rather than the return value is encoded
			// next.
			format.format(params, sb, fp);
			byte[] xml = sb.toString().getBytes("UTF-8");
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
