/*
 * Writes each outgoing XMessage into an LGU queue. writeOne is the only method that does real
 * work; all other methods return fixed values. setInit must supply the handler and the queue
 * before any write.
 */
package com.rentavo.kt.mcs.net.lgu.distributor.frwx.xconn;

import com.rentavo.kt.mcs.net.MCSSocketHandler4LguBase;
import com.rentavo.kt.mcs.net.lgu.distributor.queue.LguQueue;
import com.rentavo.m1.frwx.xconn.XMessage;
import com.rentavo.m1.frwx.xconn.XTarget;

import org.apache.log4j.Logger;

public class LguTarget  implements XTarget{
	
	Logger logger = Logger.getRootLogger();

	MCSSocketHandler4LguBase parent;
	LguQueue queue;
	
	boolean hasRead = false;
	int cntRead = 0;

	/**
	 * Without this call, queue stays null. putMap then throws NullPointerException, which writeOne
	 * catches, logs and reports as -3.
	 */
	public void setInit(MCSSocketHandler4LguBase parent, LguQueue queue) {
		this.parent = parent;
		this.queue = queue;
	}
	
	public LguQueue getQueue() { return queue; }
	
	/**
	 * return : false
	 */
	public boolean aliveStatChanged() { return false; }
	
	/**
	 * return : 0
	 */
	public int  close() { return 0; }
	
	/**
	 * return : 0
	 */
	@Deprecated
	public long getCounter(int counterId) { return 0;}	
	
	/**
	 * return : ""
	 */
	public String getName() { return "";}
	
	/**
	 * return : 0
	 */
	public long getRatio(int counterId) { return 0; }
	
	
	/**
	 * return : 0
	 */
	public int getTimeout() { return 0; }

	
	@Deprecated
	public void init(String name) { return; }
	
	/**
	 * return 1
	 */
	@Deprecated
	public synchronized int open(int mode) { return 1; }
	
	/**
	 * return 0
	 */
	public long setCounter(int counterId, long value) { return 0; }
	
	/**
	 * return : 0
	 */
	public long setRatio(int counterId, long value) { return 0; }
	
	
	
	/**
	 * return: 0
	 */
	public int stat() { return 0; }
	
	/**
	 * return: true
	 */
	public boolean writable(byte[] buf) { return true; }
	
	/**
	 * return: -11
	 */
	public int writeCommit() { return -11;}
	
	/**
	 * return: -11
	 */
	public int writeMark(XMessage msg, int toutMillis) {
		// Both writeMark and writeCommit return -11, so batched writes are never accepted. Records
		// go through writeOne(XMessage) alone.
		return -11;
	}
	

	@Deprecated
	public int writeOne(XMessage msg, int toutMillis) {
		return 0;
	}
	
	/* 
	 * 수신 큐에 MAP기반 한개씩 기록한다.
	 * 반환값 : 1 성공, 0 큐 기록 불가(putMap 결과 -3, -2, 5900), -3 그 외 에러
	 */
	public int writeOne(XMessage msg) {
		int r = -3;
		
		long t1 = System.currentTimeMillis();
		
		// Puts through this target are serialized on the instance, so only one putMap runs at a
		// time.
		synchronized (this) {
			try {
				int putMapResult = queue.putMap(msg);

				// The putMap result 0 maps to 1. The results -3, -2 and 5900 map to 0. Any other
				// result maps to -3.
				switch (putMapResult) {
				case 0:
					r = 1;
					break;
					
				case -3:
				case -2:
				case 5900:
					r = 0;
					break;

				default:
					r = -3;
					break;
				}
			} catch (Exception e) {
				// After an exception, r keeps its initial -3.
				logger.error("queue write(putMap) 중 에러" , e);
			}
		}
		
		long t2 = System.currentTimeMillis();
				
		// The elapsed time includes any wait for the lock. Only writes slower than 1000 ms are
		// logged.
		if((t2-t1) > 1000)
			logger.info("target quere write, return="+r+", time="+(t2-t1)+"ms");
		return r;
	}
	
	
	/**
	 * return: "0"
	 */
	public String resultCodeMapping() { return "0"; }
	
	
	/**
	 * return: 0
	 */
	public int writeRollback() {
		return 0;
	}
	
	
}
