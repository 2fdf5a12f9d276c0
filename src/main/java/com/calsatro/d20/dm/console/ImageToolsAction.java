/*
 * Shows a popup with two entries that open the wizards for importing or managing resource images
 * of one category.
 */
package com.calsatro.d20.dm.console;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.util.ImageProvider;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.res.ImportResImagesWizard;
import com.calsatro.d20.dm.res.ManageResImagesWizard;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

public final class ImageToolsAction extends AbstractAction {
	private final DM _dm;
	private final String _category;

	public ImageToolsAction(DM dm, String category) {
		super("Images");
		putValue(SHORT_DESCRIPTION, "Import or organize " + ImageProvider.Categories.describe(category) + " image files and directories  ");
		this._dm = dm;
		this._category = category;
	}

	/**
	 * Inner classes share the outer DM and category, so both wizards act on the category given to
	 * the constructor.
	 */
	private class ImportAction extends AbstractAction {
		ImportAction() {
			super("Import Images...");
			putValue(SHORT_DESCRIPTION, "Import files or directories to populate " + ImageProvider.Categories.describe(ImageToolsAction.this._category) + " images");
		}

		public void actionPerformed(ActionEvent e) {
			new ImportResImagesWizard(ImageToolsAction.this._dm, ImageToolsAction.this._category).showDialog(ImageToolsAction.this._dm.accessFrame());
		}
	}

	private class ManageAction extends AbstractAction {
		ManageAction() {
			super("Manage Images...");
			putValue(SHORT_DESCRIPTION, "Move or delete " + ImageProvider.Categories.describe(ImageToolsAction.this._category) + " image files and directories");
		}

		public void actionPerformed(ActionEvent e) {
			new ManageResImagesWizard(ImageToolsAction.this._dm, ImageToolsAction.this._category).showDialog(ImageToolsAction.this._dm.accessFrame());
		}
	}

	/**
	 * A fresh menu is built on each click, so the entries always use the current category.
	 */
	public void actionPerformed(ActionEvent ae) {
		JPopupMenu menu = D20LF.Mn.popup();
		menu.add(D20LF.Mn.menuItem(new ImportAction()));
		menu.add(D20LF.Mn.menuItem(new ManageAction()));

		Dimension size = menu.getPreferredSize();
		Component source = (Component) ae.getSource();
		// Centres the popup over the clicked component. For example, a 100x30 button and a 120x50
		// menu give an offset of (-10, -10), so the menu overhangs the button evenly.
		menu.show(source, (source.getWidth() - size.width) / 2, (source.getHeight() - size.height) / 2);
	}
}
