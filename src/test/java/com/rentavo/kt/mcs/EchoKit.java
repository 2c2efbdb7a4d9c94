package com.rentavo.kt.mcs;

import com.rentavo.kt.mcs.net.MCSSelectorThread;
import com.rentavo.kt.mcs.process.MCSClientHome;
import com.rentavo.kt.mcs.process.SmartEchoServer;
import com.rentavo.kt.util.KTProperties;
import com.rentavo.m1.frwx.message.MSG_FWXHEADER;
import com.rentavo.m1.frwx.message.MSG_FWXREQUEST;
import com.rentavo.m1.frwx.xconn.XSource;
import com.rentavo.m1.util.TimeTool;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * Test setup shared by the test classes: an in-process SmartEchoServer on free ports, sessions as
 * MCSClientHome starts them, request records and waits for queue files. Each test class runs in a
 * JVM of its own, so the static state here is that class's.
 */
public class EchoKit {
	/** a grant URL nothing answers: sessions with MASWithoutGrant never fall back to the code's default */
	public static final String NO_GRANT = "http://127.0.0.1:1/catalogs/MAS/recommended/0";
	public static int masPort, storagePort, rcsPort, webPort;

	public static int freePort() throws IOException {
		ServerSocket s = new ServerSocket(0);
		int p = s.getLocalPort();
		s.close();
		return p;
	}

	public static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	/**
	 * starts the echo server on free ports with the given settings ("key=value"); with rcsRoot, its RCS
	 * answers from there, where the MAS and storage grants (catalogs/MAS|FUS-TCSMSG/recommended/0) name this server
	 */
	public static SmartEchoServer startEcho(File rcsRoot, String... settings) throws Exception {
		masPort = freePort();
		storagePort = freePort();
		rcsPort = freePort();
		webPort = freePort();
		KTProperties.global.put("MAS.port", "" + masPort);
		KTProperties.global.put("STORAGE.port", "" + storagePort);
		KTProperties.global.put("RCS.port", "" + rcsPort);
		KTProperties.global.put("ECHOWEB.port", "" + webPort);
		if (rcsRoot != null) {
			grant(rcsRoot, "MAS", masPort);
			grant(rcsRoot, "FUS-TCSMSG", storagePort);
			KTProperties.global.put("RCS.http.root", rcsRoot.getPath());
		}
		for (String kv : settings)
			KTProperties.global.put(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
		final SmartEchoServer server = new SmartEchoServer();
		daemon(new Runnable() {
			public void run() {
				server.startServer();
			}
		});
		return server;
	}

	static void grant(File rcsRoot, String catalog, int port) throws IOException {
		File f = new File(rcsRoot, "catalogs/" + catalog + "/recommended/0");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), ("<Address>127.0.0.1</Address><Port>" + port + "</Port>").getBytes());
	}

	/** the URL of the echo server's RCS grant for catalog (MAS or FUS-TCSMSG) */
	public static String grantURL(String catalog) {
		return "http://127.0.0.1:" + rcsPort + "/catalogs/" + catalog + "/recommended/0";
	}

	/** Connects once the server listens (5 s at most). */
	public static Socket connect(int port) throws Exception {
		for (int i = 0;; i++) {
			try {
				Socket s = new Socket("127.0.0.1", port);
				s.setSoTimeout(5000);
				return s;
			} catch (IOException e) {
				if (i == 50)
					throw e;
				Thread.sleep(100);
			}
		}
	}

	/** MCSClientHome's settings of tag, set to go to the MAS without a grant */
	public static KTProperties home(String tag) {
		String h = MCSClientHome.class.getName() + "[" + tag + "].";
		KTProperties.global.put(h + "MASWithoutGrant", "true");
		KTProperties.global.put(h + "grantURL", NO_GRANT);
		return new KTProperties(MCSClientHome.class.getName(), tag);
	}

	/** starts session 0 of tag (as in MCSClientHome) to the MAS at 127.0.0.1:port, reading source (if not null) */
	public static MCSSelectorThread session(KTProperties home, String tag, XSource source, int port) {
		return session(home, tag, source, "127.0.0.1", port);
	}

	/** starts session 0 of tag (as in MCSClientHome) to the MAS at host:port, reading source (if not null) */
	public static MCSSelectorThread session(KTProperties home, String tag, XSource source, String host, int port) {
		Hashtable<String, Object> ctx = new Hashtable<String, Object>();
		ctx.put("parentProperties", home);
		if (source != null)
			ctx.put("source", source);
		ctx.put("host", host);
		ctx.put("port", port);
		MCSSelectorThread session = new MCSSelectorThread();
		session.config(tag + "#0", ctx);
		session.start();
		return session;
	}

	/** the record (header + request) of a send of key, after the fields every test sets; the caller sets the rest first */
	public static byte[] record(MSG_FWXHEADER hdr, MSG_FWXREQUEST req, String key, String type, String text) {
		hdr.setSeqLocal(key);
		hdr.setFTrnCd("F_REQ");
		hdr.setYmdHmsCrt(TimeTool.ymdhms());
		req.setSeqLocal(key);
		req.setCodeMsgType(type);
		req.setTelnoRcv("01000000001");
		req.setTelnoSnd("0212345678");
		req.setYmdHmsReq(TimeTool.ymdhms());
		req.setMsgCtnt(text);
		return bytes(hdr, req);
	}

	public static byte[] bytes(MSG_FWXHEADER hdr, MSG_FWXREQUEST req) {
		byte[] b = new byte[hdr.getSize() + req.getSize()];
		hdr.toMessage(b, 0);
		req.toMessage(b, hdr.getSize());
		return b;
	}

	/** the files of folder q that filter (if not null) takes, sorted, once there are n of them (or ms pass) */
	public static File[] waitFiles(File q, FileFilter filter, int n, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		File[] fs;
		while ((fs = list(q, filter)).length < n && System.currentTimeMillis() < end)
			Thread.sleep(100);
		Arrays.sort(fs);
		return fs;
	}

	/** what the open file descriptors of this JVM name (Linux): a path, socket:[inode], pipe:[inode] ... */
	public static List<String> openFiles() {
		List<String> names = new ArrayList<String>();
		for (File fd : list(new File("/proc/self/fd"), null))
			try {
				names.add(Files.readSymbolicLink(fd.toPath()).toString());
			} catch (IOException e) {
				// closed meanwhile
			}
		return names;
	}

	/** the sockets this JVM holds open */
	public static int sockets() {
		int n = 0;
		for (String name : openFiles())
			if (name.startsWith("socket:"))
				n++;
		return n;
	}

	/** the files of q that filter accepts, less a writer's temp files (IPCFileQueue's *.tmp, the broker stand-in's .name) */
	static File[] list(File q, FileFilter filter) {
		File[] fs = q.listFiles(f -> !f.getName().endsWith(".tmp") && !f.getName().startsWith(".") && (filter == null || filter.accept(f)));
		return fs == null ? new File[0] : fs;
	}
}
