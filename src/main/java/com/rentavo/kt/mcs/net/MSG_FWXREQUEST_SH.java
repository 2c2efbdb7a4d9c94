/*
 * Short-message request record with an extra 8-byte yyyymmdd field appended after the base record.
 */
package com.rentavo.kt.mcs.net;

import com.rentavo.m1.frwx.message.MSG_FWXREQUEST;

class MSG_FWXREQUEST_SH extends MSG_FWXREQUEST {

    String yyyymmdd = "";

    /**
     * @see com.rentavo.m1.frwx.message.MSG_FWXREQUEST#toMessage(byte[],int)
     */
    public boolean toMessage(byte[] buf, int offset) {

        super.toMessage(buf, offset);
        setField(buf, offset + 0, 20, (byte) 32,
                false, super.getSeqLocal().trim().getBytes());
        // Writes yyyymmdd at the end of the base layout, space-filled to 8 bytes, at the same
        // offset fromMessage reads.
        setField(buf, offset + super.getSize(), 8, (byte) 32, false, yyyymmdd.getBytes());
        return true;
    }

    /**
     * @see com.rentavo.m1.frwx.message.MSG_FWXREQUEST#fromMessage(byte[],int)
     */
    public void fromMessage(byte[] buf, int offset) {

        super.fromMessage(buf, offset);
        yyyymmdd = new String(buf, offset + super.getSize(), 8);
    }

    /**
     * @see com.rentavo.m1.frwx.message.MSG_FWXREQUEST#getSize()
     */
    public int getSize() {

        // Counts the extra 8 bytes, so anything placed after this record starts at the base size
        // plus 8.
        return super.getSize() + 8;
    }

}
