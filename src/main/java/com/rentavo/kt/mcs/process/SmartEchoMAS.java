/*
 * Runs a single-threaded non-blocking echo test server on the MAS port (default 24045), where one
 * Selector both accepts connections and reads data. Each accepted channel gets its own
 * NewMASSocketEcho handler built around the shared SmartEchoServer and stored in a
 * channel-to-handler map, whose size enforces the session limit. Every read goes through one
 * 2048-byte buffer shared by all channels and is passed to that channel's handler. End of stream,
 * a negative handler result or an exception closes the channel and its handler and removes it from
 * the map. A setup failure exits the JVM, while a failure in select ends run.
 */
package com.rentavo.kt.mcs.process;

import com.rentavo.kt.mcs.net.NewMASSocketEcho;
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
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * 테스트용 소켓 프로그램.
 * 들어오는 메시지 그대로 다시 전송해 준다.
 */
public class SmartEchoMAS implements Runnable {
	
	private static final Logger logger = Logger.getLogger(SmartEchoMAS.class);
	
	private int BUFFER_SIZE = 2048;
	private ClassProperties props = null;
	
	/**
	 * Checked against the handler map at accept time; 0 removes the limit.
	 */
	private int maxSessions = 255;		// 허용 가능 최대 접속 세션수.
	/**
	 * 스마트에코서버.
	 */
	private SmartEchoServer smartEchoServer;
	
	public SmartEchoMAS(SmartEchoServer smartEchoServer) {
	    this.smartEchoServer = smartEchoServer;
	}
	
	public void run() {
        // Reused for every channel and every read; this works because all reads run on this one
        // thread, one chunk at a time, and the buffer is cleared before and after each chunk.
        ByteBuffer sharedBuffer = ByteBuffer.allocate(BUFFER_SIZE);
        Selector selector = null;
        ServerSocket serverSocket = null;
        
        props = new ClassProperties("MAS");
        int port = props.getProperty("port"         , 24045);
        long l4logTimes = props.getProperty("L4LogTimes", 1);
        long   l4checks   = 0;

        // Maps each open client channel to its handler; its size is the count of active
        // connections used by the session limit.
        Hashtable<SocketChannel, SocketHandlerNio> sockHandlers = new Hashtable(200);
        
        // (NIO)ServerSocketChannel 생성. open()한 상태이나 아직 초기화 되어 있지 않아 사용불가능.
        ServerSocketChannel ssc = null;
        try {
        	ssc = ServerSocketChannel.open();
        	ssc.configureBlocking(false);
        	serverSocket = ssc.socket();

        	// ServerSocket을 지정된 port번호에 바인딩한다.
        	InetSocketAddress inetSocketAddress = new InetSocketAddress(port);
        	serverSocket.bind(inetSocketAddress);

        	// Selector를 생성한다.
        	selector = Selector.open();
        	
        	// 채널을 서버소켓에 연결하고 연결수용 키를 등록한다.
        	ssc.register(selector, SelectionKey.OP_ACCEPT);
        } catch (IOException e) {
	        logger.error("Unable to setup environment", e);
	        // Any failure opening, binding or registering the server channel stops the whole JVM,
	        // not just this thread.
	        System.exit(-1);
        }
        
		try {
			while (true) {
			    int     count   = 0;
			    
                // (NIO)처리할 (Selector에 등록된) 채널이 올동안 여기서 대기.
                // select() 함수는 처리할 데이터가 온 채널의 갯수만큼 count된다.
				count = selector.select(200);
				if (count == 0) {
					// 새로운 채널 등록이 필요할 경우 select()에 지체되지 않도록 한다.
					continue;
				}
				
				// Start of this select round; the elapsed time checked after each key is measured
				// from here, so it adds up across the keys of the round.
				long tstamp0 = System.currentTimeMillis();

				// 처리할 채널 - selection key집합을 가져온다.
				Set keySet = selector.selectedKeys();
				Iterator itor = keySet.iterator();
				while (itor.hasNext()) {
					// selection key를 가져온다.
					SelectionKey selectionKey = (SelectionKey) itor.next();

					// selection key제거(처리시작).
					itor.remove();

					// 네트워크 채널.
					Socket socket = null;
					SocketChannel channel = null;

					// ------------------------
					// 	 접속수용 & 채널생성 
					// ------------------------
					// 접속 수용가능여부 체크.
					if (selectionKey.isAcceptable()) {
						try {
                            // 새로운 클라이언트의 접속을 수용한다.
                            // 새로운 채널이 만들어진다. 대기중인 접속이 없으면 null.
							channel = ssc.accept();

                            if (channel == null) {
                            	// 접속수용했는데 할당할 채널이 없음.
                                logger.error("accept오류 대기중인 클라이언트가 없습니다.");
                                // continue moves to the next selected key, skipping the read check
                                // for this key.
                                continue;
                            }
                            
                            socket = channel.socket();
                            socket.setKeepAlive(true);
                        } catch (IOException e) {
                        	logger.error("accept오류 freemem=" + Runtime.getRuntime().freeMemory(), e);
                        	continue;
                        }
                    
						// (비 블럭킹)채널을 생성한다.
						if (channel != null) {
							try {
                            	SocketHandlerNio sockhdlr = null; 
	                            // With the default 255, a 256th concurrent client is logged and
	                            // closed at once and never gets a handler.
	                            if (maxSessions == 0 
	                            	|| sockHandlers.size() < maxSessions) {
				                    channel.configureBlocking(false);
				                    // Registered for reads on the same selector, so its data is
				                    // handled by this loop in later rounds.
				                    channel.register(selector, SelectionKey.OP_READ);

				                    sockhdlr = new NewMASSocketEcho(smartEchoServer);
				                    sockhdlr.bind("", channel, null, null);
				                    
				                    sockHandlers.put(channel, sockhdlr);
    	                            logger.info("새 접속허용: " + socket + " 현재 " + sockHandlers.size() + "개 활성 연결.");
	                            } else {
	                            	logger.info("새 접속: " + socket + " 허용치 초과. 현재 " + sockHandlers.size() + "개 활성 연결.");
	                            	channel.close();
	                            }
							} catch (IOException e) {
								logger.error("채널 등록실패", e);
								// Any failure here comes before the map put, so only the channel
								// needs closing.
								try {
									channel.close();
								} catch (IOException e2) {}
							}
                        }	// end if
					} // end if(selectionKey.isAcceptable())

					// -------------------
					// 	* 읽을 데이터가 있음.
					// -------------------
					if (selectionKey.isReadable()) {
						// 키와 연관된 채널 읽기.
						SocketChannel socketChannel = (SocketChannel) selectionKey.channel();
	
						// 채널에서 데이터를 읽는다.
						sharedBuffer.clear();
                        int bytes = -1;

                        try {
	                        // Reads until read returns 0 (nothing more for now) or -1 (end of
	                        // stream). With the 2048-byte buffer, a 5000-byte burst reaches the
	                        // handler as three calls of 2048, 2048 and 904 bytes. Ending on 0
	                        // leaves bytes at 0, so the connection stays open.
	                        while ((bytes = socketChannel.read(sharedBuffer)) > 0) {
	                            // flip limits the handler to the bytes just read.
	                            sharedBuffer.flip ();
		                            
	                            SocketHandlerNio sch = sockHandlers.get(socketChannel); 
	                            if( sch != null ) {
	                                if(sch.handleInput(socketChannel, sharedBuffer)<0) {
			                            // A negative handler result marks the connection for
			                            // closing, the same as end of stream.
			                            bytes = -2;
			                            break;
	                            	}
	                            }
		                        sharedBuffer.clear();
	                        }	// end while
	                    } catch (IOException e) {
                        	logger.error("소켓 IO 오류:", e);
                            // The key is cancelled, and bytes is set below -1 so the cleanup block
                            // still closes the channel and removes its handler.
                            selectionKey.cancel();
                            bytes = -2;
                        } catch (Exception e) {
                        	logger.error("소켓 처리 오류:", e);
                            selectionKey.cancel();
                            bytes = -3;
                        }	// end try

						// -1 is end of stream, -2 a handler rejection or IO error, -3 any other
						// exception; all take the same cleanup path.
						if (bytes <= -1) {
							// 연결 종료 또는 오류: 채널과 핸들러를 정리한다.
							try {
                                // Looked up before removal so the handler can be closed after its
                                // channel; the closing log is skipped only for L4SocketListenerNio
                                // handlers.
                                SocketHandlerNio sch = sockHandlers.get(socketChannel); 
                                if (!(sch instanceof L4SocketListenerNio)) {
                                    logger.info("소켓 닫기. Closing..."+socketChannel.socket().getRemoteSocketAddress());
                                }
                                socketChannel.close();
                                sockHandlers.remove(socketChannel);
                                if (sch != null) {
                                    sch.close();
                                }

                                sharedBuffer.clear();
                            } catch (IOException e) {
                            	e.printStackTrace();
                                selectionKey.cancel ();
                            }
						}
					}
					
					long tSelectLoop = System.currentTimeMillis() - tstamp0;
					// Logs, with free memory, once work on this round's keys has run past three
					// seconds.
					if (tSelectLoop > 3000) {
                        logger.error("Next(3초초과)..." + tSelectLoop + " freeMem=" + Runtime.getRuntime().freeMemory());
					}
				}	// end while (itor.hasNext)
			}	// end while(true)
		} catch(IOException e) {
        	// An IOException from select ends run and with it the whole server loop.
        	logger.error("셀렉트 중 오류.", e);
        }
		
		return;
	}	// end run()
}
