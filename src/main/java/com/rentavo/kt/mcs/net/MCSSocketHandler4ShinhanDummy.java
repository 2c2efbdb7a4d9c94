package com.rentavo.kt.mcs.net;

import com.entrust.MessageBroker;
import com.rentavo.kt.util.KTProperties;
import com.rentavo.m1.frwx.message.MSG_FWXHEADER;
import com.rentavo.m1.frwx.message.MSG_FWXREQUEST;
import com.rentavo.m1.frwx.message.MSG_FWXREQUEST_MMS;
import com.rentavo.m1.frwx.message.MSG_FWXRESULT;
import com.rentavo.m1.frwx.xconn.XSource;
import com.rentavo.m1.frwx.xconn.XTarget;
import com.rentavo.m1.util.TimeTool;

/**
 * 테스트용 더미 핸들러: 고정된 테스트케이스 요청을 생성한다.
 */
public class MCSSocketHandler4ShinhanDummy extends MCSSocketHandler4Shinhan {

    /**
     * Cases are picked by testCnt, from 0 up to maxCnt; each loadBufs call builds one case and
     * moves on.
     */
    public MCSSocketHandler4ShinhanDummy() {
    }

    int testCnt = 0;

    int maxCnt = 10;

    /**
     * Holds the SeqLocal of case 0 so case 1 can resend it as a duplicate key. It stays empty
     * until case 0 has run.
     */
    String dupKey = "";

    /**
     * testCnt에 해당하는 테스트 요청을 버퍼에 기록한다.
     * 
     * @return 0: 더 이상 테스트 없음, 1: 정상, ERR_IGNORED: 요청 검증 실패
     */
    @Override
    int loadBufs(Object ipc) {
        // Returns 0 once maxCnt cases are built, so the caller stops. hasRequest checks the same
        // bound.
        if (testCnt >= maxCnt)
            return 0;

        MSG_FWXHEADER hdr = newHeader();
        MSG_FWXREQUEST req = newRequest();
        MSG_FWXREQUEST_MMS reqmms = newRequestMMS();
        //
        // 테스트데이터생성 (F_REQ)
        // * SeqLocal = T + CurrentTimeMillis + ipcBufNum + testCnt
        //
        hdr.setSeqLocal("T" + System.currentTimeMillis() + "." + ipcBufNum + "." + testCnt);
        hdr.setFTrnCd("F_REQ");
        req.setSeqLocal(hdr.getSeqLocal());
        hdr.setCtntLen("" + hdr.getSize());
        req.setTelnoSnd("06000000000");// 발신번호
        hdr.setYmdHmsCrt(TimeTool.ymdhms());// 메세지 생성일시(yyyyMMddHHmmss)
        req.setCodeMsgType("S");// 메시지종류(S : 단문,L : 장문)
        if (testCnt == 0) {
            // 일반예약 메시지
            req.setMsgCtnt("TestCase." + testCnt + " THIS IS A TEST MESSAGE " + TimeTool.ymdhms() + "-" + hdr.getSeqLocal());// 메시지내용
            req.setTelnoRcv("01000000001");// 수신번호
            req.setYmdHmsReq(hdr.getYmdHmsCrt());// 전송요청일시
            dupKey = hdr.getSeqLocal();
        } else if (testCnt == 1) {
            // 중복키 메시지
            req.setMsgCtnt("TestCase." + testCnt + " THIS IS A TEST MESSAGE " + TimeTool.ymdhms() + "-" + hdr.getSeqLocal());// 메시지내용
            req.setTelnoRcv("01000000001");// 수신번호
            // Case 1 overwrites the SeqLocal set above with dupKey, so its message must not depend
            // on the fresh value.
            hdr.setYmdHmsCrt(TimeTool.ymdhms());// 메세지 생성일시(yyyyMMddHHmmss)
            hdr.setSeqLocal(dupKey);
            req.setSeqLocal(dupKey);
        } else if (testCnt == 2) {
            // 24시간 1초 이전 요청일시 메시지
            req.setMsgCtnt("TestCase." + testCnt + " THIS IS A TEST MESSAGE " + TimeTool.ymdhms() + "-" + hdr.getSeqLocal());// 메시지내용
            req.setTelnoRcv("01000000001");// 수신번호
            // 86401 s is 24 hours plus 1 second, so the request time falls just over one day
            // before now.
            req.setYmdHmsReq(TimeTool.ymdhms(System.currentTimeMillis() - (1000l * 86401)));
        } else if (testCnt == 3) {
            req.setMsgCtnt("TestCase." + testCnt + " THIS IS A TEST MESSAGE " + TimeTool.ymdhms() + "-" + hdr.getSeqLocal());// 메시지내용
            req.setTelnoRcv("01000000001");// 수신번호
            req.setYmdHmsReq(hdr.getYmdHmsCrt());// 전송요청일시
            // Only cases 3 and 4 set an availability window; the other cases keep the body's
            // default.
            req.setAvailableBetween("000000030000");// 예약가용시간(HHMMSSHHMMSS) :00시00분00초~03시00분00초까지
        } else if (testCnt == 4) {
            // 링크 메시지
            req.setCodeMsgType("U");
            req.setMsgCtnt("http://www.bank.example " + "공백후  메시지");
            req.setTelnoRcv("01000000001");// 수신번호
            req.setYmdHmsReq(hdr.getYmdHmsCrt());// 전송요청일시
            req.setAvailableBetween("000000000000");// 예약가용시간(HHMMSSHHMMSS)
        } else if (testCnt == 5) {
            // 장문 메시지
            reqmms.setSeqLocal(hdr.getSeqLocal());
            reqmms.setTelnoSnd("06000000000");// 발신번호
            reqmms.setCodeMsgType("L");
            reqmms.setMsgCtnt("LMS테스트제목");
            reqmms.setMMSMsgCtnt("LMS테스트입니다.");
            reqmms.setTelnoRcv("01000000001");// 수신번호
            reqmms.setYmdHmsReq(hdr.getYmdHmsCrt());// 전송요청일시

        } else if (testCnt == 6) {
            // 단문 메시지 등록문법error..
            req.setMsgCtnt("");// 메시지내용
            req.setTelnoRcv("01000000001");// 수신번호
            req.setYmdHmsReq(hdr.getYmdHmsCrt());// 전송요청일시
        } else if (testCnt == 7) {
            // 단문 메시지 등록문법error..
            req.setMsgCtnt("TestCase." + testCnt + " THIS IS A TEST MESSAGE " + TimeTool.ymdhms() + "-" + hdr.getSeqLocal());// 메시지내용
            req.setTelnoRcv("");// 수신번호
            req.setYmdHmsReq(hdr.getYmdHmsCrt());// 전송요청일시
        } else if (testCnt < maxCnt) {
            // 받는 전화번호
            String telnoRcv = (testCnt % 2 == 0) ? "01000000001" : "01000000002";

            // 일반 메시지
            req.setMsgCtnt("TestCase." + testCnt + " THIS IS A TEST MESSAGE " + TimeTool.ymdhms() + "-" + hdr.getSeqLocal());// 메시지내용
            req.setTelnoRcv(telnoRcv);// 수신번호
            req.setYmdHmsReq(hdr.getYmdHmsCrt());// 전송요청일시
        }

        //
        // 버퍼에 메시지 기록
        //
        hdr.toMessage(dataBufs, 0);
        // Case 5 writes the MMS body instead of req. Both bodies start right after the header.
        if (testCnt == 5) {
            reqmms.toMessage(dataBufs, hdr.getSize());// body
        } else {
            req.toMessage(dataBufs, hdr.getSize());// body
        }
        // testCnt advances before validation, so a case that fails validation is not rebuilt.
        testCnt++;
        // Cases 6 and 7 leave the message or the receiver empty, so they are meant to end here
        // with ERR_IGNORED.
        if (!validateRequest(dataBufs, false)) // 문장파싱
            return ERR_IGNORED;

        return 1;
    };

    /**
     * Returns the hasRequest.
     * 
     * @return boolean
     */
    public boolean hasRequest() {
        return testCnt < maxCnt;
    }

    int relay(int qtype, byte[] data, int offset, int len, boolean isok) {
        if (testCnt < maxCnt) {
            MSG_FWXHEADER hdr = newHeader();
            MSG_FWXRESULT result = newResult();
            hdr.fromMessage(data, offset);

            result.fromMessage(data, offset + hdr.getSize());
        }
        // Forwards to the parent only when the MessageBroker class name starts with "com.rentavo".
        // Otherwise it reports 1 without forwarding.
        if (MessageBroker.class.getName().startsWith("com.rentavo"))
            return super.relay(qtype, data, offset, len, isok);

        return 1;

    }

    static public XSource createProcessSource(KTProperties ktProps, String qnmSnd, Boolean bFileQ) throws Exception {
        return MCSSocketHandler4Shinhan.createProcessSource(ktProps, qnmSnd, bFileQ);
    }

    static public synchronized XTarget createDBXTarget(KTProperties ktProps, String qnmRcv) throws Exception {
        return MCSSocketHandler4Shinhan.createDBXTarget(ktProps, qnmRcv);
    }

    @Override
    int initIPC() {
        super.initIPC();

        // Both queues count as open after parent init, whatever it returned, and this always
        // returns 0.
        bTargetQueueOpened = true;

        bSourceQueueOpened = true;

        return 0;
    }

}
