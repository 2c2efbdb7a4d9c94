package com.rentavo.m1.frwx.xconn;

/** The record to write: src[srcStart, srcStart+srcLength). */
public class XMessage {
	public byte[] src;
	public int srcStart;
	public int srcLength;
}
