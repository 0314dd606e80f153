// Plain stand-in for the framework's SyncFactory (com.ds.vfs.sync), which can't be had: it keeps
// one local sync service per folder; the module calls nothing on them.
package com.ds.vfs.sync;

import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SyncFactory {

	private static final SyncFactory instance = new SyncFactory();

	private static final Map<Path, SyncFactory> localServices = new ConcurrentHashMap<Path, SyncFactory>();

	public static SyncFactory getInstance() {
		return instance;
	}

	public static SyncFactory getLocalService(Path path) {
		return localServices.computeIfAbsent(path, key -> new SyncFactory());
	}

}
