/*
 * Callback that receives a declared creature attack to recognize.
 */
package com.calsatro.d20.common.dice;

import com.calsatro.d20.common.creature.attack.DeclaredCreatureAttack;

public interface AttackRollListener {
    public void recognizeAttack(DeclaredCreatureAttack attack);
}
