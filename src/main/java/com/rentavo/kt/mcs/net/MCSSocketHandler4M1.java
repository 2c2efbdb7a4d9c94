/*
 * Reads requests into the inherited dataBufs, validates them and relays replies to the target
 * queue. It works in one of two modes chosen by initIPC, which must run before reading: with an
 * IPC source the reader is kept in ipcReader and loadBufs(Object) reads numbered IPC buffers,
 * while with a file-queue or any other source stand-alone mode is set and loadBufs() reads through
 * the XSource mark/commit calls. hasRequest, getIPC and clearBuf rely on the same ipcReader state.
 */
package com.rentavo.kt.mcs.net;

import com.rentavo.kt.util.KTProperties;
import com.rentavo.m1.frwx.xconn.XMessage;
import com.rentavo.m1.frwx.xconn.XSource;
import com.rentavo.m1.frwx.xconn.XTarget;
import com.rentavo.m1.frwx.xconn.target.FileQSource;
import com.rentavo.m1.frwx.xconn.target.FileQTarget;
import com.rentavo.m1.frwx.xconn.target.IPCSource;
import com.rentavo.m1.ipc.IPCFileQueue;
import com.rentavo.m1.ipc.IPCReader;

import java.util.Arrays;

/**
 * 소켓핸들러구현. IPC/파일큐 모드
 */
public class MCSSocketHandler4M1 extends MCSSocketHandlerBase
{
    IPCReader ipcReader = null;

    public boolean hasRequest()
    {
        // With an IPC reader, a request is pending only when stat returns 1; otherwise a
        // file-queue source counts as pending while its queue count is positive.
        if (ipcReader != null)
            return ipcReader.stat() == 1;
        if (this.getSource() instanceof FileQSource) {
            IPCFileQueue fq = (IPCFileQueue) ((FileQSource)this.getSource()).getUnderlineObject();
            return fq.getCount() > 0;
        }
        return false;
    }

    @Override
    int loadBufs(Object ipc) {
        IPCReader rdr = (IPCReader) ipc;
        boolean bResend = false;
        // A status of 1 on this buffer marks a resent request, and the flag is passed on to
        // validateRequest.
        if (rdr.statBuf(ipcBufNum) == 1) {//재전송처리
            bResend = true;
        } else {
            if (rdr.stat() != 1) {
                DEBUG("대기콜....." + "at " + ipcBufNum);
            }
        }

        // Filling with spaces first means a short read leaves trailing spaces rather than bytes
        // from the previous request.
        Arrays.fill(dataBufs, (byte)32);
        int r = rdr.readBuf(dataBufs, 0, dataBufs.length, 100, ipcBufNum);
        // A timeout (-1) is reported as 0, the same as no data, so only other negative codes reach
        // the caller as errors.
        if (r == -1) { // 데이터 없음 (타임아웃)
            DEBUG("데이터 없음tout. ");
            return 0;
        }
        else if (r < 0) { // 데이터 읽기 오류
            FATAL("소스큐 읽기 오류. " + r);
            return r;
        }
        else if (r == 0) {
            TRACE("데이터 없음. ");
            return 0;
        }
        else {
            // An invalid request's buffer is cleared so the same data is not read again on the
            // next call.
            if (!validateRequest(dataBufs, bResend)) {
                rdr.readBufClear(ipcBufNum);
                // 유효하지 않은 요청
                return ERR_IGNORED;
            }
            return 1;
        }
    }

    /**
     * 소스큐에서 요청을 읽는다.
     * @return int 0: 기다림,  음수: 확인할 오류,  양수-재처리불요
     */
    @Override
    int loadBufs() {
        XSource xsrc = this.getSource();
        // Marks one message, waiting up to the source's timeout; a negative result is an error and
        // 0 means nothing arrived.
        int r = xsrc.readMark(1, xsrc.getTimeout());
        boolean bResend = false;
        if (r < 0) {
            FATAL("소스큐 읽기 오류. " + r);
            return r;
        }
        else if (r == 0) {//데이터 없음.
            TRACE("데이터 없음. ");
            return 0;
        }
        else {
            Arrays.fill(dataBufs, (byte)32);
            // Copies the marked message, starting at offset 0, into the space-filled buffer.
            xsrc.readMarked(0, dataBufs, 0, dataBufs.length);
            if (!validateRequest(dataBufs, bResend)) {
                // An invalid message's marked read is closed with readCommit before returning
                // ERR_IGNORED.
                xsrc.readCommit(1, false);
                // 유효하지 않은 요청
                return ERR_IGNORED;
            }
            return 1;
        }
    }

    @Override
    int relay(int type, byte[] data, int offset, int count, boolean isok) {
        XTarget target = this.getTarget();
        if (target != null) {
            XMessage xm = new XMessage();
            xm.src = data;
            xm.srcStart = offset;
            xm.srcLength = count;
            // A file-queue target is written through its underlying queue, which also takes the
            // type and isok flag; other targets get the XMessage with the target's timeout.
            if (target instanceof FileQTarget) {
                FileQTarget fqt = (FileQTarget) target;
                IPCFileQueue fq = (IPCFileQueue) fqt.getUnderlineObect();
                return fq.write(type, data, offset, count, isok);
            }
            else {
                return target.writeOne(xm, target.getTimeout());
            }
        } else {
            FATAL("대상큐가 없습니다.");
            // Without a target no reply can be delivered, so the process exits with status -1.
            System.exit(-1);
            return -1;
        }
    }

    @Override
    int initIPC() {
        XSource source = this.getSource();
        if (source instanceof IPCSource) {
            this.ipcReader = (IPCReader)((IPCSource) source).getUnderlineObject();
        }
        else if (source instanceof FileQSource) {
            this.ipcReader = null;
            isStandAloneFileQMode = true;
            FileQSource fsrc = (FileQSource) source;
            // 잔류 트랜잭션 해제
            if (fsrc.readMarkedCount() > 0) {
                int rr = fsrc.readRollback();
                INFO("파일큐 소스의 잔류 트랜잭션을 해제합니다.("+rr+")");
            }
        }
        else {
            // Any other source (e.g. MCSClientCmdLine's) is read through its XSource methods.
            isStandAloneFileQMode = true;
        }
        return 0;
    }

    @Override
    Object getIPC() {
        return this.ipcReader;
    }

    @Override
    int clearBuf(Object ipc, int bufnum) {
        IPCReader rdr = (IPCReader) ipc;
        return rdr.readBufClear(bufnum);
    }

    /**
     * Source 팩토리 메소드
     * @param props properties
     * @param qnmSnd queue name
     * @param bFileQ true이면 파일큐 소스
     * @return XSource
     */
    public static XSource createProcessSource(KTProperties props, String qnmSnd, Boolean bFileQ) throws Exception
    {
        // A true flag gives a file-queue source and false an IPC source.
        return bFileQ.booleanValue() ? new FileQSource() : new IPCSource();
    }

    /**
     * Target 팩토리 메소드
     * @param props properties
     * @param qnmSnd queue name
     * @return XTarget
     */
    public static XTarget createDBXTarget(KTProperties props, String qnmSnd) throws Exception
    {
        // Each call creates a new file-queue target.
        return new FileQTarget();
    }
}
