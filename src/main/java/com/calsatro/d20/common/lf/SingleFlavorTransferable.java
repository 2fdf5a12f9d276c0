/*
 * Wraps one object so Swing drag and drop can carry it under exactly one data flavor.
 * getTransferData goes through isDataFlavorSupported, so asking for any other flavor throws
 * UnsupportedFlavorException rather than handing the object out.
 */
package com.calsatro.d20.common.lf;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * One object dragged in one data flavor, within this program only.
 */
public class SingleFlavorTransferable implements Transferable {

	private final DataFlavor _flavor;

	private final Object _data;

	public SingleFlavorTransferable(DataFlavor flavor, Object data) {
		_flavor = flavor;
		_data = data;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		// A fresh array is built on each call, so a caller can't change the flavor held here.
		return new DataFlavor[] { _flavor };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return _flavor.equals(flavor);
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		if (!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		return _data;
	}
}
