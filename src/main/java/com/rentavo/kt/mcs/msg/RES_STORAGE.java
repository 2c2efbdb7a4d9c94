/*
 * Holds the fields of a storage response, which fromMessage fills from the first AuthTicket,
 * Result, CustomMessageID and Path elements found in the reply text.
 */
package com.rentavo.kt.mcs.msg;

import com.rentavo.kt.mcs.net.MCSCert;

import java.text.MessageFormat;

public class RES_STORAGE {
	MessageFormat format = new MessageFormat( MsgFormatProperties.global.getProperty( "format.xshot.mcs.req_storage" ) );
	String result = "";
	String path = "";
	String authTicket = "";
	String customMessageID = "";
	
	public String getCustomMessageID() {
		return customMessageID;
	}
	public void setCustomMessageID(String customMessageID) {
		this.customMessageID = customMessageID;
	}
	public String getAuthTicket() {
		return authTicket;
	}
	public void setAuthTicket(String authTicket) {
		this.authTicket = authTicket;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getResult() {
		return result;
	}
	public void setResult(String result) {
		this.result = result;
	}

	
	/**
	 * Each lookup scans from offset 0, so only the first occurrence counts. A missing element
	 * leaves its field null rather than empty, and the method returns true regardless.
	 */
	public boolean fromMessage( StringXML xml, MCSCert cert ) {
		authTicket = xml.getTextOf( "AuthTicket", 0  );		
		result = xml.getTextOf( "Result", 0 );
		customMessageID = xml.getTextOf( "CustomMessageID", 0 );
		path = xml.getTextOf( "Path", 0 );
		return true;
	}	
}
