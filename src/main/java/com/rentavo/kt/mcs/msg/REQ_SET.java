/*
 * Builds a zero-terminated UTF-8 settings request whose single placeholder carries the report
 * switch taken from reportOn.
 */
package com.rentavo.kt.mcs.msg;

import java.io.UnsupportedEncodingException;
import java.text.FieldPosition;
import java.text.MessageFormat;

public class REQ_SET {	
	MessageFormat format = new MessageFormat( MsgFormatProperties.global.getProperty( "format.xshot.mcs.req_set" ) );
	boolean reportOn = true;

	public byte[] toBytes() {
		try {
			StringBuffer sb = new StringBuffer();
			// The mapping is inverted: reportOn true sends "0", and false sends "1".
			Object[] obs = new Object[] { reportOn?"0":"1" };
			byte[] xml = format.format( obs, sb, new FieldPosition(0) ).toString().getBytes( "UTF-8" );
			byte[] pload = new byte[ xml.length + 1 ];
			System.arraycopy( xml, 0, pload, 0, xml.length );
			// The payload is the XML bytes plus one terminating 0, so 40 bytes of XML produce a
			// 41-byte array; if UTF-8 encoding fails, null is returned.
			pload[ pload.length - 1 ] = 0;
			return pload;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}

	public boolean isReportOn() {
		return reportOn;
	}

	public void setReportOn(boolean reportOn) {
		this.reportOn = reportOn;
	}
	
}
