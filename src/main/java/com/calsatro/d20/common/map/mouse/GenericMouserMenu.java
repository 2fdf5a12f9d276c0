/*
 * Base for mouser popup menus. Each call builds a fresh popup, lets the subclass fill it, then
 * shows it near the click point.
 */
package com.calsatro.d20.common.map.mouse;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.D20MenuProvider;

import java.awt.Component;
import java.awt.Point;

import javax.swing.JPopupMenu;

public abstract class GenericMouserMenu extends D20MenuProvider {

	protected abstract void populateMenu(JPopupMenu menu);

	@Override
	public void showMenu(Component invoker, int x, int y) {
		Point clickAt = invoker.getLocationOnScreen();
		
		JPopupMenu menu = D20LF.Mn.popup();
		populateMenu(menu);
		clickAt.translate(x, y);
		// Centres the menu horizontally on the click and opens it 10 px above it.
		menu.show(invoker, x-(menu.getPreferredSize().width /2), y-10);
	}
}
