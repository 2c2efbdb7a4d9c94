/*
 * Starts a client process. main takes the config tag, host and port from the command line, lets
 * the properties for that tag override them, opens an optional source queue through a handler
 * class chosen by reflection, and fills a context Dictionary shared by all sessions. It then
 * creates one MCSSelectorThread per session, each tagged with the config tag, '#' and its index.
 * It stores per-session login, buffer number and certificate path in KTProperties.global and
 * starts the threads two seconds apart. A MonitorThread reports terminated selector threads, this
 * class serves as the shutdown hook, and main then idles, logging each change of day.
 */
package com.rentavo.kt.mcs.process;

import com.rentavo.kt.mcs.net.MCSSelectorThread;
import com.rentavo.kt.util.KTProperties;
import com.rentavo.kt.util.Log4jConf;
import com.rentavo.m1.frwx.xconn.XSource;
import com.rentavo.m1.util.LoggerOutputStream;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class MCSClientHome extends Thread {

	private static int BUFFER_SIZE = 1024 * 10;
	static KTProperties props = null;
	static String patAccept = "*";
	static String patReject = "*";
	/**
	 * Filled by main with one thread per session before MonitorThread starts; read by the monitor
	 * and by the shutdown hook.
	 */
	static ArrayList selectThreads = new ArrayList();
	static MonitorThread monitorThread = null;
	// hostUrl 목록 (multiGrantHostMode 사용 시)
	private static ArrayList<String> grantHostUrlList = new ArrayList<String>();

	/**
	 * Shutdown-hook body: asks each selector thread in selectThreads to shut down, then interrupts
	 * the monitor if it was started; the message goes to System.out, which main has redirected to
	 * the logger.
	 */
	public void run() {
	    Iterator itor = selectThreads.iterator();
	    
	    while (itor.hasNext()) {
            MCSSelectorThread selectorThread = (MCSSelectorThread) itor.next();
            selectorThread.shutdown();
        }
	    
	    if (monitorThread != null) {
	        monitorThread.interrupt();
	    }
	    System.out.println("SHUTDOWN BY SYSTEM SIGNAL");
	    super.run();
	}
	
	public static void main(String[] args) {
		// Positional arguments are config tag, host and port; missing ones fall back to "noname",
		// "noname" and 80, and the properties read below may override host and port.
		String configTag = args.length > 0 ? args[0] : "noname";
		String host = args.length > 1 ? args[1] : "noname";
		int port = args.length > 2 ? Integer.parseInt(args[2]) : 80;

		Log4jConf.config(configTag);
		Logger logger = Logger.getRootLogger();

		// Redirected after Log4j is configured, so text on stdout and stderr, including the
		// shutdown-hook message, ends up in the log.
		System.setErr(new PrintStream(new LoggerOutputStream("STDERR")));
		System.setOut(new PrintStream(new LoggerOutputStream("STDOUT")));

		KTProperties props = new KTProperties(MCSClientHome.class.getName(), configTag);
		Boolean multiGrantHostMode = Boolean.parseBoolean(props.getProperty("multiGrantHostMode", "false"));
		String sessionConf = props.getProperty("sessions", "");
		String[] sessions = sessionConf.equals("") ? null : sessionConf.split(",");
		// Defaults to the number of configured sessions, or 1 when none: sessions "a/x,b/y" gives
		// 2 unless MaxSessions is set.
		int mxSessions = props.getProperty("MaxSessions", sessions != null && sessions.length > 0 ? sessions.length : 1);
		String qnmSnd = props.getProperty("queueSend", "");
		host = props.getProperty("host", host);
		port = props.getProperty("port", port);

		boolean bFileQ = false;
		// An "F:" prefix marks a file queue and is stripped, so "F:inq" opens queue "inq" with
		// isFileQueue true.
		if (qnmSnd.startsWith("F:")) {
			bFileQ = true;
			qnmSnd = qnmSnd.substring(2);
		}

		Runtime.getRuntime().addShutdownHook(new MCSClientHome());
		logger.info("STARTING... " + configTag + " " + port + " >>>>>");

		Dictionary ctx;
		ctx = new Hashtable();
		ctx.put("parentProperties", props);

		try {
			XSource source = MCSClientHome.createProcessSource(props, qnmSnd, bFileQ);

			if (source != null) {
				source.init(qnmSnd);
				// A negative result from open ends startup before any selector thread exists.
				if (source.open(source.getTimeout()) < 0) {
					logger.info("OPEN SOURCE QUEUE... " + qnmSnd + " error! ");
					return;
				}
				ctx.put("source", source);
			}
		} catch (Exception ex) {
			logger.error("source queue creation.", ex);
			return;
		}

        if(!multiGrantHostMode) {
            ctx.put("host", host);
            ctx.put("port", port);
        } else {
            // String.split drops trailing empty strings, so "," yields an empty array and is
            // caught here, while "a,,b" yields an empty middle entry that the loop catches.
            String[] hostInfoList = host.split(",");
            if(hostInfoList.length == 0) {
                logger.error("[ERR] 접속정보 미입력. .host=" + host);
                return;
            }
            
            for (String hostUrl : hostInfoList) {
                if("".equals(hostUrl)) {
                    logger.error("[ERR] host서버 정보가 누락되어 있습니다. 프로세스를 종료합니다."
                            + " @접속정보=["+ host + "]"
                            + " @예제=['hostUrl＿1','hostUrl＿2','hostUrl＿3','hostUrl＿4']"
                            );
                    return;
                }
                grantHostUrlList.add(hostUrl);
            }
            
            ctx.put("multiGrantHostMode", multiGrantHostMode);
            // In this mode the "host" entry is the list of URLs instead of a String, and
            // "multiGrantHostMode" is put only in this branch.
            ctx.put("host", grantHostUrlList);
            ctx.put("port", port);
        }

		for (int s = 0; s < mxSessions; s++) {
		    MCSSelectorThread xst = new MCSSelectorThread();
			xst.config(configTag + "#" + s, ctx);

			if (sessions != null && sessions.length > s) {
				// Each entry is split at its first slash: "abc/xyz" gives login "abc" and password
				// "xyz", and an entry without a slash gives two empty strings. When MaxSessions
				// exceeds the entry count, the extra sessions get no values here.
				int pos = sessions[s].indexOf("/");
				String loginid = pos >= 0 ? sessions[s].substring(0, pos) : "";
				String loginpwd = pos >= 0 ? sessions[s].substring(pos + 1) : "";
				// Keys are the selector class name plus "[tag#index]", the same tag passed to
				// config above, so each thread's values are kept apart.
				KTProperties.global.put(xst.getClass().getName() + "[" + configTag + "#" + s + "]" + ".loginId", loginid);
				KTProperties.global.put(xst.getClass().getName() + "[" + configTag + "#" + s + "]" + ".loginPwd", loginpwd);
				// IPC 서버 운영 시 클라이언트 접속 번호를 전달하기 위해 사용.
				KTProperties.global.put(xst.getClass().getName() + "[" + configTag + "#" + s + "]" + ".ipcBufNum", "" + s);
				
                // With certFileDir unset, login "abc" maps to "./abc.cert" on a system whose
                // separator is '/'.
                String certFile = new File( props.getProperty("certFileDir", ".") )
                        .getPath()+File.separatorChar+loginid+".cert";
                KTProperties.global.put(xst.getClass().getName() + "[" + configTag + "#" + s + "]" + ".certFile", certFile);

			}

			selectThreads.add(xst);
		}

		// Started only after selectThreads is fully built, so its iteration never sees the list
		// change.
		monitorThread = new MonitorThread();
		monitorThread.start();
		for (int i = 0; i < selectThreads.size(); i++) {
		    ((MCSSelectorThread) selectThreads.get(i)).start();
			try {
				// Staggers start-up by two seconds per thread; four sessions take about eight
				// seconds to start.
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		int d0 = cal.get(Calendar.DAY_OF_YEAR);
		int d1;

		// Keeps main alive; the day-of-year comparison only adds a log line at each change of
		// date.
		while (true) {
			cal.setTimeInMillis(System.currentTimeMillis());
			d1 = cal.get(Calendar.DAY_OF_YEAR);
			if (d0 != d1) {
				logger.info("날짜변경. 로그 푸시. " + cal.toString());
				d0 = d1;
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				logger.error("main", e);
			}
		}
	}

	static XSource createProcessSource(KTProperties prop, String qnm, boolean isFileQueue) throws Exception {
		String hClsNm = System.getProperty("kt.class", "com.rentavo.kt.mcs.net.MCSSocketHandler");
		// The handler class comes from the kt.class system property; its static
		// createProcessSource(KTProperties, String, Boolean) is invoked with a null receiver, and
		// any lookup or invocation failure propagates to main, which logs it and returns.
		Class c = Class.forName(hClsNm);
		Method m = c.getDeclaredMethod("createProcessSource", new Class[] { KTProperties.class, String.class, Boolean.class });
		Object r = m.invoke(null, new Object[] { prop, qnm, new Boolean(isFileQueue) });
		return (XSource) r;
	}

	static class MonitorThread extends Thread {
		public MonitorThread() {
		}

		public void run() {
			Logger logger = Logger.getRootLogger();

			while (true) {
				ArrayList selectThreads = MCSClientHome.selectThreads;
				for (Iterator sitor = selectThreads.iterator(); sitor.hasNext();) {
				    MCSSelectorThread selectorThread = (MCSSelectorThread) sitor.next();
					// Only reports terminated threads; nothing here restarts them.
					if (selectorThread.getState() == State.TERMINATED) {
						logger.error("THREAD [" + selectorThread.getConfigTag() + "] is TERMINATED.");
					}
				}

				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					logger.error("", e);
				}
			}
		}
	}
}
