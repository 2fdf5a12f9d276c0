/*
 * A snapshot of the options chosen for an attack: to-hit and damage bonuses, flanking,
 * sneak-attack dice and attack, and power-attack amount. It also holds an array of declared
 * attacks, which is the only field with a setter. formatDescription turns the active options into
 * one comma-separated line. The defense names are static and may be replaced from the rules when
 * the no-argument constructor runs; buildDefenseChoices merges them with the app's custom
 * defenses.
 */
package com.calsatro.d20.common.creature.attack;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.dice.Dice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class AttackOptionsMemory implements Serializable {

    private static final long serialVersionUID = 3971422868906502140L;

    /**
     * Defaults used until a rules lookup replaces them; because the field is static, a replacement
     * affects every caller.
     */
    public static String NAMES[] = { "AC", "Flat", "Touch", };

    private final int _toHit;

    private final int _toDamage;

    private final boolean _isFlank;

    private final boolean _isSneak;

    private final Dice _diceSneak;

    private final boolean _isPowerAttack;

    private final int _powerAttack;

    private CreatureAttack _sneakAttack;

    private DeclaredCreatureAttack _attacks[];

    /**
     * Defaults: no bonuses, no flank or sneak, 1d6 sneak dice, an empty attack and no power
     * attack. Any exception from the rules lookup is swallowed, and NAMES keeps its current value.
     */
    public AttackOptionsMemory() {
        this(0, 0, false, false, new Dice(1, 6), new CreatureAttack(), false, 0);

        try {
            NAMES = (String[]) Rules.getInstance().invokeMethod("Rules.Attack.getDefenses");
        } catch (Exception e) {
            //use the default AC, Flat, Touch
        }
    }

    public AttackOptionsMemory(int toHit, int toDamage, boolean isFlank, boolean isSneak, Dice diceSneak, CreatureAttack sneakAttack, boolean isPowerAttack, int powerAttack) {
        _toHit = toHit;
        _toDamage = toDamage;
        _isFlank = isFlank;
        _isSneak = isSneak;
        _diceSneak = diceSneak;
        _sneakAttack = sneakAttack;
        _isPowerAttack = isPowerAttack;
        _powerAttack = powerAttack;
        _attacks = null;
    }

    /**
     * Order: base names first, then custom names not already present, then the first "Custom"
     * entry removed. Example: base AC, Flat, Touch with custom Touch, Will, Custom gives AC, Flat,
     * Touch, Will.
     */
    public static String[] buildDefenseChoices(AbstractApp app) {
        ArrayList<String> defenses = new ArrayList<String>();
        defenses.addAll(Arrays.asList(AttackOptionsMemory.NAMES));
        String[] customDefenses = app.accessCustomDefense();

        if (null != customDefenses && customDefenses.length > 0) {
            for (String defense : customDefenses) {
                if (!defenses.contains(defense)) {
                    defenses.add(defense);
                }
            }
        }

        // remove(Object) drops only the first matching entry.
        defenses.remove("Custom");

        return defenses.toArray(new String[defenses.size()]);
    }

    public void setAttacks(DeclaredCreatureAttack[] attacks) {
        _attacks = attacks;
    }

    public DeclaredCreatureAttack[] getAttacks() {
        return _attacks;
    }

    public int getToHit() {
        return _toHit;
    }

    public int getToDamage() {
        return _toDamage;
    }

    public String getFlank() {
        return "Flanking";
    }

    public boolean isFlank() {
        return _isFlank;
    }

    public boolean isSneak() {
        return _isSneak;
    }

    public Dice getSneakDice() {
        return _diceSneak;
    }

    public CreatureAttack getSneakAttack() {
        return _sneakAttack;
    }

    public boolean isPowerAttack() {
        return _isPowerAttack;

    }

    public int getPowerAttack() {
        return _powerAttack;
    }

    public String formatDescription() {
        ArrayList tokens = new ArrayList();

        if (_toHit != 0) {
            tokens.add(D20LF.Game.formatMod(_toHit) + " to hit");
        }

        if (_toDamage != 0) {
            tokens.add(D20LF.Game.formatMod(_toDamage) + " to dmg");
        }

        if (_isFlank) {
            tokens.add("flanking");
        }

        if (_isSneak) {
            // The text comes from the sneak attack's damage description, not from _diceSneak.
            tokens.add("sneak " + _sneakAttack.formatDamageDescription());
        }

        if (_isPowerAttack) {
            tokens.add("power attack " + _powerAttack);
        }

        // Returns null, not an empty string, when no option is active, so callers must handle
        // null.
        if (tokens.isEmpty()) {
            return null;
        } else {
            StringBuffer desc = new StringBuffer();

            Object objToken;

            // Joins with ", " between tokens only; for example, toHit 2 with flanking and power
            // attack 3 gives formatMod(2) + " to hit, flanking, power attack 3".
            for (Iterator i = tokens.iterator(); i.hasNext(); ) {
                objToken = i.next();
                desc.append(objToken);

                if (i.hasNext()) {
                    desc.append(", ");
                }
            }
            return desc.toString();
        }
    }
}
