// Stand-in for the framework's Log (com.ds.common.logging), which can't be had: it hands on to
// commons-logging.
package com.ds.common.logging;

public class Log {

	private final org.apache.commons.logging.Log log;

	Log(org.apache.commons.logging.Log log) {
		this.log = log;
	}

	public void info(Object message) {
		log.info(message);
	}

}
