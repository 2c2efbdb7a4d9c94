/*
 * Encodes and decodes the bind request body: three 16-byte NUL-padded text fields, then two
 * single-byte flags. fromBodyBytes and toBodyBytes use the same order, MSG_COMMON wraps the body
 * in its header and end marker, and the constructor fixes the message ID.
 */
package com.rentavo.kt.mo.net.msg;

import com.rentavo.kt.mo.Constants;
import java.nio.ByteBuffer;

public class MSG_BIND_REQ extends MSG_COMMON{
	
	String loginID = "";
	String loginPwd = "";
	String bindID = "";
	/**
	 * Defaults to 1 while rvRprtFlag defaults to 0; each flag goes on the wire as one raw byte.
	 */
	byte rvMoFlag=1;
	byte rvRprtFlag=0;

	public MSG_BIND_REQ ()
	{
		setMsgID(Constants.MID_BIND_REQ);
	}

	public int fromBodyBytes(ByteBuffer bbuf )
	{
		loginID = getString(bbuf,16);
		loginPwd = getString(bbuf,16);
		bindID = getString(bbuf,16);
		rvMoFlag = bbuf.get();
		rvRprtFlag = bbuf.get();
		return 0;
	}

	public int toBodyBytes(ByteBuffer bbuf )
	{
		putString(loginID,bbuf,16);
		putString(loginPwd,bbuf,16);
		putString(bindID,bbuf,16);
		bbuf.put(rvMoFlag);
		bbuf.put(rvRprtFlag);
		return 0;
	}

	public int getSize() {
		// 16-byte header, 50-byte body (3 × 16 + 2) and 2-byte end marker: 16 + 50 + 2 = 68, which
		// toBytes writes as TotLength.
		return 68;
	}

	public String getBindID() {
		return bindID;
	}

	public void setBindID(String bindID) {
		this.bindID = bindID;
	}

	public String getLoginID() {
		return loginID;
	}

	public void setLoginID(String loginID) {
		this.loginID = loginID;
	}

	public String getLoginPwd() {
		return loginPwd;
	}

	public void setLoginPwd(String loginPwd) {
		this.loginPwd = loginPwd;
	}

	public byte getRvMoFlag() {
		return rvMoFlag;
	}

	public void setRvMoFlag(byte rvMoFlag) {
		this.rvMoFlag = rvMoFlag;
	}

	public byte getRvRprtFlag() {
		return rvRprtFlag;
	}

	public void setRvRprtFlag(byte rvRprtFlag) {
		this.rvRprtFlag = rvRprtFlag;
	}

}
