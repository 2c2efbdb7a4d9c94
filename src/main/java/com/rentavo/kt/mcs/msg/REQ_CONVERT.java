/*
 * Builds a conversion request from a path and a custom message ID. Three patterns are loaded at
 * construction, and toBytes chooses one by vmsType. The two arguments fill {0} and {1} in
 * whichever pattern is used.
 */
package com.rentavo.kt.mcs.msg;

import java.io.UnsupportedEncodingException;
import java.text.FieldPosition;
import java.text.MessageFormat;

public class REQ_CONVERT {
	MessageFormat 	format	= new MessageFormat(MsgFormatProperties.global.getProperty("format.xshot.mcs.req_convert"));
	MessageFormat 	formatf	= new MessageFormat(MsgFormatProperties.global.getProperty("format.xshot.mcs.req_convert_vms_f"));
	MessageFormat	formatm	= new MessageFormat(MsgFormatProperties.global.getProperty("format.xshot.mcs.req_convert_vms_m"));
	String 			path	= "";
	String			customMessageID = "";
	/**
	 * Defaults to VMS_NONE, which selects the plain conversion pattern.
	 */
	int vmsType = 0;
	
	/**
	 * The only values that toBytes tests for; any other number is treated like VMS_NONE.
	 */
	public static final int VMS_NONE = 0;
	public static final int VMS_FEMALE = 1;
	public static final int VMS_MALE = 2;
	
	public int getVmsType() {
		return vmsType;
	}

	public void setVmsType(int vmsType) {
		this.vmsType = vmsType;
	}

	public String getCustomMessageID() {
		return customMessageID;
	}

	public void setCustomMessageID(String customMessageID) {
		this.customMessageID = customMessageID;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	// Picks the format by VMS voice type; the payload is UTF-8 followed by a NUL terminator.
	public byte[] toBytes() {
		try {
			StringBuffer sb = new StringBuffer();
			Object[] params = { path, customMessageID };
			FieldPosition fp = new FieldPosition(0);
			// Begin and end indexes are outputs of formatting, so these settings do not affect the
			// produced text.
			fp.setBeginIndex(0);
			fp.setEndIndex(1);
			byte[] xml = null;
			// Example: vmsType 1 uses the female pattern, 2 the male pattern, and 0 or 7 the
			// default pattern.
			if( vmsType == VMS_FEMALE ) {
				xml = formatf.format(params, sb, fp).toString().getBytes( "UTF-8" );
			}else if( vmsType == VMS_MALE ) {
				xml = formatm.format(params, sb, fp).toString().getBytes( "UTF-8" );
			} else 
				xml = format.format(params, sb, fp).toString().getBytes( "UTF-8" );
			
			byte[] pload = new byte[xml.length + 1];
			System.arraycopy(xml, 0, pload, 0, xml.length);
			// The trailing zero byte ends the message, matching the NUL-terminated reads used for
			// replies.
			pload[pload.length - 1] = 0;
			return pload;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
}
