package com.rentavo.kt.mcs.process;

import static org.junit.Assert.assertTrue;

import com.rentavo.kt.util.KTProperties;
import com.rentavo.m1.frwx.message.MSG_FWXHEADER;
import com.rentavo.m1.frwx.message.MSG_FWXREQUEST;
import com.rentavo.m1.frwx.message.MSG_FWXREQUEST_MMS;
import com.rentavo.m1.frwx.message.MSG_FWXRESULT;
import com.rentavo.m1.ipc.IPCFileQueue;
import com.rentavo.m1.util.TimeTool;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * MCSClientHome tag "t" in this JVM, its queues under a temporary folder, against an in-process
 * SmartEchoServer on free ports (RCS answers from a temporary root).
 */
class MCSClientHomeKit {
	static final String HOME = "com.rentavo.kt.mcs.process.MCSClientHome[t].";
	static File dir;
	static int masPort;

	static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int p = s.getLocalPort();
		s.close();
		return p;
	}

	/** starts the echo server, with the given ECHO.* settings ("key=value") */
	static void startEcho(String... echo) throws Exception {
		dir = Files.createTempDirectory("mcs").toFile();
		masPort = freePort();
		int storage = freePort(), rcs = freePort();
		File cat = new File(dir, "rcs/catalogs");
		new File(cat, "MAS/recommended").mkdirs();
		new File(cat, "FUS-TCSMSG/recommended").mkdirs();
		Files.write(new File(cat, "MAS/recommended/0").toPath(), ("<Address>127.0.0.1</Address><Port>" + masPort + "</Port>").getBytes());
		Files.write(new File(cat, "FUS-TCSMSG/recommended/0").toPath(), ("<Address>127.0.0.1</Address><Port>" + storage + "</Port>").getBytes());
		KTProperties.global.put("MAS.port", "" + masPort);
		KTProperties.global.put("STORAGE.port", "" + storage);
		KTProperties.global.put("RCS.port", "" + rcs);
		KTProperties.global.put("ECHOWEB.port", "" + freePort());
		KTProperties.global.put("RCS.http.root", cat.getParent());
		for (String kv : echo)
			KTProperties.global.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
		final SmartEchoServer server = new SmartEchoServer();
		daemon(new Runnable() {
			public void run() {
				server.startServer();
			}
		});
		System.setProperty(IPCFileQueue.QUEUE_DIR, new File(dir, "queue").getPath());
		set("host", "http://127.0.0.1:" + rcs + "/catalogs/MAS/recommended/0");
		set("grantURL", "http://127.0.0.1:" + rcs + "/catalogs/MAS/recommended/0");
		set("grantStorageURL", "http://127.0.0.1:" + rcs + "/catalogs/FUS-TCSMSG/recommended/0");
		set("sessions", "testid/testid!");
		set("certFileDir", "mcs_cert");
		set("queueSend", "F:snd");
		set("fileQueue", "rcv");
	}

	static void set(String key, String value) {
		KTProperties.global.put(HOME + key, value);
	}

	static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	/** MCSClientHome.main never returns: it runs until the JVM ends */
	static void startHome() {
		daemon(new Runnable() {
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
		hdr.setSeqLocal(key);
		hdr.setFTrnCd("F_REQ");
		hdr.setYmdHmsCrt(TimeTool.ymdhms());
		req.setSeqLocal(key);
		req.setCodeMsgType(type);
		req.setTelnoRcv("01000000001");
		req.setTelnoSnd("0212345678");
		req.setYmdHmsReq(TimeTool.ymdhms());
		req.setAvailableBetween("000000000000");
		req.setMsgCtnt(text);
		req.setMMSMsgCtnt("본문 " + text);
		if (file != null) {
			req.setMMSBasePath(new File(file).getParent() + "/");
			req.setMMSFile1(new File(file).getName());
		}
		int size = mms ? req.getSize() : new MSG_FWXREQUEST().getSize();
		hdr.setCtntLen("" + size);
		byte[] b = new byte[hdr.getSize() + req.getSize()];
		hdr.toMessage(b, 0);
		req.toMessage(b, hdr.getSize());
		File q = new File(dir, "queue/snd");
		q.mkdirs();
		File tmp = new File(q, key + ".tmp");
		Files.write(tmp.toPath(), Arrays.copyOf(b, hdr.getSize() + size));
		assertTrue(tmp.renameTo(new File(q, key + ".0.1")));
		return key;
	}

	/** waits for the record of type (15 F_ACK, 16 F_RSLT) of key in queue q; its result part */
	static MSG_FWXRESULT result(String q, int type, String key) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			File[] fs = new File(dir, "queue/" + q).listFiles();
			for (int i = 0; fs != null && i < fs.length; i++) {
				byte[] b = Files.readAllBytes(fs[i].toPath());
				if (fs[i].getName().contains("." + type + ".") && new String(b, 0, 20).trim().equals(key)) {
					MSG_FWXRESULT r = new MSG_FWXRESULT();
					r.fromMessage(b, new MSG_FWXHEADER().getSize());
					return r;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no record " + type + " of " + key + " in " + q);
	}
}
