/*
 * Three custom keys, each paired with a fixed Korean description exposed through getDesc.
 */
package com.rentavo.kt.mcs.net.lgu.distributor.queue.key;

/**
 * LGU 분배기 전용에서만 사용되는 customkey
 */
public enum LguCustomKey {

	M1_QUEUE_SENDER("보낸프로그램참고"),
	LGU_MCS_TYPE("LGU 분배기 MCS 유형"),
	LGU_MSG_TYPE("LGU 분배기 메시지 유형");
	
	private final String desc;
	
	LguCustomKey(String desc) {
		this.desc = desc;

	}
	
	public String getDesc() {
		return this.desc;
	}

}
