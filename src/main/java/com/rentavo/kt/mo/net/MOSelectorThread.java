/*
 * Keeps one long-lived, non-blocking TCP session to a server whose address comes from a short
 * blocking grant exchange. config must run before the thread starts; it loads the host, port,
 * login credentials, an optional proxy and a file-queue name. run calls grant for a server
 * address, connects a non-blocking channel to it and drives a selector loop. Once the connect
 * finishes, that loop binds a socket handler to the channel and feeds it reads, write chances and
 * session checks, and it reconnects every five seconds while no channel is registered. shutdown
 * stops the loop from another thread, then closes each channel and the selector.
 */
package com.rentavo.kt.mo.net;

import com.rentavo.kt.mo.Constants;
import com.rentavo.kt.mo.net.msg.MSG_GRANT_REQ;
import com.rentavo.kt.mo.net.msg.MSG_GRANT_RES;
import com.rentavo.kt.util.KTProperties;
import com.rentavo.m1.eai.adapter.SocketHandlerNio;
import com.rentavo.m1.frwx.xconn.XSource;
import com.rentavo.m1.frwx.xconn.XTarget;
import com.rentavo.m1.frwx.xconn.target.FileQTarget;
import com.rentavo.m1.ipc.NonstopQ;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Date;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MOSelectorThread extends Thread {

	/**
	 * Size of the one direct buffer that run reuses for every channel's reads, so each read hands
	 * the handler at most 10240 bytes.
	 */
	private static int BUFFER_SIZE = 1024 * 10;
	KTProperties props = null;
	String patAccept="*", patReject="*";
	NonstopQ nstpQ = null;
	Selector selector = null;
	Log logger = LogFactory.getLog(this.getClass());
	String configTag = "default";
	String host = "";
	int port = -1;
	String qnmRcv = "noname";

	/**
	 * Written by shutdown on another thread and read by run on each pass. Being volatile makes the
	 * change visible, so the loop ends within about one select timeout.
	 */
	volatile boolean isRun=true;

	XSource source = null;

	String loginID = "unknown";
	String loginPwd = "unknown";

	/**
	 * Request and response objects reused for each grant. Connect handling later reads the bind ID
	 * from whatever response the latest grant left in gres.
	 */
	MSG_GRANT_REQ greq = new MSG_GRANT_REQ();
	MSG_GRANT_RES gres = new MSG_GRANT_RES();
	
	/**
	 * When non-empty, this host replaces both the grant host and the granted server address, so
	 * every connection goes to it on the original ports.
	 */
	String proxy = "";

	/**
	 * Clears the run flag and waits up to 1 s for run to leave its loop. It then cancels each
	 * registered key and closes its channel and socket before closing the selector. An IOException
	 * on one channel is printed, and the remaining channels still close.
	 */
	public void shutdown() {
		isRun = false;

		try {
			join(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		if (selector != null) {
			Iterator itor = selector.keys().iterator();
			while (itor.hasNext()) {
				SelectionKey selectionKey = (SelectionKey) itor.next();
				SocketChannel sc = (SocketChannel) selectionKey.channel();
				selectionKey.cancel();
				try {
					System.out.println(sc.socket().getRemoteSocketAddress()
							+ " closed.");
					Socket sock = sc.socket();
					sc.close();
					sock.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			try {
				selector.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		System.out.println("소켓셀렉터 종료.");
	}

	/**
	 * Must run before start, since run reads the host, port, credentials and queue name set here.
	 * A missing or non-numeric port makes parseInt throw NumberFormatException; otherwise the
	 * method returns true.
	 */
	public boolean config(String configTag, Dictionary context) {

		this.configTag = configTag;
		this.props = new KTProperties(this, configTag);
		host = (String) context.get("host");
		port = Integer.parseInt((String) context.get("port"));
		loginID = props.getProperty("loginid", "unknown");
		loginPwd = props.getProperty("loginpwd", "unknown");
		proxy = props.getProperty("proxy", "");
		// Queue name handed to each FileQTarget created when a connection completes; it defaults
		// to an empty string.
		qnmRcv = props.getProperty("fileQueue", "");

		return true;
	}

	/**
	 * Makes a one-shot blocking exchange. It sends the request, reads the whole reply of
	 * res.getSize() bytes, and parses it. The connect waits at most 2 s and each read 3 s. Returns
	 * true only when the result is 0, and false on any IOException (an early end of stream or a
	 * timeout included).
	 */
	public boolean grant(String host, int port, MSG_GRANT_REQ req,
			MSG_GRANT_RES res) {
		Socket s = new Socket();

		// With a proxy set, the grant exchange itself goes to the proxy on the given port.
		if(!proxy.equals("")) {
			warn("Proxy is set " + host +"->" + this.proxy +":" + port);
			host = proxy;
		}
		
		try {
			byte[] reqBytes = new byte[req.getSize()];
			byte[] resBytes = new byte[res.getSize()];

			req.toBytes(reqBytes, 0);
			
			s.connect(new InetSocketAddress(host, port), 2000);
			s.setSoTimeout(3000);
			s.getOutputStream().write(reqBytes);

			new DataInputStream(s.getInputStream()).readFully(resBytes);

			// res is filled even when its result is non-zero, so callers can still read it after a
			// false return.
			res.fromBytes(resBytes, 0);

			s.close();
			info("GRANT host:port=" + res.getServerIP() + ":" + res.getPort()
					+ " id=" + res.getBindID());
			// Rewrites the granted address so the session channel that run opens also goes through
			// the proxy, on the granted port.
			if(!proxy.equals("")) {
				warn("Proxy is set " + res.getServerIP() +"->" + this.proxy +":" + res.getPort()+ res.getBindID());
				res.setServerIP(proxy);
			}

			return (res.getResult() == 0);
		} catch (IOException e) {
			e.printStackTrace();
			try {
				s.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return false;
	}

	public void run() {

		super.run();

		ByteBuffer sharedBuffer = ByteBuffer.allocateDirect(BUFFER_SIZE);
		KTProperties props = new KTProperties(this, configTag);

		// The configured MaxSessions is read and then overridden, so the initial loop and the
		// reconnect check both work with exactly one session.
		int mxSessions = props.getProperty("MaxSessions", 1);
		int readBytes = -1;
		int s;
		mxSessions = 1;

		info("STARTING... "+ configTag + " " + port+ " >>>>>");

		// Maps each connected channel to its handler. Entries are added only when finishConnect
		// succeeds and removed when the channel closes.
		Hashtable<SocketChannel,SocketHandlerNio> sockHandlers = new Hashtable<SocketChannel,SocketHandlerNio>(200);

		try {
			selector = Selector.open();

			for (s = 0; s < mxSessions; s++) {
				greq.setLoginID(loginID);
				greq.setMsgID(Constants.MID_GRANT_REQ);

				// A failed grant leaves no key registered, and the reconnect check below picks
				// that up after five seconds.
				if (grant(host, port, greq, gres)) {
					SocketChannel sc = SocketChannel.open();
					sc.configureBlocking(false);
					InetSocketAddress inetSocketAddress = new InetSocketAddress(
							gres.getServerIP().trim(), gres.getPort());
					sc.connect(inetSocketAddress);
					// The key is registered for connect, write and read at once. The read and
					// write branches below skip it until the channel reports that it is connected.
					sc.register(selector, SelectionKey.OP_CONNECT
							| SelectionKey.OP_WRITE | SelectionKey.OP_READ);
				}
			}
		} catch (IOException e) {
			// An IOException here, such as from opening the selector or starting the connect, ends
			// the thread with no retry.
			System.err.println("시스템 설정이나 연결할 수 없는 상태 입니다." + e.getMessage());
			return;
		}


		// Set after the first attempt, so the first reconnect waits more than 5000 ms.
		long finalReconnect = System.currentTimeMillis();
		try {
			while (isRun) {
				// Waits at most 200 ms; a zero count takes the idle branch.
				int count = selector.select(200);
				boolean ioHappens = false;
				SelectionKey selectionKey;
				Iterator itor;
				SocketHandlerNio sch;

				// selector.keys still holds a cancelled key until the next select deregisters it.
				// A channel closed in one pass therefore keeps blocking reconnect until at least
				// the following pass.
				if (selector.keys().size() < mxSessions
						&& (System.currentTimeMillis() - finalReconnect) > 5000) {
					finalReconnect = System.currentTimeMillis();
					info("TRYING TO RECONNECT........" + host
							+ ":" + port + " " + new Date());

					greq.setLoginID(loginID);
					greq.setMsgID(Constants.MID_GRANT_REQ);
					// grant blocks this loop for up to 2 s to connect, plus up to 3 s for each
					// read of the reply.
					if (grant(host, port, greq, gres)) {
						SocketChannel sc = SocketChannel.open();
						sc.socket().setKeepAlive(true);
						sc.configureBlocking(false);
						InetSocketAddress inetSocketAddress = new InetSocketAddress(
								gres.getServerIP().trim(), gres.getPort());
						try {
							sc.connect(inetSocketAddress);
							sc.register(selector, SelectionKey.OP_CONNECT
									| SelectionKey.OP_WRITE | SelectionKey.OP_READ);
						} catch (Exception ex) {
							ex.printStackTrace();
							try {
								sc.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}

				if (count != 0) {

					// Shared by all keys in this pass: once one handler's chanceWrite returns
					// false, later keys in the same pass get no write chance.
					boolean pollingFileQ = true;
					long now = System.currentTimeMillis();

					Set keySet = selector.selectedKeys();

					itor = keySet.iterator();

					int ch = 0;
					while (itor.hasNext()) {
						readBytes = -1;
						selectionKey = (SelectionKey) itor.next();
						// The key must be removed from the selected set; otherwise it stays there
						// and is handled again after the next select.
						itor.remove();


						SocketChannel socketChannel = (SocketChannel) selectionKey
								.channel();

						if (selectionKey.isValid() && socketChannel.isConnected()
								&& selectionKey.isReadable()) {
							ioHappens = true;
							sharedBuffer.clear();
							try {
								// Reads until the channel has nothing more (0) or reaches end of
								// stream (-1). Each chunk is flipped and handed to the handler,
								// and the bytes are dropped if no handler is bound yet.
								while ((readBytes = socketChannel
										.read(sharedBuffer)) > 0) {
									sharedBuffer.flip();
									sch = sockHandlers.get(socketChannel);
									// A negative return from handleInput is treated like end of
									// stream and closes the session.
									if (sch != null
											&& sch.handleInput(socketChannel,
													sharedBuffer) < 0) {
										readBytes = -1;
										break;
									}
									sharedBuffer.clear();
								}
							} catch (IOException e) {
								System.err.println("Error reading bytes");
								e.printStackTrace();
								selectionKey.cancel();
								readBytes = -1;
							}

							// Closes the channel, drops its map entry, closes the handler and
							// cancels the key. The continue then skips the write and connect
							// checks for the dead key.
							if (readBytes < 0) {
								try {
									error("Closing...");
									sch = sockHandlers.get(socketChannel);
									socketChannel.close();
									sockHandlers.remove(socketChannel);
									if (sch != null) {
										sch.close();
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
								selectionKey.cancel();
								continue;
							}
						}

						if (pollingFileQ && readBytes <= 0
								&& selectionKey.isValid()
								&& socketChannel.isConnected()
								&& selectionKey.isWritable()) {

							// Writing is tried only while the handler reports writable; otherwise
							// checkSession decides whether the session must close.
							sch = sockHandlers.get(socketChannel);
							if (sch != null && sch.writable()) {
								pollingFileQ = sch.chanceWrite(socketChannel);
								if (pollingFileQ)
									ioHappens = true;
								// Once the handler has nothing more to send and awaits no ack, the key is
								// narrowed to read interest; the idle branch below gives write interest back.
								if (!pollingFileQ && sch.writable())
									selectionKey.interestOps(SelectionKey.OP_READ);
							}
							else if (sch != null
									&& sch.checkSession(socketChannel) < 0) {
								// Same teardown as on a read failure, except the socket is closed
								// too. The next key is taken even when closing throws.
								try {
									error(socketChannel.socket()
											.getRemoteSocketAddress() + " closing .by checkSession." );
									Socket sock = socketChannel.socket();
									socketChannel.close();
									sock.close();

									selectionKey.cancel();
									sockHandlers.remove(socketChannel);
									sch.close();
									continue;

								} catch (IOException e) {
									e.printStackTrace();
									continue;
								}
							}
						}

						// The connect check runs last, so in the pass where a connect completes,
						// the read and write branches saw the channel as unconnected and did
						// nothing. Setting the system property m1.nio.useConnectionPending to
						// false drops the isConnectionPending requirement.
						if (selectionKey.isValid()
								&& selectionKey.isConnectable()
								&& (System.getProperty(
										"m1.nio.useConnectionPending", "true")
										.equals("false") || socketChannel
										.isConnectionPending())) {
							try {
								if (socketChannel.finishConnect()) {
									System.out.println("connected! "
											+ sockHandlers.size() + " +1 << "
											+ socketChannel.socket()
													.getRemoteSocketAddress());

									// Each completed connection gets a new FileQTarget on the
									// configured queue name and a new handler from
									// newSocketHandler.
									XTarget target = new FileQTarget();
									target.init(qnmRcv);

									SocketHandlerNio sockhdlr = null;
									sockhdlr = newSocketHandler(configTag);
									if (sockhdlr instanceof MOSocketHandler) {
										MOSocketHandler mohdlr = (MOSocketHandler) sockhdlr;
										mohdlr.loginID = loginID;
										// The bind ID comes from the latest grant response held in
										// gres.
										mohdlr.bindID = gres.getBindID();
										mohdlr.loginPwd = loginPwd;
									}

									sockhdlr.bind(configTag, socketChannel,
											source, target);
									sockHandlers.put(socketChannel, sockhdlr);
									// The idle branch reaches the handler through this attachment.
									selectionKey.attach(sockhdlr);
								} else {
									error("connect failed! "
											+ socketChannel.socket()
													.getRemoteSocketAddress());
								}
							} catch (ConnectException ex) {
								// A refused connect cancels the key and closes the channel. With
								// no key left, the reconnect check retries after five seconds.
								error("cancel the key; "
										+ socketChannel.socket()
												.getRemoteSocketAddress());
								selectionKey.cancel();
								try {
									socketChannel.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
								ex.printStackTrace();
							} catch (Exception ex) {
								error("finishConnect unknown exception(cable disconn) "
										+ socketChannel.socket()
												.getRemoteSocketAddress());
								selectionKey.cancel();
								try {
									socketChannel.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
								ex.printStackTrace();
							}
						}

						ch++;
					}
				} else {
					// Runs when select() timed out with nothing ready. It gives each key's
					// attached handler a chance to write, and write interest again while it has more
					// to send or awaits an ack; keys with no attachment are skipped.
					debug("셀렉터 타임아웃/LINK 점검");
					itor = selector.keys().iterator();
					while (itor.hasNext()) {
						selectionKey = (SelectionKey) itor.next();
						SocketChannel socketChannel = (SocketChannel) selectionKey
								.channel();
						// The cast requires every attached handler to be an MOSocketHandler,
						// including any made by an overriding newSocketHandler.
						sch = (MOSocketHandler) selectionKey
								.attachment();
						if (sch == null)
							continue;
						if (sch.chanceWrite(socketChannel) || !sch.writable())
							selectionKey.interestOps(selectionKey.interestOps() | SelectionKey.OP_WRITE);
					}
				}

				// Keys with write interest are usually ready, so select tends to return at once.
				// This 10 ms sleep keeps the loop from spinning in passes with no read and no
				// successful write.
				if (false == ioHappens) {
					try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (IOException e) {
			System.err.println("Error during select()");
			e.printStackTrace();
			// Any IOException from the selector loop ends the whole JVM, not just this thread.
			System.exit(-1);
		}
	}
	/**
	 * Factory hook for subclasses, called once for each completed connection. A returned handler
	 * that is not an MOSocketHandler gets no login, password or bind ID set.
	 */
	protected SocketHandlerNio newSocketHandler(String configTag) {
		return new MOSocketHandler();
	}

	/**
	 * Unlike the other wrappers, this one passes the message on without the configTag prefix.
	 */
	public void debug(Object message, Throwable cause) {
		logger.debug(message, cause);
	}

	/**
	 * Each wrapper below prefixes the message with configTag, so each log line shows which
	 * configuration produced it.
	 */
	public void debug(Object message) {
		logger.debug(configTag+":"+message);
	}

	public void error(Object message, Throwable cause) {
		logger.error(configTag+":"+message, cause);
	}

	public void error(Object message) {
		logger.error(configTag+":"+message);
	}

	public void fatal(Object message, Throwable cause) {
		logger.fatal(configTag+":"+message, cause);
	}

	public void fatal(Object message) {
		logger.fatal(configTag+":"+message);
	}

	public void info(Object message, Throwable cause) {
		logger.info(configTag+":"+message, cause);
	}

	public void info(Object message) {
		logger.info(configTag+":"+message);
	}

	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}

	public boolean isErrorEnabled() {
		return logger.isErrorEnabled();
	}

	public boolean isFatalEnabled() {
		return logger.isFatalEnabled();
	}

	public boolean isInfoEnabled() {
		return logger.isInfoEnabled();
	}

	public boolean isTraceEnabled() {
		return logger.isTraceEnabled();
	}

	public boolean isWarnEnabled() {
		return logger.isWarnEnabled();
	}

	public void trace(Object message, Throwable cause) {
		logger.trace(configTag+":"+message, cause);
	}

	public void trace(Object message) {
		logger.trace(configTag+":"+message);
	}

	public void warn(Object message, Throwable cause) {
		logger.warn(configTag+":"+message, cause);
	}

	public void warn(Object message) {
		logger.warn(configTag+":"+message);
	}
}
