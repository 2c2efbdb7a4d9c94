/*
 * Keeps a socket session with a message host: it logs in, answers link checks and forwards each
 * incoming MO message into a local IPC file queue. The base handler calls sendNext, keepAlive,
 * checkSession and handleReceivedMsg, and bind must run first because it loads the login and
 * routing settings from properties. Until a bind result of zero arrives, sendNext resends the bind
 * request. After that, incoming MO requests are acknowledged, filtered, checked for duplicates and
 * written as a framework header plus request. The header and request objects and their output
 * buffer are shared fields, so each message overwrites the one before.
 */
package com.rentavo.kt.mo.net;

import com.rentavo.kt.mo.Constants;
import com.rentavo.kt.mo.net.msg.MSG_BIND_REQ;
import com.rentavo.kt.mo.net.msg.MSG_BIND_RES;
import com.rentavo.kt.mo.net.msg.MSG_COMMON;
import com.rentavo.kt.mo.net.msg.MSG_LINKCHK;
import com.rentavo.kt.mo.net.msg.MSG_RVMO_REQ;
import com.rentavo.kt.mo.net.msg.MSG_RVMO_RES;
import com.rentavo.kt.util.KTProperties;
import com.rentavo.m1.eai.adapter.SyncSocketHandlerNio;
import com.rentavo.m1.frwx.message.MSG_FWXHEADER;
import com.rentavo.m1.frwx.message.MSG_FWXREQUEST;
import com.rentavo.m1.frwx.util.SMSSequence;
import com.rentavo.m1.frwx.xconn.XSource;
import com.rentavo.m1.frwx.xconn.XTarget;
import com.rentavo.m1.frwx.xconn.target.FileQTarget;
import com.rentavo.m1.ipc.IPCFileQueue;
import com.rentavo.m1.ipc.IPCReader;
import com.rentavo.m1.mo.message.MSG_FWXREQUESTMO;
import com.rentavo.m1.util.TimeTool;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.LinkedHashMap;

public class MOSocketHandler extends SyncSocketHandlerNio {
    
    /**
     * Set to true only by a bind response whose result is 0, and never reset in this class. While
     * it is false, every sendNext call sends another bind request.
     */
    boolean hostBounded = false;
    
    String  sessionID = "";
    
    /**
     * Fallback length returned by getFullSizeByHeader when the received header reports a total
     * length of zero or less.
     */
    final static int HEADERSIZE = 56;
    
    boolean     HeaderRequired  = true;
    MSG_COMMON  rcvHeader = new MSG_COMMON();
    
    byte[] rcvHeaderData = new byte[HEADERSIZE];
    ByteBuffer  packBundle      = ByteBuffer.allocateDirect(1024*20);
    
    KTProperties cprops = null;
    
    int     netCheckSndCount   = 500;
    long    netCheckInterval    = 10000L;
    long    netReqSndTotal      = 0L;
    long    netCheckFirstSent   = System.currentTimeMillis();
    
    int     userType        = 0;
    String  loginID         = "";
    String  loginPwd        = "";
    String  bindID          = "";
    String  bindDomain      = "";
    
    long    keepAliveInterval       = 600000L;
    long    limitMomentInterval     = 5000L;
    
    int     rcvBatchCount           = 100;
    int     ackTimeout              = 10000;
    int     maxResendCount          = 3;
    int     rstBatchCount           = 100;
    
    long    emptyInterval = 5000L;
    
    String  myCntrctIdfr = "KT00000000";

    int     portReportAck   = 5001;
    SocketChannel   scReportAck = null;
    
    String  hostReport = "";
    int     portReport = 5001;
    
    long    stampLastReceivedSimpleRes = System.currentTimeMillis();
    
    /**
     * The header and the request object are reused for every MO message, so their fields are
     * overwritten on each call to handleReceivedMsg.
     */
    MSG_FWXHEADER   fhdr = new MSG_FWXHEADER();
    MSG_FWXREQUEST  freq = new MSG_FWXREQUESTMO();
    
    byte[]  dataReadBuf = new byte[1024*10];
    byte[]  dataRcvBuf  = new byte[1024*10];
    byte[]  dataRcvBodyBuf = new byte[1024*10];
    /**
     * Holds the serialized header plus request before it is relayed. It is space-filled before
     * each message so that bytes not written by either object are spaces.
     */
    byte[]  dataRequest = new byte[1024*1];
    byte[]  dataTemp   = new byte[1024*1];
    byte[]  dataBufs  = new byte[1024*1];
    
    ByteBuffer  bufReportAck = ByteBuffer.allocate(1024*4);
    
    final static int   MAXKEYS   = 30000;
    /**
     * Static, so all handler instances share one duplicate cache. Insertion order makes the first
     * key the oldest, and it is only touched inside the synchronized isDupKey.
     */
    static LinkedHashMap<Long, Long> requestKeys = new LinkedHashMap<Long, Long>(MAXKEYS);
    
    /**
     * Returns true if the key is already cached, after removing and re-inserting it so that it
     * moves to the newest end. Otherwise it evicts the head when the size exceeds MAXKEYS, stores
     * the key and returns false. Example: 7 then 7 gives false, then true.
     */
    public synchronized static boolean isDupKey(long key) {
        
        Long v = requestKeys.remove(key);
        
        if (v != null) {
            
            requestKeys.put(key, key);
            
            return true;
        }
        
        // drop the oldest key once the cache is full
        if (requestKeys.size() > MAXKEYS) {
            
            // Because a repeated key is re-inserted at the tail, the head is the key seen least
            // recently, not only the one added first.
            requestKeys.remove(requestKeys.keySet().iterator().next());
        }
        
        requestKeys.put(key, key);
        
        return false;
    }

    String forceSndTelno = "";
    int     ipcBufNum       = 0;
    int     ipcTypeNumAck   = 15;
    int     ipcTypeNumRslt  = 16;

    /**
     * Trims the number, then replaces its last two characters with "**", for example "01012345678"
     * becomes "010123456**". Trimmed values of two characters or fewer come back unmasked.
     */
    String  maskPhone(String org) {
        
        org = org.trim();
        
        if (org.length() > 2) org = org.substring(0, org.length() - 2) + "**";
        
        return org;
    }

    /**
     * Sends the login credentials and bindID under the ack key "BIND", which handleReceivedMsg
     * closes with finishTrans("BIND") when the bind response arrives.
     */
    private void bindRvMO (SocketChannel socketChannel) {
        
        MSG_BIND_REQ  msg = new MSG_BIND_REQ();
        
        msg.setLoginID(loginID);
        msg.setLoginPwd(loginPwd);
        msg.setBindID(bindID);
        
        byte[] payload = new byte[msg.getSize()];
        
        msg.toBytes(payload, 0);
        
        sendSyncMessage(socketChannel, payload, "BIND", false);
        
        INFO("[BIND] SEND");
        
    }
    
    /**
     * Counts how many of IPC buffer slots 0 to 4 report status 1.
     */
    int remainingBufs(IPCReader rdr) {
        
        int fillCnt = 0;

        for (int i = 0; i < 5; i++) {

            if (rdr.statBuf(i) == 1) fillCnt ++;

        }
        
        return fillCnt;
    }
    
    /**
     * Scans the same five slots and reads each filled one into dataTemp. It compares the first 20
     * bytes, read as a string, with the key and clears only the first slot that matches. The key
     * must therefore be exactly 20 characters, padding included, to match.
     */
    boolean clearBufByKey(IPCReader rdr, String key) {
        
        for (int i = 0; i < 5; i++) {

            if (rdr.statBuf(i) == 1) {
                
                int r = rdr.readBuf(dataTemp, 0, dataTemp.length, 0, i);
                
                if (r > 0) {
                    
                    if (key.equals(new String(dataTemp, 0, 20))) {
                        
                        rdr.readBufClear(i);
                        
                        return true;
                    }
                }
            }
        }
        
        return false;
    }
    
    String configTag = "";
    
    /**
     * Before the host accepts the bind, it sends a bind request, waits one second and returns
     * true. After binding, it touches the file queue when the target is a FileQTarget and returns
     * false.
     */
    public boolean sendNext(SocketChannel socketChannel) {
        
        if (hostBounded == false) {
            
            bindRvMO(socketChannel);
            
            // Limits bind retries to about one per second while the bind result is still
            // outstanding.
            try { Thread.sleep(1000L); } catch (InterruptedException e) { e.printStackTrace(); }
            
            return true;
        }
        
        if ((getTarget() != null) && (getTarget() instanceof FileQTarget)) {
            
            FileQTarget fq = (FileQTarget)getTarget();
            
            IPCFileQueue fqo = (IPCFileQueue)fq.getUnderlineObect();
            
            fqo.touch(1);
        }
        
        return false;

    }
    
    /**
     * Sends a link check under the ack key "LINK". The matching response is closed in
     * handleReceivedMsg.
     */
    public boolean keepAlive(SocketChannel socketChannel) {
        
        MSG_LINKCHK msg = new MSG_LINKCHK();
        msg.setMsgID(Constants.MID_LINKCHK_REQ);
        
        byte[] payload = new byte[msg.getSize()];
        msg.toBytes(payload, 0);
        
        sendSyncMessage(socketChannel, payload, "LINK", false);
        
        INFO("[LINK] SEND");
        
        return false;

    }
    
    public int getHeaderSize() {
    	
        return Constants.SZ_HEADER;

    }
    
    /**
     * Decodes the header into the shared rcvHeader to learn the full message length. For example,
     * a total length of 0 makes the reader take 56 bytes.
     */
    public int getFullSizeByHeader(byte[] data, int offset, int length) {
        
        rcvHeader.fromBytes(data, offset);

        int next = rcvHeader.getTotLength();

        if (next <= 0) return HEADERSIZE;
        else return next;

    }

    /**
     * Dispatches on the message ID in the header. It returns -1 only for a LINK response with no
     * pending LINK transaction, and returns 0 in every other case unless the queue write fails and
     * the process exits.
     */
    public int handleReceivedMsg(SocketChannel sockchnnl, byte[] data, int count) {
        
        rcvHeader.fromBytes(data, 0);
        
        // link check ack
        if (rcvHeader.getMsgID() == Constants.MID_LINKCHK_RES) {
            
            if (getAckStat().finishTrans( "LINK") < 0) {
                
                ERROR("\uae30\ub300\uce58 \uc54a\uc740 ACK \uc218\uc2e0 LINK");

                return -1;
            }
            
            INFO("[LINK] ACKED");
        }
        // link check from the host
        else if (rcvHeader.getMsgID() == Constants.MID_LINKCHK_REQ) {
            
            // Echoes the host's link check with its ID changed to the response ID. sendMessage is
            // used here, so no ack is awaited.
            MSG_LINKCHK msg = new MSG_LINKCHK();
            msg.fromBytes(data, 0);
            
            msg.setMsgID(Constants.MID_LINKCHK_RES);

            byte[] payload = new byte[msg.getSize()];
            msg.toBytes(payload, 0);

            sendMessage(sockchnnl, payload);
            
            INFO("[LINK ACK] SEND");
        }
        // bind result
        else if (rcvHeader.getMsgID() == Constants.MID_BIND_RES) {
            
            if (getAckStat().finishTrans( "BIND") < 0) {
                
                ERROR("\uae30\ub300\ud558\uc9c0 \uc54a\uc740 BIND ACK");

            } else {

                INFO("[BIND] ACKED");
            }
            
            MSG_BIND_RES msg = new MSG_BIND_RES();
            msg.fromBytes(data, 0);
            
            // Any non-zero result leaves hostBounded false, so the next sendNext call tries to
            // bind again.
            if (msg.getResult() == 0) hostBounded = true;
        
            else {

                ERROR("\uc811\uc18d \uc624\ub958. \uc5f0\uacb0\uc0c1\ud0dc, ID/PWD\ub97c \ud655\uc778\ud558\uc138\uc694.\uc624\ub958(" + msg.getResult() + ")");
            }
        }
        // incoming MO message
        else if (rcvHeader.getMsgID() == Constants.MID_RVMO_REQ) {
            
            stampLastReceivedSimpleRes = System.currentTimeMillis();

            MSG_RVMO_REQ msg = new MSG_RVMO_REQ();

            msg.fromBytes(data, 0);
            
            INFO("[RCV] " + msg.getReqID() + "," + msg.getDestAddr() + "," + maskPhone(msg.getCallBack()) + "," + maskPhone(msg.getOrgAddr())  + ": " + msg.getContent() + " << " + msg.getTelco());
            
            // The ack goes back to the host before the reply-number and duplicate checks, so the
            // host is answered even for messages that are then dropped.
            MSG_RVMO_RES res = new MSG_RVMO_RES();
            
            res.setMsgID(Constants.MID_RVMO_RES);
            res.setReqID(msg.getReqID());
            
            byte[] payload = new byte[res.getSize()];
            res.toBytes(payload, 0);
            
            sendMessage(sockchnnl, payload);
            
            DEBUG("[ACK] SEND");
            
            String telco = "UNK";
            
            // Maps the host's telco code to the three-letter service code stored in the request.
            // Unmatched codes become "UNK".
            switch (msg.getTelco()) {
            
            case Constants.TELCO_KT: telco = "KT2"; break;
            case Constants.TELCO_DACOM: telco = "DCM"; break;
            case Constants.TELCO_SK: telco = "SKB"; break;
            case Constants.TELCO_SKT: telco = "SKT"; break;
            case Constants.TELCO_KTF: telco = "KTF"; break;
            case Constants.TELCO_LGT: telco = "LGT"; break;
            default: telco = "UNK"; break;
            }
            
            fhdr.setFTrnCd("F_REQ");
            fhdr.setTrnCd("");
            // The new local sequence is copied into freq below, so the header and the request body
            // carry the same value.
            fhdr.setSeqLocal(""+ SMSSequence.nextSequence());
            fhdr.setYmdHmsCrt(TimeTool.ymdhms());
            fhdr.setCtntLen("" + freq.getSize());
            fhdr.setRsrvd("" + msg.getTelco());
            
            freq.setSeqLocal(fhdr.getSeqLocal());
            
            freq.setSeqExtern("" + msg.getReqID());
            
            freq.setMsgCtnt(msg.getContent());
            freq.setTelnoSnd(msg.getOrgAddr());
            // When proxyTelno is set, it replaces the same number of leading characters of the
            // destination address. For example, proxy "1234" and destination "5678900" give
            // "1234900". A destination shorter than the proxy makes substring throw.
            freq.setTelnoRcv(proxyTelno.equals("") ? msg.getDestAddr() : proxyTelno + msg.getDestAddr().substring(proxyTelno.length()));
            
            if (msg.getCallBack().trim().equals("")) freq.setTelnoRply(msg.getOrgAddr());
            else freq.setTelnoRply(msg.getCallBack());
            
            freq.setYmdHmsReq(msg.getDelTime().trim());
            freq.setYmdHmsRcv(TimeTool.ymdhms());
            freq.setCodeMsgType("S");
            freq.setCntrctAssign(myCntrctIdfr);
            freq.setCodeService(telco);
            
            // Messages with this reply-number prefix are dropped before the duplicate check, so
            // their request IDs are never cached.
            if (freq.getTelnoRply().trim().startsWith("15881688")) {
                
                ERROR("15881688 \ud68c\uc2e0\ubc88\ud638 \ubc1c\uacac. \uc774 \uba54\uc2dc\uc9c0\ub294 \ubb34\uc2dc\ud568." + freq.getSummary());

                return 0;
            }
            
            // Duplicates are detected by the host request ID, and a duplicate returns without
            // being relayed.
            if (isDupKey(msg.getReqID())) {
                
                ERROR("\uc911\ubcf5\ud0a4 " + freq.getSummary());

                return 0;
            }
            
            Arrays.fill(dataRequest, (byte)0x20);
            
            fhdr.toMessage(dataRequest, 0);
            freq.toMessage(dataRequest, fhdr.getSize());
            
            int ret = 0;
            
            // Relays header plus request, using IPC type ipcTypeNumAck, into the target queue.
            ret = relay(ipcTypeNumAck, dataRequest, 0, fhdr.getSize() + freq.getSize(), true);
                
            if (ret < 0) {

                FATAL("\ud30c\uc77c\ud050 \uc4f0\uae30\uc5d0\ub7ec "  + ret + " ");
                
                // A failed queue write ends the whole JVM rather than only this session.
                System.exit(1);
            }
        }
        
        return 0;
    }

    public String getProperty(String name, String defaultValue) {

        return cprops.getProperty(name, defaultValue);
    }

    public int getProperty(String name, int defaultValue) {

        return cprops.getProperty(name, defaultValue);
    }
    
    public boolean getProperty(String name, boolean defaultValue) {

        return cprops.getProperty(name, defaultValue);
    }

    public void FILELOG(Object o) {
    	
        System.out.println(o);
        
    }
    
    public int getAckTimeout() {
    	
        // Returns a fixed 3000 and does not read the ackTimeout field that checkSession uses.
        return 3000;
    }

    public int getKeepAliveInterval() {
    	
        return (int) keepAliveInterval;
    }
    
    String proxyTelno = "";

    /**
     * Settings must be loaded before super.bind, which starts the session with these values. A
     * missing loginId, loginPwd or proxyTelno keeps the current value (the login is the one the
     * selector thread copied in; proxyTelno is empty by default).
     */
    @Override
    public int bind(String configTag, SocketChannel sockchnnl, XSource source, XTarget target) {
    
        this.configTag = configTag;
        
        cprops = new KTProperties(this, configTag);
        
        // Each bind rereads these settings. Unlike the other settings, userType, keepAliveInterval
        // and cntrctIdfr fall back to fixed defaults rather than the current field values, so the
        // 30000 default replaces the field's initial 600000.
        userType                = getProperty("userType", 0);
        loginID                 = getProperty("loginId", loginID);
        loginPwd                = getProperty("loginPwd", loginPwd);
        proxyTelno              = getProperty("proxyTelno", proxyTelno);
        keepAliveInterval       = getProperty("keepAliveInterval", 30000);
        myCntrctIdfr            = getProperty("cntrctIdfr", "KT00000000");

        return super.bind(configTag, sockchnnl, source, target);
    }
    
    /**
     * Fails the session when an ack is pending for longer than ackTimeout (10000 ms). For example,
     * a LINK still waiting after 12000 ms returns -1.
     */
    public int checkSession(SocketChannel socketChannel) {
        
        SyncSocketHandlerNio.AckStat as = getAckStat();

        if (as.waiting() && getAckStat().elapsed() > ackTimeout) {
    		
            ERROR("[NOACK]  " + as.getKey() + " for " + as.elapsed());
            
            ERROR("[CLOSE]  " + socketChannel.socket());

            return -1;
        }

        return 0;
    }

    @Override
    public void DEBUG(Object o) {
    	
        // Every log line is prefixed with configTag, which stays empty until bind sets it.
        super.DEBUG(configTag + ":" + o);
    }

    @Override
    public void ERROR(Object o, Exception ex) {
        
        super.ERROR(configTag + ":" + o, ex);
    }

    @Override
    public void ERROR(Object o) {
    	
        super.ERROR(configTag + ":" + o);
    }

    @Override
    public void FATAL(Object o) {
    	
        super.FATAL(configTag + ":" + o);
    }

    @Override
    public void INFO(Object o) {
    	
        super.INFO(configTag + ":" + o);
    }
}
