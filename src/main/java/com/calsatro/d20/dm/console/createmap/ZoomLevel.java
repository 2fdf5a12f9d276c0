/*
 * Holds a zoom scale factor that is compared by factor alone and shown as a whole percentage, so
 * 0.75 shows as "75%".
 */
package com.calsatro.d20.dm.console.createmap;

@Deprecated
final class ZoomLevel {
	
	final double _factor;
	
	ZoomLevel(double factor) {
		_factor = factor;
	}

	@Override
	public String toString() {
		return Integer.toString((int)(_factor * 100)) + "%";
	}

	@Override
	public boolean equals(Object o) {
		return _factor == ((ZoomLevel)o)._factor;
	}
	
}
