/*
 * Records what one feature behavior did to a single creature: a save result for each effect of the
 * behavior, grouped stat deltas, an HP delta, dice rolls, primary and secondary save results, and
 * attack-roll log entries. The constructor creates one CreatureImpactedEffect per effect, so the
 * save-result queries work before any roll is stored. clearRoundDeltas resets only the deltas, and
 * the per-effect state survives between rounds. Identity rests on UIN alone, which stays 0 until
 * setUIN is called.
 */
package com.ralvavia.temp_extraction.plugin.handler.effect.model;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.calsatro.d20.common.dice.Dice;
import com.calsatro.d20.common.gamelog.GameLogEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class stores the effects and deltas of high level features + their effects applied
 * directly on the single creature
 *
 */
public class CreaturesFeatureImpactData implements Serializable
{

	private static final long serialVersionUID = 7311234466244884938L;

	private long UIN;

	
	/**
	 * Deltas applied by the feature, keyed by group
	 */
	private Map<String, Map<String,Map<String,Integer>>> effectsDeltaFromFeature;
	
	private int hpDelta = 0;
	
	private ArrayList<Dice> diceRolls;
	
	/**
	 * key - effect.processingId --> AE impactData
	 */
	private Map<Integer, CreatureImpactedEffect> effectsImpacted = new HashMap<>();
	
	private boolean primarySaveResultOnRound;
	private int primarySaveResultValue;
	private GameLogEntry primaryRoll;
	private boolean secondarySaveResultOnRound;
	private int secondarySaveResultValue;
	private GameLogEntry secondaryRoll;
	private List<GameLogEntry> attackRoll;

	/**
	 * effectsImpacted is keyed by processing id, so if two effects share an id the later one
	 * replaces the earlier. diceRolls and attackRoll stay null until their setters run.
	 */
	public CreaturesFeatureImpactData(FeatureBehaviorInProgress behavior) {
		this.effectsDeltaFromFeature = new HashMap<>();
		
		for(FeatureEffectInProgress effectInProgress : behavior.getEffectInProgresses()) {
			FeatureEffect effect = effectInProgress.getEffect();
			effectsImpacted.put(effect.getProcessingId(),new CreatureImpactedEffect(effect));
		}
	}


	public Map<String, Map<String,Map<String, Integer>>> getEffectsDeltaFromFeature()
	{
		return effectsDeltaFromFeature;
	}
	
	public Map<String, Map<String, Integer>> getEffectsGroupDeltaFromFeature(String group)
	{
		// Returns null when the group has no deltas yet, for example after clearRoundDeltas.
		return effectsDeltaFromFeature.get(group);
	}


	public void setEffectsDeltaFromFeature(
			Map<String, Map<String,Map<String, Integer>>> effectsDeltaFromFeature)
	{
		// Replaces the held map, so a later clearRoundDeltas empties whatever map the caller
		// passed in here.
		this.effectsDeltaFromFeature = effectsDeltaFromFeature;
	}


	public GameLogEntry getSecondaryRoll()
	{
		return secondaryRoll;
	}


	public void setSecondaryRoll(GameLogEntry secondaryRoll)
	{
		this.secondaryRoll = secondaryRoll;
	}


	public ArrayList<Dice> getDiceRolls()
	{
		return diceRolls;
	}


	public void setDiceRolls(ArrayList<Dice> rolled)
	{
		this.diceRolls = rolled;
	}


	public GameLogEntry getPrimaryRoll()
	{
		return primaryRoll;
	}


	public void setPrimaryRoll(GameLogEntry primaryRoll)
	{
		this.primaryRoll = primaryRoll;
	}
	
	
	public boolean isPrimarySaveResultOnRound() {
		return primarySaveResultOnRound;
	}


	public void setPrimarySaveResultOnRound(boolean primarySaveResultOnRound) {
		this.primarySaveResultOnRound = primarySaveResultOnRound;
	}


	public void setPrimarySaveResultValue(int primarySaveResultValue) {
		this.primarySaveResultValue = primarySaveResultValue;
	}


	public boolean getPrimarySaveResultOnRound() {
		return primarySaveResultOnRound;
	}


	public int getPrimarySaveResultValue() {
		return primarySaveResultValue;
	}




	public boolean isSecondarySaveResultOnRound() {
		return secondarySaveResultOnRound;
	}


	public void setSecondarySaveResultOnRound(boolean secondarySaveResultOnRound) {
		this.secondarySaveResultOnRound = secondarySaveResultOnRound;
	}


	public void setSecondarySaveResultValue(int secondarySaveResultValue) {
		this.secondarySaveResultValue = secondarySaveResultValue;
	}
	
	
	


	public boolean getSecondarySaveResultOnRound() {
		return secondarySaveResultOnRound;
	}


	public int getSecondarySaveResultValue() {
		return secondarySaveResultValue;
	}
	

	public int getHpDelta() {
		return hpDelta;
	}


	public void setHpDelta(int hpDelta) {
		this.hpDelta = hpDelta;
	}

	
	public List<FeatureEffect> getEffectsWithFailedSave() {
		return getFeatureEffectsWithSaveResult(false);
	}

	public List<FeatureEffect> getEffectsSaved() {
		return getFeatureEffectsWithSaveResult(true);
	}
	
	/**
	 * Sorts effects by their current-round save flag, so each effect lands in exactly one of the
	 * two public lists. For example, flags true, false, true give two saved effects and one
	 * failed. Order follows HashMap iteration, not the order of the behavior's effects.
	 */
	private List<FeatureEffect> getFeatureEffectsWithSaveResult(boolean saveResult) {
		List<FeatureEffect> effects = new ArrayList<>();
		for(Map.Entry<Integer,CreatureImpactedEffect> entry : effectsImpacted.entrySet()) {
			if(entry.getValue().isCurretRoundSaveResult()==saveResult) {
				effects.add(entry.getValue().getEffect());
			}
		}
		
		return effects;
	}

	/**
	 * Save flags, save values, rolls and effectsImpacted are left alone, so the save state carries
	 * over while per-round numbers restart from zero.
	 */
	public void clearRoundDeltas()	{
		effectsDeltaFromFeature.clear();
		
		hpDelta = 0;
	}


	public List<GameLogEntry> getAttackRoll() {
		return attackRoll;
	}


	/**
	 * Despite the setter name, this appends to a lazily created list. Entries are compared by
	 * their log-file text, so a roll whose text matches one already stored is not added again.
	 */
	public void setAttackRoll(GameLogEntry attackRoll) {
		if (this.attackRoll == null)
			this.attackRoll = new ArrayList<>();
		boolean present = false;
		for (GameLogEntry entry : this.attackRoll) {
			if (attackRoll.toLogfileString().equals(entry.toLogfileString()))
				present = true;
		}
		if (!present) {
			this.attackRoll.add(attackRoll);
		}

	}

	public Map<Integer, CreatureImpactedEffect> getEffectsImpacted() {
		return effectsImpacted;
	}

	public void setEffectsImpacted(Map<Integer, CreatureImpactedEffect> effectsImpacted) {
		this.effectsImpacted = effectsImpacted;
	}


	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof CreaturesFeatureImpactData)) return false;

		CreaturesFeatureImpactData that = (CreaturesFeatureImpactData) o;

		// Two instances with the same UIN are equal whatever their deltas or rolls hold, which
		// keeps map and set lookups keyed to the creature.
		if (UIN != that.UIN) return false;

		return true;
	}


	@Override
	public int hashCode()
	{
		// Folds the long into an int by XOR of its halves. For example, UIN 2^32+5 gives (2^32+5)
		// ^ 1 = 2^32+4, which truncates to 4.
		return (int) (UIN ^ (UIN >>> 32));
	}




	public long getUIN() {
		return UIN;
	}


	public void setUIN(long UIN) {
		this.UIN = UIN;
	}

}
