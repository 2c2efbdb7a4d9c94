/*
 * Starts one echo server and one client home for the whole class, then sends one record of each
 * type: S, L, M with an attachment, and U. For each record it checks the ack and the final result
 * written to the rcv queue. The echo's only report weight is 57, so each report should carry 57.
 */
package com.rentavo.kt.mcs.process;

import static com.rentavo.kt.mcs.process.MCSClientHomeKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.rentavo.kt.mcs.EchoKit;
import com.rentavo.m1.frwx.message.MSG_FWXRESULT;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * MCSClientHome's main job: each record type goes out through the granted MAS, and its F_ACK and
 * F_RSLT come back with the codes the echo server's weights give (ack 0, report 57).
 */
public class MCSClientHomeTest {

	@BeforeClass
	public static void start() throws Exception {
		// With rpt.57 as the only report weight, every report code is 57.
		startEcho("ECHO.rpt.57=1");
		startHome();
	}

	/**
	 * Looks up the record's files in the rcv queue by key: type 15 must carry code 0 and type 16
	 * code 57.
	 */
	static void assertCodes(String key) throws Exception {
		MSG_FWXRESULT ack = result("rcv", 15, key);
		assertEquals("0", ack.getSmsRsultTelco().trim());
		MSG_FWXRESULT rslt = result("rcv", 16, key);
		assertEquals("57", rslt.getSmsRsultTelco().trim());
	}

	@Test
	public void sms() throws Exception {
		assertCodes(send("S", "안녕 SMS", null));
	}

	@Test
	public void lms() throws Exception {
		assertCodes(send("L", "LMS title", null));
	}

	@Test
	public void mmsUploadsItsAttachment() throws Exception {
		File pic = new File(dir, "pic.jpg");
		// A 2048-byte attachment of zero bytes for the upload.
		Files.write(pic.toPath(), new byte[2048]);
		assertCodes(send("M", "MMS title", pic.getPath()));
	}

	@Test
	public void mmsLeavesItsAttachmentClosed() throws Exception {
		File pic = new File(dir, "closed.jpg");
		Files.write(pic.toPath(), "not the other picture".getBytes());
		assertCodes(send("M", "MMS closed", pic.getPath()));
		// openFiles gives canonical paths, so the attachment's canonical path must be absent once
		// the send is done.
		assertFalse(EchoKit.openFiles().contains(pic.getCanonicalPath()));
	}

	@Test
	public void url() throws Exception {
		assertCodes(send("U", "http://example.com/a 링크", null));
	}
}
