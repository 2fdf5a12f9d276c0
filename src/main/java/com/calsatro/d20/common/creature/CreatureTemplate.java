/*
 * Holds the whole description of a creature and keeps its derived numbers in step with their
 * inputs. Ability scores and saves are worked out from base values, entered modifiers and sums
 * read from CreatureTemplateModifiers. calculateSaves adds ability modifiers, so it gives current
 * results only after calculateAbilityScores. Names and ids come from the rules by reflection; a
 * failed read falls back to empty arrays, which skips the feature sums. Parts read from older
 * files may be null, and their getters create them on demand. After a load or clone,
 * restoreTransientReferences ties speeds, pools and classes back to this template, and mimic
 * copies every field of another template.
 */
package com.calsatro.d20.common.creature;

import com.ralvavia.temp_extraction.plugin.feature.model.effect.AppliedFeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.CreaturePoolContainer;
import com.ralvavia.temp_extraction.plugin.feature.service.pool.CreatureFeatureTriggersManager;
import com.evrenix.magehand.data.DataMap;
import com.evrenix.util.LoggingManager;
import com.calsatro.common.ObjectLibrary;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.attack.CreatureAttack;
import com.calsatro.d20.common.creature.capability.CreatureCapability_FreeformCaster;
import com.calsatro.d20.common.creature.capability.CreatureCapability_ItemCaster;
import com.calsatro.d20.common.game.creatureclass.CreatureClassBinder;
import com.calsatro.d20.common.game.creatureclass.GenericCreatureClass;
import com.calsatro.d20.common.game.trait.GenericTrait;
import com.calsatro.d20.common.rest.mapping.annotations.D20Field;
import com.calsatro.d20.common.rules.Constants_ArmorClass;
import com.calsatro.util.CryptUtil;

import java.awt.Dimension;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.logging.log4j.Logger;

/**
 * Everything that describes a creature: its abilities, hit points, armor class, saves, speeds,
 * attacks, classes, skills, feats, items, traits and notes. Creature files (*.d20_ctr) hold it as
 * XStream XML, so the field names are the file format. The data keys of {@link DataMap} carry the
 * newer parts.
 * <p>
 * Ability scores, saves and the armor class each keep what was entered (base) and a modifier;
 * the current score adds the modifier and what features put into {@link CreatureTemplateModifiers}.
 */
public class CreatureTemplate extends DataMap implements CryptUtil.Encryptable, Constants_ArmorClass {
	private static final long serialVersionUID = -6771356599735187931L;

	private static final Logger lg = LoggingManager.getLogger(CreatureTemplate.class);

	/**
	 * No override of initiative; and the value of a missing ability (a dash).
	 */
	public static final short NO_INIT_OVERRIDE = -127;

	/**
	 * A byte may not hold -127 as a short constant does, so the dash value is declared again as a
	 * byte.
	 */
	public static final byte DASH = -127;

	/**
	 * Used to size the arrays; the setters may later replace them with arrays of other lengths.
	 */
	private static final int NUM_ABILITIES = 6;

	private static final int NUM_SAVES = 3;

	private static final int NUM_COINS = 4;

	/**
	 * The group names under which features' ability and save bonuses are summed by target name.
	 */
	public static final String GROUP_ABILITY = "Ability";

	public static final String GROUP_SAVES = "Saving Throw";

	@D20Field
	private String _name = "";

	@D20Field
	private String _type = "";

	@D20Field
	private String _subType = "";

	@D20Field
	private String _alignment = "";

	@D20Field
	private byte _size = 4;

	/**
	 * Width and height in squares.
	 */
	private Dimension _face = new Dimension(1, 1);

	@D20Field
	private byte _reach = 1;

	@D20Field
	private byte _team;

	@D20Field
	private short _imageID;

	private int _rotation;

	@D20Field
	private String _experiencePoints = "0";

	@D20Field
	private String _moduleName = "";

	@D20Field
	private String _description = "";

	@D20Field
	private String _notes = "";

	@D20Field
	private String _quickNotes = "";

	@D20Field
	private String _rulesNotes = "";

	@D20Field
	private String _GMNotes = "";

	@D20Field
	private String _GMQuickNotes = "";

	@D20Field
	private String _customSheetURL = "";

	private CreatureLabel _topLabel = new CreatureLabel();

	private CreatureLabel _bottomLabel = new CreatureLabel();

	private Properties _properties = new Properties();

	/**
	 * The current scores, worked out by calculateAbilityScores; they change only when it runs.
	 */
	private byte[] _abilityScores = { 10, 10, 10, 10, 10, 10 };

	/**
	 * The scores as entered; a dash here keeps the current score a dash.
	 */
	private byte[] _abilityScoresBase = { 10, 10, 10, 10, 10, 10 };

	private byte[] _abilityScoresMods = new byte[NUM_ABILITIES];

	@D20Field
	private short _HP = 1;

	@D20Field
	private short _HPMax = 1;

	@D20Field
	private short _HPTemp;

	/**
	 * The hit points from the last updatePriorHP, kept apart from _HP so the change since then can
	 * be shown.
	 */
	private short _priorHP = 1;

	@D20Field
	private String _hitDice = "";

	private int _fastHeal;

	private boolean _regenerates;

	private boolean _stabilized;

	@D20Field
	private byte _deathSavesSuccess;

	@D20Field
	private byte _deathSavesFailure;

	/**
	 * Indexed by the slot constants of Constants_ArmorClass.
	 */
	@D20Field
	private byte[] _AC = new byte[AC_SLOTS];

	private short[] _customDefense = new short[3];

	@D20Field
	private short _maxDexBonus = -1;

	/**
	 * The limit as last set, kept apart from the one that may be changed later.
	 */
	private short _maxDexBase = -1;

	/**
	 * Current saves from calculateSaves, then the entered bases and modifiers.
	 */
	private byte[] _saves = new byte[NUM_SAVES];

	private byte[] _savesBase = new byte[NUM_SAVES];

	private byte[] _savesMods = new byte[NUM_SAVES];

	@D20Field
	private short _initOverride = NO_INIT_OVERRIDE;

	/**
	 * Null when the base attack bonus is not overridden.
	 */
	private Integer _overrideBAB;

	@D20Field
	private short _spellResistanceRoll;

	@D20Field
	private boolean _inspiration;

	@D20Field
	private CreatureSpeeds _speeds = new CreatureSpeeds();

	@D20Field
	private ArrayList<CreatureAttack> _attacks = new ArrayList<CreatureAttack>();

	private CreatureDamageReduction _DR;

	private CreatureElementalResistance _ER = new CreatureElementalResistance();

	private SkillPenalty _skillPenalty = new SkillPenalty();

	private CreatureTemplate_Classes _classes = new CreatureTemplate_Classes();

	private CreatureTemplate_Items _items = new CreatureTemplate_Items();

	@D20Field
	private CreatureTemplate_Skills _skills = new CreatureTemplate_Skills();

	@D20Field
	private CreatureTemplate_Abilities _specialAbilities = new CreatureTemplate_Abilities();

	private CreatureTemplate_Feats _feats = new CreatureTemplate_Feats();

	/**
	 * What features put on the creature: ability, save and speed bonuses, armor-class modifiers,
	 * the Dex limit and statuses.
	 */
	private CreatureTemplateModifiers _creatureTemplateModifiers = new CreatureTemplateModifiers();

	/**
	 * Keyed by GenericTrait.makeKey; refreshTraits keys them again.
	 */
	private LinkedHashMap<String, GenericTrait> _traits = new LinkedHashMap<String, GenericTrait>();

	private LinkedHashMap<String, GenericTrait> _customTraits = new LinkedHashMap<String, GenericTrait>();

	private int[] _money = new int[NUM_COINS];

	private ArrayList<String> _status = new ArrayList<String>();

	private CreatureCapability_FreeformCaster _freeformCasting = new CreatureCapability_FreeformCaster();

	private CreatureCapability_ItemCaster _itemCasting = new CreatureCapability_ItemCaster();

	private HashMap<String, Integer> _spellCasterLevelModifierMap = new HashMap<String, Integer>();

	private ArrayList<AppliedFeatureBehavior> _stashForEquippedEffects = new ArrayList<AppliedFeatureBehavior>();

	/**
	 * Created with this template as its owner; mimic and restoreTransientReferences set the owner
	 * again.
	 */
	private CreaturePoolContainer _creaturePoolContainer = new CreaturePoolContainer(this);

	private boolean _encrypted;

	/**
	 * Set while features recalculate the creature.
	 */
	private transient boolean _calculating;

	public CreatureTemplate() {
		super();
	}

	/**
	 * The other fields keep their defaults, such as 10 in every ability and 1 hit point.
	 */
	public CreatureTemplate(String name, short imageID, byte team) {
		this();
		_name = name;
		_imageID = imageID;
		_team = team;
	}

	// ==== Identity ====

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public String getType() {
		return _type;
	}

	public void setType(String type) {
		_type = type;
	}

	public String getSubType() {
		return _subType;
	}

	public void setSubType(String subType) {
		_subType = subType;
	}

	public String getAlignment() {
		return _alignment;
	}

	public void setAlignment(String alignment) {
		_alignment = alignment;
	}

	public byte getSize() {
		return _size;
	}

	public void setSize(byte size) {
		_size = size;
	}

	/**
	 * The space the creature takes, in squares.
	 */
	public Dimension getFace() {
		return _face;
	}

	public void setFace(Dimension face) {
		_face = face;
	}

	/**
	 * The face on the map: creatures smaller than a square still take one.
	 */
	public Dimension getScaledFace() {
		// A face of 0 by 0 is shown as 1 by 1, while 2 by 3 stays 2 by 3.
		return new Dimension(Math.max(1, _face.width), Math.max(1, _face.height));
	}

	public byte getReach() {
		return _reach;
	}

	public void setReach(byte reach) {
		_reach = reach;
	}

	public byte getTeam() {
		return _team;
	}

	public void setTeam(byte team) {
		_team = team;
	}

	public short getImageID() {
		return _imageID;
	}

	public void setImageID(short imageID) {
		_imageID = imageID;
	}

	/**
	 * The facing in degrees, 0 to 359.
	 */
	public int getRotation() {
		return _rotation;
	}

	public void setRotation(int rotation) {
		// Java's remainder keeps the sign, so 360 is added before the second remainder; -90
		// becomes 270 and 450 becomes 90.
		_rotation = ((rotation % 360) + 360) % 360;
	}

	/**
	 * Turns the creature's facing by the degrees, clockwise when positive.
	 */
	public void rotate(int degrees) {
		// Goes through setRotation, so 350 turned by 20 becomes 10.
		setRotation(_rotation + degrees);
	}

	public String getExperiencePoints() {
		return _experiencePoints;
	}

	public void setExperiencePoints(String experiencePoints) {
		_experiencePoints = experiencePoints;
	}

	public String getModuleName() {
		return _moduleName;
	}

	public void setModuleName(String moduleName) {
		_moduleName = moduleName;
	}

	public String getDescription() {
		return _description;
	}

	public void setDescription(String description) {
		_description = description;
	}

	public String getNotes() {
		return _notes;
	}

	public void setNotes(String notes) {
		_notes = notes;
	}

	public String getQuickNotes() {
		return _quickNotes;
	}

	public void setQuickNotes(String quickNotes) {
		_quickNotes = quickNotes;
	}

	public String getRulesNotes() {
		return _rulesNotes;
	}

	public void setRulesNotes(String rulesNotes) {
		_rulesNotes = rulesNotes;
	}

	public String getGMNotes() {
		return _GMNotes;
	}

	public void setGMNotes(String GMNotes) {
		_GMNotes = GMNotes;
	}

	public String getGMQuickNotes() {
		return _GMQuickNotes;
	}

	public void setGMQuickNotes(String GMQuickNotes) {
		_GMQuickNotes = GMQuickNotes;
	}

	public String getCustomSheetURL() {
		// A template from an older file may hold null here.
		return _customSheetURL == null ? "" : _customSheetURL;
	}

	public void setCustomSheetURL(String customSheetURL) {
		_customSheetURL = customSheetURL;
	}

	public CreatureLabel getTopLabel() {
		return _topLabel;
	}

	public void setTopLabel(CreatureLabel topLabel) {
		_topLabel = topLabel;
	}

	public CreatureLabel getBottomLabel() {
		return _bottomLabel;
	}

	public void setBottomLabel(CreatureLabel bottomLabel) {
		_bottomLabel = bottomLabel;
	}

	/**
	 * A free-form property, "" when it was never set.
	 */
	public String getProperty(String key) {
		return _properties.getProperty(key, "");
	}

	public void addProperty(String key, String value) {
		_properties.setProperty(key, value);
	}

	public Properties getProperties() {
		return _properties;
	}

	public void setProperties(Properties properties) {
		_properties = properties;
	}

	// ==== Ability scores ====

	private static boolean isDash(int score) {
		// Both -127 and 127 count as a dash.
		return score == DASH || score == -DASH;
	}

	private static boolean isAbility(byte id, byte[] scores) {
		// Checks against the array passed in, since the setters may replace an array with one of
		// another length.
		return id >= 0 && id < scores.length;
	}

	public byte[] getAbilities() {
		return _abilityScores;
	}

	/**
	 * The current score; a dash for an unknown ability.
	 */
	public byte getAbilityScore(byte id) {
		// An id out of range gives a dash, never an exception.
		return isAbility(id, _abilityScores) ? _abilityScores[id] : DASH;
	}

	public byte getAbilityScoreBase(byte id) {
		return isAbility(id, _abilityScoresBase) ? _abilityScoresBase[id] : DASH;
	}

	public byte getAbilityScoreMods(byte id) {
		return isAbility(id, _abilityScoresMods) ? _abilityScoresMods[id] : 0;
	}

	public void setAbilityScoreBase(byte id, byte base, boolean recalculate) {
		if (!isAbility(id, _abilityScoresBase))
			return;
		_abilityScoresBase[id] = base;
		// Passing false lets a caller set several bases and work out the scores once.
		if (recalculate)
			calculateAbilityScores();
	}

	public void setAbilityScoreMods(byte id, byte mod) {
		if (!isAbility(id, _abilityScoresMods))
			return;
		_abilityScoresMods[id] = mod;
		// Unlike the base setter, this always works the scores out again.
		calculateAbilityScores();
	}

	/**
	 * The modifier of a score: (score - 10) / 2 rounded down, so 15 gives +2 and 9 gives -1. A dash
	 * gives 0.
	 */
	public static int getMod(byte score) {
		// A dash adds nothing to saves or initiative.
		if (isDash(score))
			return 0;
		return Math.floorDiv(score - 10, 2);
	}

	/**
	 * The modifier of the current score of an ability; 0 for none.
	 */
	public int accessAbilityScoreMod(byte id) {
		return getMod(getAbilityScore(id));
	}

	/**
	 * Each score is its base, plus its modifier, plus what features give the ability by name. A
	 * dash stays a dash.
	 */
	public void calculateAbilityScores() {
		// Without names the feature sums are skipped, but the base and modifier still count.
		String[] names = fetchNames("Rules.Ability.NAMES");
		for (byte i = 0; i < _abilityScores.length; i++) {
			byte base = _abilityScoresBase[i];
			if (isDash(base)) {
				_abilityScores[i] = base;
				continue;
			}
			// Summed as an int so the sum cannot wrap a byte before the clamp.
			int score = base + _abilityScoresMods[i];
			if (i < names.length)
				score += getCreatureTemplateModifiers().sumTarget(GROUP_ABILITY, names[i]);
			// Base 14, modifier 2 and a feature bonus of 1 give 17; a sum of 130 becomes 126, so a
			// computed score is never 127, which would read as a dash.
			_abilityScores[i] = (byte) Math.max(0, Math.min(126, score));
		}
	}

	private static String[] fetchNames(String path) {
		try {
			return (String[]) Rules.getInstance().getFieldValue(path);
		} catch (Exception e) {
			// Unlike the stats tab's name lookup, a failure here is logged as a warning.
			lg.warn("Failed to read " + path, e);
			return new String[0];
		}
	}

	// ==== Hit points ====

	public short getHP() {
		return _HP;
	}

	public void setHP(short HP) {
		_HP = HP;
	}

	public short getHPMax() {
		return _HPMax;
	}

	public void setHPMax(short HPMax) {
		_HPMax = HPMax;
	}

	public short getHPTemp() {
		return _HPTemp;
	}

	public void setHPTemp(short HPTemp) {
		_HPTemp = HPTemp;
	}

	/**
	 * Temporary hit points from a new source replace those held; they never go below 0.
	 */
	public void applyNewHPTemp(short HPTemp) {
		// A negative amount leaves 0.
		_HPTemp = (short) Math.max(0, HPTemp);
	}

	public short getPriorHP() {
		return _priorHP;
	}

	public void setPriorHP(short priorHP) {
		_priorHP = priorHP;
	}

	/**
	 * Remembers the hit points as they are now, for showing the change that follows.
	 */
	public void updatePriorHP() {
		_priorHP = _HP;
	}

	/**
	 * Damage takes the temporary hit points first, then the hit points, which may go below 0.
	 */
	public void hurt(int damage) {
		// Zero or negative damage changes nothing.
		if (damage <= 0)
			return;
		// With 5 temporary hit points, 10 hit points and 8 damage, 5 is absorbed, temporary hit
		// points drop to 0 and hit points to 7.
		int absorbed = Math.min(_HPTemp, damage);
		_HPTemp -= absorbed;
		// Clamped at the smallest short, so heavy damage cannot wrap to a positive value.
		_HP = (short) Math.max(Short.MIN_VALUE, _HP - (damage - absorbed));
	}

	/**
	 * Healing stops at the maximum unless it may pass it. A creature brought above 0 is no longer
	 * dying, so its death saves start over.
	 */
	public void heal(int amount, boolean beyondMax) {
		if (amount <= 0)
			return;
		int hp = _HP + amount;
		if (!beyondMax)
			hp = Math.min(hp, Math.max(_HP, _HPMax));
		// Healing past the maximum still stops at the largest short.
		_HP = (short) Math.min(Short.MAX_VALUE, hp);
		// A creature healed to 0 or below keeps its death saves and its stabilized flag.
		if (_HP > 0) {
			resetDeathSaves();
			_stabilized = false;
		}
	}

	public String getHitDice() {
		return _hitDice;
	}

	public void setHitDice(String hitDice) {
		_hitDice = hitDice;
	}

	public int getFastHeal() {
		return _fastHeal;
	}

	public void setFastHeal(int fastHeal) {
		_fastHeal = fastHeal;
	}

	public boolean isRegenerates() {
		return _regenerates;
	}

	public void setRegenerates(boolean regenerates) {
		_regenerates = regenerates;
	}

	public boolean isStabilized() {
		return _stabilized;
	}

	public void setStablized(boolean stabilized) {
		_stabilized = stabilized;
	}

	public void setStabilized(boolean stabilized) {
		_stabilized = stabilized;
	}

	public byte getDeathSavesSuccess() {
		return _deathSavesSuccess;
	}

	public void setDeathSavesSuccess(byte deathSavesSuccess) {
		_deathSavesSuccess = deathSavesSuccess;
	}

	public byte getDeathSavesFailure() {
		return _deathSavesFailure;
	}

	public void setDeathSavesFailure(byte deathSavesFailure) {
		_deathSavesFailure = deathSavesFailure;
	}

	public void resetDeathSaves() {
		_deathSavesSuccess = 0;
		_deathSavesFailure = 0;
	}

	// ==== Armor class ====

	/**
	 * The entered armor class parts, by the slots of {@link Constants_ArmorClass}.
	 */
	public byte[] getAC() {
		return _AC;
	}

	public int accessAC(int slot) {
		// A slot out of range gives 0.
		return slot >= 0 && slot < _AC.length ? _AC[slot] : 0;
	}

	/**
	 * The entered part with what features add to it.
	 */
	public int accessACWithMod(byte slot) {
		byte[] mods = getCreatureTemplateModifiers().getACMods();
		// An entered 4 with a feature modifier of 2 gives 6; a slot beyond the modifier array adds
		// nothing.
		return accessAC(slot) + (slot >= 0 && slot < mods.length ? mods[slot] : 0);
	}

	public short[] getCustomDefense() {
		return _customDefense;
	}

	/**
	 * The highest Dex bonus the armor allows, -1 for no limit.
	 */
	public short getMaxDexBonus() {
		return _maxDexBonus;
	}

	public void setMaxDexBonus(short maxDexBonus) {
		_maxDexBonus = maxDexBonus;
		// Setting the limit also sets its base.
		_maxDexBase = maxDexBonus;
	}

	public short getMaxDexBase() {
		return _maxDexBase;
	}

	/**
	 * What features add to the Dex limit, -1 with none.
	 */
	public short getMaxDexFeatureBonus() {
		short bonus = getCreatureTemplateModifiers().getMaxDex();
		// A zero or negative sum reads as -1, the same value as no limit.
		return bonus > 0 ? bonus : -1;
	}

	// ==== Saves ====

	private static boolean isSave(byte id) {
		// Bounded by the fixed count of saves.
		return id >= 0 && id < NUM_SAVES;
	}

	public byte getSave(byte id) {
		return isSave(id) ? _saves[id] : 0;
	}

	public void setSave(byte id, byte save) {
		if (isSave(id))
			_saves[id] = save;
	}

	public byte getSaveBase(byte id) {
		return isSave(id) ? _savesBase[id] : 0;
	}

	public void setSaveBase(byte id, byte base, boolean recalculate) {
		if (!isSave(id))
			return;
		_savesBase[id] = base;
		// Passing false lets a caller set several values and work the saves out once.
		if (recalculate)
			calculateSaves();
	}

	public byte getSaveMod(byte id) {
		return isSave(id) ? _savesMods[id] : 0;
	}

	public void setSaveMod(byte id, byte mod, boolean recalculate) {
		if (!isSave(id))
			return;
		_savesMods[id] = mod;
		if (recalculate)
			calculateSaves();
	}

	/**
	 * Each save is its base, plus its modifier, plus the modifier of its ability, plus what
	 * features give the save by name.
	 */
	public void calculateSaves() {
		String[] names = fetchNames("Rules.Save.NAMES");
		// Stays empty if the map cannot be read, which leaves ability modifiers out of every save.
		byte[] map = new byte[0];
		try {
			map = (byte[]) Rules.getInstance().getFieldValue("Rules.Save.MAP");
		} catch (Exception e) {
			lg.warn("Failed to read the save abilities", e);
		}
		for (byte i = 0; i < NUM_SAVES; i++) {
			int save = _savesBase[i] + _savesMods[i];
			// Each save names its ability by id through the rules' map; base 2, modifier 1, an
			// ability modifier of +2 and a feature bonus of 1 give 6.
			if (i < map.length)
				save += accessAbilityScoreMod(map[i]);
			if (i < names.length)
				save += getCreatureTemplateModifiers().sumTarget(GROUP_SAVES, names[i]);
			_saves[i] = (byte) save;
		}
	}

	// ==== Initiative, attacks ====

	public short getInitOverride() {
		return _initOverride;
	}

	public void setInitOverride(short initOverride) {
		_initOverride = initOverride;
	}

	/**
	 * The initiative modifier: an override if one is set, else the Dex modifier and what feats
	 * add.
	 */
	public int resolveInitModifier() {
		// An override is returned as it stands, with no Dex or feats added.
		if (_initOverride != NO_INIT_OVERRIDE)
			return _initOverride;
		// Ability id 1 is used when the rules' Dex id cannot be read.
		byte dex = 1;
		try {
			dex = (Byte) Rules.getInstance().getFieldValue("Rules.Ability.DEX");
		} catch (Exception e) {
			lg.warn("Failed to read the Dex id", e);
		}
		// Dex 14 gives +2, and feats add their part.
		return accessAbilityScoreMod(dex) + _feats.resolveInitModifier();
	}

	public Integer getOverrideBAB() {
		return _overrideBAB;
	}

	public void setOverrideBAB(Integer overrideBAB) {
		_overrideBAB = overrideBAB;
	}

	public boolean hasOverrideBAB() {
		return _overrideBAB != null;
	}

	public ArrayList<CreatureAttack> getAttacks() {
		return _attacks;
	}

	public void setAttacks(ArrayList<CreatureAttack> attacks) {
		_attacks = attacks;
	}

	public CreatureDamageReduction getDR() {
		return _DR;
	}

	public void setDR(CreatureDamageReduction DR) {
		_DR = DR;
	}

	public CreatureElementalResistance getER() {
		// Older files may hold no resistance; one is created the first time it is asked for.
		if (_ER == null)
			_ER = new CreatureElementalResistance();
		return _ER;
	}

	public void setER(CreatureElementalResistance ER) {
		_ER = ER;
	}

	public short getSpellResistanceRoll() {
		return _spellResistanceRoll;
	}

	public void setSpellResistanceRoll(short spellResistanceRoll) {
		_spellResistanceRoll = spellResistanceRoll;
	}

	public boolean getInspiration() {
		return _inspiration;
	}

	public void setInspiration(boolean inspiration) {
		_inspiration = inspiration;
	}

	// ==== Speeds ====

	/**
	 * The speeds, tied to this template so they see the feature bonuses.
	 */
	public CreatureSpeeds accessSpeeds() {
		// Created when missing, for example from an older file; the owner is set on every call
		// because the link is transient and lost when the template is read back.
		if (_speeds == null)
			_speeds = new CreatureSpeeds();
		_speeds.assignOwner(this);
		return _speeds;
	}

	public CreatureSpeeds getSpeeds() {
		return accessSpeeds();
	}

	public void setSpeeds(CreatureSpeeds speeds) {
		_speeds = speeds;
	}

	/**
	 * The movement type in use.
	 */
	public String getSpeedType() {
		String type = accessSpeeds().getCurrentSpeedType();
		// A null current type falls back to the default type.
		return type == null ? accessSpeeds().getDefaultType() : type;
	}

	public void setSpeedType(String type) {
		accessSpeeds().assignCurrentSpeedType(type);
	}

	/**
	 * The speed of the movement type in use, in squares.
	 */
	public byte getSpeed() {
		// Only the entered speed of the type in use, with no modifier or feature bonus, cut to a
		// byte.
		return (byte) accessSpeeds().accessActualSpeed(getSpeedType());
	}

	public void setSpeed(byte speed) {
		// Writes to the type in use, so setting a speed while flying changes the fly speed.
		accessSpeeds().assignSpeed(getSpeedType(), speed);
	}

	// ==== Parts ====

	public SkillPenalty getSkillPenalty() {
		if (_skillPenalty == null)
			_skillPenalty = new SkillPenalty();
		return _skillPenalty;
	}

	public void setSkillPenalty(SkillPenalty skillPenalty) {
		_skillPenalty = skillPenalty;
	}

	public CreatureTemplate_Classes getClasses() {
		return _classes;
	}

	public void setClasses(CreatureTemplate_Classes classes) {
		_classes = classes;
		// Each class gets a link back to this template.
		for (GenericCreatureClass c : classes.accessClasses())
			c.setCreature(this);
	}

	public CreatureTemplate_Items getItems() {
		return _items;
	}

	public void setItems(CreatureTemplate_Items items) {
		_items = items;
	}

	public CreatureTemplate_Skills getSkills() {
		return _skills;
	}

	public void setSkills(CreatureTemplate_Skills skills) {
		_skills = skills;
	}

	public CreatureTemplate_Abilities getSpecialAbilities() {
		return _specialAbilities;
	}

	public void setSpecialAbilities(CreatureTemplate_Abilities specialAbilities) {
		_specialAbilities = specialAbilities;
	}

	/**
	 * Adds the special ability, in place of one of the same name.
	 */
	public void addSpecialAbility(SpecialAbility ability) {
		// Deleting first means a creature never holds two abilities of the same name.
		_specialAbilities.deleteAbility(ability.getName());
		_specialAbilities.getAbilities().add(ability);
	}

	public void removeSpecialAbility(String name) {
		_specialAbilities.deleteAbility(name);
	}

	public CreatureTemplate_Feats getFeats() {
		return _feats;
	}

	public void setFeats(CreatureTemplate_Feats feats) {
		_feats = feats;
	}

	public void setCustomTraits(Map<String, GenericTrait> traits) {
		// The entries are copied into a new linked map, so later changes to the caller's map are
		// not seen here.
		_customTraits = new LinkedHashMap<String, GenericTrait>(traits);
	}

	// ==== The arrays as bean properties, so creature files (*.d20_ctr) keep them ====

	public void setAbilities(byte[] scores) {
		_abilityScores = scores;
	}

	public byte[] getAbilitiesBase() {
		return _abilityScoresBase;
	}

	public void setAbilitiesBase(byte[] scores) {
		_abilityScoresBase = scores;
	}

	public byte[] getAbilitiesMods() {
		return _abilityScoresMods;
	}

	public void setAbilitiesMods(byte[] mods) {
		_abilityScoresMods = mods;
	}

	public void setAC(byte[] AC) {
		_AC = AC;
	}

	public void setCustomDefense(short[] customDefense) {
		_customDefense = customDefense;
	}

	public byte[] getSaves() {
		return _saves;
	}

	public void setSaves(byte[] saves) {
		_saves = saves;
	}

	public byte[] getSavesBase() {
		return _savesBase;
	}

	public void setSavesBase(byte[] saves) {
		_savesBase = saves;
	}

	public byte[] getSavesMods() {
		return _savesMods;
	}

	public void setSavesMods(byte[] mods) {
		_savesMods = mods;
	}

	public int[] getMoney() {
		return _money;
	}

	public void setMoney(int[] money) {
		_money = money;
	}

	public CreatureTemplateModifiers getCreatureTemplateModifiers() {
		if (_creatureTemplateModifiers == null)
			_creatureTemplateModifiers = new CreatureTemplateModifiers();
		return _creatureTemplateModifiers;
	}

	public void setCreatureTemplateModifiers(CreatureTemplateModifiers modifiers) {
		_creatureTemplateModifiers = modifiers;
	}

	public Map<String, GenericTrait> getTraits() {
		return _traits;
	}

	public void setTraits(Map<String, GenericTrait> traits) {
		_traits = new LinkedHashMap<String, GenericTrait>(traits);
	}

	public Map<String, GenericTrait> getCustomTraits() {
		return _customTraits;
	}

	/**
	 * The first trait, then custom trait, of the name in any case; null with none.
	 */
	public GenericTrait getTraitByName(String name) {
		// Plain traits are searched before custom traits, so a plain trait wins when both share a
		// name.
		for (GenericTrait trait : _traits.values())
			if (name.equalsIgnoreCase(trait.getName()))
				return trait;
		for (GenericTrait trait : _customTraits.values())
			if (name.equalsIgnoreCase(trait.getName()))
				return trait;
		return null;
	}

	/**
	 * Keys every trait again by its level, name and source, which may have changed.
	 */
	public void refreshTraits() {
		// The traits keep their order; if two now make the same key, the later one replaces the
		// earlier. Custom traits are not keyed again.
		LinkedHashMap<String, GenericTrait> traits = new LinkedHashMap<String, GenericTrait>();
		for (GenericTrait trait : _traits.values())
			traits.put(GenericTrait.makeKey(trait), trait);
		_traits = traits;
	}

	/**
	 * Coins by the ids of the rules' money names.
	 */
	public int getMoney(byte id) {
		// An id out of range reads as 0, and setMoney ignores it.
		return id >= 0 && id < _money.length ? _money[id] : 0;
	}

	public void setMoney(byte id, int amount) {
		if (id >= 0 && id < _money.length)
			_money[id] = amount;
	}

	// ==== Status ====

	/**
	 * The statuses set on the creature itself.
	 */
	public ArrayList<String> accessStatusList() {
		return _status;
	}

	public ArrayList<String> getStatus() {
		return _status;
	}

	public void setStatus(ArrayList<String> status) {
		_status = status;
	}

	public void addStatus(String status) {
		// The check is case-sensitive, so "Prone" and "prone" may both be stored.
		if (!_status.contains(status))
			_status.add(status);
	}

	public void removeStatus(String status) {
		_status.remove(status);
	}

	/**
	 * The statuses set on the creature and those its features give, each once.
	 */
	public ArrayList<String> resolveStatuses() {
		// The creature's own statuses come first, then feature statuses not already listed.
		ArrayList<String> all = new ArrayList<String>(_status);
		for (String status : getCreatureTemplateModifiers().getStatus())
			if (!all.contains(status))
				all.add(status);
		return all;
	}

	public boolean hasStatus(String status) {
		// Unlike addStatus, this check ignores case and also counts feature statuses.
		for (String s : resolveStatuses())
			if (s.equalsIgnoreCase(status))
				return true;
		return false;
	}

	// ==== Spellcasting ====

	public CreatureCapability_FreeformCaster getFreeformCasting() {
		if (_freeformCasting == null)
			_freeformCasting = new CreatureCapability_FreeformCaster();
		return _freeformCasting;
	}

	public void setFreeformCasting(CreatureCapability_FreeformCaster freeformCasting) {
		_freeformCasting = freeformCasting;
	}

	public CreatureCapability_ItemCaster getItemCasting() {
		if (_itemCasting == null)
			_itemCasting = new CreatureCapability_ItemCaster();
		return _itemCasting;
	}

	public void setItemCasting(CreatureCapability_ItemCaster itemCasting) {
		_itemCasting = itemCasting;
	}

	/**
	 * Caster level modifiers by class name.
	 */
	public HashMap<String, Integer> getSpellCasterLevelModifierMap() {
		return _spellCasterLevelModifierMap;
	}

	public void setSpellCasterLevelModifierMap(HashMap<String, Integer> map) {
		_spellCasterLevelModifierMap = map;
	}

	public void addToSpellCasterLevelModifierMap(String className, Integer modifier) {
		_spellCasterLevelModifierMap.put(className, modifier);
	}

	/**
	 * Every class's spell slots, the freeform and item casting come back.
	 */
	public void restSpells() {
		// Classes without spellcasting are skipped.
		for (GenericCreatureClass c : _classes.accessClasses())
			if (c.accessSpellcasting() != null)
				c.accessSpellcasting().rest();
		getFreeformCasting().rest();
		getItemCasting().rest();
	}

	// ==== Features ====

	public ArrayList<AppliedFeatureBehavior> getStashForEquippedEffects() {
		return _stashForEquippedEffects;
	}

	public void setStashForEquippedEffects(ArrayList<AppliedFeatureBehavior> stash) {
		_stashForEquippedEffects = stash;
	}

	public CreaturePoolContainer getCreaturePoolContainer() {
		if (_creaturePoolContainer == null)
			_creaturePoolContainer = new CreaturePoolContainer(this);
		return _creaturePoolContainer;
	}

	public void setCreaturePoolContainer(CreaturePoolContainer container) {
		_creaturePoolContainer = container;
	}

	public CreatureFeatureTriggersManager getFeatureTriggersManager() {
		// A new manager on every call, so it keeps no state between calls.
		return new CreatureFeatureTriggersManager(this);
	}

	public boolean isCalculating() {
		return _calculating;
	}

	public void isCalculating(boolean calculating) {
		_calculating = calculating;
	}

	@Override
	public boolean isEncrypted() {
		return _encrypted;
	}

	@Override
	public void setEncrypted(boolean encrypted) {
		_encrypted = encrypted;
	}

	// ==== Lifecycle ====

	/**
	 * Ties the parts that are not saved back to this template and to the app's installed classes,
	 * as needed after the template was read from a file or cloned.
	 */
	public void restoreTransientReferences(AbstractApp<?> app) {
		// Called for its side effect of tying the speeds to this template.
		accessSpeeds();
		getCreaturePoolContainer().setOwner(this);
		CreatureClassBinder binder = null;
		try {
			// When the app cannot supply the binder, the warning is logged and the classes are
			// restored with null.
			binder = app.accessBinder_CreatureClass();
		} catch (Exception e) {
			lg.warn("No creature classes to restore " + _name + " against", e);
		}
		_classes.restoreTransientReferences(binder, this);
	}

	/**
	 * Becomes a copy of the archetype in every part, its classes tied to the binder's templates.
	 */
	public void mimic(CreatureTemplate archetype, CreatureClassBinder binder) {
		// The archetype is cloned first, so this template gets its own objects rather than sharing
		// the archetype's.
		CreatureTemplate copy = ObjectLibrary.deepCloneUsingSerialization(archetype);
		// Copies every instance field declared here, transient ones included, from the clone.
		for (Field field : CreatureTemplate.class.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()))
				continue;
			try {
				field.set(this, field.get(copy));
			} catch (IllegalAccessException iae) {
				lg.error("Failed to copy " + field.getName(), iae);
			}
		}
		// The data held by DataMap belongs to the superclass, which getDeclaredFields does not
		// reach, so it is copied apart.
		setData(copy.getData());
		// The pool container came from the clone, so its owner is set back to this template.
		getCreaturePoolContainer().setOwner(this);
		// Ties the copied classes to this template and to the given binder's class templates.
		_classes.restoreTransientReferences(binder, this);
	}
}
