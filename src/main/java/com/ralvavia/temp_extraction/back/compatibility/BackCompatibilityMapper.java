/*
 * Repairs objects whose stored property values are in an older shape, by mapping a class and
 * property name to the name of a static fix method declared here. Two tables feed the checks:
 * mappers lists properties to repair when assigning the value failed, and fixEvenNoErrors lists
 * those to repair even when it succeeded. fixArgumentTypeMissMatchException and forceFix look the
 * method name up in mappers, and runFix then finds and invokes that method by reflection. The
 * result is the fix method's boolean, or false on any lookup or invocation failure. Both tables
 * are keyed by exact runtime class, so a subclass of a listed class never matches.
 */
package com.ralvavia.temp_extraction.back.compatibility;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeatureUsage;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.MapTemplateDataHolder;
import com.calsatro.d20.common.creature.CreatureDamageReduction;
import com.calsatro.d20.common.creature.CreatureElementalResistance;
import com.calsatro.d20.common.creature.ResistanceModel;
import com.calsatro.d20.common.creature.attack.CreatureAttack;
import com.calsatro.d20.common.creature.attack.CreatureAttackDamage;
import com.calsatro.d20.common.creature.attack.CreatureAttackQuality;
import com.calsatro.d20.common.map.template.MapTemplate;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

public class BackCompatibilityMapper {


    /**
     * Maps a class to (property name to fix method name); every value must be the name of a
     * two-argument method declared in this class, or runFix returns false for that property.
     */
    private static Map<Class,Map<String,String>> mappers = new HashMap<>();

    /**
     * Same shape as mappers but read only by checkFixRequired; the static block fills it before
     * any method here can run.
     */
    private static Map<Class,Map<String,String>> fixEvenNoErrors = null;




    static{
        Map<String,String> creatureAttackProp = new HashMap<>();
        creatureAttackProp.put("toHit","fixCreatureAttackToHit");
        mappers.put(CreatureAttack.class,creatureAttackProp);

        Map<String,String> creatureDamageReduction = new HashMap<>();
        // The underscored and plain property names both go to the same fix, so either form is
        // repaired.
        creatureDamageReduction.put("_reductionQualities","fixDRQualitiesNoEr");
        creatureDamageReduction.put("reductionQualities","fixDRQualitiesNoEr");
        mappers.put(CreatureDamageReduction.class,creatureDamageReduction);

        Map<String,String> qualities = new HashMap<>();
        qualities.put("qualities","fixCreatureAttackDamageQualitiesNoEr");
        mappers.put(CreatureAttackDamage.class,qualities);

        Map<String,String> res = new HashMap<>();
        res.put("resistances","fixCreatureEReQualitiesNoEr");
        mappers.put(CreatureElementalResistance.class,res);

        Map<String,String> traits = new HashMap<>();
        traits.put("castAsClass","fixPoolcastAsClass");
        mappers.put(Pool.class,traits);

        Map<String,String> feature = new HashMap<>();
        feature.put("attack","fixFeatureAttack");
        mappers.put(FeatureBehavior.class,feature);

        Map<String,String> templates = new HashMap<>();
        templates.put("mapTemplate","fixMapTemplate");
        mappers.put(FeatureUsage.class,templates);


        fixEvenNoErrors = new HashMap<>();

        Map<String,String> creatureDamageReductionNoEr = new HashMap<>();
        creatureDamageReductionNoEr.put("reductionQualities","fixDRQualitiesNoEr");
        fixEvenNoErrors.put(CreatureDamageReduction.class,creatureDamageReductionNoEr);

        Map<String,String> qualitiesAt = new HashMap<>();
        qualitiesAt.put("qualities","fixCreatureAttackDamageQualitiesNoEr");
        fixEvenNoErrors.put(CreatureAttackDamage.class,qualitiesAt);

        Map<String,String> resER = new HashMap<>();
        resER.put("resistances","fixCreatureEReQualitiesNoEr");
        fixEvenNoErrors.put(CreatureElementalResistance.class,resER);

        // Both target properties share fixTargets; this class has no mappers entry, so
        // fixArgumentTypeMissMatchException returns false for it.
        Map<String,String> features = new HashMap<>();
        features.put("targets","fixTargets");
        features.put("triggeredTargets","fixTargets");
        fixEvenNoErrors.put(FeatureEffectInProgress.class,features);
    }

    /**
     * True only when fixEvenNoErrors lists the property for the object's exact class; an unlisted
     * class or property gives false, and the object must be non-null.
     */
    public static boolean checkFixRequired(Object object, String property){
        if(fixEvenNoErrors.containsKey(object.getClass())){
            return fixEvenNoErrors.get(object.getClass()).containsKey(property);
        }
        return false;
    }

    public static boolean checkErrorFixRequired(Object object, String property){
        if(mappers.containsKey(object.getClass())){
            return mappers.get(object.getClass()).containsKey(property);
        }
        return false;
    }

    /**
     * Unlike fixArgumentTypeMissMatchException this skips the membership checks, so the object's
     * class and the property must already be listed in mappers; the runtime class of value also
     * decides which method matches.
     */
    public static boolean forceFix(Object object, Object value, String property){
        Map<String, String> classmappers = mappers.get(object.getClass());
        return runFix(object, value, property, classmappers);
    }

    /**
     * Fix methods are static, hence the null receiver; a fix that throws surfaces as
     * InvocationTargetException and, like a missing method, yields false instead of propagating.
     */
    private static boolean runFix(Object object, Object value, String property, Map<String, String> classmappers) {
        try {
            Method fixMethod = findFixMethod(classmappers.get(property), object.getClass(), value.getClass());
            Object o = fixMethod.invoke(null,object,value);
            return (boolean) o;
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException ignore) {

        }
        return false;
    }

    /**
     * The value's runtime class must be assignable to the second parameter: a LinkedHashMap
     * matches fixTargets' HashMap, but a plain HashSet for fixDRQualitiesNoEr finds nothing and
     * ends in NoSuchMethodException. The first matching declared method wins.
     */
    private static Method findFixMethod(String name, Class<?> objectClass, Class<?> valueClass) throws NoSuchMethodException {
        for (Method m : BackCompatibilityMapper.class.getDeclaredMethods()) {
            Class<?>[] p = m.getParameterTypes();
            if (name.equals(m.getName()) && p.length == 2 && p[0].isAssignableFrom(objectClass) && p[1].isAssignableFrom(valueClass)) {
                return m;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Returns false when the class or property has no mappers entry, otherwise the fix's own
     * result.
     */
    public static boolean fixArgumentTypeMissMatchException(Object object, Object value, String property){
        if(mappers.containsKey(object.getClass())){
            Map<String, String> classmappers = mappers.get(object.getClass());
            if(classmappers.containsKey(property)){
                return runFix(object, value, property, classmappers);
            }
        }
        return false;

    }

    /**
     * Adds each CreatureAttackQuality in the old set as its capitalized declared name and skips
     * other elements. The result is true if at least one was added and false for an empty set; an
     * exception midway gives false but keeps the names already added.
     */
    private static boolean fixCreatureAttackDamageQualitiesNoEr(CreatureAttackDamage reduction, LinkedHashSet qualities) {
        try{
            boolean contains = false;
            for(Object quality : qualities){
                if(quality instanceof CreatureAttackQuality) {
                    CreatureAttackQuality qq = (CreatureAttackQuality) quality;
                    String q = capitalize(qq);
                    reduction.getAttackQualities().add(q);
                    contains = true;
                }
            }
            return contains;
        }catch (Exception e){

        }
        return false;
    }

    /**
     * Upper-cases only the first character, so a declared name "silver" becomes "Silver"; an empty
     * name throws, which the callers' catch turns into false.
     */
    private static String capitalize(CreatureAttackQuality quality){
        String q = quality.declareName();
        q = Character.toUpperCase(q.charAt(0)) + q.substring(1);
        return q;
    }

    /**
     * Reports true for a non-empty map and false for null or empty, without writing to the object.
     */
    public static boolean fixTargets(FeatureEffectInProgress object, HashMap value) {
        if (value != null && !value.isEmpty()) {
            return true;
        }
        return false;

    }
    /**
     * Rebuilds the resistances with capitalized quality names as keys and the old values cast to
     * ResistanceModel, dropping entries whose key is not a quality. A value of another type
     * throws, which is caught as false, and earlier puts are kept.
     */
    private static boolean fixCreatureEReQualitiesNoEr(CreatureElementalResistance reduction, Map res) {
        try{
            boolean contains = false;
            for(Object quality : res.entrySet()){
                if(quality instanceof Map.Entry) {
                    Map.Entry entry = (Map.Entry) quality;
                    if (entry.getKey() instanceof CreatureAttackQuality) {
                        String q = capitalize((CreatureAttackQuality) entry.getKey());
                        reduction.getResistances().put(q, (ResistanceModel) entry.getValue());
                        contains = true;
                    }
                }
            }
            return contains;
        }catch (Exception e){

        }
        return false;
    }

    /**
     * Keeps only the first list element as the cast-as class. A non-String first element throws
     * inside invoke, and runFix returns false.
     */
    public static boolean fixPoolcastAsClass(Pool object, ArrayList value) {
        if(value != null && !value.isEmpty()){
            object.setCastAsClass((String) value.get(0));
            return true;
        }
        return false;
    }

    /**
     * Appends the single old attack to the behavior's attack list, keeping existing entries.
     */
    public static boolean fixFeatureAttack(FeatureBehavior object, CreatureAttack value) {
        if(value != null){
            object.getAttacks().add(value);
            return true;
        }
        return false;
    }

    /**
     * Replaces any existing holder with a fresh one holding only this template, added with the
     * value 1; the holder must be set first because the next line reads it back.
     */
    public static boolean fixMapTemplate(FeatureUsage object, MapTemplate value){
        if(value != null){
            object.setTemplateDataHolder(new MapTemplateDataHolder());
            object.getTemplateDataHolder().addTemplate(value, 1);
            return true;
        }
        return false;

    }

    /**
     * Same conversion as fixCreatureAttackDamageQualitiesNoEr, but into the reduction qualities.
     */
    private static boolean fixDRQualitiesNoEr(CreatureDamageReduction reduction, LinkedHashSet qualities) {

        try{
            boolean contains = false;
            for(Object quality : qualities){
                if(quality instanceof CreatureAttackQuality) {
                    CreatureAttackQuality qq = (CreatureAttackQuality) quality;
                    String q = capitalize(qq);
                    reduction.getReductionQualities().add(q);
                    contains = true;
                }
            }
            return contains;
        }catch (Exception e){

        }
        return false;
    }

    /**
     * The Short passes through its string form to an Integer, so 5 becomes "5" and then 5; a null
     * to-hit object throws and gives false.
     */
    private static boolean fixCreatureAttackToHit(CreatureAttack object, Short value) {
        try {
            object.getToHit().setValueOrExpression(Integer.valueOf(value.toString()));
            return true;
        }catch (Exception e){

        }
        return false;
    }


}
