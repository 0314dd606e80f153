// Stand-in for the framework's ListResultModel (com.ds.config), which can't be had: one page of a
// list and the size of the whole list.
package com.ds.config;

public class ListResultModel<T> extends ResultModel<T> {

	private int size;

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

}
