/*
 * Reads each child's bounds and writes them back unchanged in position. It only fills in a size
 * for children that are still 0 by 0.
 */
package com.sengent.jadvanced.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;

/**
 * Children stay where they were put (setLocation or setBounds). A child that has no size yet
 * gets its preferred size. The preferred size covers every child.
 */
public class AbsoluteLayout implements LayoutManager {

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
	}

	public Dimension preferredLayoutSize(Container parent) {
		int w = 0, h = 0;
		for (Component child : parent.getComponents()) {
			if (!child.isVisible())
				continue;
			Rectangle b = boundsOf(child);
			w = Math.max(w, b.x + b.width);
			h = Math.max(h, b.y + b.height);
		}
		Insets insets = parent.getInsets();
		// Left and top insets are not added, because child positions are taken as already inside
		// the container. A 50x20 child at (10,10) with insets of 5 gives 65x35.
		return new Dimension(w + insets.right, h + insets.bottom);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}

	public void layoutContainer(Container parent) {
		// Invisible children are laid out too, unlike in the size calculation.
		for (Component child : parent.getComponents())
			child.setBounds(boundsOf(child));
	}

	private static Rectangle boundsOf(Component child) {
		Rectangle b = child.getBounds();
		// Only a 0 by 0 child counts as unsized. One with zero width but some height keeps its
		// bounds as they are.
		if (b.width == 0 && b.height == 0)
			b.setSize(child.getPreferredSize());
		return b;
	}
}
