/*
 * STAND-IN, not product code: a small KT MO server for running and testing MOClientHome on one
 * machine, because the real KT MO server is outside this project. It speaks the bytes of the
 * project's own com.rentavo.kt.mo.net.msg classes on 127.0.0.1 only:
 *   grant port:   GRANT_REQ -> GRANT_RES (result 0, a new bindID, this host and the session port)
 *   session port: BIND_REQ -> BIND_RES (result 0, or 2 = AUTH when the login/password differ from
 *                 the ones given, or the login is empty), LINK -> LINK ack, and each MO message its
 *                 user gives it is pushed as RVMO_REQ; the client's RVMO_RES is read and printed.
 * Start: MOStandInServer <grantPort> <sessionPort> [loginId loginPwd], then type one line per MO
 * message, "receiver sender text", or the line "LINK" to send a link check.
 */
package com.rentavo.kt.mo.standin;

import com.rentavo.kt.mo.Constants;
import com.rentavo.kt.mo.net.msg.MSG_BIND_REQ;
import com.rentavo.kt.mo.net.msg.MSG_BIND_RES;
import com.rentavo.kt.mo.net.msg.MSG_COMMON;
import com.rentavo.kt.mo.net.msg.MSG_GRANT_REQ;
import com.rentavo.kt.mo.net.msg.MSG_GRANT_RES;
import com.rentavo.kt.mo.net.msg.MSG_LINKCHK;
import com.rentavo.kt.mo.net.msg.MSG_RVMO_REQ;
import com.rentavo.kt.mo.net.msg.MSG_RVMO_RES;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class MOStandInServer {
	ServerSocket grantSock, sessSock;
	String loginID, loginPwd;
	volatile Socket session = null;
	volatile boolean bound = false;
	int bindSeq = 0;
	// ReqIDs go on from the start time, so a restarted stand-in doesn't repeat ones the client has seen
	int nextReqID = (int) (System.currentTimeMillis() / 1000);
	LinkedBlockingQueue<Integer> acks = new LinkedBlockingQueue<Integer>();
	LinkedBlockingQueue<Integer> linkAcks = new LinkedBlockingQueue<Integer>();

	/** Ports 0 take free ones; loginID null accepts any non-empty login. */
	public MOStandInServer(int grantPort, int sessionPort, String loginID, String loginPwd) throws IOException {
		this.loginID = loginID;
		this.loginPwd = loginPwd;
		grantSock = new ServerSocket(grantPort, 50, InetAddress.getLoopbackAddress());
		sessSock = new ServerSocket(sessionPort, 50, InetAddress.getLoopbackAddress());
		daemon(new Runnable() { public void run() { grantLoop(); } });
		daemon(new Runnable() { public void run() { sessionLoop(); } });
		log("grant port " + grantSock.getLocalPort() + ", session port " + sessSock.getLocalPort());
	}

	public int getGrantPort() {
		return grantSock.getLocalPort();
	}

	static void daemon(Runnable r) {
		Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	static void log(String s) {
		System.out.println(new SimpleDateFormat("HH:mm:ss.SSS").format(new Date()) + " [MO stand-in] " + s);
	}

	void grantLoop() {
		while (!grantSock.isClosed()) {
			try (Socket s = grantSock.accept()) {
				s.setSoTimeout(5000);
				MSG_GRANT_REQ req = new MSG_GRANT_REQ();
				byte[] b = new byte[req.getSize()];
				new DataInputStream(s.getInputStream()).readFully(b);
				req.fromBytes(b, 0);
				MSG_GRANT_RES res = new MSG_GRANT_RES();
				res.setReqID(req.getReqID());
				res.setResult(Constants.GRANT_SUCCESS);
				res.setBindID("B" + (++bindSeq));
				res.setServerIP(sessSock.getInetAddress().getHostAddress());
				res.setPort(sessSock.getLocalPort());
				// the reply in one write
				s.getOutputStream().write(bytes(res));
				log("GRANT login=" + req.getLoginID() + " -> " + res.getServerIP() + ":" + res.getPort() + " bindID=" + res.getBindID());
				s.getInputStream().read();
			} catch (IOException e) {
				if (!grantSock.isClosed()) log("grant: " + e);
			}
		}
	}

	void sessionLoop() {
		while (!sessSock.isClosed()) {
			try {
				final Socket s = sessSock.accept();
				Socket old = session;
				session = s;
				bound = false;
				if (old != null) old.close();
				log("session from " + s.getRemoteSocketAddress());
				daemon(new Runnable() { public void run() { read(s); } });
			} catch (IOException e) {
				if (!sessSock.isClosed()) log("session: " + e);
			}
		}
	}

	void read(Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			MSG_COMMON hdr = new MSG_COMMON();
			while (true) {
				byte[] h = new byte[hdr.getSize()];
				in.readFully(h);
				hdr.fromBytes(h, 0);
				byte[] f = new byte[hdr.getTotLength()];
				System.arraycopy(h, 0, f, 0, h.length);
				in.readFully(f, h.length, f.length - h.length);
				handle(s, hdr, f);
			}
		} catch (IOException e) {
			log("session closed " + s.getRemoteSocketAddress() + " (" + e + ")");
			if (s == session) bound = false;
		}
	}

	void handle(Socket s, MSG_COMMON hdr, byte[] f) throws IOException {
		switch (hdr.getMsgID()) {
		case Constants.MID_BIND_REQ: {
			MSG_BIND_REQ req = new MSG_BIND_REQ();
			req.fromBytes(f, 0);
			boolean ok = loginID == null ? !req.getLoginID().equals("")
					: loginID.equals(req.getLoginID()) && loginPwd.equals(req.getLoginPwd());
			MSG_BIND_RES res = new MSG_BIND_RES();
			res.setReqID(req.getReqID());
			res.setResult(ok ? Constants.BIND_SUCCESS : Constants.BIND_CLILC_F_AUTH);
			res.setTrMaxMps(10);
			send(s, bytes(res));
			bound = ok;
			log("BIND login=" + req.getLoginID() + " bindID=" + req.getBindID() + " result=" + res.getResult());
			break;
		}
		case Constants.MID_LINKCHK_REQ: {
			MSG_LINKCHK ack = new MSG_LINKCHK();
			ack.setMsgID(Constants.MID_LINKCHK_RES);
			ack.setReqID(hdr.getReqID());
			send(s, bytes(ack));
			log("LINK " + hdr.getReqID() + " answered");
			break;
		}
		case Constants.MID_LINKCHK_RES:
			log("LINK ack " + hdr.getReqID());
			linkAcks.offer(hdr.getReqID());
			break;
		case Constants.MID_RVMO_RES: {
			MSG_RVMO_RES res = new MSG_RVMO_RES();
			res.fromBytes(f, 0);
			log("RVMO_RES reqID=" + res.getReqID() + " result=" + res.getResult());
			acks.offer(res.getReqID());
			break;
		}
		default:
			log("unknown MsgID 0x" + Integer.toHexString(hdr.getMsgID()) + ", " + f.length + " bytes");
		}
	}

	static byte[] bytes(MSG_COMMON m) {
		byte[] b = new byte[m.getSize()];
		m.toBytes(b, 0);
		return b;
	}

	synchronized void send(Socket s, byte[] b) throws IOException {
		OutputStream o = s.getOutputStream();
		o.write(b);
		o.flush();
	}

	/** Sends one MO message on the bound session; false when no session is bound. */
	public boolean push(int reqID, String receiver, String sender, String text) throws IOException {
		Socket s = session;
		if (s == null || !bound) {
			log("no bound session; MO not sent");
			return false;
		}
		MSG_RVMO_REQ mo = new MSG_RVMO_REQ();
		mo.setReqID(reqID);
		mo.setOrgAddr(sender);
		mo.setCallBack(sender);
		mo.setDestAddr(receiver);
		mo.setDelTime(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		mo.setContent(text);
		mo.setTelco(Constants.TELCO_KT);
		send(s, bytes(mo));
		log("RVMO_REQ reqID=" + reqID + " " + sender + " -> " + receiver + ": " + text);
		return true;
	}

	/** Sends a link check on the bound session and returns its ReqID, or -1 without a session. */
	public int linkCheck() throws IOException {
		Socket s = session;
		if (s == null) return -1;
		MSG_LINKCHK link = new MSG_LINKCHK();
		link.setMsgID(Constants.MID_LINKCHK_REQ);
		link.setReqID(++nextReqID);
		send(s, bytes(link));
		log("LINK " + link.getReqID() + " sent");
		return link.getReqID();
	}

	public boolean awaitBound(long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; !bound && System.currentTimeMillis() < end;)
			Thread.sleep(20);
		return bound;
	}

	/** The ReqID of the next RVMO_RES read from the client, or null after ms. */
	public Integer awaitAck(long ms) throws InterruptedException {
		return acks.poll(ms, TimeUnit.MILLISECONDS);
	}

	/** The ReqID of the next link check ack read from the client, or null after ms. */
	public Integer awaitLinkAck(long ms) throws InterruptedException {
		return linkAcks.poll(ms, TimeUnit.MILLISECONDS);
	}

	public void close() throws IOException {
		grantSock.close();
		sessSock.close();
		if (session != null) session.close();
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: MOStandInServer <grantPort> <sessionPort> [loginId loginPwd]");
			System.exit(2);
		}
		MOStandInServer srv = new MOStandInServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]),
				args.length > 3 ? args[2] : null, args.length > 3 ? args[3] : null);
		log("type one MO per line: receiver sender text   (or LINK)");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.equalsIgnoreCase("LINK")) {
				srv.linkCheck();
				continue;
			}
			String[] p = line.split("\\s+", 3);
			if (p.length < 3) {
				if (line.length() > 0) log("need: receiver sender text");
				continue;
			}
			srv.push(++srv.nextReqID, p[0], p[1], p[2]);
		}
		log("input closed; serving until stopped");
		Thread.sleep(Long.MAX_VALUE);
	}
}
