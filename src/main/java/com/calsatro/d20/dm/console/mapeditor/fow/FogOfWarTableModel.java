/*
 * Shows each fog-of-war polygon as one table row with twelve columns. Cell values are read
 * straight from the Polygon, except the z-order, which is looked up in the map's polygon list. The
 * demand, show-label and shadow columns hold clickable buttons, cached per polygon in three maps
 * so that repeated repaints reuse the same button. Edits and toggles write back to the Polygon.
 * Changes that affect drawing then queue a map repaint on the Swing event thread. Visibility and
 * lock toggling go through hooks that the superclass calls.
 */
package com.calsatro.d20.dm.console.mapeditor.fow;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.geometry.Polygon;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.console.mapeditor.FowVizAndLockTableModel;
import com.calsatro.lf.table.ButtonizedTableValue;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

final class FogOfWarTableModel extends FowVizAndLockTableModel<Polygon> {
	
	interface C {
		int ZORDER = 0;
		int VIZ = 1;
		int NAME = 2;
		int ELEVATION = 3;
		int HEIGHT = 4;
		int SHOWLABEL = 5;
		int PUBLIC = 6;
		int GROUP = 7;
		int TYPE = 8;
		int SHADOW = 9;
		int LOCK = 10;
		int DEMAND = 11;

		/**
		 * Headers are indexed by the constants above, so the array order must match them; for
		 * example ALL[C.GROUP] is "Group". The empty headers belong to the button columns.
		 */
		String[] ALL = new String[]{"Z", "", "Name", "Elevation", "Size", "", "Label", "Group", "Type", "", "", ""};
	}
	
	FogOfWarTableModel(DM dm) {
		_dm = dm;
		_buttonsShadow = new HashMap<Polygon, ButtonizedTableValue>();
		_buttonShowLabel = new HashMap<Polygon, ButtonizedTableValue>();
		_buttonsDemand = new HashMap<Polygon, ButtonizedTableValue>();
	}

	// FIELDS
	private final DM _dm;
	private final Map<Polygon, ButtonizedTableValue> _buttonsShadow;
	private final Map<Polygon, ButtonizedTableValue> _buttonShowLabel;
	private final Map<Polygon, ButtonizedTableValue> _buttonsDemand;

	// TABLEMODEL
	
	@Override
	public String[] declareColumns() {
		return C.ALL;
	}
	
	@Override
	public Object resolveValue(Polygon row, int column) {
		switch (column) {
		case C.ZORDER:
			// The z-order is not stored on the polygon. It is the polygon's current position in
			// the map's fog-of-war list, so reordering that list changes this column.
			return _dm.accessMapView().accessMap().getFOWPolygons().indexOf(row);
		case C.VIZ:
			return resolveViz(row);
		case C.NAME:
			return row.getName();
		case C.ELEVATION:
			return row.getHeightElevation();
		case C.HEIGHT:
			return row.getHeightSize();
		case C.SHOWLABEL:
			return resolveShowLabel(row);
		case C.PUBLIC:
			return (row.isPublicLabel()) ? "Public" : "Private";
		case C.GROUP:
			return row.getGroup();
		case C.TYPE:
			return row.getType();
		case C.SHADOW:
			return resolveShadow(row);
		case C.LOCK:
			return resolveLock(row);
		case C.DEMAND:
			return resolveDemand(row);
		}

		// Only reached for a column index outside 0 to 11.
		return "?";
	}
	
	/**
	 * The demand button is created once per polygon, and nothing in this class removes it from the
	 * cache. Its tooltip does not depend on state, so a cached button never shows stale text.
	 */
	private ButtonizedTableValue resolveDemand(final Polygon row) {
		ButtonizedTableValue button = _buttonsDemand.get(row);
		if (null != button)
			return button;

		class ToggleAction extends AbstractAction {
			ToggleAction() {
				String ttip = "Center map to this region.";
				putValue(SHORT_DESCRIPTION, ttip);
			}

			public void actionPerformed(ActionEvent ae) {
				toggleDemand(row);
			}
		}

		button = new ButtonizedTableValue(LAF.Button.png("viewHandout", new ToggleAction()));
		_buttonsDemand.put(row, button);
		return button;
	}

	private void toggleDemand(Polygon item) {
		// The map view acts on the polygon itself; no flag on the polygon is flipped here.
		_dm.accessMapView().demandFoWPolygon(item);
	}

	private ButtonizedTableValue resolveShowLabel(final Polygon row) {
		ButtonizedTableValue button = _buttonShowLabel.get(row);
		if (null != button)
			return button;

		class ToggleAction extends AbstractAction {
			ToggleAction(boolean show) {
				String ttip = "This " + row.getType();
				ttip += (show) ? " shows the label and elevation" : " does NOT shows the label and elevation";
				putValue(SHORT_DESCRIPTION, ttip);
			}

			public void actionPerformed(ActionEvent ae) {
				toggleShowLabel(row);
				// Removing the cached button forces the next resolveShowLabel call to build a new
				// one whose icon and tooltip match the flipped state; without this the old icon
				// would stay.
				_buttonShowLabel.remove(row);
			}
		}

		// The icon and tooltip are chosen from the label state at the time the button is built:
		// vizShown when the label is shown, vizHidden when it is not.
		button = (row.isShowLabel()) ? new ButtonizedTableValue(LAF.Button.png("vizShown", new ToggleAction(true)))
				: new ButtonizedTableValue(LAF.Button.png("vizHidden", new ToggleAction(false)));
		_buttonShowLabel.put(row, button);
		return button;
	}
	
	private ButtonizedTableValue resolveShadow(final Polygon row) {
		ButtonizedTableValue button = _buttonsShadow.get(row);
		if (null != button)
			return button;

		class ToggleAction extends AbstractAction {
			ToggleAction(boolean shadow) {
				String ttip = "This " + row.getType();
				ttip += (shadow) ? " interacts with Shadowcasting" : " does NOT interact with Shadowcasting";
				putValue(SHORT_DESCRIPTION, ttip);
			}

			public void actionPerformed(ActionEvent ae) {
				toggleShadow(row);
				// Same cache removal as for show-label, so the interactive or passive icon follows
				// the new shadow setting.
				_buttonsShadow.remove(row);
			}
		}

		button = (row.isShadow()) ? new ButtonizedTableValue(LAF.Button.png("vizInteractive", new ToggleAction(true)))
				: new ButtonizedTableValue(LAF.Button.png("vizPassive", new ToggleAction(false)));
		_buttonsShadow.put(row, button);
		return button;
	}

	private void toggleShowLabel(Polygon item) {
		item.setShowLabel(!item.isShowLabel());
		refreshMap();
	}

	private void toggleShadow(Polygon item) {
		item.setShadow(!item.isShadow());
		refreshMap();
	}

	@Override
	protected boolean acceptsFilter(Polygon dataObject, String filter) {
		// The filter text is ignored, so every polygon passes.
		return true;
	}

	@Override
	protected boolean isItemVisible(Polygon item) {
		return item.isVisible();
	}

	@Override
	protected void toggleVisibility(Polygon item) {
		item.setVisible(!item.isVisible());
		refreshMap();
	}

	/**
	 * The dirty mark and the refresh run later on the event thread, in that order: the buffer is
	 * marked dirty first, then refresh is called. Because the work is queued, callers return
	 * before the map redraws.
	 */
	private void refreshMap() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				GenericMapView mapView = _dm.accessMapView();
				mapView.makeBufferDirty();
				mapView.refresh();
			}
		});
	}

	@Override
	protected boolean isItemLocked(Polygon item) {
		return item.isTranslationLock();
	}
	
	@Override
	protected void toggleLocked(Polygon item) {
		item.setTranslationLock(!item.isTranslationLock());
		refreshMap();
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Only these six text or value columns are editable. Z-order, the button columns and the
		// visibility and lock columns return false.
		return columnIndex == C.NAME || columnIndex == C.GROUP || columnIndex == C.TYPE || columnIndex == C.PUBLIC
				|| columnIndex == C.ELEVATION || columnIndex == C.HEIGHT;
	}

	@Override
	public void setValueAt(Object val, int rowIndex, int columnIndex) {
		Polygon row = accessRow(rowIndex);
		if (C.NAME == columnIndex) {
			// Name and group edits do not call refreshMap, so the map is not queued for a redraw.
			row.setName(val.toString());
		} else if (C.GROUP == columnIndex) {
			row.setGroup(val.toString());
		} else if (C.TYPE == columnIndex) {
			// The editor must supply a Polygon.Types value, or the cast throws ClassCastException.
			row.setType((Polygon.Types) val);
			refreshMap();
		} else if (C.ELEVATION == columnIndex) {
			// Text such as "12.5" parses to 12.5. Non-numeric text throws NumberFormatException
			// before the setter runs, so the old value stays.
			row.setHeightElevation(Double.parseDouble(val.toString()));
			refreshMap();
		} else if (C.HEIGHT == columnIndex) {
			row.setHeightSize(Double.parseDouble(val.toString()));
			refreshMap();
		} else if (C.PUBLIC == columnIndex) {
			// Only "private", in any letter case, makes the label private; "Public", "" or any
			// other text makes it public.
			if (val.toString().equalsIgnoreCase("private"))
				row.setPublicLabel(false);
			else
				row.setPublicLabel(true);
		}
	}
	
	@Override
	protected String formatToggleTooltip(boolean visible) {
		return (visible) ? "Active" : "Inactive";
	}

	@Override
	protected void clearButtonCaches() {
		// The superclass caches are cleared first, then the shadow button cache.
		super.clearButtonCaches();
		_buttonsShadow.clear();
	}
}
