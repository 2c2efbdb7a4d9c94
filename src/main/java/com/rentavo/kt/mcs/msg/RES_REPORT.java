/*
 * Builds the zero-terminated UTF-8 reply to a report message by filling result and jobID into a
 * configured pattern. The reply element can optionally be renamed by replacing the literal text
 * res_report with a caller-supplied method name.
 */
package com.rentavo.kt.mcs.msg;

import java.io.UnsupportedEncodingException;
import java.text.FieldPosition;
import java.text.MessageFormat;

public class RES_REPORT {
	MessageFormat format = new MessageFormat( MsgFormatProperties.global.getProperty( "format.xshot.mcs.res_report" ) );
	/**
	 * Both fields default to "0" when never set.
	 */
	String result = "0";
	String jobID = "0";
	
	public String getJobID() {
		return jobID;
	}
	public void setJobID(String jobID) {
		this.jobID = jobID;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}

	
	public byte[] toBytes( String method ) {
		try {
			StringBuffer sb = new StringBuffer();
			Object[] obs = new Object[] { result, jobID };
			FieldPosition fp = new FieldPosition( 0 );
			fp.setBeginIndex( 0 );
			fp.setEndIndex( 1 ); //--- mark index
			String strxml = format.format( obs, sb, fp ).toString();
			// An empty method keeps the pattern text; otherwise every occurrence of res_report is
			// replaced, e.g. method "res_other" turns <res_report> into <res_other>. A null method
			// throws NullPointerException here.
			if( !method.equals( "" ) ) {
				strxml = strxml.replace( "res_report", method );
			}
			byte[] xml = strxml.getBytes( "UTF-8" );
			byte[] pload = new byte[ xml.length + 1 ];
			System.arraycopy( xml, 0, pload, 0, xml.length );
			pload[ pload.length - 1 ] = 0;
			return pload;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * Sends the reply with the pattern's own element name.
	 */
	public byte[] toBytes() {
		return toBytes( "" );
	}
}
