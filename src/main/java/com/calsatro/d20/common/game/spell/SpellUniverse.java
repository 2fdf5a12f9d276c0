/*
 * Keeps a set of spells in two maps: _spells maps a spell key to the stored entry, and
 * _spellsByName maps a spell to its lowercased name. Code that splits keys on '_' reads the first
 * part as the name and the second as the level. Name lookups fall back to newly made spells and
 * also check the application's feature library. The spawn methods build new universes or arrays,
 * and most of them deep-copy the maps by serialization so this universe is left unchanged.
 * addToStorage imports spells into the feature library through a task handed to JFXThread.
 */
package com.calsatro.d20.common.game.spell;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.evrenix.jfx.thread.JFXThread;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.dm.DM;
import com.sengent.common.ObjectLibrary;
import com.sengent.common.control.exception.UserVisibleException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SpellUniverse implements Serializable
{
	private static final long serialVersionUID = 6739350070525091722L;
	
	/**
	 * Maps accessKey to an entry. For SpellTemplate or String inputs the value is that original
	 * object, not a GenericSpell.
	 */
	private HashMap<String, Object> _spells;
	/**
	 * Values are lowercased, so tests against the values match only lowercase text.
	 */
	private HashMap<GenericSpell, String> _spellsByName;
	
	/**
	 * Set to false only at the end of the addToStorage task.
	 */
	private boolean _addToStorage = true;
	
	/**
	 * Takes GenericSpell, SpellTemplate and String entries and skips nulls and other types.
	 * Templates and strings get a level-1 GenericSpell for the key and the name map; if building
	 * it throws SpellMalformedException, the entry is left out.
	 */
	public SpellUniverse(List spells)
	{
		this(new HashMap<String, Object>(), new HashMap<GenericSpell, String>());


		for (Object spell : spells)
		{
			if (spell == null)
				continue;
			
			if (spell instanceof GenericSpell)
			{
				_spells.put(((GenericSpell)spell).accessKey(), spell);
				_spellsByName.put(((GenericSpell)spell), ((GenericSpell)spell).accessName().toLowerCase());
			} else if (spell instanceof SpellTemplate) {
				try {
					GenericSpell gs = new GenericSpell(((SpellTemplate)spell).accessName(), (byte)1);
					_spells.put(gs.accessKey(), spell);
					_spellsByName.put(gs, gs.accessName().toLowerCase());
				} catch (SpellMalformedException sme) { /* ignore */ }
			} else if (spell instanceof String) {
				try {
					GenericSpell gs = new GenericSpell((String)spell, (byte)1);
					_spells.put(gs.accessKey(), spell);
					_spellsByName.put(gs, gs.accessName().toLowerCase());
				} catch (SpellMalformedException sme) { /* ignore */ }
			}
		}
	}
	
	public SpellUniverse(GenericSpell[] spells)
	{
		this(new HashMap<String, Object>(), new HashMap<GenericSpell, String>());

		for (int i = 0; i < spells.length; i++)
		{
			_spells.put(spells[i].accessKey(), spells[i]);
			_spellsByName.put(spells[i], spells[i].accessName().toLowerCase());
		}
	}
	
	/**
	 * Holds the given maps themselves, not copies, so later changes to them are seen by this
	 * universe.
	 */
	public SpellUniverse(HashMap spells, HashMap spellsByName)
	{
		_spells = spells;
		_spellsByName = spellsByName;
	}
	
	public GenericSpell[] accessFlattenedSpells()
	{
		try
		{
			// Failures give an empty array rather than an exception.
			return _spellsByName.keySet().toArray(new GenericSpell[_spellsByName.values().size()]);
		}
		catch (Exception e)
		{
			return new GenericSpell[0];
		}
	}

	public String[] accessFlattenedSpellNames()
	{
		try
		{
			int size = _spellsByName.values().size();
			return _spellsByName.values().toArray(new String[size]);
		}
		catch (Exception e)
		{
			return new String[0];
		}
	}
	
	public ArrayList<GenericSpell> accessFlattenedSpellNamesAsList()
	{
		try {
			// Returns the spell objects, not their names, in a new list.
			return new ArrayList<GenericSpell>(_spellsByName.keySet());
		} catch (Exception e) {
			return new ArrayList<GenericSpell>(0);
		}
	}
	
	/**
	 * Tries the name map, then the enabled feature library. If neither matches, the result is a
	 * new spell carrying spellName.
	 */
	public GenericSpell accessSpell(String spellName)
		throws SpellNotFoundException
	{
		GenericSpell spell = new GenericSpell();
		
		//get the spell if it is present in the library
		if (_spellsByName.values().contains(spellName))
		{
			Iterator<GenericSpell> names = _spellsByName.keySet().iterator();
			// There is no break, so the last case-insensitive match in key order wins.
			while (names.hasNext())
			{
				GenericSpell gs = names.next();
				if (gs.accessName().equalsIgnoreCase(spellName))
				{
					spell = gs;
				}
			}
		}
		//fallback and replace spell with a user created one
		else
		{
			spell.setFeatureName(spellName);
		}
		
		//check feature library
		for(FeatureBehavior behavior : Rules.getInstance().getAbstractApp().accessFeatureBehaviorLibrary().getFeatureBehaviorList()) {
			if(behavior.isEnabled() && behavior.getFeature().getFeatureName().equalsIgnoreCase(spell.accessName())) {
				try {
					spell = (GenericSpell) behavior.getFeature();
				} catch (Exception e) {}
				break;
			}
		}
		
		//give up
		if(spell == null) {
			throw new SpellNotFoundException(spellName.toLowerCase());
		}
		
		return spell;
	}
	
	/**
	 * Like accessSpell, but it never throws, a spell made up for a missing name gets level 0, and
	 * any negative level is raised to 0.
	 */
	public GenericSpell getSpellByName(String spellName) {
		GenericSpell spell = new GenericSpell();
		spell.setFeatureName(spellName);
		
		//get the spell if it is present in the library
		if (_spellsByName.values().contains(spellName))
		{
			Iterator<GenericSpell> names = _spellsByName.keySet().iterator();
			while (names.hasNext())
			{
				GenericSpell gs = names.next();
				if (gs.getFeatureName().equalsIgnoreCase(spellName))
				{
					spell = gs;
					continue;
				}
				//check feature library
				for(FeatureBehavior behavior : Rules.getInstance().getAbstractApp().accessFeatureBehaviorLibrary().getFeatureBehaviorList()) {
					if(behavior.isEnabled() && behavior.getFeature().getFeatureName().equalsIgnoreCase(spell.accessName())) {
						try {
							spell = (GenericSpell) behavior.getFeature();
						} catch (Exception e) {}
						break;
					}
				}
			}
		}
		//fallback and replace spell with a user created one
		else
		{
			spell.setFeatureName(spellName);
			spell.setLevel((byte) 0);
		}
		
		if (spell.getLevel() < 0)
		{
			spell.setLevel((byte) 0);
		}
		return spell;
	}
	
	/**
	 * The key is lowercased before both removals. It returns false if the spell is absent or
	 * anything throws, including when the stored entry is not a GenericSpell.
	 */
	public boolean removeSpell(String spellKey) {
		try {
			GenericSpell spell = (GenericSpell)_spells.get(spellKey.toLowerCase());
			if (spell == null) {
				return false;
			}
			_spellsByName.remove(spell);
			_spells.remove(spellKey.toLowerCase());
			return true;
		} catch (Exception e) {
			return false;
		}
		
	}
	
	/**
	 * Parses "name_level"; for example, "Shield_1" adds "Shield" at level 1. A missing level part
	 * or a non-numeric level throws and returns false. The map key is the spell's accessKey, not
	 * spellKey.
	 */
	public boolean addSpell(String spellKey) {
		try {
			GenericSpell spell = new GenericSpell();
			String[] parts = spellKey.split("_");
			spell.setFeatureName(parts[0]);
			spell.setLevel(Byte.parseByte(parts[1]));
			_spells.put(spell.accessKey(), spell);
			_spellsByName.put(spell, spell.accessName().toLowerCase());
			return true;
		} catch (Exception e) {
			return false;
		}
				
	}
	
	/**
	 * When the lookups miss, it adds the spell through addSpell and returns that result, so a
	 * check can change the universe.
	 */
	public boolean hasSpell(String spellKey) {
		if (_spells.get(spellKey.toLowerCase()) == null && _spellsByName.get(spellKey.toLowerCase()) == null) {
			return addSpell(spellKey);
		}
		return true;
	}
	
	/**
	 * Gives one spell per entry of known. A stored spell with a level of 0 or more is kept as is;
	 * anything else is resolved by name through getSpellByName.
	 */
	public SpellUniverse spawnIntersection(ArrayList<GenericSpell> known)
	{
		HashMap spellNames = (HashMap)ObjectLibrary.deepCloneUsingSerialization(_spellsByName);
		ArrayList<GenericSpell> spells = new ArrayList<GenericSpell>();
		for (GenericSpell gs : known)
		{
			if (spellNames.containsKey(gs))
			{
				if (gs.getLevel() > -1) {
					spells.add(gs);
				}
				else {
					spells.add(getSpellByName(gs.getFeatureName()));
				}
			}
			else {
				spells.add(getSpellByName(gs.getFeatureName()));
			}
		}
		return new SpellUniverse(spells);
	}
	
	public SpellUniverse spawnIntersection(String[] spellNames)
	{
		ArrayList spells = new ArrayList(spellNames.length);
		for (int i = 0; i < spellNames.length; i++)
		{
			GenericSpell spell = new GenericSpell();
			
			//get the spell if it is present in the library
			if (_spellsByName.values().contains(spellNames[i].toLowerCase()))
			{
				Iterator<GenericSpell> names = _spellsByName.keySet().iterator();
				while (names.hasNext())
				{
					GenericSpell gs = names.next();
					if (gs.accessName().equalsIgnoreCase(spellNames[i]))
					{
						spell = gs;
					}
				}
			}//fallback and replace spell with a user created one
			else {
				// A name not found becomes a new spell named in lowercase, so every input name
				// yields one spell.
				spell.setFeatureName(spellNames[i].toLowerCase());
			}
			if (spell != null)
			{
				spells.add(spell);
			}
			else
			{
				LoggingManager.warn(SpellUniverse.class, "Spell "+spellNames[i]+" not found in universe; attempting to add it");
				
				try
				{
					String[] parts = spellNames[i].split("_");
					String name = parts[0];
					
					new GenericSpell(name.toLowerCase(), (byte)1);
									
					LoggingManager.info(SpellUniverse.class, "Spell "+spellNames[i]+" add to spell universe.");
				}
				catch (SpellMalformedException sme)
				{
					LoggingManager.warn(SpellUniverse.class,  "Spell "+spellNames[i]+" could not be added to spell universe");
				}
			}
		}
		return new SpellUniverse(spells);
	}
	
	/**
	 * Works on deep copies. It drops name-map entries equal to each lowercased name, and every key
	 * whose part before the first '_' equals a name, ignoring case, at all levels.
	 */
	public SpellUniverse spawnComplement(String[] names)
	{
		HashMap spellNames = (HashMap)ObjectLibrary.deepCloneUsingSerialization(_spellsByName);
		HashMap spells = (HashMap)ObjectLibrary.deepCloneUsingSerialization(_spells);

		for (int i = 0; i < names.length; i++)
		{
			// removeAll with a singleton removes every entry with that value, not just the first.
			spellNames.values().removeAll(Collections.singleton(names[i].toLowerCase()));
		}
		
		// Keys are gathered first and removed after the loop, because removing while iterating the
		// entry set would throw ConcurrentModificationException.
		ArrayList<String> keys = new ArrayList<String>();
		
		Iterator spellIterator = spells.entrySet().iterator();
		
		while (spellIterator.hasNext())
		{
			Object o = spellIterator.next();
			
			if (o instanceof Map.Entry)
			{
				Map.Entry entry = (Map.Entry) o;
				
				if (entry.getKey() == null)
					continue;
				
				String key = (String) entry.getKey();
				String[] parts = key.split("_");

				for(int i = 0; i < names.length; i++) {
					if(parts[0].toLowerCase().equalsIgnoreCase(names[i])) {
						keys.add(key);
					}
				}
			}
		}
		if (!keys.isEmpty())
		{
			for (String key : keys)
			{
				spells.remove(key);
			}
				
		}
		return new SpellUniverse(spells, spellNames);
	}
	
	/**
	 * Removes each known spell from deep copies, by object in the name map and by accessKey in the
	 * key map.
	 */
	public SpellUniverse spawnComplement(ArrayList<GenericSpell> known)
	{
		HashMap spellNames = (HashMap)ObjectLibrary.deepCloneUsingSerialization(_spellsByName);
		HashMap<String, GenericSpell> spells = (HashMap)ObjectLibrary.deepCloneUsingSerialization(_spells);


		for (GenericSpell gs : known)
		{
			if (spellNames.containsKey(gs))
			{
				spellNames.remove(gs);
			}
			if (spells.containsKey(gs.accessKey()))
			{
				spells.remove(gs.accessKey());
			}
		}
		return new SpellUniverse(spells, spellNames);
	}
	
	/**
	 * The array keeps the input's positions. A spell with a level of -1 or below is resolved by
	 * name, and null entries leave a null slot.
	 */
	public GenericSpell[] spawn(ArrayList<GenericSpell> spells)
	{
		GenericSpell[] list = new GenericSpell[spells.size()];
		
		for (int i = 0; i < spells.size(); i++)
		{
			if (spells.get(i) instanceof GenericSpell)
			{
				if (spells.get(i).getLevel() <= -1) {
					list[i] = getSpellByName(spells.get(i).accessName());
				}
				else {
					list[i] = spells.get(i);
				}

			}
		}
		
		return list;
	}
	
	public GenericSpell[] spawn(String[] names)
	{
		ArrayList spells = new ArrayList(names.length);
		
		for (int i = 0; i < names.length; i++)
		{
			// Each name is lowercased and resolved through getSpellByName, so missing names become
			// new level-0 spells.
			spells.add(getSpellByName(names[i].toLowerCase()));
		}
		
		return (GenericSpell[])spells.toArray(new GenericSpell[0]);
	}
	
	public GenericSpell[] spawn(ArrayList<GenericSpell> spells, byte spellsPerLevel)
	{
		// Copies the list to an array in the same order.
		return spells.toArray(new GenericSpell[spells.size()]);
	}
	
	public GenericSpell[] spawn(ArrayList<GenericSpell> names, byte spellsPerLevel, int startLevel)
	{
		GenericSpell[] spells = new GenericSpell[names.size()];
		
		for (int i = 0; i < names.size(); i++)
		{
			spells[i] = names.get(i);
		}
		
		return spells;
	}
	
	/**
	 * Keeps keys whose level part lies in the inclusive range; start 1 and stop 3 keep levels 1, 2
	 * and 3. Every key needs a numeric part after '_', or parseInt or the index throws.
	 */
	public SpellUniverse spawnForLevels(int start, int stop)
	{
		HashMap spellNames = new HashMap<GenericSpell, String>();
		HashMap spells = new HashMap<String, GenericSpell>();
		
		Iterator iterator = _spells.entrySet().iterator();
		
		while (iterator.hasNext())
		{
			Object o = iterator.next();
			
			if (o instanceof Map.Entry)
			{
				Map.Entry entry = (Map.Entry) o;
				
				if (entry.getKey() == null)
					continue;
				
				String key = (String) entry.getKey();
				String[] parts = key.split("_");
			
				if(Integer.parseInt(parts[1]) >= start && Integer.parseInt(parts[1]) <= stop) {
					GenericSpell spell = (GenericSpell)entry.getValue();
					// The name map stores accessName as returned, without lowercasing.
					spellNames.put(spell,spell.accessName());
					spells.put(spell.accessKey(),spell);
				}
			}
		}
		return new SpellUniverse(spells, spellNames);
	}
	
	/**
	 * Maps each Integer level to a list of entries at that level. The editor uses this to fill its
	 * tables.
	 */
	public Map spawnLevelList()
	{
		Map mapLevels = new HashMap();
		
		// Built from a deep copy, so the lists hold copies rather than this universe's own
		// objects.
		HashMap spells = (HashMap)ObjectLibrary.deepCloneUsingSerialization(_spells);
		
		Iterator spellIterator = spells.entrySet().iterator();
		
		while (spellIterator.hasNext())
		{
			Object o = spellIterator.next();
			
			if (o instanceof Map.Entry)
			{
				Map.Entry entry = (Map.Entry) o;
				
				if (entry.getKey() == null)
					continue;
				
				String key = (String) entry.getKey();
				String[] parts = key.split("_");

				int level = Integer.parseInt(parts[1]);
				String name = parts[0];
				
				ArrayList spellsForLevel = (ArrayList)mapLevels.get(level);
				if (spellsForLevel == null)
				{
					spellsForLevel = new ArrayList();
					mapLevels.put(level, spellsForLevel);
				}
				
				// Skips entries already in the level list, judged by equals.
				if (!spellsForLevel.contains(entry.getValue()))
					spellsForLevel.add(entry.getValue());
			}
		}
			
		return mapLevels;
	}
	
	/**
	 * Returns without doing anything for a null list, for a missing feature library, or when the
	 * application is not a DM. Otherwise it queues spells whose names are not yet in the library
	 * as new "Spell" behaviors marked "Imported".
	 */
	public void addToStorage( List<GenericSpell> spells ) {
		
		final boolean DEBUG = false;
		if( spells == null ) {
			return;
		}
		
		else if( Rules.getInstance().getAbstractApp().accessFeatureBehaviorLibrary() == null ) {
			return;
		}
		
		else if( !( Rules.getInstance().getAbstractApp() instanceof DM ) ) {
			return;
		}
		
		// loads up the task and offers it to the jfx thread
		JFXThread.runSafe( ()-> {
			
			final List<FeatureBehavior> library = Rules.getInstance().getAbstractApp().accessFeatureBehaviorLibrary().getFeatureBehaviorList( "Spell" );
			final Map<String, GenericSpell>spellMap = new HashMap<>();
			// Indexes the existing spell behaviors by name; the test below is an exact,
			// case-sensitive match.
			library.forEach( b -> spellMap.put( b.getName(), (GenericSpell) b.getFeature() ) );
			
			final Map<String, FeatureBehavior> queue = new HashMap<>();
			
			for( GenericSpell spell : spells ) {
				
				if( spell.accessName() != null && spellMap.get( spell.accessName() ) == null ) {
					
					try {
						
	                    final FeatureBehavior newSpell = ((DM) Rules.getInstance().getAbstractApp()).accessFeatureBehaviorLibrary().buildDefaultBehavior( "Spell" );
						newSpell.setFeature( spell );
						newSpell.setName( spell.accessName() );
						newSpell.setSource( "Imported" );
						newSpell.getFeatureUsage().setActionWord( "casts" );
						newSpell.setGroup( "Imported" );
		                newSpell.setEncrypted( false );
		                newSpell.setEnabled( true );
		                
		                // Keyed by name, so a spell listed twice is queued once.
		                if( !queue.containsKey( newSpell.getName() ) ) {
		                	queue.put( newSpell.getName(), newSpell );
		                }
						
					} catch( Exception e) {
						e.printStackTrace();
					}
					
				}
				
				else if( DEBUG ) {
					System.out.println( "found: " + spell.accessName() + ". continuing..." );
				}
				
			}
			
			for( Map.Entry<String, FeatureBehavior> item : queue.entrySet() ) {
				
				// Behaviors the library already holds are skipped; a failure while storing one is
				// printed and the rest still proceed.
				if( !((DM) Rules.getInstance().getAbstractApp()).accessFeatureBehaviorLibrary().containsSame( item.getValue() ) ) {
					
					try {
						((DM) Rules.getInstance().getAbstractApp()).accessFeatureBehaviorLibrary().addToStorage( item.getValue() );
						spellMap.put( item.getKey(), (GenericSpell) item.getValue().getFeature() );
					} catch (UserVisibleException e) {
						e.printStackTrace();
					}
					
				}
			
			}
			
			spellMap.clear();
			_addToStorage = false;
			
		});
		
	}
	
	/**
	 * Overloads Object.wait(long) rather than overriding it, so an int argument selects this plain
	 * sleep, which needs no monitor. The sleep runs on the calling thread, and an interruption is
	 * printed and swallowed.
	 */
	public void wait( int time ) {
		try {
			TimeUnit.MILLISECONDS.sleep( time );
		} catch ( InterruptedException e ) {
			e.printStackTrace();
		}
	}

}
