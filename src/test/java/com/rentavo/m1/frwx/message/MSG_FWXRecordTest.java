/*
 * Round-trips fixed-width FWX records through one byte buffer. A header and an MMS request are
 * written back to back into a space-filled array, then read back field by field. An LGU request
 * filled from a map is checked to add an 8-byte trailer after the base request layout.
 */
package com.rentavo.m1.frwx.message;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import com.rentavo.kt.mcs.net.lgu.distributor.frwx.message.MSG_FWXREQUEST_LGU;

public class MSG_FWXRecordTest {

	@Test
	public void headerAndRequestReadBackFieldForField() {
		MSG_FWXHEADER hdr = new MSG_FWXHEADER();
		hdr.setSeqLocal("12345");
		hdr.setFTrnCd("F_REQ_MMS");
		hdr.setCtntLen("" + MSG_FWXREQUEST_MMS.SIZE);
		hdr.setCntrctTrgt("KTLM000000");
		hdr.setYmdHmsCrt("20240102030405");
		MSG_FWXREQUEST_MMS req = new MSG_FWXREQUEST_MMS();
		req.setSeqLocal("12345");
		req.setCodeMsgType("L");
		req.setTelnoRcv("01012345678");
		req.setAvailableBetween("000000000000");
		req.setMsgCtnt("title");
		req.setMMSMsgCtnt("body");
		req.setMMSFile1("a.jpg");
		byte[] buf = new byte[hdr.getSize() + req.getSize()];
		// Spaces fill the bytes that short values leave empty, which is why several getters are
		// trimmed before comparing.
		Arrays.fill(buf, (byte) 0x20);
		hdr.toMessage(buf, 0);
		// Writing at offset hdr.getSize() puts the request straight after the header.
		req.toMessage(buf, hdr.getSize());

		MSG_FWXHEADER h = new MSG_FWXHEADER();
		h.fromMessage(buf, 0);
		// The transaction code is expected at bytes 20 to 29 of the header, read straight from the
		// buffer.
		assertEquals("F_REQ_MMS", new String(buf, 20, 10).trim());
		assertEquals("12345", h.getSeqLocal().trim());
		assertEquals("" + MSG_FWXREQUEST_MMS.SIZE, h.getCtntLen().trim());
		assertEquals("KTLM000000", h.getCntrctTrgt());
		assertEquals("20240102030405", h.getYmdHmsCrt());
		MSG_FWXREQUEST_MMS r = new MSG_FWXREQUEST_MMS();
		r.fromMessage(buf, h.getSize());
		assertEquals("L", r.getCodeMsgType());
		assertEquals("01012345678", r.getTelnoRcv().trim());
		assertEquals("000000000000", r.getAvailableBetween());
		assertEquals("title", r.getMsgCtnt().trim());
		assertEquals("body", r.getMMSMsgCtnt().trim());
		assertEquals("a.jpg", r.getMMSFile1().trim());
		// the plain request reads the same prefix; the one-argument form reads after the header
		MSG_FWXREQUEST plain = new MSG_FWXREQUEST();
		plain.fromMessage(buf);
		assertEquals("L", plain.getCodeMsgType());
	}

	@Test
	public void subclassTrailerFollowsItsBase() {
		Map<String, String> m = new HashMap<String, String>();
		m.put("MSGKEY", "K1");
		m.put("CodeMsgType", "S");
		m.put("MSG", "hello");
		m.put("PHONE", "0101");
		m.put("CALLBACK", "0202");
		m.put("REQDATE", "20240102030405");
		MSG_FWXREQUEST_LGU req = new MSG_FWXREQUEST_LGU();
		req.fromMessage(m);
		// The LGU record is the base request plus 8 bytes.
		assertEquals(MSG_FWXREQUEST.SIZE + 8, req.getSize());
		byte[] buf = new byte[req.getSize()];
		req.toMessage(buf, 0);
		// The trailer holds the first 8 characters of REQDATE, the date part.
		assertEquals("20240102", new String(buf, MSG_FWXREQUEST.SIZE, 8));
		MSG_FWXREQUEST base = new MSG_FWXREQUEST();
		// Reading the same bytes as a base request shows that the map keys MSG and REQDATE filled
		// the base fields.
		base.fromMessage(buf, 0);
		assertEquals("hello", base.getMsgCtnt().trim());
		assertEquals("20240102030405", base.getYmdHmsReq());
	}
}
