/*
 * Carries a single ItemTemplate in a drag under one shared flavor that drop targets check before
 * taking the payload.
 */
package com.calsatro.d20.common.item;

import com.calsatro.d20.common.lf.SingleFlavorTransferable;

import java.awt.datatransfer.DataFlavor;

/**
 * An item template dragged out of an item list, within this program only; the drop target puts
 * its own item into play from the template.
 */
public final class ItemTemplateTransferable extends SingleFlavorTransferable {

	/**
	 * The flavor's representation class is ItemTemplate, so the payload arrives as that object.
	 */
	public static final DataFlavor FLAVOR = new DataFlavor(ItemTemplate.class, "Item Template");

	public ItemTemplateTransferable(ItemTemplate template) {
		super(FLAVOR, template);
	}
}
