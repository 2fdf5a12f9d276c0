/*
 * Reflection helper that scans the class path for concrete subtypes of a type. getClasses asks the
 * class loader for every root of the package path and collects the class names from folders or
 * jars into one ordered set. It then loads each name without initialising it and keeps the classes
 * that are assignable to the type and are neither interfaces nor abstract.
 */
package com.calsatro.d20.common.serialization;

import com.evrenix.util.LoggingManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Finds the concrete classes under a package prefix, in class folders and jars alike, that can be
 * assigned to a given type.
 */
public class ClassFinder<T> {

	private final Class<T> _type;
	private final String _packagePrefix;

	/**
	 * The prefix is a package name, with or without the trailing dot, e.g. "com.calsatro.".
	 */
	public ClassFinder(Class<T> type, String packagePrefix) {
		_type = type;
		// Drops one trailing dot: "com.calsatro." becomes "com.calsatro".
		_packagePrefix = packagePrefix.endsWith(".") ? packagePrefix.substring(0, packagePrefix.length() - 1) : packagePrefix;
	}

	/**
	 * Classes that fail to load are logged and skipped.
	 */
	@SuppressWarnings("unchecked")
	public Set<Class<T>> getClasses() {
		Set<Class<T>> found = new LinkedHashSet<Class<T>>();
		// Types from the bootstrap loader report a null loader, so the thread's context loader is
		// used instead.
		ClassLoader loader = _type.getClassLoader() != null ? _type.getClassLoader() : Thread.currentThread().getContextClassLoader();
		String path = _packagePrefix.replace('.', '/');
		Set<String> names = new LinkedHashSet<String>();
		try {
			Enumeration<URL> roots = loader.getResources(path);
			while (roots.hasMoreElements()) {
				URL root = roots.nextElement();
				if ("jar".equals(root.getProtocol()))
					collectFromJar(((JarURLConnection) root.openConnection()).getJarFile(), path, names);
				else if ("file".equals(root.getProtocol()))
					collectFromFolder(new File(URLDecoder.decode(root.getPath(), "UTF-8")), _packagePrefix, names);
			}
		} catch (IOException ioe) {
			LoggingManager.warn(ClassFinder.class, "Failed to scan " + _packagePrefix, ioe);
		}

		for (String name : names) {
			try {
				// Passing false skips static initialisers; catching Throwable also covers linkage
				// errors such as NoClassDefFoundError.
				Class<?> c = Class.forName(name, false, loader);
				if (_type.isAssignableFrom(c) && !c.isInterface() && !Modifier.isAbstract(c.getModifiers()))
					found.add((Class<T>) c);
			} catch (Throwable t) {
				LoggingManager.debug(ClassFinder.class, "Skipping " + name + ": " + t);
			}
		}
		return found;
	}

	private static void collectFromFolder(File folder, String packageName, Set<String> names) {
		File[] files = folder.listFiles();
		// listFiles is null for a non-folder or on an I/O failure, so such roots add nothing.
		if (null == files)
			return;
		for (File file : files) {
			String fileName = file.getName();
			if (file.isDirectory())
				collectFromFolder(file, packageName + '.' + fileName, names);
			else if (fileName.endsWith(".class"))
				names.add(packageName + '.' + fileName.substring(0, fileName.length() - 6));
		}
	}

	private static void collectFromJar(JarFile jar, String path, Set<String> names) {
		Enumeration<JarEntry> entries = jar.entries();
		while (entries.hasMoreElements()) {
			String entry = entries.nextElement().getName();
			if (entry.startsWith(path) && entry.endsWith(".class"))
				names.add(entry.substring(0, entry.length() - 6).replace('/', '.'));
		}
	}
}
