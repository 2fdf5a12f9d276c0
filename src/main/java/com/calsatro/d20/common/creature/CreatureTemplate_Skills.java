/*
 * Holds a creature's skills in an array with one skill per name, matched in any case. addSkill and
 * removeSkill build a fresh array each time, so an array handed out earlier by getSkills keeps its
 * old contents.
 */
package com.calsatro.d20.common.creature;

import com.calsatro.d20.common.game.skill.GenericSkill;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The skills of a creature, one per name.
 */
public class CreatureTemplate_Skills implements Serializable {
	private static final long serialVersionUID = 2190564787811062385L;

	private GenericSkill[] _skills = new GenericSkill[0];

	public GenericSkill[] getSkills() {
		return _skills;
	}

	public void setSkills(GenericSkill[] skills) {
		_skills = skills == null ? new GenericSkill[0] : skills;
	}

	/**
	 * The skill of the name in any case, or null.
	 */
	public GenericSkill getSkill(String name) {
		// The first case-insensitive match wins.
		for (GenericSkill skill : _skills)
			if (skill.getName().equalsIgnoreCase(name))
				return skill;
		return null;
	}

	/**
	 * A skill of the same name is replaced.
	 */
	public void addSkill(GenericSkill skill) {
		List<GenericSkill> skills = new ArrayList<GenericSkill>(Arrays.asList(_skills));
		GenericSkill existing = getSkill(skill.getName());
		if (existing != null)
			skills.set(skills.indexOf(existing), skill);
		else
			skills.add(skill);
		_skills = skills.toArray(new GenericSkill[skills.size()]);
	}

	public void removeSkill(GenericSkill skill) {
		List<GenericSkill> skills = new ArrayList<GenericSkill>(Arrays.asList(_skills));
		// Removes by equals, not by name; when nothing matches, the contents stay the same.
		skills.remove(skill);
		_skills = skills.toArray(new GenericSkill[skills.size()]);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CreatureTemplate_Skills && Arrays.equals(_skills, ((CreatureTemplate_Skills) o)._skills);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(_skills);
	}
}
