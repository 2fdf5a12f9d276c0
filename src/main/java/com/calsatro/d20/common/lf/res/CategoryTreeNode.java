/*
 * A category node in the tree, shown with a folder icon, that records in a sorted set the short
 * resource ids filed under it.
 */
package com.calsatro.d20.common.lf.res;

import com.calsatro.d20.LAF;

import java.util.TreeSet;

public class CategoryTreeNode extends LAF.Tree.IconOverrideTreeNode{
	private final TreeSet<Short> _items = new TreeSet<Short>();
	
	public CategoryTreeNode(String s) {
		super(s, LAF.Icons.loadFolder());
	}

	public void placeItem(short resID) {
		_items.add( new Short(resID) );
	}

	public boolean hasItem(short resID) {
		return _items.contains( new Short(resID) );
	}
	
	/**
	 * Returns the node's own set, so changes made by callers change the node.
	 */
	public TreeSet<Short> accessItems(){
		return _items;
	}
}
