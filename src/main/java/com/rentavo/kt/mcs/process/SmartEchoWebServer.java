/*
 * Starts a Netty server on the ECHOWEB port (default 24047) whose channel pipelines come from
 * SmartEchoWebPipelineFactory, given the shared server. run only binds and returns; accepting and
 * I/O then continue on the boss and worker pools, whose non-daemon threads keep the JVM running.
 */
package com.rentavo.kt.mcs.process;

import com.rentavo.m1.util.ClassProperties;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;
import org.jboss.netty.bootstrap.ServerBootstrap;
import org.jboss.netty.channel.ChannelFactory;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.socket.nio.NioServerSocketChannelFactory;
import org.jboss.netty.util.ThreadNameDeterminer;
import org.jboss.netty.util.ThreadRenamingRunnable;

public class SmartEchoWebServer implements Runnable {

	private static final Logger logger = Logger.getLogger(SmartEchoWebServer.class);

	private SmartEchoServer smartEchoServer;

	private ServerBootstrap serverBootstrap = new ServerBootstrap();
	private int port;

	public SmartEchoWebServer(SmartEchoServer smartEchoServer) {
		this.smartEchoServer = smartEchoServer;

		ClassProperties props = new ClassProperties("ECHOWEB");
		port = props.getProperty("port", 24047);
	}

	@Override
	public void run() {
		try {
			ChannelPipelineFactory pipelineFactory = new SmartEchoWebPipelineFactory(smartEchoServer);
			// CURRENT keeps the names assigned by NamedThreadFactory instead of letting Netty
			// rename its threads.
			ThreadRenamingRunnable.setThreadNameDeterminer(ThreadNameDeterminer.CURRENT);
	
			// One boss thread accepts connections and one worker thread handles I/O for every
			// channel.
			ChannelFactory channelFactory = 
					new NioServerSocketChannelFactory(
							Executors.newFixedThreadPool(1, new NamedThreadFactory("SmartEchoWeb-Boss")),
							Executors.newFixedThreadPool(1, new NamedThreadFactory("SmartEchoWeb-Worker")));
	
			serverBootstrap.setFactory(channelFactory);
			serverBootstrap.setPipelineFactory(pipelineFactory);
			// "child." options apply to accepted channels; soLinger 0 makes close reset the
			// connection instead of lingering.
			serverBootstrap.setOption("child.connectTimeoutMillis", 3000);
			serverBootstrap.setOption("child.tcpNoDelay", true);
			serverBootstrap.setOption("child.soLinger", 0);
			serverBootstrap.setOption("child.backlog", 1);
			serverBootstrap.setOption("child.keepAlive", true);
	
			// A bind failure throws ChannelException, which is caught and logged, leaving no web
			// listener.
			serverBootstrap.bind(new InetSocketAddress(port));
			logger.info("Smart Web Server Bind :" + port);
		} catch (Exception e) {
			logger.error("", e);
		}
	}

	/**
	 * Names threads prefix-1, prefix-2 and so on. It forces them to be non-daemon at normal
	 * priority, since a new Thread otherwise inherits both settings from the thread that creates
	 * it.
	 */
	private class NamedThreadFactory implements ThreadFactory {
		private final String name;
		private final AtomicInteger index = new AtomicInteger(1);

		public NamedThreadFactory(String name) {
			this.name = name + "-";
		}

		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, name + index.getAndIncrement());
			if (thread.isDaemon()) {
				thread.setDaemon(false);
			}

			if (thread.getPriority() != Thread.NORM_PRIORITY) {
				thread.setPriority(Thread.NORM_PRIORITY);
			}
			return thread;
		}
	}

}
