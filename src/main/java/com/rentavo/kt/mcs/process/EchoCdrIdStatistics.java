/*
 * Tallies message types per cdrId twice, once in a running total and once in a bucket for the
 * current hour of day, with every EchoCdrIdMsgTypeStatistics counter created lazily on first use.
 */
package com.rentavo.kt.mcs.process;

import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EchoCdrIdStatistics
{

	public Map<String, EchoCdrIdMsgTypeStatistics> cdrIdStat = new ConcurrentHashMap<String, EchoCdrIdMsgTypeStatistics>();
	/**
	 * Keys are 0 to 23 from HOUR_OF_DAY, and a bucket keeps accumulating across days until
	 * clearAll, so key 9 holds every call made in the 9 o'clock hour since the last clear.
	 */
	public Map<Integer, Map<String, EchoCdrIdMsgTypeStatistics>> cdrIdHourStat = new ConcurrentHashMap<Integer, Map<String, EchoCdrIdMsgTypeStatistics>>();
	
	public void setStat(String cdrId, String msgType)
	{
		EchoCdrIdMsgTypeStatistics stat = cdrIdStat.get(cdrId);
		if (stat == null)
		{
			synchronized (cdrIdStat)
			{
				stat = cdrIdStat.get(cdrId);
				if (stat == null)
				{
					stat = new EchoCdrIdMsgTypeStatistics();
					cdrIdStat.put(cdrId, stat);
				}
			}
		}
		stat.addAndIncrease(msgType);
		
		/**
		 * 시간대별 통계 정보
		 */
		Calendar cal = Calendar.getInstance();
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		
		Map<String, EchoCdrIdMsgTypeStatistics> smap = cdrIdHourStat.get(hour);
		if (smap == null)
		{
			synchronized (cdrIdHourStat)
			{
				smap = cdrIdHourStat.get(hour);
				if (smap == null)
				{
					smap = new ConcurrentHashMap<String, EchoCdrIdMsgTypeStatistics>();
					cdrIdHourStat.put(hour, smap);
				}
			}
		}
		
		// Same lock-then-recheck pattern as above, but it locks only this hour's map, so creating
		// entries for other hours is not blocked.
		EchoCdrIdMsgTypeStatistics hstat = smap.get(cdrId);
		if (hstat == null)
		{
			synchronized (smap)
			{
				hstat = smap.get(cdrId);
				if (hstat == null)
				{
					hstat = new EchoCdrIdMsgTypeStatistics();
					smap.put(cdrId, hstat);
				}
			}
		}
		hstat.addAndIncrease(msgType);
	}
	
	public void clearAll()
	{
		synchronized (cdrIdStat)
		{
			cdrIdStat.clear();
		}
		synchronized (cdrIdHourStat)
		{
			cdrIdHourStat.clear();
		}
	}
}
