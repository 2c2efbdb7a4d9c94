package com.rentavo.kt.mcs.task;

import com.rentavo.kt.mcs.net.MCSSessionTask;
import com.rentavo.kt.mcs.process.MCSClientHome;
import com.rentavo.kt.util.KTProperties;
import com.rentavo.kt.util.Log4jConf;
import com.rentavo.m1.frwx.task.AbstractTask;
import com.rentavo.m1.frwx.xconn.XSource;

import java.util.Dictionary;
import java.util.Hashtable;

/**
 * Example: does the m1 task runner's part for MCSClientTask (the runner is not in this project),
 * or, with a third argument "session", for one MCSSessionTask. Arguments: configTag, seconds to run
 * (default 30). It sets up the log as MCSClientHome does, then init, doTask / idle in turn, close,
 * and ends the process (close leaves the sessions running).
 */
public class MCSClientTaskRunner {
	public static void main(String[] args) throws Exception {
		String configTag = args.length > 0 ? args[0] : "noname";
		long end = System.currentTimeMillis() + 1000L * (args.length > 1 ? Integer.parseInt(args[1]) : 30);
		Log4jConf.config(configTag);
		AbstractTask task = args.length > 2 && args[2].equals("session") ? sessionTask(configTag) : new MCSClientTask(configTag);
		task.init();
		while (System.currentTimeMillis() < end) {
			if (task.doTask() <= 0) task.idle(System.currentTimeMillis());
		}
		task.close();
		System.exit(0);
	}

	/**
	 * An MCSSessionTask configured with the context MCSClientTask.init hands its selector threads:
	 * MCSClientHome's settings of the tag, the handler's send-queue source (opened), host and port.
	 */
	static MCSSessionTask sessionTask(String configTag) throws Exception {
		KTProperties props = new KTProperties(MCSClientHome.class.getName(), configTag);
		String qnmSnd = props.getProperty("queueSend", "");
		boolean bFileQ = qnmSnd.startsWith("F:");
		if (bFileQ) qnmSnd = qnmSnd.substring(2);

		Dictionary<String, Object> ctx = new Hashtable<String, Object>();
		ctx.put("parentProperties", props);
		XSource source = new MCSClientTask(configTag).createProcessSource(props, qnmSnd, bFileQ);
		if (source != null) {
			source.init(qnmSnd);
			source.open(source.getTimeout());
			ctx.put("source", source);
		}
		ctx.put("host", props.getProperty("host", "127.0.0.1"));
		ctx.put("port", props.getProperty("port", 24048));

		MCSSessionTask task = new MCSSessionTask();
		task.config(configTag, ctx);
		return task;
	}
}
