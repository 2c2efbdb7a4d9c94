package com.rentavo.m1.frwx.message;

/**
 * FWX request record, 382 bytes, after a MSG_FWXHEADER (so at byte 100 of a queue record).
 * MSG_FWXREQUEST_MMS keeps this layout and appends its fields.
 * <pre>
 * offset width field
 *    0    20   SeqLocal          sequence key
 *   20    20   SeqExtern
 *   40    20   SeqBatch
 *   60    20   GuidTrace         CDR id / send number
 *   80     1   CodeMsgType       S sms, L lms, M mms, U url, X, V, F
 *   81     3   CodeService       telco code, e.g. SKT
 *   84    10   CntrctAssign      contract id
 *   94    16   TelnoRcv          receiver phone number
 *  110    16   TelnoSnd          sender phone number
 *  126    16   TelnoRply         callback number
 *  142    14   YmdHmsReq         requested send time yyyyMMddHHmmss
 *  156    14   YmdHmsRcv         yyyyMMddHHmmss
 *  170    12   AvailableBetween  HHmmssHHmmss, 000000000000 = any time
 *  182   200   MsgCtnt           SMS text; LMS/MMS title; "url text" for U
 * </pre>
 */
public class MSG_FWXREQUEST extends MSG_FWXCOMMON {

	static final String[] NAMES = { "SeqLocal", "SeqExtern", "SeqBatch", "GuidTrace", "CodeMsgType",
			"CodeService", "CntrctAssign", "TelnoRcv", "TelnoSnd", "TelnoRply", "YmdHmsReq", "YmdHmsRcv",
			"AvailableBetween", "MsgCtnt" };
	static final int[] WIDTHS = { 20, 20, 20, 20, 1, 3, 10, 16, 16, 16, 14, 14, 12, 200 };
	public static final int SIZE = sizeOf(WIDTHS);

	public MSG_FWXREQUEST() {
		declare(NAMES);
	}

	public boolean toMessage(byte[] buf, int offset) {
		write(buf, offset, NAMES, WIDTHS);
		return true;
	}

	public void fromMessage(byte[] buf, int offset) {
		read(buf, offset, NAMES, WIDTHS);
	}

	/** Reads the request of a queue record: header, then this request. */
	public void fromMessage(byte[] buf) {
		fromMessage(buf, MSG_FWXHEADER.SIZE);
	}

	public int getSize() {
		return SIZE;
	}

	public String getSeqLocal() { return get("SeqLocal"); }
	public void setSeqLocal(String v) { set("SeqLocal", v); }
	public void setSeqExtern(String v) { set("SeqExtern", v); }
	public String getSeqBatch() { return get("SeqBatch"); }
	public String getGuidTrace() { return get("GuidTrace"); }
	public void setGuidTrace(String v) { set("GuidTrace", v); }
	public String getCodeMsgType() { return get("CodeMsgType"); }
	public void setCodeMsgType(String v) { set("CodeMsgType", v); }
	public String getCodeService() { return get("CodeService"); }
	public void setCodeService(String v) { set("CodeService", v); }
	public void setCntrctAssign(String v) { set("CntrctAssign", v); }
	public String getTelnoRcv() { return get("TelnoRcv"); }
	public void setTelnoRcv(String v) { set("TelnoRcv", v); }
	public String getTelnoSnd() { return get("TelnoSnd"); }
	public void setTelnoSnd(String v) { set("TelnoSnd", v); }
	public String getTelnoRply() { return get("TelnoRply"); }
	public void setTelnoRply(String v) { set("TelnoRply", v); }
	public String getYmdHmsReq() { return get("YmdHmsReq"); }
	public void setYmdHmsReq(String v) { set("YmdHmsReq", v); }
	public void setYmdHmsRcv(String v) { set("YmdHmsRcv", v); }
	public String getAvailableBetween() { return get("AvailableBetween"); }
	public void setAvailableBetween(String v) { set("AvailableBetween", v); }
	public String getMsgCtnt() { return get("MsgCtnt"); }
	public void setMsgCtnt(String v) { set("MsgCtnt", v); }
}
