/*
 * Callback that receives an AbilityRoll to recognize.
 */
package com.calsatro.d20.common.dice;

public interface AbilityRollListener {
    public void recognizeAbilityRoll(AbilityRoll roll);
}
