/*
 * Exercises a file-backed queue under a temporary QUEUE_DIR. FileQSource marks, reads, commits and
 * rolls back messages written through IPCFileQueue. The last test checks the file name and bytes
 * that FileQTarget's queue writes.
 */
package com.rentavo.m1.frwx.xconn.target;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.rentavo.m1.ipc.IPCFileQueue;

public class FileQTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() {
		// This runs before each test, so every queue a test creates lives in a fresh temporary
		// folder.
		System.setProperty(IPCFileQueue.QUEUE_DIR, tmp.getRoot().getPath());
	}

	private static String marked(FileQSource src) {
		byte[] buf = new byte[16];
		// readMarked returns the number of bytes copied, and 16 bytes is enough for the 3-byte
		// messages.
		return new String(buf, 0, src.readMarked(0, buf, 0, buf.length));
	}

	@Test
	public void uncommittedComesBackCommittedIsGoneRolledBackReturns() throws Exception {
		FileQSource src = new FileQSource();
		src.init("snd");
		// An empty queue marks nothing.
		assertEquals(0, src.readMark(1, 0));
		IPCFileQueue q = new IPCFileQueue("snd");
		q.write(0, "one".getBytes(), 0, 3);
		q.write(0, "two".getBytes(), 0, 3);

		assertEquals(1, src.readMark(1, 0));
		assertEquals("one", marked(src));
		// Marking again before a commit gives the same message back.
		assertEquals(1, src.readMark(1, 0));
		assertEquals("one", marked(src));
		src.readCommit(1, true);
		// The commit removes "one", which leaves one file in the queue.
		assertEquals(1, q.getCount());

		assertEquals(1, src.readMark(1, 0));
		assertEquals("two", marked(src));
		assertEquals(1, src.readMarkedCount());
		src.readRollback();
		assertEquals(0, src.readMarkedCount());
		assertEquals(1, src.readMark(1, 0));
		assertEquals("two", marked(src));
	}

	@Test
	public void targetRecordKeepsTypeAndFlag() throws Exception {
		FileQTarget t = new FileQTarget();
		t.init("rcv");
		IPCFileQueue q = (IPCFileQueue) t.getUnderlineObect();
		// This writes bytes 1 to 3 of "xack", which is "ack", and expects 3 back. The file name
		// after the first dot is expected to be "15.0", the type 15 and the false flag as 0.
		assertEquals(3, q.write(15, "xack".getBytes(), 1, 3, false));
		File[] fs = new File(tmp.getRoot(), "rcv").listFiles();
		assertEquals(1, fs.length);
		assertEquals("15.0", fs[0].getName().replaceFirst("^[^.]*\\.", ""));
		assertEquals("ack", new String(Files.readAllBytes(fs[0].toPath())));
	}
}
