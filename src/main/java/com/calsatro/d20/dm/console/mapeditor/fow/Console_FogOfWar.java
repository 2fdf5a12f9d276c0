/*
 * Builds and runs the fog-of-war console around one MapInstrument_FogOfWar, which the constructor
 * creates, hands to the DM and ties to the native map view's map changes. buildContent_Initial
 * lays out the mode tabs from ModeArea above the region table, which runs on a FogOfWarTableModel,
 * with a status row holding the load label and the Flood button. refreshTable and updateModArea
 * both return early until that content exists, so they can be called safely at any time. activate
 * makes the instrument current and refreshes; deactivate dismisses it; a map change clears the
 * instrument's selection and relists the regions.
 */
package com.calsatro.d20.dm.console.mapeditor.fow;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.geometry.Polygon;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.MapDependent;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.console.Console_Abstract_Draw;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.dm.map.instrument.fow.MapFlooder;
import com.calsatro.d20.dm.map.instrument.fow.MapInstrument_FogOfWar;
import com.calsatro.lf.table.DefaultTableButtonMouseAdapter;
import com.calsatro.lf.table.MultiSortTable;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;
import javax.swing.table.TableColumnModel;

/**
 * The fog-of-war console: the easy-fog switches, one tab per mode of the fog-of-war instrument
 * and, for the modes that work on regions, the table of the current map's regions.
 */
public class Console_FogOfWar extends Console_Abstract_Draw implements MapDependent {

	private final DM _dm;
	/**
	 * Package-private, so the package's classes can reach the instrument without the getter.
	 */
	final MapInstrument_FogOfWar _instrument;

	private ModeArea _modeArea;
	private FogOfWarTableModel _model;
	private MultiSortTable _table;
	private JComponent _areaTable;
	private JLabel _labelStress;

	public Console_FogOfWar(DM dm) {
		_dm = dm;
		// The instrument is built with this console, and the same instance is given to the DM, so
		// both work on one instrument.
		_instrument = new MapInstrument_FogOfWar(dm, this);
		dm.pokeFowInstrument(_instrument);
		// Registers this console as a MapDependent of the native map view, whose map changes
		// arrive in recognizeMapChanged.
		dm.accessMapViewNative().addMapDependent(this);
	}

	@Override
	public String getName() {
		return _instrument.getName();
	}

	public MapInstrument_FogOfWar getInstrument() {
		return _instrument;
	}

	/**
	 * Makes the fog-of-war instrument the map's current one.
	 */
	public void assignInstrument() {
		_dm.accessMapConsoleView().assignInstrument(_instrument);
	}

	@Override
	protected JComponent buildContent_Initial() {
		_modeArea = new ModeArea(this);
		JComponent tabs = _modeArea.buildView();

		_model = new FogOfWarTableModel(_dm);
		_table = LAF.Table.common();
		_table.setRowHeight(24);
		_table.setModel(_model);
		TableColumnModel columns = _table.getColumnModel();
		// The number and flag columns are capped at 28 pixels wide; the other columns take the
		// remaining width.
		for (int i : new int[] { FogOfWarTableModel.C.ZORDER, FogOfWarTableModel.C.VIZ, FogOfWarTableModel.C.SHOWLABEL,
				FogOfWarTableModel.C.SHADOW, FogOfWarTableModel.C.LOCK, FogOfWarTableModel.C.DEMAND })
			columns.getColumn(i).setMaxWidth(28);
		// The type column is edited with a combo of every Polygon.Types value, and the public
		// column with the two strings "Public" and "Private".
		columns.getColumn(FogOfWarTableModel.C.TYPE).setCellEditor(new DefaultCellEditor(new JComboBox<>(Polygon.Types.values())));
		columns.getColumn(FogOfWarTableModel.C.PUBLIC).setCellEditor(new DefaultCellEditor(new JComboBox<>(new String[] { "Public", "Private" })));
		// The adapter is not kept in a field, so its constructor is where it attaches itself to
		// the table.
		new DefaultTableButtonMouseAdapter(_table);

		_labelStress = LAF.Label.common("");
		JComponent areaStatus = LAF.Area.clear(new FlowLayout(FlowLayout.LEFT, 4, 2));
		areaStatus.add(_labelStress);
		areaStatus.add(LAF.Button.common(new FloodAction()));

		_areaTable = LAF.Area.clear();
		_areaTable.add(LAF.Area.sPane(_table), BorderLayout.CENTER);
		_areaTable.add(areaStatus, BorderLayout.SOUTH);

		JSplitPane split = LAF.Area.split(true, tabs, _areaTable);
		// Gives the mode tabs 160 pixels above the divider, and the region table the rest.
		split.setDividerLocation(160);

		JComponent area = LAF.Area.clear();
		area.add(_modeArea.peekMapControlArea(), BorderLayout.NORTH);
		area.add(split, BorderLayout.CENTER);

		// Both calls come after every field is set, because each one returns early while the
		// fields it needs are still null.
		refreshTable();
		updateModArea();
		return area;
	}

	/**
	 * Relists the current map's regions, front first.
	 */
	public void refreshTable() {
		// Before buildContent_Initial has run there is no model to fill.
		if (null == _model)
			return;
		DMMapModel map = _dm.accessMaps().accessCurrentMap();
		// The model gets its own ArrayList of the map's regions. With no current map it gets an
		// empty list, and the label is cleared.
		List<Polygon> regions = (null == map) ? Collections.<Polygon>emptyList() : new ArrayList<>(map.getFOWPolygons());
		_model.assignList(regions);
		if (null == map)
			_labelStress.setText("");
		else {
			// The label shows the region count and load level, colored by the stress level the
			// flooder resolves for the map.
			MapFlooder.StressLevel stress = MapFlooder.resolveStressLevel(map);
			_labelStress.setText(stress.num + " Regions, load " + stress.status);
			_labelStress.setForeground(stress.color);
		}
	}

	/**
	 * Covers the parts of the map no region holds with square regions.
	 */
	private final class FloodAction extends AbstractAction {
		private FloodAction() {
			super("Flood");
			putValue(SHORT_DESCRIPTION, "Cover the Map with square Regions where none are yet");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			DMMapModel map = _dm.accessMaps().accessCurrentMap();
			if (null == map)
				return;
			// Flooding adds regions to the map. The table is then relisted, and the map view's
			// buffer is marked dirty before the repaint so that the new regions are drawn.
			new MapFlooder().flood(map);
			refreshTable();
			_dm.accessMapView().makeBufferDirty();
			_dm.accessMapView().repaint();
		}
	}

	/**
	 * Brings the tabs and the region table in line with the instrument's mode.
	 */
	public void updateModArea() {
		if (null == _modeArea)
			return;
		// The tabs follow the instrument's current mode. The table is shown only for modes where
		// the ModeArea reports that the polygon table applies.
		_modeArea.setMode(_instrument.peekMode());
		if (null != _areaTable)
			_areaTable.setVisible(_modeArea.peekShowPolygonTable());
	}

	@Override
	public void refresh() {
		refreshTable();
		if (null != _modeArea)
			_modeArea.refresh();
	}

	@Override
	public void recognizeMapChanged(GenericMapView mapView) {
		// Clears the selection first, so it does not keep regions of the map that was left.
		_instrument.clearSelection();
		refreshTable();
		if (null != _modeArea)
			_modeArea.recognizeMapChanged(mapView);
	}

	@Override
	public void activate() {
		// The instrument is assigned before refresh, so the refreshed tabs reflect the current map
		// and instrument.
		assignInstrument();
		refresh();
	}

	@Override
	public void deactivate() {
		// Asks the map console to dismiss this console's instrument as the current one.
		_dm.accessMapConsoleView().dismissCurrentInstrument(_instrument);
	}

	@Override
	public void reap() {
	}
}
