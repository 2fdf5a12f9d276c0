/*
 * Applies the judge's map marker edits to the currently open map. modifyMapMarker must run on the
 * event thread and picks add, replace or delete from which of key and marker are null. Each
 * successful change refreshes the map view and then the marker console if it is active.
 */
package com.calsatro.d20.dm;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.console.Console_MapMarker_Abstract;
import com.calsatro.d20.common.map.MapMarker;
import com.calsatro.d20.dm.map.DMMapModel;
import com.sengent.common.control.exception.UserVisibleException;

public class MapMarkerControl {

	private MapMarkerControl() {
	}

	public static void modifyMapMarker(DM dm, MapMarker.MarkerKey key, MapMarker marker) throws UserVisibleException {
		D20LF.throwIfNotEventThread();

		// Both null throws UnsupportedOperationException. Key null with a marker adds, both set
		// replaces the marker under key, and a key without a marker deletes.
		if (null == key && null == marker) {
			throw new UnsupportedOperationException("legacy create");
		} else if (null == key && null != marker) {
			submit(dm, key, marker);
		} else if (null != key && null != marker) {
			update(dm, key, marker);
		} else if (null != key && null == marker) {
			delete(dm, key, marker);
		}
	}

	private static void submit(DM dm, MapMarker.MarkerKey key, MapMarker marker) throws UserVisibleException {
		DMMapModel model = dm.accessMaps().accessCurrentMap();

		if (null == model)
			throw new UserVisibleException("Please open a map and try again.");

		// A false result is reported as a duplicate, quoting the marker's toString.
		boolean added = model.addMarker(marker, false);

		if (!added)
			throw new UserVisibleException("`" + marker.toString() + "` already exists.  Please try again.");

		dm.accessMapView().refresh();
		Console_MapMarker_Abstract.updateIfActiveConsole(dm);
	}

	public static void update(DM dm, MapMarker.MarkerKey key, MapMarker marker) throws UserVisibleException {

		DMMapModel model = dm.accessMaps().accessCurrentMap();

		if (null == model)
			throw new UserVisibleException("Please open a map and try again.");

		// A false result is reported as the marker having gone missing.
		boolean replaced = model.replaceMarker(key, marker);

		if (!replaced)
			throw new UserVisibleException("Unable to update missing marker, did you just delete it?");

		dm.accessMapView().refresh();
		Console_MapMarker_Abstract.updateIfActiveConsole(dm);
	}

	private static void delete(DM dm, MapMarker.MarkerKey key, MapMarker marker) throws UserVisibleException {
		DMMapModel model = dm.accessMaps().accessCurrentMap();

		// Unlike add and update, deleting with no open map is silently ignored rather than raising
		// an error.
		if (null == model)
			return;

		// Nothing changes unless the user confirms, and the view is refreshed only when
		// deleteMarker reports a removal.
		boolean confirm = D20LF.Dlg.showConfirmation(dm.accessFrame(), "Delete marker `" + key + "`?");
		if (confirm) {
			if (model.deleteMarker(key)) {
				dm.accessMapView().refresh();
				Console_MapMarker_Abstract.updateIfActiveConsole(dm);
			}
		}
	}

}
