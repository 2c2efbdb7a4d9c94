/*
 * Carries one big-endian int result as the RVMO response body.
 */
package com.rentavo.kt.mo.net.msg;

import com.rentavo.kt.mo.Constants;
import java.nio.ByteBuffer;

public class MSG_RVMO_RES extends MSG_COMMON
{
	int result = 0;

	public int fromBodyBytes(ByteBuffer bbuf )
	{
		result = bbuf.getInt();
		return 0;
	}

	public int toBodyBytes(ByteBuffer bbuf )
	{
		bbuf.putInt(result);
		return 0;
	}

	public int getSize() {
		// 16 + 4 + 2 = 22: header, result int, end marker.
		return 22;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}
	
	public MSG_RVMO_RES()
	{
		setMsgID(Constants.MID_RVMO_RES);
		
	}

}
