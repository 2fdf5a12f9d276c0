/*
 * Immutable result of one attack: the declared attack, its hit roll and crit roll, and whether it
 * threatened and whether it became a critical, all fixed at construction with no setters.
 */
package com.calsatro.d20.common.creature.attack;

public class ResolvedCreatureAttack {
    private DeclaredCreatureAttack _attack;
    private int _hitRoll;
    private int _critRoll;
    private boolean _isCrit;
    private boolean _isThreat;

    public ResolvedCreatureAttack(DeclaredCreatureAttack attack, int hitRoll, int critRoll, boolean isCrit, boolean isThreat) {
        _attack=attack;
        _hitRoll=hitRoll;
        _critRoll=critRoll;
        _isCrit=isCrit;
        _isThreat=isThreat;
    }

    public DeclaredCreatureAttack getAttack() {
        return _attack;
    }

    public int getHitRoll() {
        return _hitRoll;
    }

    public int getCritRoll() {
        return _critRoll;
    }

    public boolean isCrit() {
        return _isCrit;
    }

    public boolean isThreat() {
        return _isThreat;
    }
}
