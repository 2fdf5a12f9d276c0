/*
 * Holds one floor painter instrument per console, built once in the constructor through the
 * subclass hook. The subclass's chooser is shown as the console's initial content.
 * demandInstrument hands that same instrument to the map view each time it is called.
 */
package com.calsatro.d20.dm.console;

import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.map.instrument.MapInstrument_FloorPainter;

import javax.swing.JComponent;

/**
 * Base of the draw consoles that paint map cells with a floor painter instrument. The subclass
 * builds the instrument and the chooser of what to paint.
 */
public abstract class Console_Abstract_Painter extends Console_Abstract_Draw {

	protected final DM _dm;

	protected final MapInstrument_FloorPainter _instrument;

	/**
	 * buildInstrument runs here, before the subclass's own fields are assigned.
	 */
	protected Console_Abstract_Painter(DM dm) {
		_dm = dm;
		// Because this runs in the super constructor, an implementation can rely only on _dm being
		// set at this point.
		_instrument = buildInstrument();
	}

	protected abstract MapInstrument_FloorPainter buildInstrument();

	/**
	 * The chooser of what the instrument paints.
	 */
	protected abstract JComponent buildContent_Center();

	@Override
	protected JComponent buildContent_Initial() {
		return buildContent_Center();
	}

	/**
	 * Makes this console's painter the map's current instrument.
	 */
	public void demandInstrument() {
		_dm.accessMapConsoleView().assignInstrument(_instrument);
	}
}
