/*
 * Raises an IPC alert under the handler's configTag and logs it. The alert names the trimmed
 * result code and, when the handler returns a message for it, that message in brackets.
 */
package com.rentavo.kt.mcs.net;

import com.rentavo.m1.ipc.IPCAlert;

public class RCodeAlarmAction implements RCodeAction
{
	private final String rCode;

	public RCodeAlarmAction(String rCode)
	{
		this.rCode = rCode;
	}

	public int doAction(MCSSocketHandler socketHandler)
	{
		String rsltMsg = socketHandler.getRsltMsg(rCode.trim());
		if (rsltMsg == null) {
			rsltMsg = "";
		} else {
			rsltMsg = "[" + rsltMsg + "]";
		}

		String msg = "결과코드[" + rCode.trim() + "]" + rsltMsg + " 발생.";
		IPCAlert.alert(socketHandler.configTag, msg);
		socketHandler.INFO("알람 [" + msg + "]");
		return 0;
	}
}
