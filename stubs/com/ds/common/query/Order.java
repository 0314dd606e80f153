// Stand-in for the framework's Order (com.ds.common.query), which can't be had: one sort key of a
// condition.
package com.ds.common.query;

public class Order<T extends ConditionKey> {

	private final T key;
	private final boolean asc;

	public Order(T key, boolean asc) {
		this.key = key;
		this.asc = asc;
	}

	public T getKey() {
		return key;
	}

	public boolean isAsc() {
		return asc;
	}

}
