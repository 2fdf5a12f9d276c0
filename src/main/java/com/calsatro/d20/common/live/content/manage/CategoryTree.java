/*
 * A named category node with child categories. flatten walks a list of trees depth-first and lists
 * each node's full path, with parent names joined by "|". Example: root "Maps" with child
 * "Dungeons" gives "Maps", then "Maps|Dungeons".
 */
package com.calsatro.d20.common.live.content.manage;

import com.evrenix.util.LoggingManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.logging.log4j.Logger;

final class CategoryTree {
	
	private static final Logger lg = LoggingManager.getLogger(CategoryTree.class);

	private final String _name;
	
	CategoryTree(String name) {
		_name = name;
		_children = new ArrayList<CategoryTree>();
	}
	
	public String getName() {
		return _name;
	}
	
	private final List<CategoryTree> _children;
	
	public List<CategoryTree> getChildren(){
		return _children;
	}
	
	static Vector<String> flatten(List<CategoryTree> categories){
		Vector<String> flattened = new Vector<String>();
		for (CategoryTree item : categories)
			flatten(item, "", flattened);
		return flattened;
	}
	
	static final String DELIM = "|";
	
	/**
	 * Each node is added before its children, so a parent always comes before its descendants in
	 * the list.
	 */
	private static void flatten(CategoryTree item, String parent, Vector<String> flattened) {
		String fullname = parent + item.getName();
		flattened.add(fullname);

		parent = fullname + DELIM;
		for (CategoryTree child : item.getChildren())
			flatten(child, parent, flattened);
	}
}
