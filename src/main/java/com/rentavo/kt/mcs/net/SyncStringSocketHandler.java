/*
 * Adds one-at-a-time request and acknowledge flow control on top of the string socket handler.
 * Each sync send records a key in the AckStat. Further sync sends are refused until a finish call
 * clears that key. chanceWrite is the polling entry point: while an ack is pending it only logs
 * delays and timeouts. Otherwise it sends a keep-alive when due or lets the subclass send its next
 * message.
 */
package com.rentavo.kt.mcs.net;

import java.nio.channels.SocketChannel;

public abstract class SyncStringSocketHandler extends StringSocketHandler {
	public static class AckStat
	{
		private long time;
		private long timeMark;
		private String key;
		private boolean isWaiting;
		private SyncStringSocketHandler handler = null;
		public AckStat()
		{
			isWaiting = false;
		}
		public AckStat(SyncStringSocketHandler sh)
		{
			isWaiting = false;
			handler = sh;
		}

		/**
		 * Returns -1 without touching the pending key if a wait is already active, otherwise the
		 * start time.
		 */
		public long startTrans(String ackKey)
		{
			if(isWaiting)
				return -1;
			time = System.currentTimeMillis();
			timeMark = time;
			key = ackKey;
			isWaiting = true;
			return time;
		}
		/**
		 * The finish methods log through handler, so they need the constructor that takes a
		 * handler.
		 */
		public long finishTrans(String ackKey)
		{
			// A matching key ends the wait and returns its duration; no wait returns -1; a
			// different key is logged and returns -2 with the wait still active.
			if(isWaiting && ackKey.equals(key))
			{
				long t = elapsed();
				isWaiting = false;
				handler.DEBUG("ACK OK:" + ackKey + " 대기:" + t + "ms");
				return t;
			}
			else if(!isWaiting)
				return -1;
			else{
				handler.ERROR("ACK MISS:" + key + "!=" + ackKey);
				return -2;
			}
		}
		public long finishTransIn(String ackKey)
		{
			// Matches when the pending key contains ackKey, e.g. key "REQ_A,REQ_B" with "REQ_B",
			// and returns the elapsed time but leaves the wait active.
			if(isWaiting && key.indexOf(ackKey) >= 0)
			{
				long t = elapsed();
				handler.DEBUG("ACK OK:" + ackKey + " 대기:" + t + "ms");
				return t;
			}
			else if(!isWaiting)
				return -1;
			else{
				return -2;
			}
		}
		public long finishTransAll()
		{
			if(isWaiting)
			{
				long t = elapsed();
				isWaiting = false;
				handler.DEBUG("ACK ALL OK:" + key + " 대기:" + t + "ms");
				return t;
			}
			else if(!isWaiting)
				return -1;
			else{
				return -2;
			}
		}
		public boolean writable()
		{
			return !isWaiting;
		}
		public boolean waiting()
		{
			return isWaiting;
		}
		public long elapsed()
		{
			// Zero when nothing is pending.
			return isWaiting?(System.currentTimeMillis() - time):0;
		}
		public void markTime()
		{
			// Restarted at each delay log, so chanceWrite reports a delay at most about every 500
			// ms.
			timeMark = System.currentTimeMillis();
		}
		public long elapsedMark()
		{
			return System.currentTimeMillis() - timeMark;
		}
		public String getKey()
		{
			return key;
		}
		public long cancel()
		{
			long t = elapsed();
			// An empty key rather than null keeps getKey().equals calls working.
			key = "";
			isWaiting = false;
			return t;
		}
	};
	private AckStat statAck = new AckStat(this);
	
	/**
	 * Starts at construction, so the first keep-alive comes one interval after the handler is
	 * created.
	 */
	private long lastPing = System.currentTimeMillis();
	
	public AckStat getAckStat()
	{
		return statAck;
	}
	public abstract boolean sendNext(SocketChannel socketChannel);

	public abstract boolean keepAlive(SocketChannel socketChannel);
	public boolean chanceWrite(SocketChannel socketChannel)
	{
		if(!statAck.writable())
		{
			long t = statAck.elapsed();
			if(statAck.elapsedMark() >= 500)
			{
				INFO("ACK가 지연되고 있습니다. " + statAck.getKey() + " " + t + "ms");
				statAck.markTime();
			}
			// Example: with a 10000 ms ack timeout, a pending REQ_CONVERT is logged as timed out
			// only after 100000 ms and any other key after 10000 ms; the error repeats on every
			// call past that point.
			if(t > getAckTimeout())
			{
				if(statAck.getKey().equals("REQ_CONVERT"))
				{
					if(t < getConvertTimeout()) return false;
				}
				ERROR("ACK 시간초과: " + statAck.getKey());
			}
			return false;
		}
		else{
			long t = System.currentTimeMillis();
			if(t - lastPing > getKeepAliveInterval())
			{
				keepAlive(socketChannel);
				lastPing = t;
				// The keep-alive uses this turn, so sendNext runs no earlier than the next call.
				return false;
			}
			return sendNext(socketChannel);
		}
	}
	public abstract int getAckTimeout();
	public int getConvertTimeout()
	{
		return getAckTimeout() * 10;
	}
	public abstract int getKeepAliveInterval();
	public boolean sendSyncMessage(SocketChannel sc,byte[] data,String syncKey,boolean printLog){
		if(!statAck.writable()){
			FATAL("대기중 발송 시도. " + statAck.getKey() + " ");
			return false;
		}else{
			// The wait starts before the write, so it stays active even if the send returns false.
			statAck.startTrans(syncKey);
			return super.sendMessage(sc, data,printLog);
		}
	}
	public boolean sendSyncMessage(SocketChannel sc,byte[] data,String syncKey){
		return sendSyncMessage(sc,data,syncKey,true);
	}
	public boolean writable(){
		return statAck.writable();
	}
	public int checkSession(SocketChannel socketChannel) {
		// Returns -1 once a pending ack has waited longer than getAckTimeout, else 0.
		if(statAck.isWaiting){
			if(statAck.elapsed() > getAckTimeout()){
				ERROR("ack 대기 시간 초과(10초)." + statAck.key);
				return -1;
			}
		}
		return 0;
	}
}
