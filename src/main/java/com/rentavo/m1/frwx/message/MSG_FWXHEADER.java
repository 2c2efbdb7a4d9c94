package com.rentavo.m1.frwx.message;

/**
 * FWX header record, 100 bytes; the body (request or result) follows it directly.
 * <pre>
 * offset width field
 *    0    20   SeqLocal    sequence key
 *   20    10   FTrnCd      F_REQ, F_REQ_MMS, F_ACK, F_RSLT
 *   30    10   TrnCd
 *   40     6   CtntLen     body length in bytes, decimal
 *   46     2   CtntType    SM, MM
 *   48     2   ErrCd
 *   50    10   CntrctTrgt  contract id, e.g. KTSM000000 (SMS), KTLM000000 (LMS), KTMM000000 (MMS)
 *   60    10   Sndr
 *   70     2   Ver
 *   72    14   YmdHmsCrt   yyyyMMddHHmmss
 *   86    14   Rsrvd
 * </pre>
 */
public class MSG_FWXHEADER extends MSG_FWXCOMMON {

	static final String[] NAMES = { "SeqLocal", "FTrnCd", "TrnCd", "CtntLen", "CtntType", "ErrCd",
			"CntrctTrgt", "Sndr", "Ver", "YmdHmsCrt", "Rsrvd" };
	static final int[] WIDTHS = { 20, 10, 10, 6, 2, 2, 10, 10, 2, 14, 14 };
	public static final int SIZE = sizeOf(WIDTHS);

	public MSG_FWXHEADER() {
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
	public String getFTrnCd() { return get("FTrnCd"); }
	public void setFTrnCd(String v) { set("FTrnCd", v); }
	public void setTrnCd(String v) { set("TrnCd", v); }
	public String getCtntLen() { return get("CtntLen"); }
	public void setCtntLen(String v) { set("CtntLen", v); }
	public void setCtntType(String v) { set("CtntType", v); }
	public void setErrCd(String v) { set("ErrCd", v); }
	public String getCntrctTrgt() { return get("CntrctTrgt"); }
	public void setCntrctTrgt(String v) { set("CntrctTrgt", v); }
	public void setSndr(String v) { set("Sndr", v); }
	public void setVer(String v) { set("Ver", v); }
	public String getYmdHmsCrt() { return get("YmdHmsCrt"); }
	public void setYmdHmsCrt(String v) { set("YmdHmsCrt", v); }
	public void setRsrvd(String v) { set("Rsrvd", v); }
}
