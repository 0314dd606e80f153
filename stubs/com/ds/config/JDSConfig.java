// Stand-in for the framework's JDSConfig (com.ds.config), which can't be had: the data folder is
// read from the system property jds.data.path ("data" in the working folder when it is unset).
package com.ds.config;

import java.io.File;

public class JDSConfig {

	public static class Config {

		public static File dataPath() {
			return new File(System.getProperty("jds.data.path", "data"));
		}

	}

}
