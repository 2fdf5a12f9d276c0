/*
 * Rebuilds an EffectModifiers holder from a flat list of EffectScoreModifier entries. Each
 * set...Modifiers step scans the same list: most take the first entry with an exact name, AC
 * entries are picked by numeric type among those named "AC", ability and save names come from
 * Rules field values, and skill names come from the DM's skill binder. A name with no entry gets a
 * fresh EffectScoreModifier of that name.
 */
package com.ralvavia.temp_extraction.plugin.feature.util.converter;

import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.game.effect.EffectModifiers;
import com.calsatro.d20.common.game.effect.EffectScoreModifier;
import com.calsatro.d20.common.game.skill.GenericSkillTemplate;
import com.calsatro.d20.dm.DM;

import java.util.ArrayList;
import java.util.List;

public class ListEffectScoresToEffectModifiersConverter {

    /**
     * Neither the list nor the DM may be null: every setter iterates the list, and the DM is asked
     * for its skills.
     */
    public static EffectModifiers convert (List<EffectScoreModifier> modifierses, DM dm){
        EffectModifiers effectModifiers = new EffectModifiers();

        setACModifiers(effectModifiers, modifierses);
        setAttackModifiers(effectModifiers, modifierses);
        setAbilityModifiers(effectModifiers,modifierses);
        setSaveModifiers(effectModifiers,modifierses );
        setHPModifiers(effectModifiers, modifierses);
        setSkillModifiers(effectModifiers,modifierses, dm);

        return effectModifiers;
    }

    private static void setACModifiers(EffectModifiers effectModifiers, List<EffectScoreModifier> modifiers){
        // Only entries named "AC" reach the type filter, so an entry of a matching type under
        // another name is ignored.
        List<EffectScoreModifier> ac = findAllWithName("AC", modifiers);

        // findWithType has no fallback, so each of the six type codes must occur among the AC
        // entries, or get(0) throws IndexOutOfBoundsException.
        effectModifiers.getACModifiers().setArmorModifier(findWithType(2, ac ).get(0));
        effectModifiers.getACModifiers().setDeflectionModifier(findWithType(5, ac ).get(0));
        effectModifiers.getACModifiers().setDodgeModifier(findWithType(6, ac ).get(0));
        effectModifiers.getACModifiers().setLuckModifier(findWithType(10, ac ).get(0));
        effectModifiers.getACModifiers().setNaturalModifier(findWithType(12, ac ).get(0));
        effectModifiers.getACModifiers().setShieldModifier(findWithType(17, ac ).get(0));



    }

    private static void setAttackModifiers(EffectModifiers effectModifiers, List<EffectScoreModifier> modifiers){
        effectModifiers.getAttackModifiers().setToHitModifier(findAllWithName("To Hit", modifiers).get(0));
        effectModifiers.getAttackModifiers().setDamageModifier(findAllWithName("Damage", modifiers).get(0));
        effectModifiers.getAttackModifiers().setGrappleModifier(findAllWithName("Grapple",modifiers).get(0));
    }

    private static void setAbilityModifiers(EffectModifiers effectModifiers, List<EffectScoreModifier> modifiers){
        String[] fullNames = new String[0];

        try {
            // If reading the rules field throws, the stack trace is printed and fullNames stays an
            // empty array, so an empty mods array is set.
            fullNames = (String[]) Rules.getInstance().getFieldValue("Rules.Ability.FULL_NAMES");
        } catch (Exception e) {
            e.printStackTrace();
        }

        EffectScoreModifier[] array = new EffectScoreModifier[fullNames.length];

        for (int i =0; i < array.length; i++){
            // Array slots follow the order of the rules name array, so position i holds the
            // modifier named fullNames[i].
            array[i] = findAllWithName(fullNames[i], modifiers).get(0);
        }

        effectModifiers.getAbilityScoresModifiers().setMods(array);
    }

    private static void setSaveModifiers(EffectModifiers effectModifiers, List<EffectScoreModifier> modifiers){
        String[] names = new String[0];

        try {
            names = (String[]) Rules.getInstance().getFieldValue("Rules.Ability.NAMES");
        } catch (Exception e) {
            e.printStackTrace();
        }

        EffectScoreModifier[] array = new EffectScoreModifier[names.length];

        for (int i =0; i < array.length; i++){
            array[i] = findAllWithName(names[i], modifiers).get(0);
        }

        effectModifiers.getSavingThrowModifiers().setSaves(array);
    }

    private static void setHPModifiers(EffectModifiers effectModifiers, List<EffectScoreModifier> modifiers){
        effectModifiers.getHPModifiers().setTempHP(findAllWithName("Temp HP", modifiers).get(0));
        effectModifiers.getHPModifiers().setBonusHP(findAllWithName("Bonus HP", modifiers).get(0));
        effectModifiers.getHPModifiers().setFastHeal(findAllWithName("Fast Heal", modifiers).get(0));
    }

    private static void setSkillModifiers(EffectModifiers effectModifiers, List<EffectScoreModifier> modifiers, DM dm){
        GenericSkillTemplate[] skills = dm.accessBinder_Skill().accessSkills();



        for(GenericSkillTemplate skill : skills){
            // Each skill name serves both as the map key and as the entry name to look up.
            effectModifiers.getSkillModifiers().pokeModifier(skill.getName(), findAllWithName(skill.getName(), modifiers).get(0));
        }
    }

    private static List<EffectScoreModifier> findAllWithName(String name, List<EffectScoreModifier> modifiers){
        List<EffectScoreModifier> result = new ArrayList<>();

        for (EffectScoreModifier effectScoreModifier : modifiers){
            if(effectScoreModifier.getName().equals(name)){
                result.add(effectScoreModifier);
            }
        }
        if(result.isEmpty()){
            // Example: looking up "Temp HP" in a list without it returns a one-element list
            // holding new EffectScoreModifier("Temp HP"), so get(0) in the callers never fails.
            result.add(new EffectScoreModifier(name));
        }

        return result;
    }

    private static List<EffectScoreModifier> findWithType(int type, List<EffectScoreModifier> modifiers){
        List<EffectScoreModifier> result = new ArrayList<>();

        for(EffectScoreModifier effectScoreModifier : modifiers){
            // Compares the int type code with ==; unlike findAllWithName, this can return an empty
            // list.
            if(effectScoreModifier.getType() == type){
                result.add(effectScoreModifier);
            }
        }
        return  result;
    }
}
