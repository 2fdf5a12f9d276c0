/*
 * Pairs a saved effect's display name with the spell effect template that holds its settings; the
 * older separate modifiers field is kept only as a pass-through into that template.
 */
package com.calsatro.d20.common.game.effect;

import com.calsatro.d20.common.game.spell.SpellEffectTemplate;

public class SavedEffectModel {

	private String _name;
	
	@Deprecated private EffectModifiers _modifiers;
	private SpellEffectTemplate _effect;
	
	public SavedEffectModel(String name, SpellEffectTemplate effect) {
		_name = name;
		_modifiers = null;
		_effect = effect;
	}
	
	public String toString(){
		return "Effect "+_name;
	}
	
	@Deprecated
	public SavedEffectModel() {
		_effect = SpellEffectTemplate.buildDefault();
	}
	
	@Deprecated
	public EffectModifiers getModifiers() {
		return _modifiers;
	}
	
	public String getName() {
		return _name;
	}
	
	/**
	 * A non-null argument is pushed into the effect template and the field stays null; a null
	 * argument changes nothing.
	 */
	@Deprecated
	public void setModifiers(EffectModifiers modifiers) {
		if(null!=modifiers) {
			_effect.setEffectModifiers(modifiers);
			_modifiers=null;
		}
	}
	
	public void setName(String _name) {
		this._name = _name;
	}
	
	public SpellEffectTemplate getEffect() {
		return _effect;
	}
	
	public void setEffect(SpellEffectTemplate effect) {
		this._effect = effect;
	}

}
