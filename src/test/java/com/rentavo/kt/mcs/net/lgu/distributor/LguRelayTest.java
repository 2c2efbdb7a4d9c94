/*
 * Runs four MCSSocketHandlerLgu variants, each in its own session and queue folder under one
 * class-wide temporary folder; a session starts on first use of its folder, and all sessions are
 * shut down after the last test. Requests are .req files of KEY=value lines, and the handler
 * answers with tab-separated lines in ack.txt and rpt.txt, which the tests poll by MSGKEY. The
 * echo is set to answer with code 0 and report 57, and the code map turns those into 06 and E57.
 */
package com.rentavo.kt.mcs.net.lgu.distributor;

import static com.rentavo.kt.mcs.EchoKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.rentavo.kt.mcs.EchoKit;
import com.rentavo.kt.mcs.net.MCSSelectorThread;
import com.rentavo.kt.util.KTProperties;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The LGU handlers run as MCSClientHome joins them, against an in-process SmartEchoServer. */
public class LguRelayTest {
	static final String HANDLER = "com.rentavo.kt.mcs.net.lgu.distributor.handler.MCSSocketHandlerLgu";

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();
	static String codeMapPath;
	static List<MCSSelectorThread> sessions = new ArrayList<MCSSelectorThread>();

	@BeforeClass
	public static void startEcho() throws Exception {
		Properties g = KTProperties.global;
		// ECHO.* keys left by other test classes are removed first; the keys are copied so that
		// the properties can be changed during the loop.
		for (Object k : new ArrayList<Object>(g.keySet()))
			if (k.toString().startsWith("ECHO."))
				g.remove(k);
		EchoKit.startEcho(null, "ECHO.ack.response=1", "ECHO.ack.0=1", "ECHO.rpt.57=1", "RCS.http.root=" + tmp.getRoot().getPath());
		connect(masPort).close();
		// KT code -> LG U+ code; codeMapPath is read under M1_HOME or the working folder
		File map = tmp.newFile("codemap.json");
		// Traced: the echo's ack code 0 maps to lguSms 06 and its report code 57 maps to E57, the
		// RSLT_CODE values the first test expects.
		Files.write(map.toPath(), "{\"0\":{\"lguSms\":\"06\",\"lguMms\":\"1000\",\"desc\":\"ok\"},\"57\":{\"lguSms\":\"E57\",\"lguMms\":\"M57\",\"desc\":\"x\"}}".getBytes());
		// With M1_HOME unset the base is the working folder, and the map's absolute path is made
		// relative to it.
		codeMapPath = Paths.get(System.getenv().getOrDefault("M1_HOME", ".")).toAbsolutePath().relativize(map.toPath().toAbsolutePath()).toString();
	}

	@Test
	public void eachVariantRelaysARequestAndPutsBackItsAckAndReport() throws Exception {
		for (String variant : new String[] { "Default", "HanaBank", "SamsungCard", "ShinhanBank" }) {
			File q = queue(variant);
			drop(q, "K" + variant, "");
			// The test waits for the report, then reads the ack once, expecting it to be there
			// already.
			String rpt = waitLines(new File(q, "rpt.txt"), "K" + variant, 1).get(0);
			List<String> ack = lines(new File(q, "ack.txt"), "K" + variant);
			assertEquals(1, ack.size());
			// Only the ShinhanBank variant writes SNDR, with the jobId SHB01 set in start.
			String sndr = variant.equals("ShinhanBank") ? "SNDR=SHB01\t" : "";
			assertTrue(ack.get(0), ack.get(0).matches("MSGKEY=K" + variant + "\tPROC_TYPE=ACK\tROUTE_ID=testid\tRPTDATE=\\d{14}\tRSLT_CODE=06\tSENDDATE=\\d{14}\t" + sndr + "TELCO=.*"));
			assertTrue(rpt, rpt.matches("MSGKEY=K" + variant + "\tPROC_TYPE=RPT\tROUTE_ID=testid\tRPTDATE=\\d{14}\tRSLT_CODE=E57\tSENDDATE=\\d{14}\t" + sndr + "TELCO=\\w+"));
			// committed: the request is neither waiting nor held
			assertFalse(new File(q, "K" + variant + ".req").exists());
			assertFalse(new File(q, "hold-testid/K" + variant + ".req").exists());
		}
	}

	@Test
	public void shinhanBankRefusesARequestInItsLimitTimes() throws Exception {
		File q = queue("ShinhanBank");
		// 00:00 to 24:00 covers the whole day, so the request falls inside the limit at any run
		// time; it gets an RPT with -1 and no ACK.
		drop(q, "W1", "LIMIT_START_TIME=00:00\nLIMIT_END_TIME=24:00\n");
		String rpt = waitLines(new File(q, "rpt.txt"), "W1", 1).get(0);
		assertTrue(rpt, rpt.contains("\tPROC_TYPE=RPT\t") && rpt.contains("\tRSLT_CODE=-1\t"));
		assertEquals(0, lines(new File(q, "ack.txt"), "W1").size());
	}

	@Test
	public void aDuplicateMsgkeyIsNotSentTwice() throws Exception {
		File q = queue("Default");
		drop(q, "D1", "");
		waitLines(new File(q, "rpt.txt"), "D1", 1);
		drop(q, "D1", "");
		// The second request of D1 gets a second report with -7, while ack.txt keeps a single D1
		// line.
		String rpt = waitLines(new File(q, "rpt.txt"), "D1", 2).get(1);
		assertTrue(rpt, rpt.contains("\tRSLT_CODE=-7\t"));
		assertEquals(1, lines(new File(q, "ack.txt"), "D1").size());
	}

	@AfterClass
	public static void stop() {
		for (MCSSelectorThread st : sessions)
			st.shutdown();
		System.clearProperty("kt.class");
	}

	/** The queue folder of a running MCSSocketHandlerLgu<variant> session, started at first use. */
	static File queue(String variant) throws Exception {
		File q = new File(tmp.getRoot(), variant);
		// The folder's existence marks a started session; start asserts mkdir, so it cannot run
		// twice for one variant.
		if (!q.exists())
			sessions.add(start(variant, q));
		return q;
	}

	/** Session 0 of tag q.getName() as MCSClientHome sets it up, with kt.class MCSSocketHandlerLgu<variant>. */
	static MCSSelectorThread start(String variant, File q) throws Exception {
		assertTrue(q.mkdir());
		String tag = q.getName();
		Properties g = KTProperties.global;
		String h = "com.rentavo.kt.mcs.net.MCSSocketHandler[" + tag + "].";
		g.setProperty(h + "queueType", "0");
		g.setProperty(h + "procId", "p" + tag);
		g.setProperty(h + "serviceCH", "SMS");
		g.setProperty(h + "vendor", "KT");
		g.setProperty(h + "pubMemId", "m" + tag);
		g.setProperty(h + "pubMemSize", "4096");
		g.setProperty(h + "queueUrl", q.getPath());
		g.setProperty(h + "codeMapPath", codeMapPath);
		g.setProperty(h + "jobId", "SHB01");
		String s = MCSSelectorThread.class.getName() + "[" + tag + "#0].";
		g.setProperty(s + "loginId", "testid");
		g.setProperty(s + "loginPwd", "testpw");
		g.setProperty(s + "ipcBufNum", "0");
		g.setProperty(s + "certFile", "mcs_cert/testid.cert");
		// kt.class is overwritten for each variant, and the session is built right after it is
		// set.
		System.setProperty("kt.class", HANDLER + variant);
		return session(home(tag), tag, null, masPort);
	}

	/** A request as a user drops it: written under another name, then renamed to *.req. */
	static void drop(File q, String msgkey, String more) throws IOException {
		String reqdate = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		File f = new File(q, msgkey + ".tmp");
		Files.write(f.toPath(), ("MSGKEY=" + msgkey + "\nREQDATE=" + reqdate
				+ "\nPHONE=01012345678\nCALLBACK=0212345678\nMSG=hello\n" + more).getBytes(StandardCharsets.UTF_8));
		// The rename makes the complete file appear as .req at once.
		assertTrue(f.renameTo(new File(q, msgkey + ".req")));
	}

	static List<String> waitLines(File f, String msgkey, int n) throws Exception {
		// 100 polls 100 ms apart give about 10 s before the test fails.
		for (int i = 0; i < 100; i++) {
			List<String> lines = lines(f, msgkey);
			if (lines.size() >= n)
				return lines;
			Thread.sleep(100);
		}
		throw new AssertionError("no " + n + " lines of " + msgkey + " in " + f);
	}

	/** The result lines of one MSGKEY. */
	static List<String> lines(File f, String msgkey) throws IOException {
		// Only lines starting with MSGKEY=<key> and a tab count, so D1 does not match a line of
		// D10; a missing file gives an empty list.
		List<String> r = new ArrayList<String>();
		if (f.exists())
			for (String l : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
				if (l.startsWith("MSGKEY=" + msgkey + "\t"))
					r.add(l);
		return r;
	}
}
