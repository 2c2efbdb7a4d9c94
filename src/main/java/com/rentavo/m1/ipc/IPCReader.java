package com.rentavo.m1.ipc;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads an IPCFileQueue through numbered slots, one per session: a slot holds its record until
 * readBufClear removes it from the queue, so a record not cleared is read again (resend). Safe
 * for all session threads sharing it. Made with a queue name (IPC mode), slot n reads only the
 * queue name/n (folder n of the queue's folder); made with a queue, every slot reads from it.
 */
public class IPCReader {

	private final IPCFileQueue q;
	private final String name;
	private final Map<Integer, File> held = new HashMap<Integer, File>();

	public IPCReader(IPCFileQueue q) {
		this.q = q;
		this.name = null;
	}

	public IPCReader(String name) {
		this.q = new IPCFileQueue(name);
		this.name = name;
	}

	private File[] records(int slot) {
		return name == null ? q.records() : new IPCFileQueue(name + "/" + slot).records();
	}

	/** 1 when a record is waiting (in any slot), else 0. */
	public synchronized int stat() {
		if (name == null) return q.getCount() > 0 ? 1 : 0;
		for (File s : q.records())
			if (new IPCFileQueue(name + "/" + s.getName()).getCount() > 0) return 1;
		return 0;
	}

	/** 1 when the slot holds a record not yet cleared, else 0. */
	public synchronized int statBuf(int slot) {
		return held.containsKey(slot) ? 1 : 0;
	}

	/**
	 * Copies the slot's record (taking the oldest free one when the slot is empty) into buf, at most
	 * len bytes. Returns the record's length, 0 when there is none, -2 on a read error.
	 */
	public synchronized int readBuf(byte[] buf, int off, int len, int timeout, int slot) {
		File f = held.get(slot);
		if (f == null) {
			for (File r : records(slot)) {
				if (!held.containsValue(r)) {
					f = r;
					break;
				}
			}
			if (f == null) return 0;
			held.put(slot, f);
		}
		try {
			byte[] bs = Files.readAllBytes(f.toPath());
			System.arraycopy(bs, 0, buf, off, Math.min(len, bs.length));
			return bs.length;
		} catch (IOException e) {
			held.remove(slot);
			return f.exists() ? -2 : 0;
		}
	}

	/** Removes the slot's record from the queue; -1 if it cannot be removed. */
	public synchronized int readBufClear(int slot) {
		File f = held.remove(slot);
		return f == null || f.delete() || !f.exists() ? 0 : -1;
	}

	/** Lets go of the slot's record, leaving it in the queue to be read again. */
	public synchronized int readBufRelease(int slot) {
		held.remove(slot);
		return 0;
	}
}
