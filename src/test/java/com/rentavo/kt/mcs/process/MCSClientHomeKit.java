package com.rentavo.kt.mcs.process;

import static org.junit.Assert.assertTrue;

import com.rentavo.kt.mcs.EchoKit;
import com.rentavo.kt.util.KTProperties;
import com.rentavo.m1.frwx.message.MSG_FWXHEADER;
import com.rentavo.m1.frwx.message.MSG_FWXREQUEST;
import com.rentavo.m1.frwx.message.MSG_FWXREQUEST_MMS;
import com.rentavo.m1.frwx.message.MSG_FWXRESULT;
import com.rentavo.m1.ipc.IPCFileQueue;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * MCSClientHome tag "t" in this JVM, its queues under a temporary folder, against an in-process
 * SmartEchoServer on free ports (RCS answers from a temporary root).
 */
class MCSClientHomeKit {
	static final String HOME = "com.rentavo.kt.mcs.process.MCSClientHome[t].";
	static File dir;

	/** starts the echo server, with the given ECHO.* settings ("key=value") */
	static void startEcho(String... echo) throws Exception {
		dir = Files.createTempDirectory("mcs").toFile();
		EchoKit.startEcho(new File(dir, "rcs"), echo);
		System.setProperty(IPCFileQueue.QUEUE_DIR, new File(dir, "queue").getPath());
		set("host", EchoKit.grantURL("MAS"));
		set("grantURL", EchoKit.grantURL("MAS"));
		set("grantStorageURL", EchoKit.grantURL("FUS-TCSMSG"));
		set("sessions", "testid/testid!");
		set("certFileDir", "mcs_cert");
		set("queueSend", "F:snd");
		set("fileQueue", "rcv");
	}

	static void set(String key, String value) {
		KTProperties.global.put(HOME + key, value);
	}

	/** MCSClientHome.main never returns: it runs until the JVM ends */
	static void startHome() {
		EchoKit.daemon(new Runnable() {
			public void run() {
				MCSClientHome.main(new String[] { "t" });
			}
		});
	}

	/** puts a send record of type into queue snd; L, M and long U records take the MMS layout */
	static String send(String type, String text, String file) throws Exception {
		String key = type + System.nanoTime();
		MSG_FWXHEADER hdr = new MSG_FWXHEADER();
		MSG_FWXREQUEST_MMS req = new MSG_FWXREQUEST_MMS();
		boolean mms = "LM".contains(type);
		req.setAvailableBetween("000000000000");
		req.setMMSMsgCtnt("본문 " + text);
		if (file != null) {
			req.setMMSBasePath(new File(file).getParent() + "/");
			req.setMMSFile1(new File(file).getName());
		}
		int size = mms ? req.getSize() : new MSG_FWXREQUEST().getSize();
		hdr.setCtntLen("" + size);
		byte[] b = EchoKit.record(hdr, req, key, type, text);
		File q = new File(dir, "queue/snd");
		q.mkdirs();
		File tmp = new File(q, key + ".tmp");
		Files.write(tmp.toPath(), Arrays.copyOf(b, hdr.getSize() + size));
		assertTrue(tmp.renameTo(new File(q, key + ".0.1")));
		return key;
	}

	/** waits for the record of type (15 F_ACK, 16 F_RSLT) of key in queue q; its result part */
	static MSG_FWXRESULT result(String q, final int type, final String key) throws Exception {
		File[] fs = EchoKit.waitFiles(new File(dir, "queue/" + q), new FileFilter() {
			public boolean accept(File f) {
				try {
					return f.getName().contains("." + type + ".") && new String(Files.readAllBytes(f.toPath()), 0, 20).trim().equals(key);
				} catch (IOException e) {
					throw new UncheckedIOException(e);
				}
			}
		}, 1, 20000);
		if (fs.length == 0)
			throw new AssertionError("no record " + type + " of " + key + " in " + q);
		MSG_FWXRESULT r = new MSG_FWXRESULT();
		r.fromMessage(Files.readAllBytes(fs[0].toPath()), new MSG_FWXHEADER().getSize());
		return r;
	}
}
