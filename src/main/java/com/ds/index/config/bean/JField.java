/*
 * A mutable holder for a field's name, class, store flag and value. The class is the bean
 * property's declared type or the map value's class, not always the value's runtime class.
 */
package com.ds.index.config.bean;

import org.apache.lucene.document.Field;

/**
 * One field of a document: its class chooses the kind of Lucene field.
 */
public class JField {

	private String name;
	private Class clazz;
	private Field.Store store;
	private Object value;

	/**
	 * Lets a JField be built empty and filled through its setters.
	 */
	public JField() {
	}

	public JField(String name, Class clazz, Field.Store store, Object value) {
		this.name = name;
		this.clazz = clazz;
		this.store = store;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Class getClazz() {
		return clazz;
	}

	public void setClazz(Class clazz) {
		this.clazz = clazz;
	}

	public Field.Store getStore() {
		return store;
	}

	public void setStore(Field.Store store) {
		this.store = store;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

}
