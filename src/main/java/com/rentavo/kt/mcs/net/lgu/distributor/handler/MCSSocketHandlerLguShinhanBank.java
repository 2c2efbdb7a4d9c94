/*
 * Shinhan Bank variant of the LGU socket handler. It builds an LguQueueShinhanBank, and when asked
 * for custom config it reads reqDateCheck and jobId from properties. It rejects a request whose
 * send date is not today, or whose current time falls inside a blocked window. createCustomConfig
 * must run before customValidateRequest, because it is the only place that turns the date check
 * on.
 */
package com.rentavo.kt.mcs.net.lgu.distributor.handler;

import com.rentavo.kt.mcs.net.MCSSocketHandler4LguBase;
import com.rentavo.kt.mcs.net.lgu.distributor.frwx.xconn.LguTarget;
import com.rentavo.kt.mcs.net.lgu.distributor.queue.LguQueue;
import com.rentavo.kt.mcs.net.lgu.distributor.queue.LguQueueShinhanBank;
import com.rentavo.kt.util.KTProperties;
import com.rentavo.m1.frwx.xconn.XSource;
import com.rentavo.m1.frwx.xconn.XTarget;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public final class MCSSocketHandlerLguShinhanBank extends MCSSocketHandler4LguBase {
	private boolean reqDateCheck = false;

	@Override
	protected LguQueue initQueue(int queueType, String procId, String serviceCH, String vendor, String sessId,
			String pubMemId, int pubMemSize, String queueUrl, String codeMapPath, boolean ackSkipFlag)
	throws Exception {
		return new LguQueueShinhanBank(queueType, procId, serviceCH, vendor, sessId,
								pubMemId, pubMemSize, queueUrl, codeMapPath, ackSkipFlag);
	}

	@Override
	protected Map<String, Object> createCustomConfig(LguQueue queue) {
		// Any value other than a case-insensitive "true" leaves the date check off.
		this.reqDateCheck = Boolean.parseBoolean(this.getProperty("reqDateCheck", "false"));
		String jobId = this.getProperty("jobId", "");

		Map<String, Object> customConfig = new HashMap<String, Object>();
		customConfig.put("jobId", jobId);

		return customConfig;
	}

	/**
	 * 유효일자가 지난 건 처리함.
	 *
	 * @param dataBuf
	 * @return
	 */
	@Override
	protected Map<String, Object> customValidateRequest(Map<String, String> dataBuf) {
		// An empty map means the request is accepted. A rejection fills isValid, errTelco, errKb
		// and errMsg and returns at once, so a date failure is reported instead of a time failure.
		Map<String, Object> result = new HashMap<String, Object>();

		//일자 유효성 체크
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String currentDate = sdf.format(cal.getTime());
		if(this.reqDateCheck) {
			// REQDATE must be present and at least 8 characters long, or this throws. Only its
			// yyyyMMdd prefix is compared with today.
			String reqDate = dataBuf.get("REQDATE").substring(0, 8);
			if(!reqDate.equals(currentDate)) {
				result.put("isValid", false);
				result.put("errTelco", "-1");
				result.put("errKb", "");
				result.put("errMsg", "유효하지 않은 발송일(" + reqDate + ")");

				return result;
			}
		}

		//시간 유효성 체크
		String limitStartTime = "", limitEndTime = "";
		if(dataBuf.containsKey("LIMIT_START_TIME")) {
			limitStartTime = dataBuf.get("LIMIT_START_TIME").replaceAll(":", "");
		}

		if(dataBuf.containsKey("LIMIT_END_TIME")) {
			limitEndTime = dataBuf.get("LIMIT_END_TIME").replaceAll(":", "");
		}

		// The window is checked only when both limits are present and non-empty. Colons are
		// stripped first, so "22:00" becomes the int 2200, and a non-numeric value makes parseInt
		// throw.
		if(!(limitStartTime.equals("") || limitEndTime.equals(""))) {
			sdf = new SimpleDateFormat("HHmm");
			int currentTime = Integer.parseInt(sdf.format(cal.getTime()));
			int limitStart = Integer.parseInt(limitStartTime);
			int limitEnd = Integer.parseInt(limitEndTime);
			boolean isLimit = false;

			boolean largerStartTime = currentTime >= limitStart;
			boolean smallerEndTime = currentTime < limitEnd;

			// 시작 시각이 종료 시각보다 늦으면 자정을 넘는 구간으로 본다.
			if(limitStart <= limitEnd) {
				isLimit = (largerStartTime && smallerEndTime);
			} else {
				isLimit = (largerStartTime || smallerEndTime);
			}

			if(isLimit) {
				result.put("isValid", false);
				result.put("errTelco", "-1");
				result.put("errKb", "");
				result.put("errMsg", MessageFormat.format(
						"유효하지 않은 발송 시각(limitStart:{0}, limitEnd:{1})", limitStartTime, limitEndTime));

				return result;
			}
		}

		return result;
	}

	public static XSource createProcessSource(KTProperties props, String qnmSnd, Boolean bFileQ) throws Exception {
		return null;
	}

	public static synchronized XTarget createDBXTarget(KTProperties props, String qnmSnd) throws Exception {
		if(tgt != null) return tgt;

		tgt = new LguTarget();

		return tgt;
	}
}
