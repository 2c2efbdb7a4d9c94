/*
 * Queue variant that needs a job identifier: initCustom reads it from the custom config, and every
 * item queued by putMap carries it as SNDR. Items read through getMap are tagged with LGU_MSG_TYPE
 * "0" like the other variants.
 */
package com.rentavo.kt.mcs.net.lgu.distributor.queue;

import com.rentavo.kt.mcs.net.lgu.distributor.queue.key.LguCustomKey;

import java.util.Map;

public final class LguQueueShinhanBank extends LguQueue {
	
	
	private String jobId;
	
	public LguQueueShinhanBank(
		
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

	@Override
	public void initCustom(Map<String, Object> customConfig) throws Exception {
		
		// A missing "jobId" key gives null, which fails on equals with a NullPointerException; an
		// empty value throws a plain Exception.
		final String jobId = (String)customConfig.get("jobId");
		
		if(jobId.equals("")) {
			
			logger.fatal("큐 업무식별자 없음 @jobId 를 확인하세요");
			throw new Exception();
		}
		
		this.jobId = jobId;
		
	}

	@Override
	void getMapExtension(Map<String, String> map) {
		
		map.put(LguCustomKey.LGU_MSG_TYPE.name(), "0");
	}

	@Override
	void putMapExtension(Map<String, String> item) {
		
		// Until initCustom succeeds, jobId is null and SNDR is queued as null.
		item.put("SNDR", jobId);
	}
	
}
