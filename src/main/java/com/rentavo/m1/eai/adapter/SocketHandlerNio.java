package com.rentavo.m1.eai.adapter;

import com.rentavo.m1.frwx.xconn.XSource;
import com.rentavo.m1.frwx.xconn.XTarget;

import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * One socket session as the selector loops drive it: bind on connect/accept, handleInput per read
 * chunk (&lt; 0 closes), chanceWrite when it may write (true: it sent), writable while no ack is
 * awaited, checkSession (&lt; 0: dead), close after the channel is closed.
 */
public interface SocketHandlerNio {
	int bind(String configTag, SocketChannel sc, XSource source, XTarget target);

	int handleInput(SocketChannel sc, ByteBuffer buf);

	boolean chanceWrite(SocketChannel sc);

	boolean writable();

	int checkSession(SocketChannel sc);

	int close();
}
