/*
 * Holds the analyzer class and open mode, copied from the annotation; it stores the analyzer's
 * class, not an instance of it.
 */
package com.ds.index.config.bean;

import org.apache.lucene.index.IndexWriterConfig;

/**
 * How the index writer of a directory is opened.
 */
public class JIndexWriter {

	private Class analyzer;
	private IndexWriterConfig.OpenMode openMode;

	public Class getAnalyzer() {
		return analyzer;
	}

	public void setAnalyzer(Class analyzer) {
		this.analyzer = analyzer;
	}

	public IndexWriterConfig.OpenMode getOpenMode() {
		return openMode;
	}

	public void setOpenMode(IndexWriterConfig.OpenMode openMode) {
		this.openMode = openMode;
	}

}
