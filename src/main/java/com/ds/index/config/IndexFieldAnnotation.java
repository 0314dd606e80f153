package com.ds.index.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a property of an indexed bean as a field of its document; the property's class chooses
 * the kind of Lucene field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface IndexFieldAnnotation {

	/**
	 * A field that is not stored can still be searched, but its value cannot be read back from the
	 * document.
	 */
	boolean store() default true;

	/**
	 * A highlighted field must be stored.
	 */
	boolean highlight() default false;

}
