/*
 * Maps an attack quality name to a quality object, building a new instance on each call. The match
 * ignores case, so "Fire" and "FIRE" both give the fire quality. Any name with no matching case
 * falls through to a generic quality that keeps the name exactly as passed, original casing
 * included.
 */
package com.calsatro.d20.common.creature.attack;

public class AttackQualityFactory {
    public static CreatureAttackQuality get(String quality) {
        // toLowerCase uses the default locale; a null name throws NullPointerException.
        switch (quality.toLowerCase()) {
            case "radiant":
                return new CreatureAttackQuality_Radiant();
            case "arcane":
                return new CreatureAttackQuality_Arcane();
            case "thunder":
                return new CreatureAttackQuality_Thunder();
            case "critical":
                return new CreatureAttackQuality_Critical();
            case "slashing":
                return new CreatureAttackQuality_Slash();
            case "lawful":
                return new CreatureAttackQuality_Lawful();
            // Both spellings lead to the same quality.
            case "adamantine":
            case "admantine":
                return new CreatureAttackQuality_Admantine();
            case "electricity":
                return new CreatureAttackQuality_Electricity();
            case "cold":
                return new CreatureAttackQuality_Cold();
            case "mithral":
                return new CreatureAttackQuality_Mithral();
            case "psychic":
                return new CreatureAttackQuality_Psychic();
            case "epic":
                return new CreatureAttackQuality_Epic();
            case "piercing":
                return new CreatureAttackQuality_Pierce();
            case "dash":
                return new CreatureAttackQuality_Dash();
            case "healing":
                return new CreatureAttackQuality_Healing();
            case "evil":
                return new CreatureAttackQuality_Evil();
            case "bludgeoning":
                return new CreatureAttackQuality_Bash();
            case "magic":
                return new CreatureAttackQuality_Magic();
            // Multi-word names must match with exactly one space; "Sneak Attack" matches, but
            // "sneak  attack" with two spaces falls through to the generic quality.
            case "sneak attack":
                return new CreatureAttackQuality_Sneak();
            case "force":
                return new CreatureAttackQuality_Force();
            case "cold iron":
                return new CreatureAttackQuality_Cold_Iron();
            case "necrotic":
                return new CreatureAttackQuality_Necrotic();
            case "chaotic":
                return new CreatureAttackQuality_Chaotic();
            case "fire":
                return new CreatureAttackQuality_Fire();
            case "acid":
                return new CreatureAttackQuality_Acid();
            case "good":
                return new CreatureAttackQuality_Good();
            case "poison":
                return new CreatureAttackQuality_Poison();
            case "silver":
                return new CreatureAttackQuality_Silver();
            case "burst":
                return new CreatureAttackQuality_Burst();
            // Nonlethal and subdual share one quality.
            case "nonlethal":
            case "subdual":
                return new CreatureAttackQuality_Nonlethal();
        }

        // Reached for any unmatched name, including an empty one.
        return new CreatureAttackQuality_Generic(quality);
    }
}
