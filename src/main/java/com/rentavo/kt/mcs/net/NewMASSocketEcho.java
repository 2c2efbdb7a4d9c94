/*
 * Acts as the MAS peer of a text-message link for testing. Each received buffer is decoded as
 * UTF-8, and its method is found by substring search. A fixed XML reply, followed by one zero
 * byte, goes back through sendMessage. Only req_regist registers the handler with the
 * SmartEchoServer and initialises the MCSCert that decrypts numbers and content and encrypts
 * stored paths, so send, storage and convert requests rely on an earlier registration. Send
 * requests take their ack and report codes from the server's maps by a per-connection turn count,
 * and publish counters, the last message and statistics to the server.
 */
package com.rentavo.kt.mcs.net;

import com.rentavo.kt.mcs.msg.StringXML;
import com.rentavo.kt.mcs.process.EchoSendMessage;
import com.rentavo.kt.mcs.process.SmartEchoServer;
import com.rentavo.m1.util.TimeTool;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.channels.SocketChannel;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.Logger;

public class NewMASSocketEcho extends SyncStringSocketHandler
{
	private static final Logger logger = Logger.getLogger(NewMASSocketEcho.class);

	Random random = new Random();
	/**
	 * Set from ServiceProviderID on registration and used to build storage paths; null until then.
	 */
	public String loginid = null;
	/**
	 * Per-connection counters: send handling increments them, and the getters read and reset them.
	 */
	public AtomicLong smsCount = new AtomicLong();
	public AtomicLong lmsCount = new AtomicLong();
	public AtomicLong mmsCount = new AtomicLong();
	/**
	 * Number of send requests handled on this connection; it is the turn index for the ack and
	 * report codes.
	 */
	public int localCount = 0;
	
	MCSCert cert = new MCSCert();
	
	String testCase = "";
	
	private SmartEchoServer smartEchoServer;
	private long ackDelay = 0;
	private long rptDelay = 0;
	private int ackSkip = 0;
	private int ackResponse = 1;
	private int ackMax = 0;
	private int rptMax = 0;
	private Map<Integer, String> ackConfigMap = new HashMap<Integer, String>();
	private Map<Integer, String> rptConfigMap = new HashMap<Integer, String>();

	

	/**
	 * Copies the delays, skip and code settings once, so later changes to the server's numeric
	 * fields do not reach this handler, while both config maps are the server's own map objects.
	 */
	public NewMASSocketEcho(SmartEchoServer server) {
		this.smartEchoServer = server;
		this.ackDelay = server.ackDelay;
		this.rptDelay = server.rptDelay;
		this.ackSkip = server.ackSkip;
		this.ackResponse = server.ackResponse;
		this.ackMax = server.ackMax;
		this.rptMax = server.rptMax;
		this.ackConfigMap = server.ackConfigMap;
		this.rptConfigMap = server.rptConfigMap;
	}

	void waitAckTime()
	{
	}
	
	public long getSMSCount()
	{
		long retCount = 0;
		synchronized(smsCount)
		{
			// getAndSet returns the count since the previous call and zeroes it in one step, so
			// each increment is reported by exactly one call.
			retCount = smsCount.getAndSet(0L);
		}
		return retCount;
	}
	
	public long getLMSCount()
	{
		long retCount = 0;
		synchronized(lmsCount)
		{
			retCount = lmsCount.getAndSet(0L);
		}
		return retCount;
	}
	public long getMMSCount()
	{
		long retCount = 0;
		synchronized(mmsCount)
		{
			retCount = mmsCount.getAndSet(0L);
		}
		return retCount;
	}

	public boolean hasRequest() { return false; }
	public boolean sendNext(SocketChannel channel)
	{
		return false;
	}
	public boolean keepAlive(SocketChannel chnnl) { return false; }

	public int getAckTimeout()
	{
		return 0;
	}

	public int getKeepAliveInterval() { return 0; }
	public int getHeaderSize() { return NULLSTRING_HEADER; }
	public int getFullSizeByHeader(byte[] head, int offset, int length)
	{
		return NULLSTRING_HEADER;
	}

	public int handleReceivedMsg(SocketChannel sockchnnl, byte[] data, int size)
	{
		try{
			String time = TimeTool.ymdhms();
			String d = new String(data, 0, size, "UTF-8");
			
			int p = 0,p2;
			
			// The quoted method name must be found after the first character; a match at offset 0
			// does not count.
			if (d.indexOf("\"req_auth\"") > 0)
			{
				String res = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MAS method=\"res_auth\"><Result>0</Result><Time>"+time+"</Time></MAS>\n";
				byte[] bres = res.getBytes();
				byte[] rdat = new byte[bres.length+1];
				System.arraycopy(bres, 0, rdat, 0, bres.length);
				// Every reply ends with one zero byte after the XML text.
				rdat[rdat.length-1] = 0x00;
				sendMessage(sockchnnl, rdat, false);
				return 0;
			}
			else if (d.indexOf("\"req_regist\"") > 0)
			{
				// Registration with the server happens before the certificate is set up, so a
				// later failure in this branch leaves the handler registered.
				smartEchoServer.addMASSocketEcho(this);
				StringXML xml = new StringXML(new String(data, "UTF-8"));
				loginid = xml.getTextOf("ServiceProviderID", 0);
				String authTicket = xml.getTextOf("AuthTicket", 0);
				String authKey = xml.getTextOf("AuthKey", 0);
				
				String KT_CERT_DIR = System.getenv("KT_CERT_DIR");
				if ( KT_CERT_DIR == null ) { KT_CERT_DIR = "./mcs_cert/"; }
				Path certBase = new File(KT_CERT_DIR).getAbsoluteFile().toPath().normalize();
				// The cert file is loginid plus ".cert" under KT_CERT_DIR, or under ./mcs_cert/
				// when that is unset; an ID such as "../x" normalises outside the base, and gets
				// only a warning and no reply.
				Path certFile = certBase.resolve(loginid+".cert").normalize();
				if (!certFile.startsWith(certBase)) {
					logger.warn("invalid ServiceProviderID [" + loginid + "]");
					return 0;
				}
				// authKey is parsed as an int; a NumberFormatException is not caught by this
				// method.
				cert.init(certFile.toString(), Integer.parseInt(authKey));
				cert.setAuthKey(authTicket);
				String res = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MAS method=\"res_regist\"><Result>0</Result><Time>"+time+"</Time></MAS>\n";
				byte[] bres = res.getBytes();
				byte[] rdat = new byte[bres.length+1];
				System.arraycopy(bres, 0, rdat, 0, bres.length);
				rdat[rdat.length-1] = 0x00;
				
				sendMessage(sockchnnl, rdat, false);
				return 0;
			}
			else if (d.indexOf("\"req_ping\"") > 0)
			{
				String res = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MAS method=\"res_ping\"><Result>0</Result></MAS>\n";
				byte[] bres = res.getBytes();
				byte[] rdat = new byte[bres.length+1];
				System.arraycopy(bres, 0, rdat, 0, bres.length);
				rdat[rdat.length-1] = 0x00;
				
				sendMessage(sockchnnl, rdat, false);
				return 0;
			}
			else if (d.indexOf("\"req_send_message_2\"") > 0)
			{
				// Snapshot taken before localCount is incremented below, so the first request uses
				// turn 0.
				long totCount = this.localCount;
				// For example, with ackMax 3 the fifth request (count 4) uses key 1; an ackMax of
				// 0 throws ArithmeticException.
				int ackCodeTurn = (int) (totCount % ackMax);
				String ackCode = ackConfigMap.get(ackCodeTurn);
				
				p = d.indexOf("<CustomMessageID>");
				p2 = d.indexOf("</CustomMessageID>");
				// CustomMessageID, ReceiveNumber, CallbackNumber, Content, MessageType and
				// MessageSubType are required; if a tag is missing, substring gets -1 indexes and
				// throws.
				String custid = d.substring(p+"<CustomMessageID>".length(), p2);
				
				// Only the receiver with seqNo 1 is read.
				p = d.indexOf("<ReceiveNumber seqNo=\"1\">");
				p2 = d.indexOf("</ReceiveNumber>");
				String telnoRcv = d.substring(p+"<ReceiveNumber seqNo=\"1\">".length(), p2);
				String decryptTelnoRcv = cert.decryptData(telnoRcv);
				
				p = d.indexOf("<CallbackNumber>");
				p2 = d.indexOf("</CallbackNumber>");
				String telnoSnd = d.substring(p+"<CallbackNumber>".length(), p2);
				String decryptTelnoSnd = cert.decryptData(telnoSnd);
				
				p = d.indexOf("<Content>");
				p2 = d.indexOf("</Content>");
				String content = d.substring(p+"<Content>".length(), p2);
				String decryptContent = cert.decryptData(content);
				
				// Subject, and CdrId below, are optional and default to an empty string.
				String subject = "";
				p = d.indexOf("<Subject>");
				if(p != -1) {
					p2 = d.indexOf("</Subject>");
					subject = d.substring(p+"<Subject>".length(), p2).trim();
				}
				
				String cdrId = "";				
				p = d.indexOf("<CdrId>");
				if(p != -1) {
					p2 = d.indexOf("</CdrId>");
					cdrId = d.substring(p+"<CdrId>".length(), p2).trim();
				}
				
				String customMessageID = "";				
				p = d.indexOf("<CustomMessageID>");
				if(p != -1) {
					p2 = d.indexOf("</CustomMessageID>");
					customMessageID = d.substring(p+"<CustomMessageID>".length(), p2).trim();
				}
				
				p = d.indexOf("<MessageType>");
				p2 = d.indexOf("</MessageType>");
				String mtype = d.substring(p+"<MessageType>".length(), p2);
				
				p = d.indexOf("<MessageSubType>");
				p2 = d.indexOf("</MessageSubType>");
				String mstype = d.substring(p+"<MessageSubType>".length(), p2);

				time = TimeTool.ymdhms();

				String res = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MAS method=\"res_send_message_all\"><Result>"+ackCode+"</Result><Time>"+time+"</Time><CustomMessageID>"+custid+"</CustomMessageID><JobID seqNo=\"1\">20100127011151</JobID></MAS>\n";
				byte[] bres = res.getBytes();
				byte[] rdat = new byte[bres.length+1];
				System.arraycopy(bres, 0, rdat, 0, bres.length);
				rdat[rdat.length-1] = 0x00;
				
				
				// MessageType 1 counts as SM, and type 4 counts as LM with subtype 1 or MM
				// otherwise; any other type is labelled SM but raises no counter.
				String messageType = "SM";
				if(mtype.trim().equals("1")) {
					smartEchoServer.incrementSMSCount();
					this.smsCount.incrementAndGet();
					messageType = "SM";
				} else if(mtype.trim().equals("4")) {
					if(mstype.trim().equals("1")) {
						smartEchoServer.incrementLMSCount();
						this.lmsCount.incrementAndGet();
						messageType = "LM";
					} else {
						smartEchoServer.incrementMMSCount();
						this.mmsCount.incrementAndGet();
						messageType = "MM";
					}
				}
				
				
				
				EchoSendMessage message = new EchoSendMessage();
				message.setCallbackNumber(decryptTelnoSnd);
				message.setReceiveNumber(decryptTelnoRcv);
				message.setCdrId(cdrId);
				message.setContent(decryptContent);
				message.setSubject(subject);
				message.setMessageType(mtype);
				message.setMessageSubType(mstype);
				message.setCustomMessageID(customMessageID);
				message.setPacket(d);
				message.setmType(messageType);
				
				// The server keeps only the most recent message.
				smartEchoServer.message = message;
				smartEchoServer.statistics.setStat(cdrId, messageType);
				// Incremented before the ack decision, so requests that get no ack still advance
				// the turn.
				localCount++;
				
				
				//ack 전송
				long ackTurn = (totCount) %  (ackSkip+ackResponse) + 1;

				// ackTurn runs from 1 to ackResponse+ackSkip, and only the first ackResponse turns
				// of each cycle are answered; with ackResponse 1 and ackSkip 2, counts 0, 3 and 6
				// get an ack, while 1, 2, 4 and 5 are only logged, with no ack and no report.
				if (ackTurn > ackResponse) {
					logger.info("수신번호["+decryptTelnoRcv+"] 회신번호["+decryptTelnoSnd+"] 정산id["+cdrId+"] 메시지유형["+messageType+"] 메시지내용["+decryptContent+"] 에러코드[ACK미발]"); 
					return 0;
				}
				
				
				if (ackDelay != 0L) {
					try {
						// Sleeps on the handling thread, delaying the ack by ackDelay ms.
						Thread.sleep(ackDelay);
					} catch (InterruptedException ex) {
						logger.error("", ex);
					}
				}
				sendMessage(sockchnnl, rdat, false);

				
				// ACK 코드가 0이 아니면 report 없음
				if (ackCode.equals("0")) {
				} else {
					// Reached for any ack code other than "0": the ack was sent, and the exchange
					// ends without a report.
					logger.info("수신번호["+decryptTelnoRcv+"] 회신번호["+decryptTelnoSnd+"] 정산id["+cdrId+"] 메시지유형["+messageType+"] 메시지내용["+decryptContent+"] 에러코드[ACK "+ackCode+"]"); 
					return 0;
				}

				// The report code uses the same turn count, modulo rptMax.
				int rptCodeTurn = (int) (totCount % rptMax);
				String rptCode = rptConfigMap.get(rptCodeTurn);
				
				// Overrides apply in order, and later ones win: a non-digit or empty receiver
				// gives 35, a non-digit sender gives 35, and an empty sender gives 117, even when
				// the receiver check has already set 35.
				if(decryptTelnoRcv.matches(".*\\D.*")) {
					rptCode = "35";	// only number
				}
				
				if(decryptTelnoRcv.length() == 0) {
					rptCode = "35";
				}
				
				if(decryptTelnoSnd.matches(".*\\D.*")) {
					rptCode = "35";	// only number
				}
				
				if(decryptTelnoSnd.length() == 0) {
					rptCode = "117";
				}
				
				
				if(mtype.equals("4")) {
					if(mstype.equals("3")) {
						// An MMS (type 4, subtype 3) whose subject is longer than 64 EUC-KR bytes
						// gets 34, overriding the number checks.
						if(subject.getBytes("EUC-KR").length > 64) {
							rptCode = "34";
						}
					}
				}
				
				
				logger.info("수신번호["+decryptTelnoRcv+"] 회신번호["+decryptTelnoSnd+"] 정산id["+cdrId+"] 메시지유형["+messageType+"] 메시지내용["+decryptContent+"] 에러코드["+rptCode+"]"); 
				
				// report 전송
				if (rptDelay != 0L) {
					try {
						Thread.sleep(rptDelay);
					} catch (InterruptedException ex) {
						logger.error("", ex);
					}
				}
				
				// Provider and user IDs are fixed, and the numbers are echoed still encrypted, as
				// they were received.
				String req_report = "<MAS method=\"req_report\"><ServiceProviderID>test_sp</ServiceProviderID><EndUserID>test_user</EndUserID>";
				req_report += 		"<Result>"+rptCode+"</Result> ";
				time = TimeTool.ymdhms();
				int telco = random.nextInt(5) + 1;	// 1~5
				
				// JobID repeats CustomMessageID, and SendNumber and CallbackNumber both carry the
				// callback number.
				req_report += 		"<Time>"+time+"</Time> <FinishPage>0</FinishPage><Duration>0</Duration><CustomMessageID>"+custid+"</CustomMessageID><JobID>"+custid+"</JobID>" +
									" <GroupID></GroupID><SequenceNumber>1</SequenceNumber> <MessageType>"+mtype+"</MessageType><SendNumber>"+telnoSnd+"</SendNumber>" +
									"<ReceiveNumber>"+telnoRcv+"</ReceiveNumber><CallbackNumber>"+telnoSnd+"</CallbackNumber><RelpyInfo></RelpyInfo>" +
									"<TelcoInfo>"+telco+"</TelcoInfo><Fee>55</Fee><STime></STime><RTime></RTime></MAS>\n";

				bres = req_report.getBytes();
				rdat = new byte[bres.length+1];
				System.arraycopy(bres, 0, rdat, 0, bres.length);
				rdat[rdat.length-1] = 0x00;
				sendMessage(sockchnnl, rdat, false);				
				return 0;
				
			}
			
			else if (d.indexOf("\"req_storage\"") > 0)
			{
				p = d.indexOf("<CustomMessageID>");
				p2 = d.indexOf("</CustomMessageID>");
				String custid = d.substring(p+"<CustomMessageID>".length(), p2);

				p = d.indexOf("<Filename>");
				p2 = d.indexOf("</Filename>");
				String filename = d.substring(p+"<Filename>".length(), p2);
				
				// storage request
				String storedPath = "";
				Date date = new Date();
				SimpleDateFormat formatter1 = new SimpleDateFormat ("yyyyMM");
				String currentDay = formatter1.format(date);
				formatter1 = new SimpleDateFormat ("yyyyMMddHHmmss");
				String currentTime = formatter1.format(date);
				// The path combines loginid with the current month and timestamp and a fixed
				// suffix; it is sent encrypted with the registration cert.
				storedPath = "/TCSMSG/o/i/"+ loginid +"/eu/o/i/d/n/"+ loginid +"/"+currentDay+"/"+loginid+"_"+ loginid + "_" + currentTime+"_MAS01_900001.jpg";
				
				String res = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MAS method=\"res_storage\"><Result>0</Result>" +
									"<Path>" + cert.encryptData(storedPath) + "</Path>" +
									"<CustomMessageID>"+custid+"</CustomMessageID>" +
									"<AuthTicket>20100127011151</AuthTicket>" +
									"</MAS>\n";
				
				byte[] bres = res.getBytes();
				byte[] rdat = new byte[bres.length+1];
				System.arraycopy(bres, 0, rdat, 0, bres.length);
				rdat[rdat.length-1] = 0x00;
				sendMessage(sockchnnl, rdat, false);				
				return 0;
			}

			else if (d.indexOf("\"res_report\"") > 0)
			{
				// Report acknowledgements from the client are taken without any reply.
				return 0;
			}
			
			else if(d.indexOf("\"req_finish_upload\"") > 0)
			{
				p = d.indexOf("<CustomMessageID>");
				p2 = d.indexOf("</CustomMessageID>");
				String custid = d.substring(p+"<CustomMessageID>".length(), p2);

				String res = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MAS method=\"res_finish_upload\"><Result>0</Result>" +
									"<CustomMessageID>"+custid+"</CustomMessageID>" +
									"</MAS>\n";
				
				byte[] bres = res.getBytes();
				byte[] rdat = new byte[bres.length+1];
				System.arraycopy(bres, 0, rdat, 0, bres.length);
				rdat[rdat.length-1] = 0x00;
				sendMessage(sockchnnl, rdat, false);				
				return 0;
			}

			else if(d.indexOf("\"req_convert\"") > 0)
			{
				// The stored file is "converted" to a one-page TIF beside it; the new path goes
				// back encrypted, as res_storage gives it.
				StringXML xml = new StringXML(d);
				// The regex removes the last extension of the final path segment, so ".../a_b.jpg"
				// becomes ".../a_b.tif", and a path with no extension just gains ".tif".
				String storedPath = cert.decryptData(xml.getTextOf("Path", 0));
				String res = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MAS method=\"res_convert\"><Result>0</Result>" +
									"<CustomMessageID>"+xml.getTextOf("CustomMessageID", 0)+"</CustomMessageID>" +
									"<PageCount>1</PageCount>" +
									"<Path>" + cert.encryptData(storedPath.replaceFirst("\\.[^./]*$", "") + ".tif") + "</Path>" +
									"</MAS>\n";
				sendMessage(sockchnnl, (res + "\0").getBytes(), false);
				return 0;
			}

			else if(d.indexOf("\"req_set\"") > 0)
			{
				String res = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><MAS method=\"res_set\"><Result>0</Result></MAS>\n";
				sendMessage(sockchnnl, (res + "\0").getBytes(), false);
				return 0;
			}

			else
			{
				// Unrecognised methods are logged and get no reply.
				logger.info("UNSUPPORED MESSAGE \n" + d);
			}

			return 0;
		}catch ( UnsupportedEncodingException e){
			logger.error("",e);
		}
		return 0;
		
	}


	public int termainate()
	{
		return 0;
	}

	public int close() {
		super.close();
		// Removes the handler from the server whether or not it ever registered.
		smartEchoServer.removeMASSocketEcho(this);
		return 0;
	}

	
}
