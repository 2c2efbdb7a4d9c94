/*
 * Runs a blocking TCP server on the RCS port (default 24044), using SSL when the
 * javax.net.ssl.keyStore system property is set. run loads properties and starts a fixed set of
 * RCSWorker threads. It then accepts connections forever, handing each socket to the first worker
 * in the static threads list, or to a newly started worker when that list is empty.
 */
package com.rentavo.kt.mcs.process;

import com.rentavo.m1.util.ClassProperties;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLServerSocketFactory;
import javax.net.ssl.SSLSocket;

import org.apache.log4j.Logger;

public class SmartEchoRCS implements Runnable {

	private static final Logger logger = Logger.getLogger(SmartEchoRCS.class);

	protected ClassProperties props;

	// idle worker threads
	static Vector<RCSWorker> threads = new Vector<RCSWorker>();

	// root of the HTTP server
	private File root;

	// timeout on client connections
	private int timeout 	= 0;

	// max # worker threads
	private int workers 	= 5;

	/**
	 * 스마트에코서버.
	 */
	private SmartEchoServer smartEchoServer;
	
	public SmartEchoRCS(SmartEchoServer smartEchoServer) {
		this.smartEchoServer = smartEchoServer;
	}
	
	/**
	 * 프로퍼티 로딩 - 타임아웃, 서버, 작업스레드 수.
	 */
	private void loadProps() {
		props = new ClassProperties("RCS");
		String r = props.getProperty("http.root", ".");

		// The configured root must exist, or an Error is thrown; the catch of Exception in run
		// does not handle an Error, so it leaves run.
		if (r != null) {
			root = new File(r);
			if (!root.exists())
				throw new Error(root + " doesn't exist as server root");
			}

		// make sure the root is set
		if (root == null) {
			// Fallback reached only when the property lookup yields null.
			root = new File(System.getProperty("user.dir"));
		}

		// set timeout on client connections. set to at least one second
		if (timeout <= 1000) {
			// With its initial value 0, timeout becomes 5000 here.
			timeout = 5000;
		}

		// set max number of worker threads. set to at least 5
		if (workers < 25) {
			// workers starts at 5, which is under 25, so five workers are started.
			workers = 5;
		}
	}
	
	public void run() {
		try {
			loadProps();

			int port = props.getProperty("port", 24044);

			// create worker threads
			for (int i = 0; i < workers; i++) {
				RCSWorker w = new RCSWorker();
				(new Thread(w, "worker #" + i)).start();
				threads.addElement(w);
			}

			// SSLServerSocketFactory.getDefault builds its keys from the standard javax.net.ssl
			// system properties.
			if (!System.getProperty("javax.net.ssl.keyStore", "").equals("")) {

				SSLServerSocketFactory sslserversocketfactory = (SSLServerSocketFactory) SSLServerSocketFactory
						.getDefault();

				SSLServerSocket ss = (SSLServerSocket) sslserversocketfactory
						.createServerSocket(port);

				System.out.println("start Secure-HTTP(S) service:" + port);

				while (true) {
					SSLSocket s = (SSLSocket) ss.accept();

					RCSWorker w = null;
					// The lock makes taking and removing the first idle worker one step against
					// other code using the same list.
					synchronized (threads) {
						if (threads.isEmpty()) {
							// No idle worker: a new one is created for this socket and started,
							// and it is not added to threads here.
							RCSWorker ws = new RCSWorker();
							ws.setSocket(s);
							(new Thread(ws, "additional worker")).start();
						} else {
							w = threads.elementAt(0);
							threads.removeElementAt(0);
							w.setSocket(s);
						}
					}
				} 
			} else {

				ServerSocket ss = new ServerSocket(port);

				System.out.println("start HTTP service:" + port);

				while (true) {

					Socket s = ss.accept();

					RCSWorker w = null;
					synchronized (threads) {
						if (threads.isEmpty()) {
							RCSWorker ws = new RCSWorker();
							ws.setSocket(s);
							(new Thread(ws, "additional worker")).start();
						} else {
							w = threads.elementAt(0);
							threads.removeElementAt(0);
							w.setSocket(s);
						}
					}
				}
			}
		} catch (Exception e) {
			logger.error("",e);
		}
	}
}
