/*
 * Serves one storage connection: reads a request header into a fixed buffer until the blank line,
 * takes Content-Length and the POST or PUT path from it, then keeps reading until the whole body
 * has arrived and answers with a 200 response carrying an XML "Uploaded" result for that path.
 * Body bytes are counted, not kept. Any I/O error, including end of stream, closes the socket and
 * ends the thread.
 */
package com.rentavo.kt.mcs.process;

import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Socket;

import org.apache.log4j.Logger;

class SmartEchoStoraceWorker implements Runnable {
	
	private static final Logger logger = Logger.getLogger(SmartEchoStorage.class);
	
	private Socket socket;
	private DataInputStream dis;
	private BufferedWriter dos;

	public SmartEchoStoraceWorker(Socket socket) throws IOException {
		this.socket = socket;
		this.dis = new DataInputStream(socket.getInputStream());
		this.dos = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
	}

	@Override
	public void run() {
		// Caps the header at 10240 bytes.
		byte[] headerbuf = new byte[10240];

		byte[] buf = new byte[4096];
		int len = 0;
		// totalLen counts header and body bytes together, so contentsLen is header length plus 4
		// plus body length: a blank line at i=200 with Content-Length 1000 gives 1204.
		int totalLen = 0;
		int contentsLen = 0;
		
		boolean finHeader = false;
		String path = "";
		
		while (true) {
			try {
				if (!finHeader) {
					len = dis.read(headerbuf, totalLen, headerbuf.length - totalLen);
					totalLen += len;
					// Rescans from the start after each read, so a terminator split across two
					// reads is still found.
					for (int i = 0; i < totalLen - 3; i++) {
						if (headerbuf[i] == '\r' && headerbuf[i+1] == '\n' && headerbuf[i + 2] == '\r' && headerbuf[i + 3] == '\n') {
							String header = new String(headerbuf, 0 , i);
							logger.info("HEADER :" + header);
							
							String[] headerlines = header.split("\r\n");
							for (String line : headerlines) {
								String hfield = "Content-Length";
								if (line.startsWith(hfield + ": ")) {
									// Without a Content-Length line, contentsLen stays 0 and the
									// reply is sent as soon as the header ends.
									contentsLen = Integer.parseInt(line.substring(hfield.length()+2).trim()) + i + 4;
								}
								if (line.startsWith("POST")) {
									// Takes the text between "POST " and "HTTP": "POST /a/b
									// HTTP/1.1" yields "/a/b".
									path = line.substring(5, line.indexOf("HTTP")).trim();
								}
								if (line.startsWith("PUT")) {
									path = line.substring(4, line.indexOf("HTTP")).trim();
								}
							}
							finHeader = true;
							break;
						}
					}
				} else {
					len = dis.read(buf);
					totalLen += len;
				}

				// the peer closed the stream (no more data will arrive), or a header filled headerbuf
				// without its blank line (nothing more can be read into it)
				if (len <= 0) {
					throw new IOException("Connection closed by peer");
				}

				if (finHeader) {
					if (totalLen >= contentsLen) {
						StringBuilder sb = new StringBuilder();
						sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>")
							.append("<FUP method=\"POST\">")
							.append("<Path>").append(path).append("</Path>")
							.append("<Result>0</Result>")
							.append("<Message>Uploaded</Message>")
							.append("</FUP>");
						String ret = sb.toString();
						System.out.println(ret);
						
						dos.write("HTTP/1.1 200 OK");
						dos.write("\r\n");
						// Counts bytes in the platform default charset, the same one the
						// OutputStreamWriter encodes with.
						dos.write("Content-Length: " + ret.getBytes().length);
						dos.write("\r\n");
						dos.write("\r\n");
						dos.write(ret);
						dos.flush();
						dos.close();
					}
				}
			} catch (IOException e) {
				logger.info("Connection Closed");
				try {
					socket.close();
				} catch (IOException e2) {}
				return;
			}
			
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				logger.error("", e);
			}
		}
	}
}
