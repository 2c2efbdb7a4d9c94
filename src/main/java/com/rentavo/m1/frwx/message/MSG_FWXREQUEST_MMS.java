package com.rentavo.m1.frwx.message;

/**
 * FWX LMS/MMS request record, 4622 bytes: the MSG_FWXREQUEST layout (bytes 0-381), then
 * <pre>
 * offset width field
 *  382  4000   MMSMsgCtnt   LMS/MMS body; the URL of a long U
 * 4382    60   MMSBasePath  attachment directory
 * 4442    60   MMSFile1     attachment files, each read as MMSBasePath + MMSFileN
 * 4502    60   MMSFile2
 * 4562    60   MMSFile3
 * </pre>
 */
public class MSG_FWXREQUEST_MMS extends MSG_FWXREQUEST {

	static final String[] MMS_NAMES = { "MMSMsgCtnt", "MMSBasePath", "MMSFile1", "MMSFile2", "MMSFile3" };
	static final int[] MMS_WIDTHS = { 4000, 60, 60, 60, 60 };
	public static final int SIZE = MSG_FWXREQUEST.SIZE + sizeOf(MMS_WIDTHS);

	public MSG_FWXREQUEST_MMS() {
		declare(MMS_NAMES);
	}

	public boolean toMessage(byte[] buf, int offset) {
		super.toMessage(buf, offset);
		write(buf, offset + MSG_FWXREQUEST.SIZE, MMS_NAMES, MMS_WIDTHS);
		return true;
	}

	public void fromMessage(byte[] buf, int offset) {
		super.fromMessage(buf, offset);
		read(buf, offset + MSG_FWXREQUEST.SIZE, MMS_NAMES, MMS_WIDTHS);
	}

	public int getSize() {
		return SIZE;
	}

	public String getMMSMsgCtnt() { return get("MMSMsgCtnt"); }
	public void setMMSMsgCtnt(String v) { set("MMSMsgCtnt", v); }
	public String getMMSBasePath() { return get("MMSBasePath"); }
	public void setMMSBasePath(String v) { set("MMSBasePath", v); }
	public String getMMSFile1() { return get("MMSFile1"); }
	public void setMMSFile1(String v) { set("MMSFile1", v); }
	public String getMMSFile2() { return get("MMSFile2"); }
	public void setMMSFile2(String v) { set("MMSFile2", v); }
	public String getMMSFile3() { return get("MMSFile3"); }
	public void setMMSFile3(String v) { set("MMSFile3", v); }
}
