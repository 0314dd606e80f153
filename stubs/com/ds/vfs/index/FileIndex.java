// Stand-in for the framework's FileIndex (com.ds.vfs.index), which can't be had: the document of
// a VFS file, its path and its text, the text searchable and highlighted.
package com.ds.vfs.index;

import com.ds.common.query.JLuceneIndex;
import com.ds.index.config.IndexBeanAnnotation;
import com.ds.index.config.IndexFieldAnnotation;
import com.ds.vfs.FileInfo;

@IndexBeanAnnotation(path = "index/file")
public class FileIndex implements JLuceneIndex {

	private String uuid;
	private String userId;
	@IndexFieldAnnotation
	private String path;
	@IndexFieldAnnotation(highlight = true)
	private StringBuffer text;

	public FileIndex() {
	}

	public FileIndex(FileInfo fileInfo) {
		this.path = fileInfo.getPath();
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public StringBuffer getText() {
		return text;
	}

	public void setText(StringBuffer text) {
		this.text = text;
	}

}
