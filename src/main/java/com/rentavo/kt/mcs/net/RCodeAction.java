/*
 * Action that a socket handler runs for a result code.
 */
package com.rentavo.kt.mcs.net;

public interface RCodeAction {

	public int doAction( MCSSocketHandler socketHandler );

}
