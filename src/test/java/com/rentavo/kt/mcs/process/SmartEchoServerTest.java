/*
 * Starts a SmartEchoServer in a temporary folder and talks to each of its ports directly. The
 * grant is fetched over HTTP, MAS traffic goes through hand-built REQ_AUTH, REQ_REGIST and
 * REQ_SEND_SMS on a socket, the storage port takes an upload, and the web port returns JSON
 * statistics. register and sendSms must run in that order on one socket, since the cert from
 * registration encrypts each send. KTProperties.global is copied when the class loads and put back
 * after the class, because tests add keys to it.
 */
package com.rentavo.kt.mcs.process;

import static com.rentavo.kt.mcs.EchoKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rentavo.kt.mcs.msg.REQ_AUTH;
import com.rentavo.kt.mcs.msg.REQ_REGIST;
import com.rentavo.kt.mcs.msg.REQ_SEND_SMS;
import com.rentavo.kt.mcs.msg.RESSVR_RES;
import com.rentavo.kt.mcs.msg.StringXML;
import com.rentavo.kt.mcs.net.GrantHttp;
import com.rentavo.kt.mcs.net.MCSCert;
import com.rentavo.kt.util.KTProperties;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SmartEchoServerTest {
	static final String LOGIN = "testid";
	static final String CERT = "mcs_cert/" + LOGIN + ".cert";

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Copied when the class initialises, before startEcho in the BeforeClass method runs.
	 */
	static Properties saved = (Properties) KTProperties.global.clone();

	@BeforeClass
	public static void start() throws Exception {
		// of every 3 sends two are acked with 0 and one with 3; every report is 57
		startEcho(tmp.getRoot(), "ECHO.ack.0=2", "ECHO.ack.3=1", "ECHO.rpt.57=1");
		// Opening and closing a connection to each port makes sure each one is listening before
		// any test starts.
		for (int port : new int[] { rcsPort, masPort, storagePort, webPort })
			connect(port).close();
	}

	@AfterClass
	public static void restoreConfig() {
		// Clearing first removes keys that tests added, instead of only overwriting the keys the
		// copy already has.
		KTProperties.global.clear();
		KTProperties.global.putAll(saved);
	}

	@Test
	public void grantAnswersTheConfiguredAddressAndPort() {
		RESSVR_RES res = new RESSVR_RES("");
		assertTrue(GrantHttp.grant(grantURL("MAS"), res));
		assertEquals("127.0.0.1", res.getHost());
		assertEquals("" + masPort, res.getPort());
	}

	@Test
	public void patMapsTheGrantedPort() {
		// With PAT enabled, the key "PAT.127.0.0.1:<masPort>" maps the granted address, so the
		// grant must report port 24099 in place of masPort.
		KTProperties.global.put("PAT.enabled", "true");
		KTProperties.global.put("PAT.127.0.0.1:" + masPort, "127.0.0.1:24099");
		try {
			RESSVR_RES res = new RESSVR_RES("");
			assertTrue(GrantHttp.grant(grantURL("MAS"), res));
			assertEquals("24099", res.getPort());
		} finally {
			// Removed in finally so the other grant test still sees the unmapped port, even if an
			// assertion fails.
			KTProperties.global.remove("PAT.enabled");
			KTProperties.global.remove("PAT.127.0.0.1:" + masPort);
		}
	}

	@Test
	public void masAcksAndReportsWithTheConfiguredCodes() throws Exception {
		Socket s = connect(masPort);
		MCSCert cert = register(s);
		List<String> acks = new ArrayList<String>();
		// With ack weights 0:2 and 3:1, three sends give the acks 0, 0 and 3; only the sends acked
		// with 0 bring a report.
		for (int i = 0; i < 3; i++) {
			StringXML[] answer = sendSms(s, cert, "C" + i, "");
			acks.add(answer[0].getTextOf("Result", 0));
			if (answer.length > 1)
				assertEquals("57", answer[1].getTextOf("Result", 0));
		}
		s.close();
		// Sorted because the test does not fix which of the three sends gets the 3.
		Collections.sort(acks);
		assertEquals(Arrays.asList("0", "0", "3"), acks);
	}

	@Test
	public void storageAnswersAnUploadWithItsPath() throws Exception {
		// A POST under /TCSMSG; the reply's Path must echo the request path and its Result must be
		// 0.
		HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + storagePort + "/TCSMSG/a/b.jpg").openConnection();
		http.setRequestMethod("POST");
		http.setDoOutput(true);
		http.getOutputStream().write("image".getBytes());
		StringXML xml = new StringXML(readAll(http.getInputStream()));
		assertEquals("/TCSMSG/a/b.jpg", xml.getTextOf("Path", 0));
		assertEquals("0", xml.getTextOf("Result", 0));
	}

	@Test
	public void webCountsWhatWasSent() throws Exception {
		Socket s = connect(masPort);
		MCSCert cert = register(s);
		// Both sends use cdrId "web", so cdrIdStat.web.SM counts 2; "message" holds the last sent
		// ID, W2. json-simple parses whole numbers as Long, hence 2L.
		sendSms(s, cert, "W1", "web");
		sendSms(s, cert, "W2", "web");
		s.close();
		JSONObject json = (JSONObject) JSONValue.parse(readAll(new URL("http://127.0.0.1:" + webPort + "/").openStream()));
		assertEquals(2L, ((JSONObject) ((JSONObject) json.get("cdrIdStat")).get("web")).get("SM"));
		assertEquals("W2", ((JSONObject) json.get("message")).get("customMessageID"));
	}

	@Test
	public void mixedTrafficKeepsTheStartOfTheFirstMessage() throws Exception {
		// A server that is never started; the first SMS count sets startTime, and the 20 ms sleep
		// means a reset by the LMS or MMS count would show as a different value.
		SmartEchoServer server = new SmartEchoServer();
		server.incrementSMSCount();
		long start = server.startTime;
		Thread.sleep(20);
		server.incrementLMSCount();
		server.incrementMMSCount();
		assertEquals(start, server.startTime);
	}

	/** req_auth and req_regist with the sample cert; the cert then holds the session key. */
	static MCSCert register(Socket s) throws IOException {
		REQ_AUTH auth = new REQ_AUTH();
		auth.setSpID(LOGIN);
		// The Time from the auth reply is needed to build the auth ticket below.
		String time = new StringXML(call(s, auth.toBytes())).getTextOf("Time", 0);
		MCSCert cert = new MCSCert();
		assertTrue(cert.init(CERT));
		// The ticket is built from the login, password, user and server time; it is sent with the
		// cert index in REQ_REGIST, and registration succeeds when the reply holds Result 0.
		cert.newAuthTicket64MCS(LOGIN, "pwd", "user", time, "");
		REQ_REGIST regist = new REQ_REGIST();
		regist.setSpID(LOGIN);
		regist.setEndUserID("user");
		regist.setAuthTicket(cert.getLastAuthTicket64());
		regist.setAuthKey(cert.getUsedCertIndex());
		assertTrue(call(s, regist.toBytes()).contains("<Result>0</Result>"));
		return cert;
	}

	/** Sends an SMS; returns its ack and, after an ack 0, the report that must follow. */
	static StringXML[] sendSms(Socket s, MCSCert cert, String id, String cdrId) throws IOException {
		REQ_SEND_SMS sms = new REQ_SEND_SMS();
		sms.setSpReqNo(id);
		sms.setCdrId(cdrId);
		sms.setPhnSender("0212345678");
		sms.setPhnReceiver("01012345678");
		sms.setContent("hello");
		// The request is built with the registered cert, so its encryption matches the session
		// key.
		StringXML ack = new StringXML(call(s, sms.toBytes(cert)));
		assertEquals("res_send_message_all", ack.getAttributeOf("MAS", "method", 0));
		assertEquals(id, ack.getTextOf("CustomMessageID", 0));
		// A non-zero ack has no report after it, so reading another frame here would block.
		if (!ack.getTextOf("Result", 0).equals("0"))
			return new StringXML[] { ack };
		// The report comes as a separate frame on the same socket, right after the ack.
		StringXML report = new StringXML(read(s));
		assertEquals("req_report", report.getAttributeOf("MAS", "method", 0));
		assertEquals(id, report.getTextOf("CustomMessageID", 0));
		return new StringXML[] { ack, report };
	}

	/**
	 * Writes and flushes the whole request, then reads a single reply frame.
	 */
	static String call(Socket s, byte[] request) throws IOException {
		OutputStream out = s.getOutputStream();
		out.write(request);
		out.flush();
		return read(s);
	}

	/** One message: the bytes up to the 0x00 that ends it. */
	static String read(Socket s) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		InputStream in = s.getInputStream();
		// Stops at the 0 terminator or at the end of the stream (-1).
		for (int b = in.read(); b > 0; b = in.read())
			buf.write(b);
		return buf.toString("UTF-8");
	}

	static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// Reads to the end of the stream, keeping any 0 bytes, since HTTP bodies have no
		// terminator; the stream is then closed.
		for (int b = in.read(); b >= 0; b = in.read())
			buf.write(b);
		in.close();
		return buf.toString("UTF-8");
	}
}
