/*
 * Holds every kind of modifier one effect can apply to a creature: attack, saves, ability scores,
 * AC, hit points and skills, plus a description, notes and hit-point deltas. It also offers static
 * methods that combine the modifiers of all effects on a creature into one total per score. The
 * attack, save and ability methods record each effect's value into an array indexed by modifier
 * type through updateIntArrayByType, then sum that array with calculateFinalBonus. AC works the
 * same way, but keeps a bonus column and a penalty column for each type. Every effect the creature
 * returns must carry a non-null EffectModifiers with non-null parts, because the loops dereference
 * them without checks.
 */
package com.calsatro.d20.common.game.effect;

import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.GenericEffectModel;
import com.calsatro.d20.dm.game.EffectInPlay;
import com.sengent.common.ObjectLibrary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EffectModifiers implements EffectConstants, Serializable {
    private static final long serialVersionUID = -3237527836822450226L;

    private EffectModifierAttack _attackModifiers;

    public EffectModifierAttack getAttackModifiers() {
        return _attackModifiers;
    }

    public void setAttackModifiers(EffectModifierAttack attackModifiers) {
        _attackModifiers = attackModifiers;
    }

    private EffectModifierSaves _savingThrowModifiers;

    public EffectModifierSaves getSavingThrowModifiers() {
        return _savingThrowModifiers;
    }

    public void setSavingThrowModifiers(EffectModifierSaves savingThrowModifiers) {
        _savingThrowModifiers = savingThrowModifiers;
    }

    private EffectModifierAbilityScores _abilityScoreModifiers;

    public EffectModifierAbilityScores getAbilityScoresModifiers() {
        return _abilityScoreModifiers;
    }

    public void setAbilityScoresModifiers(EffectModifierAbilityScores abilityScoreModifiers) {
        _abilityScoreModifiers = abilityScoreModifiers;
    }

    private EffectModifierAC _ACModifiers;

    /**
     * Every part starts as a new empty object, so the static totals can read any effect without
     * null checks. _deltaHP starts null, which accessCopyOfDeltaHP and the formatter both treat as
     * no deltas.
     */
    public EffectModifiers() {
        _savingThrowModifiers = new EffectModifierSaves();
        _abilityScoreModifiers = new EffectModifierAbilityScores();
        _attackModifiers = new EffectModifierAttack();
        _ACModifiers = new EffectModifierAC();
        _HPModifiers = new EffectModifierHitPoints();
        _skillModifiers = new EffectModifiersSkills();
        _description = "No description.";
        _notes = "No notes.";
        _deltaHP = null;
    }

    public EffectModifierAC getACModifiers() {
        return _ACModifiers;
    }

    public void setACModifiers(EffectModifierAC ACModifiers) {
        _ACModifiers = ACModifiers;
    }

    private EffectModifierHitPoints _HPModifiers;

    public EffectModifierHitPoints getHPModifiers() {
        return _HPModifiers;
    }

    public void setHPModifiers(EffectModifierHitPoints HPModifiers) {
        _HPModifiers = HPModifiers;
    }

    /**
     * Records one modifier into a per-type array and returns the same array it was given, changed
     * in place. modType must be a valid index into intArray, or an ArrayIndexOutOfBoundsException
     * follows.
     */
    private static int[] updateIntArrayByType(int[] intArray, int modType, int modifier) {

        List<String> dontStack = new ArrayList<String>();
        try {
            dontStack = (List<String>) Rules.getInstance().invokeMethod("Rules.ModifyType.getDontStack");
        } catch (Exception e) {
        }
        for (int i = 0; i < dontStack.size(); i++) {
            dontStack.set(i, dontStack.get(i).toLowerCase());
        }
        if (dontStack.contains(EffectConstants.TYPES[modType])) {

            // no code needed, default falls through

        }

        // UNNAMED, CIRCUMSTANCE and DODGE add up. Every other type keeps only the value of largest
        // magnitude, whatever its sign. For example, enhancement +2 followed by -3 leaves -3, and
        // a later +3 does not replace it because the comparison is strict, so on a tie the earlier
        // value stays.
        switch (modType) {
            // fall through here, the following should be added cumulative
            case UNNAMED:
            case CIRCUMSTANCE:
            case DODGE:
                intArray[modType] += modifier;
                break;

            default:
                // if the mod is bigger than the current value assign it
                if (Math.abs(intArray[modType]) < Math.abs(modifier))
                    intArray[modType] = modifier;
        }
        return intArray;
    }

    /**
     * Same per-type record, but each row has a bonus in column 0 and a penalty in column 1. A
     * modifier of zero goes to the bonus column. The array is changed in place and returned.
     */
    private static int[][] updateIntArrayByTypeBonusAndPenalty(int[][] intArray, int modType, int modifier) {
        int bonusOrPenalty = 0;
        if (modifier < 0)
            bonusOrPenalty = 1;
        switch (modType) {
            case UNNAMED:
            case CIRCUMSTANCE:
            case DODGE:
                intArray[modType][bonusOrPenalty] += modifier;
                break;

            // For non-stacking types the best bonus and the worst penalty are kept apart, so both
            // count. Armor +4, +6 and -2 leave the row [6, -2], which sums to 4. Both columns
            // start at 0, so column 0 never drops below 0 and column 1 never rises above 0.
            default:
                if (bonusOrPenalty == 0) { // a bonus
                    // if the modifier is bigger than the old value assign it
                    intArray[modType][0] = Math.max(intArray[modType][0], modifier);
                } else { // a penalty
                    intArray[modType][1] = Math.min(intArray[modType][1], modifier);
                }
        }
        return intArray;
    }

    /**
     * Adds every slot, so an array of all zeros gives 0.
     */
    private static int calculateFinalBonus(int[] intArray) {
        int bonus = 0;
        for (int i = 0; i < intArray.length; i++)
            bonus += intArray[i];
        return bonus;
    }

    // Sums the bonuses and penalties of every type
    private static int calculateFinalBonus(int[][] intArray) {
        int bonus = 0;
        for (int i = 0; i < intArray.length; i++) {
            bonus += intArray[i][0];
            bonus += intArray[i][1];
        }
        return bonus;
    }

    /**
     * Each array has 19 slots, one per type index, so an effect whose type is 19 or more throws.
     * Only the modifier values of the returned object are set, and each is 0 when the creature has
     * no effects.
     */
    public static EffectModifierAttack getFinalAttackModifiers(AbstractCreatureInPlay creature) {

        int toHitBonusArray[] = new int[19];
        int damageBonusArray[] = new int[19];
        int grappleBonusArray[] = new int[19];

        int toHitTotal = 0;
        int damageTotal = 0;
        int grappleTotal = 0;

        if (creature.hasEffects()) {
            ArrayList effects = creature.getEffects();
            GenericEffectModel effect;
            EffectModifiers mod;
            Iterator i = effects.iterator();
            while (i.hasNext()) {
                effect = (GenericEffectModel) i.next();
                mod = effect.getEffectModifiers();

                // To-hit, damage and grapple each use their own array, so the same type on
                // different scores never interferes.
                toHitBonusArray = updateIntArrayByType(toHitBonusArray, mod.getAttackModifiers().getToHitModifier().getType(), mod
                        .getAttackModifiers().getToHitModifier().getModifier());
                damageBonusArray = updateIntArrayByType(damageBonusArray, mod.getAttackModifiers().getDamageModifier().getType(), mod
                        .getAttackModifiers().getDamageModifier().getModifier());
                grappleBonusArray = updateIntArrayByType(grappleBonusArray, mod.getAttackModifiers().getGrappleModifier().getType(), mod
                        .getAttackModifiers().getGrappleModifier().getModifier());
            }
            toHitTotal = calculateFinalBonus(toHitBonusArray);
            damageTotal = calculateFinalBonus(damageBonusArray);
            grappleTotal = calculateFinalBonus(grappleBonusArray);
        }
        EffectModifierAttack TotalMods = new EffectModifierAttack();
        TotalMods.getToHitModifier().setModifier(toHitTotal);
        TotalMods.getDamageModifier().setModifier(damageTotal);
        TotalMods.getGrappleModifier().setModifier(grappleTotal);

        return TotalMods;
    }

    /**
     * Unlike the other totals, this counts only effects that equal effectInPlay, compared with
     * equals on the creature's effect. Values for the same skill are simply added, whatever their
     * type.
     */
    public static EffectModifiersSkills getFinalSkillModifiers(AbstractCreatureInPlay creature, EffectInPlay effectInPlay) {
        EffectModifiersSkills totalMods = new EffectModifiersSkills();
        if (creature.hasEffects()) {
            ArrayList effects = creature.getEffects();
            GenericEffectModel effect;
            // Holds the modifier objects already counted, so a modifier that equals one already
            // counted is skipped instead of being added twice.
            ArrayList<EffectScoreModifier> processed = new ArrayList<EffectScoreModifier>();
            Iterator i = effects.iterator();
            while (i.hasNext()) {
                effect = (GenericEffectModel) i.next();
                if (((Object) effect).equals(effectInPlay)) {
                    EffectModifiers mod = effect.getEffectModifiers();
                    EffectModifiersSkills skillMods = mod.getSkillModifiers();
                    for (String skill : skillMods.peekModifiedSkills()) {
                        if (processed.contains(skillMods.peekModifier(skill))) continue;
                        processed.add(skillMods.peekModifier(skill));
                        // The first modifier for a skill is stored as given. A later one is
                        // replaced by a new EffectScoreModifier whose value is the sum and whose
                        // type comes from the latest modifier; for example, +2 then +3 gives +5.
                        if (totalMods.peekModifier(skill) == null) totalMods.pokeModifier(skill, skillMods.peekModifier(skill));
                        else {
                            EffectScoreModifier newMod = new EffectScoreModifier(skill);
                            newMod.setModifier(skillMods.peekModifier(skill).getModifier() + totalMods.peekModifier(skill).getModifier());
                            newMod.setType(skillMods.peekModifier(skill).getType());
                            totalMods.pokeModifier(skill, newMod);
                        }
                    }
                }
            }
        }

        return totalMods;
    }

    /**
     * Same scheme as getFinalAttackModifiers, applied to the fortitude, reflex and will values
     * with a 19-slot array per save.
     */
    public static EffectModifierSaves getFinalSaveModifiers(AbstractCreatureInPlay creature) {

        int fortSaveBonusArray[] = new int[19];
        int reflexSaveBonusArray[] = new int[19];
        int willSaveBonusArray[] = new int[19];

        int fortSaveTotal = 0;
        int reflexSaveTotal = 0;
        int willSaveTotal = 0;

        if (creature.hasEffects()) {
            ArrayList effects = creature.getEffects();
            GenericEffectModel effect;
            EffectModifiers mod;
            EffectModifierSaves saveMods;
            Iterator i = effects.iterator();
            while (i.hasNext()) {
                effect = (GenericEffectModel) i.next();
                mod = effect.getEffectModifiers();
                saveMods = mod.getSavingThrowModifiers();

                fortSaveBonusArray = updateIntArrayByType(fortSaveBonusArray, saveMods.accessFortSave().getType(), saveMods
                        .accessFortSave().getModifier());
                reflexSaveBonusArray = updateIntArrayByType(reflexSaveBonusArray, saveMods.accessReflexSave().getType(), saveMods
                        .accessReflexSave().getModifier());
                willSaveBonusArray = updateIntArrayByType(willSaveBonusArray, saveMods.accessWillSave().getType(), saveMods
                        .accessWillSave().getModifier());

            }
            fortSaveTotal = calculateFinalBonus(fortSaveBonusArray);
            reflexSaveTotal = calculateFinalBonus(reflexSaveBonusArray);
            willSaveTotal = calculateFinalBonus(willSaveBonusArray);
        }
        EffectModifierSaves TotalMods = new EffectModifierSaves();
        TotalMods.accessFortSave().setModifier(fortSaveTotal);
        TotalMods.accessReflexSave().setModifier(reflexSaveTotal);
        TotalMods.accessWillSave().setModifier(willSaveTotal);

        return TotalMods;
    }

    /**
     * Same scheme for the six ability scores; each effect adds one modifier per ability into that
     * ability's own 19-slot array.
     */
    public static EffectModifierAbilityScores getFinalAbilityScoreModifiers(AbstractCreatureInPlay creature) {

        int strBonusArray[] = new int[19];
        int dexBonusArray[] = new int[19];
        int conBonusArray[] = new int[19];
        int intBonusArray[] = new int[19];
        int wisBonusArray[] = new int[19];
        int chrBonusArray[] = new int[19];

        int strTotal = 0;
        int dexTotal = 0;
        int conTotal = 0;
        int intTotal = 0;
        int wisTotal = 0;
        int chrTotal = 0;

        if (creature.hasEffects()) {
            ArrayList effects = creature.getEffects();
            GenericEffectModel effect;
            EffectModifiers mod;
            EffectModifierAbilityScores abilMods;
            Iterator i = effects.iterator();
            while (i.hasNext()) {
                effect = (GenericEffectModel) i.next();
                mod = effect.getEffectModifiers();
                abilMods = mod.getAbilityScoresModifiers();

                EffectScoreModifier str = abilMods.accessStr();
                strBonusArray = updateIntArrayByType(strBonusArray, str.getType(), str.getModifier());
                EffectScoreModifier dex = abilMods.accessDex();
                dexBonusArray = updateIntArrayByType(dexBonusArray, dex.getType(), dex.getModifier());
                EffectScoreModifier con = abilMods.accessCon();
                conBonusArray = updateIntArrayByType(conBonusArray, con.getType(), con.getModifier());
                EffectScoreModifier inti = abilMods.accessInt();
                intBonusArray = updateIntArrayByType(intBonusArray, inti.getType(), inti.getModifier());
                EffectScoreModifier wis = abilMods.accessWis();
                wisBonusArray = updateIntArrayByType(wisBonusArray, wis.getType(), wis.getModifier());
                EffectScoreModifier cha = abilMods.accessChr();
                chrBonusArray = updateIntArrayByType(chrBonusArray, cha.getType(), cha.getModifier());
            }
            strTotal = calculateFinalBonus(strBonusArray);
            dexTotal = calculateFinalBonus(dexBonusArray);
            conTotal = calculateFinalBonus(conBonusArray);
            intTotal = calculateFinalBonus(intBonusArray);
            wisTotal = calculateFinalBonus(wisBonusArray);
            chrTotal = calculateFinalBonus(chrBonusArray);
        }
        EffectModifierAbilityScores TotalMods = new EffectModifierAbilityScores();
        TotalMods.accessStr().setModifier(strTotal);
        TotalMods.accessDex().setModifier(dexTotal);
        TotalMods.accessCon().setModifier(conTotal);
        TotalMods.accessInt().setModifier(intTotal);
        TotalMods.accessWis().setModifier(wisTotal);
        TotalMods.accessChr().setModifier(chrTotal);

        return TotalMods;
    }

    /**
     * Uses 22-slot, two-column arrays for the seven named AC categories and three 22-slot single
     * arrays for the custom categories. When the creature has no effects nothing is set, and the
     * newly constructed EffectModifierAC is returned unchanged.
     */
    public static EffectModifierAC getFinalACModifiers(AbstractCreatureInPlay creature) {
        EffectModifierAC totalMods = new EffectModifierAC();

        creature.getTemplate();

        int armorBonusArray[][] = new int[22][2];
        int shieldBonusArray[][] = new int[22][2];
        int naturalBonusArray[][] = new int[22][2];
        int deflectionBonusArray[][] = new int[22][2];
        int luckBonusArray[][] = new int[22][2];
        int dodgeBonusArray[][] = new int[22][2];
        int unnamedBonusArray[][] = new int[22][2];

        int customBonusArray[][] = new int[3][22];

        int armorTotal = 0;
        int shieldTotal = 0;
        int naturalTotal = 0;
        int deflectionTotal = 0;
        int luckTotal = 0;
        int dodgeTotal = 0;
        int unnamedTotal = 0;
        int customTotal[] = { 0, 0, 0 };

        if (creature.hasEffects()) {
            ArrayList effects = creature.getEffects();
            GenericEffectModel effect;
            EffectModifiers mod;
            EffectModifierAC modAC;
            Iterator i = effects.iterator();
            while (i.hasNext()) {
                effect = (GenericEffectModel) i.next();
                mod = effect.getEffectModifiers();
                modAC = mod.getACModifiers();
                armorBonusArray = updateIntArrayByTypeBonusAndPenalty(armorBonusArray, modAC.getArmorModifier().getType(), modAC
                        .getArmorModifier().getModifier());
                shieldBonusArray = updateIntArrayByTypeBonusAndPenalty(shieldBonusArray, modAC.getShieldModifier().getType(), modAC
                        .getShieldModifier().getModifier());
                naturalBonusArray = updateIntArrayByTypeBonusAndPenalty(naturalBonusArray, modAC.getNaturalModifier().getType(), modAC
                        .getNaturalModifier().getModifier());
                deflectionBonusArray = updateIntArrayByTypeBonusAndPenalty(deflectionBonusArray, modAC.getDeflectionModifier()
                        .getType(), modAC.getDeflectionModifier().getModifier());
                luckBonusArray = updateIntArrayByTypeBonusAndPenalty(luckBonusArray, modAC.getLuckModifier().getType(), modAC
                        .getLuckModifier().getModifier());
                dodgeBonusArray = updateIntArrayByTypeBonusAndPenalty(dodgeBonusArray, modAC.getDodgeModifier().getType(), modAC
                        .getDodgeModifier().getModifier());
                unnamedBonusArray = updateIntArrayByTypeBonusAndPenalty(unnamedBonusArray, modAC.getUnnamedModifier().getType(), modAC
                        .getUnnamedModifier().getModifier());
                // The loop bound comes from customTotal, so getCustomModifier must hold at least
                // three entries. Custom values go through updateIntArrayByType, so they have no
                // separate bonus and penalty columns.
                for (int ii = 0; ii < customTotal.length; ii++) {
                    customBonusArray[ii] = updateIntArrayByType(customBonusArray[ii], modAC.getCustomModifier()[ii].getType(), mod
                            .getACModifiers().getCustomModifier()[ii].getModifier());
                }
            }
            // For armor, shield, natural and deflection, only the row at the fixed index 2, 17, 12
            // or 5 respectively is read, bonus plus penalty. Values recorded under other types in
            // these categories add nothing; an armor row of [6, -2] gives 4.
            armorTotal += armorBonusArray[2][0]; // these are the highest, non-cumulative bonuses
            armorTotal += armorBonusArray[2][1];
            shieldTotal += shieldBonusArray[17][0];
            shieldTotal += shieldBonusArray[17][1];
            naturalTotal += naturalBonusArray[12][0];
            naturalTotal += naturalBonusArray[12][1];
            deflectionTotal += deflectionBonusArray[5][0];
            deflectionTotal += deflectionBonusArray[5][1];
            // Luck, dodge and unnamed sum every row and both columns. Each type's best bonus and
            // worst penalty, or its running sum for stacking types, therefore all count.
            luckTotal = calculateFinalBonus(luckBonusArray); // these stack
            dodgeTotal = calculateFinalBonus(dodgeBonusArray);
            unnamedTotal = calculateFinalBonus(unnamedBonusArray);
            for (int ii = 0; ii < customTotal.length; ii++)
                customTotal[ii] = calculateFinalBonus(customBonusArray[ii]);

            totalMods.getArmorModifier().setModifier(armorTotal);
            totalMods.getShieldModifier().setModifier(shieldTotal);
            totalMods.getNaturalModifier().setModifier(naturalTotal);
            totalMods.getDeflectionModifier().setModifier(deflectionTotal);
            totalMods.getLuckModifier().setModifier(luckTotal);
            totalMods.getDodgeModifier().setModifier(dodgeTotal);
            totalMods.getUnnamedModifier().setModifier(unnamedTotal);

            for (int ii = 0; ii < customTotal.length; ii++) {
                totalMods.getCustomModifier()[ii].setModifier(customTotal[ii]);
            }

        }

        return totalMods;
    }

    /**
     * Returns the largest temp-HP modifier among the effects, not a sum. It starts at 0, so
     * negative values are ignored and a creature with no effects gives 0.
     */
    public static int getFinalTempHPModifiers(AbstractCreatureInPlay creature) {
        EffectModifierAC totalMods = new EffectModifierAC();

        EffectModifiers mod;
        int maxTemp = 0;
        if (creature.hasEffects()) {
            ArrayList effects = creature.getEffects();
            GenericEffectModel effect;
            Iterator i = effects.iterator();
            while (i.hasNext()) {
                effect = (GenericEffectModel) i.next();
                mod = effect.getEffectModifiers();
                if (mod.getHPModifiers().getTempHP().getModifier() > maxTemp) maxTemp = mod.getHPModifiers().getTempHP().getModifier();

            }
        }

        return maxTemp;
    }

    /**
     * Tracks the top two temp-HP values in one pass. Because the first test is >=, a repeated
     * maximum also fills second place, so values 5 and 5 give 5. Values 3, 7, 5 trace as (max 3,
     * second 0), then (7, 3), then 5 beats only second place, giving 5. With fewer than two
     * positive values the result is 0.
     */
    public static int getSecondLargestTempHPModifiers(AbstractCreatureInPlay creature) {
        EffectModifierAC totalMods = new EffectModifierAC();

        EffectModifiers mod;
        int maxTemp = 0;
        int secondTemp = 0;
        if (creature.hasEffects()) {
            ArrayList effects = creature.getEffects();
            GenericEffectModel effect;
            Iterator i = effects.iterator();
            while (i.hasNext()) {
                effect = (GenericEffectModel) i.next();
                mod = effect.getEffectModifiers();
                if (mod.getHPModifiers().getTempHP().getModifier() >= maxTemp) {
                    secondTemp = maxTemp;
                    maxTemp = mod.getHPModifiers().getTempHP().getModifier();
                } else if (mod.getHPModifiers().getTempHP().getModifier() > secondTemp) secondTemp = mod.getHPModifiers().getTempHP()
                        .getModifier();

            }
        }

        return secondTemp;
    }

    private String _description;
    private String _notes;

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public String getNotes() {
        return _notes;
    }

    public void setNotes(String notes) {
        _notes = notes;
    }

    /**
     * Null means no deltas; assignDeltaHP never stores a zero-length array here.
     */
    private EffectDeltaHP[] _deltaHP;
    private EffectModifiersSkills _skillModifiers;

    public EffectDeltaHP[] getDeltaHP() {
        return _deltaHP;
    }

    /**
     * @deprecated use assignDeltaHP instead
     **/
    @Deprecated
    public void setDeltaHP(EffectDeltaHP[] deltaHP) {
        _deltaHP = deltaHP;
    }

    /**
     * Returns an empty list when there are no deltas. Otherwise it copies the array entries in
     * order into a list and returns the result of ObjectLibrary.deepCloneUsingSerialization on
     * that list.
     */
    public ArrayList accessCopyOfDeltaHP() {
        if (null == _deltaHP) return new ArrayList();

        ArrayList deltas = new ArrayList(_deltaHP.length);
        for (int i = 0; i < _deltaHP.length; i++)
            deltas.add(_deltaHP[i]);

        return ObjectLibrary.deepCloneUsingSerialization(deltas);
    }

    /**
     * An empty list stores null rather than an empty array. Every element must be an EffectDeltaHP
     * or toArray throws ArrayStoreException, and a null list throws NullPointerException.
     */
    public void assignDeltaHP(List deltas) {
        int size = deltas.size();
        if (size > 0) _deltaHP = (EffectDeltaHP[]) deltas.toArray(new EffectDeltaHP[size]);
        else _deltaHP = null;
    }

    public EffectModifiersSkills getSkillModifiers() {
        return _skillModifiers;
    }

    public void setSkillModifiers(EffectModifiersSkills skillModifiers) {
        _skillModifiers = skillModifiers;
    }
}
