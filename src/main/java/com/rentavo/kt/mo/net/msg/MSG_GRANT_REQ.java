package com.rentavo.kt.mo.net.msg;

import java.nio.ByteBuffer;

public class MSG_GRANT_REQ extends MSG_COMMON
{
	String loginID = "";

	public MSG_GRANT_REQ ()
	{
		setMsgID(0x00000101);

	}

	public int fromBodyBytes(ByteBuffer bbuf )
	{
		loginID = getString(bbuf,16);
		return 0;
	}

	public int toBodyBytes(ByteBuffer bbuf )
	{
		putString(loginID,bbuf,16);
		return 0;
	}

	public int getSize() {

		return 34;
	}

	public String getLoginID() {
		return loginID;
	}

	public void setLoginID(String loginid) {
		this.loginID = loginid;
	}
	
	

}
