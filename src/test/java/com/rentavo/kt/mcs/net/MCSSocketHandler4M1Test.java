package com.rentavo.kt.mcs.net;

import static com.rentavo.kt.mcs.EchoKit.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.rentavo.kt.mcs.process.SmartEchoServer;
import com.rentavo.kt.util.KTProperties;
import com.rentavo.m1.frwx.message.MSG_FWXHEADER;
import com.rentavo.m1.frwx.message.MSG_FWXREQUEST;
import com.rentavo.m1.frwx.xconn.XSource;

import java.io.File;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * MCSSocketHandler4M1 on the file queues, and the IPC queue mode (one slot per session), each as
 * MCSClientHome joins them (createProcessSource, one MCSSelectorThread session) against an
 * in-process SmartEchoServer that acks only the first send of each connection.
 */
public class MCSSocketHandler4M1Test {

	static SmartEchoServer echo;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	MCSSelectorThread session;

	@BeforeClass
	public static void echoServer() throws Exception {
		echo = startEcho(null, "ECHO.ack.skip=1", "ECHO.ack.response=1");
	}

	@AfterClass
	public static void stopEcho() {
		echo.stopServer();
	}

	@After
	public void stop() {
		if (session != null)
			session.shutdown();
		System.clearProperty("kt.class");
	}

	/** starts session 0 of tag on the source queue queueSend (as in MCSClientHome) */
	void start(String tag, String queueSend, Class<?> handler) throws Exception {
		System.setProperty("kt.class", handler.getName());
		System.setProperty("m1.queue.dir", tmp.getRoot().getPath());
		String h = "com.rentavo.kt.mcs.process.MCSClientHome[" + tag + "].";
		String s = "com.rentavo.kt.mcs.net.MCSSelectorThread[" + tag + "#0].";
		KTProperties.global.put(h + "fileQueue", "rcv");
		// over the 1 s the client sleeps after req_auth, which counts against the auth ack
		KTProperties.global.put(h + "ackTimeout", "2500");
		KTProperties.global.put(h + "reconnectInterval", "300");
		KTProperties.global.put(s + "loginId", "testid");
		KTProperties.global.put(s + "certFile", "mcs_cert/testid.cert");
		KTProperties.global.put(s + "ipcBufNum", "0");
		KTProperties home = home(tag);
		boolean fileQ = queueSend.startsWith("F:");
		String q = fileQ ? queueSend.substring(2) : queueSend;
		XSource src = (XSource) handler.getDeclaredMethod("createProcessSource", KTProperties.class, String.class, Boolean.class)
				.invoke(null, home, q, fileQ);
		src.init(q);
		session = session(home, tag, src, masPort);
	}

	/** drops an SMS request record (header + request) into the queue folder q */
	void drop(String q, String key) throws Exception {
		drop(q, key, "KTSM000000", "hello " + key);
	}

	/** drops the SMS record of key with contract id and text, cut after the text when text is "short" */
	void drop(String q, String key, String cntrct, String text) throws Exception {
		File dir = new File(tmp.getRoot(), q);
		dir.mkdirs();
		MSG_FWXHEADER hdr = new MSG_FWXHEADER();
		MSG_FWXREQUEST req = new MSG_FWXREQUEST();
		hdr.setCntrctTrgt(cntrct);
		req.setAvailableBetween("000000000000");
		byte[] b = record(hdr, req, key, "S", text);
		if (text.equals("short"))
			b = Arrays.copyOf(b, new String(b, "ISO-8859-1").indexOf(text) + text.length());
		Files.write(new File(dir, key).toPath(), b);
	}

	/** "key kind type" of each F_ACK/F_RSLT in the result queue, sorted, once n are there (or 30 s pass) */
	List<String> results(int n) throws Exception {
		List<String> rs = new ArrayList<String>();
		for (File f : waitFiles(new File(tmp.getRoot(), "rcv"), f -> !f.getName().split("\\.")[1].equals("0"), n, 30000)) {
			MSG_FWXHEADER hdr = new MSG_FWXHEADER();
			hdr.fromMessage(Files.readAllBytes(f.toPath()), 0);
			rs.add(hdr.getSeqLocal().trim() + " " + hdr.getFTrnCd().trim() + " " + f.getName().split("\\.")[1]);
		}
		Collections.sort(rs);
		return rs;
	}

	@Test
	public void m1HandlerSendsARecordAndWritesItsAckAndResult() throws Exception {
		drop("snd", "M1REQ");
		start("m1test", "F:snd", MCSSocketHandler4M1.class);
		assertEquals("[M1REQ F_ACK 15, M1REQ F_RSLT 16]", results(2).toString());
		assertEquals(0, new File(tmp.getRoot(), "snd").list().length);
	}

	@Test
	public void aShorterRecordIsSentWithoutThePreviousRecordsTail() throws Exception {
		// both acked on one connection, so one handler reads both
		echo.ackSkip = 0;
		try {
			drop("snd", "M1LONG", "KTSM000000", "a longer text");
			drop("snd", "M1SHORT", "KTSM000000", "short");
			start("m1short", "F:snd", MCSSocketHandler4M1.class);
			assertEquals("[M1LONG F_ACK 15, M1LONG F_RSLT 16, M1SHORT F_ACK 15, M1SHORT F_RSLT 16]", results(4).toString());
			assertEquals("short", echo.message.toJsonObject().get("content").toString().trim());
		} finally {
			echo.ackSkip = 1;
		}
	}

	@Test
	public void aWaitActionWithoutANumberLeavesTheSessionRunning() throws Exception {
		// this test's reports carry code 77, whose configured action is a WAIT with a unit alone
		KTProperties.global.put("com.rentavo.kt.mcs.net.MCSSocketHandler[m1wait].rcode.77", "*,WAIT[S]");
		echo.rptConfigMap.put(0, "77");
		try {
			drop("snd", "M1W1");
			drop("snd", "M1W2");
			start("m1wait", "F:snd", MCSSocketHandler4M1.class);
			assertEquals("[M1W1 F_ACK 15, M1W1 F_RSLT 16, M1W2 F_ACK 15, M1W2 F_RSLT 16]", results(4).toString());
		} finally {
			echo.rptConfigMap.put(0, "0");
		}
	}

	@Test
	public void handlersOfOneLoginShareTheirSideCarWhenTheEndUserDiffers() throws Exception {
		String s = "com.rentavo.kt.mcs.net.MCSSelectorThread[eu#0].";
		KTProperties.global.put(s + "loginId", "testid");
		KTProperties.global.put(s + "endUserID", "enduser");
		KTProperties.global.put(s + "certFile", "mcs_cert/testid.cert");
		SocketChannel ch = SocketChannel.open();
		MCSSocketHandler4M1 a = new MCSSocketHandler4M1(), b = new MCSSocketHandler4M1();
		a.bind("eu#0", ch, null, null);
		b.bind("eu#0", ch, null, null);
		assertSame(a.netStats, b.netStats);
		ch.close();
	}

	@Test
	public void ipcSlotRequestsAreClearedAfterTheirAckAndResentAfterAReconnect() throws Exception {
		// the second send of a connection gets no ack: B is sent again on the next connection
		drop("ipc/0", "IPCA");
		drop("ipc/0", "IPCB");
		drop("ipc/1", "IPCC");
		start("ipctest", "ipc", MCSSocketHandler.class);
		List<String> rs = results(4);
		assertEquals("[IPCA F_ACK 15, IPCA F_RSLT 16, IPCB F_ACK 15, IPCB F_RSLT 16]", rs.toString());
		assertEquals(0, new File(tmp.getRoot(), "ipc/0").list().length);
		assertArrayEquals(new String[] { "IPCC" }, new File(tmp.getRoot(), "ipc/1").list());
	}
}
