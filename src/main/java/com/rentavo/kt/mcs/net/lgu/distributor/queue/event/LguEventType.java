/*
 * Five error categories, each holding a fixed Korean description that getDesc returns as given.
 */
package com.rentavo.kt.mcs.net.lgu.distributor.queue.event;

public enum LguEventType {

	QUEUE_EXP("큐 조작 오류"),
	SOCKET_EXP("소켓 통신 오류"),
	DB_EXP("DB 오류"),
	LOGIC_EXP("처리 로직 오류"),
	ETC_EXP("기타 오류");
	
	private final String desc;
	
	LguEventType(String desc) {
		this.desc = desc;
	}
	
	public String getDesc() {
		return this.desc;
	}

}
