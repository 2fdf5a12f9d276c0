package com.calsatro.d20.common.item;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * An item template dragged out of an item list, within this program only; the drop target puts
 * its own item into play from the template.
 */
public final class ItemTemplateTransferable implements Transferable {

	public static final DataFlavor FLAVOR = new DataFlavor(ItemTemplate.class, "Item Template");

	private final ItemTemplate _template;

	public ItemTemplateTransferable(ItemTemplate template) {
		_template = template;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { FLAVOR };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return FLAVOR.equals(flavor);
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		return _template;
	}
}
