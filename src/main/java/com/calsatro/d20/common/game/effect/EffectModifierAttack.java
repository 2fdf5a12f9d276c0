/*
 * Groups the to-hit, damage and grapple modifiers of an effect and renders the non-empty ones as
 * one tagged, pipe-separated string.
 */
package com.calsatro.d20.common.game.effect;

import java.io.Serializable;

public final class EffectModifierAttack implements EffectConstants, Serializable {

    private static final long serialVersionUID = 5913887514507767985L;

    private EffectScoreModifier _toHitModifier;
    private EffectScoreModifier _damageModifier;
    private EffectScoreModifier _grappleModifier;

    /**
     * Each modifier starts as a fresh named instance, so toString can call all three without null
     * checks; a setter given null would make toString throw NullPointerException.
     */
    public EffectModifierAttack() {
        _toHitModifier = new EffectScoreModifier("To Hit");
        _damageModifier = new EffectScoreModifier("Damage");
        _grappleModifier = new EffectScoreModifier("Grapple");
    }

    public EffectScoreModifier getToHitModifier() {
        return _toHitModifier;
    }
    public void setToHitModifier(EffectScoreModifier toHit) {
    	this._toHitModifier = toHit;
    }
    public EffectScoreModifier getDamageModifier() {
        return _damageModifier;
    }
    public void setDamageModifier(EffectScoreModifier damage) {
    	this._damageModifier = damage;
    }
    public EffectScoreModifier getGrappleModifier() {
        return _grappleModifier;
    }
    public void setGrappleModifier(EffectScoreModifier grapple) {
    	this._grappleModifier = grapple;
    }
    
    /**
     * Parts appear in the fixed order TOHIT, DAMAGE, GRAPPLE, and a pipe is added only between
     * present parts; with an empty to-hit, damage rendering as +2 and grapple as +1, the result is
     * DAMAGE:+2|GRAPPLE:+1.
     */
    public String toString() {
        String attackString = "";
        String modifier = _toHitModifier.toString();
        if (modifier.length() != 0)
            attackString = "TOHIT:" + modifier;
        modifier = _damageModifier.toString();
        if (modifier.length() != 0) {
            if (attackString.length() > 0) {attackString += "|";}
            attackString += "DAMAGE:" + modifier;
        }
        modifier = _grappleModifier.toString();
        if (modifier.length() != 0) {
            if (attackString.length() > 0) {attackString += "|";}
            attackString += "GRAPPLE:" + modifier;
        }

        return attackString;
    }
}
