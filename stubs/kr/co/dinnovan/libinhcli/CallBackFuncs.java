/*
 * STAND-IN for the dinnovan MO client library (kr.co.dinnovan.libinhcli), which is not served
 * anywhere. Only the members the project calls; see LibInHCli and the README.
 */
package kr.co.dinnovan.libinhcli;

/**
 * The user's callbacks, overridden by a subclass. The defaults do nothing and accept each message.
 */
public class CallBackFuncs {

	boolean rvTrAck;
	boolean rvTrRst;
	boolean rvMo;

	/** Which deliveries the library makes: TR acks, TR results, MO messages. */
	public void setFunctionFlag(boolean rvTrAck, boolean rvTrRst, boolean rvMo) {
		this.rvTrAck = rvTrAck;
		this.rvTrRst = rvTrRst;
		this.rvMo = rvMo;
	}

	public void Func_EvtBind() {
	}

	public void Func_EvtUnBind(int reason) {
	}

	public boolean Func_RvMoMms(String caller, String callbackNo, String calee, short telecomId, String subject,
			String text, String imageFile1, String imageFile2, String imageFile3, String audioFile, String videoFile,
			String acceptDate) {
		return true;
	}

	public boolean Func_RvMoSms(String caller, String callbackNo, String calee, String msg, short telecomId,
			String acceptDate) {
		return true;
	}

	public void Func_RvTrAck(int ackCode, long seqNo) {
	}

	public void Func_RvTrRst(long seqNo, String firstText, String secondText, int firstCode, int secondCode) {
	}
}
