/*
 * Optionally adds a daily-rolling file appender to the log4j root logger. It uses settings read
 * through `KTProperties` under this class's name and the given tag, such as
 * `com.rentavo.kt.util.Log4jConf[tag].resetLog4j`.
 */
package com.rentavo.kt.util;

import java.io.IOException;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

public class Log4jConf {

	/**
	 * @param configTag 환경파일 작성 prefix
	 */
	public static void config(String configTag) {
		KTProperties props = new KTProperties(new Log4jConf(), configTag);
		boolean bChange = props.getProperty("resetLog4j", false);
		if (bChange) {
			try {
				Logger logger = Logger.getRootLogger();
				Layout lo = new PatternLayout(configTag + ":" + props.getProperty("pattern", "%d{yyyy-MM-dd HH:mm:ss.SSS} %m%n"));
				// The file is `<dir><configTag>.log`. It rolls daily, and each rolled file gets a
				// `.yyyy-MM-dd` suffix.
				DailyRollingFileAppender appr = new DailyRollingFileAppender(lo, props.getProperty("dir", "./") + configTag + ".log", "'.'yyyy-MM-dd");
				logger.addAppender(appr);
				// log4j's `Level.toLevel` falls back to DEBUG for an unrecognised name.
				logger.setLevel(Level.toLevel(props.getProperty("level", "DEBUG")));
				System.out.println("getLevel=" + logger.getLevel() + " " + appr.getFile());
			} catch(IOException e1) {
				e1.printStackTrace();
			}
		}
	}
}
