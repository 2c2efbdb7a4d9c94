package com.rentavo.kt.mcs.msg;

import com.rentavo.kt.mcs.net.MCSCert;

import java.text.FieldPosition;
import java.text.MessageFormat;

public class REQ_SEND_LMS extends REQ_SEND_BASE {
	MessageFormat format = new MessageFormat(MsgFormatProperties.global
			.getProperty("format.xshot.mcs.req_send_lms"));

	public String toString(MCSCert cert) {
		Object[] params = { cdrTime, cert.encryptData(phnSender), spReqNo,
				cert.encryptData(phnReceiver), xmlizeText(title), cert.encryptData(content) };
		FieldPosition fp = new FieldPosition(0);
		fp.setBeginIndex(0);
		fp.setEndIndex(5);
		StringBuffer sb = new StringBuffer();
		format.format(params, sb, fp);
		return sb.toString();

	}

	// Escapes XML special characters; '&' and ';' are swapped for placeholders first
	// so the entities added afterwards are not escaped again.
	public static String xmlizeText(String plain) {
		String amp = "9D5D1B0AEACCDA29E0400000000009E9";
		String scolon = "9D5D1B0AEACDDA29E0400000000009E9";

		// Example: "a<b & c" becomes "a&lt;b &amp; c". Input that already contains a placeholder
		// string is turned into the entity too.
		String xml = plain.replace("&", amp);
		xml = xml.replace(";", scolon);
		xml = xml.replace("<", "&lt;");
		xml = xml.replace(">", "&gt;");
		xml = xml.replace("\"", "&quot;");
		xml = xml.replace("\'", "&apos;");

		xml = xml.replace(amp, "&amp;");
		xml = xml.replace(scolon, "&#59;");

		return xml;
	}

	public static void main(String[] args) {
		System.out.println( xmlizeText("^^^~~~~~&<>\""));
	}
}
