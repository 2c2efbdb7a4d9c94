/*
 * Reads messages from a MessageBroker queue for the XSource framework with a mark/commit cycle.
 * open must come first: it creates the broker in DE_ACTION mode, makes it non-blocking and sizes
 * bsBuf to the broker's max message size. readMark pulls one message into bsBuf and readMarked
 * copies it out. readCommit or readRollback then clears it so the next readMark can read. Each
 * broker call is timed and logged when it takes over 1000 ms.
 */
package com.rentavo.kt.mcs.net;

import com.entrust.MessageBroker;
import com.rentavo.m1.frwx.xconn.XSource;

import java.util.Arrays;

import org.apache.log4j.Logger;

class MBSource implements XSource {
	
	MessageBroker mb = null;
	Logger logger = Logger.getRootLogger();
	
	String	qName = "KTUnknown";
	String 	qPath = "KTUnknown";
	String	procDesc = "KTUnknown";
	String	procName = "KTUnknown";
	/**
	 * Milliseconds to sleep after an empty read, so polling the non-blocking queue does not spin.
	 */
	int		sleepIntervalonEmpty = 1;
	/**
	 * bsBuf, hasRead and cntRead carry the held message from readMark to readMarked: its bytes,
	 * whether one is held, and its length.
	 */
	byte[]	bsBuf = null;
	boolean hasRead = false;
	int		cntRead = 0;

	public MBSource(String path, String name, String procName, String desc) {
		this.qPath = path;
		this.qName = name;
		this.procDesc = desc;
		this.procName = procName;
	}
	
	/**
	 * Clears the held message and blanks the buffer with spaces (0x20); skips the fill while bsBuf
	 * is still null before open.
	 */
	void resetBuf() {
		this.hasRead = false;
		this.cntRead = 0;
		if(bsBuf != null) Arrays.fill(bsBuf, (byte)0x20);
	}

	/* (non-Javadoc)
	 * @see com.rentavo.m1.frwx.xconn.XSource#close()
	 */
	public int close() {
		long t1 = System.currentTimeMillis();
		mb.close();
		long t2 = System.currentTimeMillis();
		if (t2 - t1 > 1000)
			logger.info(mb.getName() + " close 지연 for " + (t2 - t1) + "ms");
		resetBuf();
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.rentavo.m1.frwx.xconn.XSource#getMsgMax()
	 */
	public int getMsgMax() {
		long t1 = System.currentTimeMillis();
		int r = mb.getMaxSize();
		long t2 = System.currentTimeMillis();
		if (t2 - t1 > 1000)
			logger.info(mb.getName() + " getMaxSize 지연 for " + (t2 - t1) + "ms");
		return r;
	}

	/* (non-Javadoc)
	 * @see com.rentavo.m1.frwx.xconn.XSource#getTimeout()
	 */
	public int getTimeout() {
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.rentavo.m1.frwx.xconn.XSource#init(java.lang.String)
	 */
	public void init(String qnm) {
		// Only renames the queue; the new name is used at the next open.
		this.qName = qnm;
		resetBuf();
	}

	/* (non-Javadoc)
	 * @see com.rentavo.m1.frwx.xconn.XSource#open(int)
	 */
	public int open(int arg0) {
		MessageBroker mq = new MessageBroker(procName, this.procDesc);
		logger.info("Queue Path : " + qPath);
		logger.info("Queue Name : " + qName);
		
		long tt1 = System.currentTimeMillis();
		// Opens for reading; a negative result is logged, yet mb and bsBuf are still set up below
		// and r goes back to the caller.
		int r = mq.open(qPath, qName, "DE_ACTION");
		long tt2 = System.currentTimeMillis();
		if (tt2 - tt1 > 1000)
			logger.info(mq.getName() + " Open 지연 for " + (tt2 - tt1) + "ms");
		
		if (r < 0) {
			logger.error("Open Queue Error " + r);
		}
		else {
			logger.info("Open Queue OK " + r);
			long t1 = System.currentTimeMillis();
			mq.setBlockingMode(false);
			long t2 = System.currentTimeMillis();
			if (t2 - t1 > 1000)
				logger.info(mq.getName() + " setBlockingMode 지연 for " + (t2 - t1) + "ms");
		}
		mb = mq;
		bsBuf = new byte[mb.getMaxSize()];
		resetBuf();
		return r;
	}

	/* (non-Javadoc)
	 * @see com.rentavo.m1.frwx.xconn.XSource#readCommit(int, boolean)
	 */
	public int readCommit(int arg0, boolean arg1) {
		long t1 = System.currentTimeMillis();
		// Commits the read on the broker, then clears the held message so readMark can take the
		// next one.
		mb.commit();
		long t2 = System.currentTimeMillis();
		if (t2 - t1 > 1000)
			logger.info(mb.getName() + " 큐커밋 지연 for " + (t2 - t1) + "ms");
		resetBuf();
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.rentavo.m1.frwx.xconn.XSource#readMark(int, int)
	 */
	public int readMark(int arg0, int arg1) {
		// Returns -1 while a message is still held; the caller must commit or roll back first.
		if(hasRead) return -1;
		Arrays.fill(bsBuf, (byte)0x20);
		long t1 = System.currentTimeMillis();
		int r = mb.read(bsBuf);
		long t2 = System.currentTimeMillis();
		if (t2 - t1 > 1000)
			logger.info(mb.getName() + " 큐읽기 지연 for " + (t2 - t1) + "ms");
		// An empty queue gives 0, which becomes -1 after a sleep of sleepIntervalonEmpty ms, so -1
		// from here means nothing to read.
		if (r == 0) {
			try {
				logger.debug("Sleeeeeeep............. reading on " + mb.getName());
				if (sleepIntervalonEmpty > 0)
					Thread.sleep(sleepIntervalonEmpty);
			}
			catch (InterruptedException e) {
				logger.error("on read sleep", e);
			}
			cntRead = 0;
			hasRead = false;
			r = -1;
		}
		else if (r > 0) {
			// A positive r is the message length in bytes; readMarked copies that many.
			cntRead = r;
			hasRead = true;
		}
		else {
			// keep a broker error of -1 apart from the -1 used for an empty read
			if (r == -1) r -= 100;
			cntRead = 0;
			hasRead = false;
		}
		return r;
	}

	/* (non-Javadoc)
	 * @see com.rentavo.m1.frwx.xconn.XSource#readMarked(int, byte[], int, int)
	 */
	public int readMarked(int arg0, byte[] bs, int start, int count) {
		// Returns -10 when nothing is held. Otherwise it copies all cntRead bytes into bs at
		// start, whatever count is, so bs needs that much room.
		if(!hasRead) return -10;
		System.arraycopy(bsBuf, 0, bs, start, cntRead);
		return cntRead;
	}

	/* (non-Javadoc)
	 * @see com.rentavo.m1.frwx.xconn.XSource#readMarkedCount()
	 */
	public int readMarkedCount() {
		// Counts held messages, which can only be one or none.
		return hasRead ? 1 : 0;
	}

	/* (non-Javadoc)
	 * @see com.rentavo.m1.frwx.xconn.XSource#readRollback()
	 */
	public int readRollback() {
		// Drops the held message without calling the broker, unlike readCommit.
		hasRead = false;
		cntRead = 0;
		Arrays.fill(bsBuf, (byte)0x20);
		return 0;
	}

	/* (non-Javadoc)
	 * @see com.rentavo.m1.frwx.xconn.XSource#touch()
	 */
	public int touch() {
		return 0;
	}

}
