package com.calsatro.d20.common.util;

import com.thoughtworks.xstream.alias.ClassMapper;
import com.thoughtworks.xstream.converters.javabean.JavaBeanConverter;

/**
 * Writes the program's own model classes through their bean properties (getter and setter pairs)
 * instead of their fields. JDK classes, whose getters often return other views of the same object
 * (Point.getLocation, Rectangle.getBounds), are left to XStream's own converters.
 */
public class ProxyJavaBeanConverter extends JavaBeanConverter {

	public ProxyJavaBeanConverter(ClassMapper mapper, String classAttributeIdentifier) {
		super(mapper, classAttributeIdentifier);
	}

	@Override
	public boolean canConvert(Class type) {
		if (type.isArray() || type.isEnum() || type.isPrimitive())
			return false;
		String name = type.getName();
		if (name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("sun."))
			return false;
		return super.canConvert(type);
	}
}
