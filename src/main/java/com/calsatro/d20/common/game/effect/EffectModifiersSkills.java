/*
 * Keeps one score modifier per skill name in a hash map, so storing a second modifier under the
 * same skill replaces the first. Callers read single entries by name or ask for the sorted list of
 * skills that currently have a modifier.
 */
package com.calsatro.d20.common.game.effect;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EffectModifiersSkills implements EffectConstants, Serializable {

	private static final long serialVersionUID = -2474266838964748826L;
	

	public static final String ALL_SKILLS = "All Skills";
	
	private Map<String, EffectScoreModifier> _map;
	
	public EffectModifiersSkills(){
		_map = new HashMap<String, EffectScoreModifier>();
	}
	
	public EffectScoreModifier peekModifier(final String skill) {
		return _map.get(skill);
	}

	/**
	 * A modifier without a name takes the skill key as its name.
	 */
	public void pokeModifier(final String skill, EffectScoreModifier modifier) {
		if(modifier.getName()==null || modifier.getName().isEmpty()) {
			modifier.setName(skill);
		}
		
		_map.put(skill, modifier);
	}

	public void clear() {
		_map.clear();
	}

	/**
	 * Returns a new list sorted in case-sensitive String order; the map itself is untouched.
	 */
	public List<String> peekModifiedSkills() {
		List<String> list = new ArrayList<String>(_map.keySet());
		Collections.sort(list);
		return list;
	}
	
	@Deprecated
	public Map<String, EffectScoreModifier> getMap() {
		return _map;
	}

	@Deprecated
	public void setMap(Map<String, EffectScoreModifier> map) {
		this._map = map;
	}
	
}
