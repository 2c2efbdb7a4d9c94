/*
 * Frames every message. toBytes writes a 16-byte big-endian header, lets the subclass append its
 * body through toBodyBytes, then adds two end-marker bytes, and fromBytes reads the header before
 * handing the same buffer to fromBodyBytes. Subclasses override the body pair and getSize, and the
 * fixed-width text helpers give their string fields a set length. Header fields live on the
 * instance, so a decoded message keeps its IDs.
 */
package com.rentavo.kt.mo.net.msg;

import com.rentavo.kt.mo.Constants;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MSG_COMMON
{
	byte		FrameStart0	= (byte)0xfe ;
	byte		FrameStart1	= (byte)0xfe ;
	short		TotLength	= 0 ;
	int		MsgID		= 0 ;
	int		ReqID		= 0 ;
	byte		verMSB		= 1 ;
	byte		verLSB		= 0 ;
	short		filler		= 0 ;
	// Body...
	// Frame End
	byte		FrameEnd0	= (byte)0xfd ;
	byte		FrameEnd1	= (byte)0xfd ;

	/**
	 * Reads the header from bufOffset and then the body; the two end-marker bytes are left unread
	 * and the start markers are stored as read.
	 */
	public int fromBytes( byte [] buf, int bufOffset )
	{
		ByteBuffer bbuf = ByteBuffer.wrap (buf) ;
		bbuf.order(ByteOrder.BIG_ENDIAN);
		int r ;

		bbuf.position (bufOffset) ;

		FrameStart0 = bbuf.get();
		FrameStart1 = bbuf.get();
		TotLength = bbuf.getShort();
		MsgID = bbuf.getInt();
		ReqID = bbuf.getInt();
		verMSB = bbuf.get();
		verLSB = bbuf.get();
		filler = bbuf.getShort();

		r = fromBodyBytes (bbuf) ;

		return r ;
	}

	public int fromBodyBytes(ByteBuffer bbuf )
	{
		return 0 ;
	}

	public int toBytes (byte [] buf, int bufOffset)
	{
		
		int r ;
		// TotLength is the whole frame as getSize reports it, markers included. buf must hold that
		// many bytes after bufOffset, or ByteBuffer throws BufferOverflowException.
		TotLength = (short)getSize() ;		
		ByteBuffer bbuf = ByteBuffer.wrap (buf) ;
		bbuf.order(ByteOrder.BIG_ENDIAN);
		bbuf.position (bufOffset) ;

		bbuf.put(FrameStart0);
		bbuf.put(FrameStart1);
		bbuf.putShort(TotLength);
		bbuf.putInt(MsgID);
		bbuf.putInt(ReqID);
		bbuf.put(verMSB);
		bbuf.put(verLSB);
		bbuf.putShort(filler);

		r = toBodyBytes (bbuf) ;

		// The end marker follows the body, so the body writer must leave the position at the
		// body's end.
		bbuf.put(FrameEnd0);
		bbuf.put(FrameEnd1);

		return r ;
	}

	public int toBodyBytes(ByteBuffer bbuf )
	{
		return 0 ;
	}	
	
	// Reads a fixed-length field and cuts it at the first NUL character
	public String getString(ByteBuffer bbuf, int length )
	{
		byte [] b = new byte[length];
		bbuf.get(b, 0, length);
		// Decodes with the platform default charset; the NUL padding written by putString is
		// dropped at the first NUL.
		String sb = new String(b,0,length);
		int idx = -1;
		if ( (idx = sb.indexOf(((char)0x00))) >=0 ) {
			return  sb.substring(0,idx);
		} else {
			return sb ;
		}
 	}
	
	// Writes a fixed-length field, truncated or padded with NUL bytes
	public int putString(String str, ByteBuffer bbuf, int length )
	{
		byte [] b = str.getBytes();
		bbuf.put(b,0,(b.length>length)?length:b.length);
		// Pads only when the text is shorter: "abc" in a 16-byte field gives 3 bytes plus 13 NULs,
		// while a 20-byte string writes 16 bytes and no padding.
		for( int i=0; i<length-b.length; i++ ) {
			bbuf.put((byte)(0x00));
		}
		return (b.length>length)?length:b.length;
 	}
	
	public int getSize () {
		return Constants.SZ_HEADER ;
	}

	public short getFiller() {
		return filler;
	}

	public void setFiller(short filler) {
		this.filler = filler;
	}

	public byte getFrameEnd0() {
		return FrameEnd0;
	}

	public void setFrameEnd0(byte frameEnd0) {
		FrameEnd0 = frameEnd0;
	}

	public byte getFrameEnd1() {
		return FrameEnd1;
	}

	public void setFrameEnd1(byte frameEnd1) {
		FrameEnd1 = frameEnd1;
	}

	public byte getFrameStart0() {
		return FrameStart0;
	}

	public void setFrameStart0(byte frameStart0) {
		FrameStart0 = frameStart0;
	}

	public byte getFrameStart1() {
		return FrameStart1;
	}

	public void setFrameStart1(byte frameStart1) {
		FrameStart1 = frameStart1;
	}

	public int getMsgID() {
		return MsgID;
	}

	public void setMsgID(int msgID) {
		MsgID = msgID;
	}

	public int getReqID() {
		return ReqID;
	}

	public void setReqID(int reqID) {
		ReqID = reqID;
	}

	public short getTotLength() {
		return TotLength;
	}

	public void setTotLength(short totLength) {
		TotLength = totLength;
	}

	public byte getVerLSB() {
		return verLSB;
	}

	public void setVerLSB(byte verLSB) {
		this.verLSB = verLSB;
	}

	public byte getVerMSB() {
		return verMSB;
	}

	public void setVerMSB(byte verMSB) {
		this.verMSB = verMSB;
	}	
	
} ;
