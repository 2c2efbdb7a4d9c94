/*
 * Result record that appends three fixed fields after the base record: REG_SND_DTTM (14 bytes),
 * MSG_ID (20) and AUTH_SEQ (5), written and read at the same offsets.
 */
package com.rentavo.kt.mcs.net;

import com.rentavo.m1.frwx.message.MSG_FWXRESULT;

class MSG_FWXRESULT_SH extends MSG_FWXRESULT {

    String REG_SND_DTTM = "";

    String MSG_ID = "";

    String AUTH_SEQ = "";

    /**
     * @see com.rentavo.m1.frwx.message.MSG_FWXRESULT#toMessage(byte[],int)
     */
    public boolean toMessage(byte[] buf, int offset) {

        super.toMessage(buf, offset);
        // Rewrites the first 20 bytes with the trimmed sequence, using space as the fill byte.
        setField(buf, offset + 0, 20, (byte) 32,
                false, super.getSeqLocal().trim().getBytes());
        setField(buf, offset + super.getSize(), 14, (byte) 32, false, REG_SND_DTTM.getBytes());
        // Width of REG_SND_DTTM, so MSG_ID starts at the base size plus 14 and AUTH_SEQ at the
        // base size plus 34.
        int offsetNext = 14;
        setField(buf, offset + super.getSize() + offsetNext, 20, (byte) 32, false, MSG_ID.getBytes());
        setField(buf, offset + super.getSize() + offsetNext + 20, 5, (byte) 32, false, AUTH_SEQ.getBytes());

        return true;
    }

    /**
     * @see com.rentavo.m1.frwx.message.MSG_FWXRESULT#fromMessage(byte[],int)
     */
    public void fromMessage(byte[] buf, int offset) {

        super.fromMessage(buf, offset);
        REG_SND_DTTM = new String(buf, offset + super.getSize(), 14);
        MSG_ID = new String(buf, offset + super.getSize() + 14, 20);
        AUTH_SEQ = new String(buf, offset + super.getSize() + 14 + 20, 5);
    }

    /**
     * @see com.rentavo.m1.frwx.message.MSG_FWXRESULT#getSize()
     */
    public int getSize() {

        // Adds 14 + 20 + 5 = 39 bytes to the base size.
        return super.getSize() + 14 + 20 + 5;
    }

}
