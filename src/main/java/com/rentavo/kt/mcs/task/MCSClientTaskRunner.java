package com.rentavo.kt.mcs.task;

import com.rentavo.kt.util.Log4jConf;

/**
 * Example: does the m1 task runner's part for MCSClientTask (the runner is not in this project).
 * Arguments: configTag, seconds to run (default 30). It sets up the log as MCSClientHome does, then
 * init, doTask / idle in turn, close, and ends the process (close leaves the sessions running).
 */
public class MCSClientTaskRunner {
	public static void main(String[] args) {
		String configTag = args.length > 0 ? args[0] : "noname";
		long end = System.currentTimeMillis() + 1000L * (args.length > 1 ? Integer.parseInt(args[1]) : 30);
		Log4jConf.config(configTag);
		MCSClientTask task = new MCSClientTask(configTag);
		task.init();
		while (System.currentTimeMillis() < end) {
			if (task.doTask() <= 0) task.idle(System.currentTimeMillis());
		}
		task.close();
		System.exit(0);
	}
}
