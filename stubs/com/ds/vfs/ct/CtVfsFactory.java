// Stand-in for the framework's CtVfsFactory (com.ds.vfs.ct), which can't be had: it hands out the
// VFS stand-in kept in the folder "vfs" under the data folder.
package com.ds.vfs.ct;

import com.ds.config.JDSConfig;

public class CtVfsFactory {

	public static CtVfsService getCtVfsService() {
		return new CtVfsService(JDSConfig.Config.dataPath().toPath().resolve("vfs"));
	}

}
