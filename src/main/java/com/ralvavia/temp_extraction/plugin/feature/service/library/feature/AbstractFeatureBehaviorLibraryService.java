/*
 * Keeps the feature behavior list shared by the DM and PC libraries and answers look-ups, default
 * construction, creature syncing and export checks on it. Subclasses fill or replace
 * featureBehaviors. Every accessor here reads through getFeatureBehaviorList, so an override of it
 * applies to all look-ups. The PC side relies on that to resync before each read. Default
 * behaviors are built from a feature whose class comes from the common data's type-to-class map,
 * falling back to a plain Feature. Export goes through exportToXML, which refuses encrypted
 * behaviors unless D20.ALLOW_EXPORT is set.
 */
package com.ralvavia.temp_extraction.plugin.feature.service.library.feature;

import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.ValueOrExpression;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeatureUsage;
import com.ralvavia.temp_extraction.plugin.feature.service.library.CommonRulesLibrary;
import com.ralvavia.temp_extraction.plugin.feature.service.library.sync.LibrarySynchronizationTool;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.D20;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.sengent.common.ObjectLibrary;
import com.sengent.common.control.exception.UserVisibleException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.Logger;

/**
 * Feature behavior list, look-ups, defaults and export checks shared by the DM and PC feature
 * libraries. Storage operations are left to subclasses.
 */
public abstract class AbstractFeatureBehaviorLibraryService extends CommonRulesLibrary<FeatureBehavior> {

    /**
     * Shared with the subclasses; the DM library logs its reload errors through it.
     */
    protected static final Logger lg = LoggingManager.getLogger(AbstractFeatureBehaviorLibraryService.class);

    /**
     * Starts empty, so every look-up made before a subclass loads it finds nothing.
     */
    protected List<FeatureBehavior> featureBehaviors = new ArrayList<>();

    public AbstractFeatureBehaviorLibraryService(AbstractApp app) {
        super(app);
    }

    /**
     * The live list.
     */
    public List<FeatureBehavior> getFeatureBehaviorList() {
        return featureBehaviors;
    }

    /**
     * A new list of the behaviors whose feature has the type, ignoring case.
     */
    public List<FeatureBehavior> getFeatureBehaviorList(String type) {
        // Behaviors with a null type are skipped, and a null argument matches none, because
        // equalsIgnoreCase(null) is false.
        return getFeatureBehaviorList().stream()
                .filter(behavior -> behavior.getType() != null && behavior.getType().equalsIgnoreCase(type))
                .collect(Collectors.toList());
    }

    /**
     * A new list of the features of the library's behaviors.
     */
    public List<Feature> getFeaturesList() {
        return getFeatureBehaviorList().stream().map(FeatureBehavior::getFeature).collect(Collectors.toList());
    }

    public List<FeatureBehavior> getEnabledFeatureBehaviors() {
        // A new list holding only the behaviors whose isEnabled is true; the library list is not
        // changed.
        return getFeatureBehaviorList().stream().filter(FeatureBehavior::isEnabled).collect(Collectors.toList());
    }

    /**
     * Deep copies of every behavior, safe to edit without touching the library.
     */
    public List<FeatureBehavior> getClonedFeatureBehaviors() {
        List<FeatureBehavior> clones = new ArrayList<>();
        for (FeatureBehavior behavior : getFeatureBehaviorList()) {
            // Each clone is a separate object graph, so edits to it leave the library entry as it
            // was.
            clones.add(ObjectLibrary.deepCloneUsingSerialization(behavior));
        }
        return clones;
    }

    public void setFeatureBehaviors(List<FeatureBehavior> featureBehaviors) {
        // Keeps the given list itself rather than a copy, so later changes to that list show in
        // the library; the PC library mirrors the common data this way.
        this.featureBehaviors = featureBehaviors;
    }

    /**
     * The enabled behavior for the feature's name, level and type; a disabled one when no enabled
     * one exists; null when the library has none.
     */
    public FeatureBehavior findBehaviorForFeature(Feature feature) {
        // The first disabled match is held as a fallback while the scan goes on, so an enabled
        // match anywhere wins. For [disabled A, enabled A'] the result is A'.
        FeatureBehavior disabled = null;
        for (FeatureBehavior behavior : getFeatureBehaviorList()) {
            if (behavior.getFeature().compareNameLevelType(feature)) {
                if (behavior.isEnabled()) {
                    return behavior;
                }
                if (disabled == null) {
                    disabled = behavior;
                }
            }
        }
        return disabled;
    }

    /**
     * Every behavior for the feature's name and type, whatever its level.
     */
    public List<FeatureBehavior> findBehaviorsForFeature(Feature feature) {
        // Matches on identity first, then on same(), so the very feature object is always found
        // even when same() would reject it.
        return getFeatureBehaviorList().stream()
                .filter(behavior -> behavior.getFeature() == feature || behavior.getFeature().same(feature))
                .collect(Collectors.toList());
    }

    @Override
    public List<FeatureBehavior> findSame(FeatureBehavior behavior) {
        return getFeatureBehaviorList().stream().filter(b -> b.same(behavior)).collect(Collectors.toList());
    }

    /**
     * A feature of the class registered for the type in the rules (Feature, Spell...). Unknown
     * types give a plain Feature of that type.
     */
    public Feature buildFeatureByType(String type) throws IllegalAccessException, ClassNotFoundException, InstantiationException {
        Feature feature = null;
        // When there is no sync manager the map stays null and the type falls through to a plain
        // Feature.
        Map<String, String> classes = app.accessCommonDataSyncManager() == null ? null
                : app.accessCommonDataSyncManager().getFeatureLibraryCommonData().getFeatureClasses();
        if (classes != null && classes.containsKey(type)) {
            // The mapped class is created through its no-argument constructor; reflection failures
            // propagate to the caller, and buildDefaultBehavior catches them.
            feature = (Feature) Class.forName(classes.get(type)).newInstance();
        }
        if (feature == null) {
            feature = new Feature();
        }
        // Set on subclass instances too, so the feature's type always equals the key it was built
        // for.
        feature.setFeatureType(type);
        return feature;
    }

    public FeatureUsage buildDefaultUsage() {
        return new FeatureUsage();
    }

    /**
     * An effect with an action value of 0, which the editors read and write.
     */
    public FeatureEffect buildDefaultEffect() {
        FeatureEffect effect = new FeatureEffect();
        effect.setActionValue(new ValueOrExpression());
        effect.setActionType("None");
        return effect;
    }

    /**
     * A new enabled behavior named "new <type>" from the "Custom" source, with default usage and
     * no effects.
     */
    public FeatureBehavior buildDefaultBehavior(String type) {
        FeatureBehavior behavior = new FeatureBehavior();
        Feature feature;
        try {
            // A bad class name is logged and replaced by a plain Feature of the type, so building
            // a default behavior does not fail on reflection.
            feature = buildFeatureByType(type);
        } catch (IllegalAccessException | ClassNotFoundException | InstantiationException e) {
            lg.warn("No feature class for type " + type, e);
            feature = new Feature();
            feature.setFeatureType(type);
        }
        // For type "Spell" the name becomes "new spell".
        feature.setFeatureName("new " + type.toLowerCase());
        behavior.setFeature(feature);
        behavior.setFeatureUsage(buildDefaultUsage());
        behavior.setSource("Custom");
        // The group equals the type, so a new behavior is listed under its own type.
        behavior.setGroup(type);
        behavior.setShortDescription("");
        behavior.setLogEntry("");
        behavior.setEnabled(true);
        return behavior;
    }

    /**
     * Gives each item and trait of the creature that the trigger library holds the library's
     * current data.
     */
    public void syncCreatureWithLibrary(CreatureTemplate template) {
        // Only the enabled library triggers are used, and each creature trigger takes its
        // properties from the first match only.
        List<FeatureTrigger> library = app.accessFeatureTriggerLibrary().getFeatureTriggers();
        List<FeatureTrigger> own = new ArrayList<>();
        // Items and traits are gathered into one list so both are matched by the same loop.
        own.addAll(template.getItems().accessItems());
        own.addAll(template.getTraits().values());
        for (FeatureTrigger trigger : own) {
            for (FeatureTrigger libTrigger : library) {
                if (libTrigger.isEnabled() && trigger.sameNameAndSourceType(libTrigger)) {
                    trigger.syncPropertiesFrom(libTrigger);
                    trigger.setSynchronized();
                    break;
                }
            }
        }
    }

    /**
     * Pushes the behavior's feature to every creature that knows it.
     */
    public void forcePushBehaviorToCreatures(FeatureBehavior behavior) {
        // Finds the creatures that hold the feature first, then pushes the feature to exactly
        // those creatures.
        LibrarySynchronizationTool.push(behavior.getFeature(), LibrarySynchronizationTool.findCreaturesWith(behavior.getFeature(), app), app);
    }

    public void forcePushForAllFeatures() {
        for (FeatureBehavior behavior : getFeatureBehaviorList()) {
            forcePushBehaviorToCreatures(behavior);
        }
    }

    public abstract FeatureBehavior createFeatureBehaviorInStorage(String type) throws UserVisibleException;

    @Override
    public FeatureBehavior createInStorage() throws UserVisibleException {
        // A generic create makes a behavior of the base Feature.TYPE.
        return createFeatureBehaviorInStorage(Feature.TYPE);
    }

    @Override
    public void exportToDirectory(FeatureBehavior behavior, File location) throws UserVisibleException {
        // Same file naming as the pool library.
        String fn = behavior.getName().replaceAll("[^a-zA-Z0-9.-]", "_");
        // For a behavior named "Fire Bolt: II" the file is "Fire_Bolt__II.xml", because the space,
        // colon and space each become an underscore.
        File file = new File(location.getAbsoluteFile() + File.separator + fn + ".xml");
        this.exportToXML(behavior, file);
    }

    @Override
    public void exportToXML(FeatureBehavior behavior, File location) throws UserVisibleException {
        // The check runs before super.exportToXML, so no file is written for a refused behavior.
        if (!D20.ALLOW_EXPORT && behavior.isEncrypted()) {
            throw new UserVisibleException("Locked feature may not be exported. \nPlease deselect any features that are locked and try again.");
        }
        super.exportToXML(behavior, location);
    }
}
