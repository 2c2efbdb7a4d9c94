/*
 * Renders a single-attachment MMS send request from the req_send_mms2 pattern. Phone numbers and
 * content are encrypted and the title is escaped, then path and fileSize fill {6} and {7}.
 */
package com.rentavo.kt.mcs.msg;

import com.rentavo.kt.mcs.net.MCSCert;

import java.text.FieldPosition;
import java.text.MessageFormat;

public class REQ_SEND_MMS2 extends REQ_SEND_BASE {
	MessageFormat 	format		= new MessageFormat(MsgFormatProperties.global.getProperty("format.xshot.mcs.req_send_mms2"));	
	String path			= "";
	String fileSize		= "";

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}


	public MessageFormat getFormat() {
		return format;
	}

	public void setFormat(MessageFormat format) {
		this.format = format;
	}

	/**
	 * Uses the same argument order as the single-image case of REQ_SEND_MMS, so one path and
	 * fileSize always follow the content.
	 */
	public String toString(MCSCert cert) {
	    Object[] params = {
	    		cdrTime, 
	    		cert.encryptData(phnSender), 
	    		spReqNo,
	    		cert.encryptData(phnReceiver)
	    	,   REQ_SEND_LMS.xmlizeText(title)
	    	,   cert.encryptData(content),
	    		path,
	    		fileSize
		};
		
		FieldPosition fp = new FieldPosition(0);
		fp.setBeginIndex(0);
		fp.setEndIndex(7);
		StringBuffer sb = new StringBuffer();
		format.format(params, sb, fp);
		return sb.toString();

	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}
}
