/*
 * Backs the map editor's table of scaled images. Each row is an AutoScalingImage, shown as a
 * visibility toggle, its name, a sticky toggle, the footprint width and height, and a lock toggle.
 * The base class supplies cached visibility and lock buttons and calls back into the hooks here,
 * while the sticky button is cached in its own map. Edits to the name, width or height arrive
 * through setValueAt. Changes that affect drawing mark the DM's map view dirty and then refresh
 * it.
 */
package com.calsatro.d20.dm.console.mapeditor;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.scaling.AutoScalingImage;
import com.calsatro.d20.dm.DM;
import com.calsatro.lf.table.ButtonizedTableValue;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;

final class ScaledImageTableModel extends VizAndLockTableModel<AutoScalingImage> {

	private final DM _dm;
	/**
	 * Holds one sticky button per image. It is built on first request and dropped after a click,
	 * so the next lookup shows the new state.
	 */
	private final Map<AutoScalingImage, ButtonizedTableValue> _buttonsSticky;

	/**
	 * Column headers and indices. Each index constant is the position of its header in ALL, and
	 * the icon columns have blank headers.
	 */
	interface C {
		String[] ALL = {
			"",
			"Name",
			"",
			"W",
			"H",
			""
		};

		int VIZ = 0;
		int NAME = 1;
		int STICKY = 2;
		int W = 3;
		int H = 4;
		int LOCK = 5;
	}

	ScaledImageTableModel(DM dm) {
		_dm = dm;
		_buttonsSticky = new HashMap<>();
	}

	@Override
	public String[] declareColumns() {
		return C.ALL;
	}

	@Override
	public Object resolveValue(final AutoScalingImage row, int column) {
		switch (column) {
			case C.VIZ:
				return resolveViz(row);
			case C.NAME:
				return row.getName();
			case C.STICKY:
				return resolveSticky(row);
			case C.W:
				return row.getFootprint().width;
			case C.H:
				return row.getFootprint().height;
			case C.LOCK:
				return resolveLock(row);
		}
		// Any column outside 0..5 shows a question mark.
		return "?";
	}

	private ButtonizedTableValue resolveSticky(final AutoScalingImage row) {

		final ButtonizedTableValue cached = _buttonsSticky.get(row);
		if(null != cached)
			return cached;

		// Flips the row's sticky flag and evicts the cached button, so the next resolveSticky
		// builds one with the other icon and tooltip.
		class ToggleAction extends AbstractAction {
			ToggleAction(String tooltip) {
				this.putValue(Action.SHORT_DESCRIPTION, tooltip);
			}

			@Override
			public void actionPerformed(ActionEvent ae) {
				row.setSticky(!row.isSticky());
				_buttonsSticky.remove(row);
			}
		};

		final ButtonizedTableValue button;
		// The icon name and tooltip follow the flag when the button is built. For example, a
		// sticky image gets the "sticky" icon, and after one click the rebuilt button uses
		// "unsticky".
		if(row.isSticky())
			button = new ButtonizedTableValue(LAF.Button.png("sticky", new ToggleAction("This Tile is sticky.")));
		else
			button = new ButtonizedTableValue(LAF.Button.png("unsticky", new ToggleAction("This Tile is not sticky.")));
		_buttonsSticky.put(row, button);
		return button;
	}

	@Override
	protected boolean isItemVisible(AutoScalingImage item) {
		return item.determineIfItemIsVisible();
	}

	@Override
	protected void toggleVisibility(AutoScalingImage item) {
		item.toggleVisibility();
		// The map view is marked dirty and refreshed so the visibility change is drawn.
		GenericMapView mapView = _dm.accessMapView();
		mapView.makeBufferDirty();
		mapView.refresh();
	}

	@Override
	protected boolean isItemLocked(AutoScalingImage item) {
		return item.isLocked();
	}

	@Override
	protected void toggleLocked(AutoScalingImage item) {
		item.setLocked(!item.isLocked());
	}

	@Override
	protected boolean acceptsFilter(AutoScalingImage dataObject, String filter) {
		// Every image passes the filter, whatever text is given.
		return true;
	}

	@Override
	public boolean isCellEditable(
			int rowIndex, int columnIndex) {
		// Only the name, width and height are edited in the table; the toggle columns change
		// through their buttons' actions.
		return columnIndex==C.NAME || columnIndex==C.W || columnIndex==C.H;
	}

	@Override
	public void setValueAt(
			Object val, int rowIndex, int columnIndex) {
		AutoScalingImage row = accessRow(rowIndex);
		// Name edits store the text as is and do not refresh the map view.
		if (C.NAME == columnIndex)
			row.setName(val.toString());
		else
			try {
				// A non-number for W or H throws here, before the footprint is touched, so the
				// catch below logs it and the size stays. For example, typing "abc" in W leaves
				// the width as it was.
				int num = Integer.parseInt(val.toString());

				Rectangle footprint = row.getFootprint();
				// Only the edited dimension changes; the position and the other dimension are
				// written back as they were read.
				switch (columnIndex) {
					case C.W:
						footprint.width = num;
						break;
					case C.H:
						footprint.height = num;
						break;
				}
				row.setFootprint(footprint);

				GenericMapView mapView = _dm.accessMapView();
				mapView.makeBufferDirty();
				mapView.refresh();
			} catch (Exception e) {
				LoggingManager.severe(ScaledImageTableModel.class, "Failed to parse column: " + columnIndex + " for value: " + val, e);
			}
	}

	@Override
	protected String formatToggleTooltip(boolean visible) {
		return visible ? "Visible" : "Not visible";
	}
}
