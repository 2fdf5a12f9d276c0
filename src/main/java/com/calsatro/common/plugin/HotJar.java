package com.calsatro.common.plugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 *  Generic abstraction of utility which can scan for {@link Factory}
 *  instances inside a jar-file source.
 * </p>
 * <p>
 * Each source is only scanned when {@link #checkForReload()} is called
 * and this source has received modifications since the last call.
 * </p>
 */
abstract class HotJar<P>
{
	private static final Log logger = LogFactory.getLog(HotJar.class);
	/**
	 * Manifest main attributes are read as "Fac1", "Fac2", and so on. Scanning stops at the first
	 * missing number, so with Fac1 and Fac3 only Fac1 is loaded.
	 */
	private static final String FAC_MANIFEST_PREFIX = "Fac";

	private ArrayList<Factory<P>> _facs;

	/**
	 * Built lazily, so a manifest with no Fac entries never creates a class loader.
	 */
	private ClassLoader _cl;

	protected HotJar()
	{
		super();
		_facs = new ArrayList<Factory<P>>();
		_cl = null;
	}

	/**
	 * @return A unique name associated with this HotJar instance;
	 * <i>(usually the absolute path of a jar-file being scanned)</i>
	 */
	protected abstract String getName();

	/**
	 * @return A unique {@link Manifest} representing the source being scanned
	 * (usually within a jar-file), or <code>null</code> if the source has
	 * no manifest
	 * @throws Exception If the current manifest could not be loaded
	 */
	protected abstract Manifest loadManifest() throws Exception;

	/**
	 * Builds the classloader for this source.  This classloader will be
	 * cached until this source is cleared or loaded again.
	 * @return A classloader for the classes of this source.
	 * @throws Exception If the classloader could not be built.
	 */
	protected abstract ClassLoader buildClassLoader() throws Exception;

	/**
	 * @return The {@link Factory} instances scanned from this HotJar instance
	 */
	final ArrayList<Factory<P>> getFactories()
	{
		return _facs;
	}

	/**
	 * @return The number of {@link Factory} instances found inside this source.
	 */
	final int numFactories()
	{
		return _facs.size();
	}

	/**
	 * Clears all factory references found inside this instance
	 * and forgets the cached classloader.
	 */
	protected final void clear()
	{
		_facs.clear();
		_cl = null;
	}

	/**
	 * Checks if a modification of the jar-source has been detected, and if so, reloads it.
	 * @return <code>true</code> if the source was reloaded
	 */
	abstract boolean checkForReload();

	/**
	 * Scans this source for the {@link Factory} classes listed in its manifest.
	 * @throws Exception If the manifest or classloader could not be built, or a
	 * listed factory class could not be found
	 */
	protected final void load() throws Exception
	{
		// The old loader and factories are dropped first so that a reload never mixes old and new
		// classes.
		_cl = null;
		_facs.clear();

		logger.info("Scanning jar for Factories: " + getName());

		Manifest manifest = loadManifest();
		if(manifest == null)
		{
			logger.warn("HotJar missing manifest: " + getName());
			return;
		}

		// Scan manifest for Factories
		Attributes attrs = manifest.getMainAttributes();
		int counter = 0;
		while(true)
		{
			String nextKey = FAC_MANIFEST_PREFIX + (++counter);

			String cmdFacClassName = attrs.getValue(nextKey);
			if(cmdFacClassName == null)
				break;

			// jar contains a factory, load it into jvm [to get plugins]
			if(_cl == null)
				_cl = buildClassLoader();

			// This sits outside the try, so a class that cannot be found aborts the whole load and
			// propagates. Factories added before it stay until the caller clears them.
			Class<Factory<P>> clazz = (Class<Factory<P>>)Class.forName(cmdFacClassName, true, _cl);
			try
			{
				// instantiate the factory class and let it generate some plugins..
				Factory<P> factory = clazz.newInstance();
				_facs.add(factory);

				StringBuilder buf = new StringBuilder();
				buf.append("Adding Factory: ");
				buf.append(cmdFacClassName).append(", Plugins: ");
				// getPlugins is called only for logging. If it or a plugin's toString throws, the
				// factory has already been added and stays in the list.
				for(Iterator<P> iter = factory.getPlugins().iterator(); iter.hasNext();)
				{
					P plugin = iter.next();

					buf.append(plugin.toString()); // P object's toString() is very helpful for logging.
					if(iter.hasNext())
					{
						buf.append(", ");
					}
				}
				logger.info(buf.toString());
			}
			catch(Exception e)
			{
				logger.warn("Error loading factory for " + clazz.toString() + "; in jar: " + getName(), e);
			}
		}
	}
}
