/*
 * Queue variant identical in behaviour to the default one: the base constructor does all setup,
 * nothing is added to outgoing items, and each item read through getMap is tagged with
 * LGU_MSG_TYPE "0".
 */
package com.rentavo.kt.mcs.net.lgu.distributor.queue;

import com.rentavo.kt.mcs.net.lgu.distributor.queue.key.LguCustomKey;

import java.util.Map;

public final class LguQueueSamsungCard extends LguQueue {
	
	public LguQueueSamsungCard(
		
				int queueType
				, String procId
				, String serviceCH
				, String vendor
										
				, String sessId
				, String pubMemId
				, int pubMemSize
				, String queueUrl
											
				, String codeMapPath
				, boolean ackSkipFlag
			) throws Exception {
		
		super(
			queueType
			, procId
			, serviceCH
			, vendor
									
			, sessId
			, pubMemId
			, pubMemSize
			, queueUrl
										
			, codeMapPath
			, ackSkipFlag
		);
	}

	/**
	 * Ignores the config; declared to throw but never does.
	 */
	@Override
	public void initCustom(Map<String, Object> customConfig) throws Exception {
		
	}

	@Override
	void getMapExtension(Map<String, String> map) {
		
		map.put(LguCustomKey.LGU_MSG_TYPE.name(), "0");
	}
	
	@Override
	void putMapExtension(Map<String, String> item) {
		
	}
}
