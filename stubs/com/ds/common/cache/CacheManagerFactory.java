// Stand-in for the framework's CacheManagerFactory (com.ds.common.cache), which can't be had: it
// creates in-memory caches; the size limit is not enforced.
package com.ds.common.cache;

public class CacheManagerFactory {

	public static <K, V> Cache<K, V> createCache(String system, String name, int maxSize, long expireMillis) {
		return new Cache<K, V>(expireMillis);
	}

}
