// STAND-IN for the LG U+ queue library (lguplus.common.queue.api.SEQueueAPI), which is not served.
// Written from its only caller, LguQueue: a queue is a folder (queueUrl). A request is a file
// "*.req" of key=value lines (UTF-8) dropped into the folder; getMap moves it into hold-<sessId>/,
// commit deletes what is held, rollback moves it back. putMap appends one line per item to ack.txt
// (procType 0) or rpt.txt (procType 1), putEvent to event.txt. See README, "LG U+ relay".
package lguplus.common.queue.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class SEQueueAPI {
	private File dir;
	private File hold;
	private int pubMemSize;
	private final List<File> held = new ArrayList<File>();

	public int setInit(int queueType, String procId, String serviceCH, String vendor, String sessId,
			String pubMemId, int pubMemSize, String queueUrl) throws Exception {
		if (procId == null || procId.isEmpty()) return 1001;
		if (serviceCH == null || serviceCH.isEmpty()) return 1002;
		if (vendor == null || vendor.isEmpty()) return 1003;
		if (pubMemId == null || pubMemId.isEmpty()) return 1004;
		if (pubMemSize <= 0) return 1005;
		if (queueUrl == null || queueUrl.isEmpty()) return 1006;
		dir = new File(queueUrl);
		if (!dir.isDirectory()) return 1100;
		this.pubMemSize = pubMemSize;
		hold = new File(dir, "hold-" + sessId);
		if (!hold.isDirectory() && !hold.mkdir()) throw new IOException("cannot make " + hold);
		// what an earlier run of this session held and never committed goes back to the queue
		File[] left = hold.listFiles();
		held.addAll(Arrays.asList(left));
		rollback();
		return 0;
	}

	/** Next request (oldest name first), held until commit; null when the folder has none. */
	public synchronized Map<String, String> getMap() throws Exception {
		File[] reqs = dir.listFiles((d, n) -> n.endsWith(".req"));
		if (reqs == null) throw new IOException("queue folder gone: " + dir);
		Arrays.sort(reqs);
		for (File f : reqs) {
			File h = new File(hold, f.getName());
			if (!f.renameTo(h)) continue;	// taken by another session
			held.add(h);
			Properties p = new Properties();
			try (InputStreamReader r = new InputStreamReader(new FileInputStream(h), StandardCharsets.UTF_8)) {
				p.load(r);
			}
			Map<String, String> map = new HashMap<String, String>();
			for (String k : p.stringPropertyNames()) map.put(k, p.getProperty(k));
			return map;
		}
		return null;
	}

	/** Deletes the held requests; returns how many. */
	public synchronized int commit() throws Exception {
		int n = 0;
		for (File h : held)
			if (h.delete()) n++;
		held.clear();
		return n;
	}

	/** Gives the held requests back to the queue folder; returns how many. */
	public synchronized int rollback() throws Exception {
		int n = 0;
		for (File h : held)
			if (h.renameTo(new File(dir, h.getName()))) n++;
		held.clear();
		return n;
	}

	/** 0 ok, -1 unknown procType, 5002 item longer than pubMemSize. */
	public int putMap(int procType, Map<String, String> item) throws Exception {
		if (procType != 0 && procType != 1) return -1;
		StringBuilder line = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<String, String>(item).entrySet())
			line.append(line.length() == 0 ? "" : "\t").append(e.getKey()).append('=').append(e.getValue());
		if (line.toString().getBytes(StandardCharsets.UTF_8).length > pubMemSize) return 5002;
		append(procType == 0 ? "ack.txt" : "rpt.txt", line.toString());
		return 0;
	}

	public int putEvent(String eventClass, String eventType, String eventLevel, String eventLog, long reg_dt) {
		try {
			append("event.txt", reg_dt + "\t" + eventClass + "\t" + eventType + "\t" + eventLevel + "\t" + eventLog);
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	public String getQueueStatus(int type) throws Exception {
		return "WAIT=" + size() + " HOLD=" + getLockCnt();
	}

	/** Requests held (read, not yet committed). */
	public synchronized int getLockCnt() throws Exception {
		return held.size();
	}

	public boolean isAutoCommit() {
		return false;
	}

	/** Requests waiting in the folder. */
	public int size() {
		File[] reqs = dir.listFiles((d, n) -> n.endsWith(".req"));
		return reqs == null ? 0 : reqs.length;
	}

	private void append(String name, String line) throws IOException {
		synchronized (SEQueueAPI.class) {
			try (Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, name), true), StandardCharsets.UTF_8)) {
				w.write(line + "\n");
			}
		}
	}
}
