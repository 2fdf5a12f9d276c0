/*
 * Holds the per-creature state of one feature effect: save and attack outcomes, the signed impact
 * and resolved delta for the current round, and, for reapplied effects, a history of
 * per-application values with their count. BasicFeatureEffectHandler reads currentEffectImpact and
 * the round's save result, writes currentEffectDelta, and fills impactHistory and reapplyMult
 * while accumulating reapplications. Two reset levels exist: clearRoundDeltas clears per-round
 * values, and wipeAll also clears the calculation flags and the reapply count.
 */
package com.ralvavia.temp_extraction.plugin.handler.effect.model;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * State of one feature effect on a creature: save and attack results,
 * reapply history and the impact of the current round.
 */
public class CreatureImpactedEffect implements Serializable
{

	private static final long serialVersionUID = -212421898586247710L;

	private boolean forcedSaveOrFail;
	private boolean isSavedPrimary;
	private boolean isSavedSecondary;
	/**
	 * Starts at 0 and clearRoundDeltas sets it back to 0.
	 */
	private byte save = 0;
	private boolean isAttackPassed;
	private boolean isAttackRoled;
	private int hpDeltaWithoutSave;
	private boolean negated = false;
	private boolean expressionCalculated = false;
	private FeatureEffect effect;
    /**
     * Keys are application numbers starting at 1, and values are the signed amounts recorded for
     * each; reapplyMult is the highest key the handler sums up to.
     */
    private Map<Integer, Integer> impactHistory;
    private int reapplyMult;
    /**
     * While true, impactEffectAndModifyDelta skips this effect unless the effect applies on a
     * passed save.
     */
    private boolean curretRoundSaveResult;                                        //did it save on this round
    /**
     * Impact of the effect for the current round; reset by clearRoundDeltas.
     */
    private Integer currentEffectImpact;
    /**
     * Holds the value processDeltaForEffect returned for this effect; starts at 0 and is reset to
     * 0 each round.
     */
    private Integer currentEffectDelta;
    /**
     * Whether the save calculation has been performed; reset by wipeAll.
     */
    private boolean saveCalculationPerformed;

	public boolean isERCalculationPerformed() {
		return ERCalculationPerformed;
	}

	/**
	 * Reset by wipeAll.
	 * @param ERCalculationPerformed whether the ER calculation has been performed
	 */
	public void setERCalculationPerformed(boolean ERCalculationPerformed) {
		this.ERCalculationPerformed = ERCalculationPerformed;
	}

	private boolean ERCalculationPerformed;

    /**
     * effect must not be null, since equals and hashCode call methods on it; currentEffectImpact
     * starts at 0 rather than null.
     */
    public CreatureImpactedEffect(FeatureEffect effect)
    {
        this.effect = effect;
        reapplyMult = 0;
        impactHistory = new HashMap<Integer, Integer>();
        curretRoundSaveResult = false;
        currentEffectImpact = 0;
		currentEffectDelta = 0;
    }

	/**
	 * @return delta resolved for this effect in the current round
	 */
	public Integer getCurrentEffectDelta()
	{
		return currentEffectDelta;
	}

	public void setCurrentEffectDelta(Integer currentEffectDelta)
	{
		this.currentEffectDelta = currentEffectDelta;
	}

	public boolean isCurretRoundSaveResult()
    {
        return curretRoundSaveResult;
    }

    public void setCurretRoundSaveResult(boolean curretRoundSaveResult)
    {
        this.curretRoundSaveResult = curretRoundSaveResult;
    }

    /**
     * Raises the count without adding a history entry, so one must be added at the new key for the
     * handler's summing loops to find every key.
     */
    public void increaseReapplyMult()
    {
        ++reapplyMult;
    }

    public int getReapplyMult()
    {
        return reapplyMult;
    }

    public void setReapplyMult(int reapplyMult)
    {
        this.reapplyMult = reapplyMult;
    }

    public Map<Integer, Integer> getImpactHistory()
    {
        return impactHistory;
    }

    public void setImpactHistory(Map<Integer, Integer> impactHistory)
    {
        this.impactHistory = impactHistory;
    }

    public FeatureEffect getEffect()
    {
        return effect;
    }

    public void setEffect(FeatureEffect effect)
    {
        this.effect = effect;
    }

    /**
	 * @return true if the save calculation was performed
	 */
	public boolean isSaveCalculationPerformed() {
		return saveCalculationPerformed;
	}

	/**
	 *
	 * @param dataHasBeeenCollected true if the save calculation was performed
	 */
	public void setSaveCalculationPerformed(boolean dataHasBeeenCollected)
	{
		this.saveCalculationPerformed = dataHasBeeenCollected;
	}

	@Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CreatureImpactedEffect)) return false;

        CreatureImpactedEffect that = (CreatureImpactedEffect) o;

        // Equality covers the reapply count, the current impact, the effect and the history, while
        // hashCode uses all of these except the impact. Because these fields change during play,
        // an instance's hash changes as it is reapplied.
        if (reapplyMult != that.reapplyMult) return false;
        if (!Objects.equals(currentEffectImpact, that.currentEffectImpact)) return false;
        if (!effect.equals(that.effect)) return false;
        return impactHistory.equals(that.impactHistory);

    }

    @Override
    public int hashCode()
    {
        int result = effect.hashCode();
        result = 31 * result + impactHistory.hashCode();
        result = 31 * result + reapplyMult;
        return result;
    }

    public Integer getCurrentEffectImpact()
    {
        return currentEffectImpact;
    }

    public void setCurrentEffectImpact(Integer currentEffectImpact)
    {
        this.currentEffectImpact = currentEffectImpact;
    }


	public boolean isSavedPrimary()
	{
		return isSavedPrimary;
	}

	public void setSavedPrimary(boolean isSaved)
	{
		this.isSavedPrimary = isSaved;
	}

	public boolean isSavedSecondary() {
		return isSavedSecondary;
	}

	public void setSavedSecondary(boolean isSaved) {
		this.isSavedSecondary = isSaved;
	}
	
	public byte getSave()
	{
		return save;
	}

	public void setSave(byte save)
	{
		this.save = save;
	}

	/**
	 * @return true if effect is negated.
	 */
	public boolean isNegated()
	{
		return negated;
	}

	public void setNegated(boolean negated)
	{
		this.negated = negated;
	}

	public boolean isForcedSaveOrFail() {
		return forcedSaveOrFail;
	}

	public void setForcedSaveOrFail(boolean forcedSaveOrFail)
	{
		this.forcedSaveOrFail = forcedSaveOrFail;
	}

	/**
	 * Resets the values of the current round.
	 */
	public void clearRoundDeltas()
	{
		// Clears isAttackRoled, but leaves attack passed, the primary and secondary save flags,
		// forced save-or-fail, the history and the reapply count as they are.
		hpDeltaWithoutSave = 0;
		save = 0;
		negated = false;
		curretRoundSaveResult = false;
		isAttackRoled = false;
		currentEffectImpact = 0;
		currentEffectDelta = 0;
	}

	/**
	 * Resets the round values, the calculation flags and the reapply count.
	 */
	public void wipeAll()
	{
		// impactHistory is not cleared here. With reapplyMult at 0, the handler's next first
		// application overwrites key 1, and any higher keys stay until a reapplication rewrites
		// them.
		clearRoundDeltas();
		setSaveCalculationPerformed(false);
		setERCalculationPerformed(false);
		reapplyMult = 0;
		setExpressionCalculated(false);
	}

	public int getHpDeltaWithoutSave()
	{
		return hpDeltaWithoutSave;
	}

	public void setHpDeltaWithoutSave(int hpDeltaWithoutSave)
	{
		this.hpDeltaWithoutSave = hpDeltaWithoutSave;
	}

	public boolean isExpressionCalculated()
	{
		return expressionCalculated;
	}

	public void setExpressionCalculated(boolean expressionCalculated)
	{
		this.expressionCalculated = expressionCalculated;
	}

	public boolean isAttackPassed()
	{
		return isAttackPassed;
	}

	public void setAttackPassed(boolean isAttackPassed)
	{
		this.isAttackPassed = isAttackPassed;
	}

	public boolean isAttackRoled()
	{
		return isAttackRoled;
	}

	public void setAttackRoled(boolean isAttackRoled)
	{
		this.isAttackRoled = isAttackRoled;
	}
}
