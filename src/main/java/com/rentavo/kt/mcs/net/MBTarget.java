/*
 * Writes messages to a MessageBroker queue for the XTarget framework, with the queue opened in
 * EN_ACTION mode. open, close, getCounter and the write inside writeOne all synchronize on this
 * object, so close cannot null mb in the middle of a write. Only writeOne sends data: mark and
 * commit writes return -11, and most counters and ratios are constants.
 */
package com.rentavo.kt.mcs.net;

import com.entrust.MessageBroker;
import com.rentavo.m1.frwx.xconn.XMessage;
import com.rentavo.m1.frwx.xconn.XTarget;

import java.util.Arrays;

import org.apache.log4j.Logger;

class MBTarget implements XTarget {

	MessageBroker mb = null;
	Logger logger = Logger.getRootLogger();
	
	String	qName = "KTUnknown";
	String 	qPath = "KTUnknown";
	String	procDesc = "KTUnknown";
	String	procName = "KTUnknown";
	boolean bOpened = false;
	byte[]	bsBuf = null;
	boolean hasRead = false;
	int		cntRead = 0;

	public MBTarget(String path, String name, String procName, String desc) {
		this.qPath = path;
		this.qName = name;
		this.procDesc = desc;
		this.procName = procName;
	}
	
	void resetBuf() {
		this.hasRead = false;
		this.cntRead = 0;
		if(bsBuf != null) Arrays.fill(bsBuf, (byte)0x20);
	}
	
	/* (non-Javadoc)
	 * @see com.rentavo.m1.frwx.xconn.XTarget#aliveStatChanged()
	 */
	public boolean aliveStatChanged() {
		return false;
	}

	/* (non-Javadoc)
	 * @see com.rentavo.m1.frwx.xconn.XTarget#close()
	 */
	public int close() {
		// Nulling mb under the lock makes later writeOne calls return -3 until open runs again.
		synchronized(this) {
			if (mb != null) {
				long t1 = System.currentTimeMillis();
				mb.close();
				long t2 = System.currentTimeMillis();
				if (t2 - t1 > 1000)
					logger.info(mb.getName() + " close2 지연 for " + (t2 - t1) + "ms");
				mb = null;
			}
			resetBuf();
		}
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.rentavo.m1.frwx.xconn.XTarget#getCounter(int)
	 */
	public long getCounter(int what) {
		// The what argument is ignored: the count is the broker's getAvailable, or 0 while closed.
		long r = 0;
		synchronized(this) {

			if (mb == null)
				r = 0;
			else {
				long t1 = System.currentTimeMillis();
				r = mb.getAvailable();
				long t2 = System.currentTimeMillis();
				if (t2 - t1 > 1000)
					logger.info("target quere getAvailable(getCounter) queue=" + mb.getName() +
							" return=" + r + ", time=" + (t2 - t1) + "ms");
			}
		}
		return r;
	}

	/* (non-Javadoc)
	 * @see com.rentavo.m1.frwx.xconn.XTarget#getName()
	 */
	public String getName() {
		return "";
	}

	/* (non-Javadoc)
	 * @see com.rentavo.m1.frwx.xconn.XTarget#getRatio(int)
	 */
	public long getRatio(int what) {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.rentavo.m1.frwx.xconn.XTarget#getTimeout()
	 */
	public int getTimeout() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.rentavo.m1.frwx.xconn.XTarget#init(java.lang.String)
	 */
	public void init(String arg0) {
		
	}

	/* (non-Javadoc)
	 * @see com.rentavo.m1.frwx.xconn.XTarget#open(int)
	 */
	public synchronized int open(int arg0) {
		// An open broker is reused and 0 returned; a broker that is no longer open is closed and
		// discarded before a fresh one is made.
		if (mb != null) {
			if (mb.isOpen())
				return 0;
			else {
				long t1 = System.currentTimeMillis();
				mb.close();
				long t2 = System.currentTimeMillis();
				if (t2 - t1 > 1000)
					logger.info(" close3 " + mb.getName() + " 지연" + ", time=" + (t2 - t1) + "ms");
				logger.error("[ERR] 타겟큐 오픈후 오류. 닫음");
				mb = null;
			}
		}
		MessageBroker mq = new MessageBroker(procName, this.procDesc);
		logger.info("Target Queue Path : " + qPath);
		logger.info("Target Queue Name : " + qName);
		long t1 = System.currentTimeMillis();
		// Opens for writing; even a failed open, with a negative r, is stored in mb below and its
		// code returned.
		int r = mq.open(qPath, qName, "EN_ACTION");
		long t2 = System.currentTimeMillis();
		if (t2 - t1 > 1000)
			logger.info(mq.getName() + " Open2 지연" + ", time=" + (t2 - t1) + "ms");
		if (r < 0)
			logger.error("Target Open Queue Error " + r);
		else {
			mq.setBlockingMode(false);
			logger.error("Target Open Queue OK " + r);
			bOpened = true;
		}
		mb = mq;
		t1 = System.currentTimeMillis();
		int msz = mb.getMaxSize();
		t2 = System.currentTimeMillis();
		if (t2 - t1 > 1000)
			logger.info(mb.getName() + " getMaxSize2 지연" + ", time=" + (t2 - t1) + "ms");
		bsBuf = new byte[msz];
		resetBuf();
		return r;
	}

	/* (non-Javadoc)
	 * @see com.rentavo.m1.frwx.xconn.XTarget#setCounter(int, long)
	 */
	public long setCounter(int what, long val) {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.rentavo.m1.frwx.xconn.XTarget#setRatio(int, long)
	 */
	public long setRatio(int what, long val) {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.rentavo.m1.frwx.xconn.XTarget#stat()
	 */
	public int stat() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.rentavo.m1.frwx.xconn.XTarget#writable(byte[])
	 */
	public boolean writable(byte[] arg0) {
		// Always true, so this check never holds a message back.
		return true;
	}

	/* (non-Javadoc)
	 * @see com.rentavo.m1.frwx.xconn.XTarget#writeCommit()
	 */
	public int writeCommit() {
		// Commit writing is refused with -11; only writeOne sends data.
		return -11;
	}

	/* (non-Javadoc)
	 * @see com.rentavo.m1.frwx.xconn.XTarget#writeMark(com.rentavo.m1.frwx.xconn.XMessage, int)
	 */
	public int writeMark(XMessage arg0, int arg1) {
		// Mark writing is refused with -11 as well.
		return -11;
	}

	/* (non-Javadoc)
	 * @see com.rentavo.m1.frwx.xconn.XTarget#writeOne(com.rentavo.m1.frwx.xconn.XMessage, int)
	 */
	public int writeOne(XMessage msg, int toutMillis) {
		// -3 means no broker is open.
		int r = -3;
		if (mb == null) {
			r = -3;
		}
		else {
			// t1 is taken before entering the lock, so the logged time includes any wait for open,
			// close or getCounter.
			long t1 = System.currentTimeMillis();
			synchronized(this) {
				// Writes the first srcLength bytes of msg.src; -3 when close ran after the check above.
				r = mb == null ? -3 : mb.write(msg.src, msg.srcLength);
			}
			long t2 = System.currentTimeMillis();
			if (t2 - t1 > 1000)
				logger.info("target quere write, return=" + r + ", time=" + (t2 - t1) + "ms");
		}
		// a write of nothing becomes -1; a broker error of -1 becomes -101
		if (r == 0)
			r = -1;
		else if (r == -1)
			r -= 100;
		return r;
	}

	/* (non-Javadoc)
	 * @see com.rentavo.m1.frwx.xconn.XTarget#writeRollback()
	 */
	public int writeRollback() {
		return 0;
	}

}
