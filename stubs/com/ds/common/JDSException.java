// Stand-in for the framework's JDSException (com.ds.common), which can't be had: the checked
// exception of the framework's services.
package com.ds.common;

public class JDSException extends Exception {

	public JDSException(String message, Throwable cause) {
		super(message, cause);
	}

}
