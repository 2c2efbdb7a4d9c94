/*
 * STAND-IN for the dinnovan MO client library (kr.co.dinnovan.libinhcli), which is not served
 * anywhere. Instead of a KT session it takes MO messages from files the user drops into the
 * folder MMS_MO_QUEUE_PATH of the ini given to inhInit (one message per file, read as properties):
 *   <name>.sms  caller, callback, callee, telco, text
 *   <name>.mms  the same plus subject and image1..image3, audio, video (paths of files to attach)
 * Attachments are copied under MMS_MO_DATA_PATH/<yyyyMMdd>/. One daemon thread delivers the files
 * in name order, one at a time, to the callbacks; a file whose callback returned true is renamed
 * <name>.done, one that can't be read <name>.bad, and one the callback refused is offered again.
 */
package kr.co.dinnovan.libinhcli;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

public class LibInHCli {

	static final int SUCCESS = 0, NOTBIND = 3, CFGFILE = 101, USER_UNBIND = 303;

	private String loginId;
	private CallBackFuncs cb;
	private File inbox;
	private String dataPath;
	private volatile Thread receiver;
	private boolean bound;

	public int inhInit(String loginId, String loginPwd, String iniPath, CallBackFuncs cb) {
		Properties ini = new Properties();
		try (Reader r = new InputStreamReader(new FileInputStream(iniPath), "UTF-8")) {
			ini.load(r);
		} catch (IOException e) {
			return CFGFILE;
		}
		this.loginId = loginId;
		this.cb = cb;
		this.inbox = new File(ini.getProperty("MMS_MO_QUEUE_PATH", "../queue"));
		this.dataPath = ini.getProperty("MMS_MO_DATA_PATH", "../mms");
		return SUCCESS;
	}

	public int inhBind() {
		if (cb == null || (!inbox.isDirectory() && !inbox.mkdirs()))
			return CFGFILE;
		bound = true;
		cb.Func_EvtBind();
		if (cb.rvMo) {
			receiver = new Thread(this::receive, "LibInHCli MO [" + loginId + "]");
			receiver.setDaemon(true);
			receiver.start();
		}
		return SUCCESS;
	}

	public int inhUnBind() {
		Thread t = receiver;
		if (!bound)
			return NOTBIND;
		bound = false;
		receiver = null;
		if (t != null)
			t.interrupt();
		cb.Func_EvtUnBind(USER_UNBIND);
		return SUCCESS;
	}

	private void receive() {
		while (receiver == Thread.currentThread()) {
			File[] files = inbox.listFiles((d, n) -> n.endsWith(".sms") || n.endsWith(".mms"));
			if (files != null) {
				Arrays.sort(files);
				for (File f : files)
					if (receiver == Thread.currentThread())
						deliver(f);
			}
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void deliver(File f) {
		Properties m = new Properties();
		boolean ok;
		try (Reader r = new InputStreamReader(new FileInputStream(f), "UTF-8")) {
			m.load(r);
			String acceptDate = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(f.lastModified()));
			short telco = Short.parseShort(m.getProperty("telco", "0").trim());
			if (f.getName().endsWith(".sms")) {
				ok = cb.Func_RvMoSms(m.getProperty("caller", ""), m.getProperty("callback", ""),
						m.getProperty("callee", ""), m.getProperty("text", ""), telco, acceptDate);
			} else {
				String name = f.getName().substring(0, f.getName().length() - 4);
				ok = cb.Func_RvMoMms(m.getProperty("caller", ""), m.getProperty("callback", ""),
						m.getProperty("callee", ""), telco, m.getProperty("subject", ""), m.getProperty("text", ""),
						attach(m, "image1", name), attach(m, "image2", name), attach(m, "image3", name),
						attach(m, "audio", name), attach(m, "video", name), acceptDate);
			}
		} catch (IOException | RuntimeException e) {
			System.err.println("LibInHCli: " + f + ": " + e);
			f.renameTo(new File(f.getPath() + ".bad"));
			return;
		}
		if (ok)
			f.renameTo(new File(f.getPath() + ".done"));
	}

	/** Copies the file named by key into the data folder and gives its path there, or "". */
	private String attach(Properties m, String key, String name) throws IOException {
		String src = m.getProperty(key, "").trim();
		if (src.equals(""))
			return "";
		String rel = new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/" + name + "_" + key + "_"
				+ new File(src).getName();
		String path = dataPath + (dataPath.endsWith("/") ? "" : "/") + rel;
		File to = new File(path);
		to.getParentFile().mkdirs();
		Files.copy(new File(src).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return path;
	}
}
