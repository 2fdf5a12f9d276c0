/*
 * Tracks which short IDs are free and which are handed out, keeping each ID as a key in one of two
 * maps whose values are a shared marker object. The constructor fills the free pool, and
 * getNextIDToAssign, assignID, unassignID and unassignAll move IDs between the pools under the
 * instance lock. isAssigned and isAvailable read without taking that lock.
 */
package com.calsatro.res.server;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public final class IDManager
{
	private static final Object PRESENT = new Object();
	
	private short _reserveCount;
	/**
	 * LinkedHashMap keeps insertion order, so the next ID handed out is the earliest one still
	 * free: IDs from reserveCount upward come before the negative ones, and unassigned IDs rejoin
	 * at the end.
	 */
	private LinkedHashMap _available;
	private HashMap _assigned;
	
	public IDManager( short reserveCount, short minID, short maxID )
	{
		_reserveCount = reserveCount;
		
		int size = maxID - minID - reserveCount + 1;
		
		_available = new LinkedHashMap( (size * 3 / 2) + 1 );
		_assigned = new HashMap( (size * 3 / 2) + 1 );
		
		for ( int i = reserveCount; i <= maxID; i++ )
			_available.put( new Short( (short) i ), PRESENT );
		
		for ( short i=-1; i > minID; i-- )
			_available.put( new Short( i ), PRESENT );
	}
	
	public short getReserveCount()
	{
		return _reserveCount;
	}
	
	public boolean isAssigned( short id )
	{
		return _assigned.containsKey( new Short( id ) );
	}
	
	public boolean isAvailable( short id )
	{
		return _available.containsKey( new Short( id ) );
	}
	
	/** marks the returned value as assigned */
	public synchronized Short getNextIDToAssign()
	{
		Short next = (Short) _available.keySet().iterator().next();
			_available.remove( next );
		_assigned.put( next, PRESENT );
		return next;
	}
	
	/** synchronized so that no other thread can take this ID */
	public synchronized void assignID( Short id )
	{
		_available.remove( id );
		_assigned.put( id, PRESENT );
	}

	/** synchronized so that no other thread can take this ID */
	public synchronized void unassignID( Short id )
	{
		_assigned.remove( id );
		_available.put( id, PRESENT );
	}
	
	public synchronized void unassignAll()
	{
		Iterator iter = _assigned.keySet().iterator();
		while( iter.hasNext() )
		{
			Short id = (Short) iter.next();
			iter.remove();
			_available.put( id, PRESENT );
		}
	}
}
