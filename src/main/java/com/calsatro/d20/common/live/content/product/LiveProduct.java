/*
 * Root of all product types. Products sort by descending priority, and two products are equal only
 * if they have the same concrete class and equalsHelper agrees.
 */
package com.calsatro.d20.common.live.content.product;

public abstract class LiveProduct implements Comparable<LiveProduct> {

	public int compareTo(LiveProduct o2) {
		// The negation reverses the natural order, so priorities sort 1000, 900, 800, 10, 5.
		return - Integer.valueOf(this.definePriority()).compareTo(o2.definePriority());
	}
	
	protected abstract int definePriority();

	@Override
	public String toString() {
		return this.getClass().getSimpleName();
	}

	@Override
	public final boolean equals(Object o) {
		if(!(o instanceof LiveProduct))
			return false;
		// Products of different subclasses never compare equal, so each subclass's equalsHelper
		// can cast its argument to its own type.
		if(!this.getClass().equals(o.getClass()))
			return false;
		
		return equalsHelper((LiveProduct)o);
	}

	protected boolean equalsHelper(LiveProduct p2) {
		return true;
	}
}
