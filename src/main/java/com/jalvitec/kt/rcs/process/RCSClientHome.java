/*
 * Holds a Thread subclass whose run does nothing, plus a static helper that loads a handler class
 * named by the "kt.class" system property. The helper calls that class's static
 * createProcessSource through reflection and casts the result to XSource.
 */
package com.jalvitec.kt.rcs.process;

import com.rentavo.kt.util.KTProperties;
import com.rentavo.m1.frwx.xconn.XSource;

import java.lang.reflect.Method;

public class RCSClientHome extends Thread {
	public void run() {}

	// Delegates to the static createProcessSource of the handler class named by "kt.class".
	static XSource createProcessSource(KTProperties prop, String qnm, boolean isFileQueue) throws Exception {
		String hClsNm = System.getProperty("kt.class", "com.rentavo.kt.mcs.net.MCSSocketHandler");
		Class   c = Class.forName(hClsNm);
		// The lookup asks for the wrapper type Boolean.class, so the target must declare a Boolean
		// parameter, not a primitive boolean.
		Method m = c.getDeclaredMethod("createProcessSource"
				, new Class[] { KTProperties.class, String.class, Boolean.class });
		Object  r = m.invoke(null, new Object[] { prop, qnm, new Boolean(isFileQueue) } );
		
		return  (XSource) r;
	}

}
