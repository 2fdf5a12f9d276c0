/*
 * Holds per-round feature deltas in a three-level map (group, target, type) plus a list of status
 * names. getGroup creates group maps on demand so callers can write into them, while sumTarget,
 * getACMods and getMaxDex only read and add up the types under a target. The getters return the
 * live map and list, so a caller's changes show here directly.
 */
package com.calsatro.d20.common.creature;

import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.rules.Constants_ArmorClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * What features currently do to a creature, as deltas keyed by modify group, then modify target,
 * then modify type, such as "AC" / "Dodge" / "Dodge" = 1; and the statuses they give.
 */
public class CreatureTemplateModifiers implements Serializable, Constants_ArmorClass {
	private static final long serialVersionUID = -2208734036779546913L;

	public static final String GROUP_AC = "AC";

	public static final String TARGET_MAX_DEX = "Max Dex";

	private Map<String, Map<String, Map<String, Integer>>> _effectsImpactedDeltaPerRound = new HashMap<String, Map<String, Map<String, Integer>>>();

	private ArrayList<String> _status = new ArrayList<String>();

	public Map<String, Map<String, Map<String, Integer>>> getEffectsImpactedDeltaPerRound() {
		return _effectsImpactedDeltaPerRound;
	}

	public void setEffectsImpactedDeltaPerRound(Map<String, Map<String, Map<String, Integer>>> deltas) {
		_effectsImpactedDeltaPerRound = deltas;
	}

	/**
	 * The deltas of one group by target; an empty group is made and kept when there is none.
	 */
	public Map<String, Map<String, Integer>> getGroup(String group) {
		Map<String, Map<String, Integer>> targets = _effectsImpactedDeltaPerRound.get(group);
		if (targets == null) {
			targets = new HashMap<String, Map<String, Integer>>();
			_effectsImpactedDeltaPerRound.put(group, targets);
		}
		return targets;
	}

	/**
	 * All types of one target added up, such as 2 + 1 = 3; 0 with none. Target names match in
	 * any case.
	 */
	public int sumTarget(String group, String target) {
		// Uses get rather than getGroup, so reading never adds an empty group.
		Map<String, Map<String, Integer>> targets = _effectsImpactedDeltaPerRound.get(group);
		if (targets == null)
			return 0;
		int sum = 0;
		// Scans every entry instead of a direct get because names match in any case, so "Max Dex"
		// {Armor: 2} and "max dex" {Item: 1} both count, giving 3.
		for (Map.Entry<String, Map<String, Integer>> entry : targets.entrySet())
			if (entry.getKey().equalsIgnoreCase(target) && entry.getValue() != null)
				for (Integer value : entry.getValue().values())
					sum += value == null ? 0 : value;
		return sum;
	}

	/**
	 * The feature deltas of each armor class slot, by the rules' AC names.
	 */
	public byte[] getACMods() {
		byte[] mods = new byte[AC_SLOTS];
		Map<String, Map<String, Integer>> targets = _effectsImpactedDeltaPerRound.get(GROUP_AC);
		if (targets == null)
			return mods;
		for (Map.Entry<String, Map<String, Integer>> entry : targets.entrySet()) {
			// Stays -1 when the name has no AC ID or the call fails, and the range check then
			// skips that target.
			byte slot = -1;
			try {
				slot = (Byte) Rules.getInstance().invokeMethod("Rules.AC.getID", entry.getKey());
			} catch (Exception e) {
				// not an armor class slot
			}
			if (slot >= 0 && slot < mods.length && entry.getValue() != null)
				for (Integer value : entry.getValue().values())
					mods[slot] += value == null ? 0 : value;
		}
		return mods;
	}

	/**
	 * What features add to the highest Dex bonus the armor allows.
	 */
	public short getMaxDex() {
		// The cast keeps only the low 16 bits of sums outside the short range.
		return (short) sumTarget(GROUP_AC, TARGET_MAX_DEX);
	}

	public ArrayList<String> getStatus() {
		return _status;
	}

	public void setStatus(ArrayList<String> status) {
		_status = status;
	}

	public void addStatus(String status) {
		// Keeps each status once, so removeStatus, which drops only the first match, clears it
		// fully unless setStatus supplied duplicates.
		if (!_status.contains(status))
			_status.add(status);
	}

	public void removeStatus(String status) {
		_status.remove(status);
	}
}
