/*
 * Builds canned short-message requests for local testing, one per loadTest call, from the rows of
 * smsList in order. Each call blank-fills the caller's buffer, writes a header and a request body
 * into it and lets the socket handler validate the result. testCnt is the shared cursor that ends
 * the run.
 */
package com.rentavo.kt.mcs.net;

import com.rentavo.m1.frwx.message.MSG_FWXHEADER;
import com.rentavo.m1.frwx.message.MSG_FWXREQUEST;
import com.rentavo.m1.util.TimeTool;

import java.util.Arrays;

public class MCSTestLoader {
    int testCnt = 0;
    final boolean bTest = true;
    final String validFrom = "20110305000000";
    final String validTo = "20110305170000";

    /**
     * True only while the current clock time is at or after validFrom and before validTo, both
     * parsed by TimeTool.
     */
    boolean isTest() {
        long ftm = TimeTool.toTime(validFrom);
        long ttm = TimeTool.toTime(validTo);
        long ctm = System.currentTimeMillis();

        if (ctm >= ftm && ctm < ttm)
            return true;

        return false;
    }

    String defaultSendPhone = "01000000001";
    String[][] smsList = new String[][] {
	    { "01000000001", "안녕하세요. 문자보내드립니다.", "15770000" },
            { "01000000003", "안녕하세요. 홍길동님.", }
    };

    public int loadTest(MCSSocketHandler sock, int ipcBufNum, byte[] dataBufs) {

        if (testCnt < smsList.length) {
            //
            // 로컬에서 부하테스트 데이터 생성
            //

            String[] sms = smsList[testCnt];
            // Advanced before the request is built, so a row that fails validation is still
            // consumed and not retried.
            testCnt++;
            //
            // 테스트데이터생성 (F_REQ)
            //
            Arrays.fill(dataBufs, (byte) 32);

            String seq;

            MSG_FWXHEADER tHdr = new MSG_FWXHEADER();
            MSG_FWXREQUEST tBody = new MSG_FWXREQUEST();

            String now = "" + System.currentTimeMillis();

            // Keeps the last six digits of the millisecond clock, e.g. a value ending in 123456
            // gives "123456".
            seq = now.substring(now.length() - 6, now.length());

            tHdr.setSeqLocal(seq);
            tBody.setSeqLocal(seq);
            tBody.setAvailableBetween("000000000000"); // 가용시간을 항상 무제한적재.
            tBody.setMsgCtnt(sms[1]);
            tBody.setYmdHmsReq(TimeTool.ymdhms()); // 예약문자 등록일시 설정
            tBody.setCntrctAssign("KTSM000000"); // 계약id
            tBody.setCodeMsgType("S"); // 단채, 장채구분
            //
            // Send To Dispatch
            //
            tBody.setTelnoRcv(sms[0]);
            // Rows with only two entries, such as the second one, fall back to defaultSendPhone.
            tBody.setTelnoSnd(sms.length > 2 ? sms[2] : defaultSendPhone);
            tHdr.setCtntLen("" + tBody.getSize());
            tHdr.setFTrnCd("F_REQ");
            tHdr.toMessage(dataBufs, 0);
            tBody.toMessage(dataBufs, tHdr.getSize());
            if (!sock.validateRequest(dataBufs, false))
                return 15885050;

            return 1;
        }
        return 0;
    }

}
