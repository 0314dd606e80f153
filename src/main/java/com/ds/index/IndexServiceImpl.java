/*
 * Provides full-text index operations as a service, forwarding each call to the IndexFactory
 * singleton and wrapping the outcome in a ResultModel. The add call returns the bean that the
 * factory hands back. Both deletes turn an exception into an ErrorResultModel that carries the
 * message. Search passes the factory's list result through unchanged.
 */
package com.ds.index;

import com.ds.common.query.Condition;
import com.ds.common.query.ConditionKey;
import com.ds.common.query.JLuceneIndex;
import com.ds.config.ErrorResultModel;
import com.ds.config.ListResultModel;
import com.ds.config.ResultModel;
import com.ds.esb.config.EsbBeanAnnotation;
import com.ds.index.config.JLucene;
import com.ds.index.service.IndexService;

import java.io.IOException;
import java.util.List;

@EsbBeanAnnotation(id = "IndexService", name = "全文检索服务", expressionArr = "IndexServiceImpl()", desc = "全文检索服务")
public class IndexServiceImpl implements IndexService {
	
	public ResultModel<JLucene> addIndex(JLucene luceneBean) {
		ResultModel<JLucene> resultModel = new ResultModel<JLucene>();
		// The bean is reassigned to the factory's return value, so the result carries whatever the
		// factory produced, such as an assigned uuid, rather than the caller's original reference.
		luceneBean = IndexFactory.getInstance().addIndexBean(luceneBean);
		 resultModel.setData(luceneBean);
		 return resultModel;
	}

	/**
	 * An IOException is reported through an ErrorResultModel's error text instead of being thrown;
	 * the result never carries data.
	 */
	public ResultModel<Boolean> deleteIndex(JLucene luceneBean) {
		ResultModel<Boolean> resultModel = new ResultModel<Boolean>();
		try {
			IndexFactory.getInstance().deleteIndex(luceneBean);
		} catch (IOException e) {
			resultModel = new ErrorResultModel<Boolean>();
			((ErrorResultModel) resultModel).setErrdes(e.getMessage());
		}
		return resultModel;
	}

	public <V extends JLuceneIndex, T extends ConditionKey> ResultModel<Boolean> deleteAllIndex(Condition<T, V> condition) {
		ResultModel<Boolean> resultModel = new ResultModel<Boolean>();
		try {
			 // Unlike deleteIndex, any Exception is caught here, so runtime failures from the
			 // condition delete also come back as an error model.
			 IndexFactory.getInstance().deleteIndex(condition);
		} catch (Exception e) {
			resultModel = new ErrorResultModel<Boolean>();
			((ErrorResultModel) resultModel).setErrdes(e.getMessage());
		}
		return resultModel;
	}



	public <V  extends JLuceneIndex, T extends ConditionKey> ListResultModel<List<V>>  search(Condition<T,V> condition) {
       return  IndexFactory.getInstance().search(condition);
	}

}
