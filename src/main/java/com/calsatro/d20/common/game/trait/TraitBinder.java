package com.calsatro.d20.common.game.trait;

import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.evrenix.util.LoggingManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.logging.log4j.Logger;

public class TraitBinder {

	private static final String DELIMITER = "|";

	private static final Logger lg = LoggingManager.getLogger( TraitBinder.class );

	/**
	 * Per instance, so each binder keeps its own traits and a new TraitBinder does not affect
	 * traits added through earlier instances.
	 */
	private Map<String, GenericTrait> _mapTraits;

	public TraitBinder() {
		_mapTraits = new HashMap<String,GenericTrait>();
	}

	public void putAll(Map<String, GenericTrait> traits) {
		// Pools are synced before storing; keys come from the caller's map unchanged.
		traits.values().forEach(FeatureTrigger::syncPools);
		_mapTraits.putAll(traits);
	}

	public Collection<GenericTrait> getValues() {
		return _mapTraits.values();
	}

	public void addTrait(GenericTrait t, Byte l) {
		t.syncPools();
		// Keyed by name, so a later trait with the same name replaces the earlier one.
		_mapTraits.put(t.getName(), t);
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public Map<String,GenericTrait> getTraits() {
		return _mapTraits;
	}

	public ArrayList<GenericTrait> getTraitsArrayList() {
		return new ArrayList<GenericTrait>( _mapTraits.values() );
	}

	public GenericTrait[] getTraitsArray() {
		return getTraitsArrayList().toArray(new GenericTrait[0]);
	}

	/**
		This method retrieves the stored instance of a {@link GenericTrait} that
		is equal to the passed in trait
	*/
	public GenericTrait getTrait(GenericTrait trait) {
		// Linear scan using equals rather than the map key. Returns null when nothing matches.
		Iterator<GenericTrait> iter = _mapTraits.values().iterator();
		GenericTrait t;
		while( iter.hasNext() ) {
			t = iter.next();
			if( t.equals(trait) )
				return t;
		}

		return null;
	}

	public int getLevel(GenericTrait trait) {
		Iterator<GenericTrait> iter = _mapTraits.values().iterator();
		GenericTrait t;
		while( iter.hasNext() ) {
			t = iter.next();
			if( t.equals(trait) )
				return t.getLevel();
		}

		// 0 when no stored trait equals the argument.
		return 0;
	}

	public static class Keys {
		public static final String CLASS_NAME = "CreatureClass";
		private static final String FEATURES = "Features";
	}

}
