/*
 * Map marker console for the game master, in which every marker counts as owned. The fixed type
 * lists the game-master, public and preset kinds. The instrument commits the current marker when
 * the left button is released. commit writes that marker straight into the map under its own key
 * and shows any failure as an error dialog over the map view.
 */
package com.calsatro.d20.dm.console;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.console.Console_MapMarker_Abstract;
import com.calsatro.d20.common.map.MapMarker;
import com.calsatro.d20.common.map.instrument.MapInstrument_MapMarker;
import com.calsatro.d20.dm.DM;

import java.awt.event.MouseEvent;

/** Map marker console for the game master, who owns every marker and changes the map directly. */
@SuppressWarnings("serial")
public class Console_MapMarker_DM extends Console_MapMarker_Abstract<DM> {

	public Console_MapMarker_DM(final DM dm) {
		super(dm);
	}

	@Override
	public boolean isMarkerOwned(MapMarker marker) {
		return true;
	}

	@Override
	protected String accessFixedType() {
		// The three types are joined by commas into a single string.
		return MapMarker.TYPE_DM + "," + MapMarker.TYPE_PUBLIC + "," + MapMarker.TYPE_PRESET;
	}

	@Override
	protected MapInstrument_MapMarker<DM> buildInstrument(DM dm) {
		return new InstrumentDM(dm);
	}

	private class InstrumentDM extends MapInstrument_MapMarker<DM> {
		private InstrumentDM(final AbstractApp<?> app) {
			super(app, Console_MapMarker_DM.this);
		}

		/**
		 * Releasing the left button puts the moved marker on the map.
		 */
		@Override
		protected void leftReleasedLogicImpl(final MouseEvent me) {
			Console_MapMarker_DM.this.commit(accessMarker());
		}
	}

	/**
	 * Replaces the marker with the same key on the current map. A null marker is ignored.
	 */
	@Override
	public void commit(MapMarker marker) {
		if (null == marker)
			return;
		try {
			// The marker's own key names the entry to replace, so an edited marker stays the same
			// entry.
			accessApp().modifyMapMarker(marker.buildKey(), marker);
		} catch (Exception e) {
			D20LF.Dlg.showError(accessApp().accessMapView(), e.getMessage());
		}
	}
}
