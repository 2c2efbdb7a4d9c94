/*
 * Carries a single 16-byte NUL-padded login ID as the grant request body.
 */
package com.rentavo.kt.mo.net.msg;

import com.rentavo.kt.mo.Constants;
import java.nio.ByteBuffer;

public class MSG_GRANT_REQ extends MSG_COMMON
{
	String loginID = "";

	public MSG_GRANT_REQ ()
	{
		setMsgID(Constants.MID_GRANT_REQ);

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

		// 16 + 16 + 2 = 34: header, login field, end marker.
		return 34;
	}

	public String getLoginID() {
		return loginID;
	}

	public void setLoginID(String loginid) {
		this.loginID = loginid;
	}
	
	

}
