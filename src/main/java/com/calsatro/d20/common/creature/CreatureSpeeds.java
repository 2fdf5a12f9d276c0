/*
 * Holds a creature's speed per movement type in insertion order, plus a separate modifier map, the
 * default type and the type in use. Types start from the rules' movement names, each at 0.
 * accessSpeedAndAllMods adds the entered speed, the modifier, and the bonuses summed from the
 * owner template's Speed group. A feature that switches the type records the earlier one in the
 * previous type, and restoreSpeed brings it back. The owner link is transient, so the template
 * sets it again on every access.
 */
package com.calsatro.d20.common.creature;

import com.calsatro.d20.common.Rules;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A creature's speeds in squares, one per movement type, each with a modifier of its own. The
 * bonuses that features put in the template's "Speed" group come on top. A feature may switch the
 * current type; restoreSpeed goes back to the type used before.
 */
public class CreatureSpeeds implements Serializable {
	private static final long serialVersionUID = -2402806836718052624L;

	public static final String GROUP_SPEED = "Speed";

	/**
	 * Linked maps keep the types in the order they were added, so the rules' order is kept.
	 */
	private Map<String, Integer> _mapSpeed = new LinkedHashMap<String, Integer>();

	private Map<String, Integer> _mapSpeedMod = new LinkedHashMap<String, Integer>();

	/**
	 * The type used for the legacy single speed and when no current type is set.
	 */
	private String _defaultType;

	private String _currentSpeedType;

	/**
	 * Null when no switch is pending; restoreSpeed then leaves the current type as it is.
	 */
	private String _previousType;

	private int _previousSpeed;

	/**
	 * Set by the template each time it hands these speeds out, for the feature bonuses.
	 */
	private transient CreatureTemplate _owner;

	/**
	 * Every movement type of the rules starts with a speed of 0.
	 */
	public CreatureSpeeds() {
		String[] types = fetchTypes();
		// When the rules give no types, "Land" becomes the default type.
		_defaultType = types.length > 0 ? types[0] : "Land";
		_currentSpeedType = _defaultType;
		for (String type : types)
			_mapSpeed.put(type, 0);
		// Makes sure the default type has an entry even when it is not among the rules' types.
		_mapSpeed.putIfAbsent(_defaultType, 0);
	}

	private static String[] fetchTypes() {
		try {
			// Any failure, including a field of the wrong type, gives no types.
			return (String[]) Rules.getInstance().getFieldValue("Rules.MovementType.FULLNAMES");
		} catch (Exception e) {
			return new String[0];
		}
	}

	void assignOwner(CreatureTemplate owner) {
		_owner = owner;
	}

	public Map<String, Integer> getMapSpeed() {
		return _mapSpeed;
	}

	public void setMapSpeed(Map<String, Integer> mapSpeed) {
		_mapSpeed = mapSpeed;
	}

	public Map<String, Integer> getMapSpeedMod() {
		return _mapSpeedMod;
	}

	public void setMapSpeedMod(Map<String, Integer> mapSpeedMod) {
		_mapSpeedMod = mapSpeedMod;
	}

	public String getDefaultType() {
		return _defaultType;
	}

	public void setDefaultType(String defaultType) {
		_defaultType = defaultType;
	}

	public String getCurrentSpeedType() {
		return _currentSpeedType;
	}

	public void setCurrentSpeedType(String currentSpeedType) {
		_currentSpeedType = currentSpeedType;
	}

	public void assignCurrentSpeedType(String type) {
		_currentSpeedType = type;
	}

	public String getPreviousType() {
		return _previousType;
	}

	public void setPreviousType(String previousType) {
		_previousType = previousType;
	}

	public int getPreviousSpeed() {
		return _previousSpeed;
	}

	public void setPreviousSpeed(int previousSpeed) {
		_previousSpeed = previousSpeed;
	}

	/**
	 * Drops a feature's switch of the type: the type used before it comes back.
	 */
	public void restoreSpeed() {
		if (_previousType != null)
			_currentSpeedType = _previousType;
		// Cleared either way, so a second call changes nothing.
		_previousType = null;
	}

	public void assignSpeed(String type, int speed) {
		_mapSpeed.put(type, speed);
	}

	public void assignSpeedMod(String type, int mod) {
		_mapSpeedMod.put(type, mod);
	}

	/**
	 * The speed entered for the type, 0 when none was.
	 */
	public int accessActualSpeed(String type) {
		Integer speed = _mapSpeed.get(type);
		// A type never entered gives 0 rather than null.
		return speed == null ? 0 : speed;
	}

	public int accessBasicMod(String type) {
		Integer mod = _mapSpeedMod.get(type);
		return mod == null ? 0 : mod;
	}

	/**
	 * The sum of every bonus that features gave this type.
	 */
	public int accessFeatureSpeedBonusForType(String type) {
		int bonus = 0;
		// Without an owner, for example before the template has handed these speeds out, the bonus
		// is 0.
		if (_owner != null) {
			// The group is keyed by type, and each type maps its bonus entries to values; null
			// values count as 0. Bonuses of 2 and 1 give 3.
			Map<String, Integer> mods = _owner.getCreatureTemplateModifiers().getGroup(GROUP_SPEED).get(type);
			if (mods != null)
				for (Integer value : mods.values())
					bonus += value == null ? 0 : value;
		}
		return bonus;
	}

	public int accessSpeedAndAllMods(String type) {
		// An entered 6, a modifier of -1 and a feature bonus of 2 give 7.
		return accessActualSpeed(type) + accessBasicMod(type) + accessFeatureSpeedBonusForType(type);
	}

	/**
	 * The single speed older creatures had: that of the default type.
	 */
	public int accessLegacySpeed() {
		return accessActualSpeed(_defaultType);
	}

	public void assignLegacySpeed(Integer speed) {
		// A null speed stores 0.
		assignSpeed(_defaultType, speed == null ? 0 : speed);
	}

	@Override
	public boolean equals(Object o) {
		// Two instances are equal when their speeds, modifiers and current type match; the default
		// and previous types are not compared.
		if (!(o instanceof CreatureSpeeds))
			return false;
		CreatureSpeeds other = (CreatureSpeeds) o;
		return _mapSpeed.equals(other._mapSpeed) && _mapSpeedMod.equals(other._mapSpeedMod)
				&& Objects.equals(_currentSpeedType, other._currentSpeedType);
	}

	@Override
	public int hashCode() {
		// Uses only the two maps, which equal instances share, so it agrees with equals.
		return _mapSpeed.hashCode() * 31 + _mapSpeedMod.hashCode();
	}
}
