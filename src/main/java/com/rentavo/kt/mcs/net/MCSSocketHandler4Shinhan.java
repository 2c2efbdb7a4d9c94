/*
 * Bridges a message-broker source queue to a socket session and sends results and acks to one
 * shared target queue. loadBufs reads and marks one request, holding back while the target queue
 * has too little free space; validateRequest checks it and, if it is rejected, writes an error ack
 * to the target so that loadBufs can commit and skip it. onAck records each acked key in a shared,
 * size-bounded cache, which validateRequest then uses to reject repeated keys. The open flags set
 * in initIPC and cleared on queue errors drive checkSession. Instance counting ensures that
 * termainate shuts down the shared target broker only after the last handler has gone.
 */
package com.rentavo.kt.mcs.net;

import com.entrust.MBMonitor;
import com.entrust.MessageBroker;
import com.rentavo.kt.util.KTProperties;
import com.rentavo.m1.frwx.message.MSG_FWXHEADER;
import com.rentavo.m1.frwx.message.MSG_FWXREQUEST;
import com.rentavo.m1.frwx.message.MSG_FWXREQUEST_MMS;
import com.rentavo.m1.frwx.message.MSG_FWXRESULT;
import com.rentavo.m1.frwx.xconn.XMessage;
import com.rentavo.m1.frwx.xconn.XSource;
import com.rentavo.m1.frwx.xconn.XTarget;
import com.rentavo.m1.util.TimeTool;

import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.LinkedHashMap;

public class MCSSocketHandler4Shinhan extends MCSSocketHandlerBase {

	/**
	 * Set when readMark returns a message and cleared on a read timeout, so hasRequest can answer
	 * without polling the broker again.
	 */
	boolean bHasRequest = false;
	boolean bCheckKeyDup = true;
	boolean bSourceQueueOpened = false;
	boolean bTargetQueueOpened = false;
	/**
	 * Minimum free space the target must report: below it loadBufs stops reading, and relay drops
	 * F_RSLT reports; the default can be overridden by the minAvailable property in initIPC.
	 */
	int minAvailable = 1000;
	/**
	 * Counts consecutive loadBufs calls held back by a full target, so the warning is logged only
	 * once every 31 calls.
	 */
	long targetQueueWaits = 0L;

	/**
	 * Live handler count, shared by all instances; termainate uses it to decide when the shared
	 * target broker may be terminated.
	 */
	static int instances = 0;
	static int maxKeyCount = 3000;
	/**
	 * Insertion-ordered, so the first key is always the one longest untouched, which the eviction
	 * in isDupKey relies on.
	 */
	static LinkedHashMap<String, Long> mTandemKeys = new LinkedHashMap<String, Long>(maxKeyCount);

	static {
		// The native libraries are loaded only when MessageBroker is not the class from the
		// com.rentavo package.
		if (!MessageBroker.class.getName().startsWith("com.rentavo")) {
			System.loadLibrary("jmb64");
			System.loadLibrary("fq64");
		}
	}

	public MCSSocketHandler4Shinhan() {
		super();
		instances++;
	}

	public static synchronized int releaseInstance() {
		instances--;
		return instances;
	}

	/**
	 * Removing and re-inserting a found key moves it to the end, so keys that keep being seen
	 * outlive the others. A new key is stored only when update is true, after evicting oldest keys
	 * while the size exceeds maxKeyCount. With 3000 stored, a new key makes 3001; the next new key
	 * first evicts one, so the cache holds at most maxKeyCount+1 keys.
	 */
	public static synchronized boolean isDupKey(String key, boolean update) {
		// update if update==true && not exist.
		Long v = mTandemKeys.remove(key);
		if (v != null) {
			mTandemKeys.put(key, v);
			return true;
		}

		if (update) {
			while (mTandemKeys.size() > maxKeyCount) {
				mTandemKeys.remove(mTandemKeys.keySet().iterator().next());
			}
			mTandemKeys.put(key, System.currentTimeMillis());
		}
		return false;
	}

	public boolean hasRequest() {
		// When netStats reports the check is over, no request is reported whatever the queue
		// holds.
		if (netStats.tp10sIsOver(System.currentTimeMillis()))
			return false;
		if (bHasRequest)
			return true;
		MBSource mbsrc = (MBSource) getSource();
		if (mbsrc == null || mbsrc.mb == null)
			return false;

		long t1 = System.currentTimeMillis();
		long r = mbsrc.mb.getAvailable();
		long t2 = System.currentTimeMillis();
		// Broker calls slower than one second are logged with their duration and result.
		if ((t2 - t1) > 1000L) {
			this.INFO("source quere getAvailable " + mbsrc.mb.getName() + ", return=" + r + ", time=" + (t2 - t1) + "ms");
		}

		return r > 0;
	}

	/**
	 * Returns 0 when no target is set, which loadBufs treats as a full queue and so reads nothing.
	 */
	long targetQueueAvailable() {
		MBTarget t = (MBTarget) getTarget();
		if (t == null)
			return 0;
		long t1 = System.currentTimeMillis();
		long r = t.mb.getAvailable();
		long t2 = System.currentTimeMillis();
		if ((t2 - t1) > 1000L) {
			this.INFO("target quere getAvailable " + t.mb.getName() + ", return=" + r + ", time=" + (t2 - t1) + "ms");
		}
		return r;
	}

	@Override
	int loadBufs(Object ipc) {
		// Either queue being unopened makes this a no-op; checkSession reports the same state as
		// -2 or -3.
		if (!bSourceQueueOpened)
			return 0;
		if (!bTargetQueueOpened)
			return 0;

		if (targetQueueAvailable() < minAvailable) {
			targetQueueWaits++;
			// With the default limits, 31 consecutive blocked calls produce one log line, after
			// which the count restarts.
			if (targetQueueWaits > 30) {
				INFO("[ERR]수신큐 FULL(" + targetQueueAvailable() + "<" + minAvailable + ")로 발송중지중.");
				targetQueueWaits = 0;
			}
			return 0;
		} else
			targetQueueWaits = 0;

		XSource rdr = (XSource) ipc;
		boolean bResend = false;

		int r = 0;
		// Messages still marked from an earlier session are re-read instead of marking a new one,
		// and validateRequest logs them as resends.
		if (rdr.readMarkedCount() > 0) {
			// before re-connecting socket, there are marked messsages.
			bResend = true;
		} else {
			r = rdr.readMark(1, rdr.getTimeout());
			// -1 is a read timeout, not an error, so the source stays open; any other negative
			// value marks the source closed.
			if (r == -1) {
				DEBUG("데이터 없음tout. ");
				bHasRequest = false;
				return 0;
			}
			if (r < 0) {
				FATAL("[ERR]소스큐 읽기 오류. " + r);
				bSourceQueueOpened = false;
				return 0;
			}
			bHasRequest = true;
		}

		// --- SRC로|부터 데이터 읽기완료.

		Arrays.fill(dataBufs, (byte) 0x20);
		r = rdr.readMarked(0, dataBufs, 0, dataBufs.length); // offset=0, 전용큐이므로 매번 오프셋리셋.
		if (r < 0) {
			FATAL("[ERR]소스큐 읽기 오류(2). " + r);
			bSourceQueueOpened = false;
			return 0;
		}

		// --- REQ 수신완료 --- Validation Check
		if (!validateRequest(dataBufs, bResend)) {
			// validateRequest has already written the error ack, so the message is committed here
			// to drop it from the source.
			rdr.readCommit(1, true);
			// A separate code from a count, so callers can tell a skipped message from a loaded
			// one.
			return ERR_IGNORED;// dummy vaue for invalidated message.
		}

		return 1;// messages count.
	}

	@Override
	int loadBufs() {
		// Uses the current source as the IPC object.
		return loadBufs(getSource());
	}

	@Override
	int relay(int type, byte[] data, int offset, int count, boolean isok) {
		XTarget target = getTarget();

		if (target != null) {
			XMessage xm = new XMessage();
			xm.src = data;
			xm.srcStart = offset;
			xm.srcLength = count;

			// only reports...
			if ((new String(data, 20, 10).trim()).equals("F_RSLT")) {
				long remains = target.getCounter(0);
				// The report is dropped but 0 is returned, so callers do not treat it as a queue
				// failure.
				if (remains < minAvailable) {
					ERROR("[ERR] REPORT 수신큐 공간부족(" + remains + " < " + minAvailable + ")");
					return 0;// no-error, but ignored.
				}
			}

			int r = target.writeOne(xm, target.getTimeout());
			if (r > 0)
				return r; // r is bytes written.
			// 0 means the queue was full; the message is lost but the target stays open. A
			// negative result marks the target closed so checkSession returns -3.
			if (r == 0) {
				ERROR("[ERR] 수신큐 쓰기 오류(FULL).전문무시." + r);
				return 0;
			} else {
				ERROR("[ERR] 수신큐 쓰기 오류.세션재접속/큐재오픈." + r);
				bTargetQueueOpened = false;
				return r;
			}
		} else {
			FATAL("대상큐가 없습니다.");
			// Without a target nothing can be delivered, so the whole process exits.
			System.exit(-1);
			return -1;
		}
	}

	@Override
	int initIPC() {
		String qnm = getProperty("sourceQueue", "KT_Unknown");
		String qpath = getProperty("sourceQueuePath", "KT_Unknown");
		String procNm = getProperty("sourceQueueProc", "KT Proc");
		String procDesc = getProperty("sourceQueueProcDesc", "KT Proc Name");
		minAvailable = getProperty("minAvailable", minAvailable);
		// Sets the base class flag bPreQueueing.
		super.bPreQueueing = true;

		// Only the exact text "true" enables the duplicate check; any other value turns it off.
		bCheckKeyDup = getProperty("checkKeyDup", bCheckKeyDup + "").equals("true");

		// The source is registered on the handler before it is opened, so getSource already
		// returns it if opening fails.
		MBSource src = new MBSource(qpath, qnm, procNm, procDesc);
		setSource(src);

		src.init(qnm);
		int r = src.open(src.getTimeout());
		if (r == -1) {
			INFO("Open(" + qnm + ") Timeout..." + r);
			bSourceQueueOpened = false;
		} else if (r < 0) {
			INFO("Open(" + qnm + ") Error..." + r);
			bSourceQueueOpened = false;
		} else {
			INFO("Open(" + qnm + ") OK..." + r);
			bSourceQueueOpened = true;
		}

		// The target must already be set, as by createDBXTarget, before this call. Only its open
		// result is returned; a source failure shows only in bSourceQueueOpened.
		r = getTarget().open(1000);
		if (r == -1) {
			INFO("Open DBX() Timeout..." + r);
			bTargetQueueOpened = false;
		} else if (r < 0) {
			TRACE("Open DBX() Error..." + r);
			bTargetQueueOpened = false;
		} else {
			INFO("Open DBX() OK..." + r);
			bTargetQueueOpened = true;
		}

		return r;
	}

	@Override
	Object getIPC() {
		return getSource();
	}

	@Override
	int clearBuf(Object ipc, int bufnum) {
		// Commits one message from the current source; neither argument is used.
		return getSource().readCommit(1, false);
	}

	static MBTarget tgt = null;

	/**
	 * Starts a monitor under a name and description taken from properties or derived from qnmSnd;
	 * the method always returns null.
	 */
	public static XSource createProcessSource(KTProperties props, String qnmSnd, Boolean bFileQ) throws Exception {
		String monNm = props.getProperty("SHMB_MonitorName", qnmSnd + "Proc");
		String monDesc = props.getProperty("SHMB_MonitorDesc", qnmSnd + "Proc KT SMS");
		MBMonitor mb_mon = new MBMonitor(monNm, monDesc);
		mb_mon.start();
		return null;
	}

	/**
	 * Synchronized and cached, so every handler in the process shares one target; it is created
	 * unopened here and opened by initIPC.
	 */
	public static synchronized XTarget createDBXTarget(KTProperties props, String qnmSnd) throws Exception {
		// java project 전체에 1개만 존재.
		if (tgt != null) {
			return tgt;
		}

		String qpath = props.getProperty("SHMB_DbxQueuePath", "KT_Unknown");
		String qnm = props.getProperty("SHMB_DbxQueue", "KT_Unknown");
		String procNm = props.getProperty("SHMB_DbxProcName", qnm + "Proc");
		String procDesc = props.getProperty("SHMB_DbxProcDesc", qnm + "ProcDesc");

		tgt = new MBTarget(qpath, qnm, procNm, procDesc);

		return tgt;
	}

	@Override
	protected MSG_FWXHEADER newHeader() {
		return new MSG_FWXHEADER_SH();
	}

	@Override
	protected MSG_FWXREQUEST newRequest() {
		return new MSG_FWXREQUEST_SH();
	}
	@Override
	protected MSG_FWXREQUEST_MMS newRequestMMS() {
		return new MSG_FWXREQUEST_MMS_SH();
	}

	@Override
	protected MSG_FWXRESULT newResult() {
		// Every result built here carries the sender code KT.
		MSG_FWXRESULT r = new MSG_FWXRESULT_SH();
		r.setCoSndr("KT");
		return r;
	}

	@Override
	boolean validateRequest(byte[] dataReq, boolean bResend) {
		MSG_FWXHEADER hdr;
		MSG_FWXREQUEST req;

		hdr = newHeader();
		req = newRequest();

		hdr.fromMessage(dataReq, 0);
		// The request body starts right after the fixed-size header in the same buffer.
		req.fromMessage(dataReq, hdr.getSize());

		boolean isValid = true;
		String errTelco = "-2";
		String errKb = "02";
		// The receiver check is a separate if, so a failure in the chain below still runs and can
		// overwrite its codes; an unknown receiver with a request over a day old ends with -6/06.
		if (mLimitedReceivers.size() > 0 && !mLimitedReceivers.containsKey(req.getTelnoRcv().trim())) {
			ERROR("[ERR] SEQ=" + req.getSeqLocal() + (bLogPhoneNo ? " PHN=" + req.getTelnoRcv() : "") + " GRP=" + req.getSeqBatch()
					+ " ERR=미등록수신자");
			errTelco = "-2";
			errKb = "02";
			isValid = false;
		}
		if (mLimitedSenders.size() > 0 && !mLimitedSenders.containsKey(req.getTelnoSnd().trim())) {
			ERROR("[ERR] SEQ=" + req.getSeqLocal() + (bLogPhoneNo ? " SND=" + req.getTelnoSnd() : "") + " GRP="
					+ req.getSeqBatch() + " ERR=미등록발신자");
			errTelco = "-2";
			errKb = "02";
			isValid = false;
		} else if (!req.getAvailableBetween().trim().equals("") && !req.getAvailableBetween().trim().equals("0")
				&& TimeTool.isOutOfService(req.getAvailableBetween().substring(0, 6), req.getAvailableBetween().substring(6, 12))) {// "020000085959"
			ERROR("[ERR] SEQ=" + req.getSeqLocal() + (bLogPhoneNo ? " PHN=" + req.getTelnoRcv() : "") + " GRP=" + req.getSeqBatch()
					+ " ERR=서비스시간외 " + req.getAvailableBetween());
			errTelco = "-2";
			errKb = "02";
			isValid = false;
		} else if (!req.getYmdHmsReq().trim().equals("0") && !req.getYmdHmsReq().trim().equals("")
				&& System.currentTimeMillis() - TimeTool.toTime(req.getYmdHmsReq()) > 86400000) {
			ERROR("[ERR] SEQ=" + req.getSeqLocal() + (bLogPhoneNo ? " PHN=" + req.getTelnoRcv() : "") + " GRP=" + req.getSeqBatch()
					+ " ERR=발송기한초과 " + req.getYmdHmsReq());
			errTelco = "-6";
			errKb = "06";
			isValid = false;
		} else if (bCheckKeyDup && isDupKey(hdr.getSeqLocal().trim(), false)) {
			ERROR("[ERR] SEQ=" + req.getSeqLocal() + (bLogPhoneNo ? " PHN=" + req.getTelnoRcv() : "") + " GRP=" + req.getSeqBatch()
					+ " ERR=중복키 " + hdr.getSeqLocal().trim());
			errTelco = "-7";
			errKb = "07";
			isValid = false;
		} else if (req.getTelnoRcv().trim().equals("")) {
			ERROR("[ERR] SEQ=" + req.getSeqLocal() + (bLogPhoneNo ? " PHN=" + req.getTelnoRcv() : "") + " GRP=" + req.getSeqBatch()
					+ " ERR=수신번호누락 " + hdr.getSeqLocal().trim());
			errTelco = "-8";
			errKb = "08";
			isValid = false;
		} else if ((req.getCodeMsgType().equals("S") || req.getCodeMsgType().equals("U")) && req.getMsgCtnt().trim().equals("")) {
			ERROR("[ERR] SEQ=" + req.getSeqLocal() + (bLogPhoneNo ? " PHN=" + req.getTelnoRcv() : "") + " GRP=" + req.getSeqBatch()
					+ " ERR=내용없음 " + hdr.getSeqLocal().trim());
			errTelco = "-9";
			errKb = "09";
			isValid = false;
		} else if (req.getCodeMsgType().equals("F")) {
			ERROR("[ERR] SEQ=" + req.getSeqLocal() + (bLogPhoneNo ? " PHN=" + req.getTelnoRcv() : "") + " GRP=" + req.getSeqBatch()
					+ " ERR=국제SMS오류");
			errTelco = "-2";
			errKb = "02";
			isValid = false;

		} else if (req.getCodeMsgType().equals("L") || req.getCodeMsgType().equals("M")) {
			MSG_FWXREQUEST_MMS mms = newRequestMMS();
			mms.fromMessage(dataReq, hdr.getSize());
			if (mms.getMMSMsgCtnt().trim().equals("")) {
				ERROR("[ERR] SEQ=" + req.getSeqLocal() + (bLogPhoneNo ? " PHN=" + req.getTelnoRcv() : "") + " GRP=" + req.getSeqBatch()
						+ " ERR=MMS내용없음 " + hdr.getSeqLocal().trim());
				errTelco = "-9";
				errKb = "09";
				isValid = false;
			}
		}

		if (!isValid) {
			// 유효하지 않으면 RCV 큐에 ACK-Result 전문을 기록하고 Commit한다.

			MSG_FWXHEADER rhdr = newHeader();
			MSG_FWXRESULT rslt = newResult();

			rhdr.setFTrnCd("F_ACK");
			rhdr.setTrnCd("");
			rhdr.setSeqLocal(req.getSeqLocal());
			rhdr.setYmdHmsCrt(TimeTool.ymdhms());
			// The content length is the result body's size, written as text.
			rhdr.setCtntLen("" + rslt.getSize());

			rslt.setSeqLocal(req.getSeqLocal());
			rslt.setSmsRsultTelco(errTelco); // error
			rslt.setSmsRsultDstcd(errKb); // error
			rslt.setYmdHmsAck(rhdr.getYmdHmsCrt());

			Arrays.fill(dataResult, (byte) 0x20);
			rhdr.toMessage(dataResult, 0);
			rslt.toMessage(dataResult, fhdr.getSize());

			// Runs before the relay so the key is recorded as acked even if the write then fails.
			onAck(rhdr, rslt);

			if (isStandAloneFileQMode) {
				relay(1, dataBufs, 0, fhdr.getSize() + freq.getSize(), true);
			}

			// A failed ack write marks the target closed; the request is still reported invalid,
			// so loadBufs commits it anyway.
			if ((relay(1, dataResult, 0, rhdr.getSize() + rslt.getSize(), true)) < 0) {
				FATAL("파일큐 쓰기에러 ");
				bTargetQueueOpened = false;
				return false;
			}
		}
		if (isValid && bResend) {
			INFO("재전송함....at " + ipcBufNum + " key=" + req.getSeqLocal());
		}

		return isValid;
	}

	@Override
	public int close() {
		// Closes the source queue if present; the shared target is left open for other handlers.
		XSource src = getSource();
		if (src != null) {
			int r;
			INFO("Closing MQ....");
			r = src.close();
			INFO("Close MQ=" + r);

		}

		releaseInstance();

		return super.close();
	}

	/**
	 * socketHandler 를 종료시킬때 호출되어 소스 MQ 를 terminate 한다. 수신 MQ 는 마지막 인스턴스일때만 terminate 한다.
	 */
	@Override
	public int termainate() {
		// Only a broker-backed source can be terminated; a null broker is logged instead.
		XSource src = getSource();
		if (src != null && src instanceof MBSource) {
			MBSource mbsrc = (MBSource) src;
			if (mbsrc.mb != null) {
				INFO("Terminating MQ....");
				mbsrc.mb.terminate();
				INFO("Terminated MQ.");
			} else {
				INFO("Terminate error MQ is null");
			}
		}

		// The shared target broker is terminated only when the count falls to zero or below,
		// leaving it alive for remaining handlers.
		if (releaseInstance() <= 0) {
			MBTarget tgt2 = tgt;
			if (tgt2 != null && tgt2.mb != null) {
				INFO("Terminating RCV_MQ....");
				tgt2.mb.terminate();
				INFO("Terminated RCV_MQ.");
			}
		}
		return 0;
	}

	@Override
	protected int onAck(MSG_FWXHEADER rhdr, MSG_FWXRESULT rrslt) {
		// Each acked key is cached so that a later request with the same key fails validateRequest
		// as a duplicate.
		if (bCheckKeyDup)
			isDupKey(rhdr.getSeqLocal().trim(), true);
		return super.onAck(rhdr, rrslt);
	}

	@Override
	public int checkSession(SocketChannel socketChannel) {
		// -2 reports an unopened source and -3 an unopened target, both checked before the base
		// session check.
		if (!bSourceQueueOpened) {
			return -2;
		} else if (!bTargetQueueOpened) {
			return -3;
		}
		return super.checkSession(socketChannel);
	}

	public static void main(String[] args) {
		// Expects the config tag as the first argument.
		System.out.println("한글도 함께. ConfigTag= " + args[0]);

		String configTag = args[0];

		MCSSocketHandler4Shinhan hdlr = new MCSSocketHandler4Shinhan();

		String qSrc = "XSrc";
		String qDbx = "XTgt";

		XSource xsrc = null;
		XTarget xtgt = null;

		SocketChannel sc = null;
		try {
			sc = SocketChannel.open();
			// The source stays null here; the target comes from the shared factory using
			// properties read for the tag.
			xtgt = createDBXTarget(new KTProperties("com.rentavo.kt.mcs.process.MCSClientHome", configTag), qDbx);
		} catch (Exception e) {
			e.printStackTrace();
		}
		hdlr.bind(configTag, sc, xsrc, xtgt); // extract properties

		int i;
		int r;

		// Test loop: each valid message is committed and then answered with a success ack,
		// "0"/"01"; an invalid one was already acked and committed by loadBufs.
		for (i = 0; i < 100000; i++) {
			r = hdlr.loadBufs();
			System.out.println((i + 1) + "th loadBufs=" + r);
			if (r < 0)
				break;
			// Zero means nothing was read and ERR_IGNORED marks a rejected message; only real
			// messages are parsed and answered.
			if (r > 0 && r != hdlr.ERR_IGNORED) {

				MSG_FWXHEADER hdr = hdlr.newHeader();
				MSG_FWXREQUEST req = hdlr.newRequest();
				hdr.fromMessage(hdlr.dataBufs, 0);
				req.fromMessage(hdlr.dataBufs, hdr.getSize());

				System.out.println("hdr.getSize=" + hdr.getSize());
				System.out.println(hdr.getSummary());
				System.out.println(req.getSummary());

				// MQ의 경우
				r = hdlr.getSource().readCommit(1000, false);
				if (r < 0)
					System.out.println("System... readCommit " + r);

				// Parsing 을 위한 버퍼 생성
				MSG_FWXHEADER rhdr = hdlr.newHeader();
				MSG_FWXRESULT rslt = hdlr.newResult();
				byte[] dataResult = new byte[1024];

				rhdr.setFTrnCd("F_ACK");
				rhdr.setTrnCd("");
				rhdr.setSeqLocal(req.getSeqLocal());
				rhdr.setYmdHmsCrt(TimeTool.ymdhms());
				rhdr.setCtntLen("" + rslt.getSize());

				rslt.setSeqLocal(req.getSeqLocal());
				rslt.setSmsRsultTelco("0");
				rslt.setSmsRsultDstcd("01");
				rslt.setYmdHmsAck(rhdr.getYmdHmsCrt());

				Arrays.fill(dataResult, (byte) 0x20);
				rhdr.toMessage(dataResult, 0);
				rslt.toMessage(dataResult, rhdr.getSize());

				System.out.println("ack hdr.getSize=" + rhdr.getSize());
				System.out.println(rhdr.getSummary());
				System.out.println(rslt.getSummary());

				// A negative relay result, a target write failure, ends the test run.
				if ((hdlr.relay(1, dataResult, 0, rhdr.getSize() + rslt
						.getSize(), true)) < 0) {
					return;
				}

			}

		}

		return;
	}
}
