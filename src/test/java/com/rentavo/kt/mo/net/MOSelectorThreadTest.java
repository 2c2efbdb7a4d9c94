package com.rentavo.kt.mo.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.rentavo.kt.mcs.EchoKit;
import com.rentavo.kt.mo.net.msg.MSG_BIND_REQ;
import com.rentavo.kt.mo.net.msg.MSG_BIND_RES;
import com.rentavo.kt.mo.net.msg.MSG_COMMON;
import com.rentavo.kt.mo.net.msg.MSG_GRANT_REQ;
import com.rentavo.kt.mo.net.msg.MSG_GRANT_RES;
import com.rentavo.kt.mo.standin.MOStandInServer;
import com.rentavo.kt.util.KTProperties;
import com.rentavo.m1.frwx.message.MSG_FWXHEADER;
import com.rentavo.m1.mo.message.MSG_FWXREQUESTMO;

/** MOClientHome's session: grant, bind, MO to the file queue, against the stand-in MO server. */
public class MOSelectorThreadTest {
	/**
	 * Shared by the first three tests, which run in any order, so each counts queue files relative
	 * to what is already there.
	 */
	static MOStandInServer srv;
	static MOSelectorThread client;
	/**
	 * The client's fileQueue "moq" under m1.queue.dir.
	 */
	static File queue;

	@BeforeClass
	public static void start() throws Exception {
		File dir = Files.createTempDirectory("moq").toFile();
		// Set before the client is configured and started, so its queue lands in this temporary
		// folder.
		System.setProperty("m1.queue.dir", dir.getPath());
		queue = new File(dir, "moq");
		// login only under MOSelectorThread: the bind must carry it too
		KTProperties.global.setProperty("com.rentavo.kt.mo.net.MOSelectorThread[mot].loginid", "mo01");
		KTProperties.global.setProperty("com.rentavo.kt.mo.net.MOSelectorThread[mot].loginpwd", "pw01");
		KTProperties.global.setProperty("com.rentavo.kt.mo.net.MOSelectorThread[mot].fileQueue", "moq");
		srv = new MOStandInServer(0, 0, "mo01", "pw01");
		Hashtable<String, String> ctx = new Hashtable<String, String>();
		ctx.put("host", "127.0.0.1");
		ctx.put("port", "" + srv.getGrantPort());
		client = new MOSelectorThread();
		client.config("mot#0", ctx);
		client.start();
		// The setup fails unless the client binds within 5000 ms.
		assertTrue(srv.awaitBound(5000));
	}

	@AfterClass
	public static void stop() throws Exception {
		client.shutdown();
		srv.close();
		System.clearProperty("m1.queue.dir");
	}

	/** The queue's record files, once there are n of them or after 2 s. */
	static File[] records(int n) throws Exception {
		// records(0) returns at once with the current files, which gives a baseline count.
		return EchoKit.waitFiles(queue, null, n, 2000);
	}

	@Test
	public void moLandsInFileQueueAndIsAcked() throws Exception {
		int before = records(0).length;
		// From the assertions below, the second number becomes the record's receiver and the third
		// its sender.
		assertTrue(srv.push(1001, "01012345678", "01099998888", "hello MO"));
		assertEquals(Integer.valueOf(1001), srv.awaitAck(3000));
		File[] fs = records(before + 1);
		assertEquals(before + 1, fs.length);
		// The header is parsed from byte 0 and the MO request from right after it, at
		// hdr.getSize().
		byte[] b = Files.readAllBytes(fs[fs.length - 1].toPath());
		MSG_FWXHEADER hdr = new MSG_FWXHEADER();
		hdr.fromMessage(b, 0);
		MSG_FWXREQUESTMO req = new MSG_FWXREQUESTMO();
		req.fromMessage(b, hdr.getSize());
		assertEquals("F_REQ", hdr.getFTrnCd().trim());
		assertEquals("01099998888", req.getTelnoSnd().trim());
		assertEquals("01012345678", req.getTelnoRcv().trim());
		assertEquals("hello MO", req.getMsgCtnt().trim());
	}

	@Test
	public void duplicateReqIdAndFilteredReplyAreAckedNotWritten() throws Exception {
		// The count that is expected after the first push of 2001.
		int before = records(0).length + 1;
		assertTrue(srv.push(2001, "01012345678", "01011112222", "once"));
		assertEquals(Integer.valueOf(2001), srv.awaitAck(3000));
		assertEquals(before, records(before).length);
		// A repeat of ID 2001 and a push with a filtered reply number must both be acked yet add
		// no record.
		srv.push(2001, "01012345678", "01011112222", "once");
		srv.push(2002, "01012345678", "1588168800", "filtered");
		assertEquals(Integer.valueOf(2001), srv.awaitAck(3000));
		assertEquals(Integer.valueOf(2002), srv.awaitAck(3000));
		// Gives a late write time to show up before the final count.
		Thread.sleep(100);
		assertEquals(before, records(0).length);
	}

	@Test
	public void linkCheckIsAnswered() throws Exception {
		// The answer must carry the same ID as the link check.
		int id = srv.linkCheck();
		assertEquals(Integer.valueOf(id), srv.awaitLinkAck(3000));
	}

	/** A GRANT_RES (result 0, bindID B9) sending the client to ip:port. */
	static byte[] grantRes(String ip, int port) {
		MSG_GRANT_RES res = new MSG_GRANT_RES();
		res.setBindID("B9");
		res.setServerIP(ip);
		res.setPort(port);
		// The buffer is sized by getSize, so it holds exactly the serialised reply.
		byte[] b = new byte[res.getSize()];
		res.toBytes(b, 0);
		return b;
	}

	/** A session of tag, started on the grant server g. */
	static MOSelectorThread session(String tag, ServerSocket g) {
		Hashtable<String, String> ctx = new Hashtable<String, String>();
		ctx.put("host", "127.0.0.1");
		ctx.put("port", "" + g.getLocalPort());
		MOSelectorThread t = new MOSelectorThread();
		t.config(tag, ctx);
		t.start();
		return t;
	}

	/** Takes the next grant request on g and sends the client to ip:port. */
	static void grant(ServerSocket g, String ip, int port) throws IOException {
		try (Socket gs = g.accept()) {
			// The full 34-byte grant request is read before replying; try-with-resources closes
			// the grant connection after the reply.
			new DataInputStream(gs.getInputStream()).readFully(new byte[34]);
			gs.getOutputStream().write(grantRes(ip, port));
		}
	}

	@Test(timeout = 30000)
	public void unansweredBindClosesSessionAfterAckTimeout() throws Exception {
		// g plays the grant server and ss the session server the grant points to.
		try (ServerSocket g = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
				ServerSocket ss = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			MOSelectorThread t = session("mot#1", g);
			grant(g, "127.0.0.1", ss.getLocalPort());
			try (Socket s = ss.accept()) {
				// If the client never closes, the 20 s read timeout fails the test instead of
				// leaving it hanging.
				s.setSoTimeout(20000);
				new DataInputStream(s.getInputStream()).readFully(new byte[68]);
				// no BIND_RES: the client's 10 s ack timeout ends the session
				assertEquals(-1, s.getInputStream().read());
			} finally {
				t.shutdown();
			}
		}
	}

	@Test(timeout = 30000)
	public void idleSessionSendsItsLinkCheck() throws Exception {
		// A keep-alive of 3000 ms for tag "mok"; the 8000 ms read timeout below leaves room for
		// one idle pass.
		KTProperties.global.setProperty("com.rentavo.kt.mo.net.MOSocketHandler[mok].keepAliveInterval", "3000");
		try (ServerSocket g = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
				ServerSocket ss = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			MOSelectorThread t = session("mok#0", g);
			grant(g, "127.0.0.1", ss.getLocalPort());
			try (Socket s = ss.accept()) {
				s.setSoTimeout(8000);
				DataInputStream in = new DataInputStream(s.getInputStream());
				byte[] b = new byte[68];
				in.readFully(b);
				MSG_BIND_REQ req = new MSG_BIND_REQ();
				req.fromBytes(b, 0);
				MSG_BIND_RES res = new MSG_BIND_RES();
				// The BIND_RES echoes the request's reqID, so the client takes it as the answer to
				// its bind.
				res.setReqID(req.getReqID());
				res.setTrMaxMps(10);
				b = new byte[res.getSize()];
				res.toBytes(b, 0);
				s.getOutputStream().write(b);
				// nothing more to send after the bind: only the idle pass can send the link check
				MSG_COMMON hdr = new MSG_COMMON();
				b = new byte[hdr.getSize()];
				// Only the common header is read; its message ID identifies the link check.
				in.readFully(b);
				hdr.fromBytes(b, 0);
				assertEquals(0x100, hdr.getMsgID());
			} finally {
				t.shutdown();
			}
		}
	}

	/** a reconnect whose granted address doesn't resolve closes the channel it opened */
	@Test(timeout = 30000)
	public void reconnectToAnUnknownHostLeavesNoSocket() throws Exception {
		try (ServerSocket g = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			MOSelectorThread t = session("mot#2", g);
			// the grant at start fails, so the loop reconnects 5 s later
			g.accept().close();
			Thread.sleep(500);
			// The count is taken after the failed grant, so only a socket left over from the
			// reconnect would change it.
			int before = EchoKit.sockets();
			grant(g, "nohost.invalid", 4321);
			Thread.sleep(500);
			int after = EchoKit.sockets();
			t.shutdown();
			assertEquals(before, after);
		}
	}

	@Test(timeout = 10000)
	public void grantReplyInTwoSegmentsIsReadWhole() throws Exception {
		try (ServerSocket g = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			// Sends the reply as 20 bytes and then the rest 300 ms later; the last read keeps the
			// socket open until the client closes it.
			new Thread(() -> {
				try (Socket gs = g.accept()) {
					new DataInputStream(gs.getInputStream()).readFully(new byte[34]);
					byte[] b = grantRes("127.0.0.1", 4321);
					gs.getOutputStream().write(b, 0, 20);
					Thread.sleep(300);
					gs.getOutputStream().write(b, 20, b.length - 20);
					gs.getInputStream().read();
				} catch (Exception e) {
				}
			}).start();
			MSG_GRANT_RES res = new MSG_GRANT_RES();
			// grant is called directly on a session that was never started, with the reply split
			// as above.
			assertTrue(new MOSelectorThread().grant("127.0.0.1", g.getLocalPort(), new MSG_GRANT_REQ(), res));
			assertEquals("127.0.0.1:4321 B9", res.getServerIP() + ":" + res.getPort() + " " + res.getBindID());
		}
	}

	@Test(timeout = 10000)
	public void silentGrantServerTimesOut() throws Exception {
		try (ServerSocket g = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
			// g never accepts, so no reply comes; grant must give false within the test's 10 s
			// limit.
			assertFalse(new MOSelectorThread().grant("127.0.0.1", g.getLocalPort(), new MSG_GRANT_REQ(),
					new MSG_GRANT_RES()));
		}
	}
}
