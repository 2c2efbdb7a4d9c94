package com.rentavo.kt.mcs.net;

import com.rentavo.m1.eai.adapter.SocketHandlerNio;

/**
 * Non-blocking socket handler used by the KT MCS connection.
 */
public interface KTSocketHandler extends SocketHandlerNio {
	/**
	 * Whether a complete request is pending for this handler.
	 */
	public boolean hasRequest();

	public int termainate();
}
