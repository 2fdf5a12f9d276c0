/*
 * Sets the visibility of the regions selected in the fog instrument, then tells the players and
 * redraws. apply is shared with VisibilityAllPolygonsAction, which passes every region instead of
 * the selection.
 */
package com.calsatro.d20.dm.map.instrument.fow;

import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.geometry.Polygon;
import com.calsatro.d20.dm.DM;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;

/**
 * Shows or hides the selected regions. The flag is the regions' new visibility: true keeps the
 * fog over them (hide), false lifts it (show).
 */
final class VisibilityPolygonsAction extends AbstractAction {
	private static final long serialVersionUID = -6091745830274457011L;

	private final boolean _visible;

	VisibilityPolygonsAction(String name, boolean visible) {
		super(name);
		_visible = visible;
		putValue(SHORT_DESCRIPTION, name + " the selected Regions");
	}

	@Override
	public void actionPerformed(ActionEvent ae) {
		DM dm = (DM) Rules.getInstance().getAbstractApp();
		// The selection is copied so apply works on a fixed list.
		apply(dm, new ArrayList<>(dm.peekFowInstrument().accessSelection().accessPolygons()), _visible);
	}

	/**
	 * Sets the visibility, tells the players which regions changed and redraws.
	 */
	static void apply(DM dm, List<Polygon> polygons, boolean visible) {
		// An empty list changes nothing and sends no message.
		if (polygons.isEmpty())
			return;
		for (Polygon polygon : polygons)
			polygon.setVisible(visible);
		// Only the changed regions are broadcast, with the user's name, not the whole map.
		dm.accessChannels().broadcastFOWVisibilityChanged(polygons, dm.accessUsername());
		MapInstrument_FogOfWar instrument = dm.peekFowInstrument();
		// The instrument or its console may be absent; the table is refreshed only when both
		// exist.
		if (null != instrument && null != instrument._console)
			instrument._console.refreshTable();
		dm.accessMapView().makeBufferDirty();
		dm.accessMapView().repaint();
	}
}
