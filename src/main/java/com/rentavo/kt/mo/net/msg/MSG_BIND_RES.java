/*
 * Carries the bind result as two big-endian ints, result then trMaxMps, read and written in that
 * order behind the common header.
 */
package com.rentavo.kt.mo.net.msg;

import com.rentavo.kt.mo.Constants;
import java.nio.ByteBuffer;

public class MSG_BIND_RES extends MSG_COMMON
{
	int result = 0;
	int trMaxMps = 0;

	public int fromBodyBytes(ByteBuffer bbuf )
	{
		result = bbuf.getInt();
		trMaxMps = bbuf.getInt();
		return 0;
	}
		
	public int toBodyBytes(ByteBuffer bbuf )
	{
		bbuf.putInt(result);
		bbuf.putInt(trMaxMps);
		return 0;
	}

	public int getSize() {
		// 16 + 8 + 2 = 26: header, two 4-byte ints, end marker.
		return 26;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public int getTrMaxMps() {
		return trMaxMps;
	}

	public void setTrMaxMps(int trMaxMps) {
		this.trMaxMps = trMaxMps;
	}
	
	public MSG_BIND_RES()
	{
		setMsgID(Constants.MID_BIND_RES);
	}

}
