/*
 * Hook that shows a popup menu at an x, y position relative to a parent component.
 */
package com.calsatro.d20.common.lf;

import java.awt.Component;

public abstract class D20MenuProvider {

	public abstract void showMenu(final Component parent, int x, int y);
}
