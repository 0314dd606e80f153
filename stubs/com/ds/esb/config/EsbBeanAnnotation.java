// Stand-in for the service bus's EsbBeanAnnotation (com.ds.esb.config), which can't be had: the
// bean's id and the expression that creates it, "ClassName()" in the annotated class's package.
package com.ds.esb.config;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EsbBeanAnnotation {

	String id();

	String name() default "";

	String[] expressionArr();

	String desc() default "";

}
