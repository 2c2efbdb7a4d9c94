/*
 * Logs the wait and sets the handler's waitSleep to a deadline sleepValue ms from now; the action
 * itself does not sleep.
 */
package com.rentavo.kt.mcs.net;

public class RCodeSleepAction implements RCodeAction
{
	private final long sleepValue;
	
	public RCodeSleepAction( long sleepValue )
	{
		this.sleepValue = sleepValue;
	}
	
	public int doAction( MCSSocketHandler socketHandler )
	{
		socketHandler.INFO("대기 " + sleepValue + "ms");
		socketHandler.waitSleep = System.currentTimeMillis()+sleepValue;
		return 0;
	}

}
