/*
 * Implements the entity server over a root directory whose immediate subdirectories are the
 * categories. Each category is opened lazily as a ServerCategory and cached by name. The
 * constructor opens every existing category, then either rescans all of them or scans only those
 * without saved state, and most public methods resolve a category through getCategory and delegate
 * to it. Client keys live in one credentials object whose serialized MD5 is kept in an
 * AtomicReference shared with every category, and images are decoded through a cache keyed by
 * absolute file path.
 */
package com.calsatro.res.server;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.util.GlavBall;
import com.calsatro.d20.common.util.D20ImageUtil;
import com.calsatro.res.EncryptedEntityKeyCredentials;
import com.calsatro.res.ManifestData;
import com.calsatro.res.RESAbstractImpl;
import com.calsatro.res.RESCommon;
import com.calsatro.res.RESImageCache;
import com.calsatro.res.RESRemote;
import com.calsatro.res.UnknownEntityException;
import com.calsatro.util.CryptPacket;
import com.calsatro.util.CryptUtil;
import com.sengent.common.FileLibrary;
import com.sengent.common.ObjectLibrary;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.Image;
import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public final class RESServerImpl
	extends RESAbstractImpl
	implements RESServer, RESRemote
{
	private final File _rootDir;
	private final short _reserveCount;
	
	private HashMap<String,ServerCategory> _categories;
	
	private final FilenameFilter _userFilter;
	
	private final EncryptedEntityKeyCredentials _credentials;
	
	/**
	 * Passed by reference to every ServerCategory, so a new MD5 stored by putClientKey is visible
	 * to all categories without recreating them.
	 */
	private final AtomicReference<String> _credentialsMD5Holder;
	
	private final RESImageCache<LoaderArgs> _imageCache;
	
	public RESServerImpl( File rootPath, short reserveCount, boolean scanAllForChanges ) 
		throws Exception
	{
		this( rootPath, reserveCount, scanAllForChanges, null, null, null );
	}
	
	public RESServerImpl( File rootPath, short reserveCount, boolean scanAllForChanges, FilenameFilter fileFilter, String serverOwner, CryptPacket serverPacket )
		throws Exception
	{
		_rootDir = rootPath;
		_reserveCount = reserveCount;
		
		_userFilter = fileFilter;
		
		_credentials = new EncryptedEntityKeyCredentials( serverOwner, serverPacket );
		_credentialsMD5Holder = new AtomicReference<String>( ObjectLibrary.md5Data( ObjectLibrary.convertToByteArrayUsingSerialization( _credentials ) ) );
		
		_imageCache = new JudgeImageCache();
		
		// Only Short.MAX_VALUE itself is rejected; the check runs after the fields are set but
		// before any directory is read.
		if( _reserveCount > Short.MAX_VALUE - 1 )
			throw new IllegalArgumentException( "The specified reserve count " + reserveCount + " is too large!" );
		
		FileLibrary.validateDirectory( _rootDir );
		// Creates _categories, which getCategory synchronizes on, so no getCategory call can come
		// before this line without failing on a null map.
		List<ServerCategory> categories = loadPreviousState();
		
		// When scanAllForChanges is false, only categories that report no previous state are
		// scanned, and their failures are logged rather than thrown.
		if( scanAllForChanges )
			scanAllForChanges();
		else
			for( ServerCategory category : categories )
				scanCategoryIfNoState( category );
	}
	
	private void scanCategoryIfNoState( ServerCategory category )
	{
		if( !category.hasPreviousState() )
		{
			LoggingManager.info( RESServerImpl.class, "Scanning: "+ category );
			try
			{
				category.scanForChanges();
			}
			catch(Exception e)
			{
				LoggingManager.severe( RESServerImpl.class, "Failed to scan: "+ category, e );
			}
		}
	}
	
	/**
	 * Carries what the image cache needs to produce an image: the category and ID used to find the
	 * decrypt key, and the entity file to read.
	 */
	private static class LoaderArgs
	{
		private final File _entityFile;
		private final RESImageCache.CatId _args;
		
		private LoaderArgs( RESImageCache.CatId args, File entityFile )
		{
			_args = args;
			_entityFile = entityFile;
		}
	}
	
	public String getServerOwner()
	{
		return _credentials.getServerOwner();
	}
	
	/**
	 * After each key change, the MD5 of the reserialized credentials is recomputed and stored in
	 * the holder shared with the categories.
	 */
	public synchronized void putClientKey( String username, CryptPacket packet )
	{
		_credentials.putClientKey( username, packet );
		_credentialsMD5Holder.set( ObjectLibrary.md5Data( ObjectLibrary.convertToByteArrayUsingSerialization( _credentials ) ) );
	}
	
	public String findClientKey( String username )
	{
		return _credentials.findClientKey( username );
	}
	
	public CryptPacket findCryptPacket( String username )
	{
		return _credentials.findCryptPacket( username );
	}
	
	/**
	 * Keys whose images failed to decode, so that when debug logging is off each key's failure is
	 * logged at severe level only once.
	 */
	private final Set<String> _failedKeys = new HashSet<String>();
	
	private class JudgeImageCache extends RESImageCache<LoaderArgs>
	{
		@Override
		public Image provideImage( LoaderArgs args )
		{
			Image img;
			try
			{
				// The decrypt key comes from the owner that the category records for this ID; any
				// failure finding it or loading the file falls to the outer catch and yields the
				// missing-image placeholder.
				String key = getDecryptKey( args._args.category, args._args.id );
				byte[] data = loadFile( args._entityFile, key );
				
				try
				{
					img = D20ImageUtil.loadImage( data );
				}
				catch( Exception e )
				{
					// With debug logging enabled, every failure is logged at debug level;
					// otherwise only the first failure for each key is logged as severe.
					if( LoggingManager.isLoggingEnabled( JudgeImageCache.class, LoggingManager.DEBUG ) )
						LoggingManager.debug( JudgeImageCache.class, "Failed to load image for id: "+ args._args.toString() );
					else if( ! _failedKeys.contains( key ) )
					{
						LoggingManager.severe( JudgeImageCache.class, "Failed to load image for id: "+ args._args.toString() );
						_failedKeys.add( key );
					}
					
					img = CryptUtil.getMissingImage();
				}
			}
			catch(Exception e)
			{
				LoggingManager.warn( JudgeImageCache.class, "Failed to decrypt image for id: "+ args._args.toString(), e );
				img = CryptUtil.getMissingImage();
			}
			
			return img;
		}
	}
	
	private List<ServerCategory> loadPreviousState() throws IOException
	{
		// Replaces the category cache with an empty map and opens each subdirectory of the root as
		// a category; no scan happens here.
		_categories = new HashMap<String,ServerCategory>();
		
		List<String> catNames = getAllAvailableCategories();
		List<ServerCategory> categories = new ArrayList<ServerCategory>(catNames.size());
		for( String catName : catNames )
		{
			ServerCategory category = getCategory( catName );
			categories.add(category);
		}
		return categories;
	}

	public short getReserveCount()
	{
		return _reserveCount;
	}

	public short[] getReservedRange()
	{
		return new short[] { (short) 0, (short) (_reserveCount - 1) };
	}
	
	public ServerCategory getCategory( String category )
		throws IOException
	{
		// The name is compared case-insensitively, but the cache below is keyed by the exact name.
		boolean isManuallySpecifiedCategory = category.equalsIgnoreCase( "ManuallySpecified" );
		ServerCategory cat = null;
		// Locking the map makes lookup and creation one step, so two threads asking for the same
		// new category share a single ServerCategory.
		synchronized( _categories )
		{
			cat = _categories.get( category );
			if( cat == null )
			{
				File catRoot = new File( _rootDir, category );
				// Canonical paths resolve '..' and links, so a name such as '../x' that leads
				// outside the root is refused before any directory is validated.
				if( !isInsideRoot( catRoot ) )
					throw new IOException( "Invalid category: " + category );
				FileLibrary.validateDirectory( catRoot );
				
				cat = new ServerCategory( category, catRoot, _reserveCount, _userFilter, isManuallySpecifiedCategory, _credentials, _credentialsMD5Holder );
				_categories.put( category, cat );
			}
		}
		
		return cat;
	}

	private boolean isInsideRoot( File file )
		throws IOException
	{
		String root = _rootDir.getCanonicalPath();
		// Appending the separator stops a sibling such as 'data2' from passing the prefix test
		// against a root named 'data'.
		if( !root.endsWith( File.separator ) )
			root += File.separator;
		return file.getCanonicalPath().startsWith( root );
	}

	public boolean scanForChanges( String category )
		throws IOException
	{
		ServerCategory cat = getCategory( category );
		return cat.scanForChanges();
	}
	
	public boolean scanForChanges( List<String> categories )
		throws IOException
	{
		boolean changes = false;
		for ( String category : categories )
		{
			// Every category is scanned even after one reports changes; the result is true if any
			// category did.
			if ( scanForChanges( category ) )
				changes = true;
		}
		
		return changes;
	}

	public boolean scanAllForChanges()
		throws IOException
	{
		LoggingManager.info( RESServerImpl.class, "Scanning all categories." );
		List<String> allCats = getAllAvailableCategories();
		return scanForChanges( allCats );
	}
	
	public List<String> getAllAvailableCategories()
	{
		File[] catDirs = _rootDir.listFiles(
			new FileFilter()
			{
				public boolean accept( File pathname )
				{
					return pathname.isDirectory();
				}
			} );
		
		// listFiles returns null when the root cannot be listed as a directory, and an empty list
		// is returned in that case.
		if ( catDirs == null )
			return new ArrayList<String>( 0 );
			
		int num = catDirs.length;
		List<String> catKeys = new ArrayList<String>( num );
		for ( int i=0; i < num; i++ )
		{
			String key = catDirs[ i ].getName();
			catKeys.add( key );
		}
		
		return catKeys;
	}
	
	public Collection<RESEntity> getListing( String category )
		throws IOException
	{
		ServerCategory cat = getCategory( category );
		return cat.getListing();
	}
	
	public void updateListing( String category, Collection<RESEntity> listing )
		throws IOException
	{
		getCategory( category ).updateListing( listing );
	}
	
	public short getID( String category, String filenameKey )
		throws IOException, UnknownEntityException
	{
		ServerCategory cat = getCategory( category );
		return cat.getID( filenameKey );
	}
	
	public String getFilenameKey( String category, short ID )
		throws IOException, UnknownEntityException
	{
		ServerCategory cat = getCategory( category );
		return cat.getFilenameKey( ID );
	}
	
	public byte[] getRawEntityData( String category, short ID )
		throws IOException, UnknownEntityException
	{
		File entityFile = getEntityFile( category, ID );
		return FileLibrary.getBytesFromSmallFile( entityFile );
	}
	
	public File getEntityFile( String category, short ID )
		throws IOException, UnknownEntityException
	{
		ServerCategory cat = getCategory( category );
		return cat.getEntityFile( ID );
	}
	
	private String getDecryptKey( String category, short ID )
		throws IOException
	{
		ServerCategory cat = getCategory( category );
		
		String owner = cat.lookupOwner( ID );
		
		String key = _credentials.findOwnerKey( owner );
		
		return key;
	}
	
	public Image getEntityAsImage( String category, short ID )
		throws IOException, UnknownEntityException
	{
		File entityFile = getEntityFile( category, ID );
		String absolutePath = entityFile.getAbsolutePath();
		
		// The absolute path is the cache key, and the LoaderArgs gives
		// JudgeImageCache.provideImage what it needs to decode the file.
		return _imageCache.getCachedImageForceLoad( absolutePath, new LoaderArgs( new RESImageCache.CatId( category, ID ) , entityFile ) );
	}
	
	@Override
	public void clearImageCache(RESCommon.Retainers retainers)
	{
		// The retainers argument is ignored, and the whole cache is flushed.
		_imageCache.flushCache();
	}
	
	public ManifestData fetchManifest( String category, String manifestChkSum, String credentialChkSum, String ownershipChkSum )
		throws IOException
	{
		ServerCategory cat = getCategory( category );
		
		return cat.fetchManifest( manifestChkSum, credentialChkSum, ownershipChkSum );
	}
	
	public byte[] fetchEntityData( String category, short ID )
		throws IOException, UnknownEntityException
	{
		return getRawEntityData( category, ID );
	}
	
	/**
	 * Synchronized on the server instance, like import and manual initialization, so these bulk
	 * operations never overlap each other.
	 */
	public synchronized void exportCategoryEntitiesToDirectory( ResExportables categoryExportEntityMap, File targetDir )
		throws IOException, UnknownEntityException, UserVisibleException
	{
		Iterator<Map.Entry<String, CategoryExportEntities>> iter = categoryExportEntityMap.entrySet().iterator();
		while ( iter.hasNext() )
		{
			Map.Entry<String, CategoryExportEntities> entry = iter.next();
			String category = entry.getKey();
			
			if ( category.equalsIgnoreCase( "ManuallySpecified" ) )
				continue;
			
			CategoryExportEntities exportEntities = entry.getValue();
			
			ServerCategory serverCat = getCategory( category );
			
			Set<Short> idsToExport = exportEntities.getIDs();
			for ( Short id : idsToExport )
			{
				serverCat.exportToDirectory( targetDir, idsToExport );
			}
		}
	}
	
	public synchronized ResWiring importCategoryEntities( GlavBall tar, CryptPacket serverKey, boolean encrypt )
		throws IOException
	{
		// Each pair holds a category name and the archive key of that category's manifest, read
		// through the indexes below.
		List<String[]> manifestArchivePairs = ServerCategory.locateManifestArchiveKeys( tar );
		
		ResWiring map = new ResWiring();
		for ( String[] catPair : manifestArchivePairs )
		{
			String categoryName = catPair[0];
			String manifestKey = catPair[1];
			
			// Opened through getCategory, so each archived category passes the same
			// root-containment check and caching as any other lookup.
			ServerCategory cat = getCategory( categoryName );
			CategoryImportEntities importEntities = cat.importFromGlavBall( tar, manifestKey, serverKey, encrypt );
			map.put( categoryName, importEntities );
		}
		
		return map;
	}
	
	public synchronized void initializeManuallySpecifiedCategory( Map filenameKeyToID )
		throws IOException, UnknownEntityException
	{
		ServerCategory cat = getCategory( "ManuallySpecified" );
		// Builds a normalized copy in which backslashes in keys become '/'. IDs must be unique:
		// for example, two keys both mapped to 5 throw IllegalArgumentException before the
		// category's map is initialized.
		HashMap<String, Short> copy = new HashMap<String, Short>((filenameKeyToID.size() * 3)/2+1);
		HashSet<Short> idCheck = new HashSet<Short>();
		Iterator iter = filenameKeyToID.entrySet().iterator();
		while(iter.hasNext())
		{
			Map.Entry entry = (Map.Entry) iter.next();
			String filenameKey = ((String) entry.getKey()).replace('\\', '/');
			// Values must be Short, or this cast throws ClassCastException.
			Short id = (Short) entry.getValue();
			if(!idCheck.add(id))
				throw new IllegalArgumentException("Duplicate RES ID specified: " + id);
			
			// An empty file is created for any key that has none, so every key has a file on disk
			// before the category is initialized and rescanned.
			File file = cat.entityFileForFilenameKey(filenameKey);
			if(!file.isFile())
			{
				file.createNewFile();
			}
			
			copy.put(filenameKey, id);
		}
		
		cat.initializeManuallySpecifiedCategory(copy);
		cat.scanForChanges();
	}

	@Override
	public Image getCachedImageOrNull( String category, short ID )
		throws IOException, UnknownEntityException
	{
		File entityFile = getEntityFile( category, ID );
		String absolutePath = entityFile.getAbsolutePath();
		
		return _imageCache.getCachedImageForceLoad( absolutePath, new LoaderArgs( new RESImageCache.CatId( category, ID ) , entityFile ) );
	}

	public List<RESEntity> getListingForSubfolder( String category, String subfolder ) throws IOException
	{
		final ServerCategory cat = getCategory( category );
		ArrayList<RESEntity> result = new ArrayList<RESEntity>();
		// Matching is by plain string prefix on the filename key, so subfolder 'a' also matches
		// keys under 'ab/'.
		for( RESEntity entity : cat.getListing() )
			if( entity.getFilenameKey().startsWith( subfolder ) )
				result.add( entity );
		
		return result;
	}
	
}
