/*
 * Represents one class held by a creature: its name, level, hit die, variants and, when the class
 * template supplies one, a spellcasting capability spawned from that template. The constructor
 * copies values out of a CreatureClassTemplate and then calls restoreTransientReferences, which
 * keeps the template and links the capability back to this object. The same call must follow
 * deserialization, including makeCopy, because the template field is transient. Equality and
 * hashing use name, level and hit die only, while ordering uses name alone.
 */
package com.calsatro.d20.common.game.creatureclass;

import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.creature.capability.CreatureCapabilityTemplate_SpellCaster;
import com.calsatro.d20.common.creature.capability.CreatureCapability_SpellCaster;
import com.sengent.common.ObjectLibrary;

import java.io.Serializable;
import java.util.Objects;

public final class GenericCreatureClass
		implements Comparable, Serializable {
	
	private static final long serialVersionUID = -632559216406706209L;

	/**
	 * Combines the same three fields that equals compares, so equal objects hash alike.
	 */
	@Override
	public int hashCode() {
		int result = name.hashCode();
		result = 31 * result + _level;
		result = 31 * result + Objects.hashCode(_hd);
		return result;
	}

	private CreatureTemplate _creature;

	/**
	 * Transient, so Java serialization leaves it null; isSpellcaster reads it whenever a
	 * capability exists, so restoreTransientReferences has to run first.
	 */
	private transient CreatureClassTemplate _template;

	private byte _level;

	private String _hd;

	private String _variant;
	private String name;
	private String[] _variants;

	private CreatureCapability_SpellCaster _spellCastingCapability;
	
	public GenericCreatureClass(CreatureClassTemplate template) {
		this.name = template.accessName();
		this._level = 1;
		this._hd = template.accessHitDie();
		this._variants = template.accessVariants();
		
		// The capability gets its template here; restoreTransientReferences then assigns the same
		// template again and also sets the capability's creature class.
		CreatureCapabilityTemplate_SpellCaster spellcastingTemplate = template.accessSpellcasting();
		if( spellcastingTemplate!=null ){
			this._spellCastingCapability = spellcastingTemplate.spawn();
			this._spellCastingCapability.assignTemplate(spellcastingTemplate);
		}
		
		restoreTransientReferences(template);
	}

	/**
	 * Returns without change on a null template. Otherwise it spawns a capability if none exists
	 * yet, then assigns the template and the back-reference in two separately guarded steps, so a
	 * failure in the first still lets the second run; both failures are only printed.
	 */
	public void restoreTransientReferences(CreatureClassTemplate template) {
		if( template == null){
			System.out.println("[GenericCreatureClass] Failed with null template");
			return;
		}
		_template = template;
		if( template.isSpellcaster() ){
			
			if( _spellCastingCapability == null && template.accessSpellcasting() != null ){
				_spellCastingCapability = template.accessSpellcasting().spawn();
			}
			
			try {
				if( template.accessSpellcasting() != null ){
					
					if( _spellCastingCapability != null ){
						_spellCastingCapability.assignTemplate(template.accessSpellcasting());
					}
				}
			} catch (Exception e) {
				System.out.println("[GenericCreatureClass] Failed in Step One " + this.getName() + " " + e.getMessage());
				e.printStackTrace();
			}
				
			try {
				if( _spellCastingCapability!=null )
					_spellCastingCapability.setCreatureClass(this);
			} catch (Exception e) {
				System.out.println("[GenericCreatureClass] Failed in Step Two " + this.getName() + " " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	public CreatureClassTemplate accessClassTemplate(){
		return _template;
	}
	
	public void setCreature(CreatureTemplate creature){
		this._creature = creature;
	}
	
	public CreatureTemplate getCreature(){
		return _creature;
	}

	public String getName() {
		return name;
	}
	
	public byte getLevel() {
		return _level;
	}

	public void setLevel(byte level) {
		this._level = level;
	}

	/**
	 * Lazily fills a missing hit die from the Rules field, falling back to d8 if that lookup
	 * throws; the chosen value is stored, so later calls skip the lookup.
	 */
	public String getHD(){
		if( _hd == null ){
			try{
				this._hd = (String) Rules.getInstance().getFieldValue("Rules.CreatureClass.HD");
			} catch (Exception e){
				this._hd = "d8";
			}
		}
		return _hd;
	}

	public void setHD(String hd){
		this._hd = hd;
	}
	
	public void setVariant(String variant) {
		this._variant=variant;
	}
	
	@SuppressWarnings("unqualified-field-access")
	public String getVariant() {
		// A null variant is replaced with and stored as the empty string, so callers never get
		// null here.
		if(null==_variant)
			setVariant("");
		return _variant;
	}
	
	public void setVariants(String[] variants) {
		this._variants=variants;
	}
	
	public String[] getVariants() {
		return _variants;
	}

	/**
	 * True only when a capability exists and the template still reports spellcasting.
	 */
	public boolean isSpellcaster() {
		if( _spellCastingCapability==null ) return false;
		if( !_template.isSpellcaster() ) return false;
		return true;
	}

	public CreatureCapability_SpellCaster getSpellcasting() {
		return _spellCastingCapability;
	}
	
	public CreatureCapability_SpellCaster accessSpellcasting() {
		return _spellCastingCapability;
	}

	public int getSpellCastingCasterLevelMod(){
		if ( _spellCastingCapability!=null) return _spellCastingCapability.getCasterLevelMod();
		return 0;
	}

	@SuppressWarnings("unqualified-field-access")
	public void restoreSpellcastingTemplate(GenericCreatureClass original) {
		if(_spellCastingCapability!=null) {
			_spellCastingCapability.assignTemplate(original._spellCastingCapability.accessTemplate());
		}
	}

	/**
	 * Reads the creature's score for the template's ability; a result of -127 or 127 is reported
	 * as 0. Needs both the creature and the capability set.
	 */
	public int resolveBonusSpellAbilityScore() {
		int ability = _creature.getAbilityScore(_spellCastingCapability.accessTemplate().accessAbility());
		if( ability == -127 || ability == 127 )
			return 0;
		return ability;
	}

	public int resolveCastingAbilityScoreMod() {
		int mod = _creature.accessAbilityScoreMod(_spellCastingCapability.accessTemplate().accessAbility());
		if( mod == -127 || mod == 127 )
			return 0;
		return mod;
	}

	/**
	 * Orders by name alone; any object that is not a GenericCreatureClass compares as equal (0).
	 */
	public int compareTo(Object o) {
		if( o instanceof GenericCreatureClass )
			return name.compareTo(((GenericCreatureClass)o).name);
		return 0;
	}

	@Override
	public String toString() {
		return this.name;
	}

	@Deprecated
	public void setSpellcasting(
			CreatureCapability_SpellCaster capability) {
		_spellCastingCapability = capability;
	}

	@Deprecated
	public GenericCreatureClass(){}


	public void setName(String name) {
		this.name = name;
	}


	@Override
	public boolean equals(Object o) {
		if(o instanceof GenericCreatureClass){
			GenericCreatureClass other = (GenericCreatureClass) o;
			if(! name.equals(other.name))
				return false;
			if(_level != other._level)
				return false;
			if(!Objects.equals(_hd, other._hd))
				return false;

			return true;
		}
		return false;
	}
	
	public GenericCreatureClass makeCopy(){
		return ObjectLibrary.deepCloneUsingSerialization(this);
	}
}
