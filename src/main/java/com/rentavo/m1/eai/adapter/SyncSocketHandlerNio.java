package com.rentavo.m1.eai.adapter;

import com.rentavo.kt.mcs.net.SyncStringSocketHandler;
import com.rentavo.m1.frwx.xconn.XMessage;
import com.rentavo.m1.frwx.xconn.XTarget;
import com.rentavo.m1.frwx.xconn.target.FileQTarget;
import com.rentavo.m1.ipc.IPCFileQueue;

/**
 * The project holds this base as SyncStringSocketHandler on StringSocketHandler (framing by NUL or
 * by length header, one awaited ack at a time, AckStat); this is that class under its m1 name,
 * plus relay to the bound target. It extends it rather than the other way round because the MCS
 * handlers declare their own package-private relay, which may not override a public one.
 */
public abstract class SyncSocketHandlerNio extends SyncStringSocketHandler {
	/** Writes data[offset, offset+count) to the target; a file queue also gets type and isok. */
	public int relay(int type, byte[] data, int offset, int count, boolean isok) {
		XTarget target = getTarget();
		if (target instanceof FileQTarget)
			return ((IPCFileQueue) ((FileQTarget) target).getUnderlineObect()).write(type, data, offset, count, isok);
		XMessage xm = new XMessage();
		xm.src = data;
		xm.srcStart = offset;
		xm.srcLength = count;
		return target.writeOne(xm, target.getTimeout());
	}

	/** Requests are polled in sendNext, not signalled. */
	public boolean hasRequest() {
		return false;
	}

	public int termainate() {
		return close();
	}
}
