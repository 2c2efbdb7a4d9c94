/*
 * Watches the outcome of outgoing messages and throttles sending when delivery reports go bad.
 * Callers record each message's submit, ack and report events under a key in transMap, an
 * insertion-ordered map. Every non-submit event may run validate, which computes report and
 * success ratios over a sliding time window. When a ratio crosses a threshold it logs a fatal line
 * and caps sends at 10 per 10 seconds, which tp10sIsOver enforces. statLog and main replay log
 * files through a fresh instance to test the same analysis offline.
 */
package com.rentavo.kt.mcs.net;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class MCSSideCar {

	/**
	 * One shared instance per session id, guarded by synchronizing on the table itself so two
	 * threads asking for a new id get the same object.
	 */
	private static Hashtable<String, MCSSideCar> sideCars = new Hashtable<String, MCSSideCar>(10);
	/**
	 * Returns the existing instance for the id or creates and registers one; a new instance has no
	 * logger or tag until config is called.
	 */
	public static MCSSideCar newInstance(String sessionId) {
		synchronized (sideCars) {
			MCSSideCar sdcar = sideCars.get(sessionId);
			if (sdcar == null) {
				sdcar = new MCSSideCar();
				sideCars.put(sessionId, sdcar);
			}
			return sdcar;			
		}
	}
	
	public static int NP_CASE_NORMAL = 0; 
	public static int NP_CASE_WARN = -1; 
	public static int NP_CASE_URGENT = -2;
	public static int NP_CASE_NONE = -3;
	
	public static int NP_STAT_OK = 0;
	public static int NP_STAT_RPT_SHORT = -1;
	public static int NP_STAT_RPT_UNDER_SUCCESS = -2;
	public static int NP_STAT_RPT_PENDING = -3;
	public static int NP_STAT_RECOVERED = 0;
	public static int NP_STAT_SILENT = -5;
	

	long tOneTimeSendSleep = 0;
	long tOneTimeSendSleepStart = 0;
	boolean bDebug = false;
	int npCase = NP_CASE_NORMAL;
	boolean bTraceOnly = true;
	long tLastMonitored = 0; 
	long tLastChecked = 0; 
	long tLastTelcoChecked = 0; 
	Logger log = null;
	String configTag = "";
	String sessionId = "no-id";	
	long tStart = System.currentTimeMillis();

	long npTTL = 20000;           // 대기시간 20초
	long npTTL0 = 40000;           // 대기시간 40초
	long npReportAvg = 10000;    // 최초 리포트까지 시간 
	long npCheckInterval = 2000;  // 리포트율을 분석하는 최소 간격
	long npMaxCount = 20000;      // 보관하는 최대 건수
	long npR0SuccessMin = 50;
	long npR0Min = 20;
	long npS0Valid = 30;
	long npAvgReportInterval = 7500;


	long tp10sStarted = System.currentTimeMillis();
	long tp10sSent = 0;
	long tp10sMax = 0;   // 0 : no-limit
	
	long badCaseStarted = 0;
	long badCaseReported = 0;
	long badCaseLastingMax = 60000*5;  // 5 minute = 60000 * 5;

	long tLastTelcoAlarmed = 0;
	long tTelcoAlarmInterval = 1000 * 60 * 20;
	
	boolean bOn = false;
	
	/**
	 * Insertion order equals the order in which keys are first seen, because put on an existing
	 * key keeps its place; validate relies on this to trim oldest first and to stop early.
	 */
	LinkedHashMap<String, TransStat> transMap = new LinkedHashMap<String, TransStat>(10000);

	/**
	 * One message's timestamps and result codes; equality and hash use only the key.
	 */
	class TransStat {
		String key = "";
		long tSubmitted = 0;
		long tAcked = 0;
		long tReported = 0;
		long tCreated = 0;
		String telcoCode = "";
		String codeAck = "";
		String codeReport = "";
		long reportInterval = 0;
		public TransStat(String key) {
			this.key = key;
			tCreated = System.currentTimeMillis();
		}
		public TransStat(String key, long now) {
			this.key = key;
			tCreated = now;
		}
		@Override
		public boolean equals(Object arg0) {
            TransStat s = (TransStat) arg0;
            return key.equals(s.key);
		}

		@Override
		public int hashCode() {
			return key.hashCode();
		}
		@Override
		public String toString() {
			return key;
		}
	}
	public void config(String configTag, String sessionId, Logger log) {
		this.log = log;
		this.configTag = configTag;
	}
	
	/**
	 * Returns the previous interval; the new pause is timed from this call.
	 */
	public long setOneTimeSendSleep(long interval) {
		long old = tOneTimeSendSleep;
		tOneTimeSendSleep = interval;
		tOneTimeSendSleepStart = System.currentTimeMillis();
		return old;
	}
	 
	/**
	 * A one-time pause wins over everything else and blocks even when tracking is off; once it has
	 * elapsed it is cleared. Otherwise sends are blocked only when tracking is on, trace-only is
	 * off and a nonzero cap is reached, e.g. cap 10 with 10 sent in the current window returns
	 * true.
	 */
	public boolean tp10sIsOver(long now) {
		if (tOneTimeSendSleep > 0) {
			if (now - tOneTimeSendSleepStart < tOneTimeSendSleep) return true;
			
			tOneTimeSendSleepStart = 0;
			tOneTimeSendSleep = 0;
		}
		if (!bOn)              return false;
		tp10sValidate(now);
		if (bTraceOnly) return false;   // 추적만 하는 모드이면 속도제어를 하지 않는다(일회성 송신중지는 위에서 처리)
		return (tp10sMax == 0) ? false : tp10sSent >= tp10sMax;
	}
	 
	/**
	 * Starts a fresh 10-second window once more than 10000 ms have passed, e.g. started at 0 and
	 * now 10001 resets the count to 0.
	 */
	public void tp10sValidate(long now) {
		if (now - tp10sStarted > 10000) {
			tp10sSent = 0;
			tp10sStarted = now;
		}
	}
	
	public long getTp10sMax() {
		return tp10sMax;
	}
	
	/**
	 * Returns the count before the increment.
	 */
	public long tp10sUp(long now) {
		tp10sValidate(now);
		return tp10sSent++;
	}

	public long setTp10sMax(long tp10s) {
		this.tp10sMax = tp10s;
		return tp10sMax;
	}

	public boolean isTraceOnly() {
		return bTraceOnly;
	}

	public void setTraceOnly(boolean traceOnly) {
		this.bTraceOnly = traceOnly;
	}
	
	public void reset() {
		tStart = System.currentTimeMillis();
	}

	public int regAck(String key, String code) {
		return regAck(key, code, System.currentTimeMillis());
	}
	/**
	 * Creates the entry on first sight with tCreated set to now, so a key first seen on its ack
	 * still ages from that moment.
	 */
	public int regAck(String key, String code, long now ) {
		if (!bOn) return 0;
		TransStat tsStored = transMap.get(key);
		if (tsStored == null) {
			TransStat tsKey = new TransStat(key, now);
			transMap.put(key, tsKey);
			tsStored = tsKey;
		}
		tsStored.tAcked = now;
		tsStored.codeAck = code;
		return validate("ACK",now);
	}

	public int regReport(String key, String code, String telcoCode) {
		return regReport(key, code, telcoCode, System.currentTimeMillis());
	}
	public int regReport(String key, String code, String telcoCode, long now) {
		if (!bOn) return 0;
		TransStat tsStored = transMap.get(key);
		if (tsStored == null) {
			TransStat tsKey = new TransStat(key, now);
			transMap.put(key, tsKey);
			tsStored = tsKey;
		}
		tsStored.tReported = now;
		tsStored.codeReport = code;
		tsStored.telcoCode = telcoCode;
		return validate("RPT",now);
	}

	public int regSubmit(String key, String code) {
		return regSubmit(key, code, System.currentTimeMillis());
	}
	/**
	 * Counts the submit toward the 10-second cap, but validate returns at once for this event.
	 */
	public int regSubmit(String key, String code, long now) {
		if (!bOn) return 0;
		TransStat tsStored = transMap.get(key);
		if (tsStored == null) {
			TransStat tsKey = new TransStat(key, now);
			transMap.put(key, tsKey);
			tsStored = tsKey;
		}
		tsStored.tSubmitted = now;
		tp10sUp(now);
		return validate("SUB",now);
	}
	public int validate() {
		return validate("LOG", System.currentTimeMillis());
	}
	public int validate(String event, long now) {
		return validate(event, now, false);
	}
	/**
	 * Trimming runs even when tracking is off, e.g. 20005 entries with a limit of 20000 removes
	 * the 5 oldest.
	 */
	public int validate(String event, long now, boolean forceRun) {
		Iterator<Map.Entry<String, TransStat>> itr = null;
		// 최대 건수를 넘으면 오래된 건부터 제거한다.
		long toRemove = transMap.size() - npMaxCount;
		if (toRemove > 0) {
			itr = transMap.entrySet().iterator();
			for (long i = 0; itr.hasNext() && i < toRemove; i++) {
				itr.next();
				itr.remove();
			}
		}
		
		if (!bOn) return 0;
		// A submit alone never triggers analysis; only acks, reports, pings and explicit calls do.
		if (event.equals("SUB")) return 0;
		// Analysis runs at most once per npCheckInterval (2000 ms) unless forced.
		if (!forceRun && now - tLastChecked < npCheckInterval)   return 0;
		tLastChecked = now;
		long totReg = 0;
		long totSent = 0;
		long totReported = 0;
		long totSuccess = 0;
		long totReportedSKT = 0;
		long totReportedLGT = 0;
		long totReportedKTF = 0;
		long totReportedETC = 0;
		long totSuccessSKT = 0;
		long totSuccessKTF = 0;
		long totSuccessLGT = 0;
		long totSuccessETC = 0;
		long totReportedInterval = 0;
		itr = transMap.entrySet().iterator();
		while (itr.hasNext()) {
			Map.Entry<String, TransStat> e = itr.next();
			TransStat s = e.getValue();
			// Entries created more than npTTL (20 s) ago are dropped, so with npReportAvg at 10 s
			// only entries created 10 to 20 s ago and already submitted are counted.
			if (s.tCreated < now - npTTL) {
				itr.remove();
				continue;
			}
			totReg++;
			if (s.tSubmitted == 0) continue;
			// Because entries are in first-seen order, the scan stops at the first recent submit;
			// entries after it are counted in no total, totReg included.
			if (s.tSubmitted > now - npReportAvg) break; // 제출후 npReportAvg가 지나지 않은 건부터는 집계하지 않는다.
			totSent++;
			if (s.tReported > 0) {
				totReported++;
				totReportedInterval += (s.tReported-s.tSubmitted);
				// Only report code "01" counts as success; an unknown carrier code falls into the
				// ETC totals.
				boolean bOk = s.codeReport.equals("01");
				totSuccess += (bOk) ? 1:0;
				if (s.telcoCode.equals("SKT")) {
					totReportedSKT++;
					totSuccessSKT += (bOk) ? 1:0;
					continue;
				}
				if (s.telcoCode.equals("KTF")) {
					totReportedKTF++;
					totSuccessKTF += (bOk) ? 1:0;
					continue;
				}
				if (s.telcoCode.equals("LGT")) {
					totReportedLGT++;
					totSuccessLGT += (bOk) ? 1:0;
					continue;
				}
				totReportedETC++;
				totSuccessETC += (bOk) ? 1:0;
			}
		}
		if (totSent == 0)                             return 0;
		
		// A ratio with no denominator is -1.
		float avgReported = (totSent!=0) ? (float)totReported/(float)totSent : -1;
	    float avgSuccess = (totReported!=0) ? (float)totSuccess/(float)totReported : -1;
		float avgSuccessSKT = (totReportedSKT!=0) ? (float)totSuccessSKT/(float)totReportedSKT : -1;
		float avgSuccessKTF = (totReportedKTF!=0) ? (float)totSuccessKTF/(float)totReportedKTF : -1;
		float avgSuccessLGT = (totReportedLGT!=0) ? (float)totSuccessLGT/(float)totReportedLGT : -1;
		float avgSuccessETC = (totReportedETC!=0) ? (float)totSuccessETC/(float)totReportedETC : -1;
		float avgReportedInterval = (totReported!=0) ? (float)totReportedInterval/(float)totReported : -1;
		String info = "Tot="+totReported+"/"+totSent+"/"+totReg+"="+avgReported+",for "+avgReportedInterval+",Rpt="+totSuccess+"/"+totReported+"="+avgSuccess
				+ ",SKT="+totSuccessSKT+"/"+totReportedSKT+"="+avgSuccessSKT
				+ ",KTF="+totSuccessKTF+"/"+totReportedKTF+"="+avgSuccessKTF
				+ ",LGT="+totSuccessLGT+"/"+totReportedLGT+"="+avgSuccessLGT
				+ ",ETC="+totSuccessETC+"/"+totReportedETC+"="+avgSuccessETC
				;
		int r = 0;
		
		// The first matching case wins. Too few reports: e.g. 25 sent with 2 reported gives 0.08
		// and returns -1.
		if (avgReported < 0.1 && totSent > 20) {
			fatal("[SCR] 리포트부족 " + info);
			setTp10sMax(10);
			r = -1;
		} else
		if (avgSuccess == 0 && totReported > 20) {
			fatal("[SCR] 전량실패 " + info);
			setTp10sMax(10);
			r = -1;
		} else
		if (avgSuccessSKT <= 0 && totReported > 20 && avgReported > 0.15 && (avgSuccessKTF > 0 || avgSuccessLGT > 0)) {
			fatal("[SCR] SKT실패 " + info);
			setTp10sMax(10);
			r = -2;
		} else 
		if (avgSuccessKTF <= 0 && totReported > 20 && avgReported > 0.15 && (avgSuccessSKT > 0 || avgSuccessLGT > 0)) {
			fatal("[SCR] KTF실패 " + info);
			setTp10sMax(10);
			r = -3;
		} else 
		if (avgSuccessLGT <= 0 && totReported > 20 && avgReported > 0.15 && (avgSuccessSKT > 0 || avgSuccessKTF > 0)) {
			fatal("[SCR] LGT실패 " + info);
			setTp10sMax(10);
			r = -4;
		}
		
		return r;
	}
	
	/**
	 * Each log line is prefixed with configTag and goes to standard output when no logger is set.
	 */
	public void info(Object o) {
		if (log != null) log.info(configTag + ":" + o);
		else System.out.println(configTag + ":" + o);
	}

	public void warn(Object o) {
		if (log != null) log.warn(configTag + ":" + o);
		else System.out.println(configTag + ":" + o);
	}

	public void fatal(Object o) {
		if (log != null) log.fatal(configTag + ":" + o);
		else System.out.println(configTag + ":" + o);
	}

	/**
	 * Restarts the bad-case clock only while npCase is not normal.
	 */
	public void recessed() {
		if (npCase != NP_CASE_NORMAL) badCaseStarted = System.currentTimeMillis();
	}
	public String toString() { return "";}
	
	public static void main(String[] args) throws IOException, ParseException {
		for (String f : args) statLog(f);
		// With no arguments, the fixed list of log files below is replayed instead.
		if (args.length > 0) return;
		statLog("/Users/user1/vm_share/sideCarLog/CDSMSKT01.log.2011-01-13.1");
		statLog("/Users/user1/vm_share/sideCarLog/CDSMSKT01.log.r3.1");
		statLog("/Users/user1/vm_share/sideCarLog/CDSMSKTB1.log.r2.1");
		statLog("/Users/user1/vm_share/sideCarLog/CDSMSKTB1.log.2011-01-26.0");
		statLog("/Users/user1/vm_share/sideCarLog/CDSMSKT01.log.2011-01-29.1");
	}
	
	/**
	 * Replays one log through a new unregistered instance with tracking and debug switched on,
	 * feeding each line's own timestamp as now so the time windows follow the log rather than the
	 * wall clock.
	 */
	public static void statLog(String ktLogFile) throws IOException, ParseException {

		long cnt = 0;
		String line = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		
		MCSSideCar s = new MCSSideCar();
		s.info("\n\n" + ktLogFile);
		s.bDebug = true;
		s.bOn = true;
		s.configTag = "TEST";
		Date dStart = null;
		Date dEnd = null;
		try (BufferedReader fMFile = new BufferedReader(new FileReader(ktLogFile))) {
			while ( ( line = fMFile.readLine() ) != null ) {
				cnt++;
				// The first 10 characters of each line are skipped; the rest is split on spaces
				// and commas, with the date and time in the first two tokens, the event tag in the
				// third and the key in the fourth.
				line = line.length() > 10 ? line.substring(10) : line;
				String[] toks = line.split("[ ,]");
				if (toks.length < 3) continue;
				Date d = sdf.parse(toks[0] + " " + toks[1]);
				long t = d.getTime();
				if (dStart == null) dStart = d;
				dEnd = d; 
				int r = 0;
				if (toks[2].endsWith("[SMS]")) {
					r = s.regSubmit(toks[3], "01", t);
				} else
				if (toks[2].endsWith("[ACK]")) {
					// An ack code of "0" is mapped to the success code "01"; any other code is
					// kept as is.
					r = s.regAck(toks[3], toks[5].equals("0") ? "01" : toks[5], t);
				} else
				if (toks[2].endsWith("[PNG]")) {
					r = s.validate("PNG", t);
				} else
				if (toks[2].endsWith("[RPT]")) {
					// The report code is the seventh token, and every report is attributed to one
					// fixed carrier code.
					r = s.regReport(toks[3], toks[6].equals("0") ? "01" : toks[6], "SKT", t);
				}
				// Prints the line's timestamp whenever the analysis returned an alarm.
				if (r != 0) {
					s.info(sdf.format(d));
				}
			}
		}
		s.info("START "+(dStart == null ? "-" : sdf.format(dStart))+" ENDS "+(dEnd == null ? "-" : sdf.format(dEnd))+" lines="+cnt);
	}
	
}
