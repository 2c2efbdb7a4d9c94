package com.rentavo.kt.mcs.msg;

import com.rentavo.kt.mcs.net.MCSCert;

import java.text.FieldPosition;
import java.text.MessageFormat;

/**
 * Renders a send request from the req_send_lms_plain pattern: both phone numbers and the content
 * are encrypted, the title is XML-escaped, and the six values fill {0} to {5}.
 */
public class REQ_SEND_LMS_PLAIN extends REQ_SEND_BASE {
	MessageFormat format = new MessageFormat(MsgFormatProperties.global.getProperty("format.xshot.mcs.req_send_lms_plain"));

	public String toString(MCSCert cert) {
		Object[] params = {
				cdrTime, 
				cert.encryptData(phnSender), 
				spReqNo,
				cert.encryptData(phnReceiver), 
				REQ_SEND_LMS.xmlizeText(title), 
				cert.encryptData(content) 
		};

		FieldPosition fp = new FieldPosition(0);
		fp.setBeginIndex(0);
		fp.setEndIndex(5);
		StringBuffer sb = new StringBuffer();
		format.format(params, sb, fp);
		return sb.toString();

	}
}
