/*
 * Decodes and encodes the grant response body in one fixed order: a big-endian int result, a
 * 16-byte bind ID, 16 bytes of server IP text and a big-endian int port.
 */
package com.rentavo.kt.mo.net.msg;

import com.rentavo.kt.mo.Constants;
import java.nio.ByteBuffer;

public class MSG_GRANT_RES extends MSG_COMMON
{
	int result = 0;
	String bindID = "";
	String serverIP = "";
	int port = 0;

	public MSG_GRANT_RES ()
	{
		setMsgID(Constants.MID_GRANT_RES);

	}

	public int fromBodyBytes(ByteBuffer bbuf )
	{
		result = bbuf.getInt();
		bindID = getString(bbuf,16);
		serverIP = getString(bbuf,16);
		port = bbuf.getInt();
		return 0;
	}

	public int toBodyBytes(ByteBuffer bbuf )
	{
		bbuf.putInt(result);
		putString(bindID,bbuf,16);
		putString(serverIP,bbuf,16);
		bbuf.putInt(port);
		return 0;
	}

	public int getSize() {
		// 16 + (4 + 16 + 16 + 4) + 2 = 58; the IP travels as text, so putString cuts any value
		// longer than 16 bytes.
		return 58;
	}

	public String getBindID() {
		return bindID;
	}

	public void setBindID(String bindID) {
		this.bindID = bindID;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}	

	public String getServerIP() {
		return serverIP;
	}

	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}

}
