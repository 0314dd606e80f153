// Stand-in for the framework's Cache (com.ds.common.cache), which can't be had: an in-memory map
// whose entries expire a fixed time after they were put.
package com.ds.common.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Cache<K, V> {

	private final long expireMillis;
	private final Map<K, V> values = new ConcurrentHashMap<K, V>();
	private final Map<K, Long> putTimes = new ConcurrentHashMap<K, Long>();

	Cache(long expireMillis) {
		this.expireMillis = expireMillis;
	}

	public V get(K key) {
		Long putTime = putTimes.get(key);
		if (putTime != null && System.currentTimeMillis() - putTime > expireMillis) {
			remove(key);
		}
		return values.get(key);
	}

	public void put(K key, V value) {
		values.put(key, value);
		putTimes.put(key, System.currentTimeMillis());
	}

	public void remove(K key) {
		values.remove(key);
		putTimes.remove(key);
	}

}
