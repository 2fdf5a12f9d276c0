/*
 * Collects short IDs for one named category to export; the HashSet drops duplicates, and getIDs
 * hands out a read-only view.
 */
package com.calsatro.res.server;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class CategoryExportEntities
{
	private final String _category;
	private final HashSet<Short> _ids;
	
	public CategoryExportEntities( String category )
	{
		this( category, (Collection<Short>)Collections.EMPTY_SET );
	}
	
	public CategoryExportEntities( String category, Collection<Short> IDs )
	{
		_category = category;
		// Copies the input, so later changes to the caller's collection do not reach this set.
		_ids = new HashSet<Short>( IDs );
	}
	
	public String getCategory()
	{
		return _category;
	}

	public void addID( short id )
	{
		addIDs( Collections.singleton( new Short( id ) ) );
	}

	public void addIDs( Collection<Short> IDs )
	{
		_ids.addAll( IDs );
	}

	public Set<Short> getIDs()
	{
		return Collections.unmodifiableSet( _ids );
	}
}
