// Stand-in for the framework's LogFactory (com.ds.common.logging), which can't be had: it hands
// on to commons-logging.
package com.ds.common.logging;

public class LogFactory {

	public static Log getLog(String system, Class<?> clazz) {
		return new Log(org.apache.commons.logging.LogFactory.getLog(clazz));
	}

}
