package com.ralvavia.temp_extraction.plugin.feature.service.pool;

import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.trait.GenericTrait;
import com.calsatro.d20.common.item.ItemTemplate;

import java.io.Serializable;
import java.util.Map;

/**
 * This is a smart instance of {@link FeatureTrigger} managing class.
 * THis class used to check which {@link FeatureTrigger} subtypes are used by creature and to consume(remove)excpected instances of {@link FeatureTrigger}.
 *
 * @see FeatureTrigger
 */
public class CreatureFeatureTriggersManager implements  Serializable{

    /**
     * Left out of JSON, so a Jackson-built instance has no owner until setOwner is called.
     */
    @JsonIgnore
    private CreatureTemplate owner;



    public CreatureFeatureTriggersManager(CreatureTemplate owner){
        this.owner = owner;
    }

    /**
     * This method tries to consume provided {@link FeatureTrigger}.
     * If trigger was consumed - method returns {code true}.
     * If trigger was not found - method returns {code false}
     *
     * @param trigger feature trigger to be consumed
     * @return true if featuretrigger was consumed and false - otherwise
     */
    public boolean consumeTrigger(FeatureTrigger trigger){
        // Items count as consumed only when the item container reports that consumeItem used one
        // up.
        if(trigger instanceof ItemTemplate){
            return owner.getItems().consumeItem((ItemTemplate) trigger);
        } else if(trigger instanceof GenericTrait){
            //consume trait
            for (Map.Entry<String, GenericTrait> entry : owner.getTraits().entrySet()){
                // Traits are matched by id, not by map key. Only the first trait with a matching
                // id is removed, and the method returns straight after the removal, so the loop
                // never goes on over a map it has changed.
                if(entry.getValue().getId().equals(trigger.getId())){
                    owner.getTraits().remove(entry.getKey());
                    return  true;
                }
            }
        }
        // Reached for a trait with no matching id and for every trigger type other than item or
        // trait.
        return  false;
    }

    public CreatureTemplate getOwner() {
        return owner;
    }

    public void setOwner(CreatureTemplate owner) {
        this.owner = owner;
    }
}
