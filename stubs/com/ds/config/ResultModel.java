// Stand-in for the framework's ResultModel (com.ds.config), which can't be had: a service's data;
// an error comes back as its subclass ErrorResultModel.
package com.ds.config;

public class ResultModel<T> {

	private T data;

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

}
