/*
 * Builds a pool of selector threads that all share one context holding the host, the port and the
 * queue source named by the queueSend setting. init must run first: it loads the settings, makes
 * the source through a static factory found by reflection, and stores each session's login details
 * in KTProperties.global under a per-thread key. doTask only starts threads that init put in
 * selectThreads, so calling it first does nothing.
 */
package com.rentavo.kt.mcs.task;

import com.rentavo.kt.mcs.net.MCSSelectorThread;
import com.rentavo.kt.mcs.process.MCSClientHome;
import com.rentavo.kt.util.KTProperties;
import com.rentavo.m1.frwx.task.AbstractTask;
import com.rentavo.m1.frwx.xconn.XSource;
import com.rentavo.m1.util.LoggerOutputStream;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Dictionary;
import java.util.Hashtable;

/**
 * Opens one send-queue source and prepares one selector thread per session in init. Each doTask
 * call starts any of those threads not started yet, then pauses.
 */
public class MCSClientTask extends AbstractTask {

	/**
	 * Filled once by init and read by doTask; a thread's place in this list equals its session
	 * index s.
	 */
	ArrayList<MCSSelectorThread> selectThreads = new ArrayList<MCSSelectorThread>();

	public MCSClientTask(String configTag) {
		super(configTag);
	}

	/**
	 * The factory class comes from the kt.class system property, default MCSSocketHandler. It must
	 * declare a static createProcessSource(KTProperties, String, Boolean), because invoke is given
	 * a null receiver and getDeclaredMethod matches the boxed Boolean type, not primitive boolean.
	 */
	XSource createProcessSource(KTProperties prop, String qnm, boolean isFileQueue) throws Exception {
		String hClsNm = System.getProperty("kt.class", "com.rentavo.kt.mcs.net.MCSSocketHandler");
		Class c = Class.forName(hClsNm);
		
		Method	m = c.getDeclaredMethod("createProcessSource", KTProperties.class, String.class, Boolean.class);
		Object	r = m.invoke(null, prop, qnm, new Boolean(isFileQueue));
		
		return (XSource) r;
	}

	public void init() {
		String configTag = getConfigTag();
		// This replaces System.err and System.out for the whole JVM, not just this task, so later
		// console output from any code goes to these logger streams.
		System.setErr(new PrintStream(new LoggerOutputStream("STDERR")));
		System.setOut(new PrintStream(new LoggerOutputStream("STDOUT")));

		KTProperties props = new KTProperties(MCSClientHome.class.getName(), configTag);

		String sessionConf = props.getProperty("sessions", "");
		// An empty setting gives null rather than a one-element array. For example, "a/1,b/2"
		// gives two entries, so MaxSessions defaults to 2; with no sessions it defaults to 1.
		String[] sessions = sessionConf.equals("") ? null : sessionConf.split(",");
		int mxSessions = props.getProperty("MaxSessions", (sessions != null && sessions.length > 0) ? sessions.length : 1);

		String qnmSnd = props.getProperty("queueSend", "");
		
		String host = props.getProperty("host", "127.0.0.1");
		int port = props.getProperty("port", 24048);

		boolean bFileQ = false;
		// An "F:" prefix marks a file queue and is removed, so "F:outq" opens "outq" with bFileQ
		// true.
		if (qnmSnd.startsWith("F:")) {
			bFileQ = true;
			qnmSnd = qnmSnd.substring(2);
		}

		INFO("STARTING... " + configTag + " " + port + " >>>>>");

		Dictionary<String, Object> ctx = new Hashtable<String, Object>();
		ctx.put("parentProperties", props);
		try {
			XSource source = createProcessSource(props, qnmSnd, bFileQ);
			if (source != null) {
				source.init(qnmSnd);
				// A negative open result returns before the loop, so no threads are created; a
				// null source only leaves "source" out of ctx, and threads are still built.
				if (source.open(source.getTimeout()) < 0) {
					INFO("OPEN SOURCE QUEUE... " + qnmSnd + " error! ");
					return;
				}

				ctx.put("source", source);
			}
		} catch (Exception ex) {
			ERROR("source queue creation.", ex);
			return;
		}

		ctx.put("host", host);
		ctx.put("port", port);

		// If MaxSessions is larger than the number of session entries, the extra threads get no
		// login keys in KTProperties.global.
		for (int s = 0; s < mxSessions; s++) {
			MCSSelectorThread xst = new MCSSelectorThread();

			xst.config(configTag + "#" + s, ctx);

			if (sessions != null && sessions.length > s) {
					// The entry is split at the first slash, so "abc/x/y" gives login "abc" and
					// password "x/y"; an entry with no slash gives two empty strings.
					int pos = sessions[s].indexOf("/");
					String loginid = (pos >= 0 ? sessions[s].substring(0, pos) : "");
					String loginpwd = (pos >= 0 ? sessions[s].substring(pos + 1) : "");

					KTProperties.global.put(xst.getClass().getName() + "[" + (configTag + "#" + s) + "].loginId", loginid);
					KTProperties.global.put(xst.getClass().getName() + "[" + (configTag + "#" + s) + "].loginPwd", loginpwd);
					KTProperties.global.put(xst.getClass().getName() + "[" + (configTag + "#" + s) + "].ipcBufNum", "" + s);

					// For example, certFileDir "." and login "abc" give "./abc.cert" on a system
					// where '/' is the separator.
					String certFile = (new File(props.getProperty("certFileDir", "."))).getPath() + File.separatorChar + loginid + ".cert";
					KTProperties.global.put(xst.getClass().getName() + "[" + (configTag + "#" + s) + "].certFile", certFile);
			}

			selectThreads.add(xst);
		}
	}

	public void close() {
	}

	/**
	 * A started thread has left the NEW state, so calling this again never restarts it and only
	 * starts threads still waiting; each start is followed by a 2-second pause.
	 */
	public int doTask() {
		for (int i = 0; i < selectThreads.size(); i++) {
			if (selectThreads.get(i).getState() == Thread.State.NEW) {
				selectThreads.get(i).start();

				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		int d0 = cal.get(Calendar.DAY_OF_YEAR);

		cal.setTimeInMillis(System.currentTimeMillis());
		int d1 = cal.get(Calendar.DAY_OF_YEAR);

		if (d0 != d1) {
			INFO("날짜변경. 로그 푸시. " + cal.toString());
		}

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			ERROR("main", e);
		}

		return 0;
	}

	public int idle(long t) {
		return 0;
	}
}
