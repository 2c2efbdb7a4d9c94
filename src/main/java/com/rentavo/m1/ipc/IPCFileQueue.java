package com.rentavo.m1.ipc;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A queue on disk: the directory QUEUE_DIR/name (setting m1.queue.dir, default "queue" under the
 * working folder), one file per record holding the record's bytes. A file is named
 * key.type.flag (flag 1 = ok, 0 = not ok); records are read in key order. A writer writes
 * a *.tmp file, then renames it, so readers never see half a record.
 */
public class IPCFileQueue {

	public static final String QUEUE_DIR = "m1.queue.dir";

	private static final AtomicLong seq = new AtomicLong();

	final File dir;

	public IPCFileQueue(String name) {
		dir = new File(System.getProperty(QUEUE_DIR, "queue"), name);
	}

	/** The flag is not used. */
	public IPCFileQueue(String name, boolean b) {
		this(name);
	}

	/** Appends data[off, off+len) as one record; returns len. */
	public int write(int type, byte[] data, int off, int len) throws IOException {
		return append(type, data, off, len, true);
	}

	/** As write(type, data, off, len), flagged isok; returns len, or -1 on error. */
	public int write(int type, byte[] data, int off, int len, boolean isok) {
		try {
			return append(type, data, off, len, isok);
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}

	private int append(int type, byte[] data, int off, int len, boolean isok) throws IOException {
		dir.mkdirs();
		File tmp = File.createTempFile("rec", ".tmp", dir);
		try {
			FileOutputStream out = new FileOutputStream(tmp);
			try {
				out.write(data, off, len);
			} finally {
				out.close();
			}
			while (true) {
				String key = String.format("%013d%06d", System.currentTimeMillis(), seq.incrementAndGet() % 1000000);
				try {
					Files.move(tmp.toPath(), new File(dir, key + "." + type + "." + (isok ? 1 : 0)).toPath());
					return len;
				} catch (FileAlreadyExistsException e) {
					// another process took this key: next one
				}
			}
		} finally {
			tmp.delete();
		}
	}

	/** Record files in key order. */
	File[] records() {
		File[] fs = dir.listFiles();
		if (fs == null) return new File[0];
		List<File> rs = new ArrayList<File>();
		for (File f : fs)
			if (!f.getName().endsWith(".tmp")) rs.add(f);
		File[] r = rs.toArray(new File[rs.size()]);
		Arrays.sort(r);
		return r;
	}

	/** Records waiting to be read (those being read included). */
	public int getCount() {
		return records().length;
	}

	public int touch(int what) {
		return 0;
	}
}
