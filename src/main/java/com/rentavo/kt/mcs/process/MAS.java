/*
 * Accepts TCP connections on a non-blocking server channel and runs one selector loop on the main
 * thread. Each accepted channel gets its own MASSocketEcho handler, and every chunk read from that
 * channel is passed to the handler's handleInput through one shared buffer. The handler table,
 * keyed by channel, is filled on accept. An entry is removed when a read reaches end of stream or
 * fails, or when the handler returns a negative value. Settings come from properties for the tag
 * given on the command line.
 */
package com.rentavo.kt.mcs.process;

import com.rentavo.kt.mcs.net.MASSocketEcho;
import com.rentavo.kt.util.Log4jConf;
import com.rentavo.m1.eai.adapter.L4SocketListenerNio;
import com.rentavo.m1.eai.adapter.SocketHandlerNio;
import com.rentavo.m1.util.ClassProperties;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

public class MAS extends Thread
{
	/**
	 * Size of the single ByteBuffer reused for every read; longer pending input reaches the
	 * handler in several chunks of at most 2048 bytes.
	 */
	private static	int		BUFFER_SIZE		= 2048;	// 기본 버퍼크기.
	static			ClassProperties props	= null;

	public MAS()
	{
	}

	/**
	 * An instance is registered as a shutdown hook in main, so this message is printed once the
	 * JVM begins shutting down.
	 */
	@Override
	public void run() {
		System.out.println("SHUTDOWN BY SYSTEM SIGNAL");
		super.run();
	}
	
	public static void main(String[] args)
	{
		ByteBuffer			sharedBuffer	= ByteBuffer.allocate(BUFFER_SIZE);	// 공유 입력버퍼.

		Selector			selector		= null;
		ServerSocket		serverSocket	= null;

		// Arguments are tag, [ip:]port and testcase. For example, "9000" gives an empty bindIp and
		// port 9000, which later binds the wildcard address, while a value containing a colon is
		// split at its first colon.
		String				classTag		= args.length > 0 ? args[0] : "lsnr1";	// commandline parameter
		String				sIpPort			= args.length > 1 ? args[1] : "8800";
		int					indx			= sIpPort.indexOf(":");
		String				bindIp			= indx>=0?sIpPort.substring(0, indx):"";
		int					port			= indx>=0?Integer.parseInt(sIpPort.substring(indx+1)):Integer.parseInt(sIpPort);
		String				testcase		= args.length > 2 ? args[2] : "";

		props = new ClassProperties("com.rentavo.kt.mcs.process.MAS", classTag);
		long				l4logTimes		= props.getProperty("L4LogTimes", 1);
		long				l4checks		= 0;	// L4 socket 체크 횟수

		// -------------------------------------------------------------------
		// log4j initialize
		// -------------------------------------------------------------------
		Log4jConf.config(classTag);
		Logger				log				= Logger.getLogger(classTag);
		log.info("LOGGER INITIALIZED as " + log.getClass().getName() + "[" + classTag + "]");


		Enumeration eapps = log.getAllAppenders();
		while (eapps.hasMoreElements()) {
			Object app = eapps.nextElement();
			log.info("LOGGER APPENDER as " + app.getClass().getName() + "[" + classTag + "]");
		}


		
		// -------------------------------------------------------------------
		// 최대 Session 개수지정. 0인 경우 제한없슴
		// -------------------------------------------------------------------
		int					maxSessions		= props.getProperty("maxSessions", 0);
		// The first comma-separated fileq entry must be non-blank, or the process exits with
		// status -1 before any socket is opened; the default "unknown" passes this check.
		String[]			fqnms			= (props.getProperty("fileq", "unknown")).split(",");

		if (fqnms.length < 1 || fqnms[0].trim().equals(""))
		{
			System.out.println(" no NonstopQ assigned " + " " + classTag);
			System.exit(-1);
		}

		Runtime.getRuntime().addShutdownHook(new MAS());

		boolean				keepAlive		= Boolean.parseBoolean(props.getProperty("keepAlive", "true"));

		// -------------------------------------------------------------------
		// 소켓채널로 데이터 읽어서 핸들러에 전달한다.
		// -------------------------------------------------------------------
		log.info("STARTING... " + classTag + " " + bindIp + ":" + port + " >>>>>");
		Hashtable<SocketChannel, SocketHandlerNio> sockHandlers = new Hashtable<SocketChannel, SocketHandlerNio>(200);
		ServerSocketChannel	ssc				= null;

		try {
			ssc = ServerSocketChannel.open();
			ssc.configureBlocking(false);
			serverSocket = ssc.socket();
			InetSocketAddress inetSocketAddress = bindIp.equals("") ? new InetSocketAddress(port) : new InetSocketAddress(bindIp, port);
			serverSocket.bind(inetSocketAddress);
			selector = Selector.open();
			ssc.register(selector, SelectionKey.OP_ACCEPT);

		} catch (IOException e) {
			log.error("Unable to setup environment", e);
			System.exit(-1);
		}

		try {
			for ( ; ; ) {
				// Waits at most 200 ms; a zero count means nothing became ready, so the loop
				// simply selects again.
				int				sel				= selector.select(200);

				if (sel == 0)
					continue;

				long			tstamp0			= System.currentTimeMillis();
				Set				keySet			= selector.selectedKeys();
				Iterator		itor			= keySet.iterator();

				while (itor.hasNext()) {
					SelectionKey selectionKey	= (SelectionKey)itor.next();
					// The selector never removes keys from its selected set by itself, so without
					// this the same key would be handled again on the next pass.
					itor.remove();

					Socket sock = null;
					// =================================================================
					// 접속을 받아서 스트림 설정
					// =================================================================
					if (selectionKey.isAcceptable()) {
						SocketChannel	chn			= null;

						try {
							chn = ssc.accept();
							if (chn == null) {
								log.error("accept오류 대기중인 클라이언트가 없습니다.");
								continue;
							}
							sock = chn.socket();
							sock.setKeepAlive(keepAlive);

						} catch (IOException e) {
							log.error("accept오류 freemem=" + Runtime.getRuntime().freeMemory(), e);
							continue;
						}
						if (chn != null) {
							try {
								SocketHandlerNio sockhdlr	= null;
								// maxSessions 0 disables the limit; with maxSessions 100 and 100
								// registered handlers, the new channel is closed at once and gets
								// no handler.
								if (maxSessions != 0 && sockHandlers.size() >= maxSessions) {
									log.info("새 접속: " + sock + " 허용치 초과. 현재 " + sockHandlers.size() + "개 활성 연결.");
									chn.close();
								} else {
									// ------------------------------------------------------
									// 처리 쓰레드에 등록
									// ------------------------------------------------------
									chn.configureBlocking(false);
									chn.register(selector, SelectionKey.OP_READ);
									
									sockhdlr = new MASSocketEcho(testcase);
									sockhdlr.bind(classTag, chn, null, null);
									
									// This entry is how the read branch finds the channel's
									// handler; a channel without an entry is still read, but its
									// data reaches no handler.
									sockHandlers.put(chn, sockhdlr);
									log.info("새 접속허용: " + sock + " 현재 " + sockHandlers.size() + "개 활성 연결.");
								}
							} catch (IOException e) {
								log.error("채널 등록실패", e);
								try {
									chn.close();
								} catch (IOException e2) {}
							}
						}
					}

					if (selectionKey.isReadable()) {
						// ====================================================================
						// Read the data
						// ====================================================================
						SocketChannel	socketChannel	= (SocketChannel) selectionKey.channel();
						
						// 소켓의 입력버퍼에 오는 데이터를 처리하기 쉬운
						// 기본 단위로 버퍼로 읽어 들인다.
						// Clear out our read buffer so it's ready for new data
						sharedBuffer.clear();
						// The final value picks the outcome: 0 means the socket had no more data
						// for now and stays open, -1 is end of stream from read, -2 is a handler
						// refusal or I/O error, and -3 is any other exception; every negative
						// value closes the session.
						int bytesRead		= -1;

						// ====================================================================
						// 읽어들인 데이터를 핸들러에게 전달한다.
						// ====================================================================
						try {
							while ((bytesRead = socketChannel.read(sharedBuffer)) > 0) {
								sharedBuffer.flip();
								SocketHandlerNio sch = sockHandlers.get(socketChannel);
								if (sch != null) {
									// A negative return from the handler ends the session the same
									// way end of stream does.
									if (sch.handleInput(socketChannel, sharedBuffer) < 0) {
										bytesRead	= -2;
										break;
									}
								}
								sharedBuffer.clear();
							}
						} catch (IOException e) {
							log.error("소켓 IO 오류:", e);
							selectionKey.cancel();
							bytesRead	= -2;
						} catch (Exception e) {
							log.error("소켓 처리 오류:", e);
							selectionKey.cancel();
							bytesRead	= -3;
						}

						// ===================================================================
						// 접속단절, 세션정리.
						// ===================================================================
						if (bytesRead <= -1) {
							try {
								// The handler is looked up before its entry is removed, so it can
								// still be closed after the channel itself.
								SocketHandlerNio sch = sockHandlers.get(socketChannel);
								if (!(sch instanceof L4SocketListenerNio))
								{
									log.info("소켓 닫기. Closing..." + socketChannel.socket().getRemoteSocketAddress());
								}
								socketChannel.close();
								sockHandlers.remove(socketChannel);

								if (sch != null) {
									sch.close();
								}
								sharedBuffer.clear();
							} catch (IOException e) {
								e.printStackTrace();
								selectionKey.cancel();
							}
						}
					}

					long			tSelectLoop = System.currentTimeMillis() - tstamp0;
					// Elapsed time runs from the end of select to the key just handled, so it
					// covers every key processed so far in this pass.
					if (tSelectLoop > 3000)
						log.error("Next(3초초과)..." + tSelectLoop + " freeMem=" + Runtime.getRuntime().freeMemory());
				}
			}
		} catch (IOException e) {
			// An I/O error from select ends the loop, and main then returns.
			log.error("셀렉트 중 오류.", e);
		}
	}
}
