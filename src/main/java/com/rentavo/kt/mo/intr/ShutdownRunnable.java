/*
 * A Runnable that also offers a Shutdown method for stopping it.
 */
package com.rentavo.kt.mo.intr;

public interface ShutdownRunnable extends Runnable {
	public void Shutdown();
}
