/*
 * Maps one short-message queue record onto the base request frame and appends an 8-byte
 * reservation date after the base fields. fromMessage(Map) sets the fields and the date. getSize
 * adds the 8 bytes so the header's content length includes them. toMessage writes the base fields,
 * puts the trimmed SeqLocal in the first 20 bytes, then writes the date at offset super.getSize().
 */
package com.rentavo.kt.mcs.net.lgu.distributor.frwx.message;

import com.rentavo.m1.frwx.message.MSG_FWXREQUEST;

import java.util.Map;

public class MSG_FWXREQUEST_LGU extends MSG_FWXREQUEST {
	String yyyymmdd = "";

	@Override
	public boolean toMessage(byte[] data, int idxStart) {
		super.toMessage(data, idxStart);

		// 전송번호
		this.setField(data, idxStart, 20, (byte) 0x20, false, super.getSeqLocal().trim().getBytes());
		// 예약날짜
		this.setField(data, idxStart + super.getSize(), 8, (byte) 0x20, false, yyyymmdd.getBytes());

		return true;
	}

	@Override
	@Deprecated
	public void fromMessage(byte[] data, int idxStart) {
		super.fromMessage(data, idxStart);

		// Reads the 8 date bytes right after the base fields, using the platform default charset.
		yyyymmdd = new String(data, idxStart + super.getSize(), 8);
	}

	/**
	 * @param dataBuf
	 */
	public void fromMessage(Map<String, String> dataBuf) {

		// 1. 전송번호 ......... MSGKEY;
		this.setSeqLocal(dataBuf.get("MSGKEY").trim());		
		// 2.구분코드
		if (dataBuf.containsKey("SRC_MSGKEY"))
			this.setSeqExtern(dataBuf.get("SRC_MSGKEY").trim());
		if (dataBuf.containsKey("DEPT_CODE"))
			this.setGuidTrace(dataBuf.get("DEPT_CODE").trim());	
		// 3.메시지 코드
		String codeMsgType = dataBuf.get("CodeMsgType").trim(); 
		this.setCodeMsgType(codeMsgType);
		// 4.메시지
		if (codeMsgType.equals("S"))
			this.setMsgCtnt(dataBuf.get("MSG").trim());
		else
			this.setMsgCtnt(dataBuf.get("MSG_TITLE").trim());
		// 5.받는사람 번호
		this.setTelnoRcv(dataBuf.get("PHONE").trim());
		// 6.보내는사람번호
		this.setTelnoSnd(dataBuf.get("CALLBACK").trim());
		// 7.Call back 번호
		this.setTelnoRply(dataBuf.get("CALLBACK").trim());
		// 8.예약요청일시
		String reqDate = dataBuf.get("REQDATE").trim();
		this.setYmdHmsReq(reqDate);
		// 8조정. 예약날짜
		this.yyyymmdd = reqDate.substring(0, 8); 
	}

	@Override
	public int getSize() {
		return super.getSize() + 8; // 예약날짜(8)
	}

}
