/*
 * Asks the subclass for a menu each time the trigger fires, then shows it at the mouse point in
 * the clicked component's coordinates.
 */
package com.sengent.jadvanced.event;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * Shows the menu from buildPopupMenu where the platform's popup gesture happens. Platforms
 * differ on whether that is the press or the release, so both are checked.
 */
public abstract class MousePopupAdapter extends MouseAdapter {

	protected abstract JPopupMenu buildPopupMenu();

	@Override
	public void mousePressed(MouseEvent me) {
		maybeShowPopup(me);
	}

	@Override
	public void mouseReleased(MouseEvent me) {
		maybeShowPopup(me);
	}

	private void maybeShowPopup(MouseEvent me) {
		if (!me.isPopupTrigger())
			return;

		// The menu is built only on a real popup trigger. A null result shows nothing.
		JPopupMenu popup = buildPopupMenu();
		if (popup != null)
			popup.show(me.getComponent(), me.getX(), me.getY());
	}
}
