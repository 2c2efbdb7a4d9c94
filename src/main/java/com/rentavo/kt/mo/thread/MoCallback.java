/*
 * Receives mobile-originated SMS and MMS events from the LibInHCli client and turns each into a
 * header plus request record. The encoded bytes go to a file queue that the constructor sets up
 * from the configuration. Both message handlers set the sequence, timestamps and reply number in
 * the same way. They drop messages whose reply number starts with the configured receive number,
 * encode into one shared buffer and pass it to relay. A negative relay result makes the handler
 * return false, and getTelco turns the carrier id into the service code stored in the request.
 */
package com.rentavo.kt.mo.thread;

import com.rentavo.kt.mo.conf.MMSMoConfig;
import com.rentavo.m1.frwx.message.MSG_FWXHEADER;
import com.rentavo.m1.frwx.message.MSG_FWXREQUEST;
import com.rentavo.m1.frwx.message.MSG_FWXREQUEST_MMS;
import com.rentavo.m1.frwx.util.SMSSequence;
import com.rentavo.m1.frwx.xconn.XMessage;
import com.rentavo.m1.frwx.xconn.XTarget;
import com.rentavo.m1.frwx.xconn.target.FileQTarget;
import com.rentavo.m1.ipc.IPCFileQueue;
import com.rentavo.m1.mo.message.MSG_FWXREQUESTMO;
import com.rentavo.m1.util.TimeTool;

import java.util.Arrays;

import kr.co.dinnovan.libinhcli.CallBackFuncs;

import org.apache.log4j.Logger;

public class MoCallback extends CallBackFuncs {
    private static final Logger logger = Logger.getLogger(MoCallback.class);

    private final String configTag;
    private final MMSMoConfig   config;

    private final XTarget           xTarget;

    /**
     * Message type passed to every queue write that the two handlers make.
     */
    private static final int   ipcTypeNumAck    = 15;
    /**
     * Shared encode buffer reused by both handlers: the header is written at offset 0 and the
     * request immediately after it, at the header's size.
     */
    byte[]              dataRequest     = new byte[8 * 1024];

    public MoCallback(String configTag, MMSMoConfig moConfig) {
        this.configTag = configTag;
        this.config = moConfig;
        this.setFunctionFlag(false, false, true);
        xTarget = new FileQTarget();
        // The queue target is ready once construction finishes, since relay writes every handled
        // message to it.
        xTarget.init(this.config.getFileQueue());
    }

    public void Func_EvtBind() {
        logger.info( "[" + configTag + "] Bind OK");
    }

    public void Func_EvtUnBind(int reason) {
        logger.info( "[" + configTag + "] UnBind OK");
    }

    public boolean Func_RvMoMms(String caller, String callbackNo, String calee,
        short telecomId, String subject, String text, String imageFile1,
        String imageFile2, String imageFile3, String audioFile,
        String videoFile, String acceptDate)
    {
        logger.info( "[" + configTag
            + "] Func_RvMoMms");
        logger.info("caller [" + caller + "] callbackNo [" + callbackNo
            + "] calee [" + calee + "] telecomId [" + telecomId + "] subject ["
            + subject + "] text [" + text + "] imageFile1 [" + imageFile1
            + "] imageFile2 [" + imageFile2 + "] imageFile3 [" + imageFile3
            + "] audioFile [" + audioFile + "] videoFile [" + videoFile
            + "] acceptDate [" + acceptDate + "]");

        MSG_FWXHEADER     fhdr        = new MSG_FWXHEADER();
        MSG_FWXREQUEST_MMS freq        = new MSG_FWXREQUEST_MMS();

        fhdr.setFTrnCd("F_REQ_MMS");
        fhdr.setTrnCd("");
        fhdr.setSeqLocal("" + SMSSequence.nextSequence());
        fhdr.setYmdHmsCrt(TimeTool.ymdhms());
        // The content length comes from the request record's size, taken before any request field
        // is filled in.
        fhdr.setCtntLen("" + freq.getSize());
        fhdr.setRsrvd("" + telecomId);
        freq.setSeqLocal(fhdr.getSeqLocal());
        freq.setSeqExtern("");
        freq.setMsgCtnt(subject);
        freq.setTelnoSnd(caller);
        freq.setTelnoRcv(calee);
        // The reply number is callbackNo, or the caller when callbackNo is blank.
        if(callbackNo.trim().equals(""))
            freq.setTelnoRply(caller);
        else
            freq.setTelnoRply(callbackNo);
        freq.setYmdHmsReq(acceptDate);
        freq.setYmdHmsRcv(TimeTool.ymdhms());
        freq.setCodeMsgType("L");
        freq.setCntrctAssign("");
        freq.setCodeService(getTelco(telecomId));

        // A message whose reply number begins with the configured receive number is logged and
        // dropped, yet true is returned; e.g. receive number "1588" with reply "15881234" is
        // ignored.
        if(freq.getTelnoRply().trim().startsWith(config.getReceiveNo())) {
            logger.error(config.getReceiveNo() + " 회신번호 발견. 이 메시지는 무시함." + freq.getSummary());

            return true;
        }

        String mmsBasePath = config.getMMS_MO_DATA_PATH();
        // Only the base path's length is used: that many leading characters are cut from each
        // image path, e.g. base "/mo/" and "/mo/a.jpg" give "a.jpg". Paths no longer than the base
        // stay unset, and the audio and video files are only logged.
        int mmsBaseLength = mmsBasePath.length();
        System.out.println("[" + config.getMMS_MO_DATA_PATH() + "]");
        freq.setMMSBasePath(config.getMMS_MO_DATA_PATH().trim());
        if(imageFile1 != null && !imageFile1.equals("") && imageFile1.length() > mmsBaseLength)
            freq.setMMSFile1(imageFile1.substring(mmsBaseLength));
        if(imageFile2 != null && !imageFile2.equals("") && imageFile2.length() > mmsBaseLength)
            freq.setMMSFile2(imageFile2.substring(mmsBaseLength));
        if(imageFile3 != null && !imageFile3.equals("") && imageFile3.length() > mmsBaseLength)
            freq.setMMSFile3(imageFile3.substring(mmsBaseLength));
        freq.setMMSMsgCtnt(text);

        // Send Target
        int ret = 0;
        // Padding with spaces overwrites what the previous message left in the shared buffer, so
        // unused bytes are blank.
        Arrays.fill(dataRequest, (byte) 0x20);
        fhdr.toMessage(dataRequest, 0);
        freq.toMessage(dataRequest, fhdr.getSize());

        // Sends header and request as one block of header size plus request size bytes; a negative
        // result is logged and reported as false.
        ret            = relay(xTarget, ipcTypeNumAck, dataRequest, 0, fhdr.getSize() + freq.getSize(), true);
        if (ret < 0)
        {
            logger.fatal( "파일큐 쓰기에러 " + ret + " ");
            return false;
        }

        return true;
    }

    public boolean Func_RvMoSms(String caller, String callbackNo, String calee,
        String msg, short telecomId, String acceptDate)
    {
        logger.info( "[" + configTag
            + "] Func_RvMoSms");

        MSG_FWXHEADER     fhdr        = new MSG_FWXHEADER();
        // Built as the MO subtype but filled through the base request type; the message type code
        // is "S" here and "L" in the MMS handler.
        MSG_FWXREQUEST     freq        = new MSG_FWXREQUESTMO();

        fhdr.setFTrnCd("F_REQ");
        fhdr.setTrnCd("");
        fhdr.setSeqLocal("" + SMSSequence.nextSequence());
        fhdr.setYmdHmsCrt(TimeTool.ymdhms());
        fhdr.setCtntLen("" + freq.getSize());
        fhdr.setRsrvd("" + telecomId);

        freq.setSeqLocal(fhdr.getSeqLocal());
        freq.setSeqExtern("");
        freq.setMsgCtnt(msg);
        freq.setTelnoSnd(caller);
        freq.setTelnoRcv(calee);
        if(callbackNo.trim().equals(""))
            freq.setTelnoRply(caller);
        else
            freq.setTelnoRply(callbackNo);
        freq.setYmdHmsReq(acceptDate);
        freq.setYmdHmsRcv(TimeTool.ymdhms());
        freq.setCodeMsgType("S");
        freq.setCntrctAssign("");
        freq.setCodeService(getTelco(telecomId));

        if(freq.getTelnoRply().trim().startsWith(config.getReceiveNo())) {
            logger.error(config.getReceiveNo() + " 회신번호 발견. 이 메시지는 무시함." + freq.getSummary());

            return true;
        }

        // Same encode and relay sequence as the MMS handler, with header code "F_REQ" instead of
        // "F_REQ_MMS".
        Arrays.fill(dataRequest, (byte) 0x20);
        fhdr.toMessage(dataRequest, 0);
        freq.toMessage(dataRequest, fhdr.getSize());

        // Send Target
        int ret = 0;
        ret            = relay(xTarget, ipcTypeNumAck, dataRequest, 0, fhdr.getSize() + freq.getSize(), true);

        if (ret < 0)
        {
            logger.fatal( "파일큐 쓰기에러 " + ret + " ");
            return false;
        }

        return true;
    }

    public void Func_RvTrAck(int ackCode, long seqNo) {
    }

    public void Func_RvTrRst(long seqNo, String firstText, String secondText,
        int firstCode, int secondCode)
    {
    }

    /**
     * Writes count bytes of data from offset to the target. A file-queue target is written
     * directly through its underlying IPCFileQueue with the type and isok flag. Any other target
     * gets an XMessage over the same bytes, sent with the target's own timeout. A null target is
     * logged as fatal and the process exits with status -1.
     */
    public static int relay(XTarget target, int type, byte[] data, int offset, int count, boolean isok) {

        if(target != null) {
            XMessage      xm                = new XMessage();
            xm.src            = data;
            xm.srcStart        = offset;
            xm.srcLength    = count;

            if ( target instanceof FileQTarget )
            {
                FileQTarget     fqt = (FileQTarget) target;
                IPCFileQueue     fq    = (IPCFileQueue) fqt.getUnderlineObect();
                return fq.write(type, data, offset, count, isok);
            }
            else
                return (target.writeOne(xm, target.getTimeout()));
        } else {
            logger.fatal( "대상큐가 없습니다.");
            System.exit(-1);
        }
        return -1;
    }

    /**
     * Maps a carrier id to a three-letter service code; several ids share one code, e.g. 1, 5 and
     * 31 return the same value, and 0 or any unlisted id returns "UNK".
     */
    public static String getTelco(short telecomId) {
        switch(telecomId) {
        case 0:
            return "UNK";
        case 1:
            return "SKT";
        case 2:
            return "KTF";
        case 3:
            return "LGT";
        case 4:
            return "CJM";
        case 5:
            return "SKT";
        case 6:
            return "KTF";
        case 7:
            return "LGT";
        case 24:
            return "KCT";
        case 25:
            return "CJ7";
        case 31:
            return "SKT";
        case 32:
            return "KTF";
        case 33:
            return "LGT";
        default:
            return "UNK";
        }
    }
}
