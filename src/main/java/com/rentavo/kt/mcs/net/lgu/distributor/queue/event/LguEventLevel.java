/*
 * Two alert severities, each carrying a Korean description that getDesc returns unchanged.
 */
package com.rentavo.kt.mcs.net.lgu.distributor.queue.event;

public enum LguEventLevel {

	EVENT_ERROR("장애, 알람 발송"),
	EVENT_WARN("경보, 알람 미발송");
	
	private final String desc;
	
	LguEventLevel(String desc) {
		this.desc = desc;
	}
	
	public String getDesc() {
		return this.desc;
	}

}
