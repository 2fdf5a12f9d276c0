/*
 * Records one cast: the class name, spell and metadata are fixed at construction, while the caster
 * UIN and decision ID can change later. The caster creature is reached through a provider built
 * from the UIN. That provider is transient, so accessCaster needs assignCreatureProvider_Caster
 * called after deserialization and after any assignCaster. accessSpellcasting then uses the
 * caster's template to pick the casting ability named by the class name.
 */
package com.calsatro.d20.common.game.spell;

import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.creature.capability.CreatureCapability_SpellCaster;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.Provider_AbstractCreatureInPlay;
import com.calsatro.d20.common.game.Provider_CreatureByUIN;
import com.calsatro.d20.common.game.creatureclass.GenericCreatureClass;
import com.calsatro.d20.common.init.GenericInitModel;
import com.sengent.common.exception.ObjectNotFoundException;

import java.io.Serializable;

/**
 * Container for the spell being cast, and the onus of resolution.
 * A decision ID can be assigned to identify this cast.
 *
 */
public final class SpellBeingCast implements Serializable, Comparable 
{
	private static final long serialVersionUID = -7294791059539195782L;

	private final String _creatureClassName;
	private final GenericSpell _spell;
	private final Object _metadata;

	private long _casterUIN;
	private transient Provider_AbstractCreatureInPlay _providerCasterCreature;

	/**
	 * Zero means that no decision ID is set, and hasDecisionID and removeDecisionID rely on this,
	 * so zero cannot serve as a real ID.
	 */
	private long _decisionID;
	
	public SpellBeingCast(String creatureClassName, GenericSpell spell) 
	{ 
		this(creatureClassName, spell, null);
	}

	public SpellBeingCast(String creatureClassName, GenericSpell spell, Object metadata) 
	{ 
		_creatureClassName = creatureClassName;
		_spell = spell;
		_metadata = metadata;
	}
	
	public void assignDecisionID(long id)
	{
		_decisionID = id;
	}
	
	public long accessDecisionID()
	{
		return _decisionID;
	}
	
	public boolean hasDecisionID()
	{
		return _decisionID != 0;
	}
	
	public void removeDecisionID()
	{
		_decisionID = 0;
	}
	
	public void assignCaster(long casterUIN) 
	{
		_casterUIN = casterUIN;
	}

	public long accessCasterUIN()
	{
		return _casterUIN;
	}
	
	public void assignCreatureProvider_Caster() 
	{
		// The provider captures the UIN as it is now; a later assignCaster has no effect on it
		// until this method is called again.
		_providerCasterCreature = new Provider_CreatureByUIN(_casterUIN);
	}

	public AbstractCreatureInPlay accessCaster(GenericInitModel game) 
	{
		return _providerCasterCreature.provideCreature(game);
	}

	public String accessCreatureClass()
	{
		return _creatureClassName;
	}
	
	/**
	 * Access the spell being cast
	 * @return Spell being cast
	 */
	public GenericSpell accessSpell() 
	{ 
		return _spell; 
	}

	public Object accessMetadata()
	{
		return _metadata;
	}

	public String resolveCastingMessage()
	{
		StringBuffer buf = new StringBuffer(" casts ");
		buf.append(_spell.accessName());
		return buf.toString();
	}

	public CreatureCapability_SpellCaster accessSpellcasting(GenericInitModel game) throws ObjectNotFoundException 
	{
		CreatureTemplate template = accessCaster(game).getTemplate();
		// "Freeform" and "Item" are checked before any class lookup, and a null class name also
		// falls back to freeform casting.
		if("Freeform".equals(_creatureClassName))
			return template.getFreeformCasting();

		if("Item".equals(_creatureClassName))
			return template.getItemCasting();

		if(null != _creatureClassName)
		{
			// Any other name is looked up among the caster template's classes.
			GenericCreatureClass creatureClass = template.getClasses().accessClass(_creatureClassName);
			return creatureClass.getSpellcasting();
		}

		return template.getFreeformCasting();
	}
	
	public String toString()
	{
		return "Casting "+_spell.toString();
	}

	public int compareTo(Object o)
	{
		if (o instanceof SpellBeingCast)
		{
			SpellBeingCast otherSpell = (SpellBeingCast) o;
			// Casts order by their spells: level first, then name.
			return this.accessSpell().compareTo(otherSpell.accessSpell());
		} else
			return 0;  
	}
}
