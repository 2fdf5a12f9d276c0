/*
 * Labels a square burst around a centre square, rendered as Burst (side x side) in map units after
 * the side in squares is multiplied by the grid scale.
 */
package com.calsatro.d20.common.console;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.Rules;

public class SquareBurstValue {
	
	public int _id;
	private AbstractApp abstractApp;
	
	public SquareBurstValue(int id,AbstractApp app) {
		_id = id;
		abstractApp=app;
	}
	
	public int idToSquares() {
		// _id squares on each side of the centre plus the centre itself: _id 2 gives 5 squares per
		// side.
		return (2 * _id) + 1;
	}
	
	@Override
	public String toString() {
		StringBuilder txt = new StringBuilder("Burst ");
		
		String units = abstractApp.formatUnits(idToSquares() * Rules.getInstance().getAbstractApp().accessMapView().getGridScale());
		txt.append("(").append(units).append('x').append(units).append(')');
		
		return txt.toString();
	}
}
