package com.ds.index.config.bean;

/**
 * Where an index lives: its folder under the data folder, its VFS folder and the Lucene Directory
 * class that opens it.
 */
public class JFSDirectory {

	/**
	 * IndexConfigFactroy sets this to the bean class's full name.
	 */
	private String id;
	/**
	 * The path is relative to the data folder. SearchRulesTest expects "index/dirs" to open
	 * dataPath/index/dirs.
	 */
	private String path;
	private String vfsPath;
	/**
	 * IndexConfigFactroy sets neither this nor maxTaskSize, so both stay 0 for its beans.
	 */
	private long syncDelayTime;
	private int maxTaskSize;
	private Class fsDirectoryClass;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getVfsPath() {
		return vfsPath;
	}

	public void setVfsPath(String vfsPath) {
		this.vfsPath = vfsPath;
	}

	public long getSyncDelayTime() {
		return syncDelayTime;
	}

	public void setSyncDelayTime(long syncDelayTime) {
		this.syncDelayTime = syncDelayTime;
	}

	public int getMaxTaskSize() {
		return maxTaskSize;
	}

	public void setMaxTaskSize(int maxTaskSize) {
		this.maxTaskSize = maxTaskSize;
	}

	public Class getFsDirectoryClass() {
		return fsDirectoryClass;
	}

	public void setFsDirectoryClass(Class fsDirectoryClass) {
		this.fsDirectoryClass = fsDirectoryClass;
	}

}
