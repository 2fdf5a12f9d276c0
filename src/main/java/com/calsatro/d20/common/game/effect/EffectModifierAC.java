/*
 * Holds one EffectScoreModifier per armor class bonus type, keyed in _acModifier by the labels
 * from EffectConstants.TYPES. Each typed setter updates both its field and the map entry, while
 * each typed getter reads the map, so an entry replaced through setModifier is what the getters
 * return. Custom bonus names come from the Rules field Rules.AC.CUSTOM_AC, read in the constructor
 * and again on each getCustomModifier call. toString joins the non-empty modifiers into one
 * pipe-separated line in a fixed order.
 */
package com.calsatro.d20.common.game.effect;

import com.calsatro.d20.common.Rules;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class EffectModifierAC implements EffectConstants, Serializable {

	
	private static final long serialVersionUID = -2710599074579326147L;
	private EffectScoreModifier	_armorModifier = new EffectScoreModifier("AC");
	private EffectScoreModifier	_shieldModifier = new EffectScoreModifier("AC");
	private EffectScoreModifier	_naturalModifier = new EffectScoreModifier("AC");
	private EffectScoreModifier	_deflectionModifier = new EffectScoreModifier("AC");
	private EffectScoreModifier	_luckModifier = new EffectScoreModifier("AC");
	private EffectScoreModifier	_dodgeModifier = new EffectScoreModifier("AC");
	private EffectScoreModifier	_unnamedModifier = new EffectScoreModifier("AC");
	/**
	 * Named custom modifiers from the rules come first, followed by three plain AC modifiers; with
	 * no names it holds just the three.
	 */
	private EffectScoreModifier[]	_customModifier;
	private String[] _customACs;
	
	/**
	 * Label to modifier for every bonus type; returned directly by getACModifiers and
	 * getAllModifiers, so changes through those maps alter this object.
	 */
	private Map<String, EffectScoreModifier> _acModifier = new HashMap<String, EffectScoreModifier>();
	
	public EffectModifierAC(){
		ArrayList<String> customACNames;

		// Any failure here, including a null list from Rules, leaves an empty name array, so only
		// the three plain custom slots are built.
		try {
			customACNames = (ArrayList<String>) Rules.getInstance().getFieldValue("Rules.AC.CUSTOM_AC");
			_customACs = customACNames.toArray(new String[customACNames.size()]);
		} catch (Exception e) {
			_customACs = new String[0];
		}
		
		_customModifier = new EffectScoreModifier[3 + _customACs.length];

		// With two rule names the array has five slots: the two named modifiers at 0 and 1, then
		// plain AC ones at 2 to 4.
		if (_customACs.length > 0)
		{
			_customModifier = new EffectScoreModifier[3 + _customACs.length];
			for(int i = 0; i < _customACs.length; i++)
				_customModifier[i] = new EffectScoreModifier(_customACs[i]);
			
			for(int i = _customACs.length; i < _customModifier.length; i++)
				_customModifier[i] = new EffectScoreModifier("AC");
		}
		else
		{
			_customModifier = new EffectScoreModifier[3];
			for(int i = 0; i < _customModifier.length; i++)
				_customModifier[i] = new EffectScoreModifier("AC");
		}

		_armorModifier.setType(ARMOR);
		_shieldModifier.setType(SHIELD);
		_naturalModifier.setType(NATURALARMOR);
		_deflectionModifier.setType(DEFLECTION);
		_luckModifier.setType(LUCK);
		_dodgeModifier.setType(DODGE);
		_unnamedModifier.setType(UNNAMED);
		// Slots 0 to 2 are tagged as the three custom types and mapped under their labels,
		// whichever modifiers sit there; with rule names, those include named ones.
		_customModifier[0].setType(CUSTOMAC1);
		_customModifier[1].setType(CUSTOMAC2);
		_customModifier[2].setType(CUSTOMAC3);

		// The keys are the TYPES labels, such as armor or natural, which callers of setModifier
		// must use to replace an entry.
		_acModifier.put(EffectConstants.TYPES[ARMOR], _armorModifier);
		_acModifier.put(EffectConstants.TYPES[SHIELD], _shieldModifier);
		_acModifier.put(EffectConstants.TYPES[NATURALARMOR], _naturalModifier);
		_acModifier.put(EffectConstants.TYPES[DEFLECTION], _deflectionModifier);
		_acModifier.put(EffectConstants.TYPES[LUCK], _luckModifier);
		_acModifier.put(EffectConstants.TYPES[DODGE], _dodgeModifier);
		_acModifier.put(EffectConstants.TYPES[UNNAMED], _unnamedModifier);
		_acModifier.put(EffectConstants.TYPES[CUSTOMAC1], _customModifier[0]);
		_acModifier.put(EffectConstants.TYPES[CUSTOMAC2], _customModifier[1]);
		_acModifier.put(EffectConstants.TYPES[CUSTOMAC3], _customModifier[2]);
	}

	public Map<String, EffectScoreModifier> getACModifiers(){
		return _acModifier;
	}
	
	/**
	 * Puts any key, so it can add entries beyond the built-in types; the typed fields stay as they
	 * were, but the typed getters read the new entry.
	 */
	public void setModifier(String target, EffectScoreModifier modifier){
		_acModifier.put(target, modifier);
	}
	
	/**
	 * Reads the map rather than the field, so it reflects setModifier; the other typed getters
	 * follow the same pattern.
	 */
	public EffectScoreModifier getArmorModifier(){
		try{
			return _acModifier.get(EffectConstants.TYPES[ARMOR]);
		}catch (Exception e){
			return _armorModifier;
		}
	}

	/**
	 * Keeps field and map in step; the other typed setters do the same for their own type.
	 */
	public void setArmorModifier(EffectScoreModifier modifier){
		_armorModifier = modifier;
		_acModifier.put(EffectConstants.TYPES[ARMOR], modifier);
	}

	public EffectScoreModifier getShieldModifier(){
		try{
			return _acModifier.get(EffectConstants.TYPES[SHIELD]);
		}catch (Exception e){
			return _shieldModifier;
		}
	}

	public void setShieldModifier(EffectScoreModifier modifier){
		_shieldModifier = modifier;
		_acModifier.put(EffectConstants.TYPES[SHIELD], modifier);
	}

	public EffectScoreModifier getNaturalModifier(){
		try{
			return _acModifier.get(EffectConstants.TYPES[NATURALARMOR]);
		}catch (Exception e){
			return _naturalModifier;
		}
	}

	public void setNaturalModifier(EffectScoreModifier modifier){
		_naturalModifier = modifier;
		_acModifier.put(EffectConstants.TYPES[NATURALARMOR], modifier);
	}

	public EffectScoreModifier getDeflectionModifier(){
		try{
			return _acModifier.get(EffectConstants.TYPES[DEFLECTION]);
		}catch (Exception e){
			return _deflectionModifier;
		}
	}

	public void setDeflectionModifier(EffectScoreModifier modifier){
		_deflectionModifier = modifier;
		_acModifier.put(EffectConstants.TYPES[DEFLECTION], modifier);
	}

	public EffectScoreModifier getLuckModifier(){
		try{
			return _acModifier.get(EffectConstants.TYPES[LUCK]);
		}catch (Exception e){
			return _luckModifier;
		}
	}

	public void setLuckModifier(EffectScoreModifier modifier){
		_luckModifier = modifier;
		_acModifier.put(EffectConstants.TYPES[LUCK], modifier);
	}

	public EffectScoreModifier getDodgeModifier(){
		try{
			return _acModifier.get(EffectConstants.TYPES[DODGE]);
		}catch (Exception e){
			return _dodgeModifier;
		}
	}

	public void setDodgeModifier(EffectScoreModifier modifier){
		_dodgeModifier = modifier;
		_acModifier.put(EffectConstants.TYPES[DODGE], modifier);
	}

	public EffectScoreModifier getUnnamedModifier(){
		try{
			return _acModifier.get(EffectConstants.TYPES[UNNAMED]);
		}catch (Exception e){
			return _unnamedModifier;
		}
	}

	public void setUnnamedModifier(EffectScoreModifier modifier){
		_unnamedModifier = modifier;
		_acModifier.put(EffectConstants.TYPES[UNNAMED], modifier);
	}
	
	/**
	 * Queries the rules on each call; if that lookup throws, the list stays empty and the result
	 * has three slots. The first three slots come from the map's custom type labels and later ones
	 * are looked up by the rule names; if building the array throws, the stored _customModifier
	 * array is returned instead.
	 */
	public EffectScoreModifier[] getCustomModifier(){ 
		ArrayList<String> rulesCustomAC = new ArrayList<String>();
		
		try{
			rulesCustomAC = (ArrayList<String>) Rules.getInstance().getFieldValue("Rules.AC.CUSTOM_AC");
		}catch(Exception e){}
		
		try{
			EffectScoreModifier[] custom = new EffectScoreModifier[3 + rulesCustomAC.size()];
			
			custom[0] = _acModifier.get(EffectConstants.TYPES[CUSTOMAC1]);
			custom[1] = _acModifier.get(EffectConstants.TYPES[CUSTOMAC2]);
			custom[2] = _acModifier.get(EffectConstants.TYPES[CUSTOMAC3]);
			
			for(int i = 1; i <= rulesCustomAC.size(); i++)
			{
				custom[2 + i] = _acModifier.get(rulesCustomAC.get(i));
			}
			return custom;
		}catch (Exception e){
			return _customModifier;
		}
	}
	
	/**
	 * The array is always replaced. The CUSTOMAC map entries are set from the first three slots
	 * when the array has them.
	 */
	public void setCustomModifier(EffectScoreModifier[] custom){
		// A null argument clears the array but leaves the map entries. A shorter array fills the
		// map until the missing index throws: with two slots, the first two custom labels are
		// updated and the third keeps its old modifier.
		_customModifier = custom;
		if (custom != null)
		{
			try {
				_acModifier.put(EffectConstants.TYPES[CUSTOMAC1], custom[0]);
				_acModifier.put(EffectConstants.TYPES[CUSTOMAC2], custom[1]);
				_acModifier.put(EffectConstants.TYPES[CUSTOMAC3], custom[2]);
			} catch (Exception e) {
				//It's OK.  There's no custom modifiers yet.  Leave the modifier put commands out of it.
			}
		}
	}
	
	public Map<String, EffectScoreModifier> getAllModifiers(){
		return _acModifier;
	}
	
	/**
	 * Fixed order: armor, shield, natural, deflection, luck, dodge, unnamed, then custom slots;
	 * parts with empty text are skipped and a pipe goes only between parts. If only armor gives
	 * text a and dodge gives text b, the result is ACARMOR:a|ACDODGE:b.
	 */
	public String toString() {
		String returnString = "";
		String returnStringPart;
		
		returnStringPart = getArmorModifier().toString();
		if (returnStringPart.length() != 0)
			returnString += "ACARMOR:" + returnStringPart ;
		
		returnStringPart = getShieldModifier().toString();
		if (returnStringPart.length() != 0)
		{
			if (returnString.length() > 0)
				returnString += '|';
			returnString += "ACSHIELD:" + returnStringPart ;
		}
		
		returnStringPart = getNaturalModifier().toString();
		if (returnStringPart.length() != 0)
		{
			if (returnString.length() > 0)
				returnString += '|';
			returnString += "ACNATURAL:" + returnStringPart ;
		}

		returnStringPart = getDeflectionModifier().toString();
		if (returnStringPart.length() != 0)
		{
			if (returnString.length() > 0)
				returnString += '|';
			returnString += "ACDEFLECT:" + returnStringPart ;
		}

		returnStringPart = getLuckModifier().toString();
		if (returnStringPart.length() != 0)
		{
			if (returnString.length() > 0)
				returnString += '|';
			returnString += "ACLUCK:" + returnStringPart ;
		}

		returnStringPart = getDodgeModifier().toString();
		if (returnStringPart.length() != 0)
		{
			if (returnString.length() > 0)
				returnString += '|';
			returnString += "ACDODGE:" + returnStringPart ;
		}

		returnStringPart = getUnnamedModifier().toString();
		if (returnStringPart.length() != 0)
		{
			if (returnString.length() > 0)
				returnString += '|';
			returnString += "ACUNNAMED:" + returnStringPart ;
		}
		
		EffectScoreModifier[] custom = getCustomModifier();
		for(int i = 0; i < custom.length; i++)
		{
			returnStringPart = custom[i].toString();
			if (returnStringPart.length() != 0)
			{
				if (returnString.length() > 0)
					returnString += '|';
				// Custom parts are numbered by array index, so ACCUSTOM0 is the first slot.
				returnString += "ACCUSTOM" + Integer.toString(i) + ":" + returnStringPart;
			}
		}
		
		return returnString;
	}
}
