// Stand-in for the framework's ResultModel (com.ds.config), which can't be had: a service's data,
// or the text of its error.
package com.ds.config;

public class ResultModel<T> implements ErrorResultModel {

	private T data;
	private String errdes;

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public String getErrdes() {
		return errdes;
	}

	public void setErrdes(String errdes) {
		this.errdes = errdes;
	}

}
