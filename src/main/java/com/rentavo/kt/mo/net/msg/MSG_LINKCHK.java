/*
 * A header-only frame: 16 header bytes plus 2 end-marker bytes.
 */
package com.rentavo.kt.mo.net.msg;

public class MSG_LINKCHK extends MSG_COMMON {

	public int getSize() {
		return 18;
	}

}
