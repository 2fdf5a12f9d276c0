/*
 * Lists the ways a pool's uses are spent or restored, with display labels, and tells which of them
 * consume charges.
 */
package com.ralvavia.temp_extraction.plugin.feature.model.enums;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum PoolUsageTypes {
    ON_EQUIP("On Equip"), ON_UNEQUIP("On Unequip"), AT_WILL("At Will"),
    PER_DAY("Per Day"), PER_INIT("Per Init"), CHARGE("Charge"),
    RECHARGE("Recharge"), SPELL_POOL("Spell Pool"),
    NAMED_POOL("Named Pool"), AMMO("Ammunition");

    private String name;
    /**
     * True for the seven types other than On Equip, On Unequip and At Will, for example PER_DAY or
     * AMMO; a null type throws.
     */
    public static boolean isUsingCharges(PoolUsageTypes type)
    {
        return !type.equals(ON_EQUIP)&&!type.equals(ON_UNEQUIP)&&!type.equals(AT_WILL);
    }

    PoolUsageTypes(String name) {

        this.name = name;



    }

    public static PoolUsageTypes getEnum(String name) {

        for (PoolUsageTypes action : PoolUsageTypes.values()) {

            if (action.getName().equals(name)) {

                return action;

            }

        }



        return null;

    }

    public static List<String> listValues() {

        List<String> vals = new ArrayList<>();



        for (PoolUsageTypes action : PoolUsageTypes.values()) {

            vals.add(action.getName());

        }
        // Sorting puts the labels in alphabetical order, Ammunition first and Spell Pool last,
        // rather than in declaration order as the other enums here return them.
        Collections.sort(vals);
        return vals;

    }

    public String getName() {

        return name;

    }
}
