/*
 * Starts the MO client process. main reads the config tag, host and port from its arguments,
 * creates MaxSessions selector threads that share one host/port context, starts them and keeps the
 * main thread alive. A separate instance, registered as a shutdown hook, calls shutdown on each
 * thread in the static list that main filled.
 */
package com.rentavo.kt.mo.process;

import com.rentavo.kt.mo.net.MOSelectorThread;
import com.rentavo.kt.util.KTProperties;
import com.rentavo.kt.util.Log4jConf;
import com.rentavo.m1.ipc.NonstopQ;
import com.rentavo.m1.util.LoggerOutputStream;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.Iterator;

public class MOClientHome extends Thread {
	private static int BUFFER_SIZE = 10240;

	static KTProperties props = null;
	static String patAccept = "*";
	static String patReject = "*";
	static NonstopQ nstpQ = null;

	static ArrayList<MOSelectorThread> selectThreads = new ArrayList<MOSelectorThread>();

	public void run() {
		Iterator<MOSelectorThread> itor = selectThreads.iterator();
		while (itor.hasNext()) {
			MOSelectorThread mst = itor.next();
			mst.shutdown();
		}

		System.out.println("SHUTDOWN BY SYSTEM SIGNAL");
		super.run();
	}

	public static void main(String[] args) {
		String configTag = (args.length > 0) ? args[0] : "noname";
		String host = (args.length > 1) ? args[1] : "noname";
		// Arguments are positional: with no third argument the port is 8800, and a non-numeric one
		// throws NumberFormatException before anything starts.
		int port = (args.length > 2) ? Integer.parseInt(args[2]) : 8800;

		Log4jConf.config(configTag);
		KTProperties props = new KTProperties(MOClientHome.class.getName(),
				configTag);

		int mxSessions = props.getProperty("MaxSessions", 1);

		Runtime.getRuntime().addShutdownHook(new MOClientHome());

		System.out.println("STARTING... " + configTag + " " + port + " >>>>>");
		// Redirection comes after the STARTING line, so that line still reaches the console.
		System.setErr(new PrintStream(new LoggerOutputStream("STDERR")));
		System.setOut(new PrintStream(new LoggerOutputStream("STDOUT")));

		Dictionary ctx = new Hashtable();
		ctx.put("host", host);
		ctx.put("port", "" + port);

		for (int s = 0; s < mxSessions; s++) {
			MOSelectorThread xst = new MOSelectorThread();
			// Each session gets its own tag: tag "kt" with MaxSessions 3 gives kt#0, kt#1 and
			// kt#2, all sharing ctx.
			xst.config(configTag + "#" + s, ctx);
			selectThreads.add(xst);
		}

		for (int i = 0; i < selectThreads.size(); i++) {
			selectThreads.get(i).start();
		}

		while (true) {
			try {
				Thread.sleep(1000);

			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
