/*
 * Runs a stress-test echo server: the constructor reads ECHO settings and builds weighted ack and
 * report code tables, and startServer launches the RCS, MAS, storage and web components on their
 * own threads, each given this instance, then blocks joining them. Callers of the synchronized
 * increment methods record the first and latest message times. The run loop wakes every timeout
 * milliseconds and, once the total stops changing between two wakes, logs per-login and overall
 * counts and TPS, then resets the counters. stopServer, also called by a JVM shutdown hook, ends
 * that loop, which then interrupts the component threads.
 */
package com.rentavo.kt.mcs.process;

import com.rentavo.kt.mcs.net.NewMASSocketEcho;
import com.rentavo.kt.util.Log4jConf;
import com.rentavo.m1.util.ClassProperties;
import com.rentavo.m1.util.LoggerOutputStream;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class SmartEchoServer extends Thread {
	private static final Logger logger = Logger.getLogger(SmartEchoServer.class);
	
	/**
	 * Epoch milliseconds of the first and latest counted message since startup or the last
	 * summary; both are 0 after a reset.
	 */
	public volatile long startTime = 0L;
	public volatile long finishTime = 0L;
	public volatile long smsCount  = 0L;
	public volatile long lmsCount  = 0L;
	public volatile long mmsCount  = 0L;
	
	private SmartEchoRCS rcs = null;
	private SmartEchoMAS mas = null;
	private SmartEchoStorage storage = null;
	private SmartEchoWebServer web = null;
	
	private Thread rcsThread = null;
	private Thread masThread = null;
	private Thread storageThread = null;
	private Thread smartEchoThread = null;
	private Thread smartEchoWebThread = null;
	
	private volatile boolean isStop = false;
	
	private ClassProperties props = null;
	public long timeout = 1000L;
	public long ackDelay = 0L;
	public long rptDelay = 0L;
	
	public int ackSkip = 0;
	public int ackResponse = 1;
	
	public int ackMax = 0;
	public int rptMax = 0;
	
	/**
	 * Maps slot index 0..ackMax-1 to an ack code; a code with weight w fills w consecutive slots,
	 * so a lookup by a slot in [0, ackMax) yields codes in proportion to their weights.
	 */
	public Map<Integer, String> ackConfigMap = new HashMap<Integer, String>();
	public Map<Integer, String> rptConfigMap = new HashMap<Integer, String>();
	
	public EchoCdrIdStatistics statistics = new EchoCdrIdStatistics();
	public EchoSendMessage message = new EchoSendMessage();
	
	/**
	 * Used as a concurrent set of connected sessions, keyed and valued by the same object; the
	 * summary iterates it.
	 */
	public Map<NewMASSocketEcho, NewMASSocketEcho> masEchoMap = new ConcurrentHashMap<NewMASSocketEcho, NewMASSocketEcho>();
	
	private int hourOfDay;
	/**
	 * Day last seen by the run loop; a change clears the statistics.
	 */
	private int dayOfYear;
	
	public SmartEchoServer() {
		props = new ClassProperties("ECHO");
		timeout = props.getProperty("summary.timeout", timeout);
		ackSkip = props.getProperty("ack.skip", ackSkip);
		ackResponse = props.getProperty("ack.response", ackResponse);
		ackDelay = props.getProperty("ack.delay", ackDelay);
		rptDelay =  props.getProperty("rpt.delay", rptDelay);
		
		// each ECHO.ack.<code> / ECHO.rpt.<code> value is a weight: that many slots are filled with the code
		Properties global = props.global;
		for (Map.Entry<Object, Object> entryItem : global.entrySet()) {
			String key = entryItem.getKey().toString();
			
			if (key.startsWith("ECHO.ack.")) {
				if (key.equals("ECHO.ack.delay") ||
					key.equals("ECHO.ack.skip") ||
					key.equals("ECHO.ack.response")) {
					continue;
				}
				
				// A non-numeric weight throws NumberFormatException and aborts construction.
				int ackProb = Integer.parseInt(global.getProperty(key));
				// Drops the 9-character "ECHO.ack." prefix, so "ECHO.ack.200" yields code "200".
				String ackCode = key.substring(9);
				
				// Example: weights ack.0=7 then ack.1=3 give slots 0-6 to "0" and 7-9 to "1", and
				// ackMax=10. Properties iteration order is unspecified, so slot layout can vary
				// while proportions stay the same.
				for (int i = ackMax, m = ackMax + ackProb; i < m; i++) {
					ackConfigMap.put(i, ackCode);
				}
				ackMax += ackProb;
			}
			if (key.startsWith("ECHO.rpt.")) {
				if (key.equals("ECHO.rpt.delay")) {
					continue;
				}
				
				int rptProb = Integer.parseInt(global.getProperty(key));
				String rptCode = key.substring(9);
				
				for (int i = rptMax, m = rptMax + rptProb; i < m; i++) {
					rptConfigMap.put(i, rptCode);
				}
				rptMax += rptProb;
			}
		}
		
		// With no weighted codes configured, a single slot holding "0" keeps the range [0, ackMax)
		// non-empty.
		if (ackConfigMap.size() == 0) {
			ackConfigMap.put(0, "0");
			ackMax = 1;
		}
		if (rptConfigMap.size() == 0) {
			rptConfigMap.put(0, "0");
			rptMax = 1;
		}
		
		Calendar calendar = Calendar.getInstance();
		hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
		dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
	}

	public synchronized void addMASSocketEcho(NewMASSocketEcho masSocketEcho) {
		masEchoMap.put(masSocketEcho, masSocketEcho);
	}
	
	public synchronized void removeMASSocketEcho(NewMASSocketEcho masSocketEcho) {
		masEchoMap.remove(masSocketEcho);
	}
	
	public void startServer() {
		// The hook only raises the stop flag; the run loop notices it after its current sleep.
		Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
			@Override
			public void run() {
				System.out.println("SHUTDOWN BY SYSTEM SIGNAL");
				stopServer();
			}
		}));
		
		rcs = new SmartEchoRCS(this);
		rcsThread = new Thread(rcs);
		rcsThread.setName("RCS");
		rcsThread.start();

		mas = new SmartEchoMAS(this);
		masThread = new Thread(mas);
		masThread.setName("MAS");
		masThread.start();

		storage = new SmartEchoStorage(this);
		storageThread = new Thread(storage);
		storageThread.setName("STORAGE");
		storageThread.start();

		web = new SmartEchoWebServer(this);
		smartEchoWebThread = new Thread(web);
		smartEchoWebThread.start();
		
		smartEchoThread = new Thread(this);
		smartEchoThread.start();
		
		// Keeps the calling thread blocked until every component thread has ended.
		try {
			rcsThread.join();
			masThread.join();
			storageThread.join();
			smartEchoThread.join();
			smartEchoWebThread.join();
		} catch (InterruptedException e) {
			logger.error("", e);
		}
	}
	
	public void stopServer() {
		isStop = true;
	}
	
	public synchronized void incrementSMSCount() {
		// A zero total means this is the first message since startup or the last reset, so it also
		// opens the timing window; the sum is checked before incrementing.
		if (smsCount + lmsCount + mmsCount == 0) {
			startTime = System.currentTimeMillis();
			finishTime = System.currentTimeMillis();
		} else {
			finishTime = System.currentTimeMillis();
		}
		smsCount++;
	}
	
	public synchronized void incrementLMSCount() {
		if (smsCount + lmsCount + mmsCount == 0) {
			startTime = System.currentTimeMillis();
			finishTime = System.currentTimeMillis();
		} else {
			finishTime = System.currentTimeMillis();
		}
		lmsCount++;
	}
	
	public synchronized void incrementMMSCount() {
		if (smsCount + lmsCount + mmsCount == 0) {
			startTime = System.currentTimeMillis();
			finishTime = System.currentTimeMillis();
		} else {
			finishTime = System.currentTimeMillis();
		}
		mmsCount++;
	}
	
	@Override
	public void run() {
		long totalCount = (smsCount + lmsCount + mmsCount);
		long prevCount = totalCount;
		
		while (!isStop) {
			try {
				// An interrupt is logged and the loop carries on; the volatile isStop flag is what
				// ends it.
				Thread.sleep(timeout);
			} catch (InterruptedException e) {
				logger.error("", e);
			}
			
			Calendar calendar = Calendar.getInstance();
			int tmpHourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
			
			if (tmpHourOfDay != hourOfDay) {
				hourOfDay = tmpHourOfDay;
			}
			int tmpDayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
			if (tmpDayOfYear != dayOfYear) {
				statistics.clearAll();
				dayOfYear = tmpDayOfYear;
			}
			
			// Held from reading the totals to their reset, so no message is counted in between.
			synchronized (this) {
				totalCount = (smsCount + lmsCount + mmsCount);
			
				try {
					// Summarises only when some traffic was counted and none arrived during one
					// full timeout. Example: totals 500 then 500 at the next wake trigger a
					// summary; 0 then 0 do not.
					if (prevCount != 0 && prevCount == totalCount) {
						// Whole seconds, truncated, and raised to 1 to avoid dividing by zero:
						// 2500 ms gives 2, 800 ms gives 1. TPS uses integer division, so 1000
						// messages over 3 s reports 333.
						long totalTime = (finishTime - startTime) / 1000;
						if (totalTime == 0) {
							totalTime = 1;
						}
					
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS");
						Date startDate = new Date(startTime);
						Date finishDate = new Date(finishTime);
					
						logger.info("================================================================================");
						logger.info("Stress Summary");
						logger.info("================================================================================");
						logger.info("Start Timestamp : " +  sdf.format(startDate) + " (" + startTime + ")");
						logger.info("Finish Timestamp : " +  sdf.format(finishDate) + " (" + finishTime + ")");
						logger.info("Total Seconds : " + totalTime);
						logger.info("================================================================================");
						for (Map.Entry<NewMASSocketEcho, NewMASSocketEcho> entryItem : masEchoMap.entrySet()) {
							NewMASSocketEcho mas = entryItem.getKey();
						
							// Per-session counts come from the session objects and are not reset
							// by this summary.
							long masSMSCount = mas.getSMSCount();
							long masLMSCount = mas.getLMSCount();
							long masMMSCount = mas.getMMSCount();
						
							long totalMASCount = masSMSCount + masLMSCount + masMMSCount;
						
							logger.info("LoginId [" + mas.loginid + "]");
						
							logger.info("\tTotal SMS Count [" + masSMSCount + "] : Total SMS TPS [" + (masSMSCount / totalTime) + "]");
							logger.info("\tTotal LMS Count [" + masLMSCount + "] : Total LMS TPS [" + (masLMSCount / totalTime) + "]");
							logger.info("\tTotal MMS Count [" + masMMSCount + "] : Total MMS TPS [" + (masMMSCount / totalTime) + "]");
							logger.info("\tTotal Count [" + totalMASCount + "] : Total TPS [" + (totalMASCount / totalTime) + "]");
						}
						logger.info("================================================================================");
						logger.info("Total SMS Count [" + smsCount + "] : Total SMS TPS [" + (smsCount / totalTime) + "]");
						logger.info("Total LMS Count [" + lmsCount + "] : Total LMS TPS [" + (lmsCount / totalTime) + "]");
						logger.info("Total MMS Count [" + mmsCount + "] : Total MMS TPS [" + (mmsCount / totalTime) + "]");
						logger.info("Total Count [" + totalCount + "] : Total TPS [" + (totalCount / totalTime) + "]");
						logger.info("================================================================================");
					
						// Resetting prevCount to 0 means the next summary needs new traffic
						// followed by another quiet interval.
						startTime = 0L;
						finishTime = 0L;
						smsCount = 0L;
						lmsCount = 0L;
						mmsCount = 0L;
						prevCount = 0L;
					
					} else {
						prevCount = totalCount;
					}
				
				} catch (Exception e) {
					logger.error("", e);
				}
			}
		}
		
		// Once stopped, interrupts the component threads so any blocked in interruptible calls can
		// wake.
		rcsThread.interrupt();
		masThread.interrupt();
		storageThread.interrupt();
		smartEchoThread.interrupt();
		smartEchoWebThread.interrupt();
	}
	
	public static void main(String[] args) {
		// The first argument names the log4j configuration tag.
		String configTag = (args.length > 0 ? args[0] : "SmartEchoServer");
		Log4jConf.config(configTag);
		Logger.getLogger(configTag);
		
		// Routes standard output and error into the logs, including println output from the
		// shutdown hook and storage worker.
		System.setErr(new PrintStream(new LoggerOutputStream("STDERR")));
		System.setOut(new PrintStream(new LoggerOutputStream("STDOUT")));
		
		SmartEchoServer smartEchoServer = new SmartEchoServer();
		smartEchoServer.startServer();
	}
}
