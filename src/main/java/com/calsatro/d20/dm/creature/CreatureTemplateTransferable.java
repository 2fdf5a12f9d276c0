/*
 * Carries a CreatureTemplate in a drag under the single flavor FLAVOR, so a drop target that
 * accepts that flavor receives the template object itself.
 */
package com.calsatro.d20.dm.creature;

import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.lf.SingleFlavorTransferable;

import java.awt.datatransfer.DataFlavor;

/**
 * A creature template dragged out of the creature library, within this program only; the drop
 * target builds its own creature from the template.
 */
public final class CreatureTemplateTransferable extends SingleFlavorTransferable {

	/**
	 * Built from the CreatureTemplate class, so the flavor matches only targets that ask for that
	 * class.
	 */
	public static final DataFlavor FLAVOR = new DataFlavor(CreatureTemplate.class, "Creature Template");

	public CreatureTemplateTransferable(CreatureTemplate template) {
		super(FLAVOR, template);
	}
}
