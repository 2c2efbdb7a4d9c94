package com.rentavo.kt.mcs.msg;

import com.rentavo.kt.mcs.net.MCSCert;

import java.text.FieldPosition;
import java.text.MessageFormat;

/**
 * Renders fax or VMS send requests. isVMS picks between two patterns read at construction. Phone
 * numbers are encrypted, the title is XML-escaped, and path and size are inserted as plain text.
 */
public class REQ_SEND_FAX extends REQ_SEND_BASE {
	MessageFormat format		= new MessageFormat(MsgFormatProperties.global.getProperty("format.xshot.mcs.req_send_fax"));
	MessageFormat formatVMS 	= new MessageFormat(MsgFormatProperties.global.getProperty("format.xshot.mcs.req_send_vms"));

	/**
	 * Fax-only value, inserted into the fax pattern and ignored for VMS.
	 */
	String pageCount		= "1";
	String path				= "";
	String fileSize			= "0";
	boolean isVMS			= false;

	public void setVMS(boolean b) {
		isVMS = b;
	}

	public boolean isVMS() {
		return isVMS;
	}
	
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPageCount() {
		return pageCount;
	}

	public void setPageCount(String pageCount) {
		this.pageCount = pageCount;
	}

	public MessageFormat getFormat() {
		return format;
	}

	public void setFormat(MessageFormat format) {
		this.format = format;
	}

	// VMS requests use their own format without a page count.
	public String toString(MCSCert cert) {
		// The VMS list has seven values with fileSize at {6}; the fax list has eight, with
		// pageCount at {6} and fileSize at {7}.
		if( isVMS ) {
			Object[] params = { cdrTime, cert.encryptData(phnSender), spReqNo, cert.encryptData(phnReceiver)
					, REQ_SEND_LMS.xmlizeText(title), path, fileSize };
			FieldPosition fp = new FieldPosition(0);
			fp.setBeginIndex(0);
			fp.setEndIndex(6);
			StringBuffer sb = new StringBuffer();
			formatVMS.format(params, sb, fp);
			return sb.toString();

		} else {

			Object[] params = { cdrTime, cert.encryptData(phnSender), spReqNo, cert.encryptData(phnReceiver)
					, REQ_SEND_LMS.xmlizeText(title), path, pageCount, fileSize };

			FieldPosition fp = new FieldPosition(0);
			fp.setBeginIndex(0);
			fp.setEndIndex(7);
			StringBuffer sb = new StringBuffer();
			format.format(params, sb, fp);
			return sb.toString();

		}
		
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}
}
