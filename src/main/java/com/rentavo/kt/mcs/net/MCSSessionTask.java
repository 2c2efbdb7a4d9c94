/*
 * Keeps one outbound TCP session alive on a non-blocking selector. init opens the selector and
 * starts the first connect. Each doTask call then reconnects when no key is registered, selects
 * for up to 200 ms, and drives reads, writes and connect completion. The address comes from
 * grantSmart, which either returns a configured direct host and port or asks a grant server
 * through GrantHttp; a non-empty proxyHost overrides either. Once a connect finishes, a
 * KTSocketHandler built by reflection is attached to the key and handles input, output and session
 * checks, with an XTarget made for that connection. config is expected before init, since the
 * connect code reads the hosts, proxy and props it sets, and shutdown or close releases every
 * registered key and the selector.
 */
package com.rentavo.kt.mcs.net;

import com.rentavo.kt.mcs.msg.RESSVR_RES;
import com.rentavo.kt.mo.net.msg.MSG_GRANT_REQ;
import com.rentavo.kt.mo.net.msg.MSG_GRANT_RES;
import com.rentavo.kt.util.KTProperties;
import com.rentavo.m1.frwx.task.AbstractTask;
import com.rentavo.m1.frwx.xconn.XSource;
import com.rentavo.m1.frwx.xconn.XTarget;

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
import java.util.Date;
import java.util.Dictionary;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;

public class MCSSessionTask extends AbstractTask {
	
	/**
	 * Route states read by grantSmart only when bWithoutGrant is set: INIT and OFF both pick the
	 * direct host, and ON picks the grant server. doTask moves between them on each connect
	 * success or failure.
	 */
	private static final int STATUS_SECONDARY_GRANT_INIT = 0;	
	private static final int STATUS_SECONDARY_GRANT_ON = 1;	
	private static final int STATUS_SECONDARY_GRANT_OFF = 2;	
	/**
	 * Size in bytes of sharedBuffer, so a single read hands at most 10,240 bytes to the handler.
	 */
	private static final int BUFFER_SIZE = 1024 * 10;
	/**
	 * When set, createDBXTarget returns a CmdLineTarget instead of asking the handler class for a
	 * target.
	 */
	private boolean bCmdLineMode = false;
	/**
	 * Set by config, chained to the context's parentProperties, and passed to every XTarget and
	 * MCSSocketHandler created on connect, so it stays null until config runs.
	 */
	KTProperties props = null;
	
	String patAccept = "*";
	String patReject = "*";

	/**
	 * Opened in init; its key set stands for the live or pending session, and doTask reads its
	 * size to decide on a reconnect.
	 */
	Selector selector = null;

	Logger logger = Logger.getRootLogger();
	
	String configTag = "default";
	
	/**
	 * Grant server address handed to GrantHttp.grant. config takes it from the context host when
	 * direct mode is off, or from the grantURL property when it is on; grantPort is only logged in
	 * this class.
	 */
	String grantURL = "http://203.0.113.10/catalogs/MAS/recommended/0";
	int grantPort = 80;
	
	/**
	 * Direct address used when bWithoutGrant is set and the route state is INIT or OFF; config
	 * takes both values from the context host and port.
	 */
	String directHost = "203.0.113.10";
	int directPort = 80;
	int statusSecondaryGranting = STATUS_SECONDARY_GRANT_INIT;
	
	/**
	 * Read from the MASWithoutGrant property, falling back to the system property of the same name
	 * and then to false.
	 */
	boolean bWithoutGrant = false;
	
	/**
	 * A non-empty proxyHost replaces whatever host and port grantSmart produced, so the connect
	 * goes to the proxy and proxyPort has to parse as an int.
	 */
	String proxyHost = "";
	String proxyPort = "";
	/**
	 * qnmRcv comes from the fileQueue property and names the queue each new XTarget is created and
	 * initialised with.
	 */
	String qnmSnd = "noname";
	String qnmRcv = "noname";
	
	boolean isRun = true;
	XSource source = null;
	
	boolean tcpNoDelay = true;
	int soTimeout = 10000;
	
	MSG_GRANT_REQ greq = new MSG_GRANT_REQ();
	MSG_GRANT_RES gres = new MSG_GRANT_RES();
	/**
	 * Refreshed whenever a handler reports that chanceWrite sent data.
	 */
	long lastSubmit = System.currentTimeMillis();
	
	/**
	 * One direct buffer reused for every read on every key; it is cleared before each read loop
	 * and after each handleInput call, so its bytes are only valid during that call.
	 */
	ByteBuffer sharedBuffer = ByteBuffer.allocateDirect(BUFFER_SIZE);
	
	/**
	 * Time of the last reconnect attempt or session close. doTask retries only after more than
	 * reconnectInterval ms have passed since then (10000 by default, read from properties in
	 * init). Because it starts at construction time, the first reconnect from doTask also waits a
	 * full interval.
	 */
	long finalReconnect = System.currentTimeMillis();
	int reconnectInterval = 10000;
	
	public MCSSessionTask() {
	}
	
	public MCSSessionTask(boolean bCmdLine) {
		this.bCmdLineMode = bCmdLine;
	}
	
	/**
	 * Clears isRun first. Each key is then cancelled, its handler stopped when one is attached,
	 * and its channel and socket closed before the selector itself is closed. A close error on one
	 * key is logged and the loop goes on to the next.
	 */
	public void shutdown() {

		isRun = false;
		if (selector != null) {
			for (Iterator itor = selector.keys().iterator(); itor.hasNext();) {
				SelectionKey selectionKey = (SelectionKey) itor.next();
				SocketChannel sc = (SocketChannel) selectionKey.channel();
				selectionKey.cancel();

				// 연결이 완료되지 않은 키에는 핸들러가 붙어 있지 않음
				KTSocketHandler shdlr = (KTSocketHandler) selectionKey.attachment();
				if (shdlr != null) shdlr.termainate();
				
				try {
					INFO(sc.socket().getRemoteSocketAddress() + " closed.");
					Socket sock = sc.socket();
					sc.close(); 
					sock.close();
				}
				catch (IOException e) {
					ERROR("close", e);
				}			
			}

			try {
				selector.close();
			}
			catch (IOException e) {
				ERROR("select close", e);
			}
		}
		INFO("소켓셀렉터 종료.");
	}
	
	/**
	 * Reads the session settings from a KTProperties chained to the context's parentProperties,
	 * and from the context's host, port and source entries. With direct mode on, the context host
	 * and port become the direct address and the grant settings come from properties; otherwise
	 * the context host and port name the grant server. A missing port defaults to 80, and a
	 * non-numeric one throws NumberFormatException out of config. Returns true whenever it
	 * completes.
	 */
	public boolean config(String configTag, Dictionary context) {
		
		this.configTag = configTag;
		props = new KTProperties(this, configTag, (KTProperties)context.get("parentProperties"));
		qnmRcv = props.getProperty("fileQueue", "");
		soTimeout = props.getProperty("soTimeout", soTimeout);
		source = (XSource)context.get("source");

                // grant server withoutgrant enabled
                bWithoutGrant = Boolean.parseBoolean(
                                   props.getProperty("MASWithoutGrant", System.getProperty("MASWithoutGrant","false")));
                if (bWithoutGrant) {
                    directHost = (String)context.get("host");
                    Object op = context.get("port");
		    directPort = Integer.parseInt(op != null ? op.toString():"80"); 
		    
		    grantURL = props.getProperty("grantURL",grantURL);
		    grantPort = props.getProperty("grantPort",grantPort);
                } 
		else {
                    //grant server withoutgrant disabled
                    grantURL = (String)context.get("host");
                    Object op = context.get("port");
		             grantPort = Integer.parseInt(op != null ? op.toString():"80"); 
                }
                         
                tcpNoDelay = props.getProperty("tcpNoDelay", tcpNoDelay);
		proxyHost = props.getProperty("proxyHost", "");
		proxyPort = props.getProperty("proxyPort", "");
		
		return true;
	}
	
	/**
		접속할 호스트와 포트를 gres에 채운다.
		직접연결 모드이면 직접연결 주소를, 아니면 grant 서버에서 받아온 주소를 사용한다.
	*/
	boolean grantSmart(RESSVR_RES gres) {
		
		// Direct route: no network call is made, the configured address is copied into gres and
		// true is returned, so a wrong direct address only shows up later as a failed connect.
		if (bWithoutGrant && 
		    (statusSecondaryGranting == STATUS_SECONDARY_GRANT_OFF ||
		     statusSecondaryGranting == STATUS_SECONDARY_GRANT_INIT) ) {
		
            INFO("TRYING TO CONNECT........" + directHost +":" + directPort + " " + new Date());
            gres.setHost(directHost);
            gres.setPort(""+directPort);
            return true;
			
		}
		
		INFO("TRYING TO GRANT ........" + grantURL +":" + grantPort + " " + new Date());
		// Grant route: GrantHttp.grant fills gres and reports success. On failure in direct mode
		// the state becomes OFF, so the next attempt uses the direct address again; the caller
		// skips the connect and waits for a later reconnect.
		boolean granted = GrantHttp.grant(grantURL, gres);
		if (!granted) {
			// grant 서버 다운
			if (bWithoutGrant) {
				INFO("grant서버 연결 실패, 직접연결 시도........" + grantURL + " " + new Date());
                statusSecondaryGranting = STATUS_SECONDARY_GRANT_OFF;				                
			}
        }
        else {
		    INFO("TRYING TO CONNECT........" + gres.getHost() +":" + gres.getPort() + " " + new Date());
        }
		return granted;
	}
	
	/**
	 * Instantiates the class named by the kt.class system property (default MCSSocketHandler)
	 * through its no-argument constructor. Any of the three caught reflection failures is logged
	 * and then ends the JVM with status -1; since this runs only after a connect finishes, a bad
	 * class name stops the process at the first successful connect.
	 */
	private KTSocketHandler createSocketHandler() {
	    
	    String hClsNm = System.getProperty("kt.class","com.rentavo.kt.mcs.net.MCSSocketHandler");
	    KTSocketHandler sockhdlr = null;
	    if (hClsNm != null) {
	        try {
	            sockhdlr = (KTSocketHandler)Class.forName(hClsNm).newInstance();
	        }
	        catch (InstantiationException e) {
	            ERROR("Handler", e);
	        }
	        catch (IllegalAccessException e) {
	            ERROR("Handler", e);
	        }
	        catch (ClassNotFoundException e) {
	            ERROR("Handler", e);
	        }
	        if( sockhdlr == null ) System.exit(-1);
	    }
	    return sockhdlr;
	}
	
	/**
	 * Outside command-line mode, calls createDBXTarget(KTProperties, String) on the same kt.class
	 * handler class with a null receiver, so that method has to be static. Reflection errors and
	 * anything the method throws propagate to doTask, whose catch-all treats them as a failed
	 * connect.
	 */
	XTarget createDBXTarget(KTProperties props, String qnm) throws Exception {

		if (this.bCmdLineMode) {
			return new CmdLineTarget(qnm);
		}

		String hClsNm = System.getProperty("kt.class", "com.rentavo.kt.mcs.net.MCSSocketHandler");
		Class c = Class.forName(hClsNm);
		Method m = c.getDeclaredMethod("createDBXTarget",  new Class[]{KTProperties.class, String.class});
		Object r = m.invoke(null, new Object[]{props, qnm});
		return (XTarget)r;		
	}
	
	/**
	 * Opens the selector and starts the first connect without waiting for it: the channel is
	 * registered for OP_CONNECT, and doTask completes it later. When grantSmart fails or the
	 * connect throws at once, nothing is registered, and doTask's reconnect takes over after
	 * reconnectInterval.
	 */
	public void init() {
		
		KTProperties props = new KTProperties(this, configTag);
		int mxSessions = props.getProperty("MaxSessions",1);

        reconnectInterval = props.getProperty("reconnectInterval",reconnectInterval);
		// 클라이언트 접속 세션은 1개로 고정
		mxSessions = 1;
	    try {
	        selector = Selector.open();		    	       
	        for (int s = 0; s < mxSessions; s++) {
				RESSVR_RES gres = new RESSVR_RES("");
				
				boolean granted = grantSmart(gres);
	        	
				if (granted) {
					if (!proxyHost.equals("")) {
						gres.setHost(proxyHost);
						gres.setPort(proxyPort);
						INFO("TRYING TO CONNECT(Proxy)......" + gres.getHost() + ":" + gres.getPort() + " " + new Date());
					} 
                    SocketChannel sc = SocketChannel.open();            
	                try {
	                    sc.configureBlocking(false);
	                    InetSocketAddress inetSocketAddress = new InetSocketAddress(gres.getHost().trim(), Integer.parseInt(gres.getPort()));
	                    sc.socket().setTcpNoDelay(tcpNoDelay);
	                    // In non-blocking mode connect normally returns before the handshake ends;
	                    // the OP_CONNECT registration lets a later select report when
	                    // finishConnect can be called.
	                    sc.connect(inetSocketAddress);
	                    sc.register(selector, SelectionKey.OP_CONNECT);
	                }
	                catch (IOException | UnresolvedAddressException e) {
	                    // A connect that fails at once is tried again by doTask's reconnect.
	                    ERROR("connect failed! " + gres.getHost() + ":" + gres.getPort(), e);
	                    try {
	                        sc.close();
	                    }
	                    catch (IOException e1) {
	                        ERROR("close", e1);
	                    }
	                }
					
				} 
				
	        }
	    } 
	    catch (IOException e) {
	        ERROR("시스템 설정오류 등으로 연결할 수 없는 상태 입니다." + e.getMessage(), e);
	    }
	}
	
	public void close() {
		shutdown();
	}
	
	/**
	 * Returns -1 when select or opening a channel throws IOException, 0 when there was nothing to
	 * do or only a timeout, and 1 after handling the selected keys.
	 */
	public int doTask() {
	    int ch = 0;
	    try {
	    	        
	    	// 연결된 세션이 없고 마지막 종료 후 재접속 간격이 지났으면 재접속
	    	if ((selector.keys().size() < 1) && (System.currentTimeMillis() - finalReconnect > reconnectInterval)) {
				// The timestamp is taken before the attempt, so a failed grant or connect also
				// waits a full reconnectInterval before the next try.
				finalReconnect = System.currentTimeMillis();
                                    
				RESSVR_RES gres = new RESSVR_RES("");
                                    boolean granted = grantSmart(gres);

	            if (granted) {
	    				if (!proxyHost.equals("")) {
	    					gres.setHost(proxyHost);
	    					gres.setPort(proxyPort);
	    					INFO("TRYING TO RECONNECT(Proxy)......" + gres.getHost() + ":" + gres.getPort() + " " + new Date());
	    				} 

						SocketChannel sc = null;
						sc = SocketChannel.open();
											
	                    try {
	                        sc.configureBlocking(false);
	                        InetSocketAddress inetSocketAddress = new InetSocketAddress(gres.getHost().trim(), Integer.parseInt(gres.getPort()));
	                        sc.socket().setTcpNoDelay(tcpNoDelay);
	                        sc.socket().setSoTimeout(soTimeout);
	                        sc.connect(inetSocketAddress);
	                        sc.register(selector, SelectionKey.OP_CONNECT);
	                    }
	                    catch (IOException | UnresolvedAddressException e) {
	                        // The next reconnect comes reconnectInterval later.
	                        ERROR("connect failed! " + gres.getHost() + ":" + gres.getPort(), e);
	                        try {
	                            sc.close();
	                        }
	                        catch (IOException e1) {
	                            ERROR("close", e1);
	                        }
	                    }
	             } 
	    	}
	    	  
	        // With nothing registered, sleeping one second keeps the caller's loop from spinning
	        // while the reconnect interval runs out.
	        if (selector.keys().size() == 0) {
	        	try {
	                    Thread.sleep(1 * 1000);
	                } catch(InterruptedException e) {
	                    ERROR("selector.key==0", e);		                
	                }
	
				return 0;			            
	        }
	
			// Waits at most 200 ms. A zero count means a timeout, which serves as the tick for
			// pushing queued output and checking session health.
			int count = selector.select(200);
			if (count == 0) {
	            DEBUG("셀렉터 타임아웃.......");
				for (Iterator<SelectionKey> sitr = selector.keys().iterator(); sitr.hasNext();) {
					SelectionKey selectionKey = sitr.next();
					SocketChannel socketChannel = (SocketChannel)selectionKey.channel();
					KTSocketHandler sch = (KTSocketHandler)selectionKey.attachment();
					
					// A key still waiting for its connect has no handler attached yet, so it is
					// skipped.
					if (sch == null) {  
						continue;
					}
					
					boolean hasSent = sch.chanceWrite(socketChannel);
					if (hasSent) {
						lastSubmit = System.currentTimeMillis();
						// 전송할 데이터가 있으면 OP_WRITE를 다시 설정
						selectionKey.interestOps(selectionKey.interestOps() | SelectionKey.OP_WRITE);
					} 
					else {
						// A handler that is not writable is waiting for a response. checkSession
						// then decides whether the session is dead; a negative result closes the
						// channel, cancels the key and stamps finalReconnect so the reconnect
						// interval counts from this close.
						if (!sch.writable()) {
							int er = sch.checkSession(socketChannel);
							if (er < 0) {
								try {
									ERROR(socketChannel.socket().getRemoteSocketAddress() +" closing .by checkSession.");
									Socket sock = socketChannel.socket();
									socketChannel.close();
									sock.close();
									selectionKey.cancel();
									finalReconnect = System.currentTimeMillis();									
									if (sch != null)sch.close();
								} 
								catch (IOException e) {
									ERROR("check session", e);
								}
							}
						}
					}
				}
				return 0;
			}
	        Set keySet = selector.selectedKeys();
			for (Iterator itor = keySet.iterator(); itor.hasNext(); ch++) {
				SelectionKey selectionKey = (SelectionKey) itor.next();
				// NIO never clears the selected set itself, so without this removal the same key
				// would be handled again after the next select.
				itor.remove();
				
	            SocketChannel socketChannel = (SocketChannel) selectionKey.channel();
				KTSocketHandler sch = (KTSocketHandler)selectionKey.attachment();

				// interestOps equals exactly OP_READ only after a handler has been attached on
				// connect, so sch is not null when hasRequest is called; a handler with a pending
				// request gets OP_WRITE added.
				if (selectionKey.interestOps() == SelectionKey.OP_READ && sch.hasRequest()) {
				        selectionKey.interestOps(selectionKey.interestOps() | SelectionKey.OP_WRITE);
				}
	
	        
                boolean bError = false;
				int readBytes = -1;
				int readFull = 0;
			    if ( selectionKey.isValid() && socketChannel.isConnected() && selectionKey.isReadable()) {
	
					sharedBuffer.clear();
					try {
	        				// Reads until the channel has nothing more (0) or reports end of
	        				// stream (-1). Each chunk is flipped and passed to handleInput on its
	        				// own, so a 25,000-byte burst can arrive as 10,240 + 10,240 + 4,520
	        				// bytes, and data that spans chunks reaches the handler in pieces.
	        				while ((readBytes = socketChannel.read(sharedBuffer)) > 0) {
	        					readFull += readBytes;
	        					sharedBuffer.flip();
	
	        					int er = 0;
	        					if (sch != null) er = sch.handleInput(socketChannel, sharedBuffer);
	        					// A negative return from handleInput is treated like end of
	        					// stream: the loop stops and the session is closed below.
	        					if (er < 0) {
	        						readBytes = -1;
	        						break;
	        					}
	        					sharedBuffer.clear();
	        				}
	
	        			   	} catch (IOException e) {
	        					ERROR("Error reading bytes", e);
	        					selectionKey.cancel();
								readBytes = -1;
	        				        		} //try
	
					// readBytes is negative after end of stream, a handler refusal or a read
					// IOException. Closing stamps finalReconnect and sets bError, which skips the
					// write step; the cancelled key also fails the isValid check of the connect
					// step.
					if (readBytes < 0) {
							try {
								ERROR("Closing...");
								socketChannel.close();
	        					finalReconnect = System.currentTimeMillis();
								if (sch != null)sch.close();
							} catch (IOException e) {
								ERROR("Closing...",e);
							}
	
							selectionKey.cancel();
		                    bError = true;
					}
	
	
				} // if isReadable
	            if ( !bError && selectionKey.isValid() && socketChannel.isConnected()  && selectionKey.isWritable()) {
	    
	                if (sch != null && sch.writable()) {
	                    //send ready 
	                if ( socketChannel.isConnected() ) {
	                    // chanceWrite reports whether it sent anything. When it had nothing,
	                    // OP_WRITE is cleared, because a connected socket is nearly always
	                    // writable and select would otherwise return at once on every call.
	                    boolean hasSent = sch.chanceWrite(socketChannel);
	                    if (hasSent) {
	                        lastSubmit = System.currentTimeMillis();
	                    } 
	                    else { 
	                        // 전송할 데이터가 없으면 OP_WRITE를 해제
	                        selectionKey.interestOps(selectionKey.interestOps() & ~SelectionKey.OP_WRITE);
	                    }
	                }
			    } 
			    else if ( sch != null && !sch.writable() ) {
			        //wait for response
	                selectionKey.interestOps(selectionKey.interestOps() & ~SelectionKey.OP_WRITE);
			    }
	                else if ( sch != null ) {
	                    // session check 
	                    int er = sch.checkSession(socketChannel);
	                    if (er < 0) {
	                        try {
	                            ERROR(socketChannel.socket().getRemoteSocketAddress() +" closing .by checkSession.");
	                            Socket sock = socketChannel.socket();
	                            socketChannel.close();
	                            sock.close();
	                            selectionKey.cancel();
	                            if (sch != null)sch.close();
	                            finalReconnect = System.currentTimeMillis();
										
	                        } 
	                        catch (IOException e) {
	                            ERROR("checkSession", e);
	                        }
	                    }								
	                }
	    				
	            }

	            // Connect completion runs only while the key is valid and connectable; setting the
	            // system property m1.nio.useConnectionPending to false drops the
	            // isConnectionPending check.
	            if ( selectionKey.isValid() && selectionKey.isConnectable() 
				 && ( System.getProperty("m1.nio.useConnectionPending","true").equals("false")
				      || socketChannel.isConnectionPending())
				)
				{
					try {
						// On success the session first gets its XTarget, then a handler from
						// kt.class bound to configTag, the channel, source and target. Interest
						// changes from OP_CONNECT to OP_READ, so writing starts only once
						// hasRequest or a timeout tick adds OP_WRITE.
						if (socketChannel.finishConnect()) {	
	                        INFO("connected! " + selector.keys().size() + " +1 << " + socketChannel.socket().getRemoteSocketAddress());
	                    
							XTarget target = this.createDBXTarget(props, qnmRcv);
							target.init(qnmRcv);							
	                    KTSocketHandler sockhdlr = createSocketHandler();
	                    
	                    if ( sockhdlr instanceof MCSSocketHandler ) {
	                    		((MCSSocketHandler)sockhdlr).setParentProperties(props);
	                    }
	                    sockhdlr.bind( configTag, socketChannel, this.source, target );
	                    selectionKey.attach(sockhdlr);
	                    selectionKey.interestOps(SelectionKey.OP_READ);

								// grant server withoutgrant enabled == true 인 경우에만 체크
								if (this.bWithoutGrant) {										
									// A successful connect moves the route state: ON becomes OFF,
									// so the next reconnect tries the direct host again, and OFF
									// becomes INIT, with a KTAlert for each move; INIT is left as
									// it is.
									switch (statusSecondaryGranting) {
										case STATUS_SECONDARY_GRANT_ON:
											INFO(this.configTag + " 직접연결이 공용으로 전환됨.. ");
											KTAlert.alert("KT", this.configTag + " 직접연결이 공용으로 전환됨.. ");			                                    
											statusSecondaryGranting = STATUS_SECONDARY_GRANT_OFF;
											break;
										case STATUS_SECONDARY_GRANT_OFF:
											statusSecondaryGranting = STATUS_SECONDARY_GRANT_INIT;
											INFO(this.configTag + " 공용망에서 직접연결로 복구됨.. ");
											KTAlert.alert("KT", this.configTag + " 공용망에서 직접연결로 복구됨.. ");
											break;
									}
								}
	    		    	} 
	    		    	else {
						// 접속 오류
                        ERROR("connect failed! " + socketChannel.socket().getRemoteSocketAddress());
	                    // A false result from finishConnect drops this attempt; the reconnect
	                    // check at the top starts a new one once the key set is empty and the
	                    // interval has passed.
	                    selectionKey.cancel();
	                    socketChannel.close();
	    		    	}
					} 
					catch (ConnectException ex) {
                        // The key is cancelled, and in direct mode the route flips: INIT or OFF
                        // become ON (grant server) and ON becomes OFF (direct). Example: a direct
                        // connect fails (INIT to ON), then the granted connect fails (ON to OFF),
                        // and the next reconnect goes direct again.
                        ERROR("cancel the key; " + socketChannel.socket().getRemoteSocketAddress(), ex);
	                    selectionKey.cancel();
	                    
						// grant server withoutgrant enabled == true 인 경우에만 체크
						if (this.bWithoutGrant) {						
							if (statusSecondaryGranting == STATUS_SECONDARY_GRANT_ON) {
								ERROR("보조 공용접속 실패 ");			                                    	    	   		                                    	                                  
								statusSecondaryGranting = STATUS_SECONDARY_GRANT_OFF;
							}
							else if (statusSecondaryGranting == STATUS_SECONDARY_GRANT_OFF) {
								ERROR("직접연결 실패, 공용접속 시도1. ");
								statusSecondaryGranting = STATUS_SECONDARY_GRANT_ON;
							}
							else {
								ERROR("직접연결 실패, 공용접속 시도2. ");
								statusSecondaryGranting = STATUS_SECONDARY_GRANT_ON;
							}	
						}	
						if (sch != null)sch.close();
					}	catch (Exception ex) {
					// Any other failure here, including one from createDBXTarget, target.init or
					// the handler's bind, cancels the key, closes the channel and flips the route
					// state the same way as a ConnectException.
					ERROR("finishConnect unknown exception(cable disconn) " + socketChannel.socket().getRemoteSocketAddress(), ex);
					selectionKey.cancel();
					try {
						socketChannel.close();
					}
					catch (IOException e) {
						ERROR("close", e);
					}
					// grant server withoutgrant enabled == true 인 경우에만 체크
					if (this.bWithoutGrant) {						
						if (statusSecondaryGranting == STATUS_SECONDARY_GRANT_ON) {
							ERROR("보조 공용접속 실패 ");			                                    	    	   		                                    	                                  
							statusSecondaryGranting = STATUS_SECONDARY_GRANT_OFF;
						}
						else if (statusSecondaryGranting == STATUS_SECONDARY_GRANT_OFF) {
							ERROR("직접연결 실패, 공용접속 시도1. ");
							statusSecondaryGranting = STATUS_SECONDARY_GRANT_ON;
						}
						else {
							ERROR("직접연결 실패, 공용접속 시도2. ");
							statusSecondaryGranting = STATUS_SECONDARY_GRANT_ON;
						}	
					}	
					if (sch != null)sch.close();
					}
				}			 
	            
	        }
	    } 
	    catch (IOException e) {
	        ERROR("Error during select()", e);
			return -1;
	    }
	    return 1;
	}
	
	/**
	 * Does nothing and returns 0; all session work happens in doTask.
	 */
	public int idle(long t) {
		return 0;
	}
}
