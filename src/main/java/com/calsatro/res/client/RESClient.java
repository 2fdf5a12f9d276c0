/*
 * Serves a player's reads of the game-master's resources through a local file cache.
 * getRawEntityData refreshes a category's manifest at most once per MANIFEST_REFRESH_MS, or at
 * once for an unknown ID. It keeps a local file only while its MD5 matches the manifest, and
 * otherwise fetches and overwrites it. getEntityAsImage adds decryption, using the ownership map
 * and credentials that arrive with manifests, and caches the decoded Image. Locking: this guards
 * the category map and credentials, each CategoryCache guards its own fields, and a thread holding
 * a cache lock may take this but never the reverse.
 */
package com.calsatro.res.client;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.transport.DMRemote;
import com.calsatro.d20.common.util.D20ImageUtil;
import com.calsatro.res.CredentialContainer;
import com.calsatro.res.EncryptedEntityKeyCredentials;
import com.calsatro.res.ManifestData;
import com.calsatro.res.RESAbstractImpl;
import com.calsatro.res.RESCommon;
import com.calsatro.res.RESImageCache;
import com.calsatro.res.UnknownEntityException;
import com.calsatro.res.server.RESEntity;
import com.calsatro.transport.exceptions.TransportException;
import com.calsatro.util.CryptUtil;
import com.sengent.common.FileLibrary;
import com.sengent.common.ObjectLibrary;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The player's side of the game-master's resources: entities are fetched from the game-master on
 * first use and kept in a local cache folder (one file per category and ID), checked against the
 * category's manifest. Encrypted entities are decrypted with the owner's key from the credentials
 * the manifests carry.
 */
public final class RESClient extends RESAbstractImpl implements CredentialContainer
{
	/** A category's manifest is asked for again at most this often. */
	private static final long MANIFEST_REFRESH_MS = 10000L;

	private final File _cacheDir;
	private final DMRemote _remote;
	/**
	 * Entries are created on first use by accessCategory and never removed.
	 */
	private final HashMap<String,CategoryCache> _categories = new HashMap<String,CategoryCache>();
	private final RESImageCache<LoaderArgs> _imageCache = new ClientImageCache();

	private EncryptedEntityKeyCredentials _credentials;
	private String _credentialsMD5;

	public RESClient( File cacheDir, DMRemote remote )
	{
		_cacheDir = cacheDir;
		_remote = remote;
	}

	/**
	 * What the player holds of one category's manifest.
	 */
	private static final class CategoryCache
	{
		private final HashMap<Short,String> _md5s = new HashMap<Short,String>();
		private String _manifestMD5;
		private Map<Short,String> _ownership = new HashMap<Short,String>();
		private String _ownershipMD5;
		/**
		 * Milliseconds of the last successful fetch, 0 at first, so the first request always asks
		 * the game-master.
		 */
		private long _fetched;
	}

	/**
	 * What the image cache hands to provideImage: the bytes after decryption, plus the ID for log
	 * messages.
	 */
	private static final class LoaderArgs
	{
		private final RESImageCache.CatId _id;
		private final byte[] _data;

		private LoaderArgs( RESImageCache.CatId id, byte[] data )
		{
			_id = id;
			_data = data;
		}
	}

	private final class ClientImageCache extends RESImageCache<LoaderArgs>
	{
		@Override
		protected Image provideImage( LoaderArgs args )
		{
			try
			{
				return D20ImageUtil.loadImage( args._data );
			}
			catch( Exception e )
			{
				LoggingManager.warn( RESClient.class, "Failed to load image for id: " + args._id, e );
				// An undecodable entity yields CryptUtil's missing image instead of an exception.
				return CryptUtil.getMissingImage();
			}
		}
	}

	/* ******** CredentialContainer ********** */

	public synchronized void updateCredentials( EncryptedEntityKeyCredentials credentials, String credentialsMD5 )
	{
		_credentials = credentials;
		_credentialsMD5 = credentialsMD5;
	}

	public synchronized String getCredentialsMD5()
	{
		return _credentialsMD5;
	}

	/* ******** MANIFESTS ********** */

	private synchronized CategoryCache accessCategory( String category )
	{
		CategoryCache cache = _categories.get( category );
		if( cache == null )
		{
			cache = new CategoryCache();
			_categories.put( category, cache );
		}
		return cache;
	}

	private void refreshManifest( String category, CategoryCache cache, boolean force )
		throws IOException, TransportException
	{
		synchronized( cache )
		{
			// Example: a fetch at 5000 ms followed by a request at 12000 ms gives 7000, below
			// 10000, so the held manifest is used unless forced.
			if( !force && System.currentTimeMillis() - cache._fetched < MANIFEST_REFRESH_MS )
				return;

			// The held checksums let ServerCategory.fetchManifest leave out unchanged parts, and a
			// null checksum never matches there, so a player holding nothing gets everything.
			ManifestData data = _remote.fetchManifest( category, cache._manifestMD5, getCredentialsMD5(), cache._ownershipMD5 );
			if( data.hasManifest() )
			{
				// Cleared first so that IDs dropped from the manifest stop resolving.
				cache._md5s.clear();
				for( String line : data.getManifest().split( "\\r?\\n" ) )
				{
					int split = line.indexOf( RESCommon.MANIFEST_SEPERATOR );
					// A line without the separator, or one starting with it, is skipped; the ID
					// part must parse as a short.
					if( split > 0 )
						cache._md5s.put( Short.valueOf( line.substring( 0, split ).trim() ), line.substring( split + 1 ).trim() );
				}
				cache._manifestMD5 = data.getManifestMD5();
			}
			if( data.hasOwnership() )
			{
				cache._ownership = data.getOwnership();
				cache._ownershipMD5 = data.getOwnershipMD5();
			}
			// Takes this while holding the cache lock, which is the allowed lock order.
			if( data.hasCredentials() )
				updateCredentials( data.getCredentials(), data.getCredentialsMD5() );
			// Set only after the fetch succeeds, so a failed fetch is retried on the next call.
			cache._fetched = System.currentTimeMillis();
		}
	}

	private File localFile( String category, short ID )
	{
		// Example: category "maps" and ID 7 give cacheDir/maps/7.dat, with characters in the
		// category that are illegal in filenames encoded.
		return new File( new File( _cacheDir, FileLibrary.encodeIllegalCharacters( category ) ), ID + ".dat" );
	}

	/* ******** ENTITIES ********** */

	/**
	 * @return the entity's bytes as the game-master stores them (encrypted for owned content),
	 *         from the local cache while it matches the manifest
	 */
	public byte[] getRawEntityData( String category, short ID )
		throws IOException, UnknownEntityException, TransportException
	{
		CategoryCache cache = accessCategory( category );
		refreshManifest( category, cache, false );
		String md5;
		synchronized( cache )
		{
			md5 = cache._md5s.get( Short.valueOf( ID ) );
		}
		if( md5 == null )
		{
			// The throttled refresh can miss a just-added entity, so an unknown ID forces one more
			// fetch before it is reported unknown.
			refreshManifest( category, cache, true );
			synchronized( cache )
			{
				md5 = cache._md5s.get( Short.valueOf( ID ) );
			}
			if( md5 == null )
				throw new UnknownEntityException( "Unknown entity ID " + ID + " in category " + category );
		}

		File file = localFile( category, ID );
		// The server computes its MD5 over the file as stored, so the cached raw bytes, still
		// encrypted when owned, are what gets compared.
		if( file.isFile() && md5.equals( FileLibrary.md5File( file ) ) )
			return FileLibrary.getBytesFromSmallFile( file );

		byte[] data = _remote.fetchEntityData( category, ID );
		FileLibrary.ensurePathExists( file );
		FileLibrary.writeDataToFile( data, file );
		return data;
	}

	public File getEntityFile( String category, short ID )
		throws IOException, UnknownEntityException, TransportException
	{
		// Called for its side effect, which leaves the local file present and current.
		getRawEntityData( category, ID );
		return localFile( category, ID );
	}

	private byte[] decryptIfOwned( String category, short ID, byte[] data )
		throws IOException
	{
		String owner;
		CategoryCache cache = accessCategory( category );
		synchronized( cache )
		{
			owner = cache._ownership.get( Short.valueOf( ID ) );
		}
		// No owner means a plain entity, which is returned unchanged.
		if( owner == null )
			return data;

		EncryptedEntityKeyCredentials credentials;
		synchronized( this )
		{
			credentials = _credentials;
		}
		// The credentials are read under this and used outside it.
		String key = ( credentials == null ) ? null : credentials.findOwnerKey( owner );
		if( key == null )
			throw new IOException( "No key held for the owner of " + category + ":" + ID );
		return CryptUtil.decrypt( data, key );
	}

	/**
	 * Fetches (when not cached) and decodes the entity; the image stays in the image cache.
	 */
	public Image getEntityAsImage( String category, short ID )
		throws IOException, UnknownEntityException, TransportException
	{
		// A cached image is returned without consulting the manifest, so it can lag behind the
		// game-master's file until clearImageCache runs.
		Image img = getCachedImageOrNull( category, ID );
		if( img != null )
			return img;

		byte[] data = decryptIfOwned( category, ID, getRawEntityData( category, ID ) );
		return _imageCache.getCachedImageForceLoad( category, ID, new LoaderArgs( new RESImageCache.CatId( category, ID ), data ) );
	}

	public Image getCachedImageOrNull( String category, short ID )
	{
		return _imageCache.getCachedImageOrNull( category, ID, null );
	}

	@Override
	public void clearImageCache( RESCommon.Retainers retainers )
	{
		// Images are then decoded again from the local files on the next getEntityAsImage.
		_imageCache.flushCache();
	}

	public Collection<RESEntity> getListing( String category )
		throws IOException
	{
		try
		{
			return _remote.fetchAllEntitiesForCategory( category );
		}
		catch( UnknownEntityException uee )
		{
			// Both failure kinds reach the caller as IOException, with the cause kept.
			throw new IOException( uee.getMessage(), uee );
		}
		catch( TransportException te )
		{
			throw new IOException( "Failed to list " + category + " from the game-master: " + ObjectLibrary.buildCollapsedExceptionMessage( te ), te );
		}
	}
}
