/*
 * Key-value store for an app's preferences, seeded with defaults in the constructor. Typed readers
 * fall back on defaults or rebuild missing objects, and loadAddOnPrefsFromRules adds the keys
 * declared by the active rules class. Reading a file goes through setPreferences, which lays the
 * stored values over the defaults. Writing reads the whole map through getPreferences.
 */
package com.calsatro.d20.common.options;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.Rules;

import java.awt.Color;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * Preferences of one app, each value stored by string key. A missing boolean reads as false and a
 * missing object as null. The model is written as XML through its one bean property, the map; on
 * reading, the stored values are laid over the defaults the constructor assigned, so keys added
 * since the file was written keep their defaults.
 */
public abstract class D20PreferencesModel {

	public static final String KEY_UNITS = "units";
	public static final String KEY_FAST_SKILLS = "fastSkills";
	public static final String KEY_SHOW_TOOLTIPS = "showTooltips";
	public static final String KEY_SHOW_CREATURE_ID = "showCreatureID";
	public static final String KEY_COUNT_EXTRA = "countExtra";
	public static final String KEY_PATHS = "paths";
	public static final String KEY_TEMPLATE_ALPHA = "Template Alpha";
	public static final String KEY_TEMPLATE_COLOR = "Template Color";

	/**
	 * Name of the nested class of a rules class whose public static fields are the preferences that
	 * rules add; see loadAddOnPrefsFromRules.
	 */
	public static final String ADD_ON_PREFERENCES = "Preferences";

	/**
	 * The one store behind every accessor; getPreferences hands out this instance itself, not a
	 * copy.
	 */
	private HashMap<String, Object> _preferences = new HashMap<String, Object>();

	protected D20PreferencesModel() {
		assignObject(KEY_UNITS, new D20PreferenceModel_Units());
		assignObject(KEY_FAST_SKILLS, new D20PreferenceModel_FastSkills());
		assignBoolean(KEY_SHOW_TOOLTIPS, true);
		assignBoolean(KEY_SHOW_CREATURE_ID, false);
		assignBoolean(KEY_COUNT_EXTRA, true);
		// The map template console reads both without a null check; 63 is its first opacity, 25%.
		assignObject(KEY_TEMPLATE_ALPHA, Integer.valueOf(63));
		assignObject(KEY_TEMPLATE_COLOR, Color.RED);
	}

	public boolean accessBoolean(String key) {
		return accessBoolean(key, false);
	}

	/**
	 * A value that is missing or not a Boolean gives the default.
	 */
	public boolean accessBoolean(String key, boolean defaultValue) {
		Object value = _preferences.get(key);
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue();
		return defaultValue;
	}

	public void assignBoolean(String key, boolean value) {
		_preferences.put(key, Boolean.valueOf(value));
	}

	public Object accessObject(String key) {
		return _preferences.get(key);
	}

	/**
	 * A null value removes the key.
	 */
	public void assignObject(String key, Object value) {
		if (null == value)
			_preferences.remove(key);
		else
			_preferences.put(key, value);
	}

	public D20PreferenceModel_Units accessUnits() {
		Object units = accessObject(KEY_UNITS);
		// A missing entry, or one of another type, is replaced by a fresh default and stored, so
		// later calls return that same instance.
		if (!(units instanceof D20PreferenceModel_Units)) {
			units = new D20PreferenceModel_Units();
			assignObject(KEY_UNITS, units);
		}
		return (D20PreferenceModel_Units) units;
	}

	public D20PreferenceModel_FastSkills accessFastSkills() {
		Object skills = accessObject(KEY_FAST_SKILLS);
		// The same repair as in accessUnits, for the fast-skills settings.
		if (!(skills instanceof D20PreferenceModel_FastSkills)) {
			skills = new D20PreferenceModel_FastSkills();
			assignObject(KEY_FAST_SKILLS, skills);
		}
		return (D20PreferenceModel_FastSkills) skills;
	}

	/**
	 * The active rules class may declare a nested class named "Preferences"; each public static
	 * field of it is a preference those rules add, under the field's name. A value the user already
	 * holds is kept; only missing keys take the rules' default. Rules without such a class add
	 * nothing.
	 */
	public void loadAddOnPrefsFromRules() {
		Class<?> rules = Rules.getInstance().rulesClass;
		// With no rules class set, there is nothing to scan.
		if (null == rules)
			return;
		for (Class<?> nested : rules.getDeclaredClasses()) {
			if (!ADD_ON_PREFERENCES.equals(nested.getSimpleName()))
				continue;
			for (Field field : nested.getFields()) {
				// getFields lists public fields only, inherited ones included; keys already
				// present, from the file or the constructor, are skipped so the user's value wins.
				if (!Modifier.isStatic(field.getModifiers()) || _preferences.containsKey(field.getName()))
					continue;
				try {
					// Static fields are read with a null target; a null value is not stored, since
					// assignObject drops it, so the key stays missing.
					assignObject(field.getName(), field.get(null));
				} catch (Exception e) {
					LoggingManager.warn(D20PreferencesModel.class, "Failed to read add-on preference " + field.getName(), e);
				}
			}
		}
	}

	/**
	 * Bean property written to the preferences file.
	 */
	@Deprecated
	public HashMap<String, Object> getPreferences() {
		return _preferences;
	}

	/**
	 * Bean property read from the preferences file: the stored values replace the defaults key by
	 * key.
	 */
	@Deprecated
	public void setPreferences(HashMap<String, Object> preferences) {
		// A key absent from the file keeps its constructor default; a null map leaves every value
		// as it is.
		if (null != preferences)
			_preferences.putAll(preferences);
	}
}
