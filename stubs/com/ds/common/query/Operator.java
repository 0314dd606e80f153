// Stand-in for the framework's condition operators (com.ds.common.query), which can't be had.
package com.ds.common.query;

public enum Operator {
	EQUALS, NOT_EQUAL, LESS_THAN, GREATER_THAN, LESS_THAN_EQUAL_TO, GREATER_THAN_EQUAL_TO, LIKE, IN, NOT_IN, BETWEEN, NULL
}
