/*
 * Renders a URL-carrying send request from a configurable MessageFormat pattern. It fills the same
 * six fields as the SMS request and adds an encrypted callback URL as a seventh argument.
 */
package com.rentavo.kt.mcs.msg;

import com.rentavo.kt.mcs.net.MCSCert;

import java.text.FieldPosition;
import java.text.MessageFormat;

public class REQ_SEND_URL extends REQ_SEND_BASE {
	MessageFormat format = new MessageFormat( MsgFormatProperties.global.getProperty( "format.xshot.mcs.req_send_url" ) );

	/**
	 * Defaults to empty, so an unset callback is still passed through encryptData rather than left
	 * null.
	 */
	String callbackUrl = "";
	public String getCallbackUrl() {
		return callbackUrl;
	}
	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}


	public MessageFormat getFormat() {
		return format;
	}
	public void setFormat(MessageFormat format) {
		this.format = format;
	}
	
	@Override
	public String toString( MCSCert cert ) {
		
		// callbackUrl lands in placeholder {6}; the other indices match the SMS request layout.
		Object[] obs = new Object[] {
				cdrTime, cert.encryptData( phnSender ), spReqNo, cert.encryptData( phnReceiver ), REQ_SEND_LMS.xmlizeText( title ), cert.encryptData( content ), cert.encryptData( callbackUrl )
		};
		
		FieldPosition fp = new FieldPosition( 0 );
		fp.setBeginIndex( 0 );
		fp.setEndIndex( 6 );
		StringBuffer sb = new StringBuffer();
		format.format( obs, sb, fp );
		
		return sb.toString();
	}
	
}
