/*
 * Holds three optional icons, one per node state, and picks among them when the renderer asks.
 */
package com.sengent.jadvanced.tree;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A tree node with its own icons, shown by JAdvTreeCellRenderer, that reacts to being triggered
 * (double-clicked or Enter) through a JAdvTreeAdapter. A null icon leaves the renderer's default.
 */
public class JAdvTreeNode extends DefaultMutableTreeNode {
	private Icon _iconOpen, _iconClosed, _iconLeaf;

	public JAdvTreeNode(Object userObject) {
		super(userObject);
	}

	public void setIcon_Open(Icon icon) {
		// Setting an icon does not repaint; the tree shows it at its next render.
		_iconOpen = icon;
	}

	public void setIcon_Closed(Icon icon) {
		_iconClosed = icon;
	}

	public void setIcon_Leaf(Icon icon) {
		_iconLeaf = icon;
	}

	/**
	 * The icon for the node's state: leaf, expanded or collapsed.
	 */
	Icon resolveIcon(boolean expanded, boolean leaf) {
		// Leaf wins over expanded: a leaf always gets _iconLeaf, even when the tree reports it
		// expanded.
		if (leaf)
			return _iconLeaf;
		return expanded ? _iconOpen : _iconClosed;
	}

	/**
	 * Does nothing by default.
	 */
	public void recognizeTrigger() {
	}
}
