package com.rentavo.kt.mcs.task;

import static org.junit.Assert.assertEquals;

import com.rentavo.kt.mcs.process.SmartEchoServer;
import com.rentavo.kt.util.KTProperties;
import com.rentavo.m1.frwx.message.MSG_FWXHEADER;
import com.rentavo.m1.frwx.message.MSG_FWXREQUEST;
import com.rentavo.m1.util.TimeTool;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** MCSClientTask as a task runner drives it, against an in-process SmartEchoServer. */
public class MCSClientTaskTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int p = s.getLocalPort();
		s.close();
		return p;
	}

	@Test
	public void taskDrivenByRunnerSendsOneRecord() throws Exception {
		int rcs = freePort(), mas = freePort();
		File grant = new File(tmp.getRoot(), "rcs/catalogs/MAS/recommended/0");
		grant.getParentFile().mkdirs();
		Files.write(grant.toPath(), ("<Address>127.0.0.1</Address><Port>" + mas + "</Port>").getBytes());
		KTProperties.global.put("RCS.http.root", tmp.getRoot().getPath() + "/rcs");
		KTProperties.global.put("RCS.port", "" + rcs);
		KTProperties.global.put("MAS.port", "" + mas);
		KTProperties.global.put("STORAGE.port", "" + freePort());
		KTProperties.global.put("ECHOWEB.port", "" + freePort());
		final SmartEchoServer echo = new SmartEchoServer();
		Thread t = new Thread() {
			public void run() {
				echo.startServer();
			}
		};
		t.setDaemon(true);
		t.start();

		String h = "com.rentavo.kt.mcs.process.MCSClientHome[tasktest].";
		KTProperties.global.put(h + "host", "http://127.0.0.1:" + rcs + "/catalogs/MAS/recommended/0");
		KTProperties.global.put(h + "sessions", "testid/testpw");
		KTProperties.global.put(h + "certFileDir", "mcs_cert");
		KTProperties.global.put(h + "queueSend", "F:snd");
		KTProperties.global.put(h + "fileQueue", "rcv");
		System.setProperty("m1.queue.dir", tmp.getRoot().getPath());
		String key = "T" + System.currentTimeMillis();
		drop(tmp.newFolder("snd"), key);

		MCSClientTask task = new MCSClientTask("tasktest");
		task.init();
		File rcv = new File(tmp.getRoot(), "rcv");
		long end = System.currentTimeMillis() + 20000;
		while (!Arrays.toString(rcv.list()).contains(".16.") && System.currentTimeMillis() < end) {
			if (task.doTask() <= 0)
				task.idle(System.currentTimeMillis());
		}
		task.close();
		echo.stopServer();

		// the ACK (type 15) and the result (type 16) of the record
		int n = 0;
		for (File f : rcv.listFiles()) {
			String type = f.getName().split("\\.")[1];
			if (!type.equals("15") && !type.equals("16"))
				continue;
			byte[] r = Files.readAllBytes(f.toPath());
			assertEquals(key, new String(r, 0, 20).trim());
			assertEquals(type.equals("15") ? "F_ACK" : "F_RSLT", new String(r, 20, 10).trim());
			n++;
		}
		assertEquals(2, n);
		assertEquals(0, new File(tmp.getRoot(), "snd").list().length);
	}

	/** writes one SMS request record (header + request) into the file queue folder */
	static void drop(File q, String key) throws Exception {
		MSG_FWXHEADER hdr = new MSG_FWXHEADER();
		MSG_FWXREQUEST req = new MSG_FWXREQUEST();
		hdr.setSeqLocal(key);
		hdr.setFTrnCd("F_REQ");
		hdr.setYmdHmsCrt(TimeTool.ymdhms());
		req.setSeqLocal(key);
		req.setCodeMsgType("S");
		req.setTelnoRcv("01000000001");
		req.setTelnoSnd("0212345678");
		req.setYmdHmsReq(TimeTool.ymdhms());
		req.setMsgCtnt("hello");
		byte[] b = new byte[hdr.getSize() + req.getSize()];
		hdr.toMessage(b, 0);
		req.toMessage(b, hdr.getSize());
		FileOutputStream o = new FileOutputStream(new File(q, key + ".0.1"));
		o.write(b);
		o.close();
	}
}
