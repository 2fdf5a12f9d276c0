/*
 * Chooses which classes XStream handles as JavaBeans and post-processes what it reads. canConvert
 * turns away arrays, enums, primitives and any class whose name starts with java., javax. or sun.,
 * then defers to JavaBeanConverter. unmarshal lets the base converter build the bean and swaps a
 * legacy proxy for its result.
 */
package com.calsatro.common.xml.converter;

import com.calsatro.common.xml.LegacyUpgradeProxy;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.converters.javabean.JavaBeanConverter;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.mapper.Mapper;

/**
 * Writes and reads the program's own classes through their JavaBean properties (getX/setX pairs;
 * a class needs a public no-argument constructor), so only the state a class exposes as
 * properties is stored. JDK classes, whose getters often return other views of the same object,
 * and arrays, enums and primitives are left to XStream's own converters. A
 * {@link LegacyUpgradeProxy} read this way is replaced by the upgraded object it resolves to, so
 * data saved in an old form loads as the current class.
 */
public class ProxyJavaBeanConverter extends JavaBeanConverter {

	public ProxyJavaBeanConverter(Mapper mapper, String classAttributeIdentifier) {
		super(mapper, classAttributeIdentifier);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public boolean canConvert(Class type) {
		if (type.isArray() || type.isEnum() || type.isPrimitive())
			return false;
		String name = type.getName();
		// Matched by name prefix, so classes such as java.util.Date or javax.swing.JPanel are
		// refused, while any other package goes on to the base check.
		if (name.startsWith("java.") || name.startsWith("javax.") || name.startsWith("sun."))
			return false;
		return super.canConvert(type);
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		Object obj = super.unmarshal(reader, context);
		if (obj instanceof LegacyUpgradeProxy) {
			LegacyUpgradeProxy proxy = (LegacyUpgradeProxy) obj;
			// resolveUpgradedObject is called before accessUpgradedObject, and the object returned
			// in place of the proxy is the one accessUpgradedObject yields.
			proxy.resolveUpgradedObject();
			return proxy.accessUpgradedObject();
		}
		return obj;
	}
}
