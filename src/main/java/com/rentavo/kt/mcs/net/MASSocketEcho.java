/*
 * Simulates the MAS side of a socket link for testing. handleReceivedMsg decodes each received
 * buffer as UTF-8, finds the request type by searching for its quoted method name, and answers
 * with a fixed XML reply that carries values cut out of the request. Every reply is sent as its
 * bytes plus one trailing zero byte. A req_regist loads the shared cert object from a certificate
 * file, and later req_storage replies encrypt their path with that same object. A
 * req_send_message_2 gets two messages back: a result, then an unsolicited req_report whose Result
 * may be randomized.
 */
package com.rentavo.kt.mcs.net;

import com.rentavo.kt.mcs.msg.StringXML;
import com.rentavo.m1.util.ClassProperties;
import com.rentavo.m1.util.TimeTool;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.channels.SocketChannel;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.Random;

public class MASSocketEcho extends SyncStringSocketHandler {

	/**
	 * Shared by the report code: it decides whether a report fails, which reportCd entry it
	 * carries, and the TelcoInfo value.
	 */
	Random random = new Random();
	/**
	 * Pool of Result codes for randomized reports; a failing report takes one entry at an index
	 * drawn uniformly over the whole array.
	 */
	int[] reportCd = new int[] {10, 101, 102, 103, 104, 112, 2, 200, 201, 202,
			203, 204, 205, 206, 207, 208, 209, 210, 2100, 2101, 2103, 2104,
			2106, 2107, 211, 212, 213, 214, 215, 2152, 216, 221, 222, 226, 227,
			228, 24, 27, 3, 33, 400, 403, 404, 4305, 4404, 486, 487, 5, 500,
			503, 504, 5300, 600, 603, 8, 9};

	/**
	 * Holds the last CustomMessageID starting with "NA" that was dropped without a reply, and only
	 * a repeat of that same ID gets answered: "NA1","NA1" gives one drop then one reply, while
	 * "NA1","NA2","NA1" drops all three.
	 */
	String globalLastNoAcked = "";
	
	/**
	 * Counts req_send_message_2 and req_storage requests, including those dropped or left
	 * unanswered.
	 */
	long total = 0;
	long tpsStart = 0;
	long tpsCur = 0;
	long tpsMax = 70;
	/**
	 * Per-call reply delays in seconds, read from the ackTmLists property as a comma-separated
	 * list; stays null when the property is empty.
	 */
	String[] ackTmLists = null;
	int ackTmIdx = 0;
	/**
	 * When the resultOK system property is set to any value, every report carries Result 0.
	 */
	String resultOK = null;

	MCSCert cert = new MCSCert();

	public MASSocketEcho() {
		resultOK = System.getProperty("resultOK");
		ClassProperties props = new ClassProperties("com.rentavo.kt.mcs.net.MASSocketEcho");
		String tms = props.getProperty("ackTmLists", "");
		if (tms != null && !tms.equals(""))
			ackTmLists = tms.split(",");
	}

	String testCase = "";

	public MASSocketEcho(String testCase) {
		resultOK = System.getProperty("resultOK");
		INFO("resultOK = " + resultOK);
		// "TESTCASE_002" stops all replies to req_send_message_2; any other value behaves like the
		// no-argument constructor, which leaves testCase empty.
		this.testCase = testCase;

		ClassProperties props = new ClassProperties("com.rentavo.kt.mcs.net.MASSocketEcho");
		String tms = props.getProperty("ackTmLists", "");
		if (tms != null && !tms.equals(""))
			ackTmLists = tms.split(",");
	}
	
	/**
	 * Sleeps for the current ackTmLists entry in seconds, then moves to the next entry and wraps
	 * around: with "0,3" the calls sleep 0 s, 3 s, 0 s, 3 s. Does nothing when no list is
	 * configured.
	 */
	void waitAckTime() {
		if (ackTmLists == null)
			return;
		try {
			int n = Integer.parseInt(ackTmLists[ackTmIdx]);
			if (n > 0)
				Thread.sleep(n * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		// Advances even after an interrupted sleep, so the cycle stays in step.
		ackTmIdx = (ackTmIdx + 1) % ackTmLists.length;
	}

	public boolean hasRequest() {
		return false;
	}

	/**
	 * The handler only answers requests: it never starts a send of its own, sends no keep-alive
	 * and sets no ack timeout.
	 */
	@Override
	public boolean sendNext(SocketChannel socketChannel) {
		return false;
	}

	@Override
	public boolean keepAlive(SocketChannel socketChannel) {
		return false;
	}

	@Override
	public int getAckTimeout() {
		return 0;
	}

	@Override
	public int getKeepAliveInterval() {
		return 0;
	}

	@Override
	public int getHeaderSize() {
		return NULLSTRING_HEADER;
	}

	@Override
	public int getFullSizeByHeader(byte[] data, int offset, int length) {
		return NULLSTRING_HEADER;
	}

	@Override
	public int handleReceivedMsg(SocketChannel sockchnnl, byte[] data, int count) {
		try {
			String time = TimeTool.ymdhms();

			String d = new String(data, 0, count, "UTF-8");
			if (d.indexOf("\"req_auth\"") > 0) {
				String res = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
					"<MAS method=\"res_auth\"><Result>0</Result><Time>"
					+ time + "</Time></MAS>\n";
				byte[] bres = res.getBytes();
				// Copies the reply into an array one byte longer so that its last byte is 0, which
				// ends every reply this handler sends.
				byte[] rdat = new byte[bres.length + 1];
				System.arraycopy(bres, 0, rdat, 0, bres.length);
				rdat[rdat.length - 1] = 0;
				sendMessage(sockchnnl, rdat, false);
				return 0;
			}
			if (d.indexOf("\"req_regist\"") > 0) {
				// Reads the first ServiceProviderID, AuthTicket and AuthKey elements; AuthKey must
				// be an integer string for the parse below.
				StringXML xml = new StringXML(new String(data, "UTF-8"));
				String loginid = xml.getTextOf("ServiceProviderID", 0);
				String authTicket = xml.getTextOf("AuthTicket", 0);
				String authKey = xml.getTextOf("AuthKey", 0);

				String certpath = "./mcs_cert/" + loginid + ".cert";
				// The normalized path must lie strictly inside mcs_cert. An ID such as "../x"
				// resolves outside it, so the request is logged and gets no reply.
				if (!isInCertDir(certpath)) {
					INFO("req_regist: ServiceProviderID does not name a file in mcs_cert");
					return 0;
				}

				// Rebuilds the shared cert from the file and the key; later req_storage replies
				// encrypt with this state.
				cert.init(new File(certpath).getAbsolutePath(),
						Integer.parseInt(authKey));
				cert.setAuthKey(authTicket);

				String res = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MAS method=\"res_regist\">"
						+ "<Result>0</Result><Time>"
						+ time
						+ "</Time>" + "</MAS>\n";
				byte[] bres = res.getBytes();
				byte[] rdat = new byte[bres.length + 1];
				System.arraycopy(bres, 0, rdat, 0, bres.length);
				rdat[rdat.length - 1] = 0;
				sendMessage(sockchnnl, rdat, false);
				return 0;
			}
			if (d.indexOf("\"req_ping\"") > 0) {
				String res = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MAS method=\"res_ping\">"
						+ "<Result>0</Result></MAS>\n";
				byte[] bres = res.getBytes();
				byte[] rdat = new byte[bres.length + 1];
				System.arraycopy(bres, 0, rdat, 0, bres.length);
				rdat[rdat.length - 1] = 0;
				sendMessage(sockchnnl, rdat, false);
				return 0;
			}
			if (d.indexOf("\"req_send_message_2\"") > 0) {
				total++;
				// Each field is cut between the first opening tag and the first closing tag, so
				// the request must contain each tag, opening before closing.
				int p = d.indexOf("<CustomMessageID>");
				int p2 = d.indexOf("</CustomMessageID>");
				String custid = d.substring(p + "<CustomMessageID>".length(),
						p2);
				
				// Testcase 001 : no sending DELIVER
				if (custid.startsWith("NA") && !custid.equals(globalLastNoAcked)) {
					globalLastNoAcked = custid;
					return 0;
				}

				// Under TESTCASE_002 nothing is sent back, so the sender gets neither the result
				// nor the report.
				if (!testCase.equals("TESTCASE_002")) {
					p = d.indexOf("<ReceiveNumber seqNo=\"1\">");
					p2 = d.indexOf("</ReceiveNumber>");
					String telnoRcv = d.substring(p + "<ReceiveNumber seqNo=\"1\">".length(),
							p2);
					p = d.indexOf("<CallbackNumber>");
					p2 = d.indexOf("</CallbackNumber>");
					String telnoSnd = d.substring(p + "<CallbackNumber>".length(),
							p2);
					p = d.indexOf("<MessageType>");
					p2 = d.indexOf("</MessageType>");
					String mtype = d.substring(p + "<MessageType>".length(), p2);

					String res = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
							+ "<MAS method=\"res_send_message_all\"><Result>0</Result><Time>"
							+ time
							+ "</Time>"
							+ "<CustomMessageID>"
							+ custid
							+ "</CustomMessageID>"
							+ "<JobID seqNo=\"1\">20100127011151</JobID>"
							+ "</MAS>\n";
					byte[] bres = res.getBytes();
					byte[] rdat = new byte[bres.length + 1];
					System.arraycopy(bres, 0, rdat, 0, bres.length);
					rdat[rdat.length - 1] = 0;
					sendMessage(sockchnnl, rdat, false);

					String req_report =
						"<MAS method=\"req_report\"><ServiceProviderID>test_sp</ServiceProviderID>"
						+ "<EndUserID>test_user</EndUserID>";
					// With resultOK unset, nextInt(10) <= 2 holds for 3 of the 10 values 0..9, so
					// about 30% of reports carry a reportCd entry instead of 0.
					if (this.resultOK == null && this.random.nextInt(10) <= 2)
						req_report += "<Result>" + reportCd[random.nextInt(reportCd.length)] + "</Result> ";
					else
						req_report += "<Result>0</Result> ";
					// nextInt(5) gives 0..4, so TelcoInfo runs from 1 to 5.
					int telco = random.nextInt(5)+1;
					// The report repeats custid as both CustomMessageID and JobID, and telnoSnd as
					// both SendNumber and CallbackNumber.
					req_report += "<Time>" + time + "</Time> "
							+ "<FinishPage>0</FinishPage><Duration>0</Duration>"
							+ "<CustomMessageID>" + custid + "</CustomMessageID>"
							+ "<JobID>" + custid + "</JobID>"
							+ " <GroupID></GroupID><SequenceNumber>1</SequenceNumber> "
							+ "<MessageType>" + mtype + "</MessageType>"
							+ "<SendNumber>" + telnoSnd + "</SendNumber>"
							+ "<ReceiveNumber>" + telnoRcv + "</ReceiveNumber>"
							+ "<CallbackNumber>" + telnoSnd + "</CallbackNumber>"
							+ "<RelpyInfo></RelpyInfo>"
							+ "<TelcoInfo>" + telco + "</TelcoInfo>"
							+ "<Fee>55</Fee>"
							+ "<STime></STime><RTime></RTime></MAS>\n";
					bres = req_report.getBytes();
					rdat = new byte[bres.length + 1];
					System.arraycopy(bres, 0, rdat, 0, bres.length);
					rdat[rdat.length - 1] = 0;
					sendMessage(sockchnnl, rdat, false);
					return 0;
				}

				return 0;
			}
			if (d.indexOf("\"req_storage\"") > 0) {
				total++;
				int p = d.indexOf("<CustomMessageID>");
				int p2 = d.indexOf("</CustomMessageID>");
				String custid = d.substring(p + "<CustomMessageID>".length(),
						p2);

				p = d.indexOf("<Filename>");
				p2 = d.indexOf("</Filename>");
				String filename = d.substring(p + "<Filename>".length(), p2);


				// The Path is the encryption of a fixed path, made with whatever key state cert
				// holds from the latest req_regist.
				String res = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MAS method=\"res_storage\">"
						+ "<Result>0</Result>"
						+ "<Path>" + cert.encryptData("/x/a/c/d/e/f/" + "aaa.jpg") + "</Path>"
						+ "<CustomMessageID>" + custid + "</CustomMessageID>"
						+ "<AuthTicket>20100127011151</AuthTicket>"
						+ "</MAS>\n";
				byte[] bres = res.getBytes();
				byte[] rdat = new byte[bres.length + 1];
				System.arraycopy(bres, 0, rdat, 0, bres.length);
				rdat[rdat.length - 1] = 0;
				sendMessage(sockchnnl, rdat, false);
				return 0;
			}
			// A res_report from the peer acknowledges a report and needs no answer.
			if (d.indexOf("\"res_report\"") > 0) {
				return 0;
			}
			if (d.indexOf("\"req_finish_upload\"") > 0) {
				int p = d.indexOf("<CustomMessageID>");
				int p2 = d.indexOf("</CustomMessageID>");
				String custid = d.substring(p + "<CustomMessageID>".length(),
						p2);

				String res = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MAS method=\"res_finish_upload\">"
						+ "<Result>0</Result>"
						+ "<CustomMessageID>" + custid + "</CustomMessageID></MAS>\n";
				byte[] bres = res.getBytes();
				byte[] rdat = new byte[bres.length + 1];
				System.arraycopy(bres, 0, rdat, 0, bres.length);
				rdat[rdat.length - 1] = 0;
				sendMessage(sockchnnl, rdat, false);
				return 0;
			}
			System.out.println("UNSUPPORED MESSAGE \n" + d);
			return 0;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public int termainate() {
		return 0;
	}

	/**
	 * Turns both paths absolute and normalizes them, then accepts only a target strictly below
	 * mcs_cert. The directory itself is refused, and a path the platform cannot parse gives false.
	 */
	private static boolean isInCertDir(String certpath) {
		try {
			Path base = new File("./mcs_cert").getAbsoluteFile().toPath().normalize();
			Path target = new File(certpath).getAbsoluteFile().toPath().normalize();
			return target.startsWith(base) && !target.equals(base);
		} catch (InvalidPathException e) {
			return false;
		}
	}
}
