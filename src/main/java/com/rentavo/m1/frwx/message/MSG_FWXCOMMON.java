package com.rentavo.m1.frwx.message;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Base of the FWX records: text fields one after another at fixed offsets, each left-aligned and
 * space-filled (0x20) to its width in bytes of the platform charset; a longer value is cut. The
 * layout of each record is written at the top of its class. A subclass appends its own fields at
 * super.getSize(), so a class lays out its fields with its own SIZE, never the virtual getSize().
 * Getters give the raw field after fromMessage (padding kept), else what was set ("" by default).
 */
public abstract class MSG_FWXCOMMON {

	private final Map<String, String> values = new LinkedHashMap<String, String>();

	protected static int sizeOf(int[] widths) {
		int n = 0;
		for (int w : widths) n += w;
		return n;
	}

	protected void declare(String[] names) {
		for (String n : names) values.put(n, "");
	}

	protected String get(String name) {
		return values.get(name);
	}

	protected void set(String name, String value) {
		values.put(name, value == null ? "" : value);
	}

	protected void write(byte[] buf, int offset, String[] names, int[] widths) {
		for (int i = 0; i < names.length; i++) {
			setField(buf, offset, widths[i], (byte) 0x20, false, get(names[i]).getBytes());
			offset += widths[i];
		}
	}

	protected void read(byte[] buf, int offset, String[] names, int[] widths) {
		for (int i = 0; i < names.length; i++) {
			values.put(names[i], new String(buf, offset, widths[i]));
			offset += widths[i];
		}
	}

	/** Writes value into buf[offset, offset+len), cut to len, the rest filled; rightAlign pads on the left. */
	protected void setField(byte[] buf, int offset, int len, byte fill, boolean rightAlign, byte[] value) {
		int n = Math.min(len, value.length);
		Arrays.fill(buf, offset, offset + len, fill);
		System.arraycopy(value, 0, buf, rightAlign ? offset + len - n : offset, n);
	}

	public abstract boolean toMessage(byte[] buf, int offset);

	public abstract void fromMessage(byte[] buf, int offset);

	public abstract int getSize();

	public String getSummary() {
		StringBuilder sb = new StringBuilder(getClass().getSimpleName());
		for (Map.Entry<String, String> e : values.entrySet())
			sb.append(' ').append(e.getKey()).append("=[").append(e.getValue().trim()).append(']');
		return sb.toString();
	}
}
