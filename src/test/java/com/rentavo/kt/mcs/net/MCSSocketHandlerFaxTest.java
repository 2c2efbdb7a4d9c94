/*
 * Runs the generic MCSSocketHandler with file queues: records go into IPCFileQueue snd, one
 * MCSSelectorThread session sends them to the in-process echo, and results appear as files in
 * folder rcv under the test's temporary root, told apart by the type in their names. start must
 * set the queue folder before it creates and initialises the source, and drop writes through an
 * IPCFileQueue of the same name. One test puts its own listener in front of a NewMASSocketEcho so
 * that only req_convert is answered with an error.
 */
package com.rentavo.kt.mcs.net;

import static com.rentavo.kt.mcs.EchoKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rentavo.kt.mcs.process.SmartEchoServer;
import com.rentavo.kt.util.KTProperties;
import com.rentavo.m1.frwx.message.MSG_FWXHEADER;
import com.rentavo.m1.frwx.message.MSG_FWXREQUEST_MMS;
import com.rentavo.m1.frwx.message.MSG_FWXRESULT;
import com.rentavo.m1.frwx.xconn.XSource;
import com.rentavo.m1.ipc.IPCFileQueue;
import com.rentavo.m1.util.TimeTool;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A fax record (type X) sent as MCSClientHome joins a session (file queues, one MCSSelectorThread)
 * against an in-process SmartEchoServer: storage, upload, req_convert, then the send.
 */
public class MCSSocketHandlerFaxTest {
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
		// Cleared so a later test class does not write its queues into this class's temporary
		// folder.
		System.clearProperty(IPCFileQueue.QUEUE_DIR);
	}

	/** one session of tag on MAS port, reading queue snd and writing queue rcv under tmp */
	void start(String tag, int port) throws Exception {
		System.setProperty(IPCFileQueue.QUEUE_DIR, tmp.getRoot().getPath());
		String h = "com.rentavo.kt.mcs.process.MCSClientHome[" + tag + "].";
		KTProperties.global.put(h + "fileQueue", "rcv");
		KTProperties.global.put(h + "grantStorageURL", "proxy://127.0.0.1:" + storagePort);
		KTProperties.global.put(h + "loginId", "testid");
		KTProperties.global.put(h + "certFile", "mcs_cert/testid.cert");
		KTProperties home = home(tag);
		// The source is created and initialised on snd before the session starts, and is then
		// handed to it.
		XSource source = MCSSocketHandler.createProcessSource(home, "snd", true);
		source.init("snd");
		session = session(home, tag, source, port);
	}

	/** a fax record of key that sends a one-page document */
	void drop(String key) throws Exception {
		drop(key, "X", doc(key + ".pdf").getPath(), "");
	}

	/** a one-page document under tmp */
	File doc(String name) throws Exception {
		File doc = tmp.newFile(name);
		// The file holds only a PDF header and a word; the tests expect the echo to report
		// <PageCount>1</PageCount> for it.
		Files.write(doc.toPath(), "%PDF-1.4 page".getBytes());
		return doc;
	}

	/** a record of key and type (X: fax, M: MMS) that sends file1 and file2 */
	void drop(String key, String type, String file1, String file2) throws Exception {
		MSG_FWXHEADER hdr = new MSG_FWXHEADER();
		MSG_FWXREQUEST_MMS req = new MSG_FWXREQUEST_MMS();
		hdr.setSeqLocal(key);
		hdr.setFTrnCd("F_REQ_MMS");
		hdr.setYmdHmsCrt(TimeTool.ymdhms());
		req.setSeqLocal(key);
		req.setCodeMsgType(type);
		req.setTelnoRcv("0212345679");
		req.setTelnoSnd("0212345678");
		req.setAvailableBetween("000000000000");
		req.setMsgCtnt("fax");
		req.setMMSFile1(file1);
		req.setMMSFile2(file2);
		byte[] b = bytes(hdr, req);
		// The record built by bytes is written whole, from offset 0.
		new IPCFileQueue("snd").write(0, b, 0, b.length);
	}

	/** the records of queue rcv of the given type, once there are n of them (15 s at most) */
	File[] records(int type, int n) throws Exception {
		// A file matches when its name holds the type between dots: type 15 matches a name ending
		// .15.1 but not one with .16. in it; the wait lasts up to 15000 ms for n matches.
		return waitFiles(new File(tmp.getRoot(), "rcv"), f -> f.getName().contains("." + type + "."), n, 15000);
	}

	static MSG_FWXRESULT result(File f) throws Exception {
		MSG_FWXRESULT r = new MSG_FWXRESULT();
		r.fromMessage(Files.readAllBytes(f.toPath()), new MSG_FWXHEADER().getSize());
		return r;
	}

	@Test
	public void faxIsUploadedConvertedAndAcked() throws Exception {
		start("fax", masPort);
		drop("FX1");
		File[] acks = records(15, 1), rslts = records(16, 1);
		assertEquals(1, acks.length);
		assertTrue(acks[0].getName().endsWith(".15.1"));
		assertEquals("0", result(acks[0]).getSmsRsultTelco().trim());
		assertEquals("FX1", result(rslts[0]).getSeqLocal().trim());
		assertTrue(echo.message.toJsonObject().get("packet").toString().contains("<PageCount>1</PageCount>"));
	}

	@Test
	public void faxOfAFileJustSentByMMSIsStillConverted() throws Exception {
		start("faxcache", masPort);
		String doc = doc("same.pdf").getPath();
		drop("MM1", "M", doc, "");
		// Waiting for the MMS ack first puts the fax of the same file strictly after it.
		assertEquals(1, records(15, 1).length);
		drop("FX3", "X", doc, "");
		File[] acks = records(15, 2);
		// acks[1] is taken as the fax's ack, relying on waitFiles returning the MMS ack first.
		assertEquals("FX3", result(acks[1]).getSeqLocal().trim());
		assertTrue(echo.message.toJsonObject().get("packet").toString().contains("<PageCount>1</PageCount>"));
	}

	@Test
	public void attachmentThatCannotBeDownloadedFailsTheRequest() throws Exception {
		start("mmsdown", masPort);
		drop("MM2", "M", doc("a.jpg").getPath(), "http://127.0.0.1:1/b.jpg");
		// a refused request's F_ACK is written with type 1
		File[] acks = records(1, 1);
		assertEquals("MM2", result(acks[0]).getSeqLocal().trim());
		// The ack carries 07 as its result for the download that failed.
		assertEquals("07", result(acks[0]).getSmsRsultTelco().trim());
	}

	@Test
	public void convertErrorIsCommittedAsFailed() throws Exception {
		// the echo serves the session, except that each req_convert is refused with 3012
		final ServerSocketChannel mas = ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", 0));
		daemon(() -> {
			try {
				SocketChannel ch = mas.accept();
				NewMASSocketEcho e = new NewMASSocketEcho(echo);
				e.bind("", ch, null, null);
				ByteBuffer buf = ByteBuffer.allocate(20480);
				// Each read is handled on its own: bytes holding "req_convert" get the fixed 3012
				// answer and anything else goes to the echo; clear readies the buffer for the next
				// read, and the loop ends when a read returns 0 or -1.
				while (ch.read(buf) > 0) {
					buf.flip();
					String text = new String(buf.array(), 0, buf.limit(), "UTF-8");
					if (text.contains("\"req_convert\""))
						ch.write(ByteBuffer.wrap(("<MAS method=\"res_convert\"><Result>3012</Result><CustomMessageID>FX2f0C</CustomMessageID></MAS>\0").getBytes()));
					else
						e.handleInput(ch, buf);
					buf.clear();
				}
			} catch (Exception ex) {
				// the session closed
			}
		});
		start("faxerr", mas.socket().getLocalPort());
		drop("FX2");
		File[] acks = records(15, 1);
		assertEquals(1, acks.length);
		assertTrue(acks[0].getName().endsWith(".15.0"));
		assertEquals("3012", result(acks[0]).getSmsRsultTelco().trim());
		assertEquals("FX2", result(acks[0]).getSeqLocal().trim());
		// snd is empty, so the refused request was taken off the queue and not left to be sent
		// again.
		assertEquals(0, new File(tmp.getRoot(), "snd").listFiles().length);
		mas.close();
	}
}
