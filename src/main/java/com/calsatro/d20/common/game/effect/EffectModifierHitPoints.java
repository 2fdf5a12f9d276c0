/*
 * Groups the temporary hit point, bonus hit point and fast healing modifiers of an effect,
 * rendering the non-empty ones as a tagged, pipe-separated string.
 */
package com.calsatro.d20.common.game.effect;

import java.io.Serializable;

public final class EffectModifierHitPoints implements EffectConstants, Serializable {

    private static final long serialVersionUID = 4134243882383137673L;

    private EffectScoreModifier _tempHP;
    private EffectScoreModifier _bonusHP;
    private EffectScoreModifier _fastHeal;

    /**
     * All three start as named instances so toString can dereference each one; a null passed to a
     * setter makes toString throw NullPointerException.
     */
    public EffectModifierHitPoints() {
        _tempHP = new EffectScoreModifier("Temp HP");
        _bonusHP = new EffectScoreModifier("Bonus HP");
        _fastHeal = new EffectScoreModifier("Fast Heal");
    }
    public EffectScoreModifier getTempHP() {
        return _tempHP;
    }
    public void setTempHP(EffectScoreModifier tempHP) {
    	this._tempHP = tempHP;
    }
    public EffectScoreModifier getBonusHP() {
        return _bonusHP;
    }
    public void setBonusHP(EffectScoreModifier bonusHP) {
    	this._bonusHP = bonusHP;
    }
    public EffectScoreModifier getFastHeal() {
        return _fastHeal;
    }
    public void setFastHeal(EffectScoreModifier fastHeal) {
    	this._fastHeal = fastHeal;
    }
    
    /**
     * The order is TEMPHP, BONUSHP, FASTHEAL, with a pipe only between present parts; if only temp
     * HP renders as 5 and fast heal as 1, the result is TEMPHP:5|FASTHEAL:1.
     */
    public String toString() {
        String hpString = "";
        String modifier = _tempHP.toString();
        if (modifier.length() != 0)
            hpString = "TEMPHP:" + modifier;
        modifier = _bonusHP.toString();
        if (modifier.length() != 0) {
            if (hpString.length() > 0) {hpString += "|";}
            hpString += "BONUSHP:" + modifier;
        }
        modifier = _fastHeal.toString();
        if (modifier.length() != 0) {
            if (hpString.length() > 0) {hpString += "|";}
            hpString += "FASTHEAL:" + modifier;
        }

        return hpString;
    }
}
