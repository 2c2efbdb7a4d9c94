package com.rentavo.m1.util;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Turns what is printed to it into log lines of the logger of that name, one per '\n'
 * ("STDERR" at ERROR, others at INFO). The logger is taken at construction, before System.out
 * or System.err is replaced, so that log4j's console appender keeps the real console.
 */
public class LoggerOutputStream extends OutputStream {
	private final Logger logger;
	private final Level level;
	private final ByteArrayOutputStream line = new ByteArrayOutputStream();
	private boolean logging = false;

	public LoggerOutputStream(String name) {
		logger = Logger.getLogger(name);
		level = name.equals("STDERR") ? Level.ERROR : Level.INFO;
	}

	@Override
	public synchronized void write(int b) {
		if (b != '\n') {
			line.write(b);
			return;
		}
		String text = line.toString();
		line.reset();
		if (text.endsWith("\r")) text = text.substring(0, text.length() - 1);
		if (logging) return;
		logging = true;
		try {
			logger.log(level, text);
		} finally {
			logging = false;
		}
	}
}
