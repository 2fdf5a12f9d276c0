/*
 * Holds a spell known only by name, taken from the first field of a '|'-delimited string.
 * Templates hash and sort by that name. Equality with a GenericSpell ignores case, but equality
 * with another template does not.
 */
package com.calsatro.d20.common.game.spell;

import java.io.Serializable;
import java.util.StringTokenizer;

public class SpellTemplate implements Comparable, Serializable
{
	private String _name;
	
	private static final String DELIM = "|";
	
	
	public SpellTemplate(String encoded)
		throws SpellMalformedException
	{
		// StringTokenizer skips empty fields, so "|Fireball|3" yields "Fireball". An empty or
		// delimiter-only string has no token, and the constructor throws with the message "Unnamed
		// Spell".
		StringTokenizer sToke = new StringTokenizer(encoded, DELIM);
		
		try
		{
			_name = sToke.nextToken();
			if (_name.length() == 0)
				throw new SpellMalformedException("Spell has empty name");
		}
		catch (SpellMalformedException sme)
		{
			// Rethrown as is so the generic handler below does not replace its message.
			throw sme;
		}
		catch (Exception e)
		{
			throw new SpellMalformedException((_name != null) ? _name : "Unnamed Spell");
		}
	}
	
	public String accessName()
	{
		return _name;
	}
	
	
	// == OVERRIDES ==

	public boolean equals(Object o)
	{
		if (o instanceof GenericSpell)
		{
			GenericSpell s = (GenericSpell)o;
			return _name.equalsIgnoreCase(s.accessName());
		}
		return (o instanceof SpellTemplate) && _name.equals(((SpellTemplate)o)._name);
	}

	public int hashCode()
	{
		return _name.hashCode();
	}

	public int compareTo(Object o)
	{
		// Any non-template compares as equal (0).
		if (o instanceof SpellTemplate)
			return _name.compareTo(((SpellTemplate)o)._name);
		else
			return 0;
	}
}
