/*
 * Counts how often each message-type string occurs, using a concurrent map of AtomicLong counters,
 * and can reset them all or export them as a JSON object of type to count.
 */
package com.rentavo.kt.mcs.process;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.simple.JSONObject;

public class EchoCdrIdMsgTypeStatistics
{
	public Map<String, AtomicLong> msgTypeMap = new ConcurrentHashMap<String, AtomicLong>();
	
	public void addAndIncrease(String msgType)
	{
		// The lock plus second lookup ensure that two first calls for the same type end up sharing
		// one installed counter instead of each putting its own.
		AtomicLong count = msgTypeMap.get(msgType);
		if (count == null)
		{
			synchronized (msgTypeMap)
			{
				count = msgTypeMap.get(msgType);
				if (count == null)
				{
					count = new AtomicLong(0);
					msgTypeMap.put(msgType, count);
				}
			}
		}
		count.incrementAndGet();
	}
	
	public void clear()
	{
		synchronized (msgTypeMap)
		{
			msgTypeMap.clear();
		}
	}
	
	@SuppressWarnings("unchecked")
	public JSONObject toJsonObject()
	{
		JSONObject result = new JSONObject();
		for(String key : msgTypeMap.keySet())
		{
			result.put(key, msgTypeMap.get(key).get());
		}
		return result;
	}
}
