package com.rentavo.kt.mcs.msg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class QXMLBase {
	int					err		= 0;
	byte[]				xmldata	= null;

	public QXMLBase(byte[] xmldata) {
		this.xmldata = xmldata;
	}

	// Reads bytes up to a NUL terminator or end of stream; err holds the last read result.
	public static QXMLBase readXMLPacket(InputStream in) {
		ByteArrayOutputStream bstream = new ByteArrayOutputStream();
		byte[] b1 = new byte[1];
		int rBytes = 0;

		try {
			while ((rBytes = in.read(b1)) > 0) {

				if (b1[0] != 0) bstream.write(b1);
				else break;

			}

		} catch (IOException e) {
			e.printStackTrace();
			rBytes = -1;
		}

		QXMLBase qxml = new QXMLBase(bstream.toByteArray());
		// err is 1 when a NUL ended the read and -1 at end of stream or on a read error. The NUL
		// itself is never stored.
		qxml.err = rBytes;

		return qxml;
	}
}
