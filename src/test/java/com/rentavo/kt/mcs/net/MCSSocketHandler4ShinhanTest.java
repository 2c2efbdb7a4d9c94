/*
 * Drives MCSSocketHandler4Shinhan through a real MCSSelectorThread session against one
 * SmartEchoServer shared by the whole class. Each test writes its settings into
 * KTProperties.global and system properties, drops fixed-width request records as files into a
 * source folder, then polls the result folder and checks fixed-width fields of what lands there.
 * The @After method shuts the session, resets the handler's static tgt and clears the system
 * properties, so each test begins from the same state.
 */
package com.rentavo.kt.mcs.net;

import static com.rentavo.kt.mcs.EchoKit.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.rentavo.kt.mcs.process.SmartEchoServer;
import com.rentavo.kt.util.KTProperties;
import com.rentavo.m1.frwx.xconn.XMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Shinhan relay as MCSClientHome joins it (kt.class, createProcessSource, one MCSSelectorThread
 * session) against an in-process SmartEchoServer; the broker queues are folders of the stand-in.
 */
public class MCSSocketHandler4ShinhanTest {

	static SmartEchoServer echo;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	MCSSelectorThread session;

	@BeforeClass
	public static void echoServer() throws Exception {
		echo = startEcho(null);
	}

	@AfterClass
	public static void stopEcho() {
		echo.stopServer();
	}

	@After
	public void stop() {
		if (session != null)
			session.shutdown();
		// tgt is static, so without this reset one test's target would still be set when the next
		// test starts.
		MCSSocketHandler4Shinhan.tgt = null;
		System.clearProperty("com.entrust.MessageBroker.depth");
		System.clearProperty("kt.class");
	}

	/** starts one session of tag with the source queue src and the result queue rcv */
	void start(String tag, File src, File rcv) throws Exception {
		System.setProperty("kt.class", MCSSocketHandler4Shinhan.class.getName());
		System.setProperty("com.entrust.MBMonitor.dir", tmp.getRoot().getPath());
		// The settings are written before createProcessSource and the session are built from home,
		// and the session is given a null source.
		KTProperties home = settings(tag, src, rcv);
		MCSSocketHandler4Shinhan.createProcessSource(home, "KT", false);
		session = session(home, tag, null, masPort);
	}

	/** MCSClientHome's settings of tag (and of tag#n), with the queues src and rcv and the login testid */
	static KTProperties settings(String tag, File src, File rcv) {
		String h = "com.rentavo.kt.mcs.process.MCSClientHome[" + tag + "].";
		String s = "com.rentavo.kt.mcs.net.MCSSelectorThread[" + tag + "].";
		String m = "com.rentavo.kt.mcs.net.MCSSocketHandler[" + tag + "].";
		// The result queue is given as a parent folder plus a name: rcv = <tmp>/KT_RCV gives path
		// <tmp> and queue KT_RCV, and the folder need not exist yet.
		KTProperties.global.put(h + "SHMB_DbxQueuePath", rcv.getParent());
		KTProperties.global.put(h + "SHMB_DbxQueue", rcv.getName());
		KTProperties.global.put(m + "sourceQueuePath", src.getParent());
		KTProperties.global.put(m + "sourceQueue", src.getName());
		KTProperties.global.put(s + "loginId", "testid");
		KTProperties.global.put(s + "loginPwd", "testpw");
		KTProperties.global.put(s + "certFile", "mcs_cert/testid.cert");
		return home(tag);
	}

	/** drops a request record (header + request with its date trailer) into the queue folder */
	static void drop(File q, String key) throws Exception {
		q.mkdirs();
		Files.write(new File(q, key).toPath(), record(new MSG_FWXHEADER_SH(), new MSG_FWXREQUEST_SH(), key, "S", "hello " + key));
	}

	static String field(byte[] b, int from, int len) {
		// Fields are space-padded to their width, so trim yields the bare value; the bytes decode
		// with the platform charset.
		return new String(b, from, len).trim();
	}

	@Test
	public void requestFromBrokerQueueIsSentAndAckAndResultLandInResultQueue() throws Exception {
		File src = tmp.newFolder("KT_SND"), rcv = new File(tmp.getRoot(), "KT_RCV");
		// SH plus 13 millisecond digits gives 15 characters, within the 20-byte key field checked
		// below.
		String key = "SH" + System.currentTimeMillis();
		drop(src, key);
		start("shtest", src, rcv);

		// out[0] is taken as the F_ACK and out[1] as the F_RSLT, so the checks rely on the order
		// in which waitFiles returns them.
		File[] out = waitFiles(rcv, null, 2, 15000);
		assertEquals(2, out.length);
		int size = new MSG_FWXHEADER_SH().getSize() + new MSG_FWXRESULT_SH().getSize();
		String[] kinds = { "F_ACK", "F_RSLT" };
		for (int i = 0; i < 2; i++) {
			byte[] r = Files.readAllBytes(out[i].toPath());
			assertEquals(size, r.length);
			// The key fills bytes 0 to 19 and the record kind fills bytes 20 to 29.
			assertEquals(key, field(r, 0, 20));
			assertEquals(kinds[i], field(r, 20, 10));
			byte[] trailer = new byte[39];
			Arrays.fill(trailer, (byte) ' ');
			assertArrayEquals(trailer, Arrays.copyOfRange(r, size - 39, size));
		}
		assertEquals(0, src.listFiles().length);
	}

	@Test
	public void mainAnswersBrokerRequestWithSuccessAck() throws Exception {
		File src = tmp.newFolder("KT_SND"), rcv = new File(tmp.getRoot(), "KT_RCV");
		String key = "SM" + System.currentTimeMillis();
		drop(src, key);
		// Only the settings are written; main builds the rest itself from its argument
		// shmain#main.
		settings("shmain", src, rcv);
		// the main prints each of its reads (100000): kept out of the build's output
		System.setOut(new PrintStream(new ByteArrayOutputStream()));
		// On a daemon thread the test can poll the result folder while main runs, and the JVM can
		// still exit afterwards.
		daemon(new Runnable() {
			public void run() {
				MCSSocketHandler4Shinhan.main(new String[] { "shmain#main" });
			}
		});

		File[] out = waitFiles(rcv, null, 1, 15000);
		assertEquals(1, out.length);
		byte[] r = Files.readAllBytes(out[0].toPath());
		assertEquals(key, field(r, 0, 20));
		assertEquals("F_ACK", field(r, 20, 10));
		// The four bytes at offset 120 must read 0, the success the test name refers to.
		assertEquals("0", field(r, 120, 4));
		assertEquals(0, src.listFiles().length);
	}

	@Test
	public void fullResultQueueDropsResultAndPausesSending() throws Exception {
		File src = tmp.newFolder("KT_SND"), rcv = new File(tmp.getRoot(), "KT_RCV");
		String key = "SF" + System.currentTimeMillis();
		drop(src, key + "a");
		drop(src, key + "b");
		// room for 2 records, minAvailable 2: the first ACK leaves less than minAvailable free
		System.setProperty("com.entrust.MessageBroker.depth", "2");
		KTProperties.global.put("com.rentavo.kt.mcs.net.MCSSocketHandler[shfull].minAvailable", "2");
		start("shfull", src, rcv);

		// Waits for the first record, gives the session another second, then looks again with no
		// timeout: still one file means neither the F_RSLT of a nor any record of b arrived.
		File[] out = waitFiles(rcv, null, 1, 15000);
		Thread.sleep(1000);
		out = waitFiles(rcv, null, 1, 0);
		assertEquals(1, out.length);
		byte[] r = Files.readAllBytes(out[0].toPath());
		assertEquals(key + "a", field(r, 0, 20));
		assertEquals("F_ACK", field(r, 20, 10));
		assertEquals(1, src.listFiles().length);
		// The second request stays in the source folder, unsent.
		assertEquals(key + "b", src.listFiles()[0].getName());
	}

	@Test
	public void resultWriteRacingCloseReturnsMinus3() throws Exception {
		final MBTarget t = new MBTarget(tmp.getRoot().getPath(), "KT_RCV", "p", "d");
		assertEquals(0, t.open(1000));
		final XMessage xm = new XMessage();
		xm.src = "x".getBytes();
		xm.srcLength = 1;
		final int[] r = { 0 };
		Thread w = new Thread(() -> r[0] = t.writeOne(xm, 0));
		// the write passes its null check, then waits for the lock that close takes
		synchronized (t) {
			w.start();
			// BLOCKED shows the writer is waiting for t's monitor, which this thread holds, so
			// close runs before the write resumes; the write then returns -3.
			while (w.getState() != Thread.State.BLOCKED)
				Thread.sleep(1);
			t.close();
		}
		w.join(5000);
		assertEquals(-3, r[0]);
	}
}
