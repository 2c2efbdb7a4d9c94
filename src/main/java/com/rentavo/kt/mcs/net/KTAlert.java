/*
 * Writes fixed-width 80-byte alert records to a shared file queue named alert, prefixing each
 * message with a bracketed status string.
 */
package com.rentavo.kt.mcs.net;

import com.rentavo.m1.ipc.IPCFileQueue;
import com.rentavo.m1.ipc.LiveStat;

import java.io.IOException;
import java.util.Arrays;

public class KTAlert {
	static IPCFileQueue alertq = new IPCFileQueue( "alert", false );
	
	public static void alert( String app, String msg ) {
		byte[] bs80 = new byte[80];
		try {
			byte[] bs = ( "[" + LiveStat.getString( 0, 11022, 0 ) + "] " + msg ).getBytes();
			Arrays.fill( bs80, (byte)' ' );
			// Copies at most 80 bytes: a 30-byte text is followed by 50 spaces, and a longer one
			// is cut off.
			System.arraycopy( bs, 0, bs80, 0, bs80.length<bs.length?bs80.length:bs.length );
			alertq.write( -1, bs80, 0, bs80.length );
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
