/*
 * Extends the result frame with three fixed-width fields after the base fields: a 14-byte send
 * date-time, a 20-byte message ID and a 5-byte sequence number. Together they add 39 bytes to
 * getSize. toMessage and fromMessage use matching offsets.
 */
package com.rentavo.kt.mcs.net.lgu.distributor.frwx.message;

import com.rentavo.m1.frwx.message.MSG_FWXRESULT;

public class MSG_FWXRESULT_LGU extends MSG_FWXRESULT {
	String REG_SND_DTTM = "";
	String MSG_ID = "";
	String AUTH_SEQ = "";

	@Override
	public boolean toMessage(byte[] data, int idxStart) {
		super.toMessage(data, idxStart);
		this.setField(data, idxStart, 20, (byte) 0x20, false, super.getSeqLocal().trim().getBytes());
		
		this.setField(data, idxStart + super.getSize(), 14, (byte) 0x20, false, REG_SND_DTTM.getBytes());
		// The offsets run from the base size, to base + 14, to base + 34, each space-padded.
		this.setField(data, idxStart + super.getSize() + 14, 20, (byte) 0x20, false, MSG_ID.getBytes());
		this.setField(data, idxStart + super.getSize() + 14 + 20, 5, (byte) 0x20, false, AUTH_SEQ.getBytes());
		
		return true;
	}

	@Override
	public void fromMessage(byte[] data, int idxStart) {
		super.fromMessage(data, idxStart);
		
		REG_SND_DTTM = new String(data, idxStart + super.getSize(), 14);
		MSG_ID = new String(data, idxStart + super.getSize() + 14, 20);
		AUTH_SEQ = new String(data, idxStart + super.getSize() + 14 + 20, 5);
	}
	
	@Override
	public int getSize() {
		return super.getSize() + 14 + 20 + 5; // 메세지보낸일시(14) + 메세지 ID(20) + 메세지 순번(5)
	}

}
