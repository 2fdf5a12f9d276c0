/*
 * Base for decisions about an uploaded portable file. It holds the DM app and the file's
 * extension, and has nothing of its own to release, so cleanup is empty. The static
 * rewireCreatures walks the creatures to be added and maps each old image ID to its new one
 * through an import's CategoryImportEntities. It does this first for the creature template and
 * then for every item the template carries, changing them in place.
 */
package com.calsatro.d20.common.decision;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.item.ItemTemplate;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.res.UnknownEntityException;
import com.calsatro.res.server.CategoryImportEntities;

import java.util.List;

/**
 * A decision about a portable file a player uploaded, such as a creature (.d20_ctr). The images
 * of what it holds were imported with new IDs, so the creatures and their items are rewired to
 * them before they join the game.
 */
public abstract class DecisionVC_AbstractPortable extends DecisionVC {

	private final DM _dm;

	private final String _extension;

	protected DecisionVC_AbstractPortable(DM dm, String title, String extension) {
		super(title);
		_dm = dm;
		_extension = extension;
	}

	public AbstractApp<?> accessApp() {
		return _dm;
	}

	/**
	 * The extension of the uploaded file, without the dot.
	 */
	public String accessExtension() {
		return _extension;
	}

	@Override
	public void cleanup() {
	}

	/**
	 * Points each creature's image, and the images of the items it carries, at the IDs they were
	 * imported under. An image with no wiring keeps its ID; one that cannot be resolved is
	 * cleared.
	 */
	protected static void rewireCreatures(List<CreatureInPlay> mobs, CategoryImportEntities wiringCreatures, CategoryImportEntities wiringItems) {
		for (CreatureInPlay mob : mobs) {
			CreatureTemplate template = mob.getTemplate();
			// A null creature wiring skips only the creature's own image. An image ID of 0 is left
			// alone, since the code treats it as no image. Items are still handled below.
			if (null != wiringCreatures && 0 != template.getImageID()) {
				try {
					template.setImageID(wiringCreatures.getNewIDFromOldID(template.getImageID()));
				} catch (UnknownEntityException uee) {
					// An ID the wiring does not know is logged and set to 0, so the template no
					// longer holds an ID from before the import.
					LoggingManager.severe(DecisionVC_AbstractPortable.class, "Failed to rewire CTR: " + template.getName(), uee);
					template.setImageID((short) 0);
				}
			}
			// Without item wiring, or for a template with no items, this creature is done and the
			// loop moves on to the next one.
			if (null == wiringItems || null == template.getItems())
				continue;
			for (ItemTemplate item : template.getItems().accessItems()) {
				// Items with image ID 0 are skipped. Each of the other items is looked up on its
				// own, so one failure does not stop the rest.
				if (0 == item.accessImageID())
					continue;
				try {
					item.assignImageID(wiringItems.getNewIDFromOldID(item.accessImageID()));
				} catch (UnknownEntityException uee) {
					LoggingManager.severe(DecisionVC_AbstractPortable.class, "Failed to rewire ITEM: " + item.getName(), uee);
					item.assignImageID((short) 0);
				}
			}
		}
	}
}
