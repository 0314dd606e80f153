// Stand-in for the framework's RemoteConnectionManager (com.ds.web), which can't be had: one
// executor per name, running its tasks one at a time and in order on a daemon thread.
package com.ds.web;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RemoteConnectionManager {

	private static final Map<String, ExecutorService> services = new ConcurrentHashMap<String, ExecutorService>();

	public static ExecutorService getConntctionService(String name) {
		return services.computeIfAbsent(name, key -> Executors.newSingleThreadExecutor(task -> {
			Thread thread = new Thread(task, "connection-" + key);
			thread.setDaemon(true);
			return thread;
		}));
	}

}
