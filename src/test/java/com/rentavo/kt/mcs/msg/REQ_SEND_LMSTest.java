/*
 * Checks that xmlizeText escapes a title so that an XML parser reads it back unchanged.
 */
package com.rentavo.kt.mcs.msg;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.xml.sax.InputSource;

/** The title that every send request carries, escaped for its XML element. */
public class REQ_SEND_LMSTest {

	@Test
	public void anEscapedTitleReadsBackAsTheTitle() throws Exception {
		// The title holds &, <, >, and both quote marks, so any of them left unescaped would break
		// the parse or alter the text read back.
		String title = "a;b & <c> \"d\" 'e'";
		String xml = "<Subject>" + REQ_SEND_LMS.xmlizeText(title) + "</Subject>";
		assertEquals(title, DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement().getTextContent());
	}
}
