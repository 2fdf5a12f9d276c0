/*
 * Adds nothing of its own: the constructor passes the XStream ClassMapper and the class attribute
 * name straight to the converter it extends.
 */
package com.calsatro.d20.common.util;

import com.thoughtworks.xstream.alias.ClassMapper;

/**
 * The bean converter of the d20 XML streams: the program's own model classes go through their
 * bean properties, as com.calsatro.common.xml.converter.ProxyJavaBeanConverter does it.
 */
public class ProxyJavaBeanConverter extends com.calsatro.common.xml.converter.ProxyJavaBeanConverter {

	public ProxyJavaBeanConverter(ClassMapper mapper, String classAttributeIdentifier) {
		super(mapper, classAttributeIdentifier);
	}
}
