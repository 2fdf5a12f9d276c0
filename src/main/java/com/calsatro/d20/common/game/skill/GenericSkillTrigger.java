/*
 * Models a skill as a FeatureTrigger of type Skill that carries an ability index, use counts,
 * descriptions and an attached GenericSkill, kept in step by the syncFromSkill and syncToSkill
 * methods. Constructors reject names containing reserved characters, and init fills missing fields
 * with defaults before deriving a lookup key from level, name and source. The long description is
 * held both as a string and as a UTF-16 byte array, and the array is preferred on read. Triggers
 * are ordered by level, ability, source, skill group and then name.
 */
package com.calsatro.d20.common.game.skill;

import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.calsatro.common.ObjectLibrary;
import com.calsatro.d20.common.creature.SpecialAbility;
import com.calsatro.d20.common.game.trait.GenericTrait;
import com.calsatro.d20.common.game.trait.TraitMalformedException;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class GenericSkillTrigger
		extends FeatureTrigger
		implements Comparable, Serializable {
	/**
	 * Characters forbidden in trigger names; each constructor that takes a name throws
	 * TraitMalformedException on the first one found.
	 */
	public static final char[] RESERVED = {'~', ';'};
	public static final String DELIMITER = "|";
	public static final String FEATURES = "Features";
	public static final String SKILLS = "Skills";
	public static final byte NIL = -1;
	public static final byte NONE = 0;
	public static final byte NA = NONE + 1;
	public static final String USE_TEXT[] = {
			"-", "N/A"
	};
	public static final String TYPE_SKILL = "Skill";
	private static final long serialVersionUID = 2558783513662609824L;

	public String _key;

	public GenericSkill _skill;

	public byte _ability;
	public SpecialAbility _action;
	public String _longDesc;
	public String _shortDesc;
	/**
	 * Second copy of the long description in UTF-16; when it is non-empty it overrides _longDesc
	 * in getLongDescription.
	 */
	public byte[] _longDescByteArray;

	/**
	 * Use counts; values at or below -1 mean unset and are reported as 0 by the getters.
	 */
	public byte _availableUses;
	public byte _maxUses;
	public String _useType;


	public GenericSkillTrigger() {
	}

	/**
	 * uses, when given, needs at least two entries: index 0 is available uses and index 1 the
	 * maximum. A null useType, shortDesc or longDesc falls back to '-' or an empty string, the tab
	 * mirrors the source, and the attached skill receives only the name and ability.
	 */
	public GenericSkillTrigger(SpecialAbility action, byte ability, String source, String name, byte uses[], String useType, String shortDesc, String longDesc)
			throws TraitMalformedException {
		for (int i = 0; i < RESERVED.length; i++) {
			if (name.indexOf(RESERVED[i]) != -1) {
				throw new TraitMalformedException(name, RESERVED[i]);
			}
		}

		this._action = action;
		this._ability = ability;
		this.level = 0; // default for skills
		this.source = source;
		this.tab = source;
		this.name = name;
		if (null != uses) {
			this._availableUses = uses[0];
			this._maxUses = uses[1];
		}
		if (null == this._useType) {
			if (null == useType) {
				this._useType = USE_TEXT[NONE];
			} else {
				this._useType = useType;
			}
		}
		if (null == this._shortDesc) {
			if (null == shortDesc) {
				this._shortDesc = "";
			} else {
				this._shortDesc = shortDesc;
			}
		}
		if (null == this._longDesc) {
			if (null == longDesc) {
				this._longDesc = "";
			} else {
				this._longDesc = longDesc;
			}
		}
		this._skill = new GenericSkill();
		this._skill.setName(name);
		this._skill.setAbility(ability);

	}

	/**
	 * Sets only name, ability, level and source, then lets init supply every other default and the
	 * key; a negative ability becomes 3 there.
	 */
	public GenericSkillTrigger(String name, byte ability, String source)
			throws TraitMalformedException {
		for (int i = 0; i < RESERVED.length; i++) {
			if (name.indexOf(RESERVED[i]) != -1) {
				throw new TraitMalformedException(name, RESERVED[i]);
			}
		}

		this._action = null;
		this._ability = ability;
		this.name = name;
		this.level = 0; // default for skills
		this.source = source;

		init();
	}

	/**
	 * The byte ability starts at 0 here, so init keeps it instead of substituting 3, and a null
	 * source becomes 'General'.
	 */
	public GenericSkillTrigger(String name) throws TraitMalformedException {
		for (int i = 0; i < RESERVED.length; i++) {
			if (name.indexOf(RESERVED[i]) != -1) {
				throw new TraitMalformedException(name, RESERVED[i]);
			}
		}

		this._action = null;
		this.name = name;

		init();
	}

	/**
	 * Returns a new LinkedHashMap that iterates in ascending value order; Collections.sort is
	 * stable, so entries with equal values keep the input map's order.
	 */
	public static <K, V extends Comparable<? super V>> Map<K, V>
	sortByValue(Map<K, V> map) {
		List<Map.Entry<K, V>> list = new LinkedList<Map.Entry<K, V>>(map.entrySet());
		Collections.sort(list, new Comparator<Map.Entry<K, V>>() {
			public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
				return (o1.getValue()).compareTo(o2.getValue());
			}
		});

		Map<K, V> result = new LinkedHashMap<K, V>();
		for (Map.Entry<K, V> entry : list) {
			result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}

	/**
	 * Concatenates the level, the lowercased name and the lowercased source with no separator, and
	 * also stores the result on the trigger: level 0, name 'Climb' and source 'General' give
	 * '0climbgeneral'. A null name throws.
	 */
	public static String makeKey(GenericSkillTrigger t) {
		String key = "";
		key += t.getLevel();
		key += t.getName().toLowerCase();
		key += (t.getSource() != null ? t.getSource().toLowerCase() : "");
		t.setKey(key);
		return key;
	}

	/**
	 * Copies crucial data from 'trigger' to 'this'.
	 */
	public void syncPropertiesFrom(FeatureTrigger trigger) {
		// The base class copies its shared properties first; the skill fields are copied only when
		// the source is also a GenericSkillTrigger, and the trigger is marked synchronized in
		// either case.
		super.syncPropertiesFrom(trigger);
		if (trigger instanceof GenericSkillTrigger) {
			GenericSkillTrigger skill = (GenericSkillTrigger) trigger;
			setLongDescription(skill.getLongDescription());
			setAbility(skill.getAbility());
			setLevel(skill.getLevel());
			setShortDescription(skill.getShortDescription());
		}
		setSynchronized();
	}

	/**
	 * Only fills fields that are still null or out of range, so it can run after a constructor has
	 * set some of them; makeKey runs last so the key sees the final level, name and source.
	 */
	public void init() {
		if (null == this._action) {
			this._action = new SpecialAbility();
		}
		if (null == this.name) {
			this.name = "Name";
		}
		if (this.level == 0) {
			this.level = 0;
		}
		if (this._ability < 0) {
			this._ability = 3;
		}
		if (null == this.source) {
			this.source = "General";
		}
		if (null == this._shortDesc) {
			this._shortDesc = "";
		}
		if (null == this._longDesc) {
			this._longDesc = "";
		}
		if (null == this._useType) {
			this._useType = USE_TEXT[NONE];
		}
		if (this._availableUses <= -1) {
			this._availableUses = -1;
		}
		if (this._maxUses <= -1) {
			this._maxUses = -1;
		}
		makeKey(this);
	}

	public String getShortDescription() {
		return _shortDesc;
	}

	public void setShortDescription(String description) {
		this._shortDesc = description;
	}

	/**
	 * The byte array wins whenever it is non-empty, so a value set through
	 * setLongDescriptionByteArray hides a differing _longDesc.
	 */
	public String getLongDescription() {
		if (this._longDescByteArray != null && this._longDescByteArray.length > 0)
			return new String(this._longDescByteArray, StandardCharsets.UTF_16);
		else
			return this._longDesc;
	}

	/**
	 * A null description is ignored; otherwise the string and its UTF-16 byte form are both
	 * replaced, keeping the two in step.
	 */
	public void setLongDescription(String description) {
		if (description != null) {
			this._longDesc = description;
			this.setLongDescriptionByteArray(this._longDesc.getBytes(StandardCharsets.UTF_16));
		}
	}

	public byte[] getLongDescriptionByteArray() {
		if (this._longDescByteArray == null) this._longDescByteArray = new byte[0];
		return this._longDescByteArray;
	}

	public void setLongDescriptionByteArray(byte[] byteArray) {
		if (this._longDescByteArray == null) this._longDescByteArray = new byte[0];
		this._longDescByteArray = byteArray;
	}

	public SpecialAbility getAction() {
		return _action;
	}

	public void setAction(SpecialAbility action) {
		this._action = action;
	}

	public void setLevel(byte level) {
		this.level = level;
	}

	/**
	 * A null skill builds a fresh one from this trigger's name and source; a given skill is
	 * adopted, and its name and group overwrite this trigger's name and source.
	 */
	public void setSkill(GenericSkill skill) {
		if (skill == null) {
			this._skill = new GenericSkill();
			this._skill.setName(name);
			this._skill.setGroup(getSource());
		} else {
			this._skill = skill;
			setName(skill.getName());
			setSource(skill.getGroup());
		}
	}

	public GenericSkill getSkill() {
		return _skill;
	}

	public void setAbility(byte ability) {
		this._ability = ability;
	}

	public byte getAbility() {
		return this._ability;
	}

	public byte getMaxUses() {
		if (this._maxUses <= -1) {
			return 0;
		}
		return this._maxUses;
	}

	public void setMaxUses(byte _maxUses) {
		this._maxUses = _maxUses;
	}

	public byte getAvailableUses() {
		if (this._availableUses <= -1) {
			return 0;
		}
		return this._availableUses;
	}

	public void setAvailableUses(byte _availableUses) {
		this._availableUses = _availableUses;
	}

	/**
	 * A null use type, or 'none' in any case, gives '-'; 'at will' in any case returns the type
	 * alone. Otherwise the raw counts are shown: 2 available, 3 max and type 'per day' give '2/3
	 * per day', and unset counts show as -1.
	 */
	public String getUses() {
		if (null != _useType
				&& !_useType.equalsIgnoreCase("none")) {
			String avail = "";
			String max = "";
			String type = "";
			avail = String.valueOf(_availableUses);
			max = String.valueOf(_maxUses);
			type = this._useType;
			if (type.toLowerCase().equals("at will".toLowerCase())) {
				return type;
			} else {
				return "" + avail + "/" + max + " " + type;
			}

		} else {
			return USE_TEXT[NONE];
		}

	}

	public void setUses(byte uses[]) {
		setUses(uses[0], uses[1]);
	}

	public void setUses(byte available, byte maximum) {
		this._availableUses = available;
		this._maxUses = maximum;
	}

	public String getUseType() {
		return this._useType;
	}

	public void setUseType(String useType) {
		this._useType = useType;

	}

	public String getKey() {
		return this._key;
	}

	public void setKey(String key) {
		this._key = key;
	}

	/**
	 * A null argument keeps the currently attached skill, which must then be non-null; the skill's
	 * long description feeds both the generic description and the long description.
	 */
	public void syncFromSkill(GenericSkill skill) {
		if (null != skill) {
			this._skill = skill;
		}
		this.setName(this._skill.getName());
		this.setSource(this._skill.getGroup());
		this.setDescription(this._skill.getLongDescription()); // TODO: Which description?
		this.setLongDescription(this._skill.getLongDescription());
		this.setShortDescription(this._skill.getShortDescription());
		this.setAbility(this._skill.getAbility());
	}

	/**
	 * Wraps the template's name, ability and group in a new GenericSkill, then copies from it
	 * through the other overload.
	 */
	public void syncFromSkill(GenericSkillTemplate skill) {
		this._skill =
				new GenericSkill(skill.getName(), skill.getAbility(), skill.getGroup());
		this.syncFromSkill(this._skill);
	}

	public void syncSkill() {
		syncToSkill(this._skill);
	}

	/**
	 * A null argument does nothing; otherwise the trigger's name, source, ability and descriptions
	 * are written into the attached skill.
	 */
	public void syncToSkill(GenericSkill skill) {
		if (null == skill) {
			return;
		}
		this._skill.setName(this.getName());
		this._skill.setGroup(this.getSource());
		this._skill.setAbility(this.getAbility());
		this._skill.setLongDescription(this.getLongDescription());
		this._skill.setShortDescription(this.getShortDescription());
	}

	/**
	 * Each tie-breaker is reached only when the previous key is equal: level 1 against level 0
	 * returns 1 before ability or name are looked at. Arguments that are not triggers compare as
	 * equal.
	 */
	public int compareTo(Object o) {
		if (o instanceof GenericSkillTrigger) {
			GenericSkillTrigger otherSkill = (GenericSkillTrigger) o;
			if (this.level != otherSkill.level) {
				return this.level - otherSkill.level;
			} else if (this._ability != otherSkill._ability) {
				return this._ability - otherSkill._ability;
			} else if (this.source != otherSkill.getSource()) {
				return this.source.compareTo(otherSkill.getSource());
			} else if (this._skill != null && otherSkill._skill != null
					&& this._skill.getGroup() != otherSkill._skill.getGroup()) {
				return this._skill.getGroup().compareTo(otherSkill._skill.getGroup());
			}
			return this.name.compareTo(otherSkill.name);
		}

		return 0;
	}

	@Override
	public String getType() {
		return TYPE_SKILL;
	}

	/**
	 * True as soon as this trigger has a higher level or a longer name, short description or long
	 * description than the other; if none of the four is larger the result is false.
	 */
	public boolean greaterThan(Object o) {
		if (this == o) return false;
		if (!(o instanceof GenericSkillTrigger)) return false;

		GenericSkillTrigger skill = (GenericSkillTrigger) o;
		if (this.level > skill.level) {
			return true;
		}
		if (null != this.name
				&& this.name.length() > skill.getName().length()) {
			return true;
		}
		if (null != this._shortDesc
				&& this._shortDesc.length() > skill.getShortDescription().length()) {
			return true;
		}
		if (null != this._longDesc
				&& this._longDesc.length() > skill.getLongDescription().length()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// An exact class match is required, so a subclass instance never equals a plain
		// GenericSkillTrigger; _availableUses, _ability and _useType are not compared.
		if (o == null || this.getClass() != o.getClass()) return false;
		if (!super.equals(o)) return false;


		GenericSkillTrigger that = (GenericSkillTrigger) o;
		if (this.name != null ? !this.name.equals(that.name) : that.name != null) return false;
		if (this._maxUses != that._maxUses) return false;
		if (this._key != null ? !this._key.equals(that._key) : that._key != null)
			return false;
		if (this._skill != null ? !this._skill.equals(that._skill) : that._skill != null)
			return false;
		if (this._action != null ? !this._action.equals(that._action) : that._action != null)
			return false;
		if (this._longDesc != null ? !this._longDesc.equals(that._longDesc) : that._longDesc != null)
			return false;
		return this._shortDesc != null ? this._shortDesc.equals(that._shortDesc) : that._shortDesc == null;

	}

	@Override
	public int hashCode() {
		int result = super.hashCode();
		result = 31 * result + (this._key != null ? this._key.hashCode() : 0);
		result = 31 * result + (this._skill != null ? this._skill.hashCode() : 0);
		result = 31 * result + (this._action != null ? this._action.hashCode() : 0);
		result = 31 * result + (this._longDesc != null ? this._longDesc.hashCode() : 0);
		result = 31 * result + (this._shortDesc != null ? this._shortDesc.hashCode() : 0);
		result = 31 * result + this._maxUses;
		return result;
	}

	/**
	 * The copy comes from ObjectLibrary.deepCloneUsingSerialization and is then given a new random
	 * UUID string as its id.
	 */
	public GenericSkillTrigger makeCopy() {
		GenericSkillTrigger copy = ObjectLibrary.deepCloneUsingSerialization(this);
		copy.setId(UUID.randomUUID().toString());
		return copy;
	}

	public static class ByNameComparator implements Comparator<GenericSkillTrigger> {
		@Override
		public int compare(GenericSkillTrigger o1, GenericSkillTrigger o2) {
			return o1.getName().compareToIgnoreCase(o2.getName());
		}
	}
}
