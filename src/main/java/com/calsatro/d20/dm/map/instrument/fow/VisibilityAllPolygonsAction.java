/*
 * Sets the visibility of every fog region on the map the fog instrument shows, after the user
 * confirms. It finds the app through the Rules singleton and hands the work to
 * VisibilityPolygonsAction.apply.
 */
package com.calsatro.d20.dm.map.instrument.fow;

import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.map.DMMapModel;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

/**
 * Shows or hides every region of the current map, after asking.
 */
final class VisibilityAllPolygonsAction extends AbstractAction {
	private static final long serialVersionUID = 3570961724419902717L;

	private final boolean _visible;

	VisibilityAllPolygonsAction(String name, boolean visible) {
		super(name + " All");
		_visible = visible;
		putValue(SHORT_DESCRIPTION, name + " every Region of this Map");
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		DM dm = (DM) Rules.getInstance().getAbstractApp();
		MapInstrument_FogOfWar instrument = dm.peekFowInstrument();
		DMMapModel map = instrument.accessMapView().accessMap();
		if (null == map)
			return;
		// Declining the dialog leaves every region as it was; a true _visible asks to hide.
		if (!D20LF.Dlg.showConfirmation(instrument.accessMapView(), (_visible ? "Hide" : "Show") + " ALL the Regions of this Map?"))
			return;
		// A copy of the map's regions is passed, so apply works on a fixed list.
		VisibilityPolygonsAction.apply(dm, new ArrayList<>(map.getFOWPolygons()), _visible);
	}
}
