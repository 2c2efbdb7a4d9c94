/*
 * Header record that, after the base encoding, rewrites its first 20 bytes with the trimmed local
 * sequence.
 */
package com.rentavo.kt.mcs.net;

import com.rentavo.m1.frwx.message.MSG_FWXHEADER;

class MSG_FWXHEADER_SH extends MSG_FWXHEADER {

    String yyyymmdd = "";

    /**
     * @see com.rentavo.m1.frwx.message.MSG_FWXHEADER#toMessage(byte[],int)
     */
    public boolean toMessage(byte[] buf, int offset) {

        super.toMessage(buf, offset);
        // Space is passed as the fill byte.
        setField(buf, offset + 0, 20, (byte) 32,
                false, super.getSeqLocal().trim().getBytes());

        return true;
    }

}
