/*
 * Tracks message transactions by key through submit, ack and report events and judges from their
 * timing whether delivery reports are arriving late or failing. Each reg method records an event
 * in an insertion-ordered map and then calls validate, which at most every two seconds evicts
 * stale entries, aggregates every entry into a fresh PatrolStat, classifies the result and moves
 * the instance between normal, warn and urgent states, logging and optionally alerting. The state
 * also sets a per-10-second send cap that tp10sIsOver checks. Nothing is synchronized; a
 * concurrent change during aggregation is only logged. statLog replays a log file through the same
 * calls.
 */
package com.rentavo.kt.mcs.net;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class MCSSideCarOld {
	/**
	 * While its interval has not elapsed since its start, tp10sIsOver reports true; it is cleared
	 * on the first check after expiry.
	 */
	long tOneTimeSendSleep=0, tOneTimeSendSleepStart=0; // 일회성 전송쉬기
	boolean bDebug = false;
	
	/** OK: 성공률 OK */
	public static int NP_CASE_NORMAL = 0;
	/** 성공률위험 */
	public static int NP_CASE_WARN = -1;
	/** 성공률급락 */
	public static int NP_CASE_URGENT = -2;
	public static int NP_CASE_NONE = -3;
  
	/**
	 * Leaves NP_CASE_NORMAL through statCaseWarn or statCaseUrgent and returns only through
	 * statCaseNormal.
	 */
	int npCase = NP_CASE_NORMAL;
	/**
	 * Defaults to true, so the send cap is not enforced, validate never returns -1 and no KTAlert
	 * call is made; a one-time sleep still blocks.
	 */
	boolean bTraceOnly = true; // 실제 경고메시지 전송을 하지 않음
	
	/** OK: 성공/응답율 OK */
	public static int NP_STAT_OK=0;
	/** 성공/응답율 너무 낮음 */
	public static int NP_STAT_RPT_SHORT=-1;
	/** 성공율 너무 낮음 */
	public static int NP_STAT_RPT_UNDER_SUCCESS=-2;
	/** 한 케이스만 */
	public static int NP_STAT_RPT_PENDING=-3;
	/** 숨어 있는 전송에서 정상전송인식되는 경우 */
	public static int NP_STAT_RECOVERED=0;
	/** 숨어 있는 전송에서 전송인식 안되는 경우 */
	public static int NP_STAT_SILENT=-5;
	
	/**
	 * All start at zero, so the first validate call runs the full pass, the monitor log and the
	 * telco check.
	 */
	long tLastMonitored=0, tLastChecked=0, tLastTelcoChecked = 0;
	Logger log = null;
	String configTag = "";
	String sessionId = "no-id";
	
	long tStart = System.currentTimeMillis();
	
	/**
	 * Entries created longer ago than this are evicted at the start of each validation pass.
	 */
	long npTTL=70000; // ms    1 min + 10sec
	/**
	 * Entries older than this fall into the oldest scope; in a bad state, recovery is judged only
	 * after this long since the bad case began.
	 */
	long npTTL0 = 40000; // ms  
	long npCheckInterval = 2000; // ms 
	/**
	 * Upper bound on map size after TTL eviction; any excess is dropped oldest first.
	 */
	long npMaxCount = 20000; // # 
	/**
	 * Minimum percent of reported middle-scope entries carrying code "01" for a healthy state.
	 */
	long npR0SuccessMin = 50; // %
	long npR0Min = 20; // % 	
	/**
	 * Middle-scope submissions needed before the full checks apply.
	 */
	long npS0Valid = 30; // # 	
	/**
	 * Entries younger than this are in the newest scope; twice this is the average wait above
	 * which a low report rate counts as delay.
	 */
	long npAvgReportInterval = 7500; // ms	
	
	/**
	 * tp10sSent counts submits since tp10sStarted and tp10sMax is the cap, where zero means no
	 * cap.
	 */
	long tp10sStarted=System.currentTimeMillis();
	long tp10sSent=0, tp10sMax=0;

		
	/**
	 * Start of the current bad state, time of its last persistence report, and how long it must
	 * last before it is escalated and re-reported.
	 */
	long badCaseStarted=0, badCaseReported = 0, badCaseLastingMax = 300000; // ms
	
	/**
	 * Telco-skew alerts are spaced by at least 20 minutes; bOn false turns the reg and validate
	 * calls into no-ops returning 0 and disables throttling.
	 */
	long tLastTelcoAlarmed = 0, tTelcoAlarmInterval=60*20*1000; 	boolean bOn=true;

	/**
	 * One-pass aggregate built fresh per validation: stat is fed each entry, statFinish derives
	 * rates and averages, then statCase classifies.
	 */
	class PatrolStat {
		long cntS=0,cntA=0,cntR=0;
		long cntSx=0, cntRx=0, cntRxOk = 0;
		long cntS0=0,cntR0=0, cntR0Ok=0;
		long cntS1=0,cntR1=0, cntR1Ok=0;
		long twSx=0,twS0=0,twS1=0;
		long taS=0;
		long cntMiss = 0;
		long cntRptSKT = 0;
		long cntRptKTF = 0;
		long cntRptLGT = 0;
		float r0Rate=0.0f, r0RateOk=0.0f;
		float rxRate=0.0f, rxRateOk=0.0f;
		float r1Rate=0.0f, r1RateOk=0.0f;
		float twAvgSx = 0.0f,twAvgS0 = 0.0f, twAvgS1=0.0f, taAvgS = 0.0f;
		TransStat mTs0 = null;
		TransStat ts0(){
			return mTs0;
		}
		void stat(long now, TransStat s){		
			cntS += s.bSubmitted? 1:0;
			cntA += s.bAcked? 1:0;
			cntR += s.bReported? 1:0;
			
			// With the defaults, an entry 3 s old is scope 1, 20 s old is 0 and 50 s old is -1;
			// exactly 7.5 s or 40 s falls into scope 0.
			int scope = 0; // NR1, 0:R0,(S0) , (Sx)NRx
			if(now - s.tCreated < npAvgReportInterval)
				scope = 1;
			else if(now - s.tCreated > npTTL0)
				scope = -1;
			
			// Ack latency is summed over acked entries regardless of scope.
			if(s.bAcked)
				taS += s.tAcked - s.tSubmitted;
					
			if(s.bSubmitted){
				
				cntSx += scope == -1? 1 : 0;
				cntS0 += scope == 0? 1 : 0;
				cntS1 += scope == 1? 1 : 0;
				
				if(s.bReported){
					cntRx += scope == -1? 1 : 0;
					cntR0 += scope == 0? 1 : 0;
					cntR1 += scope == 1? 1 : 0; 
					
					cntRptSKT += s.telcoCode.equals("SKT")? 1 : 0; 
					cntRptKTF += s.telcoCode.equals("KTF")? 1 : 0; 
					cntRptLGT += s.telcoCode.equals("LGT")? 1 : 0; 
					
					twSx += scope == -1? s.tReported - s.tSubmitted: 0; 
					twS0 += scope == 0? s.tReported - s.tSubmitted: 0; 
					twS1 += scope == 1?  s.tReported - s.tSubmitted: 0; 
					
					if(s.codeReport.equals("01")){
						cntRxOk += scope == -1? 1:0;
						cntR0Ok += scope == 0? 1:0; 
						cntR1Ok += scope == 1? 1:0; 
					}
				}else{
					// A submitted entry still waiting adds its age since submission, so pending
					// entries raise the average wait.
					twSx += scope == -1? now - s.tSubmitted : 0; 
					twS0 += scope == 0? now - s.tSubmitted : 0; 
					twS1 += scope == 1? now - s.tSubmitted : 0; 
					
					// Keeps the first pending entry met; iteration follows insertion order, so it
					// is the oldest still unreported.
					if(mTs0 == null) mTs0 = s;
				}
			}else if(s.bReported){
				++cntMiss; // Submit 전에 Report받은 경우
			}
		}
		
		void statFinish(){			
			// Rates are integer percentages truncated before the float cast: 7 reports of 40
			// submissions give 700/40 = 17. A scope with no submissions gets 101, so it never
			// counts as low.
			r0Rate = cntS0 == 0? 101.0f : (float)(cntR0*100/cntS0);
			r0RateOk = cntR0 == 0? 0.0f : (float)(cntR0Ok*100/cntR0);
			
			rxRate = cntSx == 0? 101.0f : (float)(cntRx*100/cntSx);
			rxRateOk = cntRx == 0? 0.0f : (float)(cntRxOk*100/cntRx);
			
			r1Rate= cntS1 == 0? 101.0f : (float)(cntR1*100/cntS1);
			r1RateOk= cntR1 == 0? 101.0f : (float)(cntR1Ok*100/cntR1);
			
			// Average waits are whole milliseconds from integer division.
			twAvgSx = cntSx == 0? 0.0f : (float)(twSx/cntSx);
			twAvgS0 = cntS0 == 0? 0.0f : (float)(twS0/cntS0);
			twAvgS1 = cntS1 == 0? 0.0f : (float)(twS1/cntS1);
			taAvgS = cntA == 0? 0.0f : (float)(taS/cntA);
		}
		
		/**
		 * 전송 타이밍에 따른 정상여부 판단
		 */
		int statCase(long now){
			// Only the middle scope is judged: with enough submissions, a rate below npR0Min with
			// average wait over 15000 ms is a shortfall, e.g. r0Rate 17 and twAvgS0 16000;
			// otherwise a low success share is flagged. With 5 to 29 submissions the shortfall
			// only yields PENDING, which validate tolerates.
			if(npCase == NP_CASE_NORMAL){
				if(cntS0 >= npS0Valid){
					if(r0Rate < npR0Min && twAvgS0 > npAvgReportInterval*2)
						return NP_STAT_RPT_SHORT;
					if(r0RateOk < npR0SuccessMin)
						return NP_STAT_RPT_UNDER_SUCCESS;
					return  NP_STAT_OK;
				}else if(cntS0 >= 5 && r0Rate < npR0Min && twAvgS0 > npAvgReportInterval*2)
					return NP_STAT_RPT_PENDING;
				return  NP_STAT_OK;
			}else{
				// Recovery needs 40 s since badCaseStarted and more than 5 middle-scope
				// submissions; RECOVERED shares the value 0 with NP_STAT_OK, so validate treats it
				// as OK.
				if(now - badCaseStarted > npTTL0 && cntS0 > 5){
					if(r0Rate >= npR0Min && r0RateOk >= npR0SuccessMin)
						return NP_STAT_RECOVERED;
					return NP_STAT_SILENT;
				}
				return NP_STAT_SILENT; // 숨어있는 중
			}
		}
		
		public String toString(){
			String s=" r="+r0Rate+","+r0RateOk+"(tw0="+twAvgS0+",ta="+taAvgS+")"+
				",S="+cntSx+"/"+cntS0+"/"+cntS1+",R="+cntRx+"/"+cntR0+"/"+cntR1+
				",T="+cntRptSKT+"/"+cntRptKTF+"/"+cntRptLGT+
				",A="+cntA+",out="+cntMiss;
			return s;
		}
		public String toShortString(){
			String s= sessionId+" r="+r0Rate+","+r0RateOk+"(tw0="+twAvgS0+")"+",S0="+cntS0;
			return s;
		}
	}
	/**
	 * 개별변경 상태정보
	 */
	class TransStat{
		String key="";
		boolean bSubmitted = false;
		boolean bAcked = false;
		boolean	bReported = false;
		long	tSubmitted = 0;
		long	tAcked = 0;
		long	tReported = 0;
		long	tCreated = 0;
		String  telcoCode="";
		/** 응답결과 */
		String codeAck = "";
		/** 결과통보결과 */
		String codeReport = "";
		long reportInterval = 0L;
		public TransStat(String key){
			this.key = key;
			this.tCreated=System.currentTimeMillis();
		}
		public TransStat(String key, long now){
			this.key = key;
			this.tCreated=now;
		}
		/**
		 * Equality and hash depend only on key.
		 */
		public boolean equals(Object other){
			TransStat s = (TransStat)other;
			return key.equals(s.key);
		}
		public int hashCode(){
			return key.hashCode();
		}
		public String toString(){
			return key+","+bSubmitted+","+bAcked+","+bReported;
		}
	}
	
	/**
	 * key=업무키, value=TransStat
	 */
	LinkedHashMap<String,TransStat> transMap = new LinkedHashMap<String,TransStat>(10000);

	public void config(String configTag, String sessionId, Logger log){
		this.log = log;
		this.configTag = configTag;
		this.sessionId = sessionId;
	}
	
	void statCaseWarn(long now){
		// Set only on entering from normal, so repeated warnings keep the original start time.
		badCaseStarted = npCase == NP_CASE_NORMAL? now : badCaseStarted;
		npCase = NP_CASE_WARN;	
		// Bad states cap sends at 5 per window.
		tp10sMax = 5;
		tp10sStarted = now;
	}
	void statCaseNormal(long now){
		npCase = NP_CASE_NORMAL;	
		tp10sMax = 0;
		tp10sStarted = 0;
		badCaseStarted = 0;
	}
	void statCaseUrgent(long now){
		badCaseStarted = npCase == NP_CASE_NORMAL ? now : badCaseStarted;
		npCase = NP_CASE_URGENT;
		tp10sMax = 5;
		tp10sStarted = now;
	}
	/**
	 * @param interval ms
	 * @return previous interval
	 */
	public long setOneTimeSendSleep(long interval){
		long old = tOneTimeSendSleep;
		tOneTimeSendSleep = interval;
		tOneTimeSendSleepStart = System.currentTimeMillis();
		return old;
	}
	
	/**
	 * TPS
	 */
	public boolean tp10sIsOver(long now){
		if(!bOn) return false;
		// Checked before the trace-only switch, so a one-time sleep blocks even in trace-only
		// mode.
		if(tOneTimeSendSleep > 0){
			if(now - tOneTimeSendSleepStart < tOneTimeSendSleep)
				return true;
			// invalidate
			tOneTimeSendSleepStart = 0;
			tOneTimeSendSleep = 0;
		}
		tp10sValidate(now);
		if(bTraceOnly) return false;
		// With cap 5, once five submits fall in the current window, checks return true until the
		// window resets.
		return tp10sMax == 0? false : (tp10sSent >= tp10sMax);
	}
	public void tp10sValidate(long now){
		// The window is reset lazily on the next call after 10 s, not on a fixed clock.
		if((now - tp10sStarted) > 10000){
			tp10sSent = 0;
			tp10sStarted = now;
		}
	}	
	public long getTp10sMax() {
		return tp10sMax;
	}
	
	public long tp10sUp(long now){
		tp10sValidate(now);
		// Returns the count before incrementing.
		return tp10sSent++;
	}
	public long setTp10sMax(long tp10s) {
		this.tp10sMax = tp10s;
		return tp10sMax;
	}
	
	public boolean isTraceOnly() {	return bTraceOnly;	}
	public void setTraceOnly(boolean traceOnly) {		this.bTraceOnly = traceOnly;	}

	public void reset(){
		tStart = System.currentTimeMillis();
	}
	
	public int regAck(String key, String code){
		return regAck(key, code, System.currentTimeMillis());
	}
	
	public int regAck(String key, String code, long now){
		if(!bOn) return 0;
		TransStat ts = null, tsKey = new TransStat(key, now);
		// An ack for an unknown key creates an unsubmitted entry; a later regSubmit fills it in
		// but keeps its creation time.
		if((ts=transMap.get(key))==null){ 
			// scene: ack before sms
			transMap.put(key, (ts=tsKey));
			ts.bSubmitted = false;
		}
 
		ts.tAcked = now;
		ts.bAcked = true;
				
		return validate("ACK", now);
	}
	
	public int regReport(String key, String code, String telcoCode){
		return regReport(key, code, telcoCode, System.currentTimeMillis());
	}
	
	public int regReport(String key, String code, String telcoCode, long now){
		if(!bOn) return 0;
		TransStat ts = null, tsKey = new TransStat(key, now);
		if((ts=transMap.get(key))==null) {
			transMap.put(key, (ts=tsKey));
			ts.bSubmitted = false;
		}
 
		ts.bReported = true;
		ts.tReported = now;
		ts.telcoCode = telcoCode;
		
		// A report arriving before its submit leaves codeReport empty, so it never counts as a
		// success.
		if(ts.bSubmitted){
			ts.reportInterval = now - ts.tSubmitted;
			ts.codeReport = code;
		}
		return validate("RPT", now);
	}
	
	public int regSubmit(String key, String code){
		return regSubmit(key, code, System.currentTimeMillis());
	}
	public int regSubmit(String key, String code, long now){
		if(!bOn) return 0;
		TransStat ts = null, tsKey = new TransStat(key, now);		
		// A repeat submit for a known key only refreshes tSubmitted.
		if((ts=transMap.get(key))==null) transMap.put(key, (ts=tsKey));
 
		ts.tSubmitted = now;
		ts.bSubmitted = true;
		
		tp10sUp(now);

		return validate("SUB", now);
	}
	public int validate(){	return validate("LOG", System.currentTimeMillis()); }
	public int validate(String event, long now){ return validate(event, now, false); }

	/**
	 * <pre>
	 * 전송간 순서주의
	 * Submit ->{{Ack} -> {Report}}
	 * </pre>
	 * 
	 * @param event SUB, ACK, RPT
	 * @param now Current TimeMillis
	 * @return TRACE 0(OK)/-1(제한에 걸림)
	 */
	public int validate(String event, long now, boolean forceRun){
		if(!bOn) return 0;
		// Submits never trigger a pass; only acks, reports, log and other events do.
		if(event.equals("SUB")) return 0;
		
		// A call within npCheckInterval of the last pass returns 0 without any work.
		if(!forceRun)
			if(now - tLastChecked < npCheckInterval) return 0;
		
		tLastChecked = now;
		
		PatrolStat ps = new PatrolStat();
		/// ------ long running Statement
		try{
			Iterator<Map.Entry<String, TransStat>> itr = transMap.entrySet().iterator();
			Map.Entry<String, TransStat> e;
			TransStat s;
			while(itr.hasNext()){
				e = itr.next();
				s = e.getValue();
				if(s.tCreated < now - npTTL) itr.remove();
			}
			// 최대 개수를 넘는 오래된 항목을 일괄 삭제
			long toRemove=transMap.size() - npMaxCount;
			// Relies on insertion order so the oldest go first: 20,050 entries left after TTL
			// eviction lose their first 50.
			if(toRemove > 0){
				itr = transMap.entrySet().iterator();
				long i=0;
				while(itr.hasNext() && i < toRemove){
					itr.next();
					itr.remove();
					++i;
				}
			}
			
			itr = transMap.entrySet().iterator();
			while(itr.hasNext()){
				e = itr.next();
				s = e.getValue();
				ps.stat(now, s);
			}
		} catch (ConcurrentModificationException e) {
			// The pass stops early; the partial aggregate is still classified below.
			log.info("사이드카 엔트리", e);
		}
		/// ------ long running statement finished
		
		ps.statFinish();
		
		int tcase = ps.statCase(now);
		
		// At most every 30 s: more than 50 reports, a middle rate strictly between 40 and 80, and
		// at least one of the three telco counts at zero signal a skew.
		if(now - tLastTelcoChecked > 30000){
			tLastTelcoChecked = now;
			if((ps.cntRptSKT + ps.cntRptKTF + ps.cntRptLGT > 50)
				&& (ps.r0Rate > 40.0f && ps.r0Rate < 80.0f)
				&& (ps.cntRptSKT == 0 || ps.cntRptKTF == 0 || ps.cntRptLGT == 0)){
					warn((bDebug? new Date(now) : "") + "[RSTAT "+tcase+"]  특정 이통사 지연 감지. "+event+sessionId+" "+ps);
					if(tTelcoAlarmInterval > 0 && now - tLastTelcoAlarmed > tTelcoAlarmInterval){
						tLastTelcoAlarmed = now;
						
						if(!bTraceOnly) KTAlert.alert("xshot", "일부 이통사 지연/쏠림. "+sessionId+" Sx+0="+(ps.cntSx+ps.cntS0)
							+",SKT="+ps.cntRptSKT+",KTF="+ps.cntRptKTF+",LGT="+ps.cntRptLGT);
					}
			}
		}
		
		TransStat ts0 = ps.ts0();
		// Written every 60 s or on a forced run, independent of state changes.
		if(forceRun
			|| now - tLastMonitored > 60000){
			tLastMonitored=now;
			info((bDebug? new Date(now) : "") + "[RSTAT "+tcase+"] "+" on "+event+" LOG-"+sessionId+" "+ps
				+",key0="+(ts0 == null? "": ts0.key)
				+",for="+(ts0 == null? npTTL0 : now - ts0.tCreated));
		}

		// LOG events refresh statistics and logging but never change state.
		if(event.equals("LOG")) return 0;
		
		// From normal, any case but OK or PENDING logs the delay and enters the warn state, still
		// returning 0.
		if(npCase == NP_CASE_NORMAL){
			if(tcase == NP_STAT_OK || tcase == NP_STAT_RPT_PENDING) return 0;
			
			String msg = (bDebug? new Date(now) : "") + "[RSTAT "+tcase+"] 지연감지 on "+event+"-"+sessionId+" "+ps
				+",key0="+(ts0 == null? "": ts0.key)
				+",for="+(ts0 == null? npTTL0 : now - ts0.tCreated);
			warn(msg);
			
			statCaseWarn(now);
			if(!bTraceOnly) KTAlert.alert("xshot","지연/오류 "+tcase+" "+ps.toShortString());

			return 0;
		}else{
			// A zero result, OK or RECOVERED, restores the normal state and clears the send cap.
			if(tcase == NP_STAT_OK){
				String msg = (bDebug? new Date(now) : "") + "[RSTAT "+tcase+"] 지연해소 on "+event+"-"+sessionId+" "+ps
					+",key0="+(ts0 == null? "": ts0.key)
					+",for="+(ts0 == null? npTTL0 : now - ts0.tCreated);
				warn(msg);
				
				statCaseNormal(now);
				if(!bTraceOnly) KTAlert.alert("xshot","지연해소 "+tcase+" "+ps.toShortString());
				return 0;
			}
			
			// Once the bad state lasts over 5 min it is re-reported at most every 5 min and
			// escalated to urgent; -1 is returned only for a non-silent case outside trace-only
			// mode.
			if(now - badCaseStarted > badCaseLastingMax){
				if(now - badCaseReported > badCaseLastingMax){
					String msg = (bDebug? new Date(now) : "")+"[RSTAT "+tcase+"] "+ (tcase != NP_STAT_SILENT ? "지연지속":"유입없음") + " on "+event+"-"+sessionId+" "+ps+", "+(now-badCaseStarted)+"소요";
					warn(msg);
					badCaseReported = now;
					if(tcase != NP_STAT_SILENT && !bTraceOnly) KTAlert.alert("xshot","지연지속 "+tcase+" "+ps.toShortString());
				}
				statCaseUrgent(now);
				return tcase == NP_STAT_SILENT? 0 : (bTraceOnly ? 0 : -1);
			}
		}
		return 0;
	}
	
	/**
	 * Each log helper prefixes configTag and falls back to standard output when no logger was
	 * configured.
	 */
	public void info(Object o){
		if(log != null) log.info(configTag+":"+o);
		else System.out.println(configTag+":"+o);
	}
	public void warn(Object o){
		if(log != null) log.warn(configTag+":"+o);
		else System.out.println(configTag+":"+o);
	}
	public void fatal(Object o){
		if(log != null) log.fatal(configTag+":"+o);
		else System.out.println(configTag+":"+o);
	}
	/**
	 * Restarts the bad-state clock, postponing both the recovery check and the escalation.
	 */
	public void recessed(){
		if(npCase != NP_CASE_NORMAL) badCaseStarted = System.currentTimeMillis();
	}
	public String toString(){
		return "";
	}
	
	public static void main(String[] args) throws IOException, ParseException{		
		// Uses the first argument as the log path, else a fixed default.
		statLog(args.length > 0 ? args[0] : "D:\\user\\projects\\KT_MCS\\netstat\\CDSMSKTB1.log.r2.1");
	}
	
	public static void statLog(String ktLogFile) throws IOException, ParseException{
		long cnt=0;
		
		String line = "";
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		MCSSideCarOld s = new MCSSideCarOld();
		s.bDebug = true;
		s.configTag = "TEST";
		long t=0;
		
		try (BufferedReader fMFile = new BufferedReader(new FileReader(ktLogFile))) {
			while ((line = fMFile.readLine()) != null) {
				++cnt;
			
				// Drops the first ten characters of each line before splitting on spaces and
				// commas.
				line = line.length() > 10? line.substring(10) : line;
			
				String[] toks = line.split("[ ,]");
				if(toks.length < 3) continue;
			
				// Tokens 0 and 1 give the timestamp passed to every call, so the replay runs on
				// log time rather than wall time.
				Date d = sdf.parse(toks[0]+" "+toks[1]);
				t = d.getTime();

				if(toks[2].endsWith("[SMS]")){
					s.regSubmit(toks[3], "01", t);
					continue;
				}
				if(toks[2].endsWith("[ACK]")){
					// A result of "0" is passed on as "01", the code PatrolStat counts as success.
					s.regAck(toks[3], toks[5].equals("0")?"01":toks[5], t);
					continue;
				}
				if(toks[2].endsWith("[PNG]")){
					s.validate("PNG", t);
					continue;
				}
				if(toks[2].endsWith("[RPT]")){
					// Every replayed report uses the same fixed telco code.
					s.regReport(toks[3], toks[6].equals("0")?"01":toks[6], "SKT", t);
					continue;
				}
			}
		}
	}
}
