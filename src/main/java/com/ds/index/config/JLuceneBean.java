/*
 * Holds one document's settings as a mutable bean. Its nested settings and lists are created
 * eagerly, so IndexConfigFactroy can fill them through the getters without null checks. The
 * getters hand out the live objects rather than copies, and callers add to them directly.
 */
package com.ds.index.config;

import com.ds.index.config.bean.JFSDirectory;
import com.ds.index.config.bean.JField;
import com.ds.index.config.bean.JIndexWriter;
import com.ds.index.config.bean.JVfsJson;

import java.util.ArrayList;
import java.util.List;

/**
 * The bean of JLucene; it survives the snake-case JSON round trip of the pending-index cache.
 */
public class JLuceneBean implements JLucene {

	private String uuid;
	private String json;
	private String userId;
	/**
	 * If any of these were null, the factory's getFsDirectory().setId(...) and similar calls would
	 * throw NullPointerException; the setters can still put null here later.
	 */
	private JFSDirectory fsDirectory = new JFSDirectory();
	private JIndexWriter indexWriter = new JIndexWriter();
	private JVfsJson vfsJson = new JVfsJson();
	private List<String> vfsFilePaths = new ArrayList<String>();
	/**
	 * Defaults to true, which matches the annotation's indexValid default; vfsValid starts false,
	 * as it does in the annotation.
	 */
	private boolean indexValid = true;
	private boolean vfsValid;
	/**
	 * These lists are returned live, so getFields().add(...) changes this bean directly.
	 */
	private List<JField> fields = new ArrayList<JField>();
	private List<String> highFields = new ArrayList<String>();

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public JFSDirectory getFsDirectory() {
		return fsDirectory;
	}

	public void setFsDirectory(JFSDirectory fsDirectory) {
		this.fsDirectory = fsDirectory;
	}

	public JIndexWriter getIndexWriter() {
		return indexWriter;
	}

	public void setIndexWriter(JIndexWriter indexWriter) {
		this.indexWriter = indexWriter;
	}

	public JVfsJson getVfsJson() {
		return vfsJson;
	}

	public void setVfsJson(JVfsJson vfsJson) {
		this.vfsJson = vfsJson;
	}

	public List<String> getVfsFilePaths() {
		return vfsFilePaths;
	}

	public void setVfsFilePaths(List<String> vfsFilePaths) {
		this.vfsFilePaths = vfsFilePaths;
	}

	public boolean isIndexValid() {
		return indexValid;
	}

	public void setIndexValid(boolean indexValid) {
		this.indexValid = indexValid;
	}

	public boolean isVfsValid() {
		return vfsValid;
	}

	public void setVfsValid(boolean vfsValid) {
		this.vfsValid = vfsValid;
	}

	public List<JField> getFields() {
		return fields;
	}

	public void setFields(List<JField> fields) {
		this.fields = fields;
	}

	public List<String> getHighFields() {
		return highFields;
	}

	public void setHighFields(List<String> highFields) {
		// A null list is replaced with a new empty one so getHighFields keeps its promise; the
		// other setters store null as given.
		this.highFields = highFields == null ? new ArrayList<String>() : highFields;
	}

}
