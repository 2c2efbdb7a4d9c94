/*
 * Runs one client session with a message-center server over a socket channel: a REQ_AUTH bind, a
 * REQ_REGIST with a certificate ticket, then one queued request per sendNext call, turned into an
 * SMS, LMS, MMS/video, fax/VMS or URL send. Subclasses supply the queue: loadBufs fills dataBufs,
 * clearBuf or readCommit consumes the record, and relay writes fixed-layout result records. XML
 * replies reach handleReceivedMsg, which switches on the MAS method attribute and closes the
 * pending ack kept by the base class. It also drives the attachment storage, upload and convert
 * steps through filesUploader and writes F_ACK and F_RSLT records back. hostBounded and
 * hostRegistered gate sendNext, dataResult is the scratch buffer for every outgoing record, and
 * netStats is one MCSSideCar shared by every handler with the same loginID. Server result codes
 * are mapped to local codes and optional actions from properties, cached in static maps.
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
import com.rentavo.m1.frwx.xconn.XSource;
import com.rentavo.m1.frwx.xconn.XTarget;
import com.rentavo.m1.ipc.IPCAlert;
import com.rentavo.m1.util.TimeTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class MCSSocketHandlerBase extends SyncStringSocketHandler {
	/**
	 * Sidecars keyed by loginID. bind reuses the entry for its loginID, so handlers logged in with
	 * the same ID share one set of throughput and health state. Access is synchronized on the map
	 * inside bind.
	 */
	private static Hashtable<String,MCSSideCar> 
	netPatrollers = new Hashtable<String, MCSSideCar>(10);
	
	/**
	 * Sentinel value a loadBufs implementation may return. sendNext then returns true at once,
	 * without parsing dataBufs or sending anything.
	 */
	final int ERR_IGNORED=15885050;
	
	/**
	 * Set by a successful res_auth and cleared again by a failed res_regist. Until it is true,
	 * sendNext only sends REQ_AUTH.
	 */
	boolean hostBounded = false;
	/**
	 * Set by a successful res_regist. Until it is true, sendNext only sends REQ_REGIST.
	 */
	boolean hostRegistered = false;
	/**
	 * Holds the numeric result of a failed auth or regist. checkSession returns -2 while it is
	 * nonzero.
	 */
	long hostSessionError = 0;
	/**
	 * When true, requests come from the source queue through loadBufs() and are consumed with
	 * readCommit. When false, they come from the IPC reader through loadBufs(rdr) and are consumed
	 * with clearBuf.
	 */
	boolean isStandAloneFileQMode = false;
	/**
	 * Filled from the Time element of a successful res_auth and then fed into the ticket in
	 * registMCS, so REQ_REGIST is only meaningful after that reply.
	 */
	String serverTime = "";
	REQ_FINISH_UPLOAD reqUploaded = null;
	
	
	/**
	 * Cache from a server result code to a local code, filled by convResultKT2KB. It is static, so
	 * a mapping resolved once holds for every handler in the process.
	 */
	private static final ConcurrentHashMap<String,String> rsltCodeMap = new ConcurrentHashMap<String,String>();
	/**
	 * Follow-up actions per result code, stored by convResultKT2KB only when the rcode property
	 * has more than one comma part. The req_report branch reads it.
	 */
	private static final ConcurrentHashMap<String,List<String>> rsltActionMap = new ConcurrentHashMap();
	
	
	KTProperties cprops = null;
	boolean bLogPhoneNo = false;
	boolean bEnableCdrId = false;
	/**
	 * Service code to CDR id, built by initCdrIdMap. Insertion order matters because mapCdrId
	 * tries wildcard keys in that order.
	 */
	LinkedHashMap<String,String> cdrIdMap = new LinkedHashMap<String,String>();
	
	String loginID="";
	protected  String getLoginID(){	return loginID;}

	String loginPwd = "";
	String bindID="";
	String bindDomain="";
	/**
	 * Both values are in milliseconds and are replaced in bind by the keepAliveInterval and
	 * ackTimeout properties.
	 */
	long keepAliveInterval = 30000;
	int ackTimeout = 10000;
	
	/**
	 * Computed here from the default ackTimeout as 10000 × 10 = 100000 ms. bind recomputes it from
	 * the configured value.
	 */
	int convertTimeout = ackTimeout * 10;
	/**
	 * Default contract identifiers. validateRequest compares the header's contract target against
	 * the one for the message type, and bind may override all four.
	 */
	String smsCntrctIdfr = "KTSM000000";
	String lmsCntrctIdfr = "KTLM000000";
	String mmsCntrctIdfr = "KTMM000000";
	/**
	 * Written into every F_ACK record built for res_send_message_all.
	 */
	String ackCntrctIdfr = "KTMM000000";
	
	/**
	 * These two instances are used only for getSize(), to place and measure records in dataBufs
	 * and dataResult. Because the factories run from field initializers, an override runs before
	 * the subclass's own fields are initialized.
	 */
	MSG_FWXHEADER fhdr = newHeader();
	MSG_FWXREQUEST freq = newRequest();
	
	/**
	 * Factories for the fixed-layout records. Every header, request and result parsed or built in
	 * this class goes through them, so a subclass can swap the layouts in one place.
	 */
	protected MSG_FWXHEADER newHeader()
	{
		return new MSG_FWXHEADER();
	}
	
	protected MSG_FWXREQUEST newRequest()
	{
		return new MSG_FWXREQUEST();
	}
	
	protected MSG_FWXREQUEST_MMS newRequestMMS()
	{
		return new MSG_FWXREQUEST_MMS();
	}
	
	protected MSG_FWXRESULT newResult()
	{
		return new MSG_FWXRESULT();
	}
	
	byte[] dataTemp   = new byte[1024];
	/**
	 * Holds the request currently loaded by loadBufs: the header at offset 0 and the request body
	 * right after it. The same bytes are re-parsed as the MMS layout when a branch needs the long
	 * fields.
	 */
	byte[] dataBufs   = new byte[1024*20];
	/**
	 * Scratch buffer for each F_ACK or F_RSLT record. It is filled with spaces before every use so
	 * that fields left unset are blank-padded.
	 */
	byte[] dataResult = new byte[1024];
	
	/**
	 * Whitelists keyed by digit-only phone numbers, built in bind. When a map is empty,
	 * validateRequest does not restrict that side.
	 */
	LinkedHashMap<String,String> mLimitedReceivers = new LinkedHashMap<String,String>(1000);
	LinkedHashMap<String,String> mLimitedSenders = new LinkedHashMap<String,String>(1000);
	String forceSndTelno = "";
	/**
	 * Buffer index passed to clearBuf, read from the ipcBufNum property.
	 */
	int ipcBufNum = 0;
	/**
	 * relay type numbers for ack records and report records, configurable in bind.
	 */
	int ipcTypeNumAck=15, ipcTypeNumRslt=16;	
	String configTag = "";
	/**
	 * Builds the auth ticket, serializes send requests through toBytes(cert), decodes RES_STORAGE,
	 * and decrypts the phone numbers in reports.
	 */
	MCSCert cert = new MCSCert();
	private String endUserID;
	/**
	 * Set in bind to "OTP" followed by the current millisecond time, so each bind produces a
	 * different value for the ticket.
	 */
	private String oneTimePwd;
	private String grantStorageURL = "";
	/**
	 * Holds the single attachment job in progress across sendNext and the storage, upload and
	 * convert replies. clear() at the start of each M, X or V request resets it.
	 */
	MCSAttachedFileUploader filesUploader = new MCSAttachedFileUploader();
	
	private final int testMax = 2;
	/**
	 * Set in bind when the current timestamp starts with the reportOff4TestOnly property. After
	 * registration it triggers a REQ_SET with reports switched off.
	 */
	private boolean reportOff = false;
	/**
	 * Read from the kt.ignoreFatalError system property. When true, ack codes 1, 3 and 4 and
	 * report codes 1 and 33 no longer end the session.
	 */
	private boolean bIgnoreFatalError = false;
	
	/**
	 * bColorLMS selects REQ_SEND_LMS with toKTML content. bHtmlLMS selects stripped HTML for the
	 * plain LMS and MMS bodies, and bReplaceLtgt controls toKTML's angle-bracket replacement.
	 */
	boolean bColorLMS = false;
	boolean bHtmlLMS = true;
	private boolean bReplaceLtgt = true;
	
	/**
	 * When true, failed queue writes for acks and reports are returned as negative results instead
	 * of exiting. A report is then answered to the server only after its local write returns a
	 * positive value.
	 */
	boolean bPreQueueing;
	
	MCSSideCar netStats = null;
	
	boolean bSideCar = true;
	
	/**
	 * 10e3 gives 10000 ms. This pause is handed to netStats when an ack carries result 13, and
	 * bind may override it.
	 */
	private long iOneTimeSendSleep = (long)10e3;
	
	/**
	 * The "REQ_AUTH" key given to sendSyncMessage is the one handleReceivedMsg passes to
	 * finishTrans when res_auth arrives. Only the loginID goes into this request.
	 */
	void bindMCS(SocketChannel socketChannel)
	{
		REQ_AUTH req = new REQ_AUTH();
		req.setSpID(loginID);
		sendSyncMessage(socketChannel,req.toBytes(),"REQ_AUTH",false);
		INFO("[REQ_AUTH] SENT");
	}
	
	void registMCS(SocketChannel socketChannel)
	{
		// The ticket combines the credentials, the serverTime from res_auth and the one-time
		// password. The ticket and the certificate index are then read back from cert for the
		// request.
		cert.newAuthTicket64MCS(loginID, loginPwd, endUserID, serverTime,oneTimePwd);
		INFO("AuthTicket created");
		REQ_REGIST req = new REQ_REGIST();
		req.setSpID(loginID);
		req.setAuthTicket(cert.getLastAuthTicket64());
		req.setAuthKey(cert.getUsedCertIndex());
		req.setEndUserID(endUserID);
		
		byte[] pd = req.toBytes();
		
		sendSyncMessage(socketChannel, pd,"REQ_REGIST",false);
	}
	
	/**
	 * Checks a queued request against the whitelists, its service window, its age and its contract
	 * identifier. On rejection it answers the request locally by relaying an F_ACK of type 1 that
	 * carries an error pair, and returns false. Whitelist and window failures give -2/02, age
	 * failures give -6/06, and contract mismatches give -4/04. bResend only adds a log line.
	 */
	boolean validateRequest(byte[] dataReq,boolean bResend)
	{
		MSG_FWXHEADER hdr = newHeader();
		MSG_FWXREQUEST req = newRequest();
		
		hdr.fromMessage(dataReq, 0);
		req.fromMessage(dataReq,hdr.getSize());
		boolean isValid = true;
		
		String errTelco="-2";
		String errKb="02";
		
		// The sender check below starts a new if chain. So the window, age and contract checks run
		// only when the sender passes, whatever the receiver check decided.
		if( mLimitedReceivers.size() > 0 && !mLimitedReceivers.containsKey(req.getTelnoRcv().trim()) )
		{
			ERROR("[ERR] SEQ="+req.getSeqLocal()+" PHN="+req.getTelnoRcv() + " GRP="+req.getSeqBatch()+" ERR=미등록수신자");
			errTelco="-2";
			errKb="02";
			isValid = false;
		}
		if(mLimitedSenders.size()>0 && !mLimitedSenders.containsKey(req.getTelnoSnd().trim()))
		{
			ERROR("[ERR] SEQ="+req.getSeqLocal()+" PHN="+req.getTelnoSnd() + " GRP="+req.getSeqBatch()+" ERR=미등록발신자");
			errTelco="-2";
			errKb="02";
			isValid = false;
		}
		else if(TimeTool.isOutOfService(req.getAvailableBetween().substring(0,6)
						,req.getAvailableBetween().substring(6,12)))
		{
			ERROR("[ERR] SEQ="+req.getSeqLocal()+" PHN="+req.getTelnoRcv() + " GRP="+req.getSeqBatch()+" ERR=서비스시간외 "+req.getAvailableBetween());
			errTelco="-2";
			errKb="02";
			isValid = false;
		}
		else if( (System.currentTimeMillis() - TimeTool.toTime(req.getYmdHmsReq()))  > 86400000L  )
		{
			ERROR("[ERR] SEQ="+req.getSeqLocal()+" PHN="+req.getTelnoRcv() + " GRP="+req.getSeqBatch()+" ERR=발송기한초과 "+req.getYmdHmsReq());
			errTelco="-6";
			errKb="06";
			isValid = false;
		}
		else if( req.getCodeMsgType().equals("S") &&  !hdr.getCntrctTrgt().equals(smsCntrctIdfr))
		{
			ERROR("[ERR SMS] SEQ="+req.getSeqLocal()+" PHN="+req.getTelnoRcv() + " GRP="+req.getSeqBatch()+" ERR=계약식별자오류 "+hdr.getCntrctTrgt()+" !="+smsCntrctIdfr);
			errTelco="-4";
			errKb="04";
			isValid = false;
		}
		else if( req.getCodeMsgType().equals("L") &&  !hdr.getCntrctTrgt().equals(lmsCntrctIdfr))
		{
			ERROR("[ERR LMS] SEQ="+req.getSeqLocal()+" PHN="+req.getTelnoRcv() + " GRP="+req.getSeqBatch()+" ERR=계약식별자오류 "+hdr.getCntrctTrgt()+" !="+lmsCntrctIdfr);
			errTelco="-4";
			errKb="04";
			isValid = false;
		}
		else if( req.getCodeMsgType().equals("M") && !hdr.getCntrctTrgt().equals(mmsCntrctIdfr))
		{
			ERROR("[ERR MMS] SEQ="+req.getSeqLocal()+" PHN="+req.getTelnoRcv() + " GRP="+req.getSeqBatch()+" ERR=계약식별자오류 "+hdr.getCntrctTrgt()+" !="+mmsCntrctIdfr);
			errTelco="-4";
			errKb="04";
			isValid = false;
		}
	
		if( !isValid )
		{
			MSG_FWXHEADER rhdr = newHeader();
			MSG_FWXRESULT rslt = newResult();
			rhdr.setFTrnCd("F_ACK");
			rhdr.setTrnCd("");
			rhdr.setSeqLocal(req.getSeqLocal());
			rhdr.setYmdHmsCrt(TimeTool.ymdhms());
			rhdr.setCtntLen(""+rslt.getSize());
			
			rslt.setSeqLocal(req.getSeqLocal());
			rslt.setSmsRsultTelco(errTelco);
			rslt.setSmsRsultDstcd(errKb);
			rslt.setYmdHmsAck(rhdr.getYmdHmsCrt());
			
			java.util.Arrays.fill(dataResult, (byte)' ');
			rhdr.toMessage(dataResult,0);
			// The result body is written at the fixed header size, right after the header written
			// at offset 0.
			rslt.toMessage(dataResult,fhdr.getSize());
			
			// In file-queue mode the loaded request in dataBufs is relayed ahead of its result
			// record.
			if( isStandAloneFileQMode )
			{
				relay(1,dataBufs,0,fhdr.getSize()+freq.getSize(),true);
			}
			
			// A failed queue write ends the process, so a rejected request is never left without
			// an answer.
			if(relay(1, dataResult, 0, rhdr.getSize()+rslt.getSize(),true) < 0 )
			{
				FATAL("파일큐 쓰기에러 ");
				System.exit(1);
			}
				
		}
		
		if( isValid && bResend )
			INFO("재전송함....at "+ipcBufNum+" key="+req.getSeqLocal());
		
		return isValid;
	}
	/**
	 * Per the handling in sendNext, loadBufs fills dataBufs and returns a positive count, 0 for
	 * nothing to send, a negative value for an error, or ERR_IGNORED. relay returns a negative
	 * value when the write fails.
	 */
	abstract int loadBufs(Object rdr);
	abstract int loadBufs();
	abstract int relay(int type,byte [] bArr,int from, int length, boolean bFlush);
	
	/**
	 * Each call advances the session one step. It binds, then registers, sleeping 1 s and
	 * returning false after each request. Once registered it loads one queued request and sends it
	 * by message type. It returns true when a request was sent, started an attachment step or was
	 * answered locally, and false when nothing was sent.
	 */
	@Override
	public boolean sendNext(SocketChannel socketChannel)
	{
		if( !hostBounded )
		{
			bindMCS(socketChannel);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return false;
		}
		else if(!hostRegistered)
		{
			registMCS(socketChannel);
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return false;
		}
		
		XSource src = getSource();
		
		if( src == null )
		{
			// A missing source queue ends the process.
			FATAL("소스큐가 NULL입니다.");
			System.exit(-1);
			return false;
		}
		
		// Fetched even in file-queue mode, where only the MMS error path below uses it, through
		// clearBuf.
		Object rdr = getIPC();
				
		// While netStats reports its 10-second throughput ceiling as exceeded, nothing is loaded
		// and the record stays queued.
		if( netStats.tp10sIsOver(System.currentTimeMillis()) )
		{
			DEBUG(netStats.getTp10sMax()+" 초과..");
			return false;
		}		
		
		int bufsToSend = isStandAloneFileQMode ? 
			loadBufs() : loadBufs(rdr);
		
		if( bufsToSend == ERR_IGNORED )
			return true;
		
		if ( bufsToSend == 0 )
			return false;
		
		// A negative load result ends the process.
		if( bufsToSend < 0 )
		{
			FATAL("버퍼 읽기 오류 프로그램 중지 "+bufsToSend);
			System.exit(1);
			return false;
		}
		
		
		MSG_FWXHEADER hdr = newHeader();
		MSG_FWXREQUEST		req = newRequest();
		
		// The header sits at offset 0 and the request follows it at the header size. Later
		// branches re-read the same bytes with the MMS layout.
		hdr.fromMessage(dataBufs, 0);
		req.fromMessage(dataBufs,hdr.getSize());
		
		// LMS re-parses the record with the MMS layout to reach the long body. The short message
		// field becomes the title.
		if( "L".equals(req.getCodeMsgType()) )
		{
			
			boolean bApplyColor = bColorLMS;
			MSG_FWXREQUEST_MMS src_req = newRequestMMS();
			src_req.fromMessage(dataBufs,hdr.getSize());
			
			if( bApplyColor )
			{
				REQ_SEND_LMS lms_req = new REQ_SEND_LMS();
				
				lms_req.setCdrTime(hdr.getYmdHmsCrt());
				// The CDR id comes from cdrIdMap by service code. When enableCdrId is on and the
				// trace GUID is not blank, the GUID replaces it.
				lms_req.setCdrId(mapCdrId(src_req.getCodeService()));
				if( bEnableCdrId && !src_req.getGuidTrace().trim().equals("") )  lms_req.setCdrId(src_req.getGuidTrace().trim());
				
				lms_req.setPhnSender(src_req.getTelnoSnd().trim());
				lms_req.setPhnReceiver(src_req.getTelnoRcv().trim());				
				lms_req.setContent(toKTML(src_req.getMMSMsgCtnt()));
				lms_req.setTitle(src_req.getMsgCtnt().trim());
				lms_req.setSpReqNo(src_req.getSeqLocal().trim());
				// Every send uses the key REQ_SEND_MESSAGE_2, which only a res_send_message_all
				// reply closes. regSubmit then records the submit in the sidecar.
				sendSyncMessage(socketChannel, lms_req.toBytes(cert),"REQ_SEND_MESSAGE_2",false);
				netStats.regSubmit(lms_req.getSpReqNo(), "01");				
				INFO("[LMS] "+lms_req.getSpReqNo()+(bLogPhoneNo? "," + lms_req.getPhnReceiver() : ""));
			}
			else
			{
				REQ_SEND_LMS_PLAIN lms_req = new REQ_SEND_LMS_PLAIN();
				lms_req.setCdrTime(hdr.getYmdHmsCrt());
				lms_req.setCdrId(mapCdrId(src_req.getCodeService()));
				if( bEnableCdrId && !src_req.getGuidTrace().trim().equals("") )  lms_req.setCdrId(src_req.getGuidTrace().trim());
				lms_req.setPhnSender(src_req.getTelnoSnd().trim());
				lms_req.setPhnReceiver(src_req.getTelnoRcv().trim());				
				// With htmlLMS on, the body is stripped to text by toKTML_NoColor. Otherwise it is
				// sent trimmed and unchanged.
				lms_req.setContent(bHtmlLMS? toKTML_NoColor(src_req.getMMSMsgCtnt()) : src_req.getMMSMsgCtnt().trim());
				lms_req.setTitle(src_req.getMsgCtnt().trim());
				lms_req.setSpReqNo(src_req.getSeqLocal().trim());
				sendSyncMessage(socketChannel, lms_req.toBytes(cert),"REQ_SEND_MESSAGE_2",false);
				netStats.regSubmit(lms_req.getSpReqNo(), "01");
				INFO("[LMS] "+lms_req.getSpReqNo()+","+(bLogPhoneNo? lms_req.getPhnReceiver() : ""));
			}			
			
		}
		else if( "M".equals(req.getCodeMsgType()) 
					|| "X".equals(req.getCodeMsgType())
					|| "V".equals(req.getCodeMsgType())
				)
		{
			// M, X and V carry attachments. Each file name is prefixed with the base path only
			// when it is not blank, so base "/data/" with file1 "a.jpg" gives "/data/a.jpg", and a
			// blank file2 stays "".
			filesUploader.clear();
			MSG_FWXREQUEST_MMS src_req = newRequestMMS();
			src_req.fromMessage(dataBufs,hdr.getSize());
			String base = src_req.getMMSBasePath().trim();
			String img1 = src_req.getMMSFile1().trim();
			String img2 = src_req.getMMSFile2().trim();
			String img3 = src_req.getMMSFile3().trim();
			
			img1 = img1.equals("") ? "" : base+img1;
			img2 = img2.equals("") ? "" : base+img2;
			img3 = img3.equals("") ? "" : base+img3;
			
			// A VMS request with no files and no base path gets its body text written to a temp
			// file under the tempdir system property, or ./temp by default. The path is split so
			// that the base field takes the first 60 characters and file 1 takes the rest. A
			// 75-character path, for example, becomes a 60-character base and a 15-character file
			// name.
			if( "V".equals(req.getCodeMsgType())
					&& img1.equals("") && img2.equals("") && img3.equals("") && base.equals("") )
				{
					FileOutputStream tmpo = null;
					String tmpdir = 
						System.getProperty("tempdir",
								"."+File.separator
								+"temp");
					try {
						File tmp = File.createTempFile(
								"vms"+TimeTool.ymdhms()+"_",
								".txt" ,new File(tmpdir));
						
						tmpo = new FileOutputStream(tmp);
						// getBytes() uses the platform default charset.
						tmpo.write(src_req.getMMSMsgCtnt().trim().getBytes());
						tmpo.close();
						tmpo = null;
						
						String tmpp = tmp.getAbsolutePath();
						if( tmpp.length() > 60 )
						{
							base = tmpp.substring(0,60);
							img1 = tmpp.substring(60);
						}
						else
						{
							base = tmpp;							
						}
						
						src_req.setMMSBasePath(base);
						src_req.setMMSFile1(img1);
						// Rebuilds the full path from the two halves so that fns holds the temp
						// file.
						img1 = base+img1;
					}
					catch(IOException e)
					{
						ERROR("VMS임시파일 오류 tempdir="+tmpdir, e);
					}
					finally
					{
						if( tmpo != null )
						{
							try {
								tmpo.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
							tmpo = null;
						}
					}
				}
			String[] fns = {img1,img2,img3};
			
			boolean isFaxFiles = "X".equals(req.getCodeMsgType()) || "V".equals(req.getCodeMsgType());
			
			// When the uploader rejects the files, the request is answered locally with ETC/07.
			// The queued record is consumed through readCommit or clearBuf, and true is returned
			// so that no server reply is awaited.
			if( filesUploader.setFilesToDo(this,hdr,src_req,fns,isFaxFiles) < 0 )
			{
				ERROR("[ERR] "+src_req.getSeqLocal()+","+src_req.getTelnoRcv()+" <첨부파일>"+filesUploader.getErrMsg());
				MSG_FWXHEADER rhdr = newHeader();
				MSG_FWXRESULT rslt = newResult();
				rhdr.setFTrnCd("F_ACK");
				rhdr.setTrnCd("");
				rhdr.setSeqLocal(req.getSeqLocal());
				rhdr.setYmdHmsCrt(TimeTool.ymdhms());
				rhdr.setCtntLen(""+rslt.getSize());
				
				rslt.setSeqLocal(req.getSeqLocal());
				rslt.setSmsRsultTelco("ETC");
				rslt.setSmsRsultDstcd("07");
				rslt.setYmdHmsAck(rhdr.getYmdHmsCrt());
				
				java.util.Arrays.fill(dataResult, (byte)' ');
				rhdr.toMessage(dataResult,0);
				rslt.toMessage(dataResult,fhdr.getSize());
				
				
				if( relay(1, dataResult, 0, rhdr.getSize()+rslt.getSize(),false) < 0 )
				{
					FATAL("파일큐 쓰기에러 ");
					System.exit(1);
				}
				
				
				if( isStandAloneFileQMode )
				{
					src.readCommit(1,false);
				}
				else
				{
					if( rdr != null )
						clearBuf(rdr,ipcBufNum);
				}
				 
				return true;
			}
			
			// If every file is already cached, the MMS goes out now. Otherwise startStorage begins
			// the storage round trip, and the send happens later in the res_finish_upload branch.
			if( "M".equals(req.getCodeMsgType())  )
			{
				if( filesUploader.cachedAll() )
				{
					
					// The first attachment's extension alone decides between a video request and a
					// plain MMS request.
					REQ_SEND_MMS mms = isVideo(img1) ? new REQ_SEND_VIDEO() : new REQ_SEND_MMS();
					
					mms.setCdrTime(hdr.getYmdHmsCrt());
					mms.setCdrId(mapCdrId(src_req.getCodeService()));
					if( bEnableCdrId && !src_req.getGuidTrace().trim().equals("") )  mms.setCdrId(src_req.getGuidTrace().trim());
					
					mms.setPhnSender(src_req.getTelnoSnd().trim());
					mms.setPhnReceiver(src_req.getTelnoRcv().trim());					
					// With htmlLMS on, color selects toKTML and no color selects toPlainText. With
					// htmlLMS off, the raw body is sent trimmed.
					mms.setContent(bHtmlLMS? 
							bColorLMS? toKTML( src_req.getMMSMsgCtnt()) : toPlainText(src_req.getMMSMsgCtnt()) :
							src_req.getMMSMsgCtnt().trim());
					mms.setTitle(src_req.getMsgCtnt().trim());
					String[] storedEncryptedPathes = filesUploader.getStoredEncryptedPathes();
					
					
					// Up to three stored paths fill path, path2 and path3. Any further entries are
					// ignored.
					for( int c = 0 ; c < storedEncryptedPathes.length ; c++ )
					{
						if(c==0)
						{
							mms.setPath(storedEncryptedPathes[0]);
						}
						else if(c==1)
						{
							mms.setPath2(storedEncryptedPathes[1]);
						}
						else if(c==2)
						{
							mms.setPath3(storedEncryptedPathes[2]);
						}
					}
					
					mms.setFileSize(""+filesUploader.totalSize());
					
					DEBUG("[MMS][SND] Data="+mms.toString());
					
					mms.setSpReqNo(src_req.getSeqLocal().trim());
					sendSyncMessage(socketChannel, mms.toBytes(cert),"REQ_SEND_MESSAGE_2",false);
					netStats.regSubmit(mms.getSpReqNo(), "01");
					
					INFO("[MMS+"+filesUploader.getAttachedCount()+"]"+mms.getSpReqNo()+(bLogPhoneNo? ","+mms.getPhnReceiver() : ""));
					
				}
				else
				{
					filesUploader.startStorage(socketChannel);
				}
			}
			else if("X".equals(req.getCodeMsgType()) 
					|| "V".equals(req.getCodeMsgType())
					)
			{
				
				if(filesUploader.cachedAll())
				{
					if( filesUploader.convertedAll()  )
					{
						REQ_SEND_FAX fax = new REQ_SEND_FAX();
						fax.setVMS("V".equals(req.getCodeMsgType()));
						fax.setCdrTime(hdr.getYmdHmsCrt());
						fax.setCdrId(mapCdrId(src_req.getCodeService()));
						if( bEnableCdrId && !src_req.getGuidTrace().trim().equals("") )  fax.setCdrId(src_req.getGuidTrace().trim());
						
						fax.setPhnSender(src_req.getTelnoSnd().trim());
						fax.setPhnReceiver(src_req.getTelnoRcv().trim());
						
						fax.setPageCount(filesUploader.getFaxPageCount());
						fax.setTitle(src_req.getMsgCtnt().trim());
						
						fax.setPath(filesUploader.getFaxStoredEncryptedPath());
					
						fax.setFileSize(""+filesUploader.totalSize());
						
						fax.setSpReqNo(src_req.getSeqLocal().trim());
						sendSyncMessage(socketChannel, fax.toBytes(cert),"REQ_SEND_MESSAGE_2",false);
						netStats.regSubmit(fax.getSpReqNo(), "01");
						if( fax.isVMS() )
							INFO("[VMS+"+filesUploader.getAttachedCount()+"]"+fax.getSpReqNo()+(bLogPhoneNo? ","+fax.getPhnReceiver() : ""));
						else
							INFO("[FAX+"+filesUploader.getAttachedCount()+"]"+fax.getSpReqNo()+(bLogPhoneNo? ","+fax.getPhnReceiver() : ""));
					}
					else
					{
						filesUploader.startConvert(socketChannel);
					}
					
				}
				else
				{
					filesUploader.startStorage(socketChannel);
				}
			}
			
		}
		else if ( "U".equals(req.getCodeMsgType()))
		{
			
			// When the declared body length fits the plain layout, the URL and the text share the
			// message field and are split at the first space. For example, "x/y Hello there" gives
			// URL "x/y" and message "Hello there", and text with no space becomes a URL with an
			// empty message.
			if( Integer.parseInt(hdr.getCtntLen().trim()) <= req.getSize() )
			{
				MSG_FWXREQUEST src_req = req;
				String url_and_msg = src_req.getMsgCtnt().trim();
				int posSpace = url_and_msg.indexOf(" ");
				String url = url_and_msg, msg = "";
				if( posSpace > 0 )
				{
					url = url_and_msg.substring(0,posSpace).trim();
					msg = url_and_msg.substring(posSpace).trim();
				}
				
				src_req.fromMessage(dataBufs,hdr.getSize());
				
				REQ_SEND_URL url_req = new REQ_SEND_URL();
				url_req.setCdrTime(hdr.getYmdHmsCrt());
				url_req.setCdrId(mapCdrId(src_req.getCodeService()));
				if( bEnableCdrId && !src_req.getGuidTrace().trim().equals("") )  url_req.setCdrId(src_req.getGuidTrace().trim());
				url_req.setPhnSender(src_req.getTelnoSnd().trim());
				url_req.setPhnReceiver(src_req.getTelnoRcv().trim());				
				url_req.setContent(msg);
				url_req.setTitle("URL");
				url_req.setCallbackUrl(url);				
				url_req.setSpReqNo(src_req.getSeqLocal().trim());
				sendSyncMessage(socketChannel, url_req.toBytes(cert),"REQ_SEND_MESSAGE_2",false);
				netStats.regSubmit(url_req.getSpReqNo(), "01");
				INFO("[URL] "+url_req.getSpReqNo()+(bLogPhoneNo? ","+url_req.getPhnReceiver() : ""));
			}
			else
			{
				// For longer bodies the MMS layout is used: the short field holds the text and the
				// long body holds the callback URL.
				MSG_FWXREQUEST_MMS src_req = newRequestMMS();
				src_req.fromMessage(dataBufs,hdr.getSize());
				REQ_SEND_URL url_req = new REQ_SEND_URL();
				url_req.setCdrTime(hdr.getYmdHmsCrt());
				url_req.setCdrId(mapCdrId(src_req.getCodeService()));
				if( bEnableCdrId && !src_req.getGuidTrace().trim().equals("") )  url_req.setCdrId(src_req.getGuidTrace().trim());
				url_req.setPhnSender(src_req.getTelnoSnd().trim());
				url_req.setPhnReceiver(src_req.getTelnoRcv().trim());
				url_req.setContent(src_req.getMsgCtnt().trim());
				url_req.setTitle("URL");
				url_req.setCallbackUrl(src_req.getMMSMsgCtnt().trim());			
				url_req.setSpReqNo(src_req.getSeqLocal().trim());
				sendSyncMessage(socketChannel, url_req.toBytes(cert),"REQ_SEND_MESSAGE_2",false);
				netStats.regSubmit(url_req.getSpReqNo(), "01");
				INFO("[URL] "+url_req.getSpReqNo()+(bLogPhoneNo? ","+url_req.getPhnReceiver() : ""));
			}
		}
		else if ( "S".equals(req.getCodeMsgType()) )
		{
			// SMS uses the already-parsed short layout. The body is the trimmed message field and
			// the title is fixed to "SMS".
			MSG_FWXREQUEST src_req = req;			
			REQ_SEND_SMS sms_req = new REQ_SEND_SMS();
			
			sms_req.setCdrTime(hdr.getYmdHmsCrt());
			sms_req.setCdrId(mapCdrId(src_req.getCodeService()));
			if( bEnableCdrId && !src_req.getGuidTrace().trim().equals("") )  sms_req.setCdrId(src_req.getGuidTrace().trim());
			sms_req.setPhnSender(src_req.getTelnoSnd().trim());
			sms_req.setPhnReceiver(src_req.getTelnoRcv().trim());
			
			sms_req.setContent(src_req.getMsgCtnt().trim());
			sms_req.setTitle("SMS");			
			
			sms_req.setSpReqNo(src_req.getSeqLocal().trim());
			sendSyncMessage(socketChannel, sms_req.toBytes(cert),"REQ_SEND_MESSAGE_2",false);			
			netStats.regSubmit(sms_req.getSpReqNo(), "01");
			
			if( bEnableCdrId )
				INFO("[SMS] "+sms_req.getSpReqNo()+","
						+(bLogPhoneNo? sms_req.getPhnReceiver()+"," : "")
						+sms_req.getCdrId());
			else
				INFO("[SMS] "+sms_req.getSpReqNo()+(bLogPhoneNo? ","+sms_req.getPhnReceiver() : ""));
		}
		else
		{
			// An unknown type is logged and false is returned, without consuming the record.
			FATAL("[ERR:?]"+req.getCodeMsgType());
			return false;
		}
		return true;
	}
	
	/**
	 * The PING key is closed by res_ping, whose handler then asks netStats to validate the
	 * session. This method always returns false.
	 */
	@Override
	public boolean keepAlive(SocketChannel socketChannel) {
		
		REQ_PING msg = new REQ_PING();
		
		byte[] payload = msg.toBytes();
		sendSyncMessage(socketChannel, payload,"PING",false);
		INFO("[PNG] SNT");
		
		
		return false;
	}

	/**
	 * Both methods return the base class's NULLSTRING_HEADER constant whatever the header bytes
	 * are, so no length is read from a header here.
	 */
	@Override
	public int getHeaderSize() {
		return NULLSTRING_HEADER;
	}

	@Override
	public int getFullSizeByHeader(byte [] header, int from, int length) {
		return NULLSTRING_HEADER;
	}

	/**
	 * Reduces HTML to text while keeping line breaks. If the text contains "X1|IMAGE|1", the
	 * result is wrapped in a fixed HTML template with a DEFINE block and an X1 element, and the
	 * breaks stay as <br>. Otherwise the breaks become CRLF; for example "a<br/>&lt;b&gt;" becomes
	 * "a\r\n<b>", because entities are decoded only after the tags are stripped. null gives "".
	 */
	public static String toKTML_NoColor(String Contents)
	{
		if( Contents == null )
			return "";
		
		boolean hasImage = false;
		Contents = Contents.trim();
		hasImage = Contents.indexOf("X1|IMAGE|1") >= 0;
		
		// marker that keeps line breaks while the remaining tags are stripped
		String guid = "89C141887D0040E0E04400306E2E572F";
		// Line breaks are removed first so that "<head>.*</head>", whose dot does not match a
		// newline, can cover a head that spans several lines.
		Contents = Contents.replaceAll("[\r\n\f]", "");
		Contents = Contents.replaceAll("<head>.*</head>", "");
		// The pattern takes any characters except '<' up to '>', so it matches "<br>", "<br/>" and
		// "<br style=x>" alike.
		Contents = Contents.replaceAll("<br[^<]*>", guid);
		Contents = Contents.replaceAll("</{0,1}[^<]+>", "");
		Contents = Contents.replace("&nbsp;", " ");
		Contents = Contents.replace("&quot;", "\"");
		Contents = Contents.replace("&amp;", "&");
		Contents = Contents.replace("&lt;", "<");
		Contents = Contents.replace("&gt;", ">");
		Contents = Contents.replaceAll(guid, "<br>");
		
		if( hasImage )
		{
			return "<html>\r\n<head>\r\n<DEFINE>\r\nX1|IMAGE|1\r\n</DEFINE>\r\n</head>\r\n<body>" + Contents
					+ "<X1></X1></body></html>";
		}
		return Contents.replaceAll("<br>", "\r\n");
	}
	
	/**
	 * This works like toKTML_NoColor but turns breaks straight into "\n" and also decodes &apos;.
	 * Example: "&quot;hi&quot;<br>x" becomes "\"hi\"\nx".
	 */
	public static String toPlainText(String Contents)
	{
		if( Contents == null )
			return "";
		
		Contents = Contents.trim();
		Contents = Contents.replaceAll("[\r\n\f]", "");
		Contents = Contents.replaceAll("<head>.*</head>", "");
		// "\n" contains no '<', so the tag-stripping step below cannot remove it. A literal "<br>"
		// would be stripped.
		Contents = Contents.replaceAll("<br[^<]*>", "\n");
		Contents = Contents.replaceAll("</{0,1}[^<]+>", "");
		Contents = Contents.replace("&nbsp;", " ");
		Contents = Contents.replace("&quot;", "\"");
		Contents = Contents.replace("&amp;", "&");
		Contents = Contents.replace("&apos;", "'");
		Contents = Contents.replace("&lt;", "<");
		Contents = Contents.replace("&gt;", ">");
		return Contents;
	}
	
	/**
	 * Keeps the HTML. Only self-closing breaks such as "<br />" become "<br>", and a plain "<br>"
	 * is left as is. It turns &nbsp; into a space and, when bReplaceLtgt is on, turns &lt; and
	 * &gt; into U+3008 and U+3009 angle brackets. value must not be null.
	 */
	public String toKTML(String value)
	{
		String ktHtml = value.trim().replaceAll("<br[^<]*/>", "<br>");
		ktHtml = ktHtml.replace("&nbsp;", " ");
		if( bReplaceLtgt )
		{
			ktHtml = ktHtml.replace("&lt;", "\u3008");
			ktHtml = ktHtml.replace("&gt;", "\u3009");
		}
		return ktHtml;
	}
	
	/**
	 * Decodes each received message as UTF-8 XML and switches on the MAS method attribute. Each
	 * reply branch first closes its pending ack through finishTrans, and a missing ack returns a
	 * branch-specific negative code. Negative results mark failures, 0 means nothing further, and
	 * the ack and report branches return the sidecar's registration result.
	 */
	@Override
	public int handleReceivedMsg(SocketChannel sockchnnl,
			byte[] data, int count) {
		
		// The source is touched on every received message, before parsing.
		getSource().touch();
		
		StringXML xml = null;
		try
		{
			String str=new String(data,0,count,"UTF-8");
			xml = new StringXML(str);
			DEBUG(str);
		} catch (UnsupportedEncodingException e) 
		{
			e.printStackTrace();
			return -1;
		}
		
		// Most branches test the Result text, where "0" means success.
		String mthd = xml.getAttributeOf("MAS", "method", 0);		
		String rslt = xml.getTextOf("Result",0);
		
		if( mthd.equals("res_auth") )
		{
			if( getAckStat().finishTrans("REQ_AUTH") < 0 )
			{
				ERROR(" ACK MISSED ");
				return -2;
			}
			
			if( rslt.equals("0") )
			{
				hostBounded = true;
				serverTime = xml.getTextOf("Time", 0);
				INFO("인증/로그인 성공.");
			}
			else
			{
				INFO("인증/로그인 실패." + rslt);
				// parseLong throws on a non-numeric result. A numeric one is kept so that
				// checkSession ends the session.
				hostSessionError = Long.parseLong(rslt);
				return -3;
			}
		}
		else if( mthd.equals("res_ping") )
		{
			if( getAckStat().finishTrans("PING") < 0 )
			{
				ERROR(" ACK MISSED "+getAckStat().getKey());
				return -4;
			}
			
			INFO("[PNG] OK");
				
			// The ping result from netStats becomes the handler's return value.
			return netStats.validate("PNG", System.currentTimeMillis()) ;
		}
		else if ( mthd.equals("res_regist") )
		{
			
			if( getAckStat().finishTrans("REQ_REGIST") < 0)
			{
				ERROR(" ACK MISSED "+getAckStat().getKey());
				return -5;
			}
			
			if( !rslt.equals("0") )
			{
				ERROR("REGIST FAILED "+rslt);
				hostSessionError = Long.parseLong(rslt);
				// Clearing hostBounded makes sendNext start again from REQ_AUTH.
				hostBounded  = false;
				return -6;
			}
			else
			{
				INFO("[RGT] OK");
				hostRegistered = true;
			}
			
			// Reports are switched off right after registration, in its own REQ_SET round trip
			// that res_set closes.
			if( reportOff )
			{
				INFO("경고! 결과수신 OFF.. SET");
				REQ_SET req = new REQ_SET();
				req.setReportOn(false);
				sendSyncMessage(sockchnnl, req.toBytes(), "REQ_SET",false);
			}
			
		}
		else if( mthd.equals("res_set") )
		{
			if( getAckStat().finishTrans("REQ_SET")<0)
			{
				ERROR(" ACK MISSED "+getAckStat().getKey());
				return -7;
			}
			
			INFO("경고! 결과수신 OFF.. SET OK");			
		}
		
		else if(mthd.equals("res_send_message"))
		{
			// nothing to handle for this response
		}
		else if(mthd.equals("res_send_message_all"))
		{
			// t is the value finishTrans returns and is logged as w=. A negative value means no
			// matching send was pending.
			long t = getAckStat().finishTrans("REQ_SEND_MESSAGE_2");
			if( t < 0)
			{
				ERROR(" ACK MISSED "+getAckStat().getKey());
				return -8;
			}
			
			String seq = xml.getTextOf("CustomMessageID",0);
			String jobId = xml.getTextOf("JobID", 0);
			String phnSndr = xml.getTextOf("CallbackNumber",0);
			String phnRcvr = xml.getTextOf("ReceiveNumber", 0);
			String telco = xml.getTextOf("TelcoInfo", 0);
			String delTime = xml.getTextOf("Time", 0);
			String msgType = xml.getTextOf("MessageType", 0);
			
			McsResponse mcsResponse = new McsResponse();
			mcsResponse.setSeq(seq);
			mcsResponse.setJobId(jobId);
			mcsResponse.setPhnSndr(phnSndr);
			mcsResponse.setPhnRcvr(phnRcvr);
			mcsResponse.setTelco(telco);
			mcsResponse.setDelTime(delTime);
			mcsResponse.setMsgType(msgType);
			
			if( rslt.equals("0"))
				INFO("[ACK] "+seq+","+jobId+","+rslt+",w="+t);
			else
				INFO("[ACX] "+seq+","+jobId+","+rslt);
			
			// Result 13 makes netStats pause sending for iOneTimeSendSleep. Returning before the
			// commit below leaves the request in the queue or buffer.
			if ( rslt.equals("13") ) {
				netStats.setOneTimeSendSleep(iOneTimeSendSleep);
				INFO("[OVR] 서버과부하 10초 대기 ="+rslt);
				return 0;
			}
			// Codes 1, 3 and 4 return -100, also before the commit, unless bIgnoreFatalError is
			// set.
			if( !bIgnoreFatalError && (  rslt.equals("1") || rslt.equals("3") || rslt.equals("4") ) )
			{
				FATAL("[FTL] ACK 코드에 의한세션 종료! "+rslt);
				return -100;
			}
			
			Object rdr = getIPC();			
			// Every other result consumes the request, and a failure to do so ends the process.
			int err = isStandAloneFileQMode ? getSource().readCommit(1, true) : clearBuf(rdr,ipcBufNum);
			
			if( err < 0 )
			{
				ERROR("buffer 클리어 오류 by "+seq+" err="+err);
				System.exit(1);
			}
			// The F_ACK record holds the local code from convResultKT2KB and the raw server code
			// in the telco field. It also carries the same timestamp for ack, result and delivery,
			// the job id, the last two characters of loginID (which must be at least 2 long) and
			// ackCntrctIdfr.
			MSG_FWXHEADER 		rhdr = newHeader();
			MSG_FWXRESULT 		rrslt = newResult();
			
			rhdr.setFTrnCd("F_ACK");
			rhdr.setTrnCd("");
			rhdr.setSeqLocal(seq);
			rhdr.setYmdHmsCrt(TimeTool.ymdhms());
			rhdr.setCtntLen(""+rrslt.getSize());
			
			rrslt.setSeqLocal(seq);
			rrslt.setSmsRsultDstcd(""+convResultKT2KB(rslt));
			rrslt.setSmsRsultTelco(rslt);
			rrslt.setYmdHmsAck(rhdr.getYmdHmsCrt());
			rrslt.setYmdHmsRslt(rhdr.getYmdHmsCrt());
			rrslt.setYmdHmsDlvry(rhdr.getYmdHmsCrt());
			rrslt.setECalIdnfiID(jobId);
			rrslt.setCoSndrSub(loginID.substring(loginID.length()-2, loginID.length()));
			rrslt.setCntrctSnd(ackCntrctIdfr);
			
			// Both hooks run before serialization, so whatever fields a subclass sets are written
			// into the record.
			setAckResultAdd(rrslt, mcsResponse);
			onAck(rhdr, rrslt);
			
			
			java.util.Arrays.fill(dataResult, (byte)' ');
			rhdr.toMessage(dataResult,0);
			rrslt.toMessage(dataResult,rhdr.getSize());
			
			if( isStandAloneFileQMode )
			{
				// In file-queue mode the request is relayed with type 0 ahead of its ack.
				relay(0,dataBufs,0,fhdr.getSize()+freq.getSize(),true);
			}
			
			// Success is registered as "01" and anything else under its raw code. The value
			// returned here becomes the handler's result.
			int reg = netStats.regAck(seq, rslt.equals("0")? "01" : rslt);
			
			// The flush flag is true only for a successful result.
			int ret = relay(ipcTypeNumAck, dataResult, 0, rhdr.getSize()+rrslt.getSize(),rslt.equals("0"));
			if (ret < 0)
			{
				FATAL("파일큐 쓰기에러 "+ret+" ");
				// With pre-queueing the write error is returned to the caller. Otherwise the
				// process ends.
				if( bPreQueueing )
					return ret;
				System.exit(1);
			}
			
			return reg;
			
		}
		else if( mthd.equals("res_storage") )
		{
			// A successful REQ_STORAGE reply is decoded with cert, and its CustomMessageID must
			// match the file the uploader is waiting on. On a match, the upload to grantStorageURL
			// starts. A nonzero result sleeps 1 s and returns -10.
			if( getAckStat().finishTrans("REQ_STORAGE")<0)
			{
				ERROR(" ACK MISSED "+getAckStat().getKey());
				return -9;
			}
			
			if( !rslt.equals("0") )
			{
				ERROR("[SRE] ERROR 재시도");
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return -10;
			}
			
			RES_STORAGE res = new RES_STORAGE(); 
			res.fromMessage(xml, cert);
			
			if( filesUploader.endStorage(res.getCustomMessageID().trim()) < 0 )
			{
				if( filesUploader.uncached() == null )
					ERROR(" STR MISSED "+res.getCustomMessageID().trim()+"!= cache is null");
				else
					ERROR(" STR MISSED "+res.getCustomMessageID().trim()+"!="+filesUploader.uncached().customMessageID);
				return -11;
			}
			if( filesUploader.startUploadToStorage(sockchnnl,res,cert,grantStorageURL) < 0)
			{
				return -12;
			}
			
		}
		else if( mthd.equals("res_finish_upload") )
		{
			// Marks one upload finished. If every file is now cached, the send is rebuilt from the
			// request and header kept by filesUploader: MMS goes out here, while fax or VMS goes
			// on to conversion. Otherwise the next file's storage round trip starts.
			if( getAckStat().finishTrans("REQ_FINISH_UPLOAD")<0)
			{
				ERROR(" ACK MISSED "+getAckStat().getKey());
				return -13;
			}
			
			String customMessageID = xml.getTextOf("CustomMessageID", 0);
			
			if( !rslt.equals("0") )
			{
				ERROR("[UPL] ERROR 재시도 " + customMessageID);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return -14;
			}
			
			if( filesUploader.endUpload(customMessageID) < 0 )
			{
				INFO("[UPL"+filesUploader.getAttachedCount()+"] "+rslt+" "+customMessageID);
				return -15;
			}
			
			if( filesUploader.cachedAll() )
			{
				REQ_SEND_MMS mms;
				if( filesUploader.getReq().getCodeMsgType().equals("M"))
				{
					MSG_FWXREQUEST_MMS src_req = filesUploader.getReq();
					MSG_FWXHEADER hdr = filesUploader.getHeader();
					// Unlike sendNext, the first path is concatenated without checking for an
					// empty file name. Only its extension matters to isVideo.
					String img1 = src_req.getMMSBasePath().trim()+src_req.getMMSFile1().trim();
									
					mms = isVideo(img1) ?
							new REQ_SEND_VIDEO() 
							:new REQ_SEND_MMS();
					
					mms.setCdrTime(hdr.getYmdHmsCrt());
					mms.setCdrId(mapCdrId(src_req.getCodeService()));
					if( bEnableCdrId && !src_req.getGuidTrace().trim().equals("") )  mms.setCdrId(src_req.getGuidTrace().trim());
					mms.setPhnSender(src_req.getTelnoSnd().trim());
					mms.setPhnReceiver(src_req.getTelnoRcv().trim());					
					mms.setContent(bHtmlLMS? bColorLMS? toKTML( src_req.getMMSMsgCtnt() ):toPlainText(src_req.getMMSMsgCtnt())
							: src_req.getMMSMsgCtnt().trim());
					mms.setTitle(src_req.getMsgCtnt().trim());
					String[] storedEncryptedPathes = filesUploader.getStoredEncryptedPathes();
					for( int c = 0 ; c < storedEncryptedPathes.length ; c++ )
					{
						switch(c)
						{
						case 0:mms.setPath(storedEncryptedPathes[0]);break;
						case 1:mms.setPath2(storedEncryptedPathes[1]);break;
						case 2:mms.setPath3(storedEncryptedPathes[2]);break;
						}
					}
					mms.setFileSize(""+filesUploader.totalSize());
					mms.setSpReqNo(src_req.getSeqLocal().trim());
					sendSyncMessage(sockchnnl, mms.toBytes(cert),"REQ_SEND_MESSAGE_2",false);
					DEBUG("[MMS][SND] Data="+mms.toString());
					INFO("[MMS+"+filesUploader.getAttachedCount()+"]"+mms.getSpReqNo()+(bLogPhoneNo? ","+mms.getPhnReceiver() : ""));
					netStats.regSubmit(mms.getSpReqNo(), "01");
				}
				else
				{
					if( filesUploader.getReq().getCodeMsgType().equals("X") 
							|| filesUploader.getReq().getCodeMsgType().equals("V") )
					{
						if( filesUploader.convertedAll() )
						{
							REQ_SEND_FAX fax = new REQ_SEND_FAX();
							
							MSG_FWXREQUEST_MMS src_req = filesUploader.getReq();
							MSG_FWXHEADER hdr = filesUploader.getHeader();
							fax.setCdrTime(hdr.getYmdHmsCrt());
							fax.setCdrId(mapCdrId(src_req.getCodeService()));
							if( bEnableCdrId && !src_req.getGuidTrace().trim().equals("") )  fax.setCdrId(src_req.getGuidTrace().trim());
							fax.setVMS("V".equals(filesUploader.getReq().getCodeMsgType()));
							
							fax.setPhnSender(src_req.getTelnoSnd().trim());
							fax.setPhnReceiver(src_req.getTelnoRcv().trim());
							
							// Concatenated with "" so that the page count is passed as a string.
							fax.setPageCount(""+filesUploader.getFaxPageCount());
							fax.setTitle(src_req.getMsgCtnt().trim());
							fax.setPath(filesUploader.getFaxStoredEncryptedPath());
							
							fax.setFileSize(""+filesUploader.totalSize());
							fax.setSpReqNo(src_req.getSeqLocal().trim());
							sendSyncMessage(sockchnnl, fax.toBytes(cert),"REQ_SEND_MESSAGE_2",false);
							if( fax.isVMS() )
								INFO("[VMS+"+filesUploader.getAttachedCount()+"]"+fax.getSpReqNo()+(bLogPhoneNo? ","+fax.getPhnReceiver() : ""));
							else
								INFO("[FAX+"+filesUploader.getAttachedCount()+"]"+fax.getSpReqNo()+(bLogPhoneNo? ","+fax.getPhnReceiver() : ""));
							netStats.regSubmit(fax.getSpReqNo(), "01");
						}
						else
							filesUploader.startConvert(sockchnnl);
					}
					else
					{
						ERROR("ERR] 업로드 완료(팩스나 MMS가 아님!!)");
					}
				}
			}
			else
			{
				filesUploader.startStorage(sockchnnl);
			}
		}
		else if( mthd.equals("res_convert") )
		{
			// A successful conversion stores the PageCount and Path from the reply in the
			// uploader. The fax or VMS is sent once every file is converted, and otherwise the
			// next conversion starts. A nonzero result sleeps 1 s and returns -22.
			if( getAckStat().finishTrans("REQ_CONVERT")<0)
			{
				ERROR(" ACK MISSED "+getAckStat().getKey());
				return -21;
			}
			
			String customMessageID = xml.getTextOf("CustomMessageID", 0);
			
			if( !rslt.equals("0") )
			{
				ERROR("[ERR] CVT ERROR 재시도 "+customMessageID);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return -22;
			}
			if( filesUploader.endConvert(customMessageID) < 0 )
			{
				INFO("[CVT] "+rslt+" "+customMessageID);
				return -23;
			}
			
			filesUploader.setFaxPageCount(xml.getTextOf("PageCount",0));
			filesUploader.setFaxStoredEncryptedPath(xml.getTextOf("Path", 0));
			
			
			if( filesUploader.convertedAll() )
			{
				if( filesUploader.getReq().getCodeMsgType().equals("X") 
						|| filesUploader.getReq().getCodeMsgType().equals("V") )
				{
					REQ_SEND_FAX fax = new REQ_SEND_FAX();
					MSG_FWXREQUEST_MMS src_req = filesUploader.getReq();
					MSG_FWXHEADER hdr = filesUploader.getHeader();
					fax.setCdrTime(hdr.getYmdHmsCrt());
					fax.setCdrId(mapCdrId(src_req.getCodeService()));
					if( bEnableCdrId && !src_req.getGuidTrace().trim().equals("") )  fax.setCdrId(src_req.getGuidTrace().trim());
					fax.setVMS(filesUploader.getReq().getCodeMsgType().equals("V"));
					fax.setPhnSender(src_req.getTelnoSnd().trim());
					fax.setPhnReceiver(src_req.getTelnoRcv().trim());
					
					fax.setPageCount(""+filesUploader.getFaxPageCount());
					fax.setTitle(src_req.getMsgCtnt().trim());
					fax.setPath(filesUploader.getFaxStoredEncryptedPath());
					
					fax.setFileSize(""+filesUploader.totalSize());
					
					
					fax.setSpReqNo(src_req.getSeqLocal().trim());
					sendSyncMessage(sockchnnl, fax.toBytes(cert),"REQ_SEND_MESSAGE_2",false);
					
					if( fax.isVMS() )
						INFO("[VMS+"+filesUploader.getAttachedCount()+"]"+fax.getSpReqNo()+(bLogPhoneNo? ","+fax.getPhnReceiver() : ""));
					else
						INFO("[FAX+"+filesUploader.getAttachedCount()+"]"+fax.getSpReqNo()+(bLogPhoneNo? ","+fax.getPhnReceiver() : ""));
					
					netStats.regSubmit(fax.getSpReqNo(), "01");
				}
				else
				{
					ERROR("ERR] 컨버트  완료(팩스가 아님!!)");
				}
			}
			else
			{
				filesUploader.startConvert(sockchnnl);

			}
		}
		else if(mthd.equals("req_report"))
		{
			
			String phnSndr = xml.getTextOf("CallbackNumber", 0);
			String phnRcvr = xml.getTextOf("ReceiveNumber", 0);
			
			
			
			String jobID = xml.getTextOf("JobID",0);
			String seq = xml.getTextOf("CustomMessageID",0);
			String telco = xml.getTextOf("TelcoInfo",0);
			String delTime = xml.getTextOf("Time",0);
			String msgType = xml.getTextOf("MessageType",0);
			
			McsResponse mcsResponse = new McsResponse();
			mcsResponse.setSeq(seq);
			mcsResponse.setJobId(jobID);
			mcsResponse.setPhnSndr(phnSndr);
			mcsResponse.setPhnRcvr(phnRcvr);
			mcsResponse.setTelco(telco);
			mcsResponse.setDelTime(delTime);
			mcsResponse.setMsgType(msgType);
			
			// A sequence holding "#__#" is rebuilt as the second part followed by the first, then
			// left-padded with zeros to 20 characters. For example, "123#__#AB" gives "AB123" and
			// then fifteen zeros plus "AB123". A "#" without the full separator leaves the
			// sequence unchanged.
			if( seq.indexOf("#") >= 0 )
			{
				String toks [] = seq.split("#__#");
				if(toks.length >= 2 )
				{
					String orgSeq = toks[1]+toks[0];
					while( orgSeq.length() < 20 )
						orgSeq = "0" + orgSeq;
					INFO("[KEY] "+seq+" => "+orgSeq);
					seq = orgSeq;
					
				}
			}
			
			
			
			// Telco digits 1 to 5 become three-letter carrier labels, and anything else, including
			// a missing value, becomes "ETC".
			if( telco == null ) telco = "";
			if( telco.equals("1") )
				telco = "SKT";
			else if (telco.equals("2") )
				telco = "KTF";
			else if (telco.equals("3") )
				telco = "LGT";
			else if (telco.equals("4") )
				telco = "ANN";
			else if (telco.equals("5") )
				telco = "DCM";
			else
				telco = "ETC";
			
			
			
			
			// The decrypted numbers are used only in log lines. mcsResponse already holds the
			// values as received.
			phnRcvr = cert.decryptData(phnRcvr);
			phnSndr = cert.decryptData(phnSndr);
			
			
			// The reply to the server always reports "0" together with the job id.
			RES_REPORT res = new RES_REPORT();
			res.setResult("0");
			res.setJobID(jobID);
			
		
		MSG_FWXHEADER 		rhdr = newHeader();
		MSG_FWXRESULT 		rrslt = newResult();
		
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
		// Unlike the ack record, the delivery time is taken from the report's Time element.
		rrslt.setYmdHmsDlvry(delTime);
		rrslt.setECalIdnfiID(jobID);
		setRptResultAdd(rrslt, mcsResponse);
		
		// MessageType "1" takes the SMS contract identifier, and every other type takes the MMS
		// one.
		if (msgType.equals("1")) {
			rrslt.setCntrctSnd(smsCntrctIdfr);
		} else {
			rrslt.setCntrctSnd(mmsCntrctIdfr);
		}
		
		rrslt.setCoSndrSub(loginID.substring(loginID.length()-2, loginID.length()));
		rrslt.setCoTelco(telco);
		
		
		java.util.Arrays.fill(dataResult, (byte)' ');
		rhdr.toMessage(dataResult,0);
		rrslt.toMessage(dataResult,rhdr.getSize());
		
		int reg = netStats.regReport(seq, rslt.equals("0")? "01" : rslt,telco);
		// With pre-queueing, the local write comes first. A return of 0 is logged and no reply is
		// sent, a negative return is handed back, and only a positive return answers the server.
		// Result 38 changes only the log text here and is still written.
		if( bPreQueueing ) {
			if ( rslt.equals("38") ) {
				INFO("[RPX] "+seq+","+jobID+(bLogPhoneNo ? ","+phnRcvr : "")+","+rslt+" 재전송결과 버림.");
			} else {
				INFO("[RPT] "+seq+","+jobID+(bLogPhoneNo ? ","+phnRcvr : "")+","+rslt+(bLogPhoneNo? ","+telco: ""));
			}
				
			int ret = relay(ipcTypeNumRslt, dataResult, 0, rhdr.getSize()+rrslt.getSize(),rslt.equals("0"));
			
			if( ret == 0 ) {
				INFO("[RAX] "+seq+","+jobID+(bLogPhoneNo? ","+phnRcvr : ""));
			} else if( ret < 0 ) {
				FATAL("[FTL] PRE 파일큐 쓰기에러 "+ret+" ");
				return ret;
			} else {
				sendMessage(sockchnnl,res.toBytes());
				INFO("[RAK] "+seq+","+jobID+(bLogPhoneNo? ","+phnRcvr : ""));
			}
		} else {
			// Without pre-queueing, the server is answered first. Result 38 is answered but never
			// written, and the method returns 0.
			if ( rslt.equals("38") ) {
				INFO("[RPX] "+seq+","+jobID+(bLogPhoneNo ? ","+phnRcvr : "")+","+rslt+" 재전송결과 버림.");
				sendMessage(sockchnnl,res.toBytes());
				INFO("[RAK] "+seq+","+jobID+(bLogPhoneNo? ","+phnRcvr : ""));
				return 0;
			}
			INFO("[RPT] "+seq+","+jobID+(bLogPhoneNo ? ","+phnRcvr : "")+","+rslt+(bLogPhoneNo? ","+telco: ""));
			sendMessage(sockchnnl,res.toBytes());
			INFO("[RAK] "+seq+","+jobID+(bLogPhoneNo? ","+phnRcvr : ""));
			
			
			int ret = relay(ipcTypeNumRslt, dataResult, 0, rhdr.getSize()+rrslt.getSize(),rslt.equals("0"));
			
			
			if( ret < 0 )
			{
				FATAL("파일큐 쓰기에러 "+ret+" ");
				System.exit(1);
			}
		}
		
			
		// The action lookup depends on convResultKT2KB having already run for this code while the
		// record was built, since that call fills rsltActionMap. Without configured actions, codes
		// 1 and 33 end the session with -101 unless bIgnoreFatalError is set.
		List<String> actionList = rsltActionMap.get(rslt.trim());
			if (actionList == null && ( rslt.equals("1")
											|| rslt.equals("33"))
											&& !bIgnoreFatalError) {
				FATAL("[FTL] RSLT 코드에 의한세션 종료! "+rslt);
				return -101;
			}
		
		if( actionList != null ) {
		INFO("[FTL] RSLT 코드 Action Start "+rslt);
		// Actions run in configured order. For example, "WAIT[10S],ALARM,RECONNECT" sleeps 10 s,
		// raises an alarm, then returns -101.
		for (String itemAction : actionList ) {
			itemAction = itemAction.toUpperCase();
			INFO("[FTL] RSLTCODE["+rslt+"] "+itemAction);
				
			
			if( itemAction.startsWith("WAIT") ) {
				// The whole action must match. For example, "WAIT[5M]" sleeps 5 × 60000 = 300000
				// ms on this thread. A unit string such as "MS" matches no branch, so the number
				// is slept as raw milliseconds.
				Pattern pattern = Pattern.compile("^WAIT\\[(\\d+)([HDMS]+)\\]$");
				Matcher matcher = pattern.matcher(itemAction);
				
				while(matcher.find()){
					String value = null;
					String timeunit = null;
					
					int groupCnt = matcher.groupCount();
			
					if (groupCnt < 1) break;
					else value = matcher.group(1);
		
					if( groupCnt < 2 ) timeunit = "S";
					else timeunit = matcher.group(2);
					
					long sleepValue = Integer.parseInt(value);
					if(timeunit.equals("S")) 	sleepValue = sleepValue * 1000;
					else if(timeunit.equals("M")) 	sleepValue = sleepValue * (1000 * 60);
					else if(timeunit.equals("H")) 	sleepValue = sleepValue * (1000 * 60 * 60);
					else if(timeunit.equals("D")) 	sleepValue = sleepValue * (1000 * 60 * 60 * 24);
					
					INFO("대기 "+sleepValue+"ms");
					try {
						Thread.sleep(sleepValue);
					} catch (InterruptedException e) {
						ERROR(e);
					}
				}
			}
		
			if( itemAction.equals("ALARM") )
			{
				// The alarm text combines the result code and the message from getRsltMsg, when
				// one exists, and is sent under configTag.
				String rsltMsg = this.getRsltMsg(rslt);
				if (rsltMsg == null) {
					rsltMsg = "";
				} else {
					rsltMsg = "[" + rsltMsg + "]";
				}
				String msg = "결과코드[" + rslt  + "]" + rsltMsg + " 발생.";
				IPCAlert.alert(configTag,msg);
				INFO("알람 ["+msg+"]");
			}
	
			// RECONNECT returns at once, so any actions after it are skipped. SHUTDOWN ends the
			// process.
			if( itemAction.equals("RECONNECT") ) {
				return -101;
			}
			
			if( itemAction.equals("SHUTDOWN") ) {
				System.exit(-1);
			}
		}
		}
		
		// The sidecar's report registration result is returned when no earlier branch returned.
		return reg;
		}	
		
		// Unknown methods, and branches that do not return on their own, yield 0.
		return 0;
		
	}
	
	/**
	 * Hooks that let subclasses copy McsResponse fields into the ack or report record. Both run
	 * before the record is serialized.
	 */
	protected void setAckResultAdd(MSG_FWXRESULT result, McsResponse mcsResponse) {
		
	}
	
	protected void setRptResultAdd(MSG_FWXRESULT result, McsResponse mcsResponse) {
		
	}
	
	
	/**
	 * Called after setAckResultAdd and before serialization. handleReceivedMsg ignores its return
	 * value.
	 */
	protected int onAck(MSG_FWXHEADER rhdr,MSG_FWXRESULT rrslt)
	{
		
		return 0;
	}
	/**
	 * A "rcode.<code>.msg" property overrides the CodeMapper text for that code.
	 */
	public String getRsltMsg(String rsltcd) {
		String rsltMsg = this.getProperty("rcode."+rsltcd.trim()+".msg", null);
		
		if (rsltMsg == null) {
			return CodeMapper.getKTRsltMsg(rsltcd.trim());
		} else {
			return rsltMsg;
		}
	}
	
	/**
	 * Resolves a code in three steps: the static cache, then a "rcode.<code>" property in the form
	 * "local[,action...]", then CodeMapper. For example, "rcode.33=99,ALARM" returns "99" and
	 * stores the action [ALARM], while "rcode.33=*,ALARM" stores the action but takes the code
	 * from CodeMapper. A non-numeric code with no property makes parseInt throw.
	 */
	public String convResultKT2KB(String rsltcd) {
		String rsltCode = rsltCodeMap.get(rsltcd.trim());
		if (rsltCode != null) {
			return rsltCode;
		}
		
		
		String configCode = getProperty("rcode."+rsltcd.trim(), null);
		if (configCode != null) {
			String[] splitConfig = configCode.split(",");
			if (splitConfig.length > 0) {
				if (!splitConfig[0].trim().equals("*")) {
					rsltCode = splitConfig[0].trim();
				}
				if (splitConfig.length > 1) {
					List<String> actionList = new ArrayList<String>();
					int m = splitConfig.length;
					for (int i=1;i<m;i++) {
						actionList.add(splitConfig[i].trim());
					}
					rsltActionMap.put(rsltcd, actionList);
				}
			}
			if (rsltCode != null) {
				rsltCodeMap.put(rsltcd,rsltCode);
				return rsltCode;
			}
		}
		
		rsltCode = CodeMapper.convResultKT2KB(Integer.parseInt(rsltcd.trim()));
		rsltCodeMap.put(rsltcd,rsltCode);
		
		return rsltCode;
	}
	
	/**
	 * These delegate to cprops, which bind creates, so they can only be used after bind has
	 * started.
	 */
	public String getProperty(String name, String defaultValue) {
		return cprops.getProperty(name, defaultValue);
	}
	public int getProperty(String name, int defaultValue) {
		return cprops.getProperty(name, defaultValue);
	}
	public boolean getProperty(String name, boolean defaultValue) {
		return cprops.getProperty(name, defaultValue);
	}

	
	/**
	 * Writes straight to standard output, bypassing the configTag-prefixed log methods.
	 */
	public void FILELOG(Object o) {
		System.out.println( (o) );
	}
	
	@Override
	public int getAckTimeout() 				{ return ackTimeout;}
	/**
	 * The long interval is cast to int for the base class.
	 */
	@Override
	public int getKeepAliveInterval()		{ return (int)keepAliveInterval;}
	
	
	/**
	 * Loads the configuration in order: global whitelists, the layered cprops, credentials, flags
	 * and the certificate, exiting if the certificate fails to load. Then it runs the base bind,
	 * initIPC, and finally attaches the sidecar shared per loginID. The getProperty calls must
	 * come after cprops is created.
	 */
	@Override
	public int bind(String configTag,
			SocketChannel sockchnnl, XSource source, XTarget target) {

		this.configTag = configTag;
		
		bIgnoreFatalError = Boolean.parseBoolean(System.getProperty("kt.ignoreFatalError",""+bIgnoreFatalError));
		
		
		String lphns = KTProperties.global.getProperty("com.kt.net.LimitedReceivers","");
		String sPhns = KTProperties.global.getProperty("com.kt.net.LimitedSenders","");
		this.forceSndTelno = KTProperties.global.getProperty("com.kt.net.SndTelnoForced","");
		
		// As MCSSocketHandler's: then the selector's keys (the per-session loginId, loginPwd,
		// certFile, ipcBufNum) and MCSClientHome's.
		cprops = new KTProperties("com.rentavo.kt.mcs.net.MCSSocketHandler",configTag,
				new KTProperties("com.rentavo.kt.mcs.net.MCSSelectorThread",configTag,
						new KTProperties("com.rentavo.kt.mcs.process.MCSClientHome",configTag)));
		
		// Each comma-separated token is stripped of non-digits, so " 02-123-4567 " becomes
		// "021234567". Tokens with no digits are skipped.
		if (!lphns.equals("")) {
			String tok;
			StringTokenizer tknzr = new StringTokenizer(lphns,",");
			while(tknzr.hasMoreTokens()) {
				tok= tknzr.nextToken();
				
				tok = tok.trim().replaceAll("\\D", "");
				if( tok.length() > 0 )
					mLimitedReceivers.put(tok,tok);
			}
			INFO("*******************************");
			INFO("수신자번호 제한 설정 : "+lphns);
			INFO("*******************************");
		}
		
		if (!sPhns.equals("")) {
			String tok;
			StringTokenizer tknzr = new StringTokenizer(sPhns,",");
			while(tknzr.hasMoreTokens()) {
				tok= tknzr.nextToken();
				
				tok = tok.trim().replaceAll("\\D", "");
				if( tok.length() > 0 )
					mLimitedSenders.put(tok,tok);
			}
			INFO("*******************************");
			INFO("발신번호 제한 설정 : "+sPhns);
			INFO("*******************************");
		}
		
		if (!forceSndTelno.equals("")) {
			INFO("*******************************");
			INFO("발신번호 고정 설정 : "+forceSndTelno);
			INFO("*******************************");
		}
		
		
		loginID = getProperty("loginId","");
		// The password defaults to loginID plus "!", and endUserID defaults to loginID.
		loginPwd = getProperty("loginPwd",loginID+"!");
		endUserID = getProperty("endUserID",loginID); 
		
		keepAliveInterval = getProperty("keepAliveInterval",(int)keepAliveInterval);
		
		smsCntrctIdfr = getProperty("smsCntrctIdfr", "KTSM000000");
		lmsCntrctIdfr = getProperty("lmsCntrctIdfr", "KTLM000000");
		mmsCntrctIdfr = getProperty("mmsCntrctIdfr", "KTMM000000");
		ackCntrctIdfr = getProperty("ackCntrctIdfr", mmsCntrctIdfr);
		bLogPhoneNo = getProperty("logPhoneNo", bLogPhoneNo);
		bEnableCdrId = getProperty("enableCdrId",bEnableCdrId);
		// Must follow the enableCdrId read because it logs each mapping. It fills cdrIdMap from
		// the cdrIdMap property.
		initCdrIdMap();
		bColorLMS = getProperty("colorLMS",false);
		bHtmlLMS = getProperty("htmlLMS",bHtmlLMS);
		bReplaceLtgt = getProperty("replaceLtgt", bReplaceLtgt);
		ipcBufNum = getProperty("ipcBufNum", 0);
		ipcTypeNumAck = getProperty("ipcTypeNumAck", 15);
		ipcTypeNumRslt = getProperty("ipcTypeNumRslt", 16);
		
		// The convert timeout defaults to ten times the configured ack timeout, so 10000 gives
		// 100000 ms.
		ackTimeout = getProperty("ackTimeout",10*1000);
		convertTimeout = getProperty("convertTimeout",ackTimeout * 10);
				
		oneTimePwd = "OTP"+System.currentTimeMillis();
		grantStorageURL = getProperty("grantStorageURL",
				"http://rcs.xroshot.com/catalogs/FUS-TCSMSG/recommended/0");
		
		iOneTimeSendSleep = getProperty("iOneTimeSendSleep", (int)iOneTimeSendSleep);
		
		bSideCar = getProperty("sideCarEnabled", bSideCar); 
		
		
		String certFile = getProperty("certFile","");
		if( !cert.init(certFile))
		{
			FATAL(" certfile not found ");
			System.exit(-1);
		}
		
		// Reports are switched off when the current timestamp starts with this property's value.
		String reportOffSet = getProperty("reportOff4TestOnly","YYYYMMDDHHMI");
		if( TimeTool.ymdhms().startsWith(reportOffSet) )
		{
			INFO("경고! 리포트 수신 설정이 OFF되었습니다.");
			reportOff = true;
		}
		
		
		
		int r = super.bind(configTag, sockchnnl, source , target);
		
		
		
		initIPC();
		
		// An existing sidecar is reused and notified through recessed(). Otherwise a new one is
		// configured from the np* properties and registered. So the first handler to bind with a
		// given loginID sets the shared configuration.
		synchronized(netPatrollers)
		{
			MCSSideCar npatrol =  netPatrollers.get(this.loginID);
			if( npatrol != null )
			{
				netStats = npatrol;
				netStats.recessed();
			}
			else
			{
				netStats = new MCSSideCar();
				netStats.bOn = bSideCar;
				
				netStats.config(this.configTag, this.endUserID, log);
				
				netStats.npAvgReportInterval = getProperty("npAvgReportInterval",(int)netStats.npAvgReportInterval);
				netStats.npR0Min = getProperty("npR0Min",(int)netStats.npR0Min);
				netStats.npR0SuccessMin = getProperty("npR0SuccessMin",(int)netStats.npR0SuccessMin);
				netStats.npS0Valid = getProperty("npS0Valid",(int)netStats.npS0Valid);
				netStats.npTTL = getProperty("npTTL",(int)netStats.npTTL);
				netStats.npTTL0 = getProperty("npTTL0",(int)netStats.npTTL0);
				netStats.badCaseLastingMax = getProperty("npBadCaseLastingMax",(int)netStats.badCaseLastingMax);
				
				netStats.tTelcoAlarmInterval = getProperty("npTelcoAlarmInterval",(int)netStats.tTelcoAlarmInterval);
				netStats.sessionId = this.loginID;
				netStats.setTraceOnly(getProperty("npTraceOnly",netStats.bTraceOnly));
				
				netPatrollers.put(loginID, netStats);
			}
		}
		
		return r;
	}
	
	/**
	 * A pending REQ_CONVERT may wait up to convertTimeout, while any other pending ack fails after
	 * ackTimeout: the ack is cancelled, the read is rolled back and -1 is returned. With the
	 * defaults, a convert pending for 50 s returns 0, a send pending for 11 s returns -1, and a
	 * convert past 100 s falls into the second check.
	 */
	@Override
	public int checkSession(SocketChannel socketChannel)
	{
		SyncStringSocketHandler.AckStat as = this.getAckStat();
		if( as.waiting() && as.getKey().equals("REQ_CONVERT") 
				&& this.getAckStat().elapsed() < this.getConvertTimeout() )
		{
			return 0;
		}
		else if( as.waiting() && this.getAckStat().elapsed() > getAckTimeout() )
		{
			ERROR("[NAK]  "+as.getKey()+" for "+as.elapsed());
			ERROR("[CLS]  "+socketChannel.socket());
			as.cancel();
			getSource().readRollback();
			return -1;
		}
		
		if( hostSessionError != 0 )
		{
			ERROR("[SES]  "+hostSessionError);
			return -2;
		}
		
		return netStats.validate("CHK", System.currentTimeMillis());
	}

	
	/**
	 * Every log call is prefixed with configTag so that sessions sharing one log can be told
	 * apart.
	 */
	@Override
	public void DEBUG(Object o) {
		super.DEBUG(configTag+":"+o);
	}
	
	@Override
	public void ERROR(Object o, Exception ex) {
		super.ERROR(configTag+":"+o, ex);
	}
	@Override
	public void ERROR(Object o) {
		super.ERROR(configTag+":"+o);
	}
	@Override
	public void FATAL(Object o) {
		super.FATAL(configTag+":"+o);
	}
	
	@Override
	public void INFO(Object o) {
		super.INFO(configTag+":"+o);
	}
	
	
	abstract int initIPC();
	abstract Object getIPC();
	
	abstract int clearBuf(Object rdr,int bufnum);
	/**
	 * Parses "key:value" pairs separated by commas, splitting at the first colon so values may
	 * contain colons. For example, "A01:C1, B.*:C2" maps A01 to C1 and B.* to C2. Entries whose
	 * colon is first or last are logged and skipped.
	 */
	protected void initCdrIdMap() {
		String mapset = getProperty("cdrIdMap","").trim();
		if( mapset.equals("") ) return;
		String[] sets = mapset.split("\\,");
		for(String s : sets)
		{
			s = s.trim();
			int pos = s.indexOf(":");
			if( pos > 0 && pos < s.length() - 1 )
			{
				String key = s.substring(0, pos).trim();
				String val = s.substring(pos+1).trim();
				cdrIdMap.put(key, val);
				INFO("정산ID맵핑"+key+"=>"+val);
			}
			else
				INFO("정산ID맵핑설정 오류 "+s);
		}
	}
	
	/**
	 * An empty map gives "", and a null key is treated as "". An exact match wins. Otherwise the
	 * first key containing "*" whose regex matches the whole key is used in insertion order, so
	 * "B17" matches "B.*". If nothing matches, the result is "".
	 */
	protected String mapCdrId(String key)
	{
		if( cdrIdMap.size() == 0 )
			return "";
		
		key = ( key == null ? "" : key.trim() );
		
		String val = cdrIdMap.get(key);
			if( val == null )
			{
			    java.util.Iterator<java.util.Map.Entry<String, String>> itr = 
					cdrIdMap.entrySet().iterator();
			    while( itr.hasNext() )
			    {
			    	java.util.Map.Entry<String, String> e = itr.next();
			    	if( e.getKey().indexOf("*") >= 0 && key.matches(e.getKey()) )
			    	{
			    		return e.getValue();
			    	}
			    }
			}
			return val == null ? "" : val; 
		
	}
	    
	    /**
	     * Prints both conversions of a sample body for a manual check.
	     */
	    public static void main(String[] args) {
	    	String kbml = "&amp;축하&nbsp;드립니다.<br/>&apos;홍길동&apos;&nbsp;고객님.<br/><br/>고객님께서&nbsp;응모하신&nbsp;<br/>이벤트에&nbsp;&quot;당첨&quot;되셨습니다.&nbsp;<br/>자세한내용은&nbsp;&lt;당행&gt;&nbsp;<br/>홈페이지&nbsp;&apos;이벤트존<br/>▶행운의당첨자&apos;란을&nbsp;<br/>확인하시기&nbsp;바랍니다.<br/><br/>당첨되신&nbsp;경품은&nbsp;<br/>6월&nbsp;16일까지&nbsp;17시<br/>까지&nbsp;예시은행에&nbsp;<br/>등록된&nbsp;휴대전화번호로&nbsp;<br/>발송이&nbsp;완료될&nbsp;예정<br/>입니다.<br/><br/>모바일상품권&nbsp;미수신시&nbsp;<br/>070-0000-0000로&nbsp;재발송&nbsp;<br/>요청하시기&nbsp;바랍니다.<br/>감사합니다.";
	    	System.out.println(toKTML_NoColor(kbml));
	    	System.out.println(toPlainText(kbml));
	    }
	    
	    /**
	     * A case-insensitive suffix check that does not require a dot, so "clip.MP4" and "xmp4"
	     * both count. attached must not be null.
	     */
	    public boolean isVideo(String attached)
	    {
	    	boolean isv = false;
	    	attached = attached.toLowerCase();
	    	if( attached.endsWith("k3g") || attached.endsWith("mp4")
	    		|| attached.endsWith("avi") || attached.endsWith("skm")
	    	) isv = true;
	    	return isv;
	    }
	    
	@Override
	public int getConvertTimeout() {
		return convertTimeout;
	}
	
	/**
	 * Delegates to the base class close().
	 */
	public int termainate() 				{ return close();}
	
	
	/**
	 * Carries the ack or report fields to the subclass hooks. A new instance is built per message
	 * from the XML values as received, before any phone number is decrypted.
	 */
	protected class McsResponse {
		String phnSndr;
		String phnRcvr;
		String jobId;
		String seq;
		String telco;
		String delTime;
		String msgType;

		public String getPhnSndr() {
			return phnSndr;
		}

		public void setPhnSndr(String phnSndr) {
			this.phnSndr = phnSndr;
		}

		public String getPhnRcvr() {
			return phnRcvr;
		}

		public void setPhnRcvr(String phnRcvr) {
			this.phnRcvr = phnRcvr;
		}

		public String getJobId() {
			return jobId;
		}

		public void setJobId(String jobId) {
			this.jobId = jobId;
		}

		public String getSeq() {
			return seq;
		}

		public void setSeq(String seq) {
			this.seq = seq;
		}
	

		public String getTelco() {
			return telco;
		}

		public void setTelco(String telco) {
			this.telco = telco;
		}

		public String getDelTime() {
			return delTime;
		}

		public void setDelTime(String delTime) {
			this.delTime = delTime;
		}

		public String getMsgType() {
			return msgType;
		}

		public void setMsgType(String msgType) {
			this.msgType = msgType;
		}

	}


}
