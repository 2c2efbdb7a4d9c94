/*
 * Starts MCSSelectorThread sessions one after another, each fed by an in-memory XSource that holds
 * three prebuilt request messages. Each session receives the source, host and port through a
 * context dictionary. It runs until its thread ends or about ten seconds pass and is then shut
 * down.
 */
package com.rentavo.kt.mcs.process;

import com.rentavo.kt.mcs.net.MCSSelectorThread;
import com.rentavo.kt.util.KTProperties;
import com.rentavo.kt.util.Log4jConf;
import com.rentavo.m1.frwx.message.MSG_FWXHEADER;
import com.rentavo.m1.frwx.message.MSG_FWXREQUEST;
import com.rentavo.m1.frwx.message.MSG_FWXREQUEST_MMS;
import com.rentavo.m1.frwx.xconn.XSource;
import com.rentavo.m1.util.TimeTool;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * 실행용 main를 포함하는 클래스. MCS 메시지 송신용.
 */
public class MCSClientCmdLine extends Thread {

	/**
	 * Serves the three messages in order through the mark, read and commit calls. readMark and
	 * readMarkedCount report 1 while idx is below 3, readMarked copies the message at idx, and
	 * readCommit moves idx on. open, close, touch, readRollback and getTimeout just return 0.
	 */
	static class CmdLineSource implements XSource {
		ArrayList<byte[]> testSMSes = new ArrayList<byte[]>();

		int idx = 0;

		CmdLineSource() {
			// i selects the message kind: 0 builds a plain MSG_FWXREQUEST coded S under F_REQ, 1
			// an MSG_FWXREQUEST_MMS coded L under F_REQ_MMS, and 2 the same coded M that also
			// names mms.png in ./.
			for (int i = 0; i < 3; i++) {
				boolean isMMS = i > 1;
				MSG_FWXHEADER hdr = new MSG_FWXHEADER();
				MSG_FWXREQUEST req = null;
				MSG_FWXREQUEST_MMS reqMMS = null;
				if (i % 3 == 0) {
					hdr.setFTrnCd("F_REQ");
					req = new MSG_FWXREQUEST();
					req.setCodeMsgType("S");
				} else if (i % 3 == 1) {
					hdr.setFTrnCd("F_REQ_MMS");
					reqMMS = new MSG_FWXREQUEST_MMS();
					reqMMS.setMMSMsgCtnt("LMS");
					req = reqMMS;
					req.setCodeMsgType("L");
				} else if (i % 3 == 2) {
					hdr.setFTrnCd("F_REQ_MMS");
					reqMMS = new MSG_FWXREQUEST_MMS();
					reqMMS.setMMSMsgCtnt("LMS");
					req = reqMMS;
					req.setCodeMsgType("M");

					reqMMS.setMMSBasePath("./");
					reqMMS.setMMSFile1("mms.png");
				}
				// The header's content length is the request's encoded size, written as a string.
				hdr.setCtntLen("" + req.getSize());
				hdr.setErrCd("01");
				hdr.setCntrctTrgt("KTSM000000");
				hdr.setSndr("XCN");
				hdr.setTrnCd("BKSM000000");
				hdr.setYmdHmsCrt(TimeTool.ymdhms());

				req.setAvailableBetween("000000000000");
				req.setCntrctAssign("KTSM000000");
				req.setMsgCtnt("sMS");
				req.setTelnoRcv("000000");
				req.setTelnoSnd("000000");
				req.setTelnoRply("000000");
				// Both request timestamps reuse the header's creation time, so these calls must
				// come after setYmdHmsCrt.
				req.setYmdHmsRcv(hdr.getYmdHmsCrt());
				req.setYmdHmsReq(hdr.getYmdHmsCrt());

				// Each message is laid out with the header bytes first and the request bytes right
				// after, at offset hdr.getSize().
				byte[] bs = new byte[hdr.getSize() + req.getSize()];
				hdr.toMessage(bs, 0);
				req.toMessage(bs, hdr.getSize());
				testSMSes.add(bs);
			}
		}

		@Override
		public int close() {
			return 0;
		}

		@Override
		public int getMsgMax() {
			// 7 * 1024 = 7168 bytes.
			return 7 * 1024;
		}

		@Override
		public int getTimeout() {
			return 0;
		}

		@Override
		public void init(String propsPrefix) {
		}

		@Override
		public int open(int intOpenmode) {
			return 0;
		}

		@Override
		public int readCommit(int handle, boolean boolCommit) {
			idx++;
			return 0;
		}

		@Override
		public int readMark(int handle, int count) {
			return idx < testSMSes.size() ? 1 : 0;
		}

		@Override
		public int readMarked(int handle, byte[] contents, int offset,
				int length) {
			byte[] bs = testSMSes.get(idx);
			System.arraycopy(bs, 0, contents, 0, bs.length);
			return bs.length;
		}

		@Override
		public int readMarkedCount() {
			return idx < testSMSes.size() ? 1 : 0;
		}

		@Override
		public int readRollback() {
			return 0;
		}

		@Override
		public int touch() {
			return 0;
		}

	}

	private static int BUFFER_SIZE = 10240; // 기본 버퍼크기.

	static KTProperties props = null;

	public MCSClientCmdLine() {
	}

	public static void main(String[] args) {

		String configTag = args.length > 0 ? args[0] : "noname"; // commandline parameter
		String host = args.length > 1 ? args[1] : "noname";
		int port = args.length > 2 ? Integer.parseInt(args[2]) : 80;

		// ---------------------------------------------------------------
		// log4j initialize
		// ---------------------------------------------------------------
		Log4jConf.config(configTag);
		Logger logger = Logger.getRootLogger();

		KTProperties props = new KTProperties(MCSClientCmdLine.class.getName(), configTag);
		int mxSessions = props.getProperty("MaxSessions", 1);
		String qnmSnd = props.getProperty("queueSend", "");
		boolean bFileQ = false;

		// An F: prefix on queueSend is stripped from the name and recorded in bFileQ.
		if (qnmSnd.startsWith("F:")) {
			bFileQ = true;
			qnmSnd = qnmSnd.substring(2);
		}

		logger.info("STARTING... " + configTag + " " + host + ":" + port
				+ " >>>>>");
		Dictionary<String, Object> ctx = new Hashtable<String, Object>();
		for (int s = 0; s < mxSessions; s++) {
			XSource source = new CmdLineSource();
			// The same ctx is reused, so each session overwrites the previous source, host and
			// port entries.
			ctx.put("source", source);
			ctx.put("host", host);
			ctx.put("port", port);

			boolean cmdLineMode = true;
			MCSSelectorThread xst = new MCSSelectorThread(cmdLineMode);
			xst.config(configTag + "#" + s, ctx);
			xst.start();
			try {
				// Waits at most 10000 ms, and shutdown is then called whether or not the thread
				// has finished; an interrupt instead leaves the loop without calling shutdown for
				// this thread.
				xst.join(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
				break;
			}

			xst.shutdown();
		}
	}

}
