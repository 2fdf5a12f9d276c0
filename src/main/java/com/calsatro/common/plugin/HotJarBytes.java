package com.calsatro.common.plugin;

import com.calsatro.common.ObjectLibrary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.Manifest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * In-memory implementation of {@link HotJar}.  This instance holds
 * the jar content as bytes and reloads it whenever the bytes are replaced.
 */
final class HotJarBytes<P> extends HotJar<P>
{
	private static final Log logger = LogFactory.getLog(HotJarBytes.class);

	private String _name;
	private byte[] _jarBytes;

	/**
	 * True until a load succeeds. It starts true so the first scan loads the bytes.
	 */
	private boolean _dirty;

	/**
	 * Constructs a new instance, with the initial bytes.
	 * @param name A unique name for the bytes being handled via this instance.
	 * @param jarBytes The jar content
	 */
	HotJarBytes(String name, byte[] jarBytes)
	{
		super();
		_name = name;
		_jarBytes = jarBytes;
		_dirty = true;
	}

	@Override
	protected final String getName()
	{
		return _name;
	}

	/**
	 * Uses the no-argument ClassLoader constructor, so the system class loader is the parent.
	 * Classes the parent can load are taken from it before this jar.
	 */
	private class MemoryClassLoader extends ClassLoader
	{
		@SuppressWarnings("synthetic-access")
		private final byte[] _loaderJarBytes = _jarBytes;

		/**
		 * Overridden so that the "resource" loaded is the file path, and the path refers to the actual jar-entry location.
		 */
		@SuppressWarnings("synthetic-access")
		@Override
		public final InputStream getResourceAsStream(String name)
		{
			// Resources come only from the jar bytes, never from the parent. A missing entry or
			// any error yields null.
			try
			{
				// Each lookup reparses the whole jar from the bytes held when this loader was
				// created. A loader created before replaceJarBytes therefore keeps reading the
				// old bytes for classes it has not loaded yet.
				byte[] jarData = loadJarData(name);
				return new java.io.ByteArrayInputStream(jarData);
			}
			catch(Exception ex)
			{
				logger.warn("Error loading resource as stream: " + name, ex);
				return null;
			}
		}

		@SuppressWarnings("synthetic-access")
		@Override
		protected final Class<?> findClass(String name) throws ClassNotFoundException
		{
			try
			{
				// For example, "a.b.C" becomes the entry "a/b/C.class".
				String jarPath = name.replace('.', '/') + ".class";
				byte[] jarData = loadJarData(jarPath);
				return defineClass(name, jarData, 0, jarData.length);
			}
			catch(ClassNotFoundException cnfe)
			{
				// Rethrown unchanged so the not-found case is not wrapped again below.
				throw cnfe;
			}
			catch(Exception ex)
			{
				throw new ClassNotFoundException("Unable to load classname: " + name, ex);
			}
		}

		private byte[] loadJarData(String name) throws Exception
		{
			JarInputStream in = null;
			try
			{
				in = new JarInputStream(new ByteArrayInputStream(_loaderJarBytes));

				JarEntry jarEntry = null;
				while((jarEntry = in.getNextJarEntry()) != null)
				{
					if(name.equals(jarEntry.getName()))
					{
						ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
						// The stream is positioned at the matched entry, so this copies only that
						// entry's bytes.
						ObjectLibrary.pipeStreams(in, baos, 1024, false);
						return baos.toByteArray();
					}
				}
			}
			finally
			{
				if(in != null)
				{
					try
					{
						in.close();
					}
					catch(Exception ignore) { /* ignore */ }
				}
			}
			// Reached when no entry name matches exactly. getResourceAsStream turns this into
			// null.
			throw new ClassNotFoundException("Class not found in memory bundle: " + name);
		}
	}

	/**
	 * Extracts the {@link Manifest} entry from the jar-byte[] associated with this instance.
	 * @return The manifest extracted from the jar bytes
	 * @throws Exception If we were unable to extract the manifest from the jar bytes
	 */
	@Override
	protected final Manifest loadManifest() throws Exception
	{
		JarInputStream in = null;
		try
		{
			in = new JarInputStream(new ByteArrayInputStream(_jarBytes));
			// Returns null when the bytes carry no manifest, and load then finds no factories.
			return in.getManifest();
		}
		finally
		{
			if(in != null)
			{
				try
				{
					in.close();
				}
				catch(Exception ignore) { /* ignore */ }
			}
		}
	}

	@Override
	protected final ClassLoader buildClassLoader() throws Exception
	{
		return new MemoryClassLoader();
	}

	/**
	 * Replaces the cached jar-bytes and marks them for reloading.
	 * @param jarBytes The new jar content
	 */
	public final void replaceJarBytes(byte[] jarBytes)
	{
		// Factories and the loader are dropped immediately, before the next scan reloads.
		clear();

		_jarBytes = jarBytes;
		_dirty = true;
	}

	@Override
	final boolean checkForReload()
	{
		boolean reloaded = false;
		if(_dirty)
		{
			try
			{
				load();
				// Cleared only after success. A failed load stays dirty and is retried every scan
				// until new bytes load. A successful load with no factories is not retried until
				// the bytes are replaced.
				_dirty = false;
				reloaded = true;
			}
			catch(Exception e)
			{
				clear();
				logger.warn("Error reloading jar: " + _name, e);
			}
		}
		return reloaded;
	}

}
