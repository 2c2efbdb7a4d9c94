/*
 * Obtains a server host and port, either straight from configuration or from one or more grant
 * servers through GrantHttp, then opens a non-blocking SocketChannel to it and services that
 * channel from a single Selector loop. config must run before the thread starts, because run reads
 * props, source and the grant settings that config fills in. When a connect completes, a handler
 * built by reflection from the kt.class system property is bound to the channel together with a
 * new XTarget. The loop then passes reads to handleInput and drives writes through chanceWrite.
 * With MASWithoutGrant set, statusSecondaryGranting switches between the direct address and the
 * grant route as connects fail or succeed, and shutdown stops the loop and closes every registered
 * channel and the selector.
 */
package com.rentavo.kt.mcs.net;

import com.rentavo.kt.mcs.msg.RESSVR_RES;
import com.rentavo.kt.mo.net.msg.MSG_GRANT_REQ;
import com.rentavo.kt.mo.net.msg.MSG_GRANT_RES;
import com.rentavo.kt.util.KTProperties;
import com.rentavo.m1.frwx.xconn.XSource;
import com.rentavo.m1.frwx.xconn.XTarget;
import com.rentavo.m1.ipc.IPCAlert;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.channels.UnresolvedAddressException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Dictionary;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * 
 * grant 서버에서 받은 접속 정보로 소켓을 연결하고 셀렉터로 입출력을 처리하는 Thread Class
 * 
 */
public class MCSSelectorThread extends Thread {

	/**
	 * These statuses matter only when bWithoutGrant is set. INIT and OFF make grantSmart return
	 * the direct address, and ON makes it ask the grant server.
	 */
	private static final int STATUS_SECONDARY_GRANT_INIT = 0; //초기상태 (초기기동시)
	private static final int STATUS_SECONDARY_GRANT_ON = 1; //보조공용접속 작동중 
	private static final int STATUS_SECONDARY_GRANT_OFF = 2; //보조공용접속 해제중
	
	/**
	 * Size in bytes of the one direct buffer that run reuses for every read: 10 * 1024 = 10240.
	 */
	private static final int BUFFER_SIZE = 10 * 1024;

	/**
	 * When true, createDBXTarget returns a CmdLineTarget instead of calling the handler class.
	 */
	private boolean bCmdLineMode = false;
	KTProperties props = null;
	String patAccept = "*";
	String patReject = "*";
	Selector selector = null;

	Logger logger = Logger.getRootLogger();
	String configTag = "default";

	String grantURL = "http://203.0.113.10/catalogs/MAS/recommended/0";
	int grantPort = 80;
	String directHost = "203.0.113.10";
	int directPort = 80;
	/**
	 * Read by grantSmart and changed by the connect outcome handling in run, both on this thread.
	 */
	int statusSecondaryGranting = STATUS_SECONDARY_GRANT_INIT;

	boolean bWithoutGrant = false;
	boolean multiGrantHostMode = false;
	/**
	 * Filled in config, either by splitting grantURL on commas or from the context's "host" entry.
	 * It is read only in multi-grant mode.
	 */
	ArrayList<String> grantHostInfoList = null;
	boolean multiGrantHostAlram = false;
	
	/**
	 * An empty proxyHost means no proxy is used. Otherwise run replaces the granted host and port
	 * with these two values before connecting.
	 */
	String proxyHost = "";
	String proxyPort = "";

	String qnmSnd = "noname";
	/**
	 * Queue name handed to createDBXTarget and XTarget.init for each new connection. It is set
	 * from the "fileQueue" property.
	 */
	String qnmRcv = "noname";

	/**
	 * Volatile so that the false written by shutdown on another thread is seen by the loop in run.
	 */
	volatile boolean isRun = true;
	XSource source = null;

	boolean tcpNoDelay = true;
	/**
	 * Milliseconds. Applied only to sockets opened by the reconnect branch of run.
	 */
	int soTimeout = 10000;
	MSG_GRANT_REQ greq = new MSG_GRANT_REQ();
	MSG_GRANT_RES gres = new MSG_GRANT_RES();
	
	/**
	 * Time in milliseconds of the most recent chanceWrite call that returned true.
	 */
	long lastSubmit = System.currentTimeMillis();

	public MCSSelectorThread() {

	}

	public MCSSelectorThread(boolean bCmdLine) {
		bCmdLineMode = bCmdLine;
	}

	public String getConfigTag() {
		return configTag;
	}

	/**
	 * Clears isRun, then waits up to 1000 ms for this thread to end. The keys, channels and
	 * selector are closed afterwards whether or not it has ended.
	 */
	public void shutdown() {
		isRun = false;
		try {
			this.join(1000);
		} catch (InterruptedException e1) {
			error("shutdown", e1);
		}

		if (selector != null) {
			Iterator itor = selector.keys().iterator();
			while (itor.hasNext()) {
				SelectionKey selectionKey = (SelectionKey) itor.next();
				SocketChannel sc = (SocketChannel) selectionKey.channel();
				// Each key is cancelled and any attached handler terminated before its channel is
				// closed. Keys with no attachment, such as a connect still pending, only have
				// their channel closed.
				selectionKey.cancel();
				KTSocketHandler shdlr = (KTSocketHandler) selectionKey
						.attachment();
				if (shdlr != null) {
					shdlr.termainate();
				}
				try {
					info(sc.socket().getRemoteSocketAddress() + " closed.");
					Socket sock = sc.socket();
					sc.close();
					sock.close();
				} catch (IOException e) {
					error("close", e);
				}
			}

			try {
				selector.close();
			} catch (IOException e) {
				error("select close", e);
			}
		}
		info("\uc18c\ucf13\uc140\ub809\ud130 \uc885\ub8cc.");
	}

	/**
	 * 설정 처리 메소드.
	 * 
	 * @param configTag
	 * @param context
	 * @return init 성공 여부 리턴
	 */
	public boolean config(String configTag, Dictionary context) {
		// Settings for configTag are read from a KTProperties layered on the context's
		// "parentProperties". With MASWithoutGrant, the context host and port are the direct
		// address and grantURL comes from properties. Otherwise the context host is the grant URL,
		// or in multi-grant mode a list of grant URLs. The method returns true on every path that
		// does not throw.
		this.configTag = configTag;

		props = new KTProperties(this, configTag, (KTProperties) (context
				.get("parentProperties")));

		qnmRcv = props.getProperty("fileQueue", "");

		soTimeout = props.getProperty("soTimeout", soTimeout);

		// This source is passed to every handler bind in run.
		source = (XSource) context.get("source");

		// init grant parameters
		bWithoutGrant = Boolean.parseBoolean(
			props.getProperty(
				"MASWithoutGrant",
				System.getProperty("MASWithoutGrant", "false")
			)
		);
		
		// Boolean.parseBoolean returns true only for "true" in any letter case, so multi-grant
		// mode stays off unless the property is set.
		multiGrantHostMode = Boolean.parseBoolean(props.getProperty("multiGrantHostMode", ""));
		multiGrantHostAlram = Boolean.parseBoolean(
			props.getProperty(
				"multiGrantHostAlram", 
				System.getProperty("multiGrantHostAlram", "false")
			)
		);
		
		// "MASWithoutGrant"설정이 적용시에는 공용접속 시도하기 전에 먼저 직접접속 시도 하도록 한다.
		if (bWithoutGrant) {			
			this.directHost = (String) context.get("host");
			Object op = context.get("port");
			// A missing port entry falls back to 80. A non-numeric one throws
			// NumberFormatException out of config.
			this.directPort = Integer.parseInt(op != null ? op.toString() : "80");
			
			this.grantURL = props.getProperty("grantURL", grantURL);
			this.grantPort = props.getProperty("grantPort", grantPort);
			// With multiGrantHostMode, grantURL is the comma list of grant servers tried in turn.
			this.grantHostInfoList = new ArrayList<String>(Arrays.asList(grantURL.split(",")));
		} else {
			// In multi-grant mode the context "host" entry is cast to ArrayList<String>. grantPort
			// is fixed at 80 and, in this code, appears only in log text.
			if(multiGrantHostMode){
				// 여러 grant서버 목록을 받아 순서대로 시도한다.
				this.grantHostInfoList = (ArrayList<String>) context.get("host");
				this.grantPort = 80;
			}else{
				this.grantURL = (String) context.get("host");
				Object op = context.get("port");
				this.grantPort = Integer.parseInt(op != null ? op.toString() : "80");
			}
		}
		
		// Applied to every channel before it connects.
		tcpNoDelay = props.getProperty("tcpNoDelay", tcpNoDelay);
		
		proxyHost = props.getProperty("proxyHost", "");
		proxyPort = props.getProperty("proxyPort", "");

		return true;
	}

	/**
	 * Fills the given gres with a host and port and returns whether it did; this parameter hides
	 * the field of the same name. Direct mode with status INIT or OFF returns the configured
	 * address without any network call. Multi-grant mode calls GrantHttp.grant on each URL in list
	 * order and stops at the first success. For example, with three URLs where the first two fail,
	 * index 1 and 2 log "NEXT" and index 3 breaks with bOK true.
	 */
	boolean grantSmart(RESSVR_RES gres) {
		boolean bOK = false;

		if(bWithoutGrant && (statusSecondaryGranting == STATUS_SECONDARY_GRANT_OFF
				|| statusSecondaryGranting == STATUS_SECONDARY_GRANT_INIT
			) ) { 
			info("TRYING TO CONNECT........" + directHost + ":" + directPort + " " + new Date());
			gres.setHost(directHost);
			gres.setPort("" + directPort);
			return true;
		} 
		
		if(multiGrantHostMode) {
			// MULTIPLE GRANT HOST MODE
			info("MULTIPLE GRANT CONNECT MODE... START!");
			
			if(grantHostInfoList.size() > 0) {
				int index = 0;
				for(String hostUrl : grantHostInfoList) {
					index ++;
					info("TRYING TO GRANT...... @index=[" + index + "/" + grantHostInfoList.size() + "] @grantHost=[" + hostUrl + "] "  + new Date());
					bOK = GrantHttp.grant(hostUrl, gres);
					
					if(bOK) {
						info("TRYING TO CONNECT........" + gres.getHost() + ":" + gres.getPort() + " " + new Date());
						break;
					}else if(grantHostInfoList.size() == index) {
						error("[ERR] INVALIED MULTIPLE GRANT HOST INFO. RETRY....");
						
						if(multiGrantHostAlram) {
							IPCAlert.alertWithInterval("["+ this.getConfigTag(), "] KT GRANT\uc11c\ubc84 \uc811\uc18d\uc624\ub958..");
						}
						
						return false;
					}
					
					fatal("FAIL TO CONNECT FROM GRANT, NEXT!");
				}
			}else {
				error("[ERR] INVALIED HOST INFO. hostInfo=" + grantHostInfoList);
				return false;
			}
			
		}else {
			info("TRYING TO GRANT ........" + grantURL + ":" + grantPort + " " + new Date());
			bOK = GrantHttp.grant(grantURL, gres);
			
			if(!bOK){
				// Setting OFF makes the next grantSmart call return the direct address.
				if(bWithoutGrant){
					info("grant\uc11c\ubc84 \uc5f0\uacb0 \uc2e4\ud328, \uc9c1\uc811\uc5f0\uacb0 \uc2dc\ub3c4........" + grantURL + " " + new Date());
					statusSecondaryGranting = STATUS_SECONDARY_GRANT_OFF; //공용접속 OFF상태로 전환
				}
			}else{
				info("TRYING TO CONNECT........" + gres.getHost() + ":" + gres.getPort() + " " + new Date());
			}
		}
		
		return bOK;
	}

	/**
	 * Runs an initial connect, then loops until isRun is false: reconnecting when no channel is
	 * registered, sleeping when the selector is empty, and otherwise handling timeouts, reads,
	 * writes and connect completion.
	 */
	@Override
	public void run() {
		super.run();

		// The buffer is local to run and reused for every read, one key at a time. It is cleared
		// before each use.
		ByteBuffer sharedBuffer = ByteBuffer.allocateDirect(BUFFER_SIZE);

		int mxSessions = props.getProperty("MaxSessions", 1);
		int reconnectInterval = props.getProperty("reconnectInterval", 10000);
		// Fixed at 1 whatever MaxSessions says, so at most one channel is kept registered.
		mxSessions = 1;

		try {
			selector = Selector.open();

			// If the grant or connect fails here, no key is left, and the reconnect branch of the
			// loop retries once reconnectInterval has passed.
			for (int s = 0; s < mxSessions; s++) {

				RESSVR_RES gres = new RESSVR_RES("");

				boolean result = this.grantSmart(gres);

				if (result) {
					// The proxy replaces host and port only after a successful grant, so the grant
					// step still runs.
					if(!proxyHost.equals("")){
						gres.setHost(proxyHost);
						gres.setPort(proxyPort);
						info("TRYING TO CONNECT(Proxy)......" + gres.getHost() + ":"
								+ gres.getPort() + " " + new Date());
					}
					
					SocketChannel sc = SocketChannel.open();

					try {
						sc.configureBlocking(false);
						InetSocketAddress inetSocketAddress = new InetSocketAddress(
								gres.getHost().trim(), Integer.parseInt(gres
										.getPort()));

						sc.socket().setTcpNoDelay(tcpNoDelay);

						// A non-blocking connect normally returns at once. Completion is reported
						// later as OP_CONNECT and finished in the loop.
						sc.connect(inetSocketAddress);
						sc.register(selector, SelectionKey.OP_CONNECT);
					} catch (IOException | UnresolvedAddressException e) {
						// A connect that fails at once (unknown host, unreachable network) is
						// retried by the reconnect below, as a failed grant is.
						error("connect failed! " + gres.getHost() + ":" + gres.getPort(), e);
						try {
							sc.close();
						} catch (IOException e1) {
							error("close", e1);
						}
					}

				}
			}

		} catch (IOException e) {
			error("\uc2dc\uc2a4\ud15c \uc124\uc815\uc624\ub958 \ub4f1\uc73c\ub85c \uc5f0\uacb0\ud560 \uc218 \uc5c6\ub294 \uc0c1\ud0dc \uc785\ub2c8\ub2e4." + e.getMessage(), e);
			// If Selector.open or SocketChannel.open throws, the thread ends without entering the
			// loop.
			return;
		}
		long finalReconnect = System.currentTimeMillis();

		try {
			while (isRun) {

				// For example, with the default reconnectInterval of 10000, a channel closed at
				// t=0 (which sets finalReconnect) is replaced no sooner than t=10001.
				if (selector.keys().size() < mxSessions
						&& System.currentTimeMillis() - finalReconnect > reconnectInterval) {
					// The timer is reset before the attempt, so a failed grant or connect also
					// waits a full interval.
					finalReconnect = System.currentTimeMillis();

					RESSVR_RES gres = new RESSVR_RES("");
					boolean result = this.grantSmart(gres);

					SocketChannel sc = null;
					if (result) {
						if(!proxyHost.equals("")){
							gres.setHost(proxyHost);
							gres.setPort(proxyPort);
							info("TRYING TO RECONNECT(Proxy)......" + gres.getHost() + ":" + gres.getPort() + " " + new Date());
						}
						
						sc = SocketChannel.open();
						try {
							sc.configureBlocking(false);

							InetSocketAddress inetSocketAddress = new InetSocketAddress(
									gres.getHost().trim(), Integer.parseInt(gres
											.getPort()));

							sc.socket().setTcpNoDelay(tcpNoDelay);
							sc.socket().setSoTimeout(soTimeout);
						
							sc.connect(inetSocketAddress);
							sc.register(selector, SelectionKey.OP_CONNECT);
						} catch (IOException | UnresolvedAddressException e) {
							// The next reconnect comes reconnectInterval later.
							error("connect failed! " + gres.getHost() + ":" + gres.getPort(), e);
							try {
								sc.close();
							} catch (IOException e1) {
								error("close", e1);
							}
						}

					}
				}

				if (selector.keys().size() == 0) { // 현재 소켓이없을시에라도 대기할 시간을
													// 보장한다
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						error("selector.key==0", e);
					}
					continue;
				}

				// Waits at most 200 ms. A count of zero means no key is ready.
				int count = selector.select(200);
				if (count == 0) {
					debug("\uc140\ub809\ud130 \ud0c0\uc784\uc544\uc6c3.......");

					// On a timeout, every key with a handler gets a chance to write. If
					// chanceWrite returns true, OP_WRITE is added. Otherwise an idle handler whose
					// checkSession is negative has its channel closed, its key cancelled and the
					// reconnect timer restarted.
					Iterator<SelectionKey> sitr = selector.keys().iterator();

					while (sitr.hasNext()) {
						SelectionKey selectionKey = sitr.next();

						SocketChannel socketChannel = (SocketChannel) selectionKey
								.channel();

						KTSocketHandler sch = (KTSocketHandler) selectionKey
								.attachment();
						// A key with no attachment is still waiting for its connect to finish.
						if (sch == null) {
							continue;
						}
						boolean flush = sch.chanceWrite(socketChannel);
						
						if (flush) {
							lastSubmit = System.currentTimeMillis();
							selectionKey.interestOps(selectionKey.interestOps()
									| SelectionKey.OP_WRITE);
						} else if (!sch.writable()
								&& sch.checkSession(socketChannel) < 0) {

							try {
								error(socketChannel.socket()
										.getRemoteSocketAddress()
										+ " closing .by checkSession.");

								Socket sock = socketChannel.socket();
								socketChannel.close();

								sock.close();

								selectionKey.cancel();
								// Restarting finalReconnect delays the replacement connect by
								// reconnectInterval.
								finalReconnect = System.currentTimeMillis();

								if (sch != null) {
									sch.close();
								}

							} catch (IOException e) {
								error("check session", e);
							}

						}
					}
					continue;
				}

				Set keySet = selector.selectedKeys();
				Iterator itor = keySet.iterator();

				int ch = 0;
				while (itor.hasNext()) {

					SelectionKey selectionKey = (SelectionKey) itor.next();

					// Removing the key from the selected set is required; the selector never
					// removes it, so it would be reported again on the next select.
					itor.remove();

					SocketChannel socketChannel = (SocketChannel) selectionKey
							.channel();

					KTSocketHandler sch = (KTSocketHandler) selectionKey
							.attachment();

					// Interest is exactly OP_READ only after finishConnect attached a handler and
					// set it below, so sch is non-null here; isValid() is checked first
					// because interestOps() throws on a cancelled key.
					if (selectionKey.isValid()
							&& (selectionKey.interestOps() == SelectionKey.OP_READ)
							&& sch.hasRequest()) {

						selectionKey.interestOps(selectionKey.interestOps()
								| SelectionKey.OP_WRITE);
					}

					int readBytes = -1;
					int readFull = 0;

					// Read the data
					if (selectionKey.isValid() && socketChannel.isConnected()
							&& selectionKey.isReadable()) {

						sharedBuffer.clear();

						try {
							// Reads until the channel returns 0 or -1. Each chunk is flipped,
							// passed to handleInput, and the buffer is cleared for the next one. A
							// negative handleInput result is treated like end of stream.
							while ((readBytes = socketChannel
									.read(sharedBuffer)) > 0) {
								readFull += readBytes;

								sharedBuffer.flip();
								if (sch != null
										&& sch.handleInput(socketChannel,
												sharedBuffer) < 0) {
									readBytes = -1;
									break;
								}
								sharedBuffer.clear();
							}
						} catch (IOException e) {
							error("Error reading bytes", e);
							selectionKey.cancel();
							readBytes = -1;
						}

						// readBytes is negative after end of stream, a read error or a rejected
						// input. The channel and handler are then closed, the timer restarted and
						// the rest of this key's handling skipped.
						if (readBytes < 0) {
							try {
								error("Closing...");

								socketChannel.close();
								finalReconnect = System.currentTimeMillis();

								if (sch != null) {
									sch.close();
								}
							} catch (IOException e) {
								error("Closing...", e);
							}

							// cancel the key.
							selectionKey.cancel();
							continue;
						}

					}

					// Send data
					if (selectionKey.isValid() && socketChannel.isConnected()
							&& selectionKey.isWritable()) {
						// While the handler is writable, chanceWrite runs. When it returns false,
						// OP_WRITE is dropped, so the key is no longer selected for write
						// readiness.
						if (sch != null && sch.writable()) {
							boolean flush = sch.chanceWrite(socketChannel);

							if (flush) {
								lastSubmit = System.currentTimeMillis();
							} else {
								selectionKey
										.interestOps(selectionKey.interestOps()
												& ~SelectionKey.OP_WRITE);
							}
						} else if (sch != null && !sch.writable()) {
							selectionKey.interestOps(selectionKey
									.interestOps() & ~SelectionKey.OP_WRITE);
						} else if (sch != null && sch.checkSession(socketChannel) < 0) {

							try {
								error(socketChannel.socket()
										.getRemoteSocketAddress()
										+ " closing .by checkSession.");

								Socket sock = socketChannel.socket();
								socketChannel.close();

								sock.close();

								selectionKey.cancel();
								if (sch != null) {
									sch.close();
								}
								finalReconnect = System.currentTimeMillis();
							} catch (IOException e) {
								error("checkSession", e);
							}
							continue;
						}
					}

					// Connect pending
					if (selectionKey.isValid() && selectionKey.isConnectable()) {

						// Setting the system property m1.nio.useConnectionPending to "false" calls
						// finishConnect even when isConnectionPending is false.
						if (System.getProperty("m1.nio.useConnectionPending",
								"true").equals("false")
								|| socketChannel.isConnectionPending()) {

							try {
								// On success the handler is attached and interest becomes OP_READ
								// alone. OP_WRITE is added later through hasRequest or
								// chanceWrite.
								if (socketChannel.finishConnect()) {

									info("connected! "
											+ (selector.keys()).size()
											+ " +1 << "
											+ socketChannel.socket()
													.getRemoteSocketAddress());

									// A new target is built and initialised for each connection.
									// An exception here is caught at the generic catch below,
									// which cancels the key and closes the channel.
									XTarget target = this.createDBXTarget(props,
											qnmRcv);

									target.init(qnmRcv);

									KTSocketHandler sockhdlr = this
											.createSocketHandler();

									if (sockhdlr instanceof MCSSocketHandler) {
										((MCSSocketHandler) sockhdlr)
												.setParentProperties(props); // 설정속성
																				// 셋팅..
									}

									sockhdlr.bind(configTag, socketChannel,
											source, target);

									selectionKey.attach(sockhdlr);
									selectionKey.interestOps(SelectionKey.OP_READ);
									
									// On success, status ON becomes OFF, so the reconnect after
									// this channel closes tries the direct address first. OFF
									// becomes INIT.
									if(bWithoutGrant){
										// 연결 성공 시 접속 상태 전환을 알린다
										switch(statusSecondaryGranting){
										
										case STATUS_SECONDARY_GRANT_ON :
											info(configTag + " \uc9c1\uc811\uc5f0\uacb0\uc774 \uacf5\uc6a9\uc73c\ub85c \uc804\ud658\ub428.. ");
											KTAlert.alert("KT", configTag + " \uc9c1\uc811\uc5f0\uacb0\uc774 \uacf5\uc6a9\uc73c\ub85c \uc804\ud658\ub428.. ");
											statusSecondaryGranting = STATUS_SECONDARY_GRANT_OFF; // 이미공용접속됨 
											break;
										case STATUS_SECONDARY_GRANT_OFF :
											statusSecondaryGranting = STATUS_SECONDARY_GRANT_INIT;
											info(configTag + " \uacf5\uc6a9\ub9dd\uc5d0\uc11c \uc9c1\uc811\uc5f0\uacb0\ub85c \ubcf5\uad6c\ub428.. ");
											KTAlert.alert("KT", configTag + " \uacf5\uc6a9\ub9dd\uc5d0\uc11c \uc9c1\uc811\uc5f0\uacb0\ub85c \ubcf5\uad6c\ub428.. ");
											break;
										default : break;
										}
									}

								} else {
									error("connect failed! "
											+ socketChannel.socket()
													.getRemoteSocketAddress());
									// A false result means the connect is still pending. The key
									// is dropped, the channel closed, and the reconnect timer opens
									// a new channel.
									selectionKey.cancel();
									socketChannel.close();
								}
							} catch (ConnectException ex) {
								error("cancel the key; "
										+ socketChannel.socket()
												.getRemoteSocketAddress(), ex);
								selectionKey.cancel();
								
								// On failure, ON becomes OFF, so the next attempt is direct, and
								// OFF or INIT becomes ON, so the next attempt asks the grant
								// server. For example, a refused direct connect from INIT sets ON,
								// and the next reconnect goes through the grant step.
								if(bWithoutGrant){
									switch(statusSecondaryGranting){
									case STATUS_SECONDARY_GRANT_ON :
										error("\ubcf4\uc870 \uacf5\uc6a9\uc811\uc18d \uc2e4\ud328 ");
										statusSecondaryGranting = STATUS_SECONDARY_GRANT_OFF;
										break;
									case STATUS_SECONDARY_GRANT_OFF :
										error("\uc9c1\uc811\uc5f0\uacb0 \uc2e4\ud328, \uacf5\uc6a9\uc811\uc18d \uc2dc\ub3c41. ");
										statusSecondaryGranting = STATUS_SECONDARY_GRANT_ON;
										break;
									default:
										error("\uc9c1\uc811\uc5f0\uacb0 \uc2e4\ud328, \uacf5\uc6a9\uc811\uc18d \uc2dc\ub3c42. ");
										statusSecondaryGranting = STATUS_SECONDARY_GRANT_ON;
									}
								}
								
								if (sch != null){
									sch.close();
								}
							}catch (Exception ex) {
								// Every other exception lands here, including those from
								// createDBXTarget, target.init or handler setup. The channel is
								// closed and the same status switch runs.
								error("finishConnect unknown exception(cable disconn) "
										+ socketChannel.socket().getRemoteSocketAddress(), ex);
								selectionKey.cancel();
								try {
									socketChannel.close();
								} catch (IOException e) {
									error("close", e);
								}
								
								if(bWithoutGrant){
									switch(statusSecondaryGranting){
									case STATUS_SECONDARY_GRANT_ON :
										error("\ubcf4\uc870 \uacf5\uc6a9\uc811\uc18d \uc2e4\ud328 ");
										statusSecondaryGranting = STATUS_SECONDARY_GRANT_OFF;
										break;
									case STATUS_SECONDARY_GRANT_OFF :
										error("\uc9c1\uc811\uc5f0\uacb0 \uc2e4\ud328, \uacf5\uc6a9\uc811\uc18d \uc2dc\ub3c41. ");
										statusSecondaryGranting = STATUS_SECONDARY_GRANT_ON;
										break;
									default:
										error("\uc9c1\uc811\uc5f0\uacb0 \uc2e4\ud328, \uacf5\uc6a9\uc811\uc18d \uc2dc\ub3c42. ");
										statusSecondaryGranting = STATUS_SECONDARY_GRANT_ON;
									}
								}
								
								if (sch != null) {
									sch.close();
								}
							}
						}
					}

					ch++;

				}
			}
		} catch (IOException e) {
			error("Error during select()", e);

			// A failing select ends the whole JVM with status -1, not only this thread.
			System.exit(-1);
		}
	}

	// ////////////////////////////////////////////////////////////////////////////
	// socket handler initialization
	// ////////////////////////////////////////////////////////////////////////////

	private KTSocketHandler createSocketHandler() {

		// The handler class name comes from the kt.class system property and defaults to
		// MCSSocketHandler, and a new instance is made for each connection. If instantiation
		// fails, the error is logged and the process exits with -1, so this method does not return
		// null.
		String hClsNm = System.getProperty("kt.class",
				"com.rentavo.kt.mcs.net.MCSSocketHandler");

		KTSocketHandler sockhdlr = null;

		if (hClsNm != null) {

			try {
				sockhdlr = (KTSocketHandler) Class.forName(hClsNm)
						.newInstance();

			} catch (InstantiationException e) {
				fatal("Handler", e);
			} catch (IllegalAccessException e) {
				fatal("Handler", e);
			} catch (ClassNotFoundException e) {
				fatal("Handler", e);
			}

			if (sockhdlr == null) {
				System.exit(-1);
			}
		}
		return sockhdlr;
	}

	XTarget createDBXTarget(KTProperties props, String qnm) throws Exception {
		// Command-line mode skips reflection entirely.
		if (bCmdLineMode) {
			return new CmdLineTarget(qnm);
		}

		String hClsNm = System.getProperty("kt.class",
				"com.rentavo.kt.mcs.net.MCSSocketHandler");

		Class clazz = Class.forName(hClsNm);

		// Outside command-line mode, the kt.class handler class must declare
		// createDBXTarget(KTProperties, String). The method is invoked with a null receiver, so it
		// must be static. Any failure propagates to run, whose generic catch drops the connection.
		Method method = clazz.getDeclaredMethod("createDBXTarget", new Class[] {
				KTProperties.class, String.class });

		Object result = method.invoke(null, new Object[] { props, qnm });

		return (XTarget) result;
	}

	// ////////////////////////////////////////////////////////////////////////////
	// log handler
	// ////////////////////////////////////////////////////////////////////////////

	public void debug(Object message, Throwable t) {
		// Unlike the other wrappers, this one logs the message without the configTag prefix.
		logger.debug(message, t);
	}

	public void debug(Object message) {
		// Messages are prefixed with configTag and a colon. For example, "connected!" under the
		// default tag is logged as "default:connected!".
		logger.debug(configTag + ":" + message);
	}

	public void error(Object message, Throwable t) {
		logger.error(configTag + ":" + message, t);
	}

	public void error(Object message) {
		logger.error(configTag + ":" + message);
	}

	public void fatal(Object message, Throwable t) {
		logger.fatal(configTag + ":" + message, t);
	}

	public void fatal(Object message) {
		logger.fatal(configTag + ":" + message);
	}

	public void info(Object message, Throwable t) {
		logger.info(configTag + ":" + message, t);
	}

	public void info(Object message) {
		logger.info(configTag + ":" + message);
	}

	public void trace(Object message, Throwable t) {
		// Trace messages are written at debug level.
		logger.debug(configTag + ":" + message, t);
	}

	public void trace(Object message) {
		logger.debug(configTag + ":" + message);
	}

	public void warn(Object message, Throwable t) {
		logger.warn(configTag + ":" + message, t);
	}

	public void warn(Object message) {
		logger.warn(configTag + ":" + message);
	}
}
