package com.rentavo.m1.frwx.task;

import org.apache.log4j.Logger;

/**
 * A task a runner drives: init once, then doTask (-1, 0 or 1) or idle in turn, close at the end.
 * Logs through log4j under the class name.
 */
public abstract class AbstractTask {
	private String configTag;
	Logger log = Logger.getLogger(getClass().getName());

	public AbstractTask() {
		this("");
	}

	public AbstractTask(String configTag) {
		this.configTag = configTag;
	}

	public String getConfigTag() {
		return configTag;
	}

	public abstract void init();

	public abstract int doTask();

	public abstract int idle(long t);

	public abstract void close();

	public void INFO(Object o) {
		log.info(o);
	}

	public void DEBUG(Object o) {
		log.debug(o);
	}

	public void ERROR(Object o) {
		log.error(o);
	}

	public void ERROR(Object o, Exception ex) {
		log.error(o, ex);
	}
}
