/*
 * The index service adds documents, deletes them by bean or by condition, and searches them,
 * returning each result wrapped in a ResultModel.
 */
package com.ds.index.service;

import com.ds.common.query.Condition;
import com.ds.common.query.ConditionKey;
import com.ds.common.query.JLuceneIndex;
import com.ds.config.ListResultModel;
import com.ds.config.ResultModel;
import com.ds.index.config.JLucene;

import java.util.List;

/**
 * 全文检索服务：添加、删除与检索索引文档。
 */
public interface IndexService {

	ResultModel<JLucene> addIndex(JLucene luceneBean);

	/**
	 * The tests treat a failure as a returned ErrorResultModel rather than a thrown exception.
	 */
	ResultModel<Boolean> deleteIndex(JLucene luceneBean);

	<V extends JLuceneIndex, T extends ConditionKey> ResultModel<Boolean> deleteAllIndex(Condition<T, V> condition);

	<V extends JLuceneIndex, T extends ConditionKey> ListResultModel<List<V>> search(Condition<T, V> condition);

}
