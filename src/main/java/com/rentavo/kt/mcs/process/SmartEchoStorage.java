/*
 * Listens on the STORAGE port (default 24046) and hands each accepted socket to a new
 * SmartEchoStoraceWorker thread. A failure on one connection is logged and accepting continues;
 * failing to open the listening socket logs the error and ends run.
 */
package com.rentavo.kt.mcs.process;

import com.rentavo.m1.util.ClassProperties;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.log4j.Logger;

public class SmartEchoStorage implements Runnable {

	private static final Logger logger = Logger.getLogger(SmartEchoStorage.class);
	
	protected ClassProperties props = null;
	protected int port;

	private SmartEchoServer smartEchoServer;
	
	public SmartEchoStorage(SmartEchoServer smartEchoServer) {
		props = new ClassProperties("STORAGE");
		port = props.getProperty("port", 24046);
		
		this.smartEchoServer = smartEchoServer;
	}
	
	@Override
	public void run() {
		ServerSocket serverSocket;
		try {
			serverSocket = new ServerSocket(port);
			while (true) {
				try {
					Socket accept = serverSocket.accept();

					Thread thread = new Thread(new SmartEchoStoraceWorker(accept));
					thread.start();

					logger.info("소켓 접속. " + accept.getRemoteSocketAddress());
				} catch (Exception e) {
					logger.error("", e);
				}
			}
		} catch (IOException e) {
			logger.error("", e);
		}
	}
}
