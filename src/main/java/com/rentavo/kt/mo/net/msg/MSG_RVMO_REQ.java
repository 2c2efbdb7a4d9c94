/*
 * Carries the RVMO request body: five NUL-padded text fields of 32, 32, 32, 16 and 120 bytes, then
 * a big-endian int telco, read and written in the same order. Text longer than its field is cut by
 * putString.
 */
package com.rentavo.kt.mo.net.msg;

import com.rentavo.kt.mo.Constants;
import java.nio.ByteBuffer;

public class MSG_RVMO_REQ extends MSG_COMMON
{
	String orgAddr="";
	String callBack="";
	String destAddr="";
	String delTime="";	
	String Content="";
	int telco = 0;
	
	public MSG_RVMO_REQ()
	{
		setMsgID(Constants.MID_RVMO_REQ);
		
	}

	public int fromBodyBytes(ByteBuffer bbuf )
	{
		orgAddr = getString(bbuf,32);
		callBack = getString(bbuf,32);
		destAddr = getString(bbuf,32);
		delTime = getString(bbuf,16);
		// 120 bytes of text in the default charset, not 120 characters.
		Content = getString(bbuf,120);
		telco = bbuf.getInt();		
		return 0;
	}

	public int toBodyBytes(ByteBuffer bbuf )
	{
		putString(orgAddr,bbuf,32);
		putString(callBack,bbuf,32);
		putString(destAddr,bbuf,32);
		putString(delTime,bbuf,16);
		putString(Content,bbuf,120);
		bbuf.putInt(telco);		
		return 0;
	}	

	public int getSize() {
		// 16 + (3 × 32 + 16 + 120 + 4 = 236) + 2 = 254.
		return 254;
	}

	public String getCallBack() {
		return callBack;
	}

	public void setCallBack(String callBack) {
		this.callBack = callBack;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getDelTime() {
		return delTime;
	}

	public void setDelTime(String delTime) {
		this.delTime = delTime;
	}

	public String getDestAddr() {
		return destAddr;
	}

	public void setDestAddr(String destAddr) {
		this.destAddr = destAddr;
	}

	public String getOrgAddr() {
		return orgAddr;
	}

	public void setOrgAddr(String orgAddr) {
		this.orgAddr = orgAddr;
	}

	public int getTelco() {
		return telco;
	}

	public void setTelco(int telco) {
		this.telco = telco;
	}	
	
}
