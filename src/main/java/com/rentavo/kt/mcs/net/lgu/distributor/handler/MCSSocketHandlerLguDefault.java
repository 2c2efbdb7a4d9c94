/*
 * Plugs the default queue into the shared LGU socket handler base. initQueue hands every queue
 * parameter unchanged to LguQueueDefault, and the config and request-check hooks add nothing. The
 * base class decides when these hooks run.
 */
package com.rentavo.kt.mcs.net.lgu.distributor.handler;

import com.rentavo.kt.mcs.net.MCSSocketHandler4LguBase;
import com.rentavo.kt.mcs.net.lgu.distributor.frwx.xconn.LguTarget;
import com.rentavo.kt.mcs.net.lgu.distributor.queue.LguQueue;
import com.rentavo.kt.mcs.net.lgu.distributor.queue.LguQueueDefault;
import com.rentavo.kt.util.KTProperties;
import com.rentavo.m1.frwx.xconn.XSource;
import com.rentavo.m1.frwx.xconn.XTarget;

import java.util.Map;

public final class MCSSocketHandlerLguDefault extends MCSSocketHandler4LguBase {
	@Override
	protected LguQueue initQueue(int queueType, String procId, String serviceCH, String vendor, String sessId,
								 String pubMemId, int pubMemSize, String queueUrl, String codeMapPath, boolean ackSkipFlag)
			throws Exception {
		return new LguQueueDefault(queueType, procId, serviceCH, vendor, sessId,
				pubMemId, pubMemSize, queueUrl, codeMapPath, ackSkipFlag);
	}

	@Override
	protected Map<String, Object> createCustomConfig(LguQueue queue) {
		return null;
	}

	@Override
	protected Map<String, Object> customValidateRequest(Map<String, String> dataBuf) {
		return null;
	}

	public static XSource createProcessSource(KTProperties props, String qnmSnd, Boolean bFileQ) throws Exception {
		return null;
	}

	/**
	 * Synchronized lazy creation of the target. tgt is a static field inherited from the base
	 * class, so whichever handler subclass calls first builds the single LguTarget. Every later
	 * call, from any of these classes, returns that same instance.
	 */
	public static synchronized XTarget createDBXTarget(KTProperties props, String qnmSnd) throws Exception {
		if(tgt != null) return tgt;

		tgt = new LguTarget();

		return tgt;
	}
}
