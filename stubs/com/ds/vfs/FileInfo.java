// Stand-in for the framework's FileInfo (com.ds.vfs), which can't be had: a VFS file's path and
// the id of its current version.
package com.ds.vfs;

public class FileInfo {

	private final String path;
	private final String currentVersonId;

	public FileInfo(String path, String currentVersonId) {
		this.path = path;
		this.currentVersonId = currentVersonId;
	}

	public String getPath() {
		return path;
	}

	public String getCurrentVersonId() {
		return currentVersonId;
	}

}
