/*
 * Renders an SMS send request by filling a configured MessageFormat pattern with the send fields.
 * Sender, receiver and content are encrypted through the supplied certificate, and the title is
 * escaped before it is inserted.
 */
package com.rentavo.kt.mcs.msg;

import com.rentavo.kt.mcs.net.MCSCert;

import java.text.FieldPosition;
import java.text.MessageFormat;

public class REQ_SEND_SMS extends REQ_SEND_BASE {
	MessageFormat format = new MessageFormat( MsgFormatProperties.global.getProperty( "format.xshot.mcs.req_send_sms" ) );
	
	@Override
	public String toString( MCSCert cert ) {
		// Array order fixes the pattern placeholders: {0} cdrTime, {1} sender, {2} spReqNo, {3}
		// receiver, {4} title, {5} content.
		Object[] obs = new Object[] {
				cdrTime, cert.encryptData( phnSender ), spReqNo, cert.encryptData( phnReceiver ), REQ_SEND_LMS.xmlizeText( title ), cert.encryptData( content )
		};
		
		FieldPosition fp = new FieldPosition( 0 );
		fp.setBeginIndex( 0 );
		fp.setEndIndex( 5 );
		StringBuffer sb = new StringBuffer();
		format.format( obs, sb, fp );
		
		return sb.toString();
	}
}
