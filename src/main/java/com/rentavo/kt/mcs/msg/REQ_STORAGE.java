/*
 * Builds a storage request payload. fileName and customMessageID fill placeholders {0} and {1} of
 * a configured pattern, and the result is encoded as UTF-8 with one trailing zero byte appended.
 */
package com.rentavo.kt.mcs.msg;

import java.io.UnsupportedEncodingException;
import java.text.FieldPosition;
import java.text.MessageFormat;

public class REQ_STORAGE {
	MessageFormat format = new MessageFormat( MsgFormatProperties.global.getProperty( "format.xshot.mcs.req_storage" ) );
	/**
	 * Both fields default to empty strings, so an unset value renders as nothing instead of the
	 * text MessageFormat prints for null.
	 */
	String fileName = "";
	String customMessageID = "";


	public String getCustomMessageID() {
		return customMessageID;
	}
	public void setCustomMessageID(String customMessageID) {
		this.customMessageID = customMessageID;
	}



	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	
	public byte[] toBytes() {
		try {
			StringBuffer sb = new StringBuffer();
			Object[] obs = new Object[] { fileName, customMessageID };
			FieldPosition fp = new FieldPosition( 0 );
			fp.setBeginIndex( 0 );
			fp.setEndIndex( 1 ); //--- mark index
			byte[] xml = format.format( obs, sb, fp ).toString().getBytes( "UTF-8" );
			byte[] pload = new byte[ xml.length + 1 ];
			System.arraycopy( xml, 0, pload, 0, xml.length );
			// The terminator byte sits at the last index; callers receive null instead of an array
			// if UTF-8 is reported unsupported.
			pload[ pload.length - 1 ] = 0;
			return pload;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
