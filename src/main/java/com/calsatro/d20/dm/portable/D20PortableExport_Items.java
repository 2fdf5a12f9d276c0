/*
 * Collects item image IDs into an export category tagged "ITEM". It covers items lying on maps,
 * items carried by creature templates on those maps, and item templates found among feature
 * triggers. Each entry point ends in its own addIDs call, so one export can receive several ID
 * batches.
 */
package com.calsatro.d20.dm.portable;

import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.PublicItemInPlay;
import com.calsatro.d20.common.item.ItemTemplate;
import com.calsatro.d20.common.map.GenericMapModel;
import com.calsatro.res.server.CategoryExportEntities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@SuppressWarnings("serial")
public class D20PortableExport_Items extends CategoryExportEntities {

    public D20PortableExport_Items() {
        super("ITEM");
    }

    /**
     * Takes a raw list of map models. Creature items are registered per creature as the loop goes;
     * map items are registered once, after all maps are read.
     */
    public void addMapItems(List maps) {
        ArrayList items = new ArrayList();
        Iterator i = maps.iterator();
        while (i.hasNext()) {
            GenericMapModel map = (GenericMapModel) i.next();
            items.addAll(map.getItems());

            Iterator iCreature = map.getCreatures().iterator();
            while (iCreature.hasNext()) {
                AbstractCreatureInPlay creature = (AbstractCreatureInPlay) iCreature.next();
                this.addCreatureItems(creature.getTemplate());
            }
        }

        this.addItems(items);
    }

    public void addCreatureItems(CreatureTemplate template) {
        ArrayList<ItemTemplate> items = template.getItems().accessItems();

        // Marks each carried item template as not encrypted before its image ID is recorded.
        items.forEach(i -> i.setEncrypted(false));

        addItems(items);
    }

    /**
     * Only elements that are ItemTemplate instances add an ID and every other trigger is skipped.
     * A list with none of them still calls addIDs with an empty set.
     */
    public void addFeatureTriggerImages(List<FeatureTrigger> templates) {
        Set ids = new HashSet();
        Iterator i = templates.iterator();
        while (i.hasNext()) {
            Object next = i.next();

            ItemTemplate template = null;
            if (next instanceof ItemTemplate) {
                template = (ItemTemplate) next;
            }
            if (template == null) {
                continue;
            }

            ids.add(new Short(template.accessImageID()));
        }

        this.addIDs(ids);
    }

    private void addItems(Collection items) {
        Set ids = new HashSet();
        Iterator i = items.iterator();
        while (i.hasNext()) {
            Object next = i.next();

            ItemTemplate template = null;
            // In-play items are unwrapped to their template. Anything else must be an
            // ItemTemplate, or the cast throws ClassCastException.
            if (next instanceof PublicItemInPlay) {
                template = ((PublicItemInPlay) next).accessItem();
            } else {
                template = (ItemTemplate) next;
            }

            ids.add(new Short(template.accessImageID()));
        }

        this.addIDs(ids);
    }
}
