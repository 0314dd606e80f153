package com.ds.index.config;

import com.ds.index.config.bean.JFSDirectory;
import com.ds.index.config.bean.JField;
import com.ds.index.config.bean.JIndexWriter;
import com.ds.index.config.bean.JVfsJson;

import java.util.List;

/**
 * The settings of one document: where its index lives, how it is written, and its fields.
 */
public interface JLucene {

	String getUuid();

	void setUuid(String uuid);

	/**
	 * This is fastjson text of the bean. SearchRulesTest expects that a null JSON still gives a
	 * result, rebuilt from the stored fields.
	 */
	String getJson();

	void setJson(String json);

	String getUserId();

	void setUserId(String userId);

	JFSDirectory getFsDirectory();

	JIndexWriter getIndexWriter();

	JVfsJson getVfsJson();

	/**
	 * IndexServiceTest expects a bean that lists file paths here to stay out of search results
	 * until addFileIndex gives that path's text.
	 */
	List<String> getVfsFilePaths();

	boolean isIndexValid();

	boolean isVfsValid();

	List<JField> getFields();

	/**
	 * Names of the fields whose text is highlighted in search results; never null.
	 */
	List<String> getHighFields();

}
