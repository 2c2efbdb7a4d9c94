/*
 * Reuses the MMS request rendering and marks it as a video message by rewriting the MessageSubType
 * value from 3 to 5, either as text or as a zero-terminated UTF-8 byte payload.
 */
package com.rentavo.kt.mcs.msg;

import com.rentavo.kt.mcs.net.MCSCert;

import java.io.UnsupportedEncodingException;

public class REQ_SEND_VIDEO extends REQ_SEND_MMS {
	@Override
	public byte[] toBytes( MCSCert cert ) {
		try {
			String strSend = super.toString( cert );
			// Only the exact text <MessageSubType>3</MessageSubType> is replaced; other spacing or
			// values in the parent output pass through unchanged.
			strSend = strSend.replace( "<MessageSubType>3</MessageSubType>", "<MessageSubType>5</MessageSubType>" );
			byte[] sendxml = strSend.getBytes( "UTF-8" );
			byte[] sendPayload = new byte[ sendxml.length + 1 ];
			System.arraycopy( sendxml, 0, sendPayload, 0, sendxml.length );
			// The extra trailing zero byte terminates the payload, so a 100-byte XML yields a
			// 101-byte array.
			sendPayload[ sendPayload.length - 1 ] = 0;
			return sendPayload;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}
	@Override
	public String toString( MCSCert cert ) {
		return super.toString( cert ).replace( "<MessageSubType>3</MessageSubType>", "<MessageSubType>5</MessageSubType>" );
	}
}
