package com.rentavo.kt.mcs.net.lgu.distributor.frwx.xconn;

import com.rentavo.kt.mcs.net.MCSSocketHandler4LguBase;
import com.rentavo.kt.mcs.net.lgu.distributor.queue.LguQueue;
import com.rentavo.m1.frwx.xconn.XSource;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Pulls one map per readQueue call from the LguQueue and hands it to the parent handler. Delivery
 * is settled through commit or rollback on the queue.
 */
public class LguSource implements XSource {
	
	MCSSocketHandler4LguBase parent;
	LguQueue queue;

	Logger logger = Logger.getRootLogger();
	
	int sleepIntervalonEmpty = 1;	// 1 milli second
	byte[] bsBuf = null;
	
	/**
	 * 
	 * @param parent : 읽은 데이터를 넘겨받는 핸들러
	 * @param queue : LGU+ Queue
	 */
	public LguSource(MCSSocketHandler4LguBase parent, LguQueue queue) {
		this.parent = parent;
		this.queue	= queue;
	}


	public LguQueue getQueue() { return queue; }


	/**
	 * Rolls back reads that were never committed. Failures are only logged, and the method still
	 * returns 0.
	 */
	public int close() {
		try {
			queue.rollback();		
		}catch(Exception e) {
			logger.error("close... 큐 rollback 중 에러", e);
		}
		
		return 0;
	}

	/**
	 * 64*1024 = 65536 bytes.
	 */
	public int getMsgMax() { return 64*1024; }
	public int getTimeout() { return 0; }
	@Deprecated
	public void init(String qnm) { return; }
	@Deprecated
	public int open(int mode) { return 1; }

	/*
	 * 성공 여부와 관계없이 큐를 커밋한다.
	 * @return (int) 0, or -1 when the commit throws
	 */
	public int readCommit(int count, boolean success) {
		// Commits for both ACK and FAIL, so a failed message is not read again through this
		// source. An exception is printed and returned as -1.
		long t1 = System.currentTimeMillis();
		int r = 0;

		try {
			// ACK, FAIL 동일하게 처리한다.
			queue.commit();
		}catch(Exception e) {			
			e.printStackTrace();			
			r = -1;
		}
		long t2 = System.currentTimeMillis();

		if ((t2 - t1) > 1000)
			logger.info(queue.getQueueName() + " 큐커밋 지연 for " + (t2 - t1) + "ms");		
		
		return r;
	}
	
	@Deprecated
	public int readMark(int mark, int count) { 
		return 0; 
	}
	
	/**
	 * Returns 1 after handing a map to the parent, -1 when the queue is empty, and -100 on a read
	 * error.
	 */
	public int readQueue() {
		String queueName = queue.getQueueName();
		
		Map<String, String> queueReadMap = null;

		long t1 = System.currentTimeMillis();
		try {
			queueReadMap = queue.getMap();
		}catch(Exception e) {
			logger.error("큐["+ queueName + "] 읽는 중 에러 발생", e);
			return -100;
		} finally {
			
			// The finally block also runs on the error return, so slow failing reads over one
			// second are logged too.
			long t2 = System.currentTimeMillis();
			
			if((t2-t1) > 1000)
				logger.info(queueName + " 큐읽기 지연 for " + (t2-t1)+"ms");
		}

		// A null map means the queue is empty. The short sleep keeps a polling caller from
		// spinning.
		if (queueReadMap == null)
		{			
			try { 
				logger.debug("Sleeeeeeep............. reading on " + queueName);
				// A value of zero or less skips the pause entirely.
				if(sleepIntervalonEmpty > 0)
					Thread.sleep(sleepIntervalonEmpty); 
			}
			catch(InterruptedException e) {
				logger.error("on read sleep", e);
			}
			
			return -1;
		}

		parent.setDataBufMap(queueReadMap);
		
		return 1;
	}
	
	@Deprecated
	public int readMarked(int mark, byte[] buf, int start, int count) { 
		return 0; 
	}

	@Deprecated
	public int readMarkedCount() {	return 1; }
	
	@Deprecated
	public int readRollback() {
		return 0;
	}
	
	public int touch() { return 0; }

}
