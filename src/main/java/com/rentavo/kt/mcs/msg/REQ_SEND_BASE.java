/*
 * Provides the common fields and encoding step for the send requests. Each subclass renders its
 * own XML in toString(cert), usually encrypting phone numbers with the MCSCert. toBytes then
 * inserts optional elements before <CdrTime> and returns NUL-terminated UTF-8. Every field starts
 * as an empty string, so unset values are sent empty.
 */
package com.rentavo.kt.mcs.msg;

import com.rentavo.kt.mcs.net.MCSCert;

import java.io.UnsupportedEncodingException;

abstract public class REQ_SEND_BASE {
	String spReqNo			= "";
	String phnSender		= "";
	String phnReceiver		= "";
	String title			= "";
	String content			= "";
	String cdrTime			= "";
	String cdrId			= "";
	String sendNumber		= "";

	public String	getCdrTime() {
		return cdrTime;
	}
	
	public void setCdrTime(String cdrTime) {
		this.cdrTime = cdrTime;
	}
	
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPhnReceiver() {
		return phnReceiver;
	}

	public void setPhnReceiver(String phnReceiver) {
		this.phnReceiver = phnReceiver;
	}

	public String getPhnSender() {
		return phnSender;
	}

	public void setPhnSender(String phnSender) {
		this.phnSender = phnSender;
	}

	public String getSpReqNo() {
		return spReqNo;
	}

	public void setSpReqNo(String spReqNo) {
		this.spReqNo = spReqNo;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCdrId() {
		return cdrId;
	}

	public void setCdrId(String cdrId) {
		this.cdrId = cdrId;
	}

	public String getSendNumber() {
		return sendNumber;
	}

	public void setSendNumber(String sendNumber) {
		this.sendNumber = sendNumber;
	}

	/**
	 * Subclasses must produce XML containing <CdrTime> if CdrId or SendNumber should be inserted.
	 */
	abstract public String toString(MCSCert cert);
	
	// Inserts optional CdrId and encrypted SendNumber elements before <CdrTime>,
	// then returns the XML as UTF-8 followed by a NUL terminator.
	public byte[] toBytes(MCSCert cert) {
		try {
			String sxml = toString(cert);
			
			// Null or all-blank IDs add nothing; other values are trimmed first.
			String ccid = cdrId != null ? cdrId.trim() : "";
			if( !ccid.equals("") ) {
				// Only the first <CdrTime> gets the insertion, and XML lacking that tag is left
				// unchanged.
				sxml = sxml.replaceFirst("<CdrTime>", "<CdrId>" + ccid + "</CdrId>" + "<CdrTime>");
			}

			String snum = sendNumber != null ? sendNumber.trim() : "";
			if( !snum.equals("") ) {
				// Running after the CdrId step yields
				// <CdrId>…</CdrId><SendNumber>…</SendNumber><CdrTime>, because each insert lands
				// directly before <CdrTime>. The send number is encrypted, but the CDR ID is not.
				sxml = sxml.replaceFirst("<CdrTime>", "<SendNumber>" + cert.encryptData(snum) + "</SendNumber>" + "<CdrTime>");
			}

			byte[] xml = sxml.getBytes("UTF-8");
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
