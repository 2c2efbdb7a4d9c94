package com.rentavo.m1.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map of at most max entries: beyond that the eldest is dropped. Shared between threads, so
 * get and put are synchronized.
 */
public class EvictableHashMap<K, V> extends LinkedHashMap<K, V> {
	private static final long serialVersionUID = 1L;
	private final int max;

	public EvictableHashMap(int max) {
		this.max = max;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		return size() > max;
	}

	@Override
	public synchronized V get(Object key) {
		return super.get(key);
	}

	@Override
	public synchronized V put(K key, V value) {
		return super.put(key, value);
	}
}
