package com.rentavo.m1.frwx.message;

/**
 * FWX ack/result record, 120 bytes, after a MSG_FWXHEADER (F_ACK or F_RSLT).
 * <pre>
 * offset width field
 *    0    20   SeqLocal       sequence key of the request
 *   20     4   SmsRsultTelco  result code, 0 = success
 *   24     2   SmsRsultDstcd
 *   26     3   CoTelco        SKT, KTF, LGT, ...
 *   29     5   CoSndr
 *   34     2   CoSndrSub
 *   36    10   CntrctSnd      contract id
 *   46    14   YmdHmsAck      yyyyMMddHHmmss
 *   60    14   YmdHmsDlvry    yyyyMMddHHmmss
 *   74    14   YmdHmsRslt     yyyyMMddHHmmss
 *   88    32   ECalIdnfiID    host job id
 * </pre>
 */
public class MSG_FWXRESULT extends MSG_FWXCOMMON {

	static final String[] NAMES = { "SeqLocal", "SmsRsultTelco", "SmsRsultDstcd", "CoTelco", "CoSndr",
			"CoSndrSub", "CntrctSnd", "YmdHmsAck", "YmdHmsDlvry", "YmdHmsRslt", "ECalIdnfiID" };
	static final int[] WIDTHS = { 20, 4, 2, 3, 5, 2, 10, 14, 14, 14, 32 };
	public static final int SIZE = sizeOf(WIDTHS);

	public MSG_FWXRESULT() {
		declare(NAMES);
	}

	public boolean toMessage(byte[] buf, int offset) {
		write(buf, offset, NAMES, WIDTHS);
		return true;
	}

	public void fromMessage(byte[] buf, int offset) {
		read(buf, offset, NAMES, WIDTHS);
	}

	public int getSize() {
		return SIZE;
	}

	public String getSeqLocal() { return get("SeqLocal"); }
	public void setSeqLocal(String v) { set("SeqLocal", v); }
	public String getSmsRsultTelco() { return get("SmsRsultTelco"); }
	public void setSmsRsultTelco(String v) { set("SmsRsultTelco", v); }
	public void setSmsRsultDstcd(String v) { set("SmsRsultDstcd", v); }
	public String getCoTelco() { return get("CoTelco"); }
	public void setCoTelco(String v) { set("CoTelco", v); }
	public void setCoSndr(String v) { set("CoSndr", v); }
	public void setCoSndrSub(String v) { set("CoSndrSub", v); }
	public void setCntrctSnd(String v) { set("CntrctSnd", v); }
	public String getYmdHmsAck() { return get("YmdHmsAck"); }
	public void setYmdHmsAck(String v) { set("YmdHmsAck", v); }
	public void setYmdHmsDlvry(String v) { set("YmdHmsDlvry", v); }
	public String getYmdHmsRslt() { return get("YmdHmsRslt"); }
	public void setYmdHmsRslt(String v) { set("YmdHmsRslt", v); }
	public void setECalIdnfiID(String v) { set("ECalIdnfiID", v); }
}
