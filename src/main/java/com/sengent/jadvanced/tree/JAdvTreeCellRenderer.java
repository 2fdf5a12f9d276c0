/*
 * Lets DefaultTreeCellRenderer set the text, colors and icon first. It then replaces only the
 * icon, and only when the node supplies one.
 */
package com.sengent.jadvanced.tree;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Shows a JAdvTreeNode with its own icons; other nodes render as usual.
 */
public class JAdvTreeCellRenderer extends DefaultTreeCellRenderer {

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		if (value instanceof JAdvTreeNode) {
			Icon icon = ((JAdvTreeNode) value).resolveIcon(expanded, leaf);
			if (icon != null)
				setIcon(icon);
		}
		// The renderer itself is returned, as its superclass does, so one component is reused for
		// every row.
		return this;
	}
}
