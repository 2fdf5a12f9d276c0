/*
 * Reads and writes bean-style properties by reflection, matching public get and set methods by
 * name. The write path runs callSetters, then findAndCallSetters, then findSetterForProperty:
 * String setters receive the value as is, and primitive setters get it parsed by
 * setPrimitiveValue. The read path collects fields that carry a given annotation across the class
 * hierarchy and calls the matching public getter for each, returning a map keyed by the cleaned
 * field name.
 */
package com.calsatro.d20.common.rest.util;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReflectionUtil {

	public static List<Method> getGetters(Class clazz) {
		Method[] methods = clazz.getMethods();
		List<Method> getters = new ArrayList<>();
		for (Method method : methods) {
			if (isGetter(method)) {
				getters.add(method);
			}
		}
		return getters;
	}

	public static List<Method> getSetters(Class clazz) {
		Method[] methods = clazz.getMethods();
		List<Method> setters = new ArrayList<>();
		for (Method method : methods) {
			if (isSetter(method)) {
				setters.add(method);
			}
		}
		return setters;
	}

	/**
	 * A getter is any public method whose name starts with get, that takes no parameters and
	 * returns non-void. Because getMethods includes inherited methods, getClass qualifies and
	 * appears in getGetters.
	 */
	public static boolean isGetter(Method method) {
		if (!method.getName().startsWith("get"))
			return false;

		if (method.getParameterTypes().length != 0)
			return false;

		if (void.class.equals(method.getReturnType()))
			return false;

		return true;
	}

	/**
	 * Only the name prefix and a single parameter are checked; the return type is ignored.
	 */
	public static boolean isSetter(Method method) {
		if (!method.getName().startsWith("set"))
			return false;

		if (method.getParameterTypes().length != 1)
			return false;

		return true;
	}

	/**
	 * The setter is looked up using the getter's return type, so the property also needs a public
	 * no-arg getter. For example, "name" becomes getName(); if that returns String,
	 * setName(String) is looked up. Returns null when either method is missing, and an empty
	 * property throws StringIndexOutOfBoundsException from charAt(0).
	 */
	public static Method findSetterForProperty(Class clazz, String property) {

		Class[] vals = new Class[0];
		property = Character.toUpperCase(property.charAt(0)) + property.substring(1);
		try {
			Class returnType = clazz.getMethod("get" + property, vals).getReturnType();
			return clazz.getMethod("set" + property, returnType);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	/**
	 * Capitalises the property the same way as findSetterForProperty, but a missing getter is
	 * thrown as NoSuchMethodException rather than turned into null.
	 */
	public static Method findGetterForProperty(Class clazz, String property) throws NoSuchMethodException {
		Class[] vals = new Class[0];
		property = Character.toUpperCase(property.charAt(0)) + property.substring(1);
		return clazz.getMethod("get" + property, vals);
	}

	/**
	 * Each entry is handled on its own, and the boolean from findAndCallSetters is ignored, so
	 * keys with no matching setter pair are skipped.
	 */
	public static void callSetters(Map<String, Object> data, Object object) {
		for (Map.Entry<String, Object> entry : data.entrySet()) {
			findAndCallSetters(object, entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Returns false when no getter/setter pair exists or the invocation fails. Any non-String
	 * parameter requires data to be a String; otherwise a ClassCastException escapes, as does a
	 * NumberFormatException from parsing. For a parameter that is neither String nor primitive,
	 * nothing is set and true is returned.
	 */
	public static boolean findAndCallSetters(Object object, String key, Object data) {
		try {
			Method m = findSetterForProperty(object.getClass(), key);
			if (m == null) return false;

			if (m.getParameterTypes()[0].getName().equals(String.class.getName())) {
				m.invoke(object, data);
			} else {
				setPrimitiveValue((String) data, m, object);
			}
		} catch (IllegalAccessException | InvocationTargetException e) {
			return false;
		}
		return true;
	}

	/**
	 * Walks from clazz through each superclass, collecting declared fields of any visibility that
	 * carry the annotation. The subclass's fields come first in the list, and interfaces are not
	 * searched.
	 */
	public static List<Field> findFieldsWithAnnotation(final Class<?> clazz, final Class<? extends Annotation> annotation) {
		final List<Field> fields = new ArrayList<Field>();
		Class<?> c = clazz;
		while (c != null) {
			for (final Field field : c.getDeclaredFields()) {
				if (field.isAnnotationPresent(annotation)) {
					fields.add(field);
				}
			}
			c = c.getSuperclass();
		}
		return fields;
	}

	public static Map<String, Object> findAndCallGettersForAnnotatedProperty(Object target, Class<? extends Annotation> annotation) {
		Map<String, Object> data = new HashMap<>();
		List<Field> fieldList = findFieldsWithAnnotation(target.getClass(), annotation);
		for (final Field field : fieldList) {
			// Runs of non-alphanumeric characters are stripped, so a field "_hit_points" becomes
			// "hitpoints". That name is used both as the map key and to find getHitpoints.
			String property = field.getName().replaceAll("[^a-zA-Z0-9]+", "");
			Method getter = null;
			try {
				getter = findGetterForProperty(target.getClass(), property);
				// A null argument array means no arguments. A field without a matching public
				// getter, or whose getter throws, is left out of the map rather than failing the
				// whole call.
				Object result = getter.invoke(target, null);
                data.put(property, result);

			} catch (IllegalAccessException | NoSuchMethodException | InvocationTargetException e) {
				continue;
			}
		}
		return data;
	}

	/**
	 * Only primitive parameter types are handled. Wrapper types such as Integer, and char, match
	 * no branch, so the setter is never invoked for them. Boolean.parseBoolean gives false for any
	 * text other than "true" in any case, while the numeric parses throw NumberFormatException on
	 * bad text.
	 */
	public static void setPrimitiveValue(String value, Method setter, Object objectToSet) throws InvocationTargetException, IllegalAccessException {
		Class<?> destClass = setter.getParameterTypes()[0];
		if (destClass.isPrimitive()) {
			if (boolean.class == destClass) {
				setter.invoke(objectToSet, Boolean.parseBoolean(value));
			}
			if (byte.class == destClass) {
				setter.invoke(objectToSet, Byte.parseByte(value));
			}
			if (short.class == destClass) {
				setter.invoke(objectToSet, Short.parseShort(value));
			}
			if (int.class == destClass) {
				setter.invoke(objectToSet, Integer.parseInt(value));
			}
			if (long.class == destClass) {
				setter.invoke(objectToSet, Long.parseLong(value));
			}
			if (float.class == destClass) {
				setter.invoke(objectToSet, Float.parseFloat(value));
			}
			if (double.class == destClass) {
				setter.invoke(objectToSet, Double.parseDouble(value));
			}
		}
	}
}
