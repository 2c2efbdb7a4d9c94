/*
 * Stand-in for the Entrust MessageBroker client (com.entrust.MessageBroker), which is not served.
 * Only the members the Shinhan handlers call (MBSource, MBTarget, MCSSocketHandler4Shinhan).
 * A queue is the folder <qPath>/<qName>; a message is one file in it. Files are read in name
 * order; names starting with "." are skipped (write a file under such a name, then rename it).
 * DE_ACTION (read): read holds the first file not held by another broker of this process, read
 * gives the held file again until commit deletes it; close gives it back.
 * EN_ACTION (write): write puts each message in a new file <yyyyMMddHHmmssSSS>-<n>.
 * getAvailable: DE_ACTION the messages waiting, EN_ACTION the room left of the queue depth
 * (-Dcom.entrust.MessageBroker.depth, 100000 by default).
 */
package com.entrust;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class MessageBroker {

	static final Set<File> held = new HashSet<File>();
	static final AtomicLong written = new AtomicLong();

	String name;
	File dir;
	boolean reader;
	boolean blocking = true;
	File current;

	public MessageBroker(String procName, String procDesc) {
		this.name = procName;
	}

	public int open(String qPath, String qName, String mode) {
		if (!"DE_ACTION".equals(mode) && !"EN_ACTION".equals(mode))
			return -3;
		File d = new File(qPath, qName);
		if (!d.isDirectory() && !d.mkdirs())
			return -2;
		name = qName;
		reader = "DE_ACTION".equals(mode);
		dir = d;
		return 0;
	}

	public boolean isOpen() {
		return dir != null;
	}

	public void setBlockingMode(boolean b) {
		blocking = b;
	}

	public int getMaxSize() {
		return 8192;
	}

	public String getName() {
		return name;
	}

	/** the message files of the queue not held by a reader, in name order */
	List<File> waiting() {
		File[] fs = dir.listFiles();
		List<File> r = new ArrayList<File>();
		if (fs == null)
			return r;
		Arrays.sort(fs);
		synchronized (held) {
			for (File f : fs)
				if (f.isFile() && !f.getName().startsWith(".") && !held.contains(f))
					r.add(f);
		}
		return r;
	}

	public int read(byte[] buf) {
		if (dir == null || !reader)
			return -1;
		while (current == null) {
			synchronized (held) {
				List<File> w = waiting();
				if (!w.isEmpty()) {
					current = w.get(0);
					held.add(current);
					break;
				}
			}
			if (!blocking)
				return 0;
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return 0;
			}
		}
		try {
			byte[] bs = Files.readAllBytes(current.toPath());
			int n = Math.min(bs.length, buf.length);
			System.arraycopy(bs, 0, buf, 0, n);
			return n;
		} catch (IOException e) {
			return -2;
		}
	}

	public int commit() {
		if (current == null)
			return 0;
		current.delete();
		release();
		return 1;
	}

	void release() {
		synchronized (held) {
			held.remove(current);
		}
		current = null;
	}

	public int write(byte[] data, int len) {
		if (dir == null || reader)
			return -1;
		if (getAvailable() <= 0)
			return 0;
		String nm = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + "-" + written.incrementAndGet();
		File tmp = new File(dir, "." + nm);
		try {
			FileOutputStream o = new FileOutputStream(tmp);
			try {
				o.write(data, 0, len);
			} finally {
				o.close();
			}
		} catch (IOException e) {
			return -2;
		}
		return tmp.renameTo(new File(dir, nm)) ? len : -2;
	}

	public long getAvailable() {
		if (dir == null)
			return 0;
		if (reader)
			return waiting().size();
		File[] fs = dir.listFiles();
		int n = 0;
		for (File f : fs == null ? new File[0] : fs)
			if (f.isFile() && !f.getName().startsWith("."))
				n++;
		return Long.getLong("com.entrust.MessageBroker.depth", 100000L) - n;
	}

	public int close() {
		if (current != null)
			release();
		dir = null;
		return 0;
	}

	public int terminate() {
		return close();
	}
}
