/*
 * Runs one client session to a messaging host. Fixed-layout send requests come in from an IPC
 * buffer or a file queue; they are checked, turned into XML protocol messages and sent. The host's
 * XML replies become fixed-layout ack, result and incoming-message records written to target
 * queues. sendNext first authenticates (REQ_AUTH) and registers (REQ_REGIST), and
 * handleReceivedMsg sets the hostBounded and hostRegistered flags from the replies. The request in
 * flight stays in the shared dataBufs buffer and uncommitted in its source until the send reply
 * arrives, when handleReceivedMsg commits or clears it and writes the ack. MMS and fax requests
 * first pass a storage, upload and, for fax, convert exchange driven by filesUploader across
 * several replies.
 */
package com.rentavo.kt.mcs.net;

import com.rentavo.kt.mcs.msg.REQ_AUTH;
import com.rentavo.kt.mcs.msg.REQ_FINISH_UPLOAD;
import com.rentavo.kt.mcs.msg.REQ_PING;
import com.rentavo.kt.mcs.msg.REQ_REGIST;
import com.rentavo.kt.mcs.msg.REQ_SEND_FAX;
import com.rentavo.kt.mcs.msg.REQ_SEND_LMS;
import com.rentavo.kt.mcs.msg.REQ_SEND_LMS_PLAIN;
import com.rentavo.kt.mcs.msg.REQ_SEND_MMS;
import com.rentavo.kt.mcs.msg.REQ_SEND_SMS;
import com.rentavo.kt.mcs.msg.REQ_SEND_URL;
import com.rentavo.kt.mcs.msg.REQ_SEND_VIDEO;
import com.rentavo.kt.mcs.msg.REQ_SET;
import com.rentavo.kt.mcs.msg.RES_REPORT;
import com.rentavo.kt.mcs.msg.RES_STORAGE;
import com.rentavo.kt.mcs.msg.StringXML;
import com.rentavo.kt.util.KTProperties;
import com.rentavo.m1.frwx.message.MSG_FWXHEADER;
import com.rentavo.m1.frwx.message.MSG_FWXREQUEST;
import com.rentavo.m1.frwx.message.MSG_FWXREQUEST_MMS;
import com.rentavo.m1.frwx.message.MSG_FWXRESULT;
import com.rentavo.m1.frwx.util.SMSSequence;
import com.rentavo.m1.frwx.xconn.XMessage;
import com.rentavo.m1.frwx.xconn.XSource;
import com.rentavo.m1.frwx.xconn.XTarget;
import com.rentavo.m1.frwx.xconn.target.FileQSource;
import com.rentavo.m1.frwx.xconn.target.FileQTarget;
import com.rentavo.m1.frwx.xconn.target.IPCSource;
import com.rentavo.m1.ipc.IPCAlert;
import com.rentavo.m1.ipc.IPCFileQueue;
import com.rentavo.m1.ipc.IPCReader;
import com.rentavo.m1.mo.message.MSG_FWXREQUESTMO;
import com.rentavo.m1.util.Crypto;
import com.rentavo.m1.util.EvictableHashMap;
import com.rentavo.m1.util.MaskingUtil;
import com.rentavo.m1.util.TimeTool;

import java.io.UnsupportedEncodingException;
import java.nio.channels.SocketChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Session handler on top of SyncStringSocketHandler; it overrides the send, keep-alive, receive,
 * bind and session-check hooks, so the base class decides when each of them is called.
 */
public class MCSSocketHandler extends SyncStringSocketHandler {

	/**
	 * Capacity handed to the dupMap constructor; it bounds how many local sequence keys are
	 * remembered for duplicate detection.
	 */
	private static int DUP_MAX = 30000;
	
	/**
	 * Parses the 14-digit creation time in request headers for the marking-age check in
	 * validateRequest.
	 */
	private final SimpleDateFormat currDate = new SimpleDateFormat("yyyyMMddHHmmss");
	/**
	 * Static, so every handler instance in the process shares one set of seen sequence keys. It is
	 * filled on accepted acks and on expired markings.
	 */
	private static EvictableHashMap<String, String> dupMap = new EvictableHashMap<String, String>(DUP_MAX);
	
	/**
	 * One MCSSideCar per loginID, shared by all handlers of that login so throughput and health
	 * statistics survive reconnects; bind fills it under a lock on the table.
	 */
	private static Hashtable<String , MCSSideCar> netPatrollers;
	static {
		netPatrollers = new Hashtable<String , MCSSideCar>(10);
	}

	/**
	 * Cache from host result code to converted code, filled by convResultKT2KB. Once a code is
	 * cached, its configuration is never read again.
	 */
	private static final ConcurrentHashMap<String, String> rsltCodeMap = new ConcurrentHashMap<String, String>();
	/**
	 * Actions configured per host result code, built as a side effect of convResultKT2KB and run
	 * by the req_report branch after the conversion has been done.
	 */
	private static final ConcurrentHashMap<String, List<RCodeAction>> rsltActionMap = new ConcurrentHashMap<String, List<RCodeAction>>();
	
	
	/**
	 * Sentinel returned by both loadBufs when a request was read but rejected; its value is far
	 * from the small negative read errors so sendNext can tell the two apart.
	 */
	final int ERR_IGNORED = 15885050;
	/**
	 * Set by a successful res_auth and cleared by a failed res_regist; while false, sendNext only
	 * re-sends REQ_AUTH.
	 */
	boolean hostBounded = false;
	boolean hostRegistered = false;
	/**
	 * Nonzero host result code from a failed auth or register; checkSession reports -2 while it is
	 * set.
	 */
	long hostSessionError = 0;
	/**
	 * True when the source is not an IPCSource; the code then reads and commits through XSource
	 * marks instead of the IPC buffer slot ipcBufNum.
	 */
	boolean isStandAloneFileQMode = false;
	/**
	 * Time text taken from res_auth and fed into the auth ticket built by registMCS, so
	 * registration must follow a successful auth.
	 */
	String serverTime = "";
	REQ_FINISH_UPLOAD reqUploaded = null;
	IPCReader ipcReader  = null;
	/**
	 * Absolute deadline in epoch milliseconds; while it lies in the future sendNext sends nothing,
	 * and handleReceivedMsg skips touching the source.
	 */
	long waitSleep = 0;
	KTProperties cprops = null;
	boolean bLogPhoneNo = true;

	boolean bEnableCdrId = false;
	boolean bEnableSendNumber = false;
	
	
	String loginID = "";
	String loginPwd = "";
	String bindID = "";
	String bindDomain = "";
	/**
	 * Milliseconds between keep-alive pings, overridable by the keepAliveInterval property in
	 * bind.
	 */
	long keepAliveInterval = 30000;

	int ackTimeout = 10000;
	/**
	 * A pending REQ_CONVERT may wait this long in checkSession before it counts as a timeout; with
	 * the default ackTimeout of 10000 it is 100000 ms.
	 */
	int convertTimeout = ackTimeout * 10;
	/**
	 * Contract identifiers written into result records: smsCntrctIdfr and mmsCntrctIdfr for
	 * delivery reports by message type, ackCntrctIdfr for acks; bind defaults them all to the
	 * queueSend property.
	 */
	String smsCntrctIdfr = "KTSM000000";
	String lmsCntrctIdfr = "KTLM000000";
	String mmsCntrctIdfr = "KTMM000000";
	String ackCntrctIdfr = "KTMM000000";

	/**
	 * Duplicate and marking settings, all loaded in bind from the SFI* properties. A checkTime of
	 * zero turns the marking-age check off.
	 */
	boolean isDupCheck = false;
	long checkTime = 0;
	boolean isSystemExitOnDup = false;
	boolean isSystemExitOnTimeCheck = false;

	/**
	 * Used only for getSize when computing record offsets and lengths, never for parsing.
	 */
	MSG_FWXHEADER fhdr = new MSG_FWXHEADER();
	MSG_FWXREQUEST freq = new MSG_FWXREQUEST();
	/**
	 * Scratch buffer for clearBufByKey; only its first 20 bytes are compared.
	 */
	byte[] dataTemp = new byte[1024];

	/**
	 * Holds the request currently being processed. The reply handlers re-parse it later, so it
	 * must not be overwritten between a send and the matching host reply.
	 */
	byte[] dataBufs = new byte[20*1024];
	/**
	 * Output buffer for every ack, result and incoming record; it is space-filled before each use
	 * so unset fixed-width fields are blanks.
	 */
	byte[] dataResult = new byte[1024];

	/**
	 * Allow-lists of digit-only phone numbers from global properties; an empty map means no
	 * restriction.
	 */
	LinkedHashMap<String, String> mLimitedReceivers = new LinkedHashMap<String, String>(1000);
	LinkedHashMap<String, String> mLimitedSenders = new LinkedHashMap<String, String>(1000);
	
	String forceSndTelno = "";
	/**
	 * IPC buffer slot index used for reading and clearing requests in IPC mode.
	 */
	int ipcBufNum = 0;
	/**
	 * Message types passed to relay for acks and for delivery results or incoming messages.
	 */
	int ipcTypeNumAck = 15;
	int ipcTypeNumRslt = 16;
	String configTag = "";
	String fqMO = "";

	/**
	 * Chooses how phone numbers appear in logs; bind sets exactly one of normal, encrypt or
	 * masking from it, or none of them for "none".
	 */
	String dispOption = "normal";
	boolean normal = true;
	boolean encrypt = true;
	boolean masking = true;
	Crypto crypto = new Crypto();

    /**
     * Holds the certificate used to build auth tickets, encrypt outgoing requests through
     * toBytes(cert) and decrypt numbers and content in host reports.
     */
    MCSCert cert = new MCSCert();
    private String endUserID;
    private String oneTimePwd;
    private String grantStorageURL = "";

    /**
     * Tracks the attachments of the one MMS or fax request in progress through storage, upload and
     * convert; sendNext clears it for each new MMS or fax.
     */
    MCSAttachedFileUploader filesUploader = new MCSAttachedFileUploader();

    
    /**
     * When true, registration success is followed by a REQ_SET turning host reports off.
     */
    private boolean reportOff = false;
	/**
	 * When true, fatal ack codes 1, 3, 4 and report codes 1, 33 no longer end the session.
	 */
	private boolean bIgnoreFatalError = false;
	private boolean bColorLMS = false;
	private boolean bHtmlLMS = true;
	private boolean bEnableSideCar = false;
	private boolean bReplaceLtgt = true;
	
	// #for TEST ONLY#
	MCSTestLoader testLoader = new MCSTestLoader();
	MCSSideCar netStats = null;
	/**
	 * Pause in ms handed to the side-car when the host answers a send with result 13.
	 */
	private long iOneTimeSendSleep = 10 * 1000l;
	private KTProperties parentProperties = null;
	/**
	 * Maximum queue age of a request in ms, 24 hours by default; zero or less turns the age check
	 * off.
	 */
	private long requestTTL = 1000 * 60 * 60 * 24;
	
	/**
	 * First step of the session: send the SP id only and let handleReceivedMsg set hostBounded
	 * from res_auth.
	 */
	private void bindMCS(SocketChannel socketChannel ) {
		REQ_AUTH req = new REQ_AUTH();
		req.setSpID(loginID);
		sendSyncMessage(socketChannel, req.toBytes(), "REQ_AUTH", false);
		INFO("[REQ_AUTH] SENT");
	}
	
	/**
	 * Builds a fresh auth ticket from credentials, the server time of res_auth and the one-time
	 * password, then sends REQ_REGIST; the reply sets hostRegistered.
	 */
	private void registMCS(SocketChannel socketChannel ) {
		  cert.newAuthTicket64MCS(loginID,loginPwd,endUserID,serverTime, oneTimePwd);
		  INFO("AuthTicket:****");
		  REQ_REGIST req = new REQ_REGIST();
		  req.setSpID(loginID);
		  req.setAuthTicket(cert.getLastAuthTicket64());
		  req.setAuthKey(cert.getUsedCertIndex());
		  req.setEndUserID(endUserID);
		  byte[] pd = req.toBytes();

		    // Prints the payload for tracing, with NUL bytes shown as spaces and the ticket text
		    // replaced by asterisks.
		    try {
				String dump = new String(pd, 0, pd.length, "UTF-8").replaceAll("\\x00", " ");
				// the auth ticket is a credential and is not printed
				String ticket = cert.getLastAuthTicket64();
				if (ticket != null && ticket.length() > 0) {
					dump = dump.replace(ticket, "****");
				}
				System.out.println(dump);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		  sendSyncMessage(socketChannel, pd,"REQ_REGIST", false);
	}	
	
	/**
	 * Counts how many of IPC slots 0 to 4 report status 1, meaning they hold data.
	 */
	int remainingBufs(IPCReader rdr) {
		int fillCnt = 0;
		for (int i=0;i < 5;i ++) {
			if (rdr.statBuf(i) == 1) fillCnt ++;
		}
		return fillCnt;
	}
	
	/**
	 * Scans slots 0 to 4 and clears the first filled one whose first 20 bytes equal key, returning
	 * true; returns false when no slot matches.
	 */
	boolean clearBufByKey(IPCReader rdr, String key) {
		for (int i=0;i < 5;i ++) {
			if (rdr.statBuf(i) == 1) {
				int r = rdr.readBuf(dataTemp, 0, dataTemp.length, 0, i);
				// A slot is compared only when readBuf returned data; the key must be exactly the
				// 20-character form for equals to match.
				if (r > 0 && key.equals( new String(dataTemp,0,20) )) {
					rdr.readBufClear(i);
					return true;
				}
			}
		}
		    
		return false;
	}

    /** validates a request and relays an error ack for an invalid one.
     * 
     * @param dataReq byte array of bytes containing MSG_FWXHEADER + MSG_FWXREQUEST
     * @param bResend is for re processing
     * @return true when valid
     */
	boolean validateRequest(byte[] dataReq, boolean bResend) {
		// Parses into fresh objects so the shared fhdr and freq stay untouched.
		MSG_FWXHEADER hdr = new MSG_FWXHEADER();
		MSG_FWXREQUEST req = new MSG_FWXREQUEST();
		
		hdr.fromMessage(dataReq, 0);
		req.fromMessage(dataReq, hdr.getSize());
		boolean isValid = true;
		// Default error pair for every rejection; only the request-age check switches it to -6 and
		// 06.
		String errTelco = "-2";
		String errKb = "02";

		/***************************
		 *  vaildation  on message *
		 ***************************/
		if (mLimitedReceivers.size() > 0 && !mLimitedReceivers.containsKey(req.getTelnoRcv().trim())) {
			ERROR("[ERR] SEQ=" + req.getSeqLocal() + (bLogPhoneNo ? " PHN=" + getDispOptionString (req.getTelnoRcv()) : "")
					+ " GRP=" + req.getSeqBatch() + " ERR=미등록수신자");
			errTelco = "-2";
			errKb = "02";
			isValid = false;
		} else if (mLimitedSenders.size() > 0 && !mLimitedSenders.containsKey(req.getTelnoSnd().trim())) {
			ERROR("[ERR] SEQ=" + req.getSeqLocal() + (bLogPhoneNo ? " PHN=" + req.getTelnoSnd() : "")
					+ " GRP=" + req.getSeqBatch() + " ERR=미등록발신자");
			errTelco = "-2";
			errKb = "02";
			isValid = false;
		} else if (TimeTool.isOutOfService(req.getAvailableBetween().substring(0, 6), req.getAvailableBetween().substring(6, 12))) {
			ERROR("[ERR] SEQ=" + req.getSeqLocal() + (bLogPhoneNo ? " PHN=" + getDispOptionString (req.getTelnoRcv()) : "")
					+ " GRP=" + req.getSeqBatch() + " ERR=서비스시간외 " + req.getAvailableBetween());
			errTelco = "-2";
			errKb = "02";
			isValid = false;
		} else if (requestTTL > 0 &&  System.currentTimeMillis() - TimeTool.toTime(hdr.getYmdHmsCrt()) > requestTTL) {
			ERROR("[ERR] SEQ=" + req.getSeqLocal() + (bLogPhoneNo ? " PHN=" + getDispOptionString (req.getTelnoRcv()) : "")
					+ " GRP=" + req.getSeqBatch() + " ERR=장기큐대기건(입력시간= " + hdr.getYmdHmsCrt() +")");
			errTelco = "-6";
			errKb = "06";
			isValid = false;
		} else if (!req.getCodeMsgType().equals("U")
				&& !req.getCodeMsgType().equals("M")
				&& !req.getCodeMsgType().equals("S")
				&& !req.getCodeMsgType().equals("L")
				&& !req.getCodeMsgType().equals("X")) {
			errTelco = "-2";
			errKb = "02";
			isValid = false;
		}

		/*******************************
		 *  duplication & marking check*
		 *******************************/
		if (isDupCheck && (dupMap.get(req.getSeqLocal()) != null)) {
			INFO("Duplication Occured. SEQLocal ["+req.getSeqLocal()+"]");
			if (isSystemExitOnDup) {
				IPCAlert.alert("ALERT","DUPLICATION",0,"중복 발생 ["+req.getSeqLocal()+"]","","");
				System.exit(-1);
			} else {
				isValid = false;
			}
		}
		// Marking age is also measured from the header creation time, but against checkTime. An
		// expired request is added to dupMap so a later copy counts as duplicate; a parse failure
		// is only logged and leaves validity unchanged.
		if (checkTime > 0) {
			try {
				long markingTime = currDate.parse(hdr.getYmdHmsCrt()).getTime();
				long currentTime = System.currentTimeMillis(); 
				if ((currentTime - markingTime) > checkTime) {
					INFO("Marking is Expired. MarkingTime ["+hdr.getYmdHmsCrt()+"] CurrentTime ["+new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())+"] CheckTime["+checkTime+"]");
					if (isSystemExitOnTimeCheck) {
						IPCAlert.alert("ALERT","MARKING",0,"마킹 타임 초과 발생","","");
						System.exit(-1);
					} else {
						isValid = false;
						dupMap.put(req.getSeqLocal(),"");
					}
				}
			} catch (Exception e) {
				ERROR(e);
			} 
		}

		/**
		 * 
		 * error response & validation error data move in 
		 */
		if (!isValid) {
			MSG_FWXHEADER rhdr = new MSG_FWXHEADER();
			MSG_FWXRESULT rslt = new MSG_FWXRESULT();
			
			rhdr.setFTrnCd("F_ACK");
			rhdr.setTrnCd("");
			rhdr.setSeqLocal(req.getSeqLocal());
			rhdr.setYmdHmsCrt(TimeTool.ymdhms());
			rhdr.setCtntLen(""+rslt.getSize());

			rslt.setSeqLocal(req.getSeqLocal());
			rslt.setSmsRsultTelco(errTelco);
			rslt.setSmsRsultDstcd(errKb);
			rslt.setYmdHmsAck(rhdr.getYmdHmsCrt());
			rslt.setYmdHmsDlvry(rhdr.getYmdHmsCrt());
			rslt.setYmdHmsRslt(rhdr.getYmdHmsCrt());
			rslt.setCntrctSnd(ackCntrctIdfr);


			Arrays.fill(dataResult, (byte)0x20);
			rhdr.toMessage(dataResult, 0);
			rslt.toMessage(dataResult, fhdr.getSize());

			// file queue로 요청 복제
			if (isStandAloneFileQMode) 
			{
				if (!"L".equals(req.getCodeMsgType()) && ! "M".equals(req.getCodeMsgType()) )
					relay(1, dataBufs, 0 , fhdr.getSize() + freq.getSize());
				else
				{
					MSG_FWXREQUEST_MMS reqMMS = new MSG_FWXREQUEST_MMS();
					relay(1, dataBufs, 0 , fhdr.getSize() + reqMMS.getSize());
				}
			}


			// Failing to write the error ack ends the process with status 1, so the request is
			// never silently dropped.
			if (relay( 1, dataResult, 0 , rhdr.getSize() + rslt.getSize()) < 0) {
				FATAL("파일큐 쓰기에러 ");
				System.exit(1);
			}
		}
		if (isValid && bResend) { 
			INFO("재전송함....at "+ipcBufNum+ " key="+req.getSeqLocal());
		}

			
		
		return isValid;

	}
	
	/** loads request from ipc buffer
	 * 
	 * @param rdr ipc buffer reader
	 * @return 1 when  fetched and validated, ERROR when read/validation fails
	 */
	int loadBufs(IPCReader rdr) {
		// Returns 0 on no data, a negative read error, ERR_IGNORED after discarding an invalid
		// request, or 1 when dataBufs holds a valid request.
		boolean bResend = false;

		// when the old request failed before = resend..
		if (rdr.statBuf(ipcBufNum) == 1) {
			bResend = true;
			
		} else if (rdr.stat() != 1) {
			DEBUG("대기콜....."+"at "+ipcBufNum);
		}

		/****************
		 * reads buffer *
		 ****************/
		Arrays.fill(dataBufs, (byte)0x20);
		// Reads slot ipcBufNum with a timeout of 100; -1 means the timeout passed, other negatives
		// are read errors.
		int r = rdr.readBuf(dataBufs, 0, dataBufs.length, 100, ipcBufNum);
		if (r == -1) { 
			DEBUG("데이터 없음ttout. ");
			return 0;
		} else if (r < 0) {
			FATAL("소스큐 읽기 오류. " + r);
			return r;
		} else if (r == 0) {
			TRACE("데이터 없음. ");
			return 0;
		} else {
			if (!validateRequest(dataBufs, bResend)) {
				// Invalid requests are cleared from the slot here so they are not picked up again
				// as resends.
				rdr.readBufClear(ipcBufNum);
				return ERR_IGNORED;
			}
		}
		return 1;
	}

	/** loads request from filequeue using new xqueue
	 * 
	 * @return 1 when fetched and validated, 0 when no data, ERROR when read/validation fails
	 */
	int loadBufs() {
		// Always false here: a request left marked in the file queue is not reported as a resend.
		boolean bResend = false;
		XSource xsrc = this.getSource();
		// Marks one record without consuming it. The mark is committed by the send reply,
		// committed on rejection, or rolled back by checkSession on an ack timeout.
		int r = xsrc.readMark(1, xsrc.getTimeout());
		if (r < 0) {
			FATAL("소스큐 읽기 오류. " + r);
			return r;
		} else if (r == 0) {
			TRACE("데이터 없음. ");
			return 0;
		} else {
			xsrc.readMarked(0,dataBufs,0,dataBufs.length);
			if (!validateRequest(dataBufs, bResend)) {
				// Commits the rejected record so it leaves the queue.
				xsrc.readCommit(1, false);
				return ERR_IGNORED;
			}
		}
		return 1;
	}

	/**
	 * Sends the whole array as type 0.
	 */
	public int relay(byte[] data) {
		return relay(0, data, 0, data.length);
	}
	public int relay(int type, byte[] data, int offset, int count) {
		return relay(type, data, offset, count, true);
	}

	/** send message to target queue like ipc message queue or fqueue.
	 * 
	 * @param type
	 * @param data
	 * @param offset
	 * @param count
	 * @param isok
	 * @return
	 */
	public int relay(int type, byte[] data, int offset, int count, boolean isok) {
		// With a FileQTarget the type and isok flag go straight to the underlying IPCFileQueue;
		// other targets get an XMessage through writeOne with the target timeout, and type and
		// isok are not passed on.
		XTarget target = this.getTarget();
		if (target != null) {
			XMessage xm = new XMessage();
			xm.src = data;
			xm.srcStart = offset;
			xm.srcLength = count;
			if (target instanceof FileQTarget) {
				FileQTarget fqt = (FileQTarget) target;
				IPCFileQueue fq =((IPCFileQueue) fqt.getUnderlineObect());
				return fq.write(type, data, offset, count, isok);
			}
			return target.writeOne(xm, target.getTimeout());
		} else {
			// With no target configured the process exits; the return only satisfies the compiler.
			FATAL("대상큐가 없습니다.");
			System.exit(-1);
			// never run
			return -1;
		}
	}
	
	/**
	 * Writes incoming messages to the separate file queue named by fqMO, opening a new
	 * IPCFileQueue on each call; an empty fqMO ends the process.
	 */
	public int relayMO (int type, byte[] data, int offset, int count, boolean isok) {
		if (fqMO.equals("")) {
			FATAL("대상큐가 없습니다.");
			System.exit(-1);
			// never run
			return -1;
		}
		IPCFileQueue fq = new IPCFileQueue(fqMO);
		return fq.write(type, data, offset, count, isok);
	}

    /** binds and registers the session when needed, then sends the next queued request to host.
     * 
     * @param socketChannel
     */
	@Override
	public boolean sendNext(SocketChannel socketChannel ) {
		// A pending wait deadline blocks sending; once it has passed it is reset to 0.
		if (waitSleep > 0) {
			if ((waitSleep - System.currentTimeMillis()) > 0 ) {
				INFO("RCODE로 인한 발송 중지. 남은시간 ["+(waitSleep - System.currentTimeMillis())+"ms]");
				return false;
			} else { 
				waitSleep = 0;
			}
		}
		// Auth and register are sent in separate calls and each is followed by a one-second sleep,
		// so the reply can set its flag before the next call; nothing is read from the queue until
		// both flags are true.
		if (!hostBounded) {
			bindMCS(socketChannel);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return false;
		} else if (!hostRegistered) {
			registMCS(socketChannel);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return false;
		}

		XSource src = this.getSource();
		if (src == null) {
			FATAL("소스큐가 NULL입니다.");
			System.exit(-1);
			return false;
		}
		
		// Null in file-queue mode; only the IPC path reads through it.
		IPCReader rdr = ipcReader;
		MSG_FWXHEADER hdr = null;
		MSG_FWXREQUEST req = null;

		// over ip throughput? return
		if (netStats.tp10sIsOver(System.currentTimeMillis())) {
			DEBUG(netStats.getTp10sMax() +" 초과..");
			return false;
		}

		// ipc buf reader check message 
		int bufsToSend = 0;
		if (isStandAloneFileQMode) {
			bufsToSend = loadBufs();
		}
		else {
			bufsToSend = loadBufs(rdr);
		}
		
		// A rejected request counts as handled (true); no data gives false; a read error ends the
		// process.
		if (bufsToSend == ERR_IGNORED) {
			return true;
		} else if (bufsToSend == 0) {
			return false;
		} else if (bufsToSend < 0) {
			FATAL("버퍼 읽기 오류 프로그램 중지 " + bufsToSend);
			System.exit(1);
			return false;
		}

		// Re-parses the validated request from dataBufs to choose the outgoing message by type.
		hdr = new MSG_FWXHEADER();
		req = new MSG_FWXREQUEST();
		hdr.fromMessage(dataBufs,0);
		req.fromMessage(dataBufs, hdr.getSize());
		
		// sort request type and build.
		if ("L".equals(req.getCodeMsgType())) {
			// LMS format code case.	
			
			boolean bApplyColor = bColorLMS; 
			MSG_FWXREQUEST_MMS src_req = new MSG_FWXREQUEST_MMS(); 
			src_req.fromMessage(dataBufs,hdr.getSize()); 
			
			// generates add_lms_request message.
			if (bApplyColor && bHtmlLMS) {
				REQ_SEND_LMS lms_req = new REQ_SEND_LMS();   	
				lms_req.setCdrTime(hdr.getYmdHmsCrt());
				// The same GuidTrace field feeds the CDR id and the send number, each only when
				// its flag is on and the field is not blank; the same pattern repeats in every
				// builder below.
				if(bEnableCdrId&&!src_req.getGuidTrace().trim().equals("")){lms_req.setCdrId(src_req.getGuidTrace().trim());}

				if(bEnableSendNumber&&!src_req.getGuidTrace().trim().equals("")){lms_req.setSendNumber(src_req.getGuidTrace().trim());}

				lms_req.setPhnSender(src_req.getTelnoSnd().trim());
				lms_req.setPhnReceiver(src_req.getTelnoRcv().trim());
				lms_req.setContent(toKTML(src_req.getMMSMsgCtnt().trim()));
				lms_req.setTitle(src_req.getMsgCtnt().trim());
				lms_req.setSpReqNo(src_req.getSeqLocal().trim());

				// After each send, regSubmit records the request key with status 01 in the
				// side-car; the request stays uncommitted until res_send_message_all.
				sendSyncMessage(socketChannel,lms_req.toBytes(cert),"REQ_SEND_MESSAGE_2",false);
				netStats.regSubmit(lms_req.getSpReqNo(),"01");
				INFO("[LMS] SEQ="+lms_req.getSpReqNo()+ (bLogPhoneNo ? ",PHN="+getDispOptionString(lms_req.getPhnReceiver()) : ""));
			} else { 
				// generate plain lms request
				REQ_SEND_LMS_PLAIN lms_req = new REQ_SEND_LMS_PLAIN();
				lms_req.setCdrTime(hdr.getYmdHmsCrt());
				if(bEnableCdrId&&!src_req.getGuidTrace().trim().equals("")){lms_req.setCdrId(src_req.getGuidTrace().trim());}

				if(bEnableSendNumber&&!src_req.getGuidTrace().trim().equals("")){lms_req.setSendNumber(src_req.getGuidTrace().trim());}

				lms_req.setPhnSender(src_req.getTelnoSnd().trim());
				lms_req.setPhnReceiver(src_req.getTelnoRcv().trim());
				// html lms ? html converted text : plain text
				lms_req.setContent(bHtmlLMS ? toKTML_NoColor(src_req.getMMSMsgCtnt()) : src_req.getMMSMsgCtnt().trim());  
				lms_req.setTitle(src_req.getMsgCtnt().trim());
				lms_req.setSpReqNo(src_req.getSeqLocal().trim());

				// send message
				sendSyncMessage(socketChannel,lms_req.toBytes(cert),"REQ_SEND_MESSAGE_2",false);
				netStats.regSubmit(lms_req.getSpReqNo(),"01");
				INFO("[LMS] SEQ="+lms_req.getSpReqNo()+ (bLogPhoneNo ? ",PHN="+getDispOptionString(lms_req.getPhnReceiver()) : ""));
			}

        } else if ("M".equals(req.getCodeMsgType()) || "X".equals(req.getCodeMsgType())) {
            // MMS or FAX. attached file case.
            filesUploader.clear();
            MSG_FWXREQUEST_MMS src_req = new MSG_FWXREQUEST_MMS();
            src_req.fromMessage(dataBufs,hdr.getSize());
            
            String base = src_req.getMMSBasePath().trim();
            String img1 = src_req.getMMSFile1().trim();
            String img2 = src_req.getMMSFile2().trim();
            String img3 = src_req.getMMSFile3().trim();
            img1 = img1.equals("") ? "" :base+img1;
            img2 = img2.equals("") ? "" :base+img2;
            img3 = img3.equals("") ? "" :base+img3;
            String[] fns = new String[]{img1,img2,img3};
            boolean isFaxFiles = "X".equals(req.getCodeMsgType());

            // A negative result from setFilesToDo means the attachments cannot be used. The
            // request then gets a local F_ACK with code 07 and carrier tag ETC, is committed or
            // cleared so it is not retried, and counts as handled.
            if (filesUploader.setFilesToDo(this, hdr, src_req, fns, isFaxFiles) < 0) {
            	ERROR("[ERR] SEQ=" + src_req.getSeqLocal() + (bLogPhoneNo ? ",PHN=" + getDispOptionString(src_req.getTelnoRcv()) : "")
						+ " <첨부파일>" + filesUploader.getErrMsg());
                MSG_FWXHEADER rhdr = new MSG_FWXHEADER();
                MSG_FWXRESULT rslt = new MSG_FWXRESULT();

                rhdr.setFTrnCd("F_ACK");
                rhdr.setTrnCd("");
                rhdr.setSeqLocal(req.getSeqLocal());
                rhdr.setYmdHmsCrt(TimeTool.ymdhms());
                rhdr.setCtntLen(""+rslt.getSize());

                rslt.setSeqLocal(req.getSeqLocal());
                rslt.setCoTelco("ETC");
                rslt.setSmsRsultTelco("07");
                rslt.setSmsRsultDstcd("07");
                rslt.setYmdHmsAck(rhdr.getYmdHmsCrt());

                Arrays.fill(dataResult, (byte)0x20);
                rhdr.toMessage(dataResult, 0);
                rslt.toMessage(dataResult, fhdr.getSize());

                // isok is false here, marking the record as a failure to a FileQTarget.
                if (relay( 1, dataResult, 0 , rhdr.getSize() + rslt.getSize(), false) < 0) {
                    FATAL("파일큐 쓰기에러 ");
                    System.exit(1);
                }

                if (isStandAloneFileQMode) {
                    // after send or transient error, commit the request
                    getSource().readCommit(1, false);
                } else if (rdr != null) {
                    rdr.readBufClear(ipcBufNum);
                }               
                return true;
            } else {
                if ("M".equals(req.getCodeMsgType())) {
                    // Sends the MMS only when every attachment is already stored; otherwise
                    // startStorage begins the storage round trip, which res_storage and
                    // res_finish_upload continue until the MMS is sent from handleReceivedMsg.
                    if (filesUploader.cachedAll()) {
                        // The first attachment's extension, checked by isVideo, picks
                        // REQ_SEND_VIDEO over REQ_SEND_MMS.
                        REQ_SEND_MMS mms = isVideo(img1) ? new REQ_SEND_VIDEO() : new REQ_SEND_MMS();
                        mms.setCdrTime(hdr.getYmdHmsCrt());
                        if(bEnableCdrId&&!src_req.getGuidTrace().trim().equals("")){mms.setCdrId(src_req.getGuidTrace().trim());}

                        if(bEnableSendNumber&&!src_req.getGuidTrace().trim().equals("")){mms.setSendNumber(src_req.getGuidTrace().trim());}

                        mms.setPhnSender(src_req.getTelnoSnd().trim());
                        mms.setPhnReceiver(src_req.getTelnoRcv().trim());
                        // Content is toKTML when htmlLMS and colorLMS are on, plain text when only
                        // htmlLMS is on, and raw trimmed text otherwise.
                        mms.setContent(bHtmlLMS ? (bColorLMS ? toKTML(src_req.getMMSMsgCtnt()) : toPlainText(src_req.getMMSMsgCtnt()))
                                : src_req.getMMSMsgCtnt().trim());
                        mms.setTitle(src_req.getMsgCtnt().trim());

                        String[] storedEncryptedPathes = filesUploader.getStoredEncryptedPathes();
                        // Up to three stored paths fill path, path2 and path3 in order; indexes
                        // beyond 2 are ignored.
                        for (int c = 0; c < storedEncryptedPathes.length; c++) {
                            if (c == 0) mms.setPath(storedEncryptedPathes[0]);
                            else if (c == 1) mms.setPath2(storedEncryptedPathes[1]);
                            else if (c == 2) mms.setPath3(storedEncryptedPathes[2]);
                        }

                        mms.setFileSize(""+filesUploader.totalSize());
                        mms.setSpReqNo(src_req.getSeqLocal().trim());

                        sendSyncMessage(socketChannel, mms.toBytes(cert),"REQ_SEND_MESSAGE_2",false);
                        netStats.regSubmit(mms.getSpReqNo(), "01");
                        INFO("[MMS+"+filesUploader.getAttachedCount()+"] SEQ="+mms.getSpReqNo()+ (bLogPhoneNo ? ",PHN="+getDispOptionString(mms.getPhnReceiver()) : ""));
                    } else {
                        filesUploader.startStorage(socketChannel);
                    }
                } else if("X".equals(req.getCodeMsgType())) {
                    // A fax needs its files stored and then converted. Each missing stage is
                    // started here, and the matching reply handler resumes the flow.
                    if (filesUploader.cachedAll()) {
                        if (!filesUploader.convertedAll()) {
                            filesUploader.startConvert(socketChannel);
                        } else {
                            REQ_SEND_FAX fax = new REQ_SEND_FAX();
                            fax.setCdrTime(hdr.getYmdHmsCrt());
                            if(bEnableCdrId&&!src_req.getGuidTrace().trim().equals("")){fax.setCdrId(src_req.getGuidTrace().trim());}

                            if(bEnableSendNumber&&!src_req.getGuidTrace().trim().equals("")){fax.setSendNumber(src_req.getGuidTrace().trim());}

                            fax.setPhnSender(src_req.getTelnoSnd().trim());
                            fax.setPhnReceiver(src_req.getTelnoRcv().trim());
                            fax.setPageCount(filesUploader.getFaxPageCount());
                            fax.setTitle(src_req.getMsgCtnt().trim());
                            fax.setPath(filesUploader.getFaxStoredEncryptedPath());
                            fax.setFileSize(""+filesUploader.totalSize());
                            fax.setSpReqNo(src_req.getSeqLocal().trim());

                            sendSyncMessage(socketChannel,fax.toBytes(cert),"REQ_SEND_MESSAGE_2",false);
                            netStats.regSubmit(fax.getSpReqNo(), "01");
                            INFO("[FAX+"+filesUploader.getAttachedCount()+"] SEQ="+fax.getSpReqNo()+ (bLogPhoneNo ? ",PHN="+getDispOptionString(fax.getPhnReceiver()) : ""));
                        }
                    } else {
                        filesUploader.startStorage(socketChannel);
                    }
                }
            }
		} else if ("S".equals(req.getCodeMsgType())) {
			// SMS 
			MSG_FWXREQUEST src_req = req;

			// generate sms request format message
			REQ_SEND_SMS sms_req = new REQ_SEND_SMS();
			sms_req.setCdrTime(hdr.getYmdHmsCrt());
			
			if(bEnableCdrId&&!src_req.getGuidTrace().trim().equals("")){sms_req.setCdrId(src_req.getGuidTrace().trim());}

			if(bEnableSendNumber&&!src_req.getGuidTrace().trim().equals("")){sms_req.setSendNumber(src_req.getGuidTrace().trim());}

			sms_req.setPhnSender(src_req.getTelnoSnd().trim());
			sms_req.setPhnReceiver(src_req.getTelnoRcv().trim());
			sms_req.setContent(src_req.getMsgCtnt().trim());
			sms_req.setTitle("SMS");
			sms_req.setSpReqNo(src_req.getSeqLocal().trim());

			// send message
			sendSyncMessage(socketChannel,sms_req.toBytes(cert),"REQ_SEND_MESSAGE_2",false);
			netStats.regSubmit(sms_req.getSpReqNo(),"01");
			// The log line carries the CDR id or the send number when one of them is enabled, the
			// CDR id taking precedence.
			if (bEnableCdrId)
				INFO("[SMS] SEQ="+sms_req.getSpReqNo()+ (bLogPhoneNo ? ",PHN="+getDispOptionString(sms_req.getPhnReceiver()) : "")+",CDR="+sms_req.getCdrId());
			else if ( bEnableSendNumber)
				INFO("[SMS] SEQ="+sms_req.getSpReqNo()+ (bLogPhoneNo ? ",PHN="+getDispOptionString(sms_req.getPhnReceiver()) : "")+",SND="+sms_req.getSendNumber());
			else  INFO("[SMS] SEQ="+sms_req.getSpReqNo()+ (bLogPhoneNo ? ",PHN="+getDispOptionString(sms_req.getPhnReceiver()) : ""));
			

		} else if ("U".equals(req.getCodeMsgType())) {
			// URL

			if (Integer.parseInt(hdr.getCtntLen().trim()) <= req.getSize()) {
				// URL과 메시지사이를 스페이스로 분리. 
				// 이미 받아온 req 데이터에서만 처리.
				String urlAndMsg = req.getMsgCtnt().trim();
				int posSpace = urlAndMsg.indexOf(" ");
				String url = urlAndMsg; 
				String msg = ""; 
				if (posSpace > 0) {
					url = urlAndMsg.substring(0,posSpace).trim(); 
					msg = urlAndMsg.substring(posSpace).trim();
				}

				MSG_FWXREQUEST src_req = req;
				src_req.fromMessage(dataBufs,hdr.getSize());

				// generate url request format
				REQ_SEND_URL url_req = new REQ_SEND_URL();
				url_req.setCdrTime(hdr.getYmdHmsCrt());
				if(bEnableCdrId&&!src_req.getGuidTrace().trim().equals("")){url_req.setCdrId(src_req.getGuidTrace().trim());}

				if(bEnableSendNumber&&!src_req.getGuidTrace().trim().equals("")){url_req.setSendNumber(src_req.getGuidTrace().trim());}

				url_req.setPhnSender(src_req.getTelnoSnd().trim());
				url_req.setPhnReceiver(src_req.getTelnoRcv().trim());
				url_req.setContent(msg);
				url_req.setTitle("URL");
				url_req.setCallbackUrl(url);
				url_req.setSpReqNo(src_req.getSeqLocal().trim());

				sendSyncMessage(socketChannel,url_req.toBytes(cert),"REQ_SEND_MESSAGE_2",false);
				netStats.regSubmit(url_req.getSpReqNo(),"01");
				INFO("[URL] SEQ="+url_req.getSpReqNo()+ (bLogPhoneNo ? ",PHN="+getDispOptionString(url_req.getPhnReceiver()) : ""));

			}
			else {
				// Longer content means the MMS layout, with the text in the message field and the
				// URL in the MMS content field.
				MSG_FWXREQUEST_MMS src_req = new MSG_FWXREQUEST_MMS();
				src_req.fromMessage(dataBufs,hdr.getSize());

				// generate url request from mms format request message
				REQ_SEND_URL url_req = new REQ_SEND_URL();
				url_req.setCdrTime(hdr.getYmdHmsCrt());
				if(bEnableCdrId&&!src_req.getGuidTrace().trim().equals("")){url_req.setCdrId(src_req.getGuidTrace().trim());}

				if(bEnableSendNumber&&!src_req.getGuidTrace().trim().equals("")){url_req.setSendNumber(src_req.getGuidTrace().trim());}

				url_req.setPhnSender(src_req.getTelnoSnd().trim());
				url_req.setPhnReceiver(src_req.getTelnoRcv().trim());
				url_req.setContent(src_req.getMsgCtnt().trim());
				url_req.setTitle("URL");
				url_req.setCallbackUrl(src_req.getMMSMsgCtnt().trim());
				url_req.setSpReqNo(src_req.getSeqLocal().trim());

				// send message
				sendSyncMessage(socketChannel,url_req.toBytes(cert),"REQ_SEND_MESSAGE_2",false);
				netStats.regSubmit(url_req.getSpReqNo(),"01");
				INFO("[URL] SEQ="+url_req.getSpReqNo()+ (bLogPhoneNo ? ",PHN="+getDispOptionString(url_req.getPhnReceiver()) : ""));
			}
		}
	    else {
			// Unreachable for validated requests, since validateRequest rejects other types;
			// returns false without consuming anything.
			FATAL("[ERR:] 유효한 메시지 타입이 없습니다." + req.getCodeMsgType());
			return false;
	    }
		
		return true;
	}
	
	@Override
	public boolean keepAlive(SocketChannel socketChannel ) {
		// Sends a PING whose reply, res_ping, feeds the side-car validation; returns false
		// regardless.
		REQ_PING msg = new REQ_PING();
		byte[] payload = msg.toBytes();
		
		sendSyncMessage(socketChannel,payload,"PING",false);
		INFO("[PNG] SNT");
		return false;
	}

	/** header size for puller not used. 
	 *  
	 *  @return -12345
	 */
	@Override
	public int getHeaderSize() {
		return NULLSTRING_HEADER;
	}

	/** full size by header, not used.
	 * @return -12345
	 */	 
	@Override
	public int getFullSizeByHeader(byte[] data, int offset,int length ) {
		return NULLSTRING_HEADER;
	}

	/**
	 * Turns HTML content into line-broken text. For "a<br/>b&amp;c" each br tag becomes a
	 * placeholder marker, the other tags are removed, entities are decoded and the marker returns
	 * as a br tag; with no image marker the result is "a", CR LF, "b&c".
	 */
	public static String toKTML_NoColor(String Contents) {

		if (Contents == null) {
			return "";
		}

		boolean hasImage = false;
		Contents = Contents.trim();
		// When the image marker appears in the content, the text is wrapped in a fixed HTML shell
		// that declares the image and appends an X1 element, keeping the br tags instead of line
		// breaks.
		hasImage = Contents.indexOf("X1|IMAGE|1") >= 0;

		// <br> 을 보존하기 위한 임시 치환 문자열
		String guid = "89C141887D0040E0E04400306E2E572F"; 

		// Line breaks are removed first so they do not survive next to the converted br tags.
		Contents = Contents.replaceAll("[\r\n\f]", "");

		// Drops the head section; the pattern is greedy, so everything from the first head to the
		// last head end tag goes.
		Contents = Contents.replaceAll("<head>.*</head>", "");

		// how about  <br/> <br  > 
		Contents = Contents.replaceAll("<br[^<]*>", guid);
		// Removes any remaining opening or closing tag; entities are decoded only afterwards, so
		// decoded angle brackets are not taken for tags.
		Contents = Contents.replaceAll("</{0,1}[^<]+>", "");
		// replace."&nbsp; &quot; &amp; &lt; &gt;" ent
		Contents = Contents.replace("&nbsp;", " ");
		Contents = Contents.replace("&quot;", "\"");
		Contents = Contents.replace("&amp;", "&");
		Contents = Contents.replace("&lt;", "<");
		Contents = Contents.replace("&gt;", ">");

		Contents = Contents.replaceAll(guid, "<br>");

		if (hasImage) {
			return "<html>\r\n" +
			"<head>\r\n" +
			"<DEFINE>\r\n" +
			"X1|IMAGE|1\r\n" +
			"</DEFINE>\r\n" +
			"</head>\r\n" +
			"<body>" +
			Contents+
			"<X1></X1>" +
			"</body></html>";
		} else {
			return Contents.replaceAll("<br>", "\r\n");

		}


	}

	/**
	 * Same stripping as toKTML_NoColor but br tags become a single newline and the apostrophe
	 * entity is decoded too; "<b>x</b><br>y" becomes "x", newline, "y". Null gives the empty
	 * string.
	 */
	public static String toPlainText(String Contents) {

		if (Contents == null) {
			return "";
		}
		Contents = Contents.trim();
		Contents = Contents.replaceAll("[\r\n\f]", "");

		Contents = Contents.replaceAll("<head>.*</head>", "");

		// how about  <br/> <br  > 
		Contents = Contents.replaceAll("<br[^<]*>", "\n");
		Contents = Contents.replaceAll("</{0,1}[^<]+>", "");
		// replace."&nbsp; &quot; &amp; &lt; &gt;" ent
		Contents = Contents.replace("&nbsp;", " ");
		Contents = Contents.replace("&quot;", "\"");
		Contents = Contents.replace("&amp;", "&");
		Contents = Contents.replace("&apos;", "'");
		Contents = Contents.replace("&lt;", "<");
		Contents = Contents.replace("&gt;", ">");
		return Contents;
	}
	
	
	/**
	 * Keeps the HTML, only normalising self-closing br tags to <br> and non-breaking spaces to
	 * spaces. Unlike the static converters it needs a non-null value, since it calls trim first.
	 */
	public String toKTML(String value) {
		String ktHtml = value.trim();

		ktHtml = ktHtml.replaceAll("<br[^<]*/>", "<br>");
		ktHtml = ktHtml.replace("&nbsp;", " ");

		// With replaceLtgt on, the escaped angle brackets become the CJK angle bracket characters,
		// so they cannot be read back as tags.
		if (bReplaceLtgt)
		{
			ktHtml = ktHtml.replace("&lt;", "〈");
			ktHtml = ktHtml.replace("&gt;", "〉");	
		}
		
		return ktHtml;
	}

	// handles a message received from the host
	@Override
	public int handleReceivedMsg(SocketChannel sockchnnl, byte[] data, int count) {
		// Replies count as source activity only when no result-code wait is pending.
		if (waitSleep <= 0) {
			this.getSource().touch();
		}
		StringXML xml = null;

		try {
			// Replies are decoded as UTF-8 with NUL bytes turned into spaces before XML parsing; a
			// decoding failure returns -1.
			String str = new String(data, 0, count, "UTF-8").replaceAll("\\x00", " ");
			xml  = new StringXML(str);
			DEBUG(str);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return -1;
		}


		// The MAS method attribute selects the branch and the Result text carries the host result
		// code. Each reply to a request first closes the matching pending transaction, and a key
		// mismatch returns a distinct negative code.
		String mthd = xml.getAttributeOf("MAS","method",0);
		String rslt = xml.getTextOf("Result",0);
		
		
		
		if (mthd.equals("res_auth")) {
			if (getAckStat().finishTrans("REQ_AUTH") < 0) {
				ERROR(" ACK MISSED ");
				return -2;
			}
			// Only result 0 marks the session bound and keeps the server time for registration;
			// any other result is stored in hostSessionError for checkSession.
			if (rslt.equals("0")) {
				hostBounded = true;
				
				serverTime = xml.getTextOf("Time",0);
				INFO("인증/로그인 성공.");
				return 0;
			} else {
				INFO("인증/로그인 실패."+rslt);
				hostSessionError = Long.parseLong(rslt);  
				return -3;
			}
		} else if (mthd.equals("res_ping")) {
				if (getAckStat().finishTrans("PING") < 0) {
					ERROR(" ACK MISSED "+ getAckStat().getKey());
					return -4;
				} 
				INFO("[PNG] OK");
				return netStats.validate("PNG", System.currentTimeMillis());
		} else if (mthd.equals("res_regist")) 
			{
			if (getAckStat().finishTrans("REQ_REGIST") < 0) {
				ERROR(" ACK MISSED "+ getAckStat().getKey());
				return -5;
			}
			// A failed registration clears hostBounded so sendNext starts again with REQ_AUTH.
			if (!rslt.equals("0")) {
				ERROR("REGIST FAILED "+rslt);
				hostSessionError = Long.parseLong(rslt);  
				hostBounded = false;
				return -6;
			} else {
				
				INFO("[RGT] OK");
				hostRegistered = true;
							
				// Turning reports off is a separate REQ_SET sent right after registration,
				// acknowledged by res_set.
				if (reportOff)
				{
					INFO("경고! 결과수신 OFF.. SET");
		            REQ_SET req = new REQ_SET();
		            req.setReportOn(false);
		            sendSyncMessage(sockchnnl,req.toBytes(),"REQ_SET", false);					
				}
			}
		} else if (mthd.equals("res_set"))	{
			
			if (getAckStat().finishTrans("REQ_SET") < 0) {
				ERROR(" ACK MISSED "+ getAckStat().getKey());
				return -7;
			}
			else
			{
				INFO("경고! 결과수신 OFF.. SET OK");
			}
       } else if (mthd.equals("res_send_message")) {
			// no action
       } else if (mthd.equals("res_send_message_all")) {
			if (getAckStat().finishTrans("REQ_SEND_MESSAGE_2") < 0) {
				ERROR(" ACK MISSED "+ getAckStat().getKey());
				return -8;
			}
			
			String seq = xml.getTextOf("CustomMessageID",0);
			String jobId = xml.getTextOf("JobID",0);

			if (rslt.equals("0")) {
				INFO("[ACK] SEQ="+seq+",JOB="+jobId+",RSLT="+rslt);
			} else {
				INFO("[ACX] SEQ="+seq+",JOB="+jobId+",RSLT="+rslt);
			}

			// Result 13 pauses the side-car and returns before the commit below, so the request
			// stays in its slot or mark and is not acked.
			if (rslt.equals("13")) {
				netStats.setOneTimeSendSleep(iOneTimeSendSleep);
				INFO("[OVR] 서버과부하 10초 대기 ="+rslt);
				return 0; 
			}

			// Codes 1, 3 and 4 end the session with -100 unless fatal errors are ignored, also
			// before the request is committed.
			if (!bIgnoreFatalError && (rslt.equals("1") || rslt.equals("3") || rslt.equals("4"))) {  
				FATAL("[FTL] ACK 코드에 의한세션 종료! "+rslt);
				return -100;
			}

			IPCReader rdr = ipcReader;	
			
			// Consumes the request that was in flight: file-queue mode commits the mark and IPC
			// mode clears the slot; failure ends the process.
			int err = 0;
			if (isStandAloneFileQMode) {
				err = getSource().readCommit(1, true);
			} else {
				err = rdr.readBufClear(ipcBufNum);
			}
			if (err < 0) {
				ERROR("buffer 클리어 오류 by "+ seq + " err="+err);
				System.exit(1);
			}

			// The key is remembered so a later copy of the same request is rejected by
			// validateRequest.
			if (isDupCheck) {
				dupMap.put(seq,"");
			}
			
			MSG_FWXHEADER rhdr = new MSG_FWXHEADER();
			MSG_FWXRESULT rrslt = new MSG_FWXRESULT();
			
			
			rhdr.setFTrnCd("F_ACK");
			rhdr.setTrnCd("");
			rhdr.setSeqLocal(seq);
			rhdr.setYmdHmsCrt(TimeTool.ymdhms());
			rhdr.setCtntLen(""+rrslt.getSize());

			rrslt.setSeqLocal(seq);
			// The ack carries the converted code and the raw host code side by side. The JobID
			// goes in as the external id, and the last two characters of loginID fill the
			// sub-sender field.
			rrslt.setSmsRsultDstcd(""+convResultKT2KB(rslt));
			rrslt.setSmsRsultTelco(rslt);	
			rrslt.setYmdHmsAck(rhdr.getYmdHmsCrt());
			rrslt.setYmdHmsRslt(rhdr.getYmdHmsCrt());
			rrslt.setYmdHmsDlvry(rhdr.getYmdHmsCrt());
			
			rrslt.setECalIdnfiID(jobId);
			rrslt.setCoSndrSub(loginID.substring(loginID.length()-2, loginID.length()));
			rrslt.setCntrctSnd(ackCntrctIdfr);

			Arrays.fill(dataResult, (byte)0x20);
			rhdr.toMessage(dataResult, 0);
			rrslt.toMessage(dataResult, rhdr.getSize());

			// file queue로 채택된 요청을 복사
			if (isStandAloneFileQMode) 
			{
				MSG_FWXREQUEST req = new MSG_FWXREQUEST();
				req.fromMessage(dataBufs);
				
				if (!"L".equals(req.getCodeMsgType()) && ! "M".equals(req.getCodeMsgType()) )
					relay(1, dataBufs, 0 , fhdr.getSize() + freq.getSize(),true);
				else
				{
					MSG_FWXREQUEST reqMMS = new MSG_FWXREQUEST_MMS();
					relay(1, dataBufs, 0 , fhdr.getSize() + reqMMS.getSize(),true);
				}
			}
			
			// Success is recorded as 01 and any other code as is; the ack is written with isok
			// true only for result 0, and the side-car's return value becomes the handler's
			// return.
			int reg = netStats.regAck(seq,rslt.equals("0") ? "01" : rslt);
			int ret = relay( ipcTypeNumAck, dataResult, 0 , rhdr.getSize() + rrslt.getSize(), rslt.equals("0"));
			if (ret < 0) {
				FATAL("파일큐 쓰기에러 "+ret+" ");
				System.exit(1);
			}

			
			return reg;
       } else if (mthd.equals("res_storage")) {	
			if (getAckStat().finishTrans("REQ_STORAGE") < 0) {
				ERROR(" ACK MISSED "+ getAckStat().getKey());
				return -9;
			}
			// A storage failure waits one second and returns -10, leaving the uploader state as it
			// was.
			if (!rslt.equals("0")) {
				ERROR("[SRE] ERROR 재시도");
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return -10;
			} else {
				// res_storage StringXML -> class 매핑
				RES_STORAGE res = new RES_STORAGE();
				res.fromMessage(xml,cert);
				
				// The reply must name the attachment the uploader is waiting for. A mismatch
				// returns -11 and logs either the expected id or a null cache.
				if (filesUploader.endStorage(res.getCustomMessageID().trim()) < 0) {
					if (filesUploader.uncached() == null)
					{
						ERROR(" STR MISSED "+res.getCustomMessageID().trim()+"!= cache is null");
					}
					else
					{
						ERROR(" STR MISSED "+res.getCustomMessageID().trim()+"!="+filesUploader.uncached().customMessageID);				
					}
					return -11;
				} else {
					// On a match the file upload starts; its completion arrives later as
					// res_finish_upload.
					if (filesUploader.startUploadToStorage(sockchnnl,res, cert, grantStorageURL) < 0) {
						return -12;
					} else {
						return 0;
					}
				}
			}
       } else if (mthd.equals("res_finish_upload")) {
			if (getAckStat().finishTrans("REQ_FINISH_UPLOAD") < 0) {
				ERROR(" ACK MISSED "+ getAckStat().getKey());
				return -13;
			}
       		String customMessageID = xml.getTextOf("CustomMessageID",0);

			// A failed upload waits one second and returns -14.
			if (!rslt.equals("0")) {
				ERROR("[UPL] ERROR 재시도 "+customMessageID);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return -14;
			}

			// An upload id that does not match the pending one returns -15. Otherwise the next
			// step depends on whether every attachment is now stored.
			if (filesUploader.endUpload(customMessageID) < 0) {
				INFO("[UPL"+filesUploader.getAttachedCount()+"] "+rslt+" "+customMessageID);
				return -15;
			} else {

				// With all files stored, an MMS is sent now and a fax either is sent or starts
				// conversion; with files left, storage of the next one begins.
				if (filesUploader.cachedAll()) {
					if (filesUploader.getReq().getCodeMsgType().equals("M")) {
						MSG_FWXREQUEST_MMS src_req = filesUploader.getReq();
						MSG_FWXHEADER hdr = filesUploader.getHeader();
						// The video check uses the first file's full path, the same one sendNext
						// checked.
						String img1 = src_req.getMMSBasePath().trim() + src_req.getMMSFile1().trim();
						REQ_SEND_MMS mms = isVideo(img1) ? new REQ_SEND_VIDEO() : new REQ_SEND_MMS();
						mms.setCdrTime(hdr.getYmdHmsCrt());
						if(bEnableCdrId&&!src_req.getGuidTrace().trim().equals("")){mms.setCdrId(src_req.getGuidTrace().trim());}

						if(bEnableSendNumber&&!src_req.getGuidTrace().trim().equals("")){mms.setSendNumber(src_req.getGuidTrace().trim());}

						mms.setPhnSender(src_req.getTelnoSnd().trim());

						mms.setPhnReceiver(src_req.getTelnoRcv().trim());
						mms.setContent(bHtmlLMS ? (bColorLMS ? toKTML(src_req.getMMSMsgCtnt()) : toPlainText(src_req.getMMSMsgCtnt()))
								: src_req.getMMSMsgCtnt().trim());
						mms.setTitle(src_req.getMsgCtnt().trim());

						String[] storedEncryptedPathes = filesUploader.getStoredEncryptedPathes();
						for (int c = 0; c < storedEncryptedPathes.length; c++) {
							if (c == 0) mms.setPath(storedEncryptedPathes[0]);
							else if (c == 1) mms.setPath2(storedEncryptedPathes[1]);
							else if (c == 2) mms.setPath3(storedEncryptedPathes[2]);
						}
						mms.setFileSize(""+filesUploader.totalSize());
						mms.setSpReqNo(src_req.getSeqLocal().trim());

						sendSyncMessage(sockchnnl,mms.toBytes(cert),"REQ_SEND_MESSAGE_2",false);
						INFO("[MMS+"+filesUploader.getAttachedCount()+"] SEQ="+mms.getSpReqNo()+ (bLogPhoneNo ? ",PHN="+getDispOptionString(mms.getPhnReceiver()) : ""));
						netStats.regSubmit(mms.getSpReqNo(),"01");
						return 0;
					} else if (filesUploader.getReq().getCodeMsgType().equals("X")) {
						if (filesUploader.convertedAll()) {
							REQ_SEND_FAX fax = new REQ_SEND_FAX();
							MSG_FWXREQUEST_MMS src_req = filesUploader.getReq();
							MSG_FWXHEADER hdr = filesUploader.getHeader();
							fax.setCdrTime(hdr.getYmdHmsCrt());
							if(bEnableCdrId&&!src_req.getGuidTrace().trim().equals("")){fax.setCdrId(src_req.getGuidTrace().trim());}

							if(bEnableSendNumber&&!src_req.getGuidTrace().trim().equals("")){fax.setSendNumber(src_req.getGuidTrace().trim());}

							fax.setPhnSender(src_req.getTelnoSnd().trim());
							fax.setPhnReceiver(src_req.getTelnoRcv().trim());

							fax.setPageCount(""+filesUploader.getFaxPageCount());
							fax.setTitle(src_req.getMsgCtnt().trim());
							fax.setPath(filesUploader.getFaxStoredEncryptedPath());
							fax.setFileSize(""+filesUploader.totalSize());
							fax.setSpReqNo(src_req.getSeqLocal().trim());
							sendSyncMessage(sockchnnl,fax.toBytes(cert),"REQ_SEND_MESSAGE_2",false);
							INFO("[FAX+"+filesUploader.getAttachedCount()+"] SEQ="+fax.getSpReqNo()+ (bLogPhoneNo ? ",PHN="+getDispOptionString(fax.getPhnReceiver()) : ""));
							netStats.regSubmit(fax.getSpReqNo(),"01");
							return 0;
	
						} else {
							filesUploader.startConvert(sockchnnl);
							return 0;
						}
					} else {
						ERROR("ERR] 업로드 완료(팩스나 MMS가 아님!!)");
						return 0;
					}
				} else {
					filesUploader.startStorage(sockchnnl);
					return 0;
				}
			}
       } else if (mthd.equals("res_convert")) {
    	   
			// Convert replies may arrive later than other acks, because checkSession allows
			// convertTimeout for REQ_CONVERT.
			if (getAckStat().finishTrans("REQ_CONVERT") < 0) {
				ERROR(" ACK MISSED "+ getAckStat().getKey());
				return -21;
			}
       		String customMessageID = xml.getTextOf("CustomMessageID",0);
      		
       		// A failed conversion consumes the request and writes an ack with the host code and an
       		// empty external id, so the fax is not retried.
       		if (!rslt.equals("0")) {
				ERROR("[ERR] CVT ERROR  "+customMessageID+","+rslt);
				
				IPCReader rdr = ipcReader;
				int err = 0;
				// 각각 처리
				if (isStandAloneFileQMode) {
					err = getSource().readCommit(1, true);
				} else {
					err = rdr.readBufClear(ipcBufNum);
				}
				if (err < 0) {
					ERROR("buffer 클리어 오류 by "+ customMessageID + " err="+err);
					System.exit(1);
				}

				MSG_FWXHEADER rhdr = new MSG_FWXHEADER();
				MSG_FWXRESULT rrslt = new MSG_FWXRESULT();
				
				
				// The ack is the request's: its key, not the convert id (seq+"f"+i+"C").
				MSG_FWXREQUEST creq = new MSG_FWXREQUEST();
				creq.fromMessage(dataBufs);
				String seqReq = creq.getSeqLocal().trim();

				rhdr.setFTrnCd("F_ACK");
				rhdr.setTrnCd("");
				rhdr.setSeqLocal(seqReq);
				rhdr.setYmdHmsCrt(TimeTool.ymdhms());
				rhdr.setCtntLen(""+rrslt.getSize());

				rrslt.setSeqLocal(seqReq);
				rrslt.setSmsRsultDstcd(""+convResultKT2KB(rslt));
				rrslt.setSmsRsultTelco(rslt);	
				rrslt.setYmdHmsAck(rhdr.getYmdHmsCrt());
				rrslt.setYmdHmsRslt(rhdr.getYmdHmsCrt());
				rrslt.setYmdHmsDlvry(rhdr.getYmdHmsCrt());

				rrslt.setECalIdnfiID("");
				rrslt.setCoSndrSub(loginID.substring(loginID.length()-2, loginID.length()));
				rrslt.setCntrctSnd(ackCntrctIdfr);

				Arrays.fill(dataResult, (byte)0x20);
				rhdr.toMessage(dataResult, 0);
				rrslt.toMessage(dataResult, rhdr.getSize());

				// file queue로 채택된 요청을 복사
				if (isStandAloneFileQMode) 
				{
					MSG_FWXREQUEST req = new MSG_FWXREQUEST();
					req.fromMessage(dataBufs);
					
					if (!"L".equals(req.getCodeMsgType()) && ! "M".equals(req.getCodeMsgType()) )
						relay(1, dataBufs, 0 , fhdr.getSize() + freq.getSize(),true);
					else
					{
						MSG_FWXREQUEST reqMMS = new MSG_FWXREQUEST_MMS();
						relay(1, dataBufs, 0 , fhdr.getSize() + reqMMS.getSize(),true);
					}
				}
				
				int reg = netStats.regAck(seqReq,rslt.equals("0") ? "01" : rslt);
				int ret = relay( ipcTypeNumAck, dataResult, 0 , rhdr.getSize() + rrslt.getSize(), rslt.equals("0"));
				if (ret < 0) {
					FATAL("파일큐 쓰기에러 "+ret+" ");
					System.exit(1);
				}
				
				
				
				return reg;
				
			} else {
				// A convert id that does not match returns -23. Otherwise the page count and
				// stored path from this reply are kept for the fax message.
				if (filesUploader.endConvert(customMessageID) < 0) {
					INFO("[CVT] "+rslt+" "+customMessageID);
					return -23;
				} else {

					filesUploader.setFaxPageCount(xml.getTextOf("PageCount", 0));
					filesUploader.setFaxStoredEncryptedPath(xml.getTextOf("Path", 0));

					// The fax is sent only when every file is converted; otherwise conversion of
					// the next file starts.
					if (filesUploader.convertedAll()) {
						if (filesUploader.getReq().getCodeMsgType().equals("X")) {
							REQ_SEND_FAX fax = new REQ_SEND_FAX();
							MSG_FWXREQUEST_MMS src_req = filesUploader.getReq();
							MSG_FWXHEADER hdr = filesUploader.getHeader();
							fax.setCdrTime(hdr.getYmdHmsCrt());
							if(bEnableCdrId&&!src_req.getGuidTrace().trim().equals("")){fax.setCdrId(src_req.getGuidTrace().trim());}

							if(bEnableSendNumber&&!src_req.getGuidTrace().trim().equals("")){fax.setSendNumber(src_req.getGuidTrace().trim());}

							fax.setPhnSender(src_req.getTelnoSnd().trim());
							fax.setPhnReceiver(src_req.getTelnoRcv().trim());
							fax.setPageCount(""+filesUploader.getFaxPageCount());
							fax.setTitle(src_req.getMsgCtnt().trim());
							fax.setPath(filesUploader.getFaxStoredEncryptedPath());
							fax.setFileSize(""+filesUploader.totalSize());
							fax.setSpReqNo(src_req.getSeqLocal().trim());
							sendSyncMessage(sockchnnl,fax.toBytes(cert),"REQ_SEND_MESSAGE_2",false);	
							INFO("[FAX+"+filesUploader.getAttachedCount()+"] SEQ="+fax.getSpReqNo()+ (bLogPhoneNo ? ",PHN="+getDispOptionString(fax.getPhnReceiver()) : ""));
							netStats.regSubmit(fax.getSpReqNo(),"01");
							return 0;
		
						} else {
							ERROR("ERR] 컨버트  완료(팩스가 아님!!)");
							return 0;
						}
					}
					else
					{
						filesUploader.startConvert(sockchnnl);
						return 0;
					}
				}
				
				
				
			}
       } else if (mthd.equals("req_report")) {
    	   
        	String phnSndr = xml.getTextOf("CallbackNumber",0);
			String phnRcvr = xml.getTextOf("ReceiveNumber",0);
			String jobID = xml.getTextOf("JobID",0);
			String seq = xml.getTextOf("CustomMessageID",0);
			String telco = xml.getTextOf("TelcoInfo",0);
			String delTime = xml.getTextOf("Time",0);	
			String msgType = xml.getTextOf("MessageType",0);	
    		
			// Keys containing the #__# separator are rebuilt as second part plus first part,
			// left-padded with zeros to 20 characters; "123#__#45" becomes "45123" and then
			// fifteen zeros followed by 45123.
			if (seq.indexOf("#") >= 0)
			{
				 String[] toks = seq.split("#__#");
				 if (toks.length >=2)
				 {
					 String orgSeq = toks[1]+toks[0];
					 while(orgSeq.length() < 20) orgSeq = "0"+orgSeq;
					 INFO("[KEY] "+seq+" => "+orgSeq);
					 seq = orgSeq;
				 }
			}
			// Carrier digits 1 to 5 map to three-letter carrier tags; a missing or unknown value
			// becomes ETC.
			if (telco == null) telco = "";
			if (telco.equals("1"))
				telco = "SKT";
			else if (telco.equals("2"))
				telco = "KTF";
			else if (telco.equals("3"))
				telco = "LGT";
			else if (telco.equals("4"))
				telco = "ANN";
			else if (telco.equals("5"))
				telco = "DCM";
			else
				telco = "ETC";
			
            // Numbers in reports arrive encrypted and are decrypted with the certificate before
            // logging.
            phnRcvr = cert.decryptData(phnRcvr);
            phnSndr = cert.decryptData(phnSndr);
            
            MSG_FWXHEADER rhdr = null;
			MSG_FWXRESULT rrslt = null;
			RES_REPORT res = new RES_REPORT();
			
        	// Every report is answered with result 0 and its JobID, before anything is written
        	// locally.
        	res.setResult("0");
        	res.setJobID(jobID);
        	
        	// Result 38 is acknowledged to the host but no result record is written.
        	if (rslt.equals("38")) {
    			INFO("[RPX] SEQ="+seq+",JOB="+jobID+ (bLogPhoneNo ? ",PHN="+getDispOptionString(phnRcvr) : "")+",RSLT="+rslt+" 재전송결과 버림.");
                sendMessage(sockchnnl,res.toBytes());
    			INFO("[RAK] SEQ="+seq+",JOB="+jobID+ (bLogPhoneNo ? ",PHN="+getDispOptionString(phnRcvr) : ""));
    			return 0;
    		} else {
    			INFO("[RPT] SEQ="+seq+",JOB="+jobID+ (bLogPhoneNo ? ",PHN="+getDispOptionString(phnRcvr) : "")+",RSLT="+rslt);
                sendMessage(sockchnnl,res.toBytes());
    			INFO("[RAK] SEQ="+seq+",JOB="+jobID+ (bLogPhoneNo ? ",PHN="+getDispOptionString(phnRcvr) : ""));
    		}
			
			
			rhdr = new MSG_FWXHEADER();
			rrslt = new MSG_FWXRESULT();

			
			// Delivery results use F_RSLT, and the host delivery time fills the delivery
			// timestamp.
			rhdr.setFTrnCd("F_RSLT");
			rhdr.setTrnCd("");
			rhdr.setSeqLocal(seq);
			rhdr.setYmdHmsCrt(TimeTool.ymdhms());
			rhdr.setCtntLen(""+rrslt.getSize());

			rrslt.setSeqLocal(seq);
			rrslt.setSmsRsultDstcd(""+convResultKT2KB(rslt));
			rrslt.setSmsRsultTelco(rslt);	
			rrslt.setYmdHmsAck(rhdr.getYmdHmsCrt());
			rrslt.setYmdHmsRslt(rhdr.getYmdHmsCrt());
			rrslt.setYmdHmsDlvry(delTime);
			rrslt.setECalIdnfiID(jobID);
			
			// MessageType 1 is reported with the SMS contract id and content type SM; every other
			// type gets the MMS contract id and MM.
			if (msgType.equals("1")) {
				rrslt.setCntrctSnd(smsCntrctIdfr);
				rhdr.setCtntType("SM");
			}
			else {
				rrslt.setCntrctSnd(mmsCntrctIdfr); 
				rhdr.setCtntType("MM");
			}
			
			rrslt.setCoSndrSub(loginID.substring(loginID.length()-2, loginID.length()));
			rrslt.setCoTelco(telco);

			Arrays.fill(dataResult, (byte)0x20);
			rhdr.toMessage(dataResult, 0);
			rrslt.toMessage(dataResult, rhdr.getSize());

			// The side-car records the report with the carrier tag; a failed write of the result
			// record ends the process.
			int reg = netStats.regReport(seq,rslt.equals("0") ? "01" : rslt,telco);
			int ret = relay( ipcTypeNumRslt, dataResult, 0 , rhdr.getSize() + rrslt.getSize(), rslt.equals("0"));
			if (ret < 0) {
				FATAL("파일큐 쓰기에러 "+ret+" ");
				System.exit(1);
			}

			
			// The action list exists only if convResultKT2KB, called above while filling the
			// record, found an rcode property with actions. Without one, codes 1 and 33 end the
			// session with -101 unless fatal errors are ignored.
			List<RCodeAction> actionList = rsltActionMap.get(rslt.trim());
			if (actionList == null &&  (rslt.equals("1") || rslt.equals("33")) && !bIgnoreFatalError) {
				FATAL("[FTL] RSLT 코드에 의한세션 종료! "+rslt);
				return -101;
			}
			if (actionList != null)
			{
				INFO("[FTL] RSLT 코드 Action Start "+rslt);
				// Actions run in configured order; the first nonzero return stops the rest and
				// becomes the handler's return.
				for (RCodeAction itemAction : actionList) {
					int retAction = itemAction.doAction(this);
					if (retAction != 0) return retAction;
				}
			}
			return reg;
        	
        } else if (mthd.equals("req_arrive_message")) {
		
        	String phnSndr = xml.getTextOf("SendNumber",0);
			String phnRcvr = xml.getTextOf("ReceiveNumber",0);
			String phnCallback = xml.getTextOf("CallbackNumber",0);
			String jobID = xml.getTextOf("JobID",0);
			String telco = xml.getTextOf("ServiceProviderID",0);
			String delTime = xml.getTextOf("SuccessTime",0);	
			
			xml.getTextOf("MessageType",0);	
			String msg = xml.getTextOf("Content",0);	
			// Incoming messages get a new local key from SMSSequence, since the host sends only
			// its JobID.
			String seq = ""+SMSSequence.nextSequence();
			
			if (telco == null) {
				telco = "";
			}
			if (telco.equals("1")) {
				telco = "SKT";
			}
			else
				if (telco.equals("2")) {
					telco = "KTF";
				}
			else
				if (telco.equals("3")) {
					telco = "LGT";
				}
			else
				if (telco.equals("4")) {
					telco = "ANN";
				}
			else if (telco.equals("5")) {
				telco = "DCM";
			}
			else
				telco = "ETC";
			
            // Numbers and content arrive encrypted and are decrypted before the record is built.
            phnRcvr = cert.decryptData(phnRcvr);
            phnSndr = cert.decryptData(phnSndr);
            phnCallback = cert.decryptData(phnCallback);
            msg = cert.decryptData(msg);
            
            RES_REPORT res = new RES_REPORT();
        	res.setResult("0");
        	res.setJobID(jobID);        	
        	// The reply uses the res_arrive_message method name, not the default one used for
        	// reports.
        	sendMessage(sockchnnl,res.toBytes("res_arrive_message"));

			MSG_FWXHEADER rhdr = new MSG_FWXHEADER();
			// Incoming records use the MO request layout with F_REQ and go to the fqMO queue
			// through relayMO, not to the main target.
			MSG_FWXREQUEST rreq = new MSG_FWXREQUESTMO();
			
			rhdr.setFTrnCd("F_REQ");
			rhdr.setTrnCd("");
			rhdr.setSeqLocal(seq);
			rhdr.setYmdHmsCrt(TimeTool.ymdhms());
			rhdr.setCtntLen(""+rreq.getSize());

			rreq.setSeqLocal(seq);
			rreq.setSeqExtern(jobID);

			rreq.setMsgCtnt(msg);
			rreq.setTelnoRcv(phnRcvr);
			rreq.setTelnoRply(phnCallback);
			rreq.setTelnoSnd(phnSndr);
			rreq.setYmdHmsReq(delTime);
			rreq.setYmdHmsRcv(rhdr.getYmdHmsCrt());

			Arrays.fill(dataResult, (byte)0x20);
			rhdr.toMessage(dataResult, 0);
			rreq.toMessage(dataResult, rhdr.getSize());

			int ret = relayMO( ipcTypeNumRslt, dataResult, 0 , rhdr.getSize() + rreq.getSize(), rslt.equals("0"));
			if (ret < 0) {
				FATAL("파일큐 쓰기에러 "+ret+" ");
				System.exit(1);
			}

       } else if (mthd.equals("req_unregist")) {
			// The host asked the client to drop the session; -1 is returned.
			ERROR("재연결요청\n"+xml.getNodeString());
			return  -1;
       } else {
			ERROR("지원하지 않는 전문\n"+xml.getNodeString());
	    }

		return 0;
	}
	
	
	/**
	 * A configured rcode.<code>.msg property wins; otherwise CodeMapper supplies the text.
	 */
	public String getRsltMsg(String rsltcd) {
		String rsltMsg = getProperty("rcode."+rsltcd.trim()+".msg", null);
		if (rsltMsg == null)
			return CodeMapper.getKTRsltMsg(rsltcd.trim());
		else 
			return rsltMsg;
	}
	
	/**
	 * Converts a host result code, checking in order the cache, the rcode.<code> property and then
	 * CodeMapper, and caching the answer. For "-2,WAIT[2M],RECONNECT" the code becomes "-2" and
	 * the actions are a 120000 ms sleep and a reconnect that returns -101.
	 */
	public String convResultKT2KB(String rsltcd) {

		String rsltCode = rsltCodeMap.get(rsltcd.trim());
		if (rsltCode != null) {
			return rsltCode;
		}

		// configuration value : "-2,WAIT[2M],RECONNECT,SHUTDOWN"
		//					   "*,ALARM,NOTIFY,NOPUB" 
		// configuration tokens value : "-2", "WAIT[2M]", "RECONNECT", "SHUTDOWN"
		//							"*", "ALARM", "NOTIFY", "NOPUB"
		String configCode = getProperty("rcode."+rsltcd.trim(), null);
		if (configCode != null)
		{
			String[] splitConfig = configCode.split(",");
			if (splitConfig.length > 0) {
				// A first token of "*" keeps the code unchanged in the property, so conversion
				// falls through to CodeMapper while any listed actions are still stored.
				if (!splitConfig[0].trim().equals("*")) {
					rsltCode = splitConfig[0].trim();
				}
				
				if ( splitConfig.length > 1) {
					List<RCodeAction> actionList = new ArrayList<RCodeAction>();
					// Action tokens are trimmed and upper-cased, so "wait[2m]" is read as
					// "WAIT[2M]"; unknown tokens are skipped.
					for(int i=1,m=splitConfig.length;i < m; i++) {
						String itemAction = splitConfig[i].trim().toUpperCase();

						// case #1: WAIT
						if (itemAction.startsWith("WAIT")) {
							// WAIT needs digits and a unit in brackets: S is seconds, M minutes, H
							// hours, D days. "WAIT[3H]" gives 3 × 3600000 = 10800000 ms; a unit
							// string other than one of these single letters leaves the number
							// unscaled.
							Pattern pattern = Pattern.compile("^WAIT\\[(\\d+)([HDMS]+)\\]$");
							Matcher matcher = pattern.matcher(itemAction);
							while (matcher.find()) {
								String value = null;
								String timeunit = null;

								int groupCnt = matcher.groupCount();
								if (groupCnt < 1) {
									break;
								}
								value = matcher.group(1);
								if (groupCnt < 2) {
									timeunit = "S";
								}
								else
								{
									timeunit = matcher.group(2);
								}
								// A digit string too large for int makes Integer.parseInt throw
								// NumberFormatException.
								long sleepValue = Integer.parseInt(value);
								if (timeunit.equals("S")) {
									sleepValue *= 1000l;
								}
								else if (timeunit.equals("M")) {
									sleepValue *= 60000l;
								}
								else if (timeunit.equals("H")) {
									sleepValue *= 3600000l;
								}
								else if (timeunit.equals("D")) {
									sleepValue *= 3600000l * 24l;
								}
								
								RCodeSleepAction action = new RCodeSleepAction(sleepValue);
								actionList.add(action);				 				
							}
						}
						// case #2: ALARM
						else if (itemAction.equals("ALARM")) {
							RCodeAlarmAction action = new RCodeAlarmAction(rsltcd);
							actionList.add(action);
						}
						// case #3: RECONNECTION
						else if (itemAction.equals("RECONNECT")) {
	
							// The reconnect action returns -101, the same code the report handler
							// uses for fatal result codes.
							actionList.add(new RCodeAction() {

								@Override
								public int doAction(MCSSocketHandler mcs) {
									return -101;
								}
							});
						} 
						// case #4: SHUTDOWN
						else if (itemAction.equals("SHUTDOWN")) {
	
							// The shutdown action ends the whole process.
							actionList.add(new RCodeAction() {

								@Override
								public int doAction(MCSSocketHandler mcs) {
									System.exit(-1);
									return 0;
								}
							});
						}
					} 
					// Stored under the untrimmed code, while lookups in the report handler use the
					// trimmed one.
					rsltActionMap.put(rsltcd, actionList);

				}
			}
			if (rsltCode != null) {
				rsltCodeMap.put(rsltcd, rsltCode);
				return rsltCode;
			}
		}
		
		// Without a configured mapping the code must be numeric, or Integer.parseInt throws
		// NumberFormatException.
		rsltCode = CodeMapper.convResultKT2KB(Integer.parseInt(rsltcd.trim()));
		rsltCodeMap.put(rsltcd, rsltCode);

		return rsltCode;
	}
	
	/**
	 * All three overloads read the per-tag properties created in bind, so they must not be called
	 * before bind.
	 */
	public String getProperty(String name, String defaultValue)
	{
		return cprops.getProperty(name,defaultValue);
	}
	public int getProperty(String name, int defaultValue)
	{
		return cprops.getProperty(name,defaultValue);
	}
	public boolean getProperty(String name, boolean defaultValue)
	{
		return cprops.getProperty(name,defaultValue);
	}
	
	public void FILELOG(Object o) {
		System.out.println(o);
	}

	@Override
	public int getAckTimeout() {
		return ackTimeout;
	}

	@Override
	public int getKeepAliveInterval() {
		return (int)keepAliveInterval;
	}

	@Override
	public int bind(String configTag, SocketChannel sockchnnl,  XSource source,XTarget target) {
		// Setup order matters: global lists first, then the per-tag properties, the source mode,
		// the settings, the certificate, the base bind, and last the shared side-car.
		this.configTag=configTag;
		crypto.init();
		
		// The kt.ignoreFatalError system property overrides the field's current value.
		bIgnoreFatalError = Boolean.parseBoolean(System.getProperty("kt.ignoreFatalError", ""+bIgnoreFatalError));
		
		String lphns = KTProperties.global.getProperty("com.kt.net.LimitedReceivers", "");
		String sPhns = KTProperties.global.getProperty("com.kt.net.LimitedSenders", "");
		forceSndTelno = KTProperties.global.getProperty("com.kt.net.SndTelnoForced", "");

		cprops = new KTProperties(this,configTag,parentProperties);
		
		// An IPCSource means IPC mode; any other source switches to file-queue mode with no
		// reader.
		if  (source instanceof IPCSource) {
			ipcReader =(IPCReader) ((IPCSource)source).getUnderlineObject();
		} else if (source instanceof FileQSource){
			ipcReader = null;
			isStandAloneFileQMode = true;
			// clear transaction left over from the last termination
			FileQSource fsrc = (FileQSource)source;
			// Records still marked when the process last stopped are rolled back so they are read
			// again.
			if (fsrc.readMarkedCount() > 0) {
				int rr = fsrc.readRollback();
				INFO("파일큐 소스의 잔류 트랜잭션을 해제합니다.("+rr+")");
			}
			
		} else {
			ipcReader = null;
			isStandAloneFileQMode = true;
		}
		
		// 수신자번호제한 설정 
		if (!lphns.equals("")) {
			StringTokenizer tknzr = new StringTokenizer(lphns,",");
			while (tknzr.hasMoreTokens()) {
				String tok = tknzr.nextToken();
				// Only digits are kept in each list entry, so " 010-1234-5678" becomes
				// "01012345678"; entries with no digits are skipped.
				tok = tok.trim().replaceAll("\\D", "");
				if(tok.length() > 0) {
					mLimitedReceivers.put(tok, tok);
				}
			}
			
			INFO("*******************************");
			INFO("수신자번호 제한 설정 : " + lphns);
			INFO("*******************************");
		}
		// 발신자번호제한 설정
		if (!sPhns.equals("")) {
			StringTokenizer tknzrSender = new StringTokenizer(sPhns,",");
			while (tknzrSender.hasMoreTokens()) {
				String tok = tknzrSender.nextToken();
				tok = tok.trim().replaceAll("\\D", "");
				if(tok.length() > 0) {
					mLimitedSenders.put(tok, tok);
				}
			}
			INFO("*******************************");
			INFO("발신번호 제한 설정 : " + sPhns);
			INFO("*******************************");
		}
		if (!forceSndTelno.equals("")) {
			INFO("*******************************");
			INFO("발신번호 고정 설정 : "+forceSndTelno);
			INFO("*******************************");
		}

		loginID = getProperty("loginId", "");
		// The password and end-user id fall back to values derived from loginId when not
		// configured.
		loginPwd = getProperty("loginPwd", loginID + "!");
		endUserID = getProperty("endUserID", loginID);
		fqMO = getProperty("fqMO",fqMO);
		keepAliveInterval = getProperty("keepAliveInterval", (int)keepAliveInterval);
		String queueSend = getProperty("queueSend", "KTSM000000"); 

		//시스템 DISPLAY, LOG 
		dispOption = getProperty("dispOption", dispOption);
		// An unrecognised dispOption leaves the initial flags, and since normal starts true
		// numbers are then logged as they are.
		if (dispOption.equals("normal")) {
			normal = true;
			encrypt = false;
			masking = false;
		} else if (dispOption.equals("encrypt")) {
			normal = false;
			encrypt = true;
			masking = false;
		} else if (dispOption.equals("masking")) {
			normal = false;
			encrypt = false;
			masking = true;
		} else if (dispOption.equals("none")) {
			normal = false;
			encrypt = false;
			masking = false;
		}


		smsCntrctIdfr = getProperty("smsCntrctIdfr", queueSend); 
		lmsCntrctIdfr = getProperty("lmsCntrctIdfr", queueSend);
		mmsCntrctIdfr = getProperty("mmsCntrctIdfr", queueSend);
		ackCntrctIdfr = getProperty("ackCntrctIdfr", queueSend);

		bLogPhoneNo = getProperty("logPhoneNo", bLogPhoneNo);

		//중복,마킹처리관련 
		isDupCheck = getProperty("SFIisDupCheck",false);
		checkTime = getProperty("SFIcheckTime",0);
		isSystemExitOnDup = getProperty("SFIisSystemExitOnDup",false);
		isSystemExitOnTimeCheck = getProperty("SFIisSystemExitOnTimeCheck",false);
		bEnableCdrId = getProperty("enableCdrId", bEnableCdrId);
		bEnableSendNumber = getProperty("enableSendNumber", bEnableSendNumber);
		
		bColorLMS= getProperty("colorLMS", false);
		bHtmlLMS = getProperty("htmlLMS", bHtmlLMS);
		bReplaceLtgt = getProperty("replaceLtgt", bReplaceLtgt);
		
		// for ipc read
		ipcBufNum = getProperty("ipcBufNum", 0);
		ipcTypeNumAck = getProperty("ipcTypeNumAck", 15);
		ipcTypeNumRslt = getProperty("ipcTypeNumRslt", 16);

		//인증관련 
		ackTimeout = getProperty("ackTimeout", 10 * 1000); 
		// The convert timeout default is derived from the ackTimeout just loaded.
		convertTimeout = getProperty("convertTimeout", ackTimeout * 10); 
		
		 // A one-time password built from the current time, used by registMCS when it builds the
		 // auth ticket.
		 oneTimePwd = "OTP"+System.currentTimeMillis();

		 grantStorageURL = getProperty("grantStorageURL", "http://rcs.xroshot.com/catalogs/FUS-TCSMSG/recommended/0");
		 iOneTimeSendSleep = getProperty("iOneTimeSendSleep",(int) iOneTimeSendSleep);

		 
		 requestTTL = getProperty("requestTTL",(int)  requestTTL);


		 String certFile = getProperty("certFile", "");

		 // Without a loadable certificate the process exits, since every request and report needs
		 // it.
		 if (!cert.init(certFile)){
			 FATAL(" certfile not found ");
			 System.exit(-1);
		 }

		 String reportOffSet = getProperty("reportOff4TestOnly", "YYYYMMDDHHMI");
		 // Reports are switched off when the current timestamp starts with the configured prefix.
		 if (TimeTool.ymdhms().startsWith(reportOffSet))
		 {
			 INFO("경고! 리포트 수신 설정이 OFF되었습니다.");
			 reportOff = true;
		 }
		int r = super.bind(configTag, sockchnnl, source, target);
		// The first handler for a loginID creates and configures the side-car from its own
		// properties; later handlers reuse it and call recessed instead.
		synchronized (netPatrollers) {
			MCSSideCar npatrol = netPatrollers.get(loginID);
			if (npatrol != null) {
				netStats = npatrol;
				netStats.recessed();
			} else {
				netStats = new MCSSideCar();
				netStats.config(configTag,endUserID,log);
				
				netStats.npAvgReportInterval = getProperty("npAvgReportInterval",(int)netStats.npAvgReportInterval);
				netStats.npR0Min = getProperty("npR0Min",(int)netStats.npR0Min);
				netStats.npR0SuccessMin = getProperty("npR0SuccessMin",(int)netStats.npR0SuccessMin);

				netStats.npS0Valid = getProperty("npS0Valid",(int)netStats.npS0Valid);

				netStats.npTTL = getProperty("npTTL",(int)netStats.npTTL);
				netStats.npTTL0 = getProperty("npTTL0",(int)netStats.npTTL0);
				netStats.badCaseLastingMax = getProperty("npBadCaseLastingMax",(int)netStats.badCaseLastingMax);
				netStats.tTelcoAlarmInterval = getProperty("npTelcoAlarmInterval",(int)netStats.tTelcoAlarmInterval);

				netStats.sessionId=loginID;
				netStats.setTraceOnly(getProperty("npTraceOnly",  netStats.bTraceOnly ));

				bEnableSideCar = getProperty("enableSideCar", bEnableSideCar);
				netStats.bOn =bEnableSideCar;
				netPatrollers.put(loginID, netStats);			
			}
		}
		return r;
	}
	
	/**
	 * Returns 0 when healthy, -1 on an ack timeout, -2 after a host session error, or the
	 * side-car's verdict.
	 */
	@Override
	public int checkSession(SocketChannel socketChannel) {
		SyncStringSocketHandler.AckStat as = this.getAckStat();
		// A pending convert within convertTimeout counts as healthy and skips every other check.
		if (as.waiting() && as.getKey().equals("REQ_CONVERT") && getAckStat().elapsed() < getConvertTimeout())
		{
			return 0;
		}
		if (as.waiting() && getAckStat().elapsed() > getAckTimeout()) {
			ERROR("[NAK]  " + as.getKey() + " for " + as.elapsed());
			ERROR("[CLS]  " + socketChannel.socket());
			// On ack timeout the pending transaction is cancelled and the source rolled back so
			// the request is read again after reconnect.
			as.cancel(); 
			this.getSource().readRollback();
			return -1; //CLOSE
		}  

		if (hostSessionError != 0) {
			ERROR("[SES]  " + hostSessionError);
			return -2;
		}
		
		return netStats.validate("CHK", System.currentTimeMillis());
	}

	/**
	 * Every log call is prefixed with configTag so handlers sharing a log can be told apart.
	 */
	@Override
	public void DEBUG(Object o) {
		super.DEBUG( configTag + ":"+ o);
	}

	@Override
	public void ERROR(Object o, Exception ex) {
		super.ERROR(configTag + ":"+ o, ex);
	}
	
	@Override
	public void ERROR(Object o) {
		super.ERROR(configTag + ":"+ o);
	}

	@Override
	public void FATAL(Object o) {
		super.FATAL(configTag + ":"+ o);
	}

	@Override
	public void INFO(Object o) {
		super.INFO(configTag + ":"+ o);
	}
	
	/**
	 * Reports pending work only when throughput allows it: an IPC reader in state 1, or a file
	 * queue holding records.
	 */
	public boolean hasRequest() {
		if (netStats.tp10sIsOver(System.currentTimeMillis())) {
			return false;
		}
		if (ipcReader != null) {
			return ipcReader.stat() == 1;
		} else if (this.getSource() instanceof FileQSource) {
			IPCFileQueue fq = (IPCFileQueue)((FileQSource)this.getSource()).getUnderlineObject();
			return fq.getCount() > 0; 
		}
		return false;
	}
	
	/**
	 * Formats a phone number for logs by dispOption: as is, masked, encrypted, or with every
	 * character replaced by an asterisk, so "0101234" becomes seven asterisks.
	 */
	public String getDispOptionString(String value) {
		if (normal) {
			return value.trim();
		} else if (masking) {
			return MaskingUtil.getPhoneMasking( value.trim());
		} else if (encrypt) {
			return crypto.encryptData(value.trim());
		}
		return value.trim().replaceAll(".", "*");
	}
	
	/**
	 * Prints the two static converters' output for a sample HTML text.
	 */
	public static void main(String[] args) {
		String kbml = "&amp;축하&nbsp;드립니다.<br/>&apos;홍길동&apos;&nbsp;고객님.<br/><br/>고객님께서&nbsp;응모하신&nbsp;<br/>이벤트에&nbsp;&quot;당첨&quot;되셨습니다.&nbsp;<br/>자세한내용은&nbsp;&lt;당행&gt;&nbsp;<br/>홈페이지&nbsp;&apos;이벤트존<br/>▶행운의당첨자&apos;란을&nbsp;<br/>확인하시기&nbsp;바랍니다.<br/><br/>당첨되신&nbsp;경품은&nbsp;<br/>6월&nbsp;16일까지&nbsp;17시<br/>까지&nbsp;샘플금융에&nbsp;<br/>등록된&nbsp;휴대전화번호로&nbsp;<br/>발송이&nbsp;완료될&nbsp;예정<br/>입니다.<br/><br/>모바일상품권&nbsp;미수신시&nbsp;<br/>070-0000-0000로&nbsp;재발송&nbsp;<br/>요청하시기&nbsp;바랍니다.<br/>감사합니다.";
		
		System.out.println(toKTML_NoColor(kbml));
		System.out.println(toPlainText(kbml));
	}

	@Override
	public int getConvertTimeout() {
		return convertTimeout;
	}

	/**
	 * Matches the end of the lower-cased name, so "A.MP4" counts as video.
	 */
	public boolean isVideo(String attached) {
        attached = attached.toLowerCase();
        return attached.endsWith("k3g") || attached.endsWith("mp4") || attached.endsWith("avi") || attached.endsWith("skm");
    }

	/**
	 * Picks a file-queue source when bFileQ is true and an IPC source otherwise.
	 */
	public static XSource createProcessSource(KTProperties props, String qnmSnd, Boolean bFileQ) throws Exception
	{
		return bFileQ.booleanValue() ? new FileQSource() : new IPCSource();
	}
	/**
	 * Always returns a file-queue target.
	 */
	public static XTarget createDBXTarget(KTProperties props, String qnmSnd) throws Exception 
	{
		return new FileQTarget();
	}

	public int termainate()
	{
		return this.close();
	}

	/**
	 * These properties become the parent of the per-tag properties bind creates, so they must be
	 * set before bind.
	 */
	public void setParentProperties(KTProperties props) {
		parentProperties = props;
	}

}
