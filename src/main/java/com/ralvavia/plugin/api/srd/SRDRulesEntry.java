/*
 * A rules entry, a category paired with a name, that sorts by category and then by name. Equality
 * needs both parts to match.
 */
package com.ralvavia.plugin.api.srd;

import com.calsatro.d20.common.RulesCategory;

public class SRDRulesEntry implements Comparable<SRDRulesEntry>{
	
	private final RulesCategory _category;
	private final String _name;

	public SRDRulesEntry( RulesCategory category, String name ) {
		_category = category;
		_name = name;
	}

	@Override
	public int compareTo( SRDRulesEntry o ) {
		// Categories compare by enum name ignoring case, and names compare case-sensitively, so
		// Zed sorts before apple within a category.
		int compare = _category.name().compareToIgnoreCase(o._category.name());
		if( 0 == compare )
			compare = _name.compareTo(o._name);
		return compare;
	}
	
	public RulesCategory getCategory(){ return _category; }
	public String getName(){ return _name; }
	
	@Override
	public boolean equals( Object o ) {
		if( o instanceof SRDRulesEntry ){
			SRDRulesEntry re = (SRDRulesEntry) o;
			return _category.equals(re._category) && _name.equals(re._name);
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		// Hashes only the name, which still fits equals, because equal entries always have equal
		// names.
		return _name.hashCode();
	}
	
	@Override
	public String toString() {
		return _category + ":" + _name;
	}	
}
