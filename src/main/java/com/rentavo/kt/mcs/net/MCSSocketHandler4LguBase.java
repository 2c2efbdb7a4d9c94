/*
 * Abstract NIO client handler that reads request records from a queue as string maps, checks each
 * one and sends it to the messaging server as an SMS, LMS, MMS, video, fax, VMS or URL request.
 * initIPC must run first: it reads properties, has the subclass build an LguQueue, and puts an
 * LguSource and LguTarget over that queue for loadBufs and relay. sendNext drives each step: it
 * binds and registers the host, loads one record, then picks the send message by CodeMsgType. A
 * record that fails validateRequest is answered at once with an F_RSLT result record written back
 * through relay, then committed and skipped. All handlers share static state: an instance count,
 * an LRU map of recently acked sequence keys used for duplicate checks, and a lazily created
 * target.
 */
package com.rentavo.kt.mcs.net;

import com.rentavo.kt.mcs.msg.REQ_SEND_FAX;
import com.rentavo.kt.mcs.msg.REQ_SEND_LMS;
import com.rentavo.kt.mcs.msg.REQ_SEND_LMS_PLAIN;
import com.rentavo.kt.mcs.msg.REQ_SEND_MMS;
import com.rentavo.kt.mcs.msg.REQ_SEND_SMS;
import com.rentavo.kt.mcs.msg.REQ_SEND_URL;
import com.rentavo.kt.mcs.msg.REQ_SEND_VIDEO;
import com.rentavo.kt.mcs.net.lgu.distributor.frwx.message.MSG_FWXHEADER_LGU;
import com.rentavo.kt.mcs.net.lgu.distributor.frwx.message.MSG_FWXREQUEST_LGU;
import com.rentavo.kt.mcs.net.lgu.distributor.frwx.message.MSG_FWXREQUEST_MMS_LGU;
import com.rentavo.kt.mcs.net.lgu.distributor.frwx.message.MSG_FWXRESULT_LGU;
import com.rentavo.kt.mcs.net.lgu.distributor.frwx.xconn.LguSource;
import com.rentavo.kt.mcs.net.lgu.distributor.frwx.xconn.LguTarget;
import com.rentavo.kt.mcs.net.lgu.distributor.queue.LguQueue;
import com.rentavo.kt.mcs.net.lgu.distributor.queue.constants.LguMsgType;
import com.rentavo.kt.mcs.net.lgu.distributor.queue.key.LguCustomKey;
import com.rentavo.kt.util.KTProperties;
import com.rentavo.m1.frwx.message.MSG_FWXHEADER;
import com.rentavo.m1.frwx.message.MSG_FWXREQUEST;
import com.rentavo.m1.frwx.message.MSG_FWXRESULT;
import com.rentavo.m1.frwx.xconn.XMessage;
import com.rentavo.m1.frwx.xconn.XSource;
import com.rentavo.m1.frwx.xconn.XTarget;
import com.rentavo.m1.util.TimeTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.SocketChannel;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 엘지유플러스의 MCS클라이언트 NIO 소켓핸들러. Base클래스.
 *
 */
public abstract class MCSSocketHandler4LguBase extends MCSSocketHandlerBase {

    /**
     * Shared by all handlers: the constructor adds one, and both close and termainate subtract one
     * through releaseInstance.
     */
    static int instances = 0;
    /**
     * Bound on mTandemKeys. isDupKey evicts only while size exceeds this before inserting, so the
     * map can hold maxKeyCount + 1 keys, e.g. 3000 entries plus one new key gives 3001.
     */
    static int maxKeyCount = 3000;
    /**
     * Insertion order serves as recency order: a hit is removed and put back at the tail, and
     * eviction takes the head, so the least recently seen key goes first. Values are the
     * registration time in milliseconds and are kept on a hit. Touched only inside the
     * synchronized isDupKey.
     */
    static LinkedHashMap<String,Long> mTandemKeys = new LinkedHashMap<String,Long>(maxKeyCount);

    /**
     * Set true after a record is read and false when readQueue times out with no data; other read
     * errors leave it unchanged.
     */
    boolean bHasRequest =false;
    /**
     * Read from the checkKeyDup property in initIPC. It controls both the duplicate check in
     * validateRequest and key registration in onAck.
     */
    boolean bCheckKeyDup = true; // SEQ 중복검사.

    // 파일q를 이용하므로 target도 1개로 공유한다.
    protected static LguTarget tgt = null;

    /**
     * Counts consecutive loadBufs calls refused because the ack queue or disk is full. It logs
     * FATAL on the 31st such call and then restarts from zero, so the alarm repeats every 31
     * blocked calls.
     */
    long targetQueueWaits =0;

    /**
     * The current record as field-name/value strings, such as MSGKEY and FILE_CNT. validateMsgType
     * writes FTrnCd and CodeMsgType into this same map before the header and request objects parse
     * it.
     */
    Map<String, String> dataBufMap;

    /**
     * Set from the uploadFileBasePath property. When empty, sendNext joins attachment names to
     * each record's own MMS base path instead.
     */
    String uploadFileBasePath="";
    public String getUploadFileBasePath() {
        return uploadFileBasePath;
    }

    public void setUploadFileBasePath(String uploadFileBasePath) {
        this.uploadFileBasePath = uploadFileBasePath;
    }

    /**
     * Returns the field itself, so changes made by the caller reach the record that sendNext later
     * parses.
     */
    public Map<String, String> getDataBufMap() {
        return dataBufMap;
    }

    /**
     * @param dataBufMap the dataBufMap to set
     */
    public void setDataBufMap(Map<String, String> dataBufMap) {
        // Stores the reference as given; loadBufs validates whatever map is held here after
        // readQueue.
        this.dataBufMap = dataBufMap;
    }

    public MCSSocketHandler4LguBase() {
        super();
        // Not synchronized, unlike releaseInstance.
        instances++;
    }

    /**
     * Locks on the class, the same monitor used by isDupKey and createDBXTarget. Returns the count
     * left after the decrement.
     */
    public synchronized static int releaseInstance(){
        instances--;
        return instances;
    }

    /**
     * Three outcomes. A known key is moved to the tail and true is returned, with or without
     * update. An unknown key with update false changes nothing and returns false; validateRequest
     * uses this to check without registering. An unknown key with update true evicts from the head
     * until size is at most maxKeyCount, then stores the key with the current time; onAck uses
     * this after an ack.
     */
    public synchronized static boolean isDupKey(String key, boolean update){
        Long v = mTandemKeys.remove(key);
        if (v != null) {
            mTandemKeys.put(key, v);
            return true;
        }
        if(update) {
            while (mTandemKeys.size() > maxKeyCount) {
                mTandemKeys.remove(mTandemKeys.keySet().iterator().next());
            }
            mTandemKeys.put(key, System.currentTimeMillis());
        }
        return false;
    }
    
    /**
     * Reports no request while the 10-second throughput limit is exceeded, even if data is
     * waiting. Otherwise it returns the result of the last read.
     */
    public boolean hasRequest(){
        if(netStats.tp10sIsOver(System.currentTimeMillis())){
            return false;
        }
        if(bHasRequest){
            return true;
        }
        return false;
    }

    /**
     * 큐에서 다음 데이터를 읽어 버퍼로 처리한다.
     * @param ipc 큐 포인터.
     * @return Buf개수 or 음수나 0=에러
     */
    @Override
    int loadBufs(Object ipc) {
        // getIPC returns the source set by initIPC, so this cast holds only after initIPC has
        // succeeded.
        LguSource source = (LguSource) ipc;
        LguQueue queue = source.getQueue();

        // isRptFull is read here only for the log message; only a full ack queue or a full disk
        // stops reading.
        boolean isAckFull  = queue.isAckFull();
        boolean isRptFull  = queue.isRptFull();
        boolean isDiskFull = queue.isDiskFull();

        // 접수큐 full 상태이면 읽지 않는다.
        // 30번시도후에도 ack-full이면 경고메시지.
        if(isAckFull || isDiskFull) {
            // Returning 0 makes sendNext return false without consuming a record, so the same
            // record is tried again on a later call.
            targetQueueWaits++;
            if (targetQueueWaits > 30) {
                FATAL(MessageFormat.format("[ERR]수신큐 FULL 발송 중지 중 @ackFull[{0}] @rptFull[{1}] @diskFull[{2}]", isAckFull, isRptFull, isDiskFull));
                targetQueueWaits = 0;
            }
            return 0;
        }
        targetQueueWaits = 0;

        // -1 means a timeout with no data and any other negative value is a read error. Both
        // return 0, so sendNext does not exit the process for them. A non-negative result counts
        // as one record.
        int r = source.readQueue();
        if (r == -1) {
            DEBUG("데이터 없음tout.");
            bHasRequest = false;
            return 0;
        } else if (r < 0) {
            FATAL("[ERR]소스큐 읽기 오류." + r);
            return 0;
        }
        bHasRequest = true;
        
        // A rejected record has already been answered by validateRequest. readCommit(1, true)
        // consumes it so it is not read again, and ERR_IGNORED makes sendNext report progress.
        if(!validateRequest(dataBufMap)){
            source.readCommit(1, true);
            // 재시도 없이 다음 건으로 진행.
            return ERR_IGNORED;
        }

        // 버퍼가 리턴되는 경우임.
        return 1;
    }

    @Deprecated @Override
    int loadBufs() {
        // Passes the source that getIPC would return.
        return loadBufs(getSource());
    }

    @Override
    int relay(int type, byte[] data, int offset, int count,  boolean isok) {

        // The target is the per-handler one set in initIPC. Without it the process exits, so the
        // return statement after exit is never reached.
        LguTarget target = (LguTarget) getTarget();
        if(target==null) {
            FATAL("대상큐가 없습니다.");
            System.exit(-1);
            return -1;
        }

        // The XMessage points into the caller's array by offset and length. The caller must not
        // reuse dataResult until writeOne returns.
        XMessage xm = new XMessage();
        xm.src = data;
        xm.srcStart = offset;
        xm.srcLength = count;
        // 리포트는 리포트큐 공간을 확인한다.
        if(new String(data, 20, 10).trim().equals("F_RSLT")) {
        // Runs only when bytes 20 to 29 of data, decoded and trimmed, equal F_RSLT; the rejection
        // records built in this class use that transaction code. Such records need room in the
        // report queue, and a full ack queue alone does not block them.
        LguQueue queue = target.getQueue();
            boolean isAckFull  = queue.isAckFull();
            boolean isRptFull  = queue.isRptFull();
            boolean isDiskFull = queue.isDiskFull();
            if(isRptFull || isDiskFull){
                FATAL(MessageFormat.format("[ERR] REPORT 수신큐 공간부족 @ackFull[{0}] @rptFull[{1}] @diskFull[{2}]", isAckFull, isRptFull, isDiskFull));
                // Returns 0 without writing, so the result record is dropped. Callers here treat
                // only negative values as fatal.
                return 0;
            }
        }

        // A positive count is passed up. A return of 0 (queue full) is logged and returned as 0 so
        // the message is dropped instead of failing the session. A negative value is returned as
        // is.
        int r = target.writeOne(xm);
        if(r > 0) {
            return r;
        } else if(r == 0) {
            // 전문을 아예 무시하기 위하여 에러리턴하지 않음.
            ERROR("[ERR] 수신큐 쓰기 오류(FULL).전문무시." + r);
            return 0;
        } else {
            ERROR("[ERR] 수신큐 쓰기 오류.세션재접속/큐재오픈." + r);
            return r;
        }
    }

    /**
     * 큐드라이버를 초기화한다.
     *
     */
    @Override
    int initIPC() {
        // Sets base-class flags before the queue is built: always pre-queue, and do not run in
        // standalone file-queue mode.
        super.bPreQueueing = true;  // 항상 큐를 쓴다.
        super.isStandAloneFileQMode = false;
        // Only the exact string "true" keeps the duplicate check on; any other value, including
        // "TRUE", turns it off.
        bCheckKeyDup = getProperty("checkKeyDup", ""+bCheckKeyDup).equals("true");
        String procId, serviceCH, vendor, pubMemId, queueUrl, codeMapPath;
        boolean ackSkipFlag;
        int pubMemSize,queueType;

        // A non-numeric queueType or pubMemSize throws NumberFormatException out of initIPC,
        // because neither parse is inside a try block.
        queueType = Integer.parseInt(getProperty("queueType", "-1"));
        procId = getProperty("procId", "");
        serviceCH = getProperty("serviceCH", "");
        vendor = getProperty("vendor", "");
        pubMemId = getProperty("pubMemId", "");
        pubMemSize = Integer.parseInt(getProperty("pubMemSize", "-1"));
        queueUrl = getProperty("queueUrl", "");
        codeMapPath = getProperty("codeMapPath", "");
        // Boolean.parseBoolean gives true only for "true" in any letter case.
        ackSkipFlag = Boolean.parseBoolean(getProperty("ackSkipFlag", "false"));
        setUploadFileBasePath(getProperty("uploadFileBasePath", ""));

        // The login ID is passed to the queue as its session id.
        String sessId = getLoginID();

        LguQueue queue = null;
        // Failure in initQueue, createCustomConfig or initCustom gives -9; only the second try
        // block prints the stack trace.
        try {
            queue = initQueue(queueType, procId, serviceCH, vendor,
                    sessId, pubMemId, pubMemSize, queueUrl,
                    codeMapPath, ackSkipFlag);
        } catch (Exception e) {
            return -9;
        }

        try {
            Map<String, Object> customConfig = createCustomConfig(queue);
            queue.initCustom(customConfig);
        } catch (Exception e) {
            e.printStackTrace();
            return -9;
        }

        // Each handler gets its own source and target on its own queue, so results carry this
        // session's ROUTE_ID; the shared target from createDBXTarget is replaced here.
        LguSource src = new LguSource(this, queue);
        // Source and target share one queue. loadBufs needs the source and relay needs the target,
        // so neither works before this point.
        setSource(src);

        LguTarget target = new LguTarget();
        target.setInit(this, queue);
        setTarget(target);
        return 1;
    }

    /**
     * Builds and opens the queue for this handler from the property values above. Throwing any
     * exception makes initIPC return -9.
     */
    protected abstract LguQueue initQueue(
            int queueType, String procId, String serviceCH, String vendor,
            String sessId, String pubMemId, int pubMemSize, String queueUrl,
            String codeMapPath, boolean ackSkipFlag) throws Exception;

    /**
     * Builds the map handed to queue.initCustom right after initQueue. An exception here also
     * makes initIPC return -9.
     */
    protected abstract Map<String, Object> createCustomConfig(LguQueue queue);


    /**
     * 별도의 프로세스 소스는 만들지 않습니다.
     */
    public static XSource createProcessSource(KTProperties props, String qnmSnd, Boolean bFileQ)
        throws Exception {
        // Always returns null whatever the arguments; handlers make their own LguSource in
        // initIPC.
        return null;

    }

    /**
     * 공유 대상큐를 한번만 생성하여 반환합니다.
     */
    public static synchronized XTarget createDBXTarget(KTProperties props, String qnmSnd)
        throws Exception {
        // Creates the shared target lazily under the class lock, so concurrent callers all get one
        // instance. props and qnmSnd are not read. This target never gets setInit, and initIPC
        // sets a fresh initialised target on each handler instead.
        if (tgt != null) {
            return tgt;
        }
        tgt = new LguTarget();
        return tgt;
    }

    @Override
    Object getIPC() {
        // The IPC handle is the LguSource, which loadBufs casts back.
        return getSource();
    }
    @Override
    int clearBuf(Object ipc, int bufnum) {
        // Ignores both arguments and commits one record with the flag false, unlike the commit in
        // loadBufs that uses true.
        return getSource().readCommit(1, false);
    }
    @Override
    protected MSG_FWXHEADER_LGU newHeader(){
        // Header, request and result objects come from these factories, so the record map is
        // parsed with the Lgu field layouts everywhere in this class.
        return new MSG_FWXHEADER_LGU();
    }

    @Override
    protected MSG_FWXREQUEST_LGU newRequest(){
        return new MSG_FWXREQUEST_LGU();
    }

    @Override
    protected MSG_FWXREQUEST_MMS_LGU newRequestMMS(){
        return new MSG_FWXREQUEST_MMS_LGU();
    }

    @Override
    protected MSG_FWXRESULT_LGU newResult(){
        // Every result record built here gets the same fixed value in its sender-company field.
        MSG_FWXRESULT_LGU r= new MSG_FWXRESULT_LGU();
        r.setCoSndr("KT");
        return r;
    }
    @Deprecated @Override
    boolean validateRequest(byte[] dataReq, boolean bResend) {
        // This byte-array form always returns false; loadBufs calls the map form below.
        return false;
    } 

    boolean validateRequest(Map<String, String> dataBuf) {
        // MSGKEY must be present, since contains is called on it directly. A key containing DUMMY
        // is dropped with no result record, and loadBufs still commits it.
        String messageKey = dataBuf.get("MSGKEY");
        if(messageKey.contains("DUMMY")) {
            DEBUG("더미 데이터 @MSGKEY["+messageKey+"]");
            return false;
        }

        // Runs before parsing because it fills in FTrnCd and CodeMsgType in dataBuf.
        boolean isValidMsgType = validateMsgType(dataBuf);

        MSG_FWXHEADER_LGU hdr = this.newHeader();
        MSG_FWXREQUEST_LGU req = this.newRequest();
        try {
            // A parse failure is routed into the message-type error branch, so such a record is
            // answered with -2/02.
            hdr.fromMessage(dataBuf);
            req.fromMessage(dataBuf);
        } catch (Exception e) {
            // A record missing a required key is refused like a bad message type.
            ERROR(MessageFormat.format("[ERR] SEQ={0} ERR=전문오류 {1}", messageKey, e));
            isValidMsgType = false;
        }

        // Defaults that every rejection overwrites. The branches run in order and the first
        // failing check sets the two codes.
        boolean isValid = true;
        String errTelco = "-2";
        String errKb = "02";                // KB:두자리
        String telNoRcv = "";
        // The receiver number appears in log lines only when bLogPhoneNo is on.
        if(bLogPhoneNo){
            telNoRcv = " PHN="+req.getTelnoRcv();
        }
        if(!isValidMsgType) {
            errTelco = "-2";
            errKb = "02";
            isValid = false;
        } else if (this.mLimitedReceivers.size() > 0 && !this.mLimitedReceivers.containsKey(req.getTelnoRcv().trim())) {// 제한된 수신번호만 처리한다.
            // The receiver allow-list applies only when it has entries. The lookup key is the
            // trimmed receiver number.
            ERROR(MessageFormat.format("[ERR] SEQ={0}{1} GRP={2} ERR=미등록수신자", req.getSeqLocal(), telNoRcv, req.getSeqBatch()));
            errTelco = "-2";
            errKb = "02"; // KB:두자리
            isValid = false;
        } else if (this.mLimitedSenders.size() > 0 && !this.mLimitedSenders.containsKey(req.getTelnoSnd().trim())) {// 제한된 발신번호만 처리한다.
            // Same rule for senders: an empty allow-list lets every sender through.
            ERROR(MessageFormat.format("[ERR] SEQ={0}{1} GRP={2} ERR=미등록발신자", req.getSeqLocal(), telNoRcv, req.getSeqBatch()));
            errTelco = "-2";
            errKb = "02"; // KB:두자리
            isValid = false;
        } else if (!req.getAvailableBetween().trim().equals("") && !req.getAvailableBetween().trim().equals("0")
                && TimeTool.isOutOfService(req.getAvailableBetween().substring(0, 6),
                req.getAvailableBetween().substring(6, 12))) {// 서비스 시작 종료시간.
            // 서비스시작종료시간 밖에 들어오면 접수실패 리턴.
            ERROR(MessageFormat.format("[ERR] SEQ={0}{1} GRP={2} ERR=서비스시간외 {3}", req.getSeqLocal(), telNoRcv, req.getSeqBatch(), req.getAvailableBetween()));
            // AvailableBetween holds a start time in characters 0 to 5 and an end time in
            // characters 6 to 11. For example, 090000210000 splits into 090000 and 210000. A blank
            // value or "0" skips this check; otherwise the untrimmed value needs at least 12
            // characters.
            errTelco = "-2";
            errKb = "02"; // KB:두자리
            isValid = false;
        } else if (!req.getYmdHmsReq().trim().equals("0") && !req.getYmdHmsReq().trim().equals("")
                && System.currentTimeMillis() - TimeTool.toTime(req.getYmdHmsReq())> 24*3600*1000L){
            // The limit is 24*3600*1000 = 86,400,000 ms. A request stamped 25 hours ago is
            // rejected with -6/06, one stamped 23 hours ago passes, and a blank or "0" time skips
            // the check.
            ERROR(MessageFormat.format("[ERR] SEQ={0}{1} GRP={2} ERR=발송기한초과 {3}",
                    req.getSeqLocal(), telNoRcv, req.getSeqBatch(), req.getYmdHmsReq()));
            errTelco = "-6";
            errKb = "06";
            isValid = false;
        } else if(bCheckKeyDup && isDupKey(hdr.getSeqLocal().trim(), false)){
            // Checks with update=false, so validation never registers the key; only onAck does. A
            // key already acked or rejected earlier gets -7/07.
            ERROR(MessageFormat.format("[ERR] SEQ={0}{1} GRP={2} ERR=중복키 {3}", req.getSeqLocal(), telNoRcv, req.getSeqBatch(), hdr.getSeqLocal().trim()));
            errTelco = "-7";
            errKb = "07";             // KB:두자리
            isValid = false;
        } else if(req.getTelnoRcv().trim().equals("")){
            // An empty receiver is caught here only when no receiver allow-list is set, because an
            // allow-list with entries rejects it in the earlier branch.
            ERROR(MessageFormat.format("[ERR] SEQ={0}{1} GRP={2} ERR=수신번호누락 {3}", req.getSeqLocal(), telNoRcv, req.getSeqBatch(),hdr.getSeqLocal().trim()));
            errTelco = "-8";
            errKb = "08";             // KB:두자리
            isValid = false;
        } else if((req.getCodeMsgType().equals("S") || req.getCodeMsgType().equals("U"))
                && req.getMsgCtnt().trim().equals("")) {
            // S and U records carry their text in MsgCtnt, so a blank body is rejected with -9/09.
            ERROR(MessageFormat.format("[ERR] SEQ={0}{1} GRP={2} ERR=내용없음 {3}", req.getSeqLocal(), telNoRcv, req.getSeqBatch(),hdr.getSeqLocal().trim()));
            errTelco = "-9";
            errKb = "09";         // KB:두자리
            isValid = false;
        } else if(req.getCodeMsgType().equals("F")) {
            // Type F is always rejected.
            ERROR(MessageFormat.format("[ERR] SEQ={0}{1} GRP={2} ERR=국제SMS오류", req.getSeqLocal(), telNoRcv, req.getSeqBatch()));
            errTelco = "-2";
            errKb = "02";         // KB:두자리
            isValid = false;
        } else if(req.getCodeMsgType().equals("L") || req.getCodeMsgType().equals("M")){
            // L and M records carry their body in the MMS content field. A parse error is
            // swallowed and leaves that body blank, which the check below then rejects.
            MSG_FWXREQUEST_MMS_LGU mms = newRequestMMS();
            try {
                mms.fromMessage(dataBuf);
            } catch (Exception e) {
                // Only MSG is left to fail here: the body stays blank and is refused below.
            }
            if(mms.getMMSMsgCtnt().trim().equals("")){
                ERROR(MessageFormat.format("[ERR] SEQ={0}{1} GRP={2} ERR=MMS내용없음 {3}", req.getSeqLocal(), telNoRcv, req.getSeqBatch(),hdr.getSeqLocal().trim()));
                errTelco = "-9";
                errKb = "09";         // KB:두자리
                isValid = false;
            }
        }

        // The subclass hook sees only records that passed every built-in check. Its map must hold
        // a Boolean under isValid and, when that is false, String values for errTelco, errKb and
        // errMsg. A null map or no isValid key keeps the record valid.
        if(isValid) {
            Map<String, Object> customValidateMap = customValidateRequest(dataBuf);
            if(customValidateMap != null && customValidateMap.containsKey("isValid")) {
                isValid = (Boolean) customValidateMap.get("isValid");
                if(!isValid) {
                    errTelco = (String) customValidateMap.get("errTelco");
                    errKb = (String) customValidateMap.get("errKb");
                    String errMsg = (String) customValidateMap.get("errMsg");
                    ERROR(MessageFormat.format("[ERR] SEQ={0}{1} GRP={2} ERR={3}", req.getSeqLocal(), telNoRcv, req.getSeqBatch(), errMsg));
                }
            }
        }

        if(!isValid){
            // 기존 전문에 리포트로 응답하고 큐에 넣는다.
            MSG_FWXHEADER_LGU rhdr = newHeader();
            MSG_FWXRESULT_LGU rslt = newResult();

            // The rejection reuses the request's sequence number under an F_RSLT transaction code,
            // so relay checks report-queue space for it. CtntLen is set to the result body size.
            rhdr.setFTrnCd("F_RSLT");
            rhdr.setTrnCd("");
            rhdr.setSeqLocal(req.getSeqLocal());
            rhdr.setYmdHmsCrt(TimeTool.ymdhms());
            rhdr.setCtntLen(""+rslt.getSize());

            rslt.setSeqLocal(req.getSeqLocal());
            rslt.setSmsRsultTelco(errTelco);
            rslt.setSmsRsultDstcd(errKb);
            rslt.setYmdHmsAck(rhdr.getYmdHmsCrt());
            // 메시지를 이곳에 조립해서 파일q로 보낸다.
            Arrays.fill(dataResult, (byte)32);
            // dataResult is filled with spaces first so that fields the objects do not write are
            // blank, not left over from an earlier record.
            rhdr.toMessage(dataResult, 0);
            rslt.toMessage(dataResult, fhdr.getSize());

            // Goes through this class's onAck, which marks the rejected sequence number as seen
            // when the duplicate check is on, so a later record with that number is rejected as a
            // duplicate.
            onAck(rhdr, rslt);

            // A return of 0 (queue full) is not below zero, so the result is dropped silently. In
            // every case the method returns false and loadBufs commits the record.
            if ( relay(1, dataResult, 0
                    , rhdr.getSize()+rslt.getSize(), true) < 0) {
                FATAL("파일큐 쓰기에러 ");
                return false;
            }
        }
        return isValid;
    }

    /**
     * Extra checks for a record that passed the built-in ones; the map contract is described at
     * the isValid read above.
     */
    protected abstract Map<String, Object> customValidateRequest(Map<String, String> dataBuf);

    /**
     * Maps the record's type fields to internal codes. SMS with NORMAL gives F_REQ and S. MMS with
     * NORMAL gives F_REQ_MMS, with M when FILE_CNT is above 0 and L otherwise; for example "2"
     * gives M, "0" gives L, and a non-numeric value gives false. Every other combination returns
     * false. LGU_MCS_TYPE and LGU_MSG_TYPE must be present, and LGU_MSG_TYPE must be numeric,
     * since those parses are outside any try block.
     */
    boolean validateMsgType(Map<String, String> dataBuf) {
        final String messageKey = dataBuf.get("MSGKEY");
        final String mcsType = dataBuf.get(LguCustomKey.LGU_MCS_TYPE.name());
        int smsMsgType, mmsMsgType;

        final String msgType = dataBuf.get(LguCustomKey.LGU_MSG_TYPE.name());
        if (mcsType.equalsIgnoreCase("SMS")) {
            smsMsgType = Integer.parseInt(msgType);
            switch (smsMsgType) {
                case LguMsgType.NORMAL: // SMS msgType
                    dataBuf.put("FTrnCd", "F_REQ");
                    dataBuf.put("CodeMsgType", "S");
                    return true;
                case LguMsgType.SMS_INTERNATIONAL: // 국제 SMS
                // The international code falls into the default branch, and only the log label
                // differs.
                default:
                    ERROR("미지원 SMS 타입, @MSGKEY["+messageKey+"] @SMS_MSGTYPE["+smsMsgType+"/" +
                            (smsMsgType == LguMsgType.SMS_INTERNATIONAL ? "국제" : "정의되지 않은 코드")+"]");
                    return false;
            }
        } else if (mcsType.equalsIgnoreCase("MMS")) {
            mmsMsgType = Integer.parseInt(msgType);
            switch (mmsMsgType){
                case LguMsgType.NORMAL:     // 일반 MMS
                    dataBuf.put("FTrnCd", "F_REQ_MMS");
                    try {
                        int fileCount = Integer.parseInt(dataBuf.get("FILE_CNT"));
                        if(fileCount > 0) {
                            dataBuf.put("CodeMsgType", "M");
                        } else {
                            dataBuf.put("CodeMsgType", "L");
                        }
                        return true;
                    } catch (NumberFormatException e) {
                        ERROR(MessageFormat.format("MMS 전문 오류, @MSGKEY[{0}] @FILE_CNT[{1}]", messageKey, dataBuf.get("FILE_CNT")));
                        return false;
                    }

                case LguMsgType.SMS_INTERNATIONAL:
                    ERROR("미지원 MMS 타입, @MSGKEY["+messageKey+"] @SMS_MSGTYPE["+mmsMsgType+"/국제SMS]");
                    break;

                case LguMsgType.MMS_INTERNATIONAL:
                    ERROR("미지원 MMS 타입, @MSGKEY["+messageKey+"] @SMS_MSGTYPE["+mmsMsgType+"/국제MMS]");
                    break;

                case LguMsgType.MMS_HTML:
                    ERROR("미지원 MMS 타입, @MSGKEY["+messageKey+"] @SMS_MSGTYPE["+mmsMsgType+"/HTML]");
                    break;

                default:
                    ERROR("미지원 MMS 타입, @MSGKEY["+messageKey+"] @SMS_MSGTYPE["+mmsMsgType+"/정의되지 않은 코드]");
                    break;
            }
            // Each MMS code other than NORMAL breaks out of the switch to this false.
            return false;
        } else {
            // RCS 혹은 알수 없는 MCS_TYPE
            ERROR("미지원 타입(RCS) @MSG_KEY["+messageKey+"]");
            return false;
        }
    }

    // 소스,대상 구분없이 종료한다.
    @Override
    public int close() {
        // Closes the source first, if there is one, then decrements the instance count, then lets
        // the base class close the connection.
        LguSource src = (LguSource) getSource();
        if(src != null){
            INFO("Closing MQ....");
            int r = src.close();
            INFO("Close MQ="+r);
        }
        releaseInstance();
        return super.close();

    }
    @Override
    public int termainate(){
        // Only decrements the instance count; the source and connection are left open.
        releaseInstance();
        return 0;
    }

    /**
     * 접수응답을 받는다.
     */
    @Override
    protected int onAck(MSG_FWXHEADER rhdr, MSG_FWXRESULT rrslt) {
        // Registers the acked sequence number with update=true, so later records with the same
        // number fail the duplicate check.
        if(bCheckKeyDup) {
            isDupKey(rhdr.getSeqLocal().trim(), true);   // regist Uniq Key.
        }
        return super.onAck(rhdr, rrslt);
    }

    @Override
    public boolean sendNext(SocketChannel socketChannel){

        // Connection handshake: each call sends a bind and sleeps 1 s until hostBounded is true,
        // then does the same with register until hostRegistered is true. No record is read before
        // both are set.
        if(!hostBounded){
            bindMCS(socketChannel);
            try {
                Thread.sleep(1*1000L);
            } catch (InterruptedException e) {}  // 로긴응답대기..
            return false;
        }
        if(!hostRegistered){
            registMCS(socketChannel);
            try {
                Thread.sleep(1*1000L);
            } catch (InterruptedException e) {}  // 등록응답대기..
            return false;
        }

        Object rdr = getIPC();

        // Checked before loadBufs, so no record is read or committed while the throughput limit is
        // exceeded.
        if(netStats.tp10sIsOver(System.currentTimeMillis())){
            DEBUG(netStats.getTp10sMax()+" 초과..");
            return false;
        }
        // ERR_IGNORED means a rejected record was already answered and committed. 0 means nothing
        // to send, and any other negative value stops the process.
        int bufsToSend = loadBufs(rdr);
        if (bufsToSend == ERR_IGNORED) {
            // 검증실패 건은 이미 처리되었으므로 다음 건으로 진행.
            return true;
        } else if (bufsToSend ==0) {
            return false;
        } else if (bufsToSend <0) {
            FATAL("버퍼 읽기 오류 프로그램 중지 "+bufsToSend);
            System.exit(1);
            return false;
        }

        // The record is parsed again here because validateRequest's parsed objects are not kept.
        Map<String, String> localDataBufMap = dataBufMap;
        MSG_FWXHEADER_LGU hdr = newHeader();
        MSG_FWXREQUEST_LGU req = newRequest();
        hdr.fromMessage(localDataBufMap);
        req.fromMessage(localDataBufMap);

        // LMS uses the colour message type with KTML conversion when bColorLMS is on. Otherwise it
        // uses the plain type, whose body is colourless KTML when bHtmlLMS is on and the trimmed
        // raw body when it is off.
        if("L".equals(req.getCodeMsgType())) {
            boolean bApplyColor = this.bColorLMS;
            MSG_FWXREQUEST_MMS_LGU src_req = newRequestMMS();
            src_req.fromMessage(localDataBufMap);
            if (bApplyColor) {
                REQ_SEND_LMS lms_req = new REQ_SEND_LMS();
                lms_req.setCdrTime(hdr.getYmdHmsCrt());
                // CdrId comes from the service code through mapCdrId, and is replaced by the
                // trimmed GuidTrace when bEnableCdrId is on and GuidTrace is not blank. Every send
                // branch below follows this same rule.
                lms_req.setCdrId(mapCdrId(src_req.getCodeService()));
                if(bEnableCdrId && !src_req.getGuidTrace().trim().equals("")){
                    lms_req.setCdrId(src_req.getGuidTrace().trim());
                }
                lms_req.setPhnSender(src_req.getTelnoSnd().trim());
                lms_req.setPhnReceiver(src_req.getTelnoRcv().trim());
                lms_req.setContent(toKTML(src_req.getMMSMsgCtnt()));
                // For LMS, MsgCtnt becomes the title and the MMS content field becomes the body.
                lms_req.setTitle(src_req.getMsgCtnt().trim());
                lms_req.setSpReqNo(src_req.getSeqLocal().trim());
                this.sendSyncMessage(socketChannel, lms_req.toBytes(cert), "REQ_SEND_MESSAGE_2", false);
                // Records the submission by SpReqNo with status "01".
                this.netStats.regSubmit(lms_req.getSpReqNo(), "01");
                this.INFO("[LMS] " + lms_req.getSpReqNo()+ (this.bLogPhoneNo? ","+lms_req.getPhnReceiver():""));
            } else {
                REQ_SEND_LMS_PLAIN lms_req = new REQ_SEND_LMS_PLAIN();
                lms_req.setCdrTime(hdr.getYmdHmsCrt());
                lms_req.setCdrId(mapCdrId(src_req.getCodeService()));
                if(bEnableCdrId && !src_req.getGuidTrace().trim().equals("")){
                    lms_req.setCdrId(src_req.getGuidTrace().trim());
                }
                lms_req.setPhnSender(src_req.getTelnoSnd().trim());
                lms_req.setPhnReceiver(src_req.getTelnoRcv().trim());
                // html옵션일때는 색상없는 KTML로 바꾼다.
                lms_req.setContent(
                        (this.bHtmlLMS ?
                                this.toKTML_NoColor(src_req.getMMSMsgCtnt())
                                :
                                src_req.getMMSMsgCtnt().trim()));
                lms_req.setTitle(src_req.getMsgCtnt().trim());
                lms_req.setSpReqNo(src_req.getSeqLocal().trim());
                this.sendSyncMessage(socketChannel, lms_req.toBytes(cert), "REQ_SEND_MESSAGE_2", false);
                this.netStats.regSubmit(lms_req.getSpReqNo(), "01");
                this.INFO("[LMS] " + lms_req.getSpReqNo() +","+ (this.bLogPhoneNo? lms_req.getPhnReceiver():""));
            }
        } else if("M".equals(req.getCodeMsgType())
                || "X".equals(req.getCodeMsgType()) || "V".equals(req.getCodeMsgType())) {
            // 첨부파일을 업로드한 뒤 발송한다.
            filesUploader.clear();

            // M, X and V records need their attachments uploaded first. filesUploader was cleared
            // above so nothing from the previous record carries over.
            MSG_FWXREQUEST_MMS_LGU src_req = this.newRequestMMS();
            src_req.fromMessage(localDataBufMap);

            // 설정파일에서 기본경로를 지정할수도 있음.
            String base = (
                    "".equals(uploadFileBasePath)
                    ? src_req.getMMSBasePath().trim()
                    : uploadFileBasePath);

            // Blank names stay blank, others get the base prepended. For example, base "/data/"
            // and "a.jpg" give "/data/a.jpg".
            String img1 = src_req.getMMSFile1().trim();
            String img2 = src_req.getMMSFile2().trim();
            String img3 = src_req.getMMSFile3().trim();
            img1 = (img1.equals("") ? "" :base+img1);
            img2 = (img2.equals("") ? "" :base+img2);
            img3 = (img3.equals("") ? "" :base+img3);
            DEBUG("[FILE][PATH] basePath=[" + base + "] => image1=[" + img1 + "] image2=[" + img2 + "] image3=[" + img3 + "]");

            // VMS에 파일이 없으면 본문을 임시파일로 만들어 첨부한다.
            if("V".equals(req.getCodeMsgType()) && img1.equals("") && img2.equals("") && img3.equals("") && base.equals("")) {
                // A VMS record with no files and no base path gets its body written to a temp file
                // under the tempdir system property, or ./temp when it is unset, using the
                // platform default charset. The file then becomes the first attachment.
                FileOutputStream tmpo = null;
                String tmpdir = System.getProperty("tempdir", "."+File.separator+"temp");
                try {
                    File tmp = File.createTempFile("vms" + TimeTool.ymdhms() + "_", ".txt", new File(tmpdir));
                    tmpo = new FileOutputStream(tmp);
                    tmpo.write(src_req.getMMSMsgCtnt().trim().getBytes());
                    tmpo.close();
                    tmpo = null;
                    // 경로가 60자를 넘으면 base경로와 파일명으로 나눈다.
                    String tmpp = tmp.getAbsolutePath();
                    // The path is split at 60 characters; a 75-character path gives a 60-character
                    // base and a 15-character file name. A path of 60 characters or less goes
                    // wholly into base with img1 left blank, so img1 still ends up as the full
                    // path.
                    if (tmpp.length() > 60) {
                        base = tmpp.substring(0, 60);
                        img1 = tmpp.substring(60);
                    } else {
                        base = tmpp;
                    }
                    // Written back into src_req so the uploader sees the temp file as the record's
                    // attachment.
                    src_req.setMMSBasePath(base);
                    src_req.setMMSFile1(img1);
                    img1 = base + img1;  // 업로드편의를 위해.
                } catch (IOException e) {
                    // On failure img1 stays blank and the uploader receives no files.
                    ERROR("VMS임시파일 오류 tempdir=" + tmpdir, e);
                } finally {
                    if (tmpo != null)
                        try {
                            tmpo.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    tmpo = null;
                }
            }

            // X and V attachments are handled as fax files.
            String[] fns = new String[]{img1, img2, img3};
            boolean isFaxFiles = "X".equals(req.getCodeMsgType()) || "V".equals(req.getCodeMsgType()); // VMS는 팩스전송으로 발송한다.
            // A negative return fails the whole record. It is answered at once with an F_ACK
            // result with codes 21/07 and all three times set to now. CoSndrSub takes the last two
            // characters of loginID, which must be at least 2 characters long.
            if (filesUploader.setFilesToDo(this, hdr, src_req, fns, isFaxFiles) < 0) {
                // 모두 실패처리
                ERROR("[ACK][ERR] " + src_req.getSeqLocal() + "," + src_req.getTelnoRcv() + " <첨부파일>" + filesUploader.getErrMsg());

                MSG_FWXHEADER_LGU rhdr = newHeader();
                MSG_FWXRESULT_LGU rslt = newResult();

                rhdr.setFTrnCd("F_ACK");
                rhdr.setTrnCd("");
                rhdr.setSeqLocal(req.getSeqLocal());
                rhdr.setYmdHmsCrt(TimeTool.ymdhms());
                rhdr.setCtntLen("" + rslt.getSize());

                rslt.setSeqLocal(req.getSeqLocal());
                rslt.setSmsRsultTelco("21");
                rslt.setSmsRsultDstcd("07"); // KB:두자리
                rslt.setYmdHmsAck(rhdr.getYmdHmsCrt());
                rslt.setYmdHmsRslt(rhdr.getYmdHmsCrt());
                rslt.setYmdHmsDlvry(rhdr.getYmdHmsCrt());
                rslt.setCntrctSnd(this.mmsCntrctIdfr);
                rslt.setCoSndrSub(this.loginID.substring(this.loginID.length()-2, this.loginID.length()));
                // 메시지를 이곳에 조립해서 파일q로 보낸다.
                Arrays.fill(dataResult, (byte)32);
                rhdr.toMessage(dataResult, 0);
                rslt.toMessage(dataResult, fhdr.getSize());

                // Passes isok=false. A write error here stops the process, unlike the rejection
                // path in validateRequest.
                if (relay(1, dataResult, 0
                        , rhdr.getSize() + rslt.getSize(), false) < 0) {
                    FATAL("파일큐 쓰기에러 ");
                    System.exit(1);
                }
                // This is the only place sendNext commits a record itself, because this record is
                // finished here.
                clearBuf(rdr, super.ipcBufNum);     // 물리적읽기Commit
                return true;
            } else {
                // For M, each call either starts uploading to storage or, once every file is
                // cached, sends the message.
                if ("M".equals(req.getCodeMsgType())) {
                    if (filesUploader.cachedAll()) {
                        // The attachment check uses only the first file path.
                        REQ_SEND_MMS mms = (isVideo(img1) ? new REQ_SEND_VIDEO() : new REQ_SEND_MMS());
                        mms.setCdrTime(hdr.getYmdHmsCrt());
                        mms.setCdrId(mapCdrId(src_req.getCodeService()));
                        if(bEnableCdrId && !src_req.getGuidTrace().trim().equals("")){
                            mms.setCdrId(src_req.getGuidTrace().trim());
                        }
                        mms.setPhnSender(src_req.getTelnoSnd().trim());
                        mms.setPhnReceiver(src_req.getTelnoRcv().trim());
                        // html은 컬러MMS일때만 ktml로 전환.
                        mms.setContent(
                                (this.bHtmlLMS ? // html지원시에만 ktml전환또는 plain전환
                                        (
                                                this.bColorLMS? // 컬러MMS지원시 ktml변환
                                                        this.toKTML(src_req.getMMSMsgCtnt())
                                                        : // else plain으로 변환
                                                        this.toPlainText(src_req.getMMSMsgCtnt())
                                        )
                                :   // html지원안함.
                                        src_req.getMMSMsgCtnt().trim()
                                )
                        );
                        mms.setTitle(src_req.getMsgCtnt().trim());
                        // 이미 인코딩후 업로드된 경로이다.
                        String[] storedEncryptedPathes = filesUploader.getStoredEncryptedPathes();
                        // Copies at most three stored paths into path, path2 and path3; any
                        // further entries are ignored.
                        for(int c=0;c<storedEncryptedPathes.length;c++){
                            if(c==0){
                                mms.setPath(storedEncryptedPathes[0]);
                            } else if(c==1){
                                mms.setPath2(storedEncryptedPathes[1]);
                            } else if(c==2){
                                mms.setPath3(storedEncryptedPathes[2]);
                            }
                        }
                        // The file size sent is the uploader's total across all attachments.
                        mms.setFileSize("" + filesUploader.totalSize());
                        DEBUG("[MMS][SND] Data=" + mms.toString());

                        mms.setSpReqNo(src_req.getSeqLocal().trim());
                        this.sendSyncMessage(socketChannel, mms.toBytes(cert), "REQ_SEND_MESSAGE_2", false);
                        this.netStats.regSubmit(mms.getSpReqNo(), "01");
                        this.INFO("[MMS+"+filesUploader.getAttachedCount()+"]" + mms.getSpReqNo()+ (this.bLogPhoneNo? ","+mms.getPhnReceiver():""));
                    } else {
                        filesUploader.startStorage(socketChannel);
                    }
                } else if ("X".equals(req.getCodeMsgType()) || "V".equals(req.getCodeMsgType())) {
                    // Fax and VMS go through three stages: storage upload, then conversion, then
                    // the send. Each call to sendNext moves one stage forward.
                    if (filesUploader.cachedAll()) {
                        if (filesUploader.convertedAll()) {
                            REQ_SEND_FAX fax = new REQ_SEND_FAX();
                            fax.setVMS("V".equals(req.getCodeMsgType()));
                            fax.setCdrTime(hdr.getYmdHmsCrt());
                            fax.setCdrId(mapCdrId(src_req.getCodeService()));
                            if(bEnableCdrId && !src_req.getGuidTrace().trim().equals("")) {
                                fax.setCdrId(src_req.getGuidTrace().trim());
                            }
                            fax.setPhnSender(src_req.getTelnoSnd().trim());
                            fax.setPhnReceiver(src_req.getTelnoRcv().trim());
                            // The page count comes from the converted fax file.
                            fax.setPageCount(filesUploader.getFaxPageCount());
                            fax.setTitle(src_req.getMsgCtnt().trim());
                            // 이미 인코딩후 업로드된 경로이다.
                            fax.setPath(filesUploader.getFaxStoredEncryptedPath());
                            fax.setFileSize("" + filesUploader.totalSize());
                            fax.setSpReqNo(src_req.getSeqLocal().trim());
                            this.sendSyncMessage(socketChannel, fax.toBytes(cert), "REQ_SEND_MESSAGE_2", false);
                            this.netStats.regSubmit(fax.getSpReqNo(), "01");
                            if(fax.isVMS()){
                                this.INFO("[VMS+"+filesUploader.getAttachedCount()+"]" + fax.getSpReqNo() + (this.bLogPhoneNo? ","+fax.getPhnReceiver():""));
                            } else {
                                this.INFO("[FAX+"+filesUploader.getAttachedCount()+"]" + fax.getSpReqNo() + (this.bLogPhoneNo? ","+fax.getPhnReceiver():""));
                            }
                        } else {
                            filesUploader.startConvert(socketChannel);
                        }
                    } else {
                        filesUploader.startStorage(socketChannel);
                    }
                }
            }
        } else if ("S".equals(req.getCodeMsgType())) {  // SMS로..
            // SMS uses MsgCtnt as its body with a fixed title.
            MSG_FWXREQUEST src_req = req;
            REQ_SEND_SMS sms_req = new REQ_SEND_SMS();
            sms_req.setCdrTime(hdr.getYmdHmsCrt());
            sms_req.setCdrId(mapCdrId(src_req.getCodeService()));
            if(bEnableCdrId && !src_req.getGuidTrace().trim().equals("")){   // GUID가 있으면 CDRID로 사용.
                sms_req.setCdrId(src_req.getGuidTrace().trim());
            }
            sms_req.setPhnSender(src_req.getTelnoSnd().trim());
            sms_req.setPhnReceiver(src_req.getTelnoRcv().trim());
            sms_req.setContent(src_req.getMsgCtnt().trim());
            sms_req.setTitle("SMS");
            sms_req.setSpReqNo(src_req.getSeqLocal().trim());

            sendSyncMessage(socketChannel, sms_req.toBytes(cert), "REQ_SEND_MESSAGE_2", false);
            this.netStats.regSubmit(sms_req.getSpReqNo(), "01");

            // The log line includes the CdrId only when CdrId override is on.
            if(bEnableCdrId) {
                this.INFO("[SMS] " + sms_req.getSpReqNo() + ","+ (this.bLogPhoneNo? sms_req.getPhnReceiver()+",":"") + sms_req.getCdrId());
            } else {
                this.INFO("[SMS] " + sms_req.getSpReqNo() + (this.bLogPhoneNo? ","+sms_req.getPhnReceiver():""));
            }
        } else if ("U".equals(req.getCodeMsgType())) {  // U=URL
            if(Integer.parseInt(hdr.getCtntLen().trim()) <= req.getSize()) {
                MSG_FWXREQUEST_LGU src_req = req;
                String url_and_msg = src_req.getMsgCtnt().trim();   // 첫 공백으로 URL과 메시지를 분리한다.
                int posSpace = url_and_msg.indexOf(" ");
                String url = url_and_msg;
                String msg = "";
                if(posSpace > 0) {
                    url = url_and_msg.substring(0, posSpace).trim();
                    msg = url_and_msg.substring(posSpace).trim();
                }

                // Parses again into the same req object. url and msg were taken out before this,
                // so they keep their values.
                src_req.fromMessage(localDataBufMap);

                REQ_SEND_URL url_req = new REQ_SEND_URL();
                url_req.setCdrTime(hdr.getYmdHmsCrt());
                url_req.setCdrId(mapCdrId(src_req.getCodeService()));
                if(bEnableCdrId && !src_req.getGuidTrace().trim().equals("")){
                    url_req.setCdrId(src_req.getGuidTrace().trim());
                }
                url_req.setPhnSender(src_req.getTelnoSnd().trim());
                url_req.setPhnReceiver(src_req.getTelnoRcv().trim());
                url_req.setContent(msg);
                url_req.setTitle("URL");
                url_req.setCallbackUrl(url);
                url_req.setSpReqNo(src_req.getSeqLocal().trim());

                sendSyncMessage(socketChannel, url_req.toBytes(cert), "REQ_SEND_MESSAGE_2", false);
                this.netStats.regSubmit(url_req.getSpReqNo(), "01");
                this.INFO("[URL] " + url_req.getSpReqNo()+ (this.bLogPhoneNo?  ","+url_req.getPhnReceiver():""));
            } else {
                // 본문이 기본 요청크기보다 길면 MMS 형식으로 읽는다.
                MSG_FWXREQUEST_MMS_LGU src_req = newRequestMMS();
                // For a longer body the MMS layout is used: MsgCtnt is the message and the MMS
                // content field is the callback URL.
                src_req.fromMessage(dataBufMap);

                REQ_SEND_URL url_req = new REQ_SEND_URL();
                url_req.setCdrTime(hdr.getYmdHmsCrt());
                url_req.setCdrId(mapCdrId(src_req.getCodeService()));
                if(bEnableCdrId && !src_req.getGuidTrace().trim().equals("")){
                    url_req.setCdrId(src_req.getGuidTrace().trim());
                }
                url_req.setPhnSender(src_req.getTelnoSnd().trim());
                url_req.setPhnReceiver(src_req.getTelnoRcv().trim());
                url_req.setContent(src_req.getMsgCtnt().trim());    // 메시지가 본문이다.
                url_req.setTitle("URL");
                url_req.setCallbackUrl(src_req.getMMSMsgCtnt().trim());  // URL은 MMS본문에 있다.
                url_req.setSpReqNo(src_req.getSeqLocal().trim());

                sendSyncMessage(socketChannel, url_req.toBytes(cert), "REQ_SEND_MESSAGE_2", false);
                this.netStats.regSubmit(url_req.getSpReqNo(), "01");
                this.INFO("[URL] " + url_req.getSpReqNo()+ (this.bLogPhoneNo?  ","+url_req.getPhnReceiver():""));
            }
        } else {
            // An unknown CodeMsgType is logged and false is returned; sendNext does not commit the
            // record here.
            this.FATAL("[ERR:?]"+req.getCodeMsgType());
            return false;
        }

        // true means a request was sent or an upload step was started.
        return true;
    }


    /**
     * Adds no fields to ack results in this handler.
     */
    @Override
    protected void setAckResultAdd(MSG_FWXRESULT result, McsResponse mcsResponse) {

    }

    /**
     * Adds no fields to report results in this handler.
     */
    @Override
    protected void setRptResultAdd(MSG_FWXRESULT result, McsResponse mcsResponse) {

    }
}
