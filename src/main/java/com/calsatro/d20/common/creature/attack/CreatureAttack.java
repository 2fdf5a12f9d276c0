/*
 * Holds one creature attack as a serializable value: name, to-hit value with named extra
 * modifiers, damage lines, critical range and multiplier, range, and the ability codes used for
 * attack and damage. Ability codes are compared against static NONE/STR/DEX bytes, which every
 * constructor call refreshes from the Rules field table. The setToMelee/Range/Thrown/Finesse
 * setters and assumeType pick the ability pair from the attack kind. The resolve methods turn
 * those codes into a creature's ability modifiers, and the format methods build short display
 * strings for crit, ability and range.
 */
package com.calsatro.d20.common.creature.attack;

import com.ralvavia.temp_extraction.plugin.feature.model.ValueOrExpression;
import com.evrenix.common.ObjectCommon;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.sengent.common.ObjectLibrary;
import com.sengent.common.control.Named;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.TreeMap;

public class CreatureAttack implements Named, Serializable {

	private static final long serialVersionUID = -1459091217277247968L;

	private String name;

	private ValueOrExpression toHit;

	private ArrayList<CreatureAttackDamage> _damages;

	private CreatureAttackType _type;

	/**
	 * Ability code used for the attack roll; holding NONE makes resolveAttackModifier return 0.
	 */
	private byte _abilityToHit;

	private byte _abilityToDamage;

	/**
	 * Lowest d20 roll that threatens a critical; setCritMinThreat keeps it within 1..20.
	 */
	private byte _critMinThreat;

	private byte _critMultiplier;

	private boolean _isAttackCascading;

	private CreatureAttackStyle _style;

	/**
	 * Fixed at five slots by the constructor; the index-based group accessors throw for any id
	 * outside 0..4.
	 */
	private boolean[] _groups;

	private byte _defense;

	private byte _ammo;

	/**
	 * The Range field for this field.
	 */
	private int _range;

	/**
	 * The Range field for this field; A manual entry.
	 */
	private String _rangeText;

	/**
	 * Named modifiers added on top of toHit by getTotalToHitModifiers; a TreeMap keeps them
	 * ordered by name.
	 */
	private TreeMap<String, Integer> _toHitMods;

	private String parentFeatureId;

	public void setToHit(ValueOrExpression toHit){
		this.toHit = toHit;
	}

	public void setToHit(byte toHit){
		this.toHit = new ValueOrExpression(Integer.valueOf(toHit));
	}

	public void setToHit(short toHit){
		this.toHit = new ValueOrExpression(Integer.valueOf(toHit));
	}

	public void setToHit(Integer toHit){
		this.toHit = new ValueOrExpression(toHit);
	}

	public ValueOrExpression getToHit(){
		return toHit;
	}

	/**
	 * Sums the base value and every named modifier; for example, base 3 with {flank=2, prone=-4}
	 * gives 1, and an empty map gives just the base.
	 */
	public int getTotalToHitModifiers(){
		int mod = toHit.getValue();
		for(Integer i : _toHitMods.values()){
			mod += i;
		}
		return mod;
	}

	/**
	 * Default ability codes, overwritten from Rules whenever an attack is constructed.
	 */
	private static byte NONE = -127;

	private static byte STR = 0;

	private static byte DEX = 1;

	public CreatureAttack() {
		name = "slam";
		toHit = new ValueOrExpression(0);
		CreatureAttackDamage damage = new CreatureAttackDamage();
		damage.addQuality("Bludgeoning");
		_damages = new ArrayList<>();
		_damages.add(damage);
		_type = null;
		// setToMelee runs before the Rules lookup below, so this attack takes STR as held by the
		// static field at that moment.
		setToMelee();
		_critMinThreat = 20;
		_critMultiplier = 2;
		_isAttackCascading = false;
		_style = new CreatureAttackStyle_1Hand();
		_groups = new boolean[5];
		_defense = 0;
		_ammo = 0;
		_range = 0;
		_rangeText="";
		_toHitMods = new TreeMap<>();

		// Updates the shared static codes for all instances; if any field is missing or not a
		// Byte, the stack trace is printed and the previous values stay.
		try {
		NONE = ((Byte)Rules.getInstance().getFieldValue("Rules.Ability.NONE")).byteValue();
		STR = ((Byte)Rules.getInstance().getFieldValue("Rules.Ability.STR")).byteValue();
		DEX = ((Byte)Rules.getInstance().getFieldValue("Rules.Ability.DEX")).byteValue();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public CreatureAttack makeCopy() {
		return ObjectLibrary.deepCloneUsingSerialization(this);
	}

	public void setName(String name){
		this.name = name;
	}

	@Override
	public String getName() {
		if(!getRangeText().isEmpty()){
			return name;
		} else {
			return name;
		}
	}


	public void setToHitMods(TreeMap<String, Integer> toHitMods){
		_toHitMods = toHitMods;
	}

	public TreeMap<String, Integer> getToHitMods(){
		return _toHitMods;
	}

	public void setDamages(ArrayList<CreatureAttackDamage> damages){
		_damages = damages;
	}

	public ArrayList<CreatureAttackDamage> getDamages(){
		return _damages;
	}

	public String formatDamageDescription() {
		return CreatureAttackDamage.formatDamageDescription(_damages);
	}

	/**
	 * Returns 0 for NONE, otherwise the creature's modifier for that ability code.
	 */
	public int resolveAttackModifier(CreatureTemplate creature) {
		if (_abilityToHit == NONE)
			return 0;

		return creature.accessAbilityScoreMod(_abilityToHit);
	}

	public int resolveDamageModifier(CreatureTemplate creature) {
		if (_abilityToDamage == NONE)
			return 0;

		return creature.accessAbilityScoreMod(_abilityToDamage);
	}

	/**
	 * A type matching none of the four kinds leaves both ability codes as they were.
	 */
	public void assumeType(CreatureAttackType type) {
		if (type instanceof CreatureAttackType_Melee)
			setToMelee();
		else if (type instanceof CreatureAttackType_Range)
			setToRange();
		else if (type instanceof CreatureAttackType_Thrown)
			setToThrown();
		else if (type instanceof CreatureAttackType_Finesse)
			setToFinesse();
	}

	/**
	 * Gets the <i>_range</i> value defined by the user.
	 * @return
	 */
	public int accessRange() {
		return _range;
	}

	/**
	 * Sets the <i>Range</i> value defined by the user.
	 * @param range
	 */
	public void setRange(int range) {
		_range = range;
	}

	public int getRange() {
		return _range;
	}

	/**
	 * Gets the <i>_rangeText</i> value defined by the user.
	 * @return
	 */
	public  String getRangeText(){
		return _rangeText;
	}

	/**
	 * Sets the <i>_rangeText</i> value defined by the user.
	 * @param rangeText
	 */
	public void setRangeText(String rangeText){
		_rangeText = rangeText;
	}

	/**
	 * Displays the range to the user via the Units specified in the Settings.
	 * The manual entry takes precedence; otherwise the range is computed
	 * from <i>_range</i>, one increment being 5 feet or 2 meters.
	 *
	 * @return
	 * Ex: "10'"
	 */
	public String getFormattedRange(){
		//Check for a manual input field value.
		if(!_rangeText.isEmpty() && !_rangeText.equalsIgnoreCase("")){
			// A non-empty manual text is returned as entered, ignoring _range and the unit
			// setting.
			return _rangeText;
		}else{
			// _range counts increments from zero: with _range 1, feet gives (1+1)*5 = "10'",
			// meters gives (1+1)*2 = "4m", and any other unit gives the bare count "2".
			String retv="";
			if(Rules.getInstance().getAbstractApp().accessUnits().equalsIgnoreCase("feet")){
				retv=String.valueOf((_range + 1) * 5) + "'";
			}else if(Rules.getInstance().getAbstractApp().accessUnits().equalsIgnoreCase("meters")){
				retv=String.valueOf((_range + 1) * 2) + "m";
			}else{
				retv = String.valueOf(_range + 1);
			}
			return retv;
		}
	}

	/**
	 * Applies the type's ability pair and then clears _type, so getType returns null afterwards.
	 */
	@Deprecated
	public void setType(CreatureAttackType type) {
		assumeType(type);
		_type = null;
	}

	@Deprecated
	public CreatureAttackType getType() {
		return _type;
	}

	/**
	 * Both checks run before assignment, so an out-of-range value leaves the old threat in place.
	 */
	public void setCritMinThreat(byte threat) {
		if (threat > 20)
			throw new IllegalArgumentException("Threat must be <= 20");
		if (threat < 1)
			throw new IllegalArgumentException("Threat must be >= 1");
		_critMinThreat = threat;
	}

	public byte getCritMinThreat() {
		return _critMinThreat;
	}

	public void setCritMultiplier(byte multiplier) {
		// TODO: Consider range validation
		_critMultiplier = multiplier;
	}

	/**
	 * Negative stored multipliers are reported as 0; the setter stores any byte.
	 */
	public byte getCritMultiplier() {
		if (_critMultiplier < 0)
			return 0;

		return _critMultiplier;
	}

	public void setAttackCascading(boolean cascading) {
		_isAttackCascading = cascading;
	}

	public boolean isAttackCascading() {
		return _isAttackCascading;
	}

	public void setStyle(CreatureAttackStyle style) {
		_style = style;
	}

	public CreatureAttackStyle getStyle() {
		return _style;
	}

	@Deprecated
	public boolean isInGroup(int id) {
		return _groups[id];
	}

	@Deprecated
	public void setInGroup(int id, boolean inGroup) {
		_groups[id] = inGroup;
	}

	@Deprecated
	public void setGroups(boolean[] groups) {
		_groups = groups;
	}

	@Deprecated
	public boolean[] getGroups() {
		return _groups;
	}

	@Override
	public String toString() {


		StringBuffer buffer = new StringBuffer(name);
		buffer.append("; ").append(formatDamageDescription());
		return new String(buffer);
	}

	/**
	 * Default values 20 and x2 still produce "x2", since the final branch returns the multiplier
	 * whenever the threat is hidden; threat 19 with x3 gives "19-20x3", and a multiplier of 1 is
	 * shown as "Max".
	 */
	public String formatCritDescription() {
		boolean showThreat = _critMinThreat != 20;
		boolean showMultiplier = _critMultiplier != 2;

		String txtThreat = Byte.toString(_critMinThreat) + "-20";
		String txtMultiplier = "x" + Byte.toString(_critMultiplier);
		if (txtMultiplier.equalsIgnoreCase("x1"))
			txtMultiplier = "Max";

		if (showThreat && showMultiplier)
			return txtThreat + txtMultiplier;

		if (showThreat)
			return txtThreat;

		if (showMultiplier)
			return txtMultiplier;

		if (!showThreat)
			return txtMultiplier;

		return "";
	}

	public void setToMelee() {
		_abilityToHit = STR;
		_abilityToDamage = STR;
	}

	public void setToRange() {
		_abilityToHit = DEX;
		_abilityToDamage = NONE;
	}

	public void setToThrown() {
		_abilityToHit = DEX;
		_abilityToDamage = STR;
	}

	public void setToFinesse() {
		_abilityToHit = DEX;
		_abilityToDamage = STR;
	}

	/**
	 * Uses the Rules name table when it can be read and a six-name fallback otherwise; NONE or a
	 * code past the table's end prints "-", so a ranged attack gives "DEX/-".
	 */
	public String formatAbilityMod() {
		String[] NAMES;
		try {
			NAMES = (String[]) Rules.getInstance().getFieldValue("Rules.Ability.NAMES");
		} catch (Exception e) {
			NAMES = new String[]{"STR","DEX","CON","INT","WIS","CHA"};
		}

		StringBuilder msg = new StringBuilder();

		if (_abilityToHit == NONE || _abilityToHit >= NAMES.length) {
			msg.append('-');
		} else
			msg.append(NAMES[_abilityToHit]);

		msg.append('/');

		if (_abilityToDamage == NONE || _abilityToDamage >= NAMES.length) {
			msg.append('-');
		} else
			msg.append(NAMES[_abilityToDamage]);

		return msg.toString();
	}

	public byte getAbilityToDamage() {
		return _abilityToDamage;
	}

	public byte getAbilityToHit() {
		return _abilityToHit;
	}

	public void setAbilityToDamage(byte abilityToDamage) {
		_abilityToDamage = abilityToDamage;
	}

	public void setAbilityToHit(byte abilityToHit) {
		_abilityToHit = abilityToHit;
	}

	/**
	 * Negative defense values read as 0.
	 */
	public byte getDefense() {
		if (_defense < 0)
			return 0;

		return _defense;
	}

	public void setDefense(byte defense) {
		_defense = defense;
	}

	public byte getAmmo() {
		return _ammo;
	}

	public void setAmmo(byte ammo) {
		_ammo = ammo;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof CreatureAttack) {
			CreatureAttack other = (CreatureAttack) o;
			// Both parent feature ids must be non-null and equal, so an attack without one is not
			// equal to any attack, itself included; _ammo, range and _toHitMods are not compared.
			return _abilityToDamage == other._abilityToDamage
					&& _abilityToHit == other._abilityToHit
					&& ((CreatureAttack) o).getParentFeatureId() != null
					&& getParentFeatureId() != null
					&& ((CreatureAttack) o).getParentFeatureId().equals(getParentFeatureId())
					&& _critMinThreat == other._critMinThreat
					&& _critMultiplier == other._critMultiplier
					&& _damages.equals(other._damages)
					&& _defense == other._defense
					&& Arrays.equals(_groups, other._groups)
					&& _isAttackCascading == other.isAttackCascading()
					&& name.equals(other.name)
					&& _style.equals(other._style)
					&& ObjectCommon.safeEquals(toHit, other.toHit)
					&& ObjectCommon.safeEquals(_type, other._type);
		}

		return false;
	}

	@Override
	public int hashCode() {
		// Combines fields with the usual 31-multiplier scheme; name, toHit, _damages, _style and
		// _toHitMods must be non-null here.
		int result = name.hashCode();
		result = 31 * result + toHit.hashCode();
		result = 31 * result + _damages.hashCode();
		result = 31 * result + (_type != null ? _type.hashCode() : 0);
		result = 31 * result + (parentFeatureId != null ? parentFeatureId.hashCode() : 0);
		result = 31 * result + (int) _abilityToHit;
		result = 31 * result + (int) _abilityToDamage;
		result = 31 * result + (int) _critMinThreat;
		result = 31 * result + (int) _critMultiplier;
		result = 31 * result + (_isAttackCascading ? 1 : 0);
		result = 31 * result + _style.hashCode();
		result = 31 * result + Arrays.hashCode(_groups);
		result = 31 * result + (int) _defense;
		result = 31 * result + (int) _ammo;
		result = 31 * result + _toHitMods.hashCode();
		return result;
	}

	public String getParentFeatureId() {
		return parentFeatureId;
	}

	public void setParentFeatureId(String parentFeatureId) {
		this.parentFeatureId = parentFeatureId;
	}
}
