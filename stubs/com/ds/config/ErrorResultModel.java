// Stand-in for the framework's ErrorResultModel (com.ds.config), which can't be had: a ResultModel
// that carries the text of a service's error.
package com.ds.config;

public class ErrorResultModel<T> extends ResultModel<T> {

	private String errdes;

	public String getErrdes() {
		return errdes;
	}

	public void setErrdes(String errdes) {
		this.errdes = errdes;
	}

}
