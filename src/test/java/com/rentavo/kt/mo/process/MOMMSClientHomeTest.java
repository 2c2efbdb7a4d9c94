/*
 * Builds an MOMMSClientHome for tag "mmt" and drops .sms and .mms text files into its input
 * folder. It waits until the last one is marked done, then runs the home once more on the test
 * thread and reads the records in queue/mo. Two records are expected: the third file, whose
 * callback starts with receiveNo "1588", is dropped. The second test checks that a handler class
 * that can't be found makes the constructor throw IllegalStateException.
 */
package com.rentavo.kt.mo.process;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

import com.rentavo.kt.util.KTProperties;
import com.rentavo.m1.frwx.message.MSG_FWXHEADER;
import com.rentavo.m1.frwx.message.MSG_FWXREQUEST;
import com.rentavo.m1.frwx.message.MSG_FWXREQUEST_MMS;

public class MOMMSClientHomeTest {

	@Test
	public void moSmsAndMmsBecomeQueueRecordsAndOwnReplyNumberIsDropped() throws Exception {
		File dir = Files.createTempDirectory("momms").toFile();
		// setProperty returns the old value, which is restored right after the constructor; the
		// queue/mo checks therefore rely on the constructor taking the queue dir.
		String q = System.setProperty("m1.queue.dir", dir + "/queue");
		String p = MOMMSClientHome.class.getName() + "[mmt].";
		KTProperties.global.setProperty(p + "loginid", "mo02");
		KTProperties.global.setProperty(p + "fileQueue", "mo");
		KTProperties.global.setProperty(p + "receiveNo", "1588");
		KTProperties.global.setProperty(p + "dinoConfPath", dir + "/conf");
		KTProperties.global.setProperty(p + "MMS_MO_DATA_PATH", dir + "/mms/");
		KTProperties.global.setProperty(p + "MMS_MO_QUEUE_PATH", dir + "/in");
		MOMMSClientHome home = new MOMMSClientHome("mmt");
		// The home is a Thread registered as a shutdown hook; removing it stops the JVM from
		// running it again at exit after the direct run() below.
		Runtime.getRuntime().removeShutdownHook(home);
		if (q == null) System.clearProperty("m1.queue.dir"); else System.setProperty("m1.queue.dir", q);
		Files.write(new File(dir, "a.jpg").toPath(), "JPEG".getBytes());
		drop(dir, "1.sms", "caller=0101\ncallback=0102\ncallee=1600\ntelco=2\ntext=hello\n");
		drop(dir, "2.mms", "caller=0103\ncallback=0104\ncallee=1600\ntelco=33\nsubject=S\ntext=body\nimage1="
				+ dir + "/a.jpg\n");
		drop(dir, "3.sms", "caller=0105\ncallback=15880000\ncallee=1600\ntelco=1\ntext=mine\n");
		// Polls up to 100 times at 50 ms, so about 5 s, for 3.sms.done, the last of the three
		// files dropped.
		for (int i = 0; i < 100 && !new File(dir, "in/3.sms.done").exists(); i++)
			Thread.sleep(50);
		home.run();

		File[] recs = new File(dir, "queue/mo").listFiles();
		// Sorted so the order is fixed; the SMS record is expected first and the MMS second.
		Arrays.sort(recs);
		assertEquals(2, recs.length);
		byte[] sms = Files.readAllBytes(recs[0].toPath());
		MSG_FWXHEADER hdr = new MSG_FWXHEADER();
		hdr.fromMessage(sms, 0);
		MSG_FWXREQUEST req = new MSG_FWXREQUEST();
		req.fromMessage(sms);
		// An SMS record is exactly one header and one request, with nothing after them.
		assertEquals(MSG_FWXHEADER.SIZE + MSG_FWXREQUEST.SIZE, sms.length);
		// From the inputs, telco 2 gives type S and the first service code, and telco 33 gives
		// type L and the other code below.
		assertEquals("0101|0102|1600|hello|S|KTF", req.getTelnoSnd().trim() + "|" + req.getTelnoRply().trim() + "|"
				+ req.getTelnoRcv().trim() + "|" + req.getMsgCtnt().trim() + "|" + req.getCodeMsgType()
				+ "|" + req.getCodeService());
		// The header and the request must carry the same local sequence number.
		assertEquals(hdr.getSeqLocal(), req.getSeqLocal());
		assertEquals("F_REQ", hdr.getFTrnCd().trim());

		byte[] mms = Files.readAllBytes(recs[1].toPath());
		MSG_FWXREQUEST_MMS mreq = new MSG_FWXREQUEST_MMS();
		mreq.fromMessage(mms);
		hdr.fromMessage(mms, 0);
		assertEquals("F_REQ_MMS", hdr.getFTrnCd().trim());
		assertEquals("0103|0104|S|body|L|LGT", mreq.getTelnoSnd().trim() + "|" + mreq.getTelnoRply().trim() + "|"
				+ mreq.getMsgCtnt().trim() + "|" + mreq.getMMSMsgCtnt().trim() + "|" + mreq.getCodeMsgType()
				+ "|" + mreq.getCodeService());
		assertEquals(dir + "/mms/", mreq.getMMSBasePath().trim());
		// The attachment is copied under MMS_MO_DATA_PATH; base path plus file name must hold the
		// original bytes "JPEG".
		File att = new File(mreq.getMMSBasePath().trim() + mreq.getMMSFile1().trim());
		assertEquals("JPEG", new String(Files.readAllBytes(att.toPath())));
	}

	@Test(expected = IllegalStateException.class)
	public void missingHandlerClassStopsTheStart() throws Exception {
		File dir = Files.createTempDirectory("mommsh").toFile();
		String p = MOMMSClientHome.class.getName() + "[mmh].";
		KTProperties.global.setProperty(p + "handler", "com.rentavo.kt.mo.NoSuchHandler");
		KTProperties.global.setProperty(p + "dinoConfPath", dir + "/conf");
		KTProperties.global.setProperty(p + "MMS_MO_QUEUE_PATH", dir + "/in");
		new MOMMSClientHome("mmh");
	}

	private static void drop(File dir, String name, String text) throws Exception {
		// Written under a .tmp name and then renamed into in/, so the home never sees a
		// half-written file.
		File tmp = new File(dir, name + ".tmp");
		Files.write(tmp.toPath(), text.getBytes("UTF-8"));
		tmp.renameTo(new File(dir, "in/" + name));
	}
}
