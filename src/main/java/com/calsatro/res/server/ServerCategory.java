/*
 * Keeps one category's entity index in step with the files under its folder and with three state
 * files stored there. scanForChanges walks the folder, gives new files IDs from IDManager or from
 * the manual ID map, updates MD5s and drops missing files; saveState then rewrites the meta data,
 * the ownership file and the manifest. fetchManifest serves players the manifest, ownership and
 * credentials by checksum, and updateListing applies moves and deletes. Export and GlavBall import
 * copy entities out and in. _entities and _idsByKey change together in addEntity and removeEntity,
 * and every state-changing method is synchronized on the category.
 */
package com.calsatro.res.server;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.util.GlavBall;
import com.calsatro.res.EncryptedEntityKeyCredentials;
import com.calsatro.res.ManifestData;
import com.calsatro.res.RESCommon;
import com.calsatro.res.UnknownEntityException;
import com.calsatro.util.CryptPacket;
import com.calsatro.util.CryptUtil;
import com.sengent.common.FileLibrary;
import com.sengent.common.ObjectLibrary;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One category of the game-master's resources: a folder of entity files, each known by a short ID
 * and a filename key (its path below the folder, '/' separated). The category keeps its entities
 * in a meta data file ("id:filenameKey:md5" lines), the manifest players compare against
 * ("id:md5" lines) and the owner of each encrypted entity ("id:owner" lines), all in its folder.
 */
public final class ServerCategory
{
	private static final String METADATA_FILENAME = "metadata.dat";
	private static final String OWNERSHIP_FILENAME = "ownership.dat";

	private final String _name;
	private final File _root;
	/**
	 * Null accepts every file, and the filter is ignored for a manually specified category.
	 */
	private final FilenameFilter _userFilter;
	private final boolean _isManuallySpecified;
	private final EncryptedEntityKeyCredentials _credentials;
	/**
	 * A shared holder that fetchManifest reads for the current credentials checksum on every call.
	 */
	private final AtomicReference<String> _credentialsMD5Holder;
	private final IDManager _idManager;

	/**
	 * A TreeMap, so the meta data and manifest are written in ascending ID order whatever order
	 * entities were added in.
	 */
	private final TreeMap<Short,RESEntity> _entities = new TreeMap<Short,RESEntity>();
	/**
	 * The reverse index from filename key to ID, kept by addEntity, removeEntity and the moves in
	 * updateListing.
	 */
	private final HashMap<String,Short> _idsByKey = new HashMap<String,Short>();
	private final HashMap<Short,String> _ownership = new HashMap<Short,String>();
	/** filename key -> ID, given for the ManuallySpecified category instead of assigned IDs */
	private final HashMap<String,Short> _manualIDs = new HashMap<String,Short>();

	/**
	 * False until meta data was loaded or state saved; while false, scanForChanges saves even with
	 * no changes, so a new category gets its state files.
	 */
	private boolean _hasPreviousState;
	/**
	 * Null until rebuildManifest runs; fetchManifest builds it on demand.
	 */
	private String _manifest;
	private String _manifestMD5;
	private String _ownershipMD5;

	ServerCategory( String name, File root, short reserveCount, FilenameFilter userFilter, boolean isManuallySpecified,
		EncryptedEntityKeyCredentials credentials, AtomicReference<String> credentialsMD5Holder )
		throws IOException
	{
		_name = name;
		_root = root;
		_userFilter = userFilter;
		_isManuallySpecified = isManuallySpecified;
		_credentials = credentials;
		_credentialsMD5Holder = credentialsMD5Holder;
		_idManager = new IDManager( reserveCount, RESCommon.ID_MIN, RESCommon.ID_MAX );

		loadState();
	}

	@Override
	public String toString()
	{
		return "Category " + _name + " (" + _root + ")";
	}

	public synchronized boolean hasPreviousState()
	{
		return _hasPreviousState;
	}

	/* ******** STATE ********** */

	private void loadState()
		throws IOException
	{
		File metaFile = new File( _root, METADATA_FILENAME );
		// No meta data file means a new category: nothing is loaded and hasPreviousState stays
		// false.
		if( !metaFile.isFile() )
			return;

		for( String line : readLines( metaFile ) )
		{
			RESEntity entity = RESEntity.parseFromMetaData( _name, line, false );
			addEntity( entity );
			// Seeding the manual IDs from the meta data lets a file that is removed and later
			// added back keep its ID, until initializeManuallySpecifiedCategory replaces the map.
			if( _isManuallySpecified )
				_manualIDs.put( entity.getFilenameKey(), entity.getID() );
		}

		File ownFile = new File( _root, OWNERSHIP_FILENAME );
		if( ownFile.isFile() )
			for( String line : readLines( ownFile ) )
			{
				int split = line.indexOf( RESCommon.MANIFEST_SEPERATOR );
				// readLines has already trimmed each line; a line lacking the separator, or
				// starting with it, is skipped.
				if( split > 0 )
					_ownership.put( Short.valueOf( line.substring( 0, split ) ), line.substring( split + 1 ) );
			}

		_hasPreviousState = true;
		// The manifest is rebuilt in memory only; saveState rewrites its file.
		rebuildManifest();
	}

	private static List<String> readLines( File file )
		throws IOException
	{
		ArrayList<String> lines = new ArrayList<String>();
		BufferedReader reader = new BufferedReader( new FileReader( file ) );
		try
		{
			String line;
			// Blank lines are dropped and the rest trimmed, so padding and any line ending read
			// the same.
			while( ( line = reader.readLine() ) != null )
				if( line.trim().length() > 0 )
					lines.add( line.trim() );
		}
		finally
		{
			reader.close();
		}
		return lines;
	}

	private void saveState()
		throws IOException
	{
		// FileWriter truncates, so each save replaces the whole file with the current entities.
		Writer meta = new FileWriter( new File( _root, METADATA_FILENAME ) );
		try
		{
			for( RESEntity entity : _entities.values() )
				entity.writeMetaData( meta );
		}
		finally
		{
			meta.close();
		}

		Writer own = new FileWriter( new File( _root, OWNERSHIP_FILENAME ) );
		try
		{
			for( Map.Entry<Short,String> entry : _ownership.entrySet() )
				own.write( entry.getKey() + String.valueOf( RESCommon.MANIFEST_SEPERATOR ) + entry.getValue() + RESCommon.NL );
		}
		finally
		{
			own.close();
		}

		// Rebuilt after both files, so the manifest and its checksums match what was just saved.
		rebuildManifest();
		FileLibrary.writeDataToFile( _manifest.getBytes(), new File( _root, RESCommon.MANIFEST_FILENAME ) );
		_hasPreviousState = true;
	}

	private void rebuildManifest()
		throws IOException
	{
		StringWriter writer = new StringWriter();
		for( RESEntity entity : _entities.values() )
			entity.writeManifest( writer );
		_manifest = writer.toString();
		_manifestMD5 = ObjectLibrary.md5Data( _manifest.getBytes() );
		// The ownership checksum covers a serialized copy of the map, which fetchManifest compares
		// with what the player holds.
		_ownershipMD5 = ObjectLibrary.md5Data( ObjectLibrary.convertToByteArrayUsingSerialization( new HashMap<Short,String>( _ownership ) ) );
	}

	private void addEntity( RESEntity entity )
	{
		Short id = Short.valueOf( entity.getID() );
		_entities.put( id, entity );
		_idsByKey.put( entity.getFilenameKey(), id );
		if( !_isManuallySpecified )
			_idManager.assignID( id );
	}

	private void removeEntity( RESEntity entity )
	{
		Short id = Short.valueOf( entity.getID() );
		_entities.remove( id );
		_idsByKey.remove( entity.getFilenameKey() );
		// Ownership is dropped along with the entity, so a later entity with this ID starts out
		// plain.
		_ownership.remove( id );
		if( !_isManuallySpecified )
			_idManager.unassignID( id );
	}

	/* ******** SCANNING ********** */

	private boolean isStateFile( File dir, String name )
	{
		// Only files with these names at the root are state files; the same names deeper down are
		// entities.
		return dir.equals( _root ) && ( METADATA_FILENAME.equals( name ) || OWNERSHIP_FILENAME.equals( name ) || RESCommon.MANIFEST_FILENAME.equals( name ) );
	}

	private void collectKeys( File dir, String prefix, Map<String,File> keys )
	{
		File[] files = dir.listFiles();
		// listFiles gives null for an unreadable or vanished folder, which is treated as empty.
		if( files == null )
			return;
		for( File file : files )
		{
			// Example: file a.png in subfolder maps gives the key maps, separator, a.png, while a
			// file at the root is keyed by its name alone.
			String key = prefix.isEmpty() ? file.getName() : prefix + RESCommon.FILENAME_KEY_SEPERATOR + file.getName();
			if( file.isDirectory() )
				collectKeys( file, key, keys );
			else if( !isStateFile( dir, file.getName() ) && ( _isManuallySpecified || _userFilter == null || _userFilter.accept( dir, file.getName() ) ) )
				keys.put( key, file );
		}
	}

	/**
	 * Brings the entities in line with the files: new files get an ID, changed files a new MD5 and
	 * missing files lose theirs.
	 * @return true if anything changed
	 */
	public synchronized boolean scanForChanges()
		throws IOException
	{
		HashMap<String,File> keys = new HashMap<String,File>();
		collectKeys( _root, "", keys );

		boolean changed = false;
		// Iterates a copy because removeEntity changes _entities.
		for( RESEntity entity : new ArrayList<RESEntity>( _entities.values() ) )
			if( !keys.containsKey( entity.getFilenameKey() ) )
			{
				removeEntity( entity );
				changed = true;
			}

		for( Map.Entry<String,File> entry : keys.entrySet() )
		{
			String key = entry.getKey();
			String md5 = FileLibrary.md5File( entry.getValue() );
			Short id = _idsByKey.get( key );
			if( id != null )
			{
				RESEntity entity = _entities.get( id );
				if( !md5.equals( entity.getMD5() ) )
				{
					entity.setMD5( md5 );
					changed = true;
				}
				// A known key keeps its ID, and only its MD5 can change here.
				continue;
			}

			if( _isManuallySpecified )
			{
				id = _manualIDs.get( key );
				if( id == null )
				{
					LoggingManager.debug( ServerCategory.class, "No ID specified for " + key + " in " + _name );
					// A file with no manual ID is logged and left out until the map names it.
					continue;
				}
			}
			else
				id = _idManager.getNextIDToAssign();

			addEntity( new RESEntity( _name, key, id.shortValue(), md5 ) );
			changed = true;
		}

		// The return value reports only real changes, not this first save.
		if( changed || !_hasPreviousState )
			saveState();
		return changed;
	}

	synchronized void initializeManuallySpecifiedCategory( HashMap<String,Short> filenameKeyToID )
	{
		// The new map replaces the old one wholesale, including IDs seeded from the meta data.
		_manualIDs.clear();
		_manualIDs.putAll( filenameKeyToID );
		// entities whose ID moved are picked up again by the next scan
		for( RESEntity entity : new ArrayList<RESEntity>( _entities.values() ) )
		{
			Short id = _manualIDs.get( entity.getFilenameKey() );
			// The removal is not saved here; the rescan that re-adds the file writes the state.
			if( id == null || id.shortValue() != entity.getID() )
				removeEntity( entity );
		}
	}

	/* ******** LOOKUPS ********** */

	public synchronized Collection<RESEntity> getListing()
	{
		// A snapshot in ID order; later changes don't show in it.
		return Collections.unmodifiableList( new ArrayList<RESEntity>( _entities.values() ) );
	}

	/**
	 * Applies a reorganized listing: moved entities have their file moved to the new key, and
	 * entities left out of the listing are deleted with their file.
	 */
	public synchronized void updateListing( Collection<RESEntity> listing )
		throws IOException
	{
		HashSet<Short> kept = new HashSet<Short>();
		for( RESEntity entity : listing )
		{
			RESEntity own = _entities.get( Short.valueOf( entity.getID() ) );
			// Listing entries whose ID is unknown here are ignored.
			if( own == null )
				continue;
			kept.add( Short.valueOf( own.getID() ) );
			if( entity.isMoved() )
			{
				// The file moves from the prior key to the current one, and the key index follows.
				String fromKey = entity.peekPriorLocation();
				String toKey = entity.getFilenameKey();
				File to = entityFileForFilenameKey( toKey );
				FileLibrary.ensurePathExists( to );
				FileLibrary.renameOrThrow( entityFileForFilenameKey( fromKey ), to );
				_idsByKey.remove( fromKey );
				// When the listing holds this very object, its key is already the new one, so only
				// a separate copy needs moving to match.
				if( own != entity )
					own.move( toKey );
				_idsByKey.put( toKey, Short.valueOf( own.getID() ) );
			}
			// completeMove runs on both objects for every kept entity, whether moved or not.
			own.completeMove();
			entity.completeMove();
		}

		for( RESEntity entity : new ArrayList<RESEntity>( _entities.values() ) )
			if( !kept.contains( Short.valueOf( entity.getID() ) ) )
			{
				File file = entityFileForFilenameKey( entity.getFilenameKey() );
				// A file that can't be deleted is only logged, and the entity is removed
				// regardless.
				if( file.isFile() && !file.delete() )
					LoggingManager.warn( ServerCategory.class, "Failed to delete " + file );
				removeEntity( entity );
			}

		// Saved unconditionally, even when the listing changed nothing.
		saveState();
	}

	public synchronized short getID( String filenameKey )
		throws UnknownEntityException
	{
		// Backslashes become the key separator, so a Windows-style path such as maps\a.png finds
		// the same key as one built by collectKeys.
		Short id = _idsByKey.get( filenameKey.replace( '\\', RESCommon.FILENAME_KEY_SEPERATOR ) );
		if( id == null )
			throw new UnknownEntityException( "Unknown entity " + filenameKey + " in category " + _name );
		return id.shortValue();
	}

	public synchronized String getFilenameKey( short ID )
		throws UnknownEntityException
	{
		return lookupEntity( ID ).getFilenameKey();
	}

	private RESEntity lookupEntity( short ID )
		throws UnknownEntityException
	{
		RESEntity entity = _entities.get( Short.valueOf( ID ) );
		if( entity == null )
			throw new UnknownEntityException( "Unknown entity ID " + ID + " in category " + _name );
		return entity;
	}

	public synchronized File getEntityFile( short ID )
		throws UnknownEntityException
	{
		return entityFileForFilenameKey( lookupEntity( ID ).getFilenameKey() );
	}

	public File entityFileForFilenameKey( String filenameKey )
	{
		// The inverse of collectKeys: the key separator becomes the platform's file separator
		// under the root.
		return new File( _root, filenameKey.replace( RESCommon.FILENAME_KEY_SEPERATOR, File.separatorChar ) );
	}

	/**
	 * @return the owner whose key decrypts the entity, or null for a plain entity
	 */
	public synchronized String lookupOwner( short ID )
	{
		return _ownership.get( Short.valueOf( ID ) );
	}

	/**
	 * Hands a player the parts that differ from the checksums the player holds.
	 */
	public synchronized ManifestData fetchManifest( String manifestChkSum, String credentialChkSum, String ownershipChkSum )
		throws IOException
	{
		// Null when the category had no meta data and has not saved yet.
		if( _manifest == null )
			rebuildManifest();

		ManifestData data = new ManifestData();
		// Each part is sent only when the player's checksum differs, and a player sending null
		// gets the part because equals(null) is false.
		if( !_manifestMD5.equals( manifestChkSum ) )
			data.setManifest( _manifest, _manifestMD5 );
		if( !_ownershipMD5.equals( ownershipChkSum ) )
			data.setOwnership( new HashMap<Short,String>( _ownership ), _ownershipMD5 );
		String credentialsMD5 = _credentialsMD5Holder.get();
		// Credentials are sent only once a checksum has been set in the shared holder.
		if( credentialsMD5 != null && !credentialsMD5.equals( credentialChkSum ) )
			data.setCredentials( _credentials, credentialsMD5 );
		return data;
	}

	/* ******** EXPORT / IMPORT ********** */

	/**
	 * Copies the entities into targetDir/category/ as stored, with a meta data file that
	 * importFromGlavBall reads back.
	 */
	public synchronized void exportToDirectory( File targetDir, Set<Short> ids )
		throws IOException, UnknownEntityException
	{
		File catDir = new File( targetDir, _name );
		File manifestFile = new File( catDir, RESCommon.MANIFEST_FILENAME );
		FileLibrary.ensurePathExists( manifestFile );

		// The exported manifest holds meta data lines, not manifest lines, because
		// importFromGlavBall parses it with parseFromMetaData.
		Writer writer = new FileWriter( manifestFile );
		try
		{
			for( Short id : ids )
			{
				// An ID with no entity, such as 0 for a creature with no picked image, has nothing to copy.
				RESEntity entity = _entities.get( id );
				if( entity == null )
					continue;
				// Owned entities are stored encrypted and are left out with a warning.
				if( lookupOwner( entity.getID() ) != null )
				{
					LoggingManager.warn( ServerCategory.class, "Encrypted entity not exported: " + entity );
					continue;
				}
				File target = new File( catDir, entity.getFilenameKey().replace( RESCommon.FILENAME_KEY_SEPERATOR, File.separatorChar ) );
				FileLibrary.ensurePathExists( target );
				FileLibrary.copyFile( entityFileForFilenameKey( entity.getFilenameKey() ), target );
				// A meta data line is written only for an entity whose file was copied.
				entity.writeMetaData( writer );
			}
		}
		finally
		{
			writer.close();
		}
	}

	/**
	 * @return a {category, manifest key} pair for each category manifest in the archive
	 */
	public static List<String[]> locateManifestArchiveKeys( GlavBall tar )
		throws IOException
	{
		ArrayList<String[]> pairs = new ArrayList<String[]>();
		for( String k : tar.getFileKeys() )
		{
			String key = k.replace( '\\', RESCommon.FILENAME_KEY_SEPERATOR );
			int split = key.indexOf( RESCommon.FILENAME_KEY_SEPERATOR );
			// Only a manifest directly below a top-level folder counts, because the text after the
			// first separator must be the manifest filename itself; the pair keeps the archive's
			// original key for unpacking.
			if( split > 0 && key.substring( split + 1 ).equals( RESCommon.MANIFEST_FILENAME ) )
				pairs.add( new String[] { key.substring( 0, split ), k } );
		}
		return pairs;
	}

	/**
	 * Adds the archive's entities of this category. An entity whose content is already held maps
	 * onto the held ID; the others are written (encrypted with the server's key when asked) under a
	 * free filename and ID.
	 * @return how the archive's IDs map onto this category's IDs
	 */
	public synchronized CategoryImportEntities importFromGlavBall( GlavBall tar, String manifestKey, CryptPacket serverKey, boolean encrypt )
		throws IOException
	{
		CategoryImportEntities mapping = new CategoryImportEntities( _name );
		// The manifest key minus the manifest filename, trailing separator included, is the folder
		// that entity keys are relative to.
		String prefix = manifestKey.substring( 0, manifestKey.length() - RESCommon.MANIFEST_FILENAME.length() );
		String manifest = new String( tar.unpackToMemory( manifestKey ) );

		HashMap<String,Short> idsByMD5 = new HashMap<String,Short>();
		// Content already held is found by MD5, so importing the same file twice maps onto one ID.
		for( RESEntity held : _entities.values() )
			idsByMD5.put( held.getMD5(), Short.valueOf( held.getID() ) );

		boolean changed = false;
		for( String line : manifest.split( "\\r?\\n" ) )
		{
			if( line.trim().isEmpty() )
				continue;
			RESEntity source = RESEntity.parseFromMetaData( _name, line.trim(), false );
			Short heldID = idsByMD5.get( source.getMD5() );
			if( heldID != null )
			{
				mapping.addMapping( source.getID(), heldID.shortValue() );
				continue;
			}
			// A manual category keeps archive IDs, so an ID already taken is skipped and gets no
			// mapping.
			if( _isManuallySpecified && _entities.containsKey( Short.valueOf( source.getID() ) ) )
			{
				LoggingManager.warn( ServerCategory.class, "Entity ID " + source.getID() + " already in use in " + _name + ", not imported: " + source );
				continue;
			}

			byte[] data = tar.unpackToMemory( prefix + source.getFilenameKey() );
			boolean crypt = encrypt && serverKey != null;
			// Parsed again with the crypt flag to get a fresh entity, leaving source as the
			// archive described it.
			RESEntity entity = RESEntity.parseFromMetaData( _name, line.trim(), crypt );
			File file = entity.stepFilenameToAvoidCollision( this );
			FileLibrary.ensurePathExists( file );
			if( crypt )
				CryptUtil.encrypt( data, file, serverKey.getKey() );
			else
				FileLibrary.writeDataToFile( data, file );

			Short id;
			if( _isManuallySpecified )
				id = Short.valueOf( source.getID() );
			else
				id = _idManager.getNextIDToAssign();
			entity.setID( id.shortValue() );
			// The MD5 is taken from the written file, encrypted or not, which matches what
			// scanForChanges computes, so the next scan sees no change.
			entity.setMD5( FileLibrary.md5File( file ) );
			addEntity( entity );
			if( crypt )
				_ownership.put( id, serverKey.getOwner() );
			// Recording the archive MD5 makes later duplicates in the same archive map onto this
			// new ID.
			idsByMD5.put( source.getMD5(), id );
			mapping.addMapping( source.getID(), id.shortValue() );
			changed = true;
		}

		if( changed )
			saveState();
		return mapping;
	}
}
