/*
 * Collects the image IDs of creature templates into an export category tagged "CTR" through the
 * inherited addIDs. Both the map-based entry point and the single-template constructor funnel into
 * addCreatures, which accepts templates or creatures in play.
 */
package com.calsatro.d20.dm.portable;

import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.res.server.CategoryExportEntities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

@SuppressWarnings("serial")
public class D20PortableExport_Creatures extends CategoryExportEntities {
	
	public D20PortableExport_Creatures() {
		super("CTR");
	}
	
	public D20PortableExport_Creatures(CreatureTemplate template) {
		super("CTR");

		// Wraps the single template so it goes through the same ID collection as map creatures.
		addCreatures(Collections.singletonList(template));
	}

	/**
	 * Gathers every creature from all given maps and registers their image IDs. Returns one
	 * template per creature in map order, so duplicates are kept here even though the ID set
	 * collapses them.
	 */
	public List<CreatureTemplate> addMapCreatures(List<DMMapModel> maps) {
		ArrayList<AbstractCreatureInPlay> creatures = new ArrayList<AbstractCreatureInPlay>();
        for (DMMapModel map: maps) {
            creatures.addAll(map.getCreatures());
        }

		this.addCreatures(creatures);

        List<CreatureTemplate> templates = new ArrayList<CreatureTemplate>(creatures.size());
        for (AbstractCreatureInPlay ctr: creatures)
            templates.add(ctr.getTemplate());
        return templates;
    }

	public void addCreatures(Collection<?> creatures) {
		// A set, so creatures that share an image contribute one ID. Any other element type aborts
		// with IllegalArgumentException before addIDs is reached.
		Set<Short> ids = new HashSet<Short>(creatures.size());
		Iterator<?> i = creatures.iterator();
		while (i.hasNext()) {
			Object item = i.next();

			CreatureTemplate template = null;
			if(item instanceof CreatureTemplate)
				template = (CreatureTemplate) item;
			else if(item instanceof  AbstractCreatureInPlay) {
				AbstractCreatureInPlay ctr = (AbstractCreatureInPlay)item;
				template = ctr.getTemplate();
			} else
				throw new IllegalArgumentException("Invalid class: "+item.getClass().getName());
			
			ids.add(new Short(template.getImageID()));
		}

		this.addIDs(ids);
	}
}
