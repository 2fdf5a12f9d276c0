/*
 * Models a named, levelled spell as a Feature of type "Spell": the two-argument constructor
 * lowercases the name, rejects reserved characters and seeds the alias list with that name.
 * Equality, hashing, ordering and the lookup key all rest on name and level together, so the same
 * name at two levels gives two distinct spells.
 */
package com.calsatro.d20.common.game.spell;

import com.ralvavia.temp_extraction.plugin.feature.model.Feature;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Properties;

public class GenericSpell extends Feature implements Comparable, Serializable 
{
	private static final long serialVersionUID = -3476498842845820771L;
	public static final String TYPE = "Spell";

	/**
	 * alias, levels and tags are created only by the two-argument constructor; the no-argument
	 * constructor leaves them null.
	 */
	protected ArrayList<String> alias;
	protected ArrayList<Integer> levels;
	protected Properties tags;
	/**
	 * The two-argument constructor throws SpellMalformedException if the lowercased name contains
	 * any of these characters.
	 */
	public static final char[] RESERVED = { '~', ';' };
	
	public GenericSpell() {
		this.featureType = TYPE;
	}

	public GenericSpell(String spellName, byte level) throws SpellMalformedException 
	{
		spellName = spellName.toLowerCase();
		this.featureType = TYPE;

		for(int i = 0; i<RESERVED.length; i++)
		{
			if(spellName.indexOf(RESERVED[i]) != -1)
				throw new SpellMalformedException(spellName, RESERVED[i]);
		}

		this.name = spellName;
		this.level = level;
		this.alias = new ArrayList<String>();
		this.alias.add(spellName); //Name also is an alias
		this.tags = new Properties();
		this.levels = new ArrayList<Integer>();
	}
	
	public String accessKey()
	{
		// For example, name "Fireball" at level 3 gives the key "fireball_3".
		return this.name.toLowerCase()+"_"+this.level;
	}
	public String accessName()
	{
		return this.name.toLowerCase();
	}
	public byte accessLevel()
	{
		return this.level;
	}

	public int compareTo(Object o)
	{
		if (o instanceof GenericSpell)
		{
			GenericSpell otherSpell = (GenericSpell) o;
			// Lower level sorts first, and equal levels fall back to case-sensitive name order, so
			// level 1 "bless" comes before level 1 "shield". Any non-spell argument compares as
			// equal.
			if(this.level != otherSpell.level)
				return this.level - otherSpell.level;
			else 
				return this.name.compareTo(otherSpell.name);
		}
		else
			return 0;  
	}
	
	public boolean equals(Object t)
	{
		if (this == t)
			return true;
		if (!(t instanceof GenericSpell))
			return false;
		GenericSpell spell = (GenericSpell) t;

		if(this.level != spell.level)
			return false;

		if(!this.name.equalsIgnoreCase(spell.name))
			return false;
		return true;
	}

	public GenericSpell clone()
	{
		try {
			// Rebuilds from name and level only, so alias, tags and levels start empty rather than
			// carrying over. Null is returned if the name fails the reserved-character check.
			return new GenericSpell(this.name, this.level);
		} catch (SpellMalformedException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(name, level);
	}

	public String toString()
	{
		return this.name.toLowerCase();	
	}
	}
