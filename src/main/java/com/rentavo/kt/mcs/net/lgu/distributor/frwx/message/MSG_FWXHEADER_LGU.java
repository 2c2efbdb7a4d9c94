/*
 * Builds the LGU frame header from a queue record map and writes it into a byte buffer. The
 * content length comes from the size of the request body that the record's CodeMsgType selects.
 */
package com.rentavo.kt.mcs.net.lgu.distributor.frwx.message;

import com.rentavo.kt.mcs.net.lgu.distributor.queue.key.LguCustomKey;
import com.rentavo.m1.frwx.message.MSG_FWXHEADER;

import java.util.Map;

public class MSG_FWXHEADER_LGU extends MSG_FWXHEADER{
	String yyyymmdd = "";
	
	@Override
	public boolean toMessage(byte[] data, int idxStart) {
		// The base class writes its header fields first. Then the first 20 bytes are overwritten
		// with the trimmed SeqLocal, padded with spaces (0x20).
		super.toMessage(data, idxStart);
		
		this.setField(data, idxStart, 20, (byte)0x20, false, super.getSeqLocal().trim().getBytes());
				
		return true;
	}
	
	public void fromMessage(Map<String, String> dataBuf) {
		
		this.setSeqLocal(dataBuf.get("MSGKEY").trim());
		this.setFTrnCd(dataBuf.get("FTrnCd").trim());		
		this.setVer("20");
		String queueName = dataBuf.get(LguCustomKey.M1_QUEUE_SENDER.name()).trim();		
		this.setSndr(queueName);
		this.setYmdHmsCrt(dataBuf.get("REQDATE").trim());
		
		this.setErrCd("00");
		this.setCntrctTrgt(queueName);
		// "S" takes the short-message body length. Any other code takes the MMS body length. Each
		// is read from a new, empty instance's getSize, which is the base size plus 8.
		if(dataBuf.get("CodeMsgType").equals("S")) {
			this.setCtntLen(new MSG_FWXREQUEST_LGU().getSize()+"");
		} else {
			this.setCtntLen(new MSG_FWXREQUEST_MMS_LGU().getSize()+"");
		}		
	}
}
