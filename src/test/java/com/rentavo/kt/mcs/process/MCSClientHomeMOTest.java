/*
 * Plays the MAS on a local ServerSocket so the test can script each frame the client sees. The
 * test answers req_auth and req_regist, then pushes a req_arrive_message with encrypted fields. It
 * checks that the client answers with the same JobID and writes a decrypted record to the MO
 * queue. Frames on the wire are UTF-8 XML ended by a 0 byte: frame reads one and write sends one.
 */
package com.rentavo.kt.mcs.process;

import static com.rentavo.kt.mcs.process.MCSClientHomeKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rentavo.kt.mcs.EchoKit;
import com.rentavo.kt.mcs.msg.StringXML;
import com.rentavo.kt.mcs.net.MCSCert;
import com.rentavo.m1.frwx.message.MSG_FWXREQUEST;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;

/**
 * A MAS that, once the session is registered, delivers an MO message (req_arrive_message): the
 * client answers it and writes the message, decrypted, to its MO queue (fqMO).
 */
public class MCSClientHomeMOTest {

	/**
	 * Reads up to a 0 byte or the end of the stream (read gives -1) and decodes as UTF-8; the 0
	 * terminator is consumed but not returned.
	 */
	static String frame(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) > 0)
			b.write(c);
		return b.toString("UTF-8");
	}

	/**
	 * The appended "\0" is what tells the client the frame has ended.
	 */
	static void write(OutputStream out, String xml) throws Exception {
		out.write((xml + "\0").getBytes("UTF-8"));
	}

	@Test
	public void arrivedMessageLandsInTheMOQueue() throws Exception {
		startEcho();
		// Port 0 lets the system pick a free port, which then goes into the client's port setting
		// so the client connects here.
		ServerSocket mas = new ServerSocket(0);
		set("MASWithoutGrant", "true");
		set("host", "127.0.0.1");
		set("port", "" + mas.getLocalPort());
		set("fqMO", "mo");
		startHome();
		Socket s = mas.accept();
		InputStream in = s.getInputStream();
		OutputStream out = s.getOutputStream();
		assertTrue(frame(in).contains("req_auth"));
		write(out, "<MAS method=\"res_auth\"><Result>0</Result><Time>20261217000000</Time></MAS>");
		// The client's second frame is its registration; its AuthKey is parsed as an int and used
		// as the cert index, and its AuthTicket becomes the key, so the test encrypts with the
		// same key the client decrypts with.
		StringXML regist = new StringXML(frame(in));
		MCSCert cert = new MCSCert();
		cert.init("mcs_cert/testid.cert", Integer.parseInt(regist.getTextOf("AuthKey", 0)));
		cert.setAuthKey(regist.getTextOf("AuthTicket", 0));
		write(out, "<MAS method=\"res_regist\"><Result>0</Result></MAS>");
		// The numbers and the content are sent encrypted, so the queue check below only passes if
		// the client decrypts them; J77 must come back in the answer.
		write(out, "<MAS method=\"req_arrive_message\"><Result>0</Result><JobID>J77</JobID>"
				+ "<SendNumber>" + cert.encryptData("01099998888") + "</SendNumber>"
				+ "<ReceiveNumber>" + cert.encryptData("16001234") + "</ReceiveNumber>"
				+ "<CallbackNumber>" + cert.encryptData("01099998888") + "</CallbackNumber>"
				+ "<Content>" + cert.encryptData("MO 안녕") + "</Content>"
				+ "<ServiceProviderID>2</ServiceProviderID><SuccessTime>20261217000001</SuccessTime></MAS>");
		String answer = frame(in);
		// The client can send req_ping frames in between; they are skipped until another frame
		// arrives.
		while (answer.contains("req_ping"))
			answer = frame(in);
		assertTrue(answer, answer.contains("res_arrive_message") && answer.contains("J77"));
		// Waits up to 5000 ms for one file in queue/mo under dir, the queue named by fqMO.
		File[] q = EchoKit.waitFiles(new File(dir, "queue/mo"), null, 1, 5000);
		byte[] b = Files.readAllBytes(q[0].toPath());
		MSG_FWXREQUEST mo = new MSG_FWXREQUEST();
		// The request part is parsed from byte 100 on, and its fields are compared after trim.
		mo.fromMessage(b, 100);
		assertEquals("01099998888", mo.getTelnoSnd().trim());
		assertEquals("16001234", mo.getTelnoRcv().trim());
		assertEquals("MO 안녕", mo.getMsgCtnt().trim());
		s.close();
		mas.close();
	}
}
