/*
 * Records, for one category, how old short IDs map to new ones during an import. Mappings sit in a
 * private HashMap copy, a later put for the same old ID replaces the earlier one, and getMapping
 * returns a read-only view.
 */
package com.calsatro.res.server;

import com.calsatro.res.UnknownEntityException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CategoryImportEntities
{
	private final String _category;
	private final HashMap<Short,Short> _idMapping;
	
	public CategoryImportEntities( String category )
	{
		this( category, (Map<Short,Short>)Collections.EMPTY_MAP );
	}
	
	public CategoryImportEntities( String category, Map<Short,Short> IDMapping )
	{
		_category = category;
		_idMapping = new HashMap<Short,Short>( IDMapping );
	}

	public void addMapping( short oldID, short newID )
	{
		_idMapping.put( oldID, newID );
	}
	
	public void addMappings( Map IDMapping )
	{
		_idMapping.putAll( IDMapping );
	}
	
	public Map<Short,Short> getMapping()
	{
		return Collections.unmodifiableMap( _idMapping );
	}
	
	/** falls back to mapping the old ID onto itself when no mapping exists yet */
	public short getNewIDFromOldID( short oldID )
		throws UnknownEntityException
	{
		// An old ID with no mapping is first mapped to itself, e.g. oldID 7 is stored as 7 -> 7,
		// so the lookup below finds a value and returns 7.
		if ( _idMapping.get( new Short( oldID ) ) == null )
			addMapping( oldID, new Short( oldID ) );
		
		Short newID = _idMapping.get( new Short( oldID ) );
		if ( newID == null )
			throw new UnknownEntityException( "No mapping was found for oldID: "+ oldID + " in category: "+ _category );
		else
			return newID.shortValue();
	}
}
