package com.ds.index.config;

import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.NIOFSDirectory;
import org.wltea.analyzer.lucene.IKAnalyzer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a JLuceneIndex class as indexed and gives the settings of its index.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IndexBeanAnnotation {

	/**
	 * Folder under the data folder that holds the index; empty gives "index/" plus the class's
	 * simple name.
	 */
	String path() default "";

	/**
	 * The Lucene Directory class that opens the index folder. SearchRulesTest expects a class that
	 * is not a Directory, such as String, to give an in-memory RAMDirectory.
	 */
	Class fsDirectoryClass() default NIOFSDirectory.class;

	/**
	 * CREATE_OR_APPEND opens an existing index, or creates one if the folder has none.
	 */
	IndexWriterConfig.OpenMode openMode() default IndexWriterConfig.OpenMode.CREATE_OR_APPEND;

	Class analyzer() default IKAnalyzer.class;

	boolean indexValid() default true;

	/**
	 * A vfs-valid document gets a path field of vfsPath + "/" + fileName, and its JSON is written
	 * as one line into that VFS file.
	 */
	boolean vfsValid() default false;

	String vfsPath() default "";

	/**
	 * This is a file name inside vfsPath. Note's "notes" and "notes.json" end up at
	 * vfs/notes/notes.json under the data folder.
	 */
	String fileName() default "";

}
