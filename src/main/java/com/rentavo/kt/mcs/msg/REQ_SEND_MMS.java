/*
 * Renders MMS send requests with one, two or three attached paths. Each count has its own pattern,
 * all three read at construction. toString chooses a pattern by which of path2 and path3 are
 * empty. Phone numbers and content are encrypted, the title is escaped, and fileSize is always the
 * last argument, so its index moves from {7} to {8} to {9}.
 */
package com.rentavo.kt.mcs.msg;

import com.rentavo.kt.mcs.net.MCSCert;

import java.text.FieldPosition;
import java.text.MessageFormat;

public class REQ_SEND_MMS extends REQ_SEND_BASE {
	MessageFormat 	format		= new MessageFormat(MsgFormatProperties.global.getProperty("format.xshot.mcs.req_send_mms"));	
	MessageFormat 	format_i2	= new MessageFormat(MsgFormatProperties.global.getProperty("format.xshot.mcs.req_send_mms_i2"));
	MessageFormat 	format_i3	= new MessageFormat(MsgFormatProperties.global.getProperty("format.xshot.mcs.req_send_mms_i3"));
	
	String path			= "";
	String path2		= "";
	String path3		= "";
	String fileSize		= "";

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPath2() {
		return path2;
	}

	public void setPath2(String path2) {
		this.path2 = path2;
	}

	public String getPath3() {
		return path3;
	}

	public void setPath3(String path3) {
		this.path3 = path3;
	}

	public MessageFormat getFormat() {
		return format;
	}

	public void setFormat(MessageFormat format) {
		this.format = format;
	}

	// Chooses the one-, two- or three-image format by which paths are set.
	public String toString(MCSCert cert) {
		// Example: only path set uses the single-image pattern, path and path2 set uses format_i2,
		// and any non-empty path3 uses format_i3.
		if( path2.equals("") &&
		    path3.equals("") ) {
		    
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
		    
		} else if( !path2.equals("") &&
		            path3.equals("") ) {
		    Object[] params = {
		    		cdrTime,
		    		cert.encryptData(phnSender),
		    		spReqNo,
		    		cert.encryptData(phnReceiver)
		    	,   REQ_SEND_LMS.xmlizeText(title)
		    	,   cert.encryptData(content),
		    		path,
		    		path2,
		    		fileSize
			};
			
			FieldPosition fp = new FieldPosition(0);
			fp.setBeginIndex(0);
			fp.setEndIndex(8);
			StringBuffer sb = new StringBuffer();
			format_i2.format(params, sb, fp);
			return sb.toString();
		    
		} else {
			Object[] params = {
		    		cdrTime,
		    		cert.encryptData(phnSender),
		    		spReqNo,
		    		cert.encryptData(phnReceiver)
		    	,   REQ_SEND_LMS.xmlizeText(title)
		    	,   cert.encryptData(content),
		    		path,
		    		path2,
		    		path3,
		    	    fileSize
			};
			
			FieldPosition fp = new FieldPosition(0);
			fp.setBeginIndex(0);
			fp.setEndIndex(9);
			StringBuffer sb = new StringBuffer();
			format_i3.format(params, sb, fp);
			return sb.toString();
		}

	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}
}
