/*
 * Holds an array of skill names that starts with three defaults. accessSkill and assignSkill index
 * it directly, so any index outside 0..size()-1 throws. setSkills replaces the whole array, and a
 * null argument is logged as severe and replaced by the defaults.
 */
package com.calsatro.d20.common.options;

import com.evrenix.util.LoggingManager;

public class D20PreferenceModel_FastSkills
{
	/**
	 * A fresh array on every call, so instances never share the default storage.
	 */
	private static String[] defineDefaults() {
		return new String[] { "Move Silently",
                "Hide",
                "Tumble" };
	}

	public int size()
	{
		return _skills.length;
	}
	
	public String accessSkill(int index)
	{
		return _skills[index];
	}

	public void assignSkill(int index, String skill)
	{
		_skills[index] = skill;
	}
	
	@Deprecated
	public String[] getSkills() {
		return _skills;
	}

	@Deprecated
	public void setSkills(String[] skillz) {		
		if(null==skillz)
		{
			_skills=defineDefaults();
			LoggingManager.severe(D20PreferenceModel_FastSkills.class, 
					"Corrected unexpected null skills");
		}
		else
			_skills = skillz;
	}

	private String[] _skills=defineDefaults();
}
