package com.calsatro.common.plugin;

import com.calsatro.common.FileLibrary;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * File-based implementation of {@link HotJar}.  This instance
 * will only scan for modifications on the underlying jar-file
 * instance.
 */
final class HotJarFile<P> extends HotJar<P>
{
	private static final Log logger = LogFactory.getLog(HotJarFile.class);

	private File _jarFile;
	private long _lastMod;
	private String _md5;

	/**
	 * Constructs a new instance which will scan for changes in the
	 * specified jar file location.
	 * @param jar The target location of the jar file
	 */
	HotJarFile(File jar)
	{
		super();
		_jarFile = jar;
		_md5 = "";
		// A zero timestamp makes the first check compute the checksum and load the jar.
		_lastMod = 0;
	}

	@Override
	protected final String getName()
	{
		return _jarFile.getAbsolutePath();
	}

	/**
	 * Extracts the {@link Manifest} entry from the jar-file linked to this instance
	 * @throws Exception If the underlying jar-file could not be read
	 * @return The manifest extracted from the jar file
	 */
	@Override
	protected final Manifest loadManifest() throws Exception
	{
		// The JarFile is closed after reading the manifest. The class loader opens the file
		// separately through its URL.
		JarFile jar = new JarFile(_jarFile);
		try
		{
			return jar.getManifest();
		}
		finally
		{
			jar.close();
		}
	}

	@SuppressWarnings("synthetic-access")
	@Override
	protected final ClassLoader buildClassLoader() throws Exception
	{
		// Parented by the loader of this class, so jar classes can resolve Factory and other host
		// types. Parent-first delegation means host copies of a class win.
		return new URLClassLoader(new URL[] { _jarFile.toURI().toURL() }, this.getClass().getClassLoader());
	}

	/**
	 * <p>
	 * Checks the current status of the last-modified date of the
	 * underlying file scanned at instantiation.
	 * </p>
	 * <p>
	 * If the file's last-modified date and its MD5 checksum have changed
	 * since the last scan, the jar-file is reloaded and any {@link Factory}s
	 * found within it will be available from this instance.
	 * If the file is missing or could not be reloaded, then all cached
	 * references will be cleared.
	 * </p>
	 * @return <code>true</code> if the jar-file scanned by this instance
	 * has been reloaded.
	 */
	@Override
	final boolean checkForReload()
	{
		boolean reloaded = false;
		boolean remove = false;
		if(_jarFile.isFile())
		{
			try
			{
				long lastMod = _jarFile.lastModified();
				// The cheap timestamp test runs first. The checksum is computed only when the
				// timestamp moves, so a touch with no content change updates _lastMod without a
				// reload.
				if(lastMod != _lastMod)
				{
					String md5 = FileLibrary.md5File(_jarFile);
					if(!md5.equals(_md5))
					{
						load();
						// Reached only if load succeeded. On an exception neither _md5 nor
						// _lastMod is updated, so the next check retries.
						_md5 = md5;
						reloaded = true;
					}
					_lastMod = lastMod;
				}
			}
			catch(Exception e)
			{
				remove = true;
				logger.warn("Error reloading jar: " + _jarFile.getAbsolutePath(), e);
			}
		}
		else
		{
			remove = true;
			logger.warn("Jar missing on reload: " + _jarFile.getAbsolutePath());
		}

		// Emptying the factories makes the locator drop this source on its next scan.
		if(remove)
			clear();

		return reloaded;
	}

}
