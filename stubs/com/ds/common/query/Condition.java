// Stand-in for the framework's Condition (com.ds.common.query), which can't be had: a key, an
// operator and a value, on the index bean whose class names the index, with child conditions,
// sort orders and a page (20 hits of page 1 unless set); callers add to the lists they get.
package com.ds.common.query;

import java.util.ArrayList;
import java.util.List;

public class Condition<T extends ConditionKey, V extends JLuceneIndex> {

	private final T conditionKey;
	private final Operator operator;
	private final Object value;
	private V index;
	private Page page = new Page(20, 1);
	private final List<Order<T>> orderByList = new ArrayList<Order<T>>();
	private final List<Condition<T, V>> childConditionList = new ArrayList<Condition<T, V>>();

	public Condition(T conditionKey, Operator operator, Object value) {
		this.conditionKey = conditionKey;
		this.operator = operator;
		this.value = value;
	}

	public T getConditionKey() {
		return conditionKey;
	}

	public Operator getOperator() {
		return operator;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * The text of one element of a collection value.
	 */
	public String extractValue(Object element) {
		return String.valueOf(element);
	}

	public V getIndex() {
		return index;
	}

	public void setIndex(V index) {
		this.index = index;
	}

	public Page getPage() {
		return page;
	}

	public void setPage(Page page) {
		this.page = page;
	}

	public List<Order<T>> getOrderByList() {
		return orderByList;
	}

	public List<Condition<T, V>> getChildConditionList() {
		return childConditionList;
	}

}
