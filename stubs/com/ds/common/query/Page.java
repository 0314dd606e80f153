// Stand-in for the framework's page of a condition (com.ds.common.query), which can't be had;
// pages count from 1.
package com.ds.common.query;

public class Page {

	private final Integer pageSize;
	private final Integer pageIndex;

	public Page(Integer pageSize, Integer pageIndex) {
		this.pageSize = pageSize;
		this.pageIndex = pageIndex;
	}

	public Integer getPageSize() {
		return pageSize;
	}

	public Integer getPageIndex() {
		return pageIndex;
	}

}
