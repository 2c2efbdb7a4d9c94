/*
 * Stand-in for the Entrust MessageBroker process monitor (com.entrust.MBMonitor), which is not
 * served. start registers the process: the file <name>.mon in the folder
 * -Dcom.entrust.MBMonitor.dir (mb by default) holds the description, the process id and the
 * time of the last beat, written again every 10 seconds while the process runs.
 */
package com.entrust;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MBMonitor extends Thread {

	String name;
	String desc;

	public MBMonitor(String name, String desc) {
		super("MBMonitor-" + name);
		this.name = name;
		this.desc = desc;
		setDaemon(true);
	}

	@Override
	public void run() {
		File dir = new File(System.getProperty("com.entrust.MBMonitor.dir", "mb"));
		dir.mkdirs();
		File f = new File(dir, name + ".mon");
		f.deleteOnExit();
		String pid = ManagementFactory.getRuntimeMXBean().getName();
		while (true) {
			try {
				FileOutputStream o = new FileOutputStream(f);
				o.write((desc + "\n" + pid + "\n" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "\n").getBytes());
				o.close();
				Thread.sleep(10000);
			} catch (IOException e) {
				return;
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
