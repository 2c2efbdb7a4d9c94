/*
 * Feeds NewMASSocketEcho bytes through handleInput directly; the loopback socket pair only gives
 * bind a real channel. Before each test a REQ_REGIST carrying an auth ticket made from the test
 * cert is handled. send then fills the fields common to every request, encrypts the request with
 * the same cert and returns the message the SmartEchoServer holds, as JSON.
 */
package com.rentavo.kt.mcs.net;

import static org.junit.Assert.assertEquals;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.rentavo.kt.mcs.msg.REQ_REGIST;
import com.rentavo.kt.mcs.msg.REQ_SEND_BASE;
import com.rentavo.kt.mcs.msg.REQ_SEND_MMS;
import com.rentavo.kt.mcs.msg.REQ_SEND_SMS;
import com.rentavo.kt.mcs.process.SmartEchoServer;

/** Client-made requests, read by the SmartEcho MAS handler (cert from ./mcs_cert/testid.cert). */
public class NewMASSocketEchoTest {
	ServerSocketChannel ssc;
	SocketChannel clientSide, serverSide;
	SmartEchoServer server = new SmartEchoServer();
	NewMASSocketEcho echo = new NewMASSocketEcho(server);
	MCSCert cert = new MCSCert();

	@Before
	public void connectAndRegist() throws Exception {
		ssc = ServerSocketChannel.open();
		ssc.bind(new InetSocketAddress("127.0.0.1", 0));
		clientSide = SocketChannel.open(ssc.getLocalAddress());
		serverSide = ssc.accept();
		echo.bind("", serverSide, null, null);

		cert.init("mcs_cert/testid.cert");
		// getLastAuthTicket64 and getUsedCertIndex below read back what this call made, so it must
		// come first.
		cert.newAuthTicket64MCS("testid", "testid!", "testid", "20240101120000", "OTP1");
		REQ_REGIST reg = new REQ_REGIST();
		reg.setSpID("testid");
		reg.setEndUserID("testid");
		reg.setAuthTicket(cert.getLastAuthTicket64());
		reg.setAuthKey(cert.getUsedCertIndex());
		// The registration's return value is not checked.
		echo.handleInput(serverSide, ByteBuffer.wrap(reg.toBytes()));
	}

	@After
	public void close() throws Exception {
		clientSide.close();
		serverSide.close();
		ssc.close();
	}

	JSONObject send(REQ_SEND_BASE req) {
		req.setCdrTime("20240101120000");
		req.setPhnSender("0212345678");
		req.setPhnReceiver("01012345678");
		req.setSpReqNo("42");
		req.setCdrId("CDR7");
		// The request is built with cert, and handleInput must return 0 before the message is
		// read.
		assertEquals(0, echo.handleInput(serverSide, ByteBuffer.wrap(req.toBytes(cert))));
		return server.message.toJsonObject();
	}

	@Test
	public void smsIsReadAsSent() {
		REQ_SEND_SMS sms = new REQ_SEND_SMS();
		sms.setTitle("SMS");
		sms.setContent("배송이 시작되었습니다 <1/2>");
		JSONObject m = send(sms);
		assertEquals("SM", m.get("mType"));
		assertEquals("0212345678", m.get("callbackNumber"));
		assertEquals("01012345678", m.get("receiveNumber"));
		// Angle brackets in the content come back unchanged.
		assertEquals("배송이 시작되었습니다 <1/2>", m.get("content"));
		assertEquals("42", m.get("customMessageID"));
		assertEquals("CDR7", m.get("cdrId"));
		assertEquals(1, echo.smsCount.get());
	}

	@Test
	public void mmsIsReadAsSent() {
		REQ_SEND_MMS mms = new REQ_SEND_MMS();
		mms.setTitle("사진 & 안내");
		mms.setContent("사진을 확인하세요");
		// The attachment path is sent encrypted with the cert.
		mms.setPath(cert.encryptData("/TCSMSG/o/i/testid/a.jpg"));
		mms.setFileSize("1024");
		JSONObject m = send(mms);
		assertEquals("MM", m.get("mType"));
		assertEquals("4", m.get("messageType"));
		assertEquals("3", m.get("messageSubType"));
		// The ampersand in the title comes back as &amp; in subject, unlike the plain content.
		assertEquals("사진 &amp; 안내", m.get("subject"));
		assertEquals("사진을 확인하세요", m.get("content"));
		assertEquals("01012345678", m.get("receiveNumber"));
		assertEquals(1, echo.mmsCount.get());
	}
}
