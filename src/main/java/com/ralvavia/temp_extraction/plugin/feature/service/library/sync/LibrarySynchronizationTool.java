/*
 * Links library definitions to the running game. Finder methods collect the creatures whose
 * template holds a matching class, trigger or pool, and push methods copy a definition's
 * properties into the matching triggers or pools on those creatures. A finder returns a Set, which
 * is the type the trigger and pool push overloads accept, so a creature matched several ways is
 * updated once. Separate methods apply a pool or a trigger to items lying on the current map.
 */
package com.ralvavia.temp_extraction.plugin.feature.service.library.sync;

import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.PublicItemInPlay;
import com.calsatro.d20.common.game.creatureclass.CreatureClassTemplate;
import com.calsatro.d20.common.game.creatureclass.GenericCreatureClass;
import com.calsatro.d20.common.item.ItemTemplate;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public class LibrarySynchronizationTool {

    public static List<GenericCreatureModel> findCreaturesWith(Feature feature, AbstractApp abstractApp){
        //TODO find creature with Feature
        return null;
    }

    /**
     * Scans all creatures, not only active ones. A creature whose class template name, or else class
     * name or variant, equals the template name, ignoring case, is added. The result is a Set, so a creature with several
     * matching classes appears once.
     */
    public static Set<GenericCreatureModel> findCreaturesWith(CreatureClassTemplate template, AbstractApp abstractApp){
        Set<GenericCreatureModel> result = new HashSet<>();
        for(Object o : abstractApp.accessGame().getAllCreatures()){
            // Entries of other types in the game's creature list are skipped.
            if (o instanceof AbstractCreatureInPlay){
                AbstractCreatureInPlay creatureInPlay = (AbstractCreatureInPlay) o;
                for(GenericCreatureClass creatureClass : creatureInPlay.getTemplate().getClasses().accessClasses()){
                    // A null template adds nothing, because both branches require a non-null
                    // template.
                    if(creatureClass.accessClassTemplate() != null && template != null ){
                        String templateName = creatureClass.accessClassTemplate().getName();
                        if(template.getName().equalsIgnoreCase(templateName)){
                            result.add(creatureInPlay);
                        }
                    } else if (template != null) {
                        if(creatureClass.getName().equalsIgnoreCase(template.getName())){
                            result.add(creatureInPlay);
                        } else if(creatureClass.getVariant() != null && creatureClass.getVariant().equalsIgnoreCase(template.getName())){
                            result.add(creatureInPlay);
                        }
                    }
                }

            }
        }
        return result;
    }

    /**
     * Only active creatures are scanned, and a creature is added as soon as any of its items or
     * traits matches the trigger.
     */
    public static Set<GenericCreatureModel> findCreaturesWith(FeatureTrigger trigger, AbstractApp abstractApp){
        Set<GenericCreatureModel> result = new HashSet<>();
        for(Object o : abstractApp.accessGame().getActiveCreatures()){
            if (o instanceof AbstractCreatureInPlay){
                AbstractCreatureInPlay creatureInPlay = (AbstractCreatureInPlay) o;
                for(ItemTemplate item : creatureInPlay.getTemplate().getItems().accessItems()){
                    // When both the item and the trigger have no name, triggerName stays null and
                    // Objects.equals(null, null) is true, so the creature is added. Otherwise the
                    // item must match the trigger by sameNameAndSourceType.
                    if(item.getName() == null && trigger.getName() == null){
                        String triggerName = trigger.getName();
                        if(trigger instanceof ItemTemplate){
                            triggerName = ((ItemTemplate) trigger).getName();
                        }
                        if(Objects.equals(item.getName(), triggerName)){
                            result.add(creatureInPlay);
                        }
                    }else {
                        if(item.sameNameAndSourceType(trigger)){
                            result.add(creatureInPlay);
                        }
                    }
                }
                // Traits are checked even when an item already matched; the Set keeps the creature
                // only once.
                for(FeatureTrigger trait : creatureInPlay.getTemplate().getTraits().values()){
                    if(trait.sameNameAndSourceType(trigger)){
                        result.add(creatureInPlay);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Matches by pool name alone, case-sensitively, across the pools of every item and trait of
     * each active creature.
     */
    public static Set<GenericCreatureModel> findCreaturesWith(Pool pool, AbstractApp abstractApp){
        Set<GenericCreatureModel> result = new HashSet<>();
        for(Object o : abstractApp.accessGame().getActiveCreatures()){
            if(o instanceof AbstractCreatureInPlay){
                AbstractCreatureInPlay creatureInPlay = (AbstractCreatureInPlay) o;
                for(ItemTemplate item : creatureInPlay.getTemplate().getItems().accessItems()){
                    for(Pool p : item.getPools()){
                        if(p.getName().equals(pool.getName())){
                            result.add(creatureInPlay);
                        }
                    }
                }
                for(FeatureTrigger trait : creatureInPlay.getTemplate().getTraits().values()){
                    for(Pool p : trait.getPools()){
                        if(p.getName().equals(pool.getName())){
                            result.add(creatureInPlay);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Pools on map items are matched by pool name, whereas push for creatures matches pools by
     * template name.
     */
    public static void pushToItemsOnMap(Pool pool, AbstractApp abstractApp){
        for(PublicItemInPlay item : abstractApp.accessMapView().accessMap().getItems()){
            for(Pool p : item.accessItem().getPools()){
                if(p.getName().equals(pool.getName())){
                    p.syncProperties(pool);
                }
            }
        }
    }

    /**
     * A map item is matched on its name alone, case-sensitively, without the source-type check
     * used for creatures. It is flagged synchronized before its properties are copied.
     */
    public static void pushToItemsOnMap(FeatureTrigger trigger, AbstractApp abstractApp){
        for(PublicItemInPlay item : abstractApp.accessMapView().accessMap().getItems()){
            if(item.accessItem().getName().equals(trigger.getName())){
                item.accessItem().setSynchronized();
                item.accessItem().syncPropertiesFrom(trigger);
            }
        }
    }

    public static void push(Feature feature, List<GenericCreatureModel> creatureModels, AbstractApp abstractApp){
    }

    /**
     * For each given creature, items and traits that match the trigger by sameNameAndSourceType
     * receive its properties and are flagged synchronized. A random UUID id is assigned only where
     * the entry had none, so existing ids survive repeated pushes.
     */
    public static void push(FeatureTrigger trigger, Set<GenericCreatureModel> creatureModels, AbstractApp abstractApp){
        for(GenericCreatureModel creatureInPlay : creatureModels){
            for(FeatureTrigger item : creatureInPlay.getTemplate().getItems().accessItems()){
                if(item.sameNameAndSourceType(trigger)){
                    item.syncPropertiesFrom(trigger);
                    item.setSynchronized();
                    if(item.getId() == null){
                        item.setId(UUID.randomUUID().toString());
                    }
                }
            }
            for(FeatureTrigger trait : creatureInPlay.getTemplate().getTraits().values()){
                if(trait.sameNameAndSourceType(trigger)){
                    trait.syncPropertiesFrom(trigger);
                    trait.setSynchronized();
                    if(trait.getId() == null){
                        trait.setId(UUID.randomUUID().toString());
                    }
                }
            }
        }
    }

    /**
     * Pools are matched by template name rather than by pool name, in both items and traits. Only
     * the pool properties change; the owning triggers are not flagged synchronized.
     */
    public static void push(Pool pool, Set<GenericCreatureModel> creatureModels, AbstractApp abstractApp){
        for(GenericCreatureModel creatureInPlay : creatureModels){
            for(FeatureTrigger item : creatureInPlay.getTemplate().getItems().accessItems()){
                for(Pool p : item.getPools()){
                    if(p.getTemplateName().equals(pool.getTemplateName())){
                        p.syncProperties(pool);
                    }
                }
            }
            for(FeatureTrigger trait : creatureInPlay.getTemplate().getTraits().values()){
                for(Pool p : trait.getPools()){
                    if(p.getTemplateName().equals(pool.getTemplateName())){
                        p.syncProperties(pool);
                    }
                }
            }
        }
    }

}
