/*
 * A pooled worker thread. Each worker waits on its own monitor until setSocket hands it a
 * connection. It then answers that one request, closes the socket and adds itself back to
 * SmartEchoRCS.threads, so it can be handed a socket again.
 */
package com.rentavo.kt.mcs.process;

import com.rentavo.m1.util.ClassProperties;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;

import org.apache.log4j.Logger;

/**
 * Serves one HTTP GET per connection from the files under RCS.http.root (the grant answers
 * catalogs/MAS/recommended/0 and catalogs/FUS-TCSMSG/recommended/0), then goes back to the idle
 * list of SmartEchoRCS.
 */
class RCSWorker implements Runnable {

	private static final Logger logger = Logger.getLogger(RCSWorker.class);

	private Socket socket = null;

	/**
	 * This runs on another thread than run. notify wakes run if it is waiting on this same
	 * monitor.
	 */
	synchronized void setSocket(Socket socket) {
		this.socket = socket;
		notify();
	}

	public void run() {
		while (true) {
			Socket s;
			synchronized (this) {
				// The loop re-checks after every wake-up, so a wake-up with no socket goes back to
				// waiting.
				while (socket == null) {
					try {
						wait();
					} catch (InterruptedException e) {
						// An interrupt ends the thread for good, without returning it to the list.
						return;
					}
				}
				s = socket;
				// Clearing the field makes the next pass of the loop wait for a fresh socket
				// instead of serving this one twice.
				socket = null;
			}
			serve(s);
			SmartEchoRCS.threads.addElement(this);
		}
	}

	private void serve(Socket s) {
		String line = null;
		String status = "404 Not Found";
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			line = in.readLine();
			// the headers, up to the blank line, are not used
			for (String h = line; h != null && !h.equals(""); h = in.readLine());
			// A connection closed before it sends a request line gives an empty array, so the
			// answer is a 404 with an empty body.
			String[] req = (line == null) ? new String[0] : line.split(" ");
			byte[] body = new byte[0];
			if (req.length > 1 && req[0].equals("GET")) {
				File root = new File(new ClassProperties("RCS").getProperty("http.root", ".")).getCanonicalFile();
				// The query string is dropped. Canonical paths resolve "..", so a request such as
				// "/../x" lands outside root and fails the check below.
				File f = new File(root, req[1].split("\\?")[0]).getCanonicalFile();
				// only files inside the root
				if (f.isFile() && f.toPath().startsWith(root.toPath())) {
					body = Files.readAllBytes(f.toPath());
					status = "200 OK";
				}
			}
			OutputStream out = s.getOutputStream();
			out.write(("HTTP/1.0 " + status + "\r\nContent-Type: text/xml\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes("UTF-8"));
			out.write(body);
			out.flush();
		} catch (IOException e) {
			logger.error("", e);
		} finally {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
		// This log line is written after the socket is closed, and line is null when nothing was
		// read.
		logger.info(s.getRemoteSocketAddress() + " " + line + " " + status);
	}
}
