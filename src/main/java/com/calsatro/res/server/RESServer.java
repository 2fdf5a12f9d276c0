/*
 * Defines the server side of an entity store in which entities live in named categories and are
 * addressed by category name plus either a short ID or a filename key. Callers can read an
 * entity's raw bytes, file or image, and can rescan categories for changes. They can also read or
 * replace a category's listing, fetch a manifest checked against client checksums, and manage
 * per-owner crypt keys. Entities move between servers by exporting IDs per category and importing
 * an archive, which yields an old-to-new ID mapping for each category.
 */
package com.calsatro.res.server;

import com.calsatro.common.util.GlavBall;
import com.calsatro.res.ManifestData;
import com.calsatro.res.RESCommon;
import com.calsatro.res.UnknownEntityException;
import com.calsatro.util.CryptPacket;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface RESServer
	extends RESCommon
{
	short getReserveCount();
	
	/**
	 * In the implementation shown this is {0, reserveCount - 1}, e.g. {0, 9} for a reserve count
	 * of 10, or {0, -1} for a count of 0.
	 */
	short[] getReservedRange();
	
	ManifestData fetchManifest( String category, String manifestChkSum, String credentialChkSum, String ownershipChkSum )
		throws IOException;
	
	String getServerOwner();

	void putClientKey( String owner, CryptPacket key );
	
	String findClientKey( String owner );
	
	CryptPacket findCryptPacket( String owner );
	
	public ServerCategory getCategory( String category )
		throws IOException;
	
	public byte[] fetchEntityData( String category, short ID )
		throws IOException, UnknownEntityException;
	
	public byte[] getRawEntityData( String category, short ID )
		throws IOException, UnknownEntityException;
	
	public File getEntityFile( String category, short ID )
		throws IOException, UnknownEntityException;
	
	/**
	 * @return an AWT Image for the requested file
	 */
	public Image getEntityAsImage( String category, short ID )
		throws IOException, UnknownEntityException;
	
	public boolean scanForChanges( String category )
		throws IOException;

	public boolean scanForChanges( List<String> categories )
		throws IOException;
	
	public boolean scanAllForChanges()
		throws IOException;
		
	public List<String> getAllAvailableCategories();
	
	public Collection<RESEntity> getListing( String category )
		throws IOException;
	
	public void updateListing( String category, Collection<RESEntity> listing )
		throws IOException;
	
	public short getID( String category, String filenameKey )
		throws IOException, UnknownEntityException;
	
	public String getFilenameKey( String category, short ID )
		throws IOException, UnknownEntityException;
	
	/**
	 * The implementation shown skips a category named ManuallySpecified, in any letter case.
	 */
	public void exportCategoryEntitiesToDirectory( ResExportables categoryExportEntityMap, File targetDir )
		throws IOException, UnknownEntityException, UserVisibleException;

	/**
	 * The returned ResWiring maps each category found in the archive to its old-to-new ID mapping.
	 */
	public ResWiring importCategoryEntities( GlavBall tar, CryptPacket serverKey, boolean encrypt )
		throws IOException;
	
	/** supply the category ID map where the key is the filenameKey used to locate the RES entity physically in that category and the value is the RES identifier */
	public void initializeManuallySpecifiedCategory( Map filenameKeyToID )
		throws IOException, UnknownEntityException;
	
	/**
	 * @return the cached image associated with this <em>category</em> at this <em>id</em>
	 */
	public Image getCachedImageOrNull( String category, short ID )
		throws IOException, UnknownEntityException;
	
	
}
