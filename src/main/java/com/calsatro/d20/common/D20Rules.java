/*
 * Supplies the d20 game's fixed tables and small rule calculations, grouped into nested classes
 * where a numeric id indexes parallel name and value arrays. Out-of-range ids fall back to a
 * default name or value instead of throwing. The creature calculations (ability scores, saves,
 * BAB) hand off to CreatureTemplate, while HP, AC, critical damage and durations are worked out
 * here. The static lists and maps are mutable and shared by every caller. ModifyGroupsAndTargets
 * builds its target lists from the Ability, AC, Save and MovementType name arrays, so reordering
 * those arrays changes its targets too.
 */
package com.calsatro.d20.common;

import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.creature.ResistanceModel;
import com.calsatro.d20.common.dice.Dice;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.KeyStroke;

/**
 * The built-in d20 rules, loaded by name by {@link Rules}. Each nested class answers the
 * "Rules.Group.NAME" look-ups: fields are read statically, and methods are called on a fresh
 * instance, so every nested class is public and static with a no-argument constructor and no
 * overloaded methods.
 */
public class D20Rules {

	public static class Ability {
		/**
		 * Each ability constant is the index of its entry in NAMES and FULL_NAMES. Save.MAP stores
		 * these numbers directly, so renumbering an ability breaks the save-to-ability mapping.
		 */
		public static final Byte STR = 0;
		public static final Byte DEX = 1;
		public static final Byte CON = 2;
		public static final Byte INT = 3;
		public static final Byte WIS = 4;
		public static final Byte CHA = 5;
		/**
		 * A missing ability, such as an undead's Constitution, or no ability at all.
		 */
		public static final Byte NONE = Rules.NONE;

		/**
		 * Holds the same ids in order, so a loop over IDS visits each ability once.
		 */
		public static final byte[] IDS = { 0, 1, 2, 3, 4, 5 };
		public static final String[] NAMES = { "STR", "DEX", "CON", "INT", "WIS", "CHA" };
		public static final String[] FULL_NAMES = { "Strength", "Dexterity", "Constitution", "Intelligence", "Wisdom", "Charisma" };

		/**
		 * "STR" for 0; NONE and unknown ids give "None".
		 */
		public String getName(byte id) {
			// The bounds check rejects negative ids as well as ids past the end, so a new ability
			// must be added to NAMES and FULL_NAMES alike.
			return id >= 0 && id < NAMES.length ? NAMES[id] : "None";
		}

		public String getFullName(byte id) {
			return id >= 0 && id < FULL_NAMES.length ? FULL_NAMES[id] : "None";
		}
	}

	public static class Save {
		/**
		 * Save ids index NAMES, FULL_NAMES and MAP in parallel. For example, REF (1) gives "Ref",
		 * "Reflex" and DEX.
		 */
		public static final Byte FORT = 0;
		public static final Byte REF = 1;
		public static final Byte WILL = 2;
		/**
		 * An alias for the Reflex save, not a separate id.
		 */
		public static final Byte EVASION_SAVE = REF;

		public static final byte[] IDS = { 0, 1, 2 };
		public static final String[] NAMES = { "Fort", "Ref", "Will" };
		public static final String[] FULL_NAMES = { "Fortitude", "Reflex", "Will" };
		/**
		 * The ability that adds to each save: CON to Fortitude, DEX to Reflex, WIS to Will.
		 */
		public static final byte[] MAP = { 2, 1, 4 };
		/**
		 * What a successful save does to an effect.
		 */
		public static final String[] IF_SAVED = { "None", "Half", "Negates", "Partial" };
		public static final Integer MINIMAL_DAMAGE_FOR_HALF_SAVE = 1;

		public String getName(byte id) {
			// An unknown id gives "-" here but "Saving Throw" from getFullName.
			return id >= 0 && id < NAMES.length ? NAMES[id] : "-";
		}

		public String getFullName(byte id) {
			return id >= 0 && id < FULL_NAMES.length ? FULL_NAMES[id] : "Saving Throw";
		}

		/**
		 * The id of a short or full save name, in any case, or -1.
		 */
		public Byte getID(String name) {
			// Compares the short and the full name at the same index, so "fort" and "FORTITUDE"
			// both give 0. A null name matches nothing.
			for (byte i = 0; i < NAMES.length; i++)
				if (NAMES[i].equalsIgnoreCase(name) || FULL_NAMES[i].equalsIgnoreCase(name))
					return i;
			// The -1 is boxed into a Byte, so callers test for a negative value rather than for
			// null.
			return -1;
		}

		public KeyStroke getHotKey(byte id) {
			// The cases follow the Save ids 0 to 2.
			switch (id) {
			case 0:
				return CommonHotKeys.Creature.SAVE_FORT;
			case 1:
				return CommonHotKeys.Creature.SAVE_REF;
			case 2:
				return CommonHotKeys.Creature.SAVE_WILL;
			default:
				// Any other id gets a keystroke for VK_UNDEFINED rather than null.
				return KeyStroke.getKeyStroke(KeyEvent.VK_UNDEFINED, 0);
			}
		}
	}

	public static class Size {
		/**
		 * Size ids grow with the size and index NAMES and MODS together, with MEDIUM as the zero
		 * point.
		 */
		public static final Byte FINE = 0;
		public static final Byte DIMINUTIVE = 1;
		public static final Byte TINY = 2;
		public static final Byte SMALL = 3;
		public static final Byte MEDIUM = 4;
		public static final Byte LARGE = 5;
		public static final Byte HUGE = 6;
		public static final Byte GARGANTUAN = 7;
		public static final Byte COLOSSAL = 8;

		public static final String[] NAMES = { "Fine", "Diminutive", "Tiny", "Small", "Medium", "Large", "Huge", "Gargantuan", "Colossal" };
		/**
		 * The attack and AC modifier of each size.
		 */
		public static final byte[] MODS = { 8, 4, 2, 1, 0, -1, -2, -4, -8 };

		public Byte getMod(byte size) {
			// For example, SMALL (3) gives +1 and COLOSSAL (8) gives -8. An out-of-range size
			// gives 0, the same as Medium.
			return size >= 0 && size < MODS.length ? MODS[size] : 0;
		}

		public String getName(byte size) {
			return size >= 0 && size < NAMES.length ? NAMES[size] : "-";
		}
	}

	/**
	 * Armor class slots of a creature template, in the order of {@link #NAMES}.
	 */
	public static class AC {
		public static final int BASE_AC = 10;
		public static final Boolean REQUIRE_BASE_AC = Boolean.TRUE;
		public static final String[] NAMES = { "Natural", "Armor", "Shield", "Deflection", "Unnamed", "Dodge" };
		/**
		 * Starts empty and is shared by every caller. Nothing in this class adds to it.
		 */
		public static final ArrayList<String> CUSTOM_AC = new ArrayList<String>();

		public String getName(byte id) {
			return id >= 0 && id < NAMES.length ? NAMES[id] : "-";
		}

		/**
		 * The slot of an AC name, in any case, or -1.
		 */
		public Byte getID(String name) {
			// Matches the names only. For example, "dodge" gives 5, while "Luck" gives -1 even
			// though resolveAC takes a luck value.
			for (byte i = 0; i < NAMES.length; i++)
				if (NAMES[i].equalsIgnoreCase(name))
					return i;
			return -1;
		}

		/**
		 * The Dex bonus arrives already capped by the maximum, so it is kept.
		 */
		public int getDexBonus(int dex, short maxDex) {
			return dex;
		}

		/**
		 * 10 plus every part.
		 */
		public int resolveAC(int natural, int armor, int shield, int deflect, int dodge, int luck, int noname, int size, int dex) {
			// Every part is a plain addend, with no stacking check. For example, natural 2, armor
			// 4, shield 1, size +1 and dex 3, with the rest 0, give 10+2+4+1+1+3 = 21.
			return BASE_AC + natural + armor + shield + deflect + dodge + luck + noname + size + dex;
		}
	}

	public static class Attack {
		/**
		 * The defenses an attack can target.
		 */
		public static final String[] NAMES = { "AC", "Flat", "Touch" };
		public static final String FLANK = "Flanking";
		public static final String CRIT_TYPE = "";

		public String[] getDefenses() {
			// Returns a clone, so a caller that changes the result leaves NAMES untouched.
			return NAMES.clone();
		}

		public Float getDamageMultiplierByType(String style) {
			// Case-insensitive. "2-HAND" gives 1.5, "off-hand" gives 0.5, and any other style,
			// null included, gives 1.0.
			if ("2-hand".equalsIgnoreCase(style))
				return 1.5f;
			if ("off-hand".equalsIgnoreCase(style))
				return 0.5f;
			return 1.0f;
		}

		public Integer getToHitMod(Integer bab, Object attack) {
			// The attack argument is ignored and the BAB is returned as given.
			return bab;
		}

		/**
		 * A critical hit rolls the damage dice, modifier included, once more for each step of the
		 * multiplier past one.
		 */
		public HashMap<String, Object> resolveCriticalDamage(StringBuffer msg, Integer critMultiplier, Dice dice, Integer naturalDamage, ArrayList<String> qualities) {
			int damage = naturalDamage;
			// List.contains is case-sensitive, so only the exact quality "isCrit" triggers extra
			// dice. Without it, the damage and the message come back unchanged.
			if (qualities.contains("isCrit")) {
				// The loop runs critMultiplier - 1 times. For example, x3 with base 9 and rolls 5
				// and 7 gives 21 and appends " + 5 + 7". A multiplier of 1 or less adds nothing.
				for (int i = 1; i < critMultiplier; i++) {
					int extra = dice.simpleRoll();
					msg.append(" + ").append(extra);
					damage += extra;
				}
			}
			// "msg" holds the same StringBuffer the caller passed in, now appended to, and
			// "naturalDamage" holds the Integer total.
			HashMap<String, Object> retv = new HashMap<String, Object>();
			retv.put("msg", msg);
			retv.put("naturalDamage", damage);
			return retv;
		}
	}

	public static class ATTACK_QUALITIES {
		/**
		 * A mutable, shared list that also carries non-damage qualities such as "Sneak attack" and
		 * "Healing".
		 */
		public static final ArrayList<String> LIST = new ArrayList<String>(Arrays.asList("Bludgeoning", "Piercing", "Slashing", "Acid", "Cold",
				"Electricity", "Fire", "Sonic", "Force", "Magic", "Adamantine", "Cold iron", "Silver", "Good", "Evil", "Lawful", "Chaotic",
				"Epic", "Nonlethal", "Sneak attack", "Critical", "Burst", "Healing"));

		public Boolean isPhysical(String quality) {
			// Only the three weapon damage types count as physical, compared without regard to
			// case.
			return "Bludgeoning".equalsIgnoreCase(quality) || "Piercing".equalsIgnoreCase(quality) || "Slashing".equalsIgnoreCase(quality);
		}

		public Boolean isBurst(String quality) {
			return "Burst".equalsIgnoreCase(quality);
		}
	}

	/**
	 * Qualities that overcome damage reduction.
	 */
	public static class DR {
		public static final ArrayList<String> LIST = new ArrayList<String>(Arrays.asList("Adamantine", "Bludgeoning", "Chaotic", "Cold iron",
				"Epic", "Evil", "Good", "Lawful", "Magic", "Piercing", "Silver", "Slashing"));
	}

	/**
	 * Energies that a creature can resist.
	 */
	public static class ER {
		public static final ArrayList<String> LIST = new ArrayList<String>(Arrays.asList("Acid", "Cold", "Electricity", "Fire", "Sonic"));

		/**
		 * "Immune Fire", "Vulnerable Fire" and "Resist Fire 10", joined by ", ".
		 */
		public void formatResistance(String energyName, ResistanceModel model, StringBuffer buf) {
			// The three checks are independent, so one model can add several entries. For example,
			// immunity plus resistance 10 gives "Immune Fire, Resist Fire 10".
			if (model.isImmunity())
				divide(buf).append("Immune ").append(energyName);
			if (model.isVulnerability())
				divide(buf).append("Vulnerable ").append(energyName);
			// Any non-zero resistance is printed, negative values included.
			if (model.getResistance() != 0)
				divide(buf).append("Resist ").append(energyName).append(' ').append(model.getResistance());
		}

		private static StringBuffer divide(StringBuffer buf) {
			// The separator is added only to a non-empty buffer, so calls for several energies can
			// share one buffer and build a single list.
			if (buf.length() > 0)
				buf.append(", ");
			return buf;
		}
	}

	public static class CreatureClass {
		public static final String BABNAME = "BAB";
		public static final String HD = "d8";
		public static final Byte MAX_CLASS_LEVEL = 20;

		/**
		 * Each ability is its base, plus its modifier, plus the ability deltas that features put
		 * into the template.
		 */
		public void calculateAbilityScores(CreatureTemplate template) {
			template.calculateAbilityScores();
		}

		public void calculateSaves(CreatureTemplate template) {
			template.calculateSaves();
		}

		/**
		 * An override wins; otherwise the classes give it.
		 */
		public Integer resolveBAB(CreatureTemplate template) {
			// The override is checked first, so a template's classes are never asked for a BAB
			// while an override is set.
			if (template.hasOverrideBAB())
				return template.getOverrideBAB();
			// Otherwise the template's classes compute it, given the app held by the Rules
			// singleton.
			return template.getClasses().resolveBAB(Rules.getInstance().getAbstractApp(), template);
		}
	}

	public static class HP {
		/**
		 * Hit points of one class: the first level of the first class gets the whole die, every
		 * other level a roll. The Constitution modifier is added per level, at least 1 HP a level.
		 */
		public Short rollHP(CreatureTemplate template, String dieType, byte level, boolean first) {
			// Starts at 0, so a die type that fails to parse falls through to the d8 default.
			int sides = 0;
			try {
				// Prefixes one die. For example, " d10 " becomes "1d10". A null dieType throws
				// inside the try and also ends up as a d8.
				sides = new Dice("1" + dieType.trim()).getSides();
			} catch (Exception e) {
				// read as a d8 below
			}
			if (sides <= 0)
				sides = 8;
			// The Constitution modifier is read once and applied to every level.
			int con = template.accessAbilityScoreMod(Ability.CON);
			int hp = 0;
			for (int i = 0; i < level; i++) {
				// Only the first level of a first class takes the full die. For example, a d8 at
				// level 3 with first set and CON -1 rolls 8, 1 and 5, giving 7 + max(1,0) + 4 =
				// 12.
				int roll = (first && i == 0) ? sides : Dice.roll(1, sides);
				hp += Math.max(1, roll + con);
			}
			// A level of 0 or less skips the loop and gives 0.
			return (short) hp;
		}

		/**
		 * The built-in damage bar is used.
		 */
		public Boolean paintDamage(Object g, int x, int y, int w, int h, Object creature, Object app) {
			// Ignores every argument and always answers FALSE.
			return Boolean.FALSE;
		}
	}

	public static class Duration {
		public static final String INSTANT = "Instant";
		public static final String INFINITE = "Permanent";
		public static final String[] ALL = { "Instant", "Rounds", "Minutes", "Hours", "Days", "Permanent" };
		/**
		 * Refers to the same array as ALL.
		 */
		public static final String[] NAMES = ALL;

		/**
		 * A round is six seconds: a minute is 10 rounds, an hour 600 and a day 14400.
		 */
		public Integer convertToRounds(int duration, String mode) {
			// Modes are compared without regard to case. For example, 3 "Hours" gives 1800 rounds.
			// "Rounds" and unknown modes return the duration as it is.
			if ("Minutes".equalsIgnoreCase(mode))
				return duration * 10;
			if ("Hours".equalsIgnoreCase(mode))
				return duration * 600;
			if ("Days".equalsIgnoreCase(mode))
				return duration * 14400;
			// Permanent maps to Integer.MAX_VALUE, which formatRounds turns back into "Permanent".
			if (INFINITE.equalsIgnoreCase(mode))
				return Integer.MAX_VALUE;
			// Instant gives 0 whatever the duration.
			if (INSTANT.equalsIgnoreCase(mode))
				return 0;
			return duration;
		}

		/**
		 * The largest whole unit: "1 day", "3 hours", "2 minutes" or "5 rounds".
		 */
		public String formatRounds(int rounds) {
			// The sentinel is checked before the remainder tests, so it never prints as a count of
			// rounds.
			if (rounds == Integer.MAX_VALUE)
				return INFINITE;
			if (rounds <= 0)
				return INSTANT;
			// Checks the largest unit first, because 14400 is also divisible by 600 and 10. For
			// example, 1800 gives "3 hours", 20 gives "2 minutes" and 25 gives "25 rounds".
			if (rounds % 14400 == 0)
				return plural(rounds / 14400, "day");
			if (rounds % 600 == 0)
				return plural(rounds / 600, "hour");
			if (rounds % 10 == 0)
				return plural(rounds / 10, "minute");
			return plural(rounds, "round");
		}

		private static String plural(int count, String unit) {
			return count + " " + unit + (count == 1 ? "" : "s");
		}
	}

	public static class Money {
		public static final String[] NAMES = { "PP", "GP", "SP", "CP" };
		public static final String[] FULL_NAMES = { "Platinum", "Gold", "Silver", "Copper" };

		public String getFullName(byte id) {
			// An out-of-range id gives no name rather than throwing.
			return id >= 0 && id < FULL_NAMES.length ? FULL_NAMES[id] : "";
		}
	}

	public static class MovementType {
		/**
		 * Also serves as the Speed targets in ModifyGroupsAndTargets.
		 */
		public static final String[] FULLNAMES = { "Land", "Burrow", "Climb", "Fly", "Swim" };
	}

	public static class Spell {
		public static final Byte MAX_SPELL_LEVEL = 9;
	}

	/**
	 * Area templates on the map, in feet.
	 */
	public static class Template {
		/**
		 * At 5-foot steps, the largest template spans 120 / 5 = 24 steps.
		 */
		public static final Integer TEMPLATE_STEP = 5;
		public static final Integer TEMPLATE_MAX_UNITS = 120;
	}

	public static class Type {
		public static final String[] NAMES = { "Aberration", "Animal", "Construct", "Dragon", "Elemental", "Fey", "Giant", "Humanoid",
				"Magical Beast", "Monstrous Humanoid", "Ooze", "Outsider", "Plant", "Undead", "Vermin" };
		public static final String[] SUBTYPENAMES = { "", "Air", "Angel", "Aquatic", "Archon", "Augmented", "Chaotic", "Cold", "Demon",
				"Devil", "Dwarf", "Earth", "Elf", "Evil", "Extraplanar", "Fire", "Gnome", "Goblinoid", "Good", "Halfling", "Human",
				"Incorporeal", "Lawful", "Native", "Orc", "Reptilian", "Shapechanger", "Swarm", "Water" };
	}

	public static class Usage {
		public static final String[] NAMES = { "At Will", "Per Day", "Per Init", "Charge", "Recharge", "Spell Pool" };
	}

	/**
	 * Bonus types: only dodge, circumstance and unnamed bonuses stack.
	 */
	public static class ModifyType {
		/**
		 * "None" and "Untyped" also stack, along with the three named types.
		 */
		public static final String[] STACKING = { "None", "Unnamed", "Untyped", "Dodge", "Circumstance" };
		public static final String[] UNIQUE = new String[0];

		public Boolean isStack(String type) {
			// Compares without regard to case. "dodge" gives true, "Luck" gives false, and null
			// matches nothing, so it gives false.
			for (String s : STACKING)
				if (s.equalsIgnoreCase(type))
					return true;
			return false;
		}

		public List<String> getDontStack() {
			// Builds a fresh list on each call, so a caller may change it freely.
			return new ArrayList<String>(Arrays.asList("Alchemical", "Armor", "Competence", "Deflection", "Enhancement", "Inherent", "Insight",
					"Luck", "Morale", "Natural", "Profane", "Racial", "Resistance", "Sacred", "Shield", "Size"));
		}
	}

	/**
	 * The groups a feature effect can modify, each with its targets. "Inert", an effect's default,
	 * modifies nothing.
	 */
	public static class ModifyGroupsAndTargets {
		/**
		 * A LinkedHashMap keeps the insertion order, so the groups iterate from "Inert" to "Skill
		 * Misc".
		 */
		public static final Map<String, List<String>> GROUP_TO_TARGET = new LinkedHashMap<String, List<String>>();
		static {
			GROUP_TO_TARGET.put("Inert", Arrays.asList("None"));
			// Arrays.asList gives fixed-size lists backed by the name arrays, so these targets
			// follow those arrays' order.
			GROUP_TO_TARGET.put("Ability", Arrays.asList(Ability.NAMES));
			GROUP_TO_TARGET.put("AC", Arrays.asList(AC.NAMES));
			GROUP_TO_TARGET.put("Saving Throw", Arrays.asList(Save.NAMES));
			GROUP_TO_TARGET.put("Attack Bonus", Arrays.asList("To Hit", "To Damage"));
			GROUP_TO_TARGET.put("HP", Arrays.asList("HP", "Temp HP", "HP Max", "Fast Healing"));
			GROUP_TO_TARGET.put("Speed", Arrays.asList(MovementType.FULLNAMES));
			GROUP_TO_TARGET.put("DR", Arrays.asList("DR and", "DR or", "Immunity"));
			GROUP_TO_TARGET.put("ER", Arrays.asList("Resistance", "Immunity", "Vulnerability"));
			// These three groups start with no targets.
			GROUP_TO_TARGET.put("Caster Level", new ArrayList<String>());
			GROUP_TO_TARGET.put("Skill Rank", new ArrayList<String>());
			GROUP_TO_TARGET.put("Skill Misc", new ArrayList<String>());
		}

		public List<String> getGroup(String group) {
			List<String> targets = GROUP_TO_TARGET.get(group);
			// Returns a copy, so callers cannot change the shared map. An unknown group gives an
			// empty list.
			return targets == null ? new ArrayList<String>() : new ArrayList<String>(targets);
		}
	}

	/**
	 * The action types of feature effects, each with its kinds.
	 */
	public static class Actions {
		public static final Boolean USE_POWERATTACK = Boolean.TRUE;
		/**
		 * Each action type keeps its own mutable list in this shared static map.
		 */
		public static final Map<String, List<String>> ACTIONS_MAP = new LinkedHashMap<String, List<String>>();
		static {
			ACTIONS_MAP.put("None", new ArrayList<String>(Arrays.asList("None")));
			ACTIONS_MAP.put("Damage", new ArrayList<String>(Arrays.asList("Bludgeoning", "Piercing", "Slashing", "Acid", "Cold", "Electricity",
					"Fire", "Sonic", "Force", "Nonlethal")));
			ACTIONS_MAP.put("Healing", new ArrayList<String>(Arrays.asList("Healing")));
		}
	}

}
