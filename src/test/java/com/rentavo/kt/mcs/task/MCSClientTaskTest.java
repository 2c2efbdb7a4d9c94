package com.rentavo.kt.mcs.task;

import static com.rentavo.kt.mcs.EchoKit.*;
import static org.junit.Assert.assertEquals;

import com.rentavo.kt.mcs.process.SmartEchoServer;
import com.rentavo.kt.util.KTProperties;
import com.rentavo.m1.frwx.message.MSG_FWXHEADER;
import com.rentavo.m1.frwx.message.MSG_FWXREQUEST;
import com.rentavo.m1.frwx.task.AbstractTask;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** MCSClientTask and MCSSessionTask as a task runner drives them, against an in-process SmartEchoServer. */
public class MCSClientTaskTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void taskDrivenByRunnerSendsOneRecord() throws Exception {
		sendsOneRecord("tasktest", false);
	}

	@Test
	public void sessionTaskDrivenByRunnerSendsOneRecord() throws Exception {
		sendsOneRecord("sesstest", true);
	}

	/** MASWithoutGrant and multiGrantHostMode: nothing listens at host:port, the session takes the MAS grantURL grants */
	@Test
	public void refusedDirectConnectGoesThroughTheGrantList() throws Exception {
		sendsOneRecord("multitest", false, "MASWithoutGrant=true", "multiGrantHostMode=true", "host=127.0.0.1", "port=" + freePort(),
				"reconnectInterval=300");
	}

	/** an MCSSessionTask whose MAS host name doesn't resolve tries it again at each reconnectInterval */
	@Test
	public void sessionTaskTriesAnUnknownHostAgain() throws Exception {
		String h = "com.rentavo.kt.mcs.process.MCSClientHome[nohost].";
		KTProperties.global.put(h + "MASWithoutGrant", "true");
		KTProperties.global.put(h + "host", "nohost.invalid");
		KTProperties.global.put(h + "queueSend", "F:nohost");
		KTProperties.global.put("com.rentavo.kt.mcs.net.MCSSessionTask[nohost].reconnectInterval", "100");
		System.setProperty("m1.queue.dir", tmp.getRoot().getPath());
		AbstractTask task = MCSClientTaskRunner.sessionTask("nohost");
		task.init();
		for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end;)
			task.doTask();
		task.close();
	}

	/** MCSClientTask, or the MCSSessionTask that the runner configures, sends a record of tag's queue (with MCSClientHome's settings "key=value") */
	void sendsOneRecord(String tag, boolean session, String... settings) throws Exception {
		final SmartEchoServer echo = startEcho(new File(tmp.getRoot(), "rcs"));

		String h = "com.rentavo.kt.mcs.process.MCSClientHome[" + tag + "].";
		KTProperties.global.put(h + "host", grantURL("MAS"));
		KTProperties.global.put(h + "grantURL", grantURL("MAS"));
		KTProperties.global.put(h + "sessions", "testid/testpw");
		KTProperties.global.put(h + "loginId", "testid");
		KTProperties.global.put(h + "certFileDir", "mcs_cert");
		KTProperties.global.put(h + "certFile", "mcs_cert/testid.cert");
		// queues of the tag's own: the sessions of a task run on after close
		KTProperties.global.put(h + "queueSend", "F:" + tag);
		KTProperties.global.put(h + "fileQueue", tag + "rcv");
		for (String kv : settings)
			KTProperties.global.put(h + kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
		System.setProperty("m1.queue.dir", tmp.getRoot().getPath());
		String key = "T" + System.currentTimeMillis();
		drop(tmp.newFolder(tag), key);

		AbstractTask task = session ? MCSClientTaskRunner.sessionTask(tag) : new MCSClientTask(tag);
		task.init();
		File rcv = new File(tmp.getRoot(), tag + "rcv");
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
		assertEquals(0, new File(tmp.getRoot(), tag).list().length);
	}

	/** writes one SMS request record (header + request) into the file queue folder */
	static void drop(File q, String key) throws Exception {
		Files.write(new File(q, key + ".0.1").toPath(), record(new MSG_FWXHEADER(), new MSG_FWXREQUEST(), key, "S", "hello"));
	}
}
