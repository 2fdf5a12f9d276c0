/*
 * Describes a skill by name, ability index and group, either set directly or parsed from a
 * pipe-delimited text line, and turns it into a GenericSkill through spawn. Ability names in the
 * line are matched against the Rules ability name list to get a byte index, and toString maps that
 * index back to a name through Rules. Equality and hashing cover all three fields, while ordering
 * compares names only.
 */
package com.calsatro.d20.common.game.skill;

import com.calsatro.d20.common.Rules;

import java.io.Serializable;
import java.util.StringTokenizer;

public class GenericSkillTemplate
		implements Comparable, Serializable {
	private static final long serialVersionUID = -7713916875691058555L;

	public static final String DELIMITER = "|";

	private String name;

	private byte _ability;

	private String _group;

	/**
	 * Deserializer
	 */
	public GenericSkillTemplate(String encoded)
			throws MalformedSkillException {
		// Expects 'name|ability|group'; the name is kept untrimmed while the group is trimmed.
		// StringTokenizer drops empty tokens, so in 'Climb||Athletics' the ability token is
		// 'Athletics' and the group stays null.
		StringTokenizer sToke =
				new StringTokenizer(encoded, GenericSkillTemplate.DELIMITER);

		// An empty or all-delimiter line has no first token, so nextToken throws and the failure
		// is reported as MalformedSkillException.
		try {
			setName(sToke.nextToken());
		} catch (Exception e) {
			throw new MalformedSkillException("Aborted because encoded missing first token (Name)");
		}

		if (sToke.hasMoreTokens()) {
			setAbility(decodeAbility(sToke.nextToken()));
		}
		if (sToke.hasMoreTokens()) {
			setGroup(sToke.nextToken().trim());
		}
	}

	public GenericSkill spawn() {
		return new GenericSkill(this.name, this._ability, this._group);
	}

	/**
	 * Returns the index of the first ability name that matches ignoring case, or -127 when none
	 * does; if the Rules lookup fails the list stays empty, which also yields -127.
	 */
	protected byte decodeAbility(String ability) {
		String names[] = new String[0];
		try {
			names =
					(String[]) Rules.getInstance().getFieldValue("Rules.Ability.NAMES");
		} catch (Exception e) {
			e.printStackTrace();
		}

		for (byte i = 0; i < names.length; i++) {
			if (names[i].equalsIgnoreCase(ability)) {
				return i;
			}
		}

		return -127;
	}

	protected GenericSkillTemplate() {
		this.name = "?";
		this._ability = -127;
	}

	public GenericSkillTemplate(String name, byte ability, String group) {
		this.name = name;
		this._ability = ability;
		this._group = group;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setAbility(byte ability) {
		this._ability = ability;
	}

	public byte getAbility() {
		return this._ability;
	}

	public void setGroup(String group) {
		this._group = group;
	}

	public String getGroup() {
		return this._group;
	}

	public String toString() {

		// If the Rules call fails the ability part stays empty, giving for example 'Climb ()'.
		String abil = "";
		try {
			abil = (String)
					Rules.getInstance().invokeMethod("Rules.Ability.getName", this._ability);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return this.name + " (" + abil + ")";
	}

	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof GenericSkillTemplate)) return false;

		GenericSkillTemplate that = (GenericSkillTemplate) o;

		if (this._ability != that._ability) return false;
		if (this.name != null ? !this.name.equals(that.name) : that.name != null)
			return false;
		return this._group != null ? this._group.equals(that._group) : that._group == null;

	}

	public int hashCode() {
		int result = this.name != null ? this.name.hashCode() : 0;
		result = 31 * result + this._ability;
		result = 31 * result + (this._group != null ? this._group.hashCode() : 0);
		return result;
	}

	/**
	 * Orders by name only; anything that is not a template compares as 0.
	 */
	@Override
	public int compareTo(Object o) {
		if (o instanceof GenericSkillTemplate)
			return this.name.compareTo(((GenericSkillTemplate) o).name);

		return 0;
	}

}
