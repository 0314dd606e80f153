// Plain stand-in for the service bus's EsbUtil (com.ds.jds.core.esb), which can't be had.
// "$<id>" gives the bean whose @EsbBeanAnnotation has that id, created once from the annotation's
// expression; it knows the index service and the VFS client stand-in.
package com.ds.jds.core.esb;

import com.ds.esb.config.EsbBeanAnnotation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class EsbUtil {

	private static final String[] BEAN_CLASSES = {"com.ds.index.IndexServiceImpl", "com.ds.vfs.service.VFSClientService"};

	private static final Map<String, Object> beans = new ConcurrentHashMap<String, Object>();

	public static Object parExpression(String expression) {
		if (!expression.startsWith("$")) {
			return null;
		}
		return beans.computeIfAbsent(expression.substring(1), EsbUtil::createBean);
	}

	private static Object createBean(String id) {
		try {
			for (String className : BEAN_CLASSES) {
				Class<?> clazz = Class.forName(className);
				EsbBeanAnnotation annotation = clazz.getAnnotation(EsbBeanAnnotation.class);
				if (annotation.id().equals(id)) {
					String expression = annotation.expressionArr()[0];
					String name = clazz.getPackage().getName() + "." + expression.substring(0, expression.indexOf('('));
					return Class.forName(name).getDeclaredConstructor().newInstance();
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("bean " + id + " can't be created", e);
		}
		return null;
	}

}
