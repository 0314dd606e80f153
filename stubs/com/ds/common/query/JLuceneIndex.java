// Stand-in for the framework's JLuceneIndex (com.ds.common.query), which can't be had: a bean
// whose properties are indexed as one document.
package com.ds.common.query;

public interface JLuceneIndex {

	String getUuid();

	void setUuid(String uuid);

	String getUserId();

}
