/*
 * Frames a byte stream from a socket into messages, hands each one to a subclass, and writes
 * outgoing bytes back. Input is appended to the payload buffer by handleInput. If getHeaderSize
 * returns NULLSTRING_HEADER, it scans for a zero byte; otherwise it reads a fixed-size header and
 * asks getFullSizeByHeader for the total length. Every complete message goes to handleReceivedMsg,
 * and the remainder is kept for the next call. bind must run first, since it stores the channel
 * and logger used by close and the log helpers; timeLastIO is refreshed by bind, each input call
 * and each successful send.
 */
package com.rentavo.kt.mcs.net;

import com.rentavo.m1.frwx.xconn.XSource;
import com.rentavo.m1.frwx.xconn.XTarget;
import com.rentavo.m1.util.TimeTool;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.apache.log4j.Logger;

public abstract class StringSocketHandler implements KTSocketHandler{
	/**
	 * Sentinel returned by getHeaderSize to select zero-terminated framing instead of a length
	 * header.
	 */
	public static final int NULLSTRING_HEADER = -12345;
	/**
	 * Accumulates received bytes across calls; between calls its position is the count of
	 * buffered, unprocessed bytes.
	 */
	ByteBuffer payload = ByteBuffer.allocateDirect(1024 * 25);
	/**
	 * Reused for every send, so an outgoing message must fit in its 25 KB.
	 */
	ByteBuffer payloadSend = ByteBuffer.allocateDirect(1024 * 25);
	private XSource source = null;
	private XTarget target = null;
	byte [] bufHeader = new byte[2048];
	byte [] bufPacket = new byte[1024 * 20];
	Logger log = null;
	SocketChannel sockBound = null;
	long timeLastIO = 0;
	public XSource getSource() {
		return source;
	}
	public void setSource(XSource xs){
		source = xs;
	}
	public XTarget getTarget() {
		return target;
	}
	public void setTarget(XTarget xt){
		target = xt;
	}
	/**
	 * 
	 * @param fmt SimpleDateFormat 형식
	 * @return 현재 시각을 형식에 맞춘 문자열
	 */
	
	public static String formatNow(String fmt){

		SimpleDateFormat simpleDF = new SimpleDateFormat(fmt);
		// SimpleDateFormat.format(Object) accepts the millisecond Long as a Number, so no Date
		// object is needed.
		return simpleDF.format(System.currentTimeMillis());
	}
	/**
	 * 
	 * @param sockchnnl
	 * @param bytebuf
	 * @return
	 * >= 0 : 처리 후 버퍼에 남은 크기
	 * < 0 : handleReceivedMsg 실패 값
	 */
	public int handleInput(SocketChannel sockchnnl,ByteBuffer bytebuf){
		timeLastIO = System.currentTimeMillis();
		// A null buffer means framing is re-run on bytes already held; the method does this itself
		// after extracting one message.
		if(bytebuf != null){
			DEBUG("curBuf_new:" + payload.position() + " newInput:" + bytebuf.limit());
			payload.put(bytebuf);
		}else{
			DEBUG("curBuf_rec:" + payload.position() + " newInput:null");
		}
		
		int bufCnt = payload.position();
		int posNull = -2;
		if(getHeaderSize() == NULLSTRING_HEADER){
			payload.rewind();
			for(int i = 0 ; i < bufCnt ; i++){
				byte b = payload.get();
				if(b == (byte)0x0){
					posNull = i;
					break;
				}
			}
			// If no zero byte was found, posNull stays -2, giving -1 and the incomplete branch; a
			// zero at index 4 gives a 5-byte message that includes the terminator.
			int szFull = posNull + 1;
			if(szFull >= 0){
				payload.rewind();
				// Padding with spaces leaves blanks, not leftovers of an earlier message, past
				// szFull; receivers should still rely on msgSize.
				Arrays.fill(bufPacket, (byte)0x20);
				payload.get(bufPacket,0,szFull);
				int ret = handleReceivedMsg(sockchnnl, bufPacket,szFull);
				// A negative result from the subclass is returned at once, leaving any following
				// bytes unprocessed.
				if(ret < 0 )
					return ret;
				// Example: 30 bytes buffered and a 20-byte message leave rms 10; the get continues
				// from position 20, so bytes 20..29 move to the front, position becomes 10, and
				// the recursive call frames them.
				int rms = bufCnt - szFull;
				if(rms > 0){
					payload.get(bufPacket, 0, rms);
					payload.rewind();
					payload.put(bufPacket,0,rms);
					return handleInput(sockchnnl, null);
				}
				payload.clear();
				return payload.position();
			}else{
				// The scan moved the position, so it is restored to the buffered count and the
				// next put appends after the existing bytes.
				payload.position(bufCnt);
				return payload.position();
			}
		}else if(bufCnt < getHeaderSize()){
			// Too few bytes to read the header yet; the position already equals the buffered
			// count.
			return payload.position();
		}else{
			payload.rewind();
			Arrays.fill(bufHeader, (byte)0x20);
			payload.get(bufHeader, 0, getHeaderSize());
			// The decoded size is the whole message including the header, since szFull bytes from
			// offset 0 are passed on.
			int szFull = getFullSizeByHeader(bufHeader,0,getHeaderSize());
			if(bufCnt >= szFull){
				payload.rewind();
				Arrays.fill(bufPacket, (byte)0x20);
				payload.get(bufPacket,0,szFull);
				int ret = handleReceivedMsg(sockchnnl,bufPacket,szFull);
				if(ret < 0)
					return ret;
				// Same compaction as the zero-terminated branch: each recursion level frames one
				// more message from the leftover bytes.
				int rms = bufCnt - szFull;
				if(rms > 0){
					payload.get(bufPacket, 0, rms);
					payload.rewind();
					payload.put(bufPacket,0,rms);
					return handleInput(sockchnnl, null);
				}
				payload.clear();
				return payload.position();
			}else{
				payload.position(bufCnt);
				return payload.position();
			}
		}
	}
	/**
	 * Receives one complete message in msg[0..msgSize); a negative return stops handleInput and is
	 * passed to its caller.
	 */
	public abstract int handleReceivedMsg(SocketChannel sc,byte [] msg,int msgSize);
	public int bind(String configTag,SocketChannel sockchnnl,
			XSource source,XTarget target){
		timeLastIO = System.currentTimeMillis();
		sockBound = sockchnnl;
		this.source = source;
		this.target = target;
		// Logger is named after the concrete subclass; until this runs, the log helpers print to
		// standard output.
		log = Logger.getLogger(this.getClass().getName());
		INFO("소켓열림:" + sockBound.socket().getRemoteSocketAddress()
				+ " " + TimeTool.ymdhms());
		
		return 0;
	}
	public int close(){
		// Uses the channel stored by bind, so bind must have been called.
		INFO("소켓닫힘:" + sockBound.socket().getRemoteSocketAddress()
				+ " " + TimeTool.ymdhms());
		return 0;
	}
	
	/**
	 * Logs at debug level, the same as DEBUG.
	 */
	public void TRACE(Object o){
		if(log != null)
			log.debug(o);
		else
			System.out.println(o);
	}
	public void INFO(Object o){
		if(log != null)
			log.info(o);
		else
			System.out.println(o);
	}
	public void DEBUG(Object o){
		if(log != null)
			log.debug(o);
		else
			System.out.println(o);
	}
	public void ERROR(Object o){
		if(log != null)
			log.error(o);
		else
			System.out.println(o);		
	}
	/**
	 * Without a logger only the message is printed, not the exception.
	 */
	public void ERROR(Object o,Exception ex){
		if(log != null)
			log.error(o,ex);
		else
			System.out.println(o);		
	}
	public void FATAL(Object o){
		if(log != null)
			log.fatal(o);
		else
			System.out.println(o);		
	}
	/**
	 * Either NULLSTRING_HEADER or the byte count needed before getFullSizeByHeader can be called.
	 */
	public abstract int getHeaderSize();
	public abstract int getFullSizeByHeader(byte [] buf,int offset,int len);
	
	public long getTimeLastIO(){
		return timeLastIO;
	}
	public long getIntervalLastIO(){
		return System.currentTimeMillis() - timeLastIO;
	}
	public boolean sendMessage(SocketChannel sc,byte[] data){
		return sendMessage(sc,data,true);
	}
	public boolean sendMessage(SocketChannel sc,byte[] data,boolean printLog){
		payloadSend.clear();
		payloadSend.put(data);
		payloadSend.flip();
		try {
			// A non-blocking channel may write only part of the buffer, so writing repeats until
			// nothing remains.
			sc.write(payloadSend);
			while(payloadSend.remaining() > 0)
				sc.write(payloadSend);
			timeLastIO = System.currentTimeMillis();
			if(printLog)
			TRACE("SND:" + new String(data,0,data.length));
		} catch (IOException e) {
			// Failure is reported only through the false return, and timeLastIO is then left
			// unchanged.
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
