/*
 * Builds the message that reports a finished upload. The path, file size and custom message ID
 * fill {0}, {1} and {2} of one pattern read at construction, and the text is returned as
 * NUL-terminated UTF-8.
 */
package com.rentavo.kt.mcs.msg;

import java.io.UnsupportedEncodingException;
import java.text.FieldPosition;
import java.text.MessageFormat;

public class REQ_FINISH_UPLOAD {
	MessageFormat 	format	= new MessageFormat(MsgFormatProperties.global.getProperty("format.xshot.mcs.req_finish_upload"));
	String 			path	= "";
	/**
	 * Kept as text, so it is inserted exactly as given, with no number grouping.
	 */
	String			fileSize = "";
	String			customMessageID = "";
	
	public String getCustomMessageID() {
		return customMessageID;
	}

	public void setCustomMessageID(String customMessageID) {
		this.customMessageID = customMessageID;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	// Formats the request as UTF-8 followed by a NUL terminator.
	public byte[] toBytes() {
		try {
			StringBuffer sb = new StringBuffer();
			// Array order fixes the placeholder numbers, so reordering this array changes which
			// value lands in each pattern slot.
			Object[] params = { path, fileSize, customMessageID };
			FieldPosition fp = new FieldPosition(0);
			fp.setBeginIndex(0);
			fp.setEndIndex(2);
			byte[] xml = format.format(params, sb, fp).toString()
					.getBytes("UTF-8");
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
