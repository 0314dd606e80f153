/*
 * Builds a JLuceneBean from an index bean by reflection. The class's IndexBeanAnnotation fills the
 * directory, writer and VFS settings, and the whole bean is serialized to JSON with fastjson. The
 * fields list is then filled in order: a uuid field if the bean has one, one JField per annotated
 * declared property, and one per valueMap entry. The factory keeps no state, so the one shared
 * instance can be used for every bean.
 */
package com.ds.index.config;

import com.alibaba.fastjson.JSONObject;
import com.ds.common.query.JLuceneIndex;
import com.ds.config.JDSConfig;
import com.ds.index.config.bean.JFSDirectory;
import com.ds.index.config.bean.JField;
import com.ds.index.config.bean.JIndexWriter;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.apache.lucene.document.Field;

/**
 * Builds the settings of an index bean from its IndexBeanAnnotation and IndexFieldAnnotation.
 */
public class IndexConfigFactroy {

	/**
	 * Names of the document fields that hold the uuid, the timestamps and the bean's JSON; of
	 * these, only uuid is added to the fields list here.
	 */
	public static final String uuid = "uuid";
	public static final String createtime = "createtime";
	public static final String updatetime = "updatetime";
	public static final String jsonkey = "json";

	private static final IndexConfigFactroy instance = new IndexConfigFactroy();

	public static IndexConfigFactroy getInstance() {
		return instance;
	}

	/**
	 * For example, a data folder of /data gives /data/temp on Unix.
	 */
	public String getTempRootPath() {
		return JDSConfig.Config.dataPath().getAbsolutePath() + File.separator + "temp";
	}

	/**
	 * Adds no extra fields beyond the bean's own.
	 */
	public JLucene getJLuceneConfig(JLuceneIndex index) throws IllegalAccessException, InstantiationException, InvocationTargetException {
		return getJLuceneConfig(index, null);
	}

	/**
	 * Each entry of valueMap becomes one more stored field, its kind chosen by the value's class.
	 */
	public JLucene getJLuceneConfig(JLuceneIndex index, Map<?, ?> valueMap) throws IllegalAccessException, InstantiationException, InvocationTargetException {
		Class<?> clazz = index.getClass();
		// IndexBeanAnnotation is not @Inherited, so a subclass of an annotated class must carry
		// its own annotation or this throws.
		IndexBeanAnnotation annotation = clazz.getAnnotation(IndexBeanAnnotation.class);
		if (annotation == null) {
			throw new InstantiationException(clazz.getName() + " has no @IndexBeanAnnotation");
		}
		JLuceneBean lucene = new JLuceneBean();
		JFSDirectory fsDirectory = lucene.getFsDirectory();
		fsDirectory.setId(clazz.getName());
		// An empty path falls back to the simple class name: a bean class Foo with no path gives
		// "index/Foo" on Unix, while TestDoc's "index/test" is kept as given.
		fsDirectory.setPath(annotation.path().equals("") ? "index" + File.separator + clazz.getSimpleName() : annotation.path());
		fsDirectory.setVfsPath(annotation.vfsPath());
		fsDirectory.setFsDirectoryClass(annotation.fsDirectoryClass());
		JIndexWriter indexWriter = lucene.getIndexWriter();
		indexWriter.setAnalyzer(annotation.analyzer());
		indexWriter.setOpenMode(annotation.openMode());
		lucene.setIndexValid(annotation.indexValid());
		lucene.setVfsValid(annotation.vfsValid());
		lucene.getVfsJson().setFileName(annotation.fileName());
		lucene.setUuid(index.getUuid());
		lucene.setUserId(index.getUserId());
		// The JSON is taken from the bean as it stands, before any field is read, so it reflects
		// the values at this call.
		lucene.setJson(JSONObject.toJSONString(index));
		// A bean that already has a uuid carries it as a field, so its document is replaced.
		if (index.getUuid() != null) {
			lucene.getFields().add(new JField(uuid, String.class, Field.Store.YES, index.getUuid()));
		}
		// getDeclaredFields sees only this class's own properties; annotated fields of a
		// superclass are not indexed.
		for (java.lang.reflect.Field field : clazz.getDeclaredFields()) {
			IndexFieldAnnotation fieldAnnotation = field.getAnnotation(IndexFieldAnnotation.class);
			if (fieldAnnotation != null) {
				// Lets private properties be read; get boxes primitives and passes a null value
				// through unchanged.
				field.setAccessible(true);
				Field.Store store = fieldAnnotation.store() ? Field.Store.YES : Field.Store.NO;
				lucene.getFields().add(new JField(field.getName(), field.getType(), store, field.get(index)));
				if (fieldAnnotation.highlight()) {
					lucene.getHighFields().add(field.getName());
				}
			}
		}
		if (valueMap != null) {
			for (Map.Entry<?, ?> entry : valueMap.entrySet()) {
				Object value = entry.getValue();
				// A null value has no class, so it is typed as String; {"label":"kept"} gives
				// JField("label", String.class, YES, "kept"), and {"n":5} gives Integer.class.
				Class<?> valueClass = value == null ? String.class : value.getClass();
				// String.valueOf turns a null key into the name "null".
				lucene.getFields().add(new JField(String.valueOf(entry.getKey()), valueClass, Field.Store.YES, value));
			}
		}
		return lucene;
	}

}
