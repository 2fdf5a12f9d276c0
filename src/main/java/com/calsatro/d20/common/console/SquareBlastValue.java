/*
 * Labels a square blast whose side is _id grid squares, rendered as Blast (side x side) in map
 * units. With _id 3 and a grid scale of 5, formatUnits receives 15 for each side.
 */
package com.calsatro.d20.common.console;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.Rules;

public class SquareBlastValue {
	
	public final int _id;
	private AbstractApp abstractApp;
	
	public SquareBlastValue(int id,AbstractApp app) {
		_id = id;
		abstractApp=app;
	}
	
	@Override
	public String toString() {
		StringBuilder txt = new StringBuilder("Blast ");
		
		String units = abstractApp.formatUnits(_id * Rules.getInstance().getAbstractApp().accessMapView().getGridScale());
		txt.append("(").append(units).append('x').append(units).append(')');
		
		return txt.toString();
	}
}
