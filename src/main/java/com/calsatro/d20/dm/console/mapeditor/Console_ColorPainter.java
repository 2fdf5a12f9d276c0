/*
 * Paints map floor tiles with a color picked in a color browser. It builds a floor-painter
 * instrument whose paint ID tracks the browser's selection. On activate it assigns that instrument
 * to the map console view and reapplies the current selection; on deactivate it dismisses the
 * instrument.
 */
package com.calsatro.d20.dm.console.mapeditor;

import com.calsatro.d20.common.lf.BasicColorBrowserView;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.console.Console_Abstract_Painter;
import com.calsatro.d20.dm.map.instrument.MapInstrument_FloorPainter;
import com.sengent.jadvanced.panel.PanelFactory;

import javax.swing.JComponent;

public class Console_ColorPainter extends Console_Abstract_Painter {
	private BasicColorBrowserView _view;

	public Console_ColorPainter(DM dm) {
		super(dm);
	}

	@Override
	protected MapInstrument_FloorPainter buildInstrument() {
		return new TileInstrument();
	}

	public void reap() {
		// Do nothing.
	}

	private class TileInstrument extends MapInstrument_FloorPainter {
		private TileInstrument() {
			super(Console_ColorPainter.this._dm, Console_ColorPainter.this);
		}

		/**
		 * Brings the instrument's ID into focus in the color browser.
		 */
		protected void recognizeFetchedID() {
			// _view exists only after buildContent_Center has run.
			_view.setSelectedID(_instrument.getIDToPaint());
		}
		
		@Override
        protected String peekType() {
			return "Color";
        }
	}

	@Override
	public String getName() {
		return _instrument.getName();
	}

	@Override
	protected JComponent buildContent_Center() {
		_view = new BasicColorBrowserView(_dm, _instrument
				.getIDToPaint());
		// Each color change updates the paint ID and then calls demandInstrument.
		_view.addColorChangeListener(new BasicColorBrowserView.Listener() {
			public void colorChanged(short argID) {
				setIDToPaint(argID);
				demandInstrument();
			}
		});

		// Syncs the instrument with the browser's starting selection, which may differ from the ID
		// the browser was given.
		setIDToPaint(_view.getSelectedID());

		PanelFactory.fixWidth(_view, 192);
		return _view;
	}

	private void setIDToPaint(short argID) {
		_instrument.setIDToPaint(argID);
	}

	public void activate() {
		super.activate();

		// Uses _view below, so buildContent_Center must have run first.
		_dm.accessMapConsoleView().assignInstrument(_instrument);

		// Apply the currently selected color.
		setIDToPaint(_view.getSelectedID());
	}

	public void deactivate() {
		_dm.accessMapConsoleView().dismissCurrentInstrument(_instrument);
	}
}
