package com.calsatro.common.plugin;

import com.calsatro.common.FileLibrary;
import com.calsatro.common.exception.InvalidStateException;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A scanner utility for locating and managing {@link Factory} instances.  This
 * utility enables a host process to surface complex 3rd party feature-sets at
 * runtime by scanning for {@link Factory} instances injected as jar-files.
 * @param <P> The type of plugin bundled inside each {@link Factory}
 */
public final class HotFactoryLocator<P>
{
	/**
	 * Kept as absolute Files so that File.equals, which compares path strings, matches in the
	 * remove methods.
	 */
	private List<File> _libRoots;
	private List<File> _injectedJars;
	private Map<String, HotJarBytes<P>> _injectedJarBytes;

	/**
	 * Keyed by a jar's absolute path or a byte source's key. It holds only sources that currently
	 * yield at least one factory.
	 */
	private final Map<String, HotJar<P>> _hotJars;
	/**
	 * Rebuilt only when a scan detects a change. getFactories hands out a copy of this list, taken
	 * under the same lock as the scan.
	 */
	private ArrayList<Factory<P>> _factories;

	/**
	 * Creates a default instance of this scanner utility.  This default instance
	 * will <b>not</b> scan for {@link Factory}s until additional source jars have
	 * been {@link #injectLibDirectory(String) injected}.
	 */
	public HotFactoryLocator()
	{
		super();
		_libRoots = new ArrayList<File>();
		_injectedJars = new ArrayList<File>();
		_injectedJarBytes = new HashMap<String, HotJarBytes<P>>();
		_hotJars = new HashMap<String, HotJar<P>>();
		_factories = new ArrayList<Factory<P>>();
	}

	/**
	 * Creates a new instance of this scanner utility, which scans for jars within
	 * the specified directory.
	 * @param libDir The absolute path of the source directory
	 */
	public HotFactoryLocator(String libDir)
	{
		this();
		injectLibDirectory(libDir);
	}

	/**
	 * Creates a new instance of this scanner utility, which scans for a specific
	 * source jar-file.
	 * @param jarFile The source file to scan for Factories
	 */
	public HotFactoryLocator(File jarFile)
	{
		this();
		injectJarFile(jarFile);
	}

	/**
	 * Creates a new instance of this scanner utility, which scans for a byte-array
	 * source.
	 * @param byteKey A unique key for the byte-array being managed
	 * @param jarBytes The bytes to scan for Factories
	 */
	public HotFactoryLocator(String byteKey, byte[] jarBytes)
	{
		this();
		injectOrReplaceJarBytes(byteKey, jarBytes);
	}

	/**
	 * Adds the specified directory to this scanner instance.  This directory will
	 * be scanned <i>(at each recheck cycle)</i> for any new, deleted, or modified
	 * jar files.  Each time a new reloadable jar file is located, its Factories
	 * will then be available for {@link #getFactories() extraction}.
	 * @param libDir The absolute path of the source directory
	 * @throws InvalidStateException If no directory exists at the specified path
	 */
	public final synchronized void injectLibDirectory(String libDir)
	{
		// Wrapping the absolute path gives the stored File the same form that removeLibDirectory
		// builds, so a relative and an absolute spelling of one directory compare equal.
		File lib = new File(new File(libDir).getAbsolutePath());
		try
		{
			FileLibrary.validateDirectory(lib);
		}
		catch(IOException ioe)
		{
			throw new InvalidStateException(//
					"Error validating. Library directory does not exist: " + lib.getAbsolutePath(),//
					ioe);
		}

		// Duplicates are not rejected. removeLibDirectory removes one occurrence per call.
		_libRoots.add(lib);
	}

	/**
	 * Removes the specified directory from this scanner instance.
	 * No more Factories located by this scanner will be included.
	 * @param libDir The absolute path of the source directory
	 * @return <code>true</code> if the directory was removed; <code>false</code> if
	 * the directory was not previously injected
	 */
	public final synchronized boolean removeLibDirectory(String libDir)
	{
		File lib = new File(new File(libDir).getAbsolutePath());
		return _libRoots.remove(lib);
	}

	/**
	 * Adds a specific file to this scanner. This file will be reloaded at each
	 * recheck cycle if any changes have occurred since the last cycle.  Each
	 * time this file is reloaded, the Factory found inside the file will be
	 * available for {@link #getFactories() extraction}.
	 * @param jarFile The source file to scan for Factories
	 * @throws InvalidStateException If the specified file does not exist
	 */
	public final synchronized void injectJarFile(File jarFile)
	{
		// Stored in absolute form for the same equality reason as injectLibDirectory.
		File jar = new File(jarFile.getAbsolutePath());
		if(!jar.isFile())
			throw new InvalidStateException("Error validating. Jar file does not exist: " + jar.getAbsolutePath());

		_injectedJars.add(jar);
	}

	/**
	 * Removes the specified file from this scanner instance.
	 * No more Factories located by this scanner will be included.
	 * @param jarFile The source file to remove
	 * @return <code>true</code> if the file was removed; <code>false</code> if
	 * the file was not previously injected
	 */
	public final synchronized boolean removeJarFile(File jarFile)
	{
		File jar = new File(jarFile.getAbsolutePath());
		return _injectedJars.remove(jar);
	}

	/**
	 * Adds the specified jar-bytes to this scanner.  If bytes are already tracked
	 * under the same key, they are replaced and will be reloaded at the next
	 * recheck cycle.  Callers may call this method as many times as necessary to
	 * maintain the most current jar bytes being managed by this scanner.
	 * @param byteKey A unique key to use for tracking the bytes received
	 * @param jarBytes The bytes to scan for Factories
	 * @return <code>true</code> if the bytes were already being managed;
	 * <code>false</code> if the bytes were injected for the first time
	 */
	public final synchronized boolean injectOrReplaceJarBytes(String byteKey, byte[] jarBytes)
	{
		// The tracked HotJarBytes is also the HotJar held in _hotJars. Replacing its bytes clears
		// its factories at once, but _factories keeps the old ones until the next scan rebuilds
		// it.
		HotJarBytes<P> prev = _injectedJarBytes.get(byteKey);
		if(prev != null)
		{
			prev.replaceJarBytes(jarBytes);
			return true;
		}
		else
		{
			// The key becomes the source path in scanForJarChanges, so it shares one namespace
			// with jar file absolute paths.
			_injectedJarBytes.put(byteKey, new HotJarBytes<P>(byteKey, jarBytes));
			return false;
		}
	}

	/**
	 * Removes the specified jar-bytes from this scanner instance.
	 * No more Factories located by this scanner will be included.
	 * @param byteKey The key of the jar bytes to remove
	 * @return <code>true</code> if the bytes were removed; <code>false</code> if
	 * the bytes were not previously injected
	 */
	public final synchronized boolean removeJarBytes(String byteKey)
	{
		return _injectedJarBytes.remove(byteKey) != null;
	}

	/**
	 * The match is case-sensitive, so a file ending in ".JAR" is skipped.
	 */
	private static final FilenameFilter JAR_LOCATOR = new FilenameFilter()
	{
		@Override
		public boolean accept(File dir, String name)
		{
			return name.endsWith(".jar");
		}
	};

	/**
	 * @return A List<File> and List<HotJarBytes> of all the scan source-files
	 */
	@SuppressWarnings("unchecked")
	private List locateAllSources()
	{
		// The raw list mixes File and HotJarBytes elements: injected files first, then directory
		// contents, then byte sources.
		List hotJars = new ArrayList(_injectedJars);
		for(File libDir : _libRoots)
		{
			hotJars.addAll(FileLibrary.getDirectoryContent(libDir, true, JAR_LOCATOR));
		}
		hotJars.addAll(_injectedJarBytes.values());
		return hotJars;
	}

	/**
	 * Runs a detection pass on each source within this scanner:
	 * <ul>
	 * <li>Directories injected via {@link #injectLibDirectory(String)}</li>
	 * <li>Files injected via {@link #injectJarFile(File)}</li>
	 * <li>Bytes injected via {@link #injectOrReplaceJarBytes(String, byte[])}</li>
	 * </ul>
	 * @return <code>true</code> if the jar-file(s) within this path has changed
	 * somehow [new, deleted, modified]
	 */
	public final synchronized boolean scanForJarChanges()
	{
		boolean detectedChanges = false; // assume no changes
		List sources = locateAllSources();

		// Only sources left with at least one factory enter this map, so a source that loads none
		// is treated as new again on every scan.
		Map<String, HotJar> newHotJars = new HashMap<String, HotJar>();
		for(Iterator iter = sources.iterator(); iter.hasNext();)
		{
			Object source = iter.next();
			String sourcePath;
			if(source instanceof File)
				sourcePath = ((File)source).getAbsolutePath();
			else
				sourcePath = ((HotJarBytes)source).getName();

			// check if we're already scanning/monitoring this source
			HotJar<P> hotJar = _hotJars.get(sourcePath);
			// Reusing the existing HotJar lets it compare against its last state and reload only
			// when its content changed.
			if(hotJar != null)
			{
				// check for any changes since the last recheck
				if(hotJar.checkForReload())
					detectedChanges = true;

				// if this source reloaded successfully, it has factories to monitor
				if(hotJar.numFactories() > 0)
					newHotJars.put(sourcePath, hotJar);
			}
			else
			{
				// new source, create a new HotJar
				if(source instanceof File)
					hotJar = new HotJarFile<P>((File)source);
				else
					hotJar = (HotJar)source;

				// attempt to load the new content
				if(hotJar.checkForReload())
					detectedChanges = true;

				// A source whose load failed or found no factories is dropped here and never
				// reaches _hotJars.
				if(hotJar.numFactories() > 0)
				{
					newHotJars.put(sourcePath, hotJar);
					detectedChanges = true; // always consider anything new to be a change
				}
			}
		}

		// a source that vanished or lost its factories is also a change
		if(!newHotJars.keySet().equals(_hotJars.keySet()))
			detectedChanges = true;

		// extract any changes
		if(detectedChanges)
		{
			// Factories are collected again from every kept source, not patched, so the order
			// follows HashMap iteration order.
			_hotJars.clear();
			_factories.clear();

			for(Map.Entry<String, HotJar> entry : newHotJars.entrySet())
			{
				HotJar hj = entry.getValue();

				_factories.addAll(hj.getFactories());
				_hotJars.put(entry.getKey(), hj);
			}
		}
		return detectedChanges;
	}

	/**
	 * @return All the {@link Factory} instances extracted from this scanner instance.
	 */
	public synchronized ArrayList<Factory<P>> getFactories()
	{
		return new ArrayList<Factory<P>>(_factories);
	}

}
