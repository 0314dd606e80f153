package com.ds.index.config.bean;

/**
 * The VFS file that receives each document's JSON as one line.
 */
public class JVfsJson {

	/**
	 * Copied from the annotation's fileName, which is empty by default.
	 */
	private String fileName;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

}
