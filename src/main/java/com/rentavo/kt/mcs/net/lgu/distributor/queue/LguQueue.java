/*
 * Wraps one SEQueueAPI connection for a send channel and converts between raw result messages and
 * the queue's key/value items. The constructor takes the queue name from the URL, requires a
 * session account, optionally loads a JSON code map, and calls setInit; it throws unless that
 * returns 0. putMap splits a message into header and result, classifies it as ACK or RPT, maps the
 * result code, queues the item and updates the full flags from the return code. getMap reads an
 * item and tags it with the queue name and channel. Subclasses fill three hooks, and initCustom
 * runs after construction.
 */
package com.rentavo.kt.mcs.net.lgu.distributor.queue;

import com.rentavo.kt.mcs.net.lgu.distributor.frwx.message.MSG_FWXHEADER_LGU;
import com.rentavo.kt.mcs.net.lgu.distributor.frwx.message.MSG_FWXRESULT_LGU;
import com.rentavo.kt.mcs.net.lgu.distributor.queue.event.LguEventLevel;
import com.rentavo.kt.mcs.net.lgu.distributor.queue.event.LguEventType;
import com.rentavo.kt.mcs.net.lgu.distributor.queue.key.LguCustomKey;
import com.rentavo.m1.frwx.xconn.XMessage;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

import lguplus.common.queue.api.SEQueueAPI;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public abstract class LguQueue {
	protected final Logger logger = Logger.getRootLogger();
	
	protected final SEQueueAPI queue ;
	
	protected final int queueType;
	protected final String procId;
	protected final String serviceCH;
	protected final String vendor;
	protected final String sessId;
	protected final String pubMemId;
	protected final int pubMemSize;
	protected final String queueUrl;
	protected final String queueName;
	
	/**
	 * Stays null when codeMapPath is empty, in which case putMap keeps the raw result code.
	 */
	protected JSONObject codeMapJson;
	protected final boolean ackSkipFlag;
	
	/**
	 * Set by putMap from specific failure codes and cleared together only when a putMap returns 0;
	 * other return codes leave them unchanged.
	 */
	protected boolean isAckFull = false;
	protected boolean isRptFull = false;
	protected boolean isDiskFull = false;
	
	public String getQueueUrl() {
		return queueUrl;
	}
	public String getQueueName() {
		return queueName;
	}
	public boolean isAckFull() {
		return isAckFull;
	}
	public boolean isRptFull() {
		return isRptFull;
	}
	public boolean isDiskFull() {
		return isDiskFull;
	}
	
	public LguQueue(
		
		  int queueType
		, String procId
		, String serviceCH
		, String vendor
		
		, String sessId
		, String pubMemId
		, int pubMemSize
		, String queueUrl
		
		, String codeMapPath
		, boolean ackSkipFlag
	) throws Exception {
		
		this.queueType = queueType;
		this.procId = procId;
		this.serviceCH = serviceCH;
		this.vendor = vendor;
		
		this.sessId = sessId;
		this.pubMemId = pubMemId;
		this.pubMemSize = pubMemSize;
		this.queueUrl = queueUrl;
		
		this.ackSkipFlag = ackSkipFlag;
		
		// the queue name is the last path segment of the queue URL
		String [] splitUrl = queueUrl.split("/");
		// "a/b/SEND" gives "SEND", and "a/b/" gives "b" because split drops trailing empty
		// strings; "/" splits to an empty array, so index -1 throws, which is logged and rethrown.
		try {
			queueName = splitUrl[splitUrl.length-1];
		}
		catch(Exception e) {
			
			logger.fatal("queueUrl 포맷 오류", e);
			throw e;
		}
		
		// An empty account throws a plain Exception; a null sessId fails here with a
		// NullPointerException instead.
		if(sessId.equals("")) {
			
			logger.fatal("큐 발송계정 없음 세션계정을 확인하세요");
			throw new Exception();
		}
		
		final String m1Home = System.getenv().getOrDefault("M1_HOME", ".");
		
		if(codeMapPath.isEmpty()) {
			
			logger.info("코드 매핑 미사용");
		}
		else {
			
			// codeMapPath is resolved under M1_HOME (the working folder when unset). For example,
			// M1_HOME "/m1" and "conf/map.json" give "/m1/conf/map.json".
			final String jsonFilePath = m1Home + "/" + codeMapPath;
			logger.info("코드 매핑 사용 @codeMapPath[" + jsonFilePath + "]");
			
			// Only the opened path is trimmed, so the logged path may show stray spaces. A JSON
			// root that is not an object fails the cast with a ClassCastException, which none of
			// the handlers below catch.
			try (FileReader reader = new FileReader(jsonFilePath.trim())) {
		        
		        JSONParser parser = new JSONParser();
		        final Object parsedObject = parser.parse(reader);
		        
		        codeMapJson = (JSONObject)parsedObject;
		    } 
			catch (FileNotFoundException e) {
		    	
		    	logger.fatal("파일을 찾을 수 없음, @codeMapPath[" + codeMapPath + "] @codeMapFullPath[" + jsonFilePath + "]");
		        throw e;
		    }
		    catch (IOException e) {
		    	
		    	logger.fatal("IOException, @codeMapPath[" + codeMapPath + "] @codeMapFullPath[" + jsonFilePath + "]", e);
		        throw e;
		    }
		    catch (ParseException e) {
		    	
		    	logger.fatal("json 파싱 오류, @codeMapPath[" + codeMapPath + "] @codeMapFullPath[" + jsonFilePath + "]", e);
		        throw e;
		    }
		}
		
		String initLog = "";
		
		{
			String queueTypeLog;
			
			// queueType only picks a log label here; the value goes to setInit unchanged.
			switch (queueType) {
				case 0: queueTypeLog = "큐 초기화 @queueType[" + queueType + "/기본 큐]"; break;
				case 1: queueTypeLog = "큐 초기화 @queueType[" + queueType + "/OpenApi1]"; break;
				case 2: queueTypeLog = "큐 초기화 @queueType[" + queueType + "/OpenApi...]"; break;
				default: queueTypeLog = "큐 초기화 @queueType[" + queueType + "/알 수 없는 큐 타입]"; break;
			}
			
			initLog += queueTypeLog;
			
			initLog += MessageFormat.format(
				" @procId[{0}] @serviceCH[{1}] @vendor[{2}] @sessId[{3}] @pubMemId[{4}] @queueUrl[{5}]", 
				procId, serviceCH, vendor, sessId, pubMemId, queueUrl
			);
			
			
			logger.info(initLog);
		}
		
		
		queue = new SEQueueAPI();
		
		// The setInit exception is kept so it can be rethrown after the result code is logged;
		// when setInit throws, initResult stays -1 and the default branch logs it.
		Exception initException = null;
		int initResult = -1;
		
		try {
			
			initResult = queue.setInit( queueType, procId, serviceCH, vendor, sessId, pubMemId, pubMemSize, queueUrl );
			
		} catch (Exception e) {
			logger.fatal("큐 초기기화 실패, 중 알 수 없는 오류 발생", e);
			initException = e;
		}
		
		switch( initResult ) {
		case 0:
			logger.info("큐 초기화 성공");
			break;
		case 1001:
			logger.fatal("큐 초기화 실패 @initResult[" + initResult + "/procId 누락]");
			break;
		case 1002:
			logger.fatal("큐 초기화 실패 @initResult[" + initResult + "/serviceCH 누락]");
			break;
		case 1003:
			logger.fatal("큐 초기화 실패 @initResult[" + initResult + "/vendor 누락]");
			break;
		case 1004:
			logger.fatal("큐 초기화 실패 @initResult[" + initResult + "/pubMemId 누락]");
			break;
		case 1005:
			logger.fatal("큐 초기화 실패 @initResult[" + initResult + "/memSize 누락]");
			break;
		case 1006:
			logger.fatal("큐 초기화 실패 @initResult[" + initResult + "/queueUrl 누락]");
			break;
		case 1100 : 
			logger.fatal("큐 초기화 실패 @initResult[" + initResult + "/해당 중계사 SEND 큐 없음]");
            break;
		default:
			logger.fatal("큐 초기화 실패 @initResult[" + initResult + "/미정의 코드]");
			break;
		}
		
		// Any result other than 0 aborts construction, rethrowing the setInit exception if there
		// was one, else a plain Exception.
		if(   initResult != 0 ) {
			throw (initException==null)?new Exception(): initException;
		}
	}
	
	/**
	 * 큐 초기화 후 커스텀 초기화 함수
	 * @throws Exception
	 */
	public abstract void initCustom(Map<String, Object> customConfig) throws Exception;
	
	public String getQueueStatus(int type) throws Exception {
		
		return queue.getQueueStatus(type);
	}
	
	/**
	 * Any exception from the queue is reported as -1 rather than thrown.
	 */
	public int getLockCnt() {
		try {
			return queue.getLockCnt();
		} 
		catch (Exception e) {
			return -1;
		}
	}
	public boolean isAutoCommit() {
		return queue.isAutoCommit();
	}
	
	/**
	 * msgkey and the enum descriptions only appear in the log; the queue receives the enum
	 * constant names.
	 */
	public int putEvent(String msgkey, String eventClass, LguEventType eventType, LguEventLevel eventLevel, String eventLog, long reg_dt) {
		
		logger.info(MessageFormat.format(
			"putEvent @MSGKEY[{0}] @eventClass[{1}] @eventType[{2}/{3}] @eventLevel[{4}/{5}] @eventLog[{6}] @reg_dt[{7}]",
			msgkey, eventClass, eventType, eventType.getDesc(), eventLevel, eventLevel.getDesc(), eventLog, reg_dt
		));
		
		return queue.putEvent(
			eventClass, eventType.name(), eventLevel.name(), eventLog, reg_dt
		);
	}
	
	public int putMap(XMessage msg) throws Exception {
		
		final MSG_FWXHEADER_LGU header = new MSG_FWXHEADER_LGU();
		final MSG_FWXRESULT_LGU result = new MSG_FWXRESULT_LGU();
		
		// The header is decoded from offset 0, and the result body starts right after the header's
		// size.
		header.fromMessage(msg.src, 0);
		result.fromMessage(msg.src, header.getSize());
		
		Map<String, String> item = new HashMap<>();
		
		final String resultTelco = result.getSmsRsultTelco().trim();
		int procType = -1; 
		
		final String fTrncd = header.getFTrnCd().trim();
		
		// procType 0 = ACK, 1 = RPT
		if(fTrncd.equalsIgnoreCase("F_ACK")) {
			
			if(resultTelco.equals("0")) {
				
				if(ackSkipFlag) {
					logger.info("발송 성공, @ackSkipFlag[on], putMap 생략");
					return 0;
				}
				
				procType = 0;
				item.put("PROC_TYPE", "ACK");
			}
			else {
				
				procType = 1;
				item.put("PROC_TYPE", "RPT");
			}
		}
		else {
			
			procType = 1;
			item.put("PROC_TYPE", "RPT");
		}
		
		item.put("MSGKEY", header.getSeqLocal().trim());
		
		item.put("ROUTE_ID", sessId);
		
		item.put("SENDDATE", result.getYmdHmsAck().trim());
		item.put("RPTDATE", result.getYmdHmsRslt().trim());
		
		// The hook runs before RSLT_CODE and TELCO are set, so a subclass value under either key
		// is overwritten.
		putMapExtension(item);
	
		String codeKey = "";
		// "SMS" in any case selects the lguSms column; every other channel uses lguMms.
		if(serviceCH.equalsIgnoreCase("SMS")) {
			
			codeKey = "lguSms";
		}
		else {
			
			codeKey = "lguMms";
		}
		final String ktCode = result.getSmsRsultTelco().trim();
		String rsltCode = ktCode;
		String desc = "";
		
		// For example, ktCode "0" with entry {"lguSms":"1000","desc":"ok"} on SMS gives RSLT_CODE
		// "1000". With no entry the raw code is kept and desc stays empty; an entry lacking the
		// column key sets RSLT_CODE to null.
		if(codeMapJson != null) {
			
			JSONObject codeObject = (JSONObject)codeMapJson.get(ktCode);
			
			if(codeObject != null) {
				rsltCode = (String)codeObject.get(codeKey);
				desc = (String)codeObject.get("desc");
			}
		}
		
		item.put("RSLT_CODE", rsltCode);
	
		item.put("TELCO", result.getCoTelco().trim());
		
		String msgkey = item.get("MSGKEY");
		
		switch (procType) {
		case 0:
			
			logger.info(MessageFormat.format(
				"putMap ACK @FTrncd[{0}] @MSGKEY[{1}] @SVC_CH[{2}] @RSLT_CODE[{3}/{4}] @DESC[{5}]", fTrncd, msgkey, serviceCH, ktCode, rsltCode, desc
			));
		break;
		case 1:
			
			logger.info(MessageFormat.format(
				"putMap RPT @FTrncd[{0}] @MSGKEY[{1}] @SVC_CH[{2}] @RSLT_CODE[{3}/{4}] @DESC[{5}]", fTrncd, msgkey, serviceCH, ktCode, rsltCode, desc
			));
		break;
		default:
			
			logger.error(MessageFormat.format(
				"putMap UNKNOWN TYPE @FTrncd[{0}] @MCSTYPE[{1}] @SVC_CH[{2}] @RSLT_CODE[{3}/{4}] @DESC[{5}]", fTrncd, msgkey, serviceCH, ktCode, rsltCode, desc
			));
		break;
		}
		
		if(logger.isDebugEnabled()) {
			logger.debug(item.toString());
		}
		
		// procType is 0 or 1 here, matching the ACK or RPT chosen above.
		int putMpaResult = queue.putMap(procType, item); 
		
		// 0 clears all three flags; -2 sets isAckFull, -3 sets isRptFull, 5900 sets isDiskFull;
		// 5002, -1 and unknown codes are only logged. The code is returned so the caller decides
		// what to do next.
		switch (putMpaResult) {
		case 0:
			logger.info("putMap 성공 @MSGKEY[" + msgkey + "]");
			
			isAckFull = false;
			isRptFull = false;
			isDiskFull = false;
		break;
		case -2:
			logger.fatal("putMap ACK 처리 데이터 부족 @MSGKEY[" + msgkey + "]");
			isAckFull = true;
		break;
		case -3:
			logger.fatal("putMap 결과 처리 데이터 부족 @MSGKEY[" + msgkey + "]");
			isRptFull = true;
		break;
		case 5002:
			logger.error("putMap item size 초과 @MSGKEY[" + msgkey + "]");
		break;
		case -1:
			logger.error("putMap procType 오류 @MSGKEY[" + msgkey + "]"); 
		break;
		case 5900:
			logger.fatal("putMap DISK 공간 부족 @MSGKEY[" + msgkey + "]");
			isDiskFull = true;
		break;
		default:
			logger.error("putMap 알수 없 수 코드 @MSGKEY[" + msgkey + "] @result[" + putMpaResult + "]"); 
		break;
		}
		
		return putMpaResult;
	}
	
	/**
	 * Package-private, so every subclass must sit in this package.
	 */
	abstract void putMapExtension(Map<String, String> item);
	
	/**
	 * Returns null when the queue yields no item. Each item gets M1_QUEUE_SENDER = queueName and
	 * LGU_MCS_TYPE = serviceCH before the subclass hook, so a subclass can overwrite them.
	 */
	public Map<String, String> getMap() throws Exception {
		
		try {
			Map<String, String> map = queue.getMap(); 
			
			if(map==null) return null;
			if(logger.isDebugEnabled()) logger.debug(map.toString());
			
			map.put(LguCustomKey.M1_QUEUE_SENDER.name(), queueName);
			map.put(LguCustomKey.LGU_MCS_TYPE.name(), serviceCH);
			
			getMapExtension(map);
		
			return map;
		}
		catch(Exception e) {
						
			// A read failure has no message key yet, so the event uses a placeholder key; the
			// exception is then rethrown to the caller.
			putEvent(
				"없음(메시지 인입 전)"
				, this.getClass().getSimpleName()
				, LguEventType.DB_EXP
				, LguEventLevel.EVENT_WARN
				, e.toString()
				, System.currentTimeMillis()
			);
			
			throw e;
		}
		
	}
	
	abstract void getMapExtension(Map<String, String> map);
	
	public int commit() throws Exception {
		
		int commitResult = queue.commit(); 
		
		// Only a positive result is logged as success; zero or negative is logged as a failure but
		// returned unchanged.
		if(commitResult > 0) {
			logger.info(MessageFormat.format("commit 성공 @commitResult[{0}]", commitResult));
		}
		else {
			logger.error(MessageFormat.format("commit 실패 @commitResult[{0}]", commitResult));
		}
		return commitResult;
	}
	
	public int rollback() throws Exception {
		return queue.rollback();
	}
	
	public int size() {
		return queue.size();
	}
}
