/*
 * Runs the map-editor console for placing and managing auto-scaling images on the current map. A
 * chooser lists "FLR" resource entities, and the chosen id becomes the image that newly placed
 * layers use. A table lists the map's auto-scaling image bundle in reverse order, and a row of
 * buttons acts on the image selected there. Two pieces of state stay separate: `_selectedID` holds
 * the chooser pick for new layers, and `_selectedASI` holds the existing image the buttons act on.
 * Selection flows both ways: the map instrument calls `selectFromMapToTable`, and table clicks set
 * `_selectedASI` and reassign the instrument, unless a map-change refresh is running under
 * `_cascade`.
 */
package com.calsatro.d20.dm.console.mapeditor;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.lf.res.CategoryEntityChooserView;
import com.calsatro.d20.common.lf.res.EntitySelectionListener;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.MapDependent;
import com.calsatro.d20.common.map.scaling.AutoScalingImage;
import com.calsatro.d20.common.map.scaling.AutoScalingImageBundle;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.console.Console_Abstract_Draw;
import com.calsatro.d20.dm.console.MapPropertiesWRP;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.dm.map.instrument.MapInstrument_ImageScaler;
import com.calsatro.d20.dm.options.RecognizesResourceRefresh;
import com.calsatro.d20.laf.ComponentProvider;
import com.calsatro.lf.table.DefaultTableButtonMouseAdapter;
import com.calsatro.lf.table.MultiSortTable;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumnModel;

public class Console_ImageScaler extends Console_Abstract_Draw implements RecognizesResourceRefresh, MapDependent {
	private final DM _dm;
	private CategoryEntityChooserView _view;

	/**
	 * Existing map image the buttons act on; null means no row is chosen, and the buttons are
	 * disabled.
	 */
	private AutoScalingImage _selectedASI;
	/**
	 * Entity id picked in the chooser, or -1 for none as tested by `hasSelection`; `deactivate`
	 * and instrument cancel both reset it to -1.
	 */
	private short _selectedID;
	private final MapInstrument_ImageScaler _instrument;
	/**
	 * Every button from `buildConsole`, enabled or disabled together by `setEnabledMass`.
	 */
	private final ArrayList<JComponent> _componentsToDisable;

	private ScaledImageTableModel _model;
	private MultiSortTable _table;
	private JComponent _areaTable;
	private JCheckBox _checkScale;
	private JComboBox _comboDPI;

	public Console_ImageScaler(DM dm) {
		_selectedID = -1;
		_dm = dm;
		// The instrument gets this console so it can call back into it, for example through
		// `selectFromMapToTable` and `buildNewASIFromSelectedImage`.
		_instrument = new MapInstrument_ImageScaler(_dm, this);
		dm.pokeScaleInstrument(_instrument);
		_selectedASI = null;
		_componentsToDisable = new ArrayList<>();
	}

	public String getName() {
		return _instrument.getName();
	}

	@Override
	protected JComponent buildContent_Initial() {
		final JComponent areaTop = LAF.Area.clear();
		areaTop.add(buildChooser(), BorderLayout.CENTER);
		areaTop.add(buildAutoscale(), BorderLayout.SOUTH);
		// `_view` stays null when the entity listing failed, so the chooser's initial selection is
		// copied only when a chooser exists.
		if (null != _view)
			setIDToScale(_view.getSelectedID());

		final JSplitPane slider = LAF.Area.split(true, areaTop, buildTable());
		slider.setDividerLocation(150);
		// Runs after `buildTable` because it needs `_model` and `_table`; it assigns the
		// instrument and starts with the buttons disabled.
		selectFromMapToTable(null);

		final ComponentProvider.MVC provider = new ComponentProvider.MVC(this);
		return MapPropertiesWRP.attachEditButton(_dm, provider, slider);
	}

	/**
	 * Returns null when autoscale is off; otherwise returns the typed DPI divided by the grid
	 * scale using integer division, so DPI 50 with grid scale 25 gives 2, and a grid scale above
	 * the DPI gives 0.
	 */
	public Integer peekDPI() {
		if (!_checkScale.isSelected())
			return null;

		try {
			final int dpi = new Integer(_comboDPI.getSelectedItem().toString()).intValue();
			final int gridDPI = Rules.getInstance().getAbstractApp().accessMapView().getGridScale();
			return Integer.valueOf(dpi / gridDPI);
		} catch (final NumberFormatException nfe) {
			// Text that does not parse resets the combo to index 9, which is "50" in the 5-step
			// list, and the return value uses the same 50.
			_comboDPI.setSelectedIndex(9);
			return Integer.valueOf(50 / Rules.getInstance().getAbstractApp().accessMapView().getGridScale());
		}
	}

	private JComponent buildAutoscale() {
		_checkScale = LAF.Check.common("Autoscale");
		_checkScale.setSelected(true);

		final List<Object> dpiList = new ArrayList<>();
		// Builds 60 entries from "5" to "300"; index 1, selected below, is "10".
		for (int i = 5; i <= 300; i += 5)
			dpiList.add("" + i);
		final Object[] DPIs = dpiList.toArray(new Object[dpiList.size()]);

		_comboDPI = D20LF.Spcl.combo(DPIs);
		_comboDPI.setSelectedIndex(1);
		// Editable, so any typed text reaches `peekDPI`, which handles values that are not
		// numbers.
		_comboDPI.setEditable(true);

		PanelFactory.fixWidth(_comboDPI, 50);

		final JComponent area = LAF.Area.clear(new FlowLayout(FlowLayout.LEFT, 4, 2));
		area.add(_checkScale);
		area.add(_comboDPI);
		area.add(LAF.Label.common("Image DPI"));

		return area;
	}

	private JComponent buildTable() {
		_model = new ScaledImageTableModel(_dm);

		_table = LAF.Table.common();
		_table.setRowHeight(24);
		_table.setModel(_model);

		final TableColumnModel columnModel = _table.getColumnModel();

		// Walks every column: columns 0, 2 and 5 are capped at 20px, column 1 is left free, and
		// every other column is capped at 32px.
		int i = ScaledImageTableModel.C.ALL.length;
		while (i-- > 0) {
			switch (i) {
				case 0:
				case 2:
				case 5:
					columnModel.getColumn(i).setMaxWidth(20);
					break;
				case 1:
					break;
				default:
					columnModel.getColumn(i).setMaxWidth(32);
					break;
			}
		}

		_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_table.addKeyListener(new TableKeyRouter());
		// Fills the table before the selection listener is added, so the first fill does not fire
		// `TableToMapSelector`.
		refreshTable();

		_table.getSelectionModel().addListSelectionListener(new TableToMapSelector());
		// Constructed only for its effect on the table; no reference is kept.
		new DefaultTableButtonMouseAdapter(_table);

		_areaTable = LAF.Area.clear();
		_areaTable.add(LAF.Area.sPane(_table), BorderLayout.CENTER);
		_areaTable.add(buildConsole(), BorderLayout.SOUTH);

		return _areaTable;
	}

	private class TableKeyRouter extends KeyAdapter {
		@Override
		public void keyPressed(final KeyEvent ke) {
		}
	}

	public void rebootTable() {
		// Empties the model first so rows are rebuilt from scratch; `MoverAction` sets the
		// selection itself afterwards.
		_model.assignList(Collections.emptyList());
		refreshTable();
	}

	/**
	 * Rebuilds rows from the current map's bundle, or with no rows when no map is open, and keeps
	 * only previously selected model rows that still exist. For example, row 4 selected with 3
	 * remaining tiles is dropped, leaving no selection.
	 */
	public void refreshTable() {
		final DMMapModel map = _dm.accessMaps().accessCurrentMap();

		final List<AutoScalingImage> tiles;
		if (null != map) {
			// The reverse is applied to a copy, so the bundle's own order is untouched and the
			// bundle's last image becomes row 0.
			tiles = new ArrayList<>(map.accessBundle_AutoScalingImage().accessBundle());
			Collections.reverse(tiles);
		} else
			tiles = new ArrayList<>();

		int[] selected = _table.getSelectedModelRows();
		_model.assignList(tiles);

		final int numTiles = tiles.size();
		final ArrayList<Integer> survivors = new ArrayList<>(selected.length);
		for (final int i : selected)
			if (i < numTiles)
				survivors.add(Integer.valueOf(i));

		final int numSurvivors = survivors.size();
		selected = new int[numSurvivors];
		for (int i = 0; i < numSurvivors; i++)
			selected[i] = survivors.get(i).intValue();
		_table.setSelectedModelRows(selected);
	}

	/**
	 * The "FLR" listing feeds both the chooser and `recognizeResourceRefresh`.
	 */
	private Collection buildEntities() throws IOException {
		return _dm.accessRES().getListing("FLR");
	}

	private JComponent buildChooser() {
		try {
			final Collection entities = buildEntities();

			_view = new CategoryEntityChooserView(_dm, "FLR", entities);
			_view.addEntitySelectionListener(new EntitySelectionListener() {
				public void entitySelected(final short id) {
					// Picking a new entity clears any existing-image selection before storing the
					// id for new layers.
					selectFromMapToTable(null);
					setIDToScale(id);
				}
			});

			return _view;
		} catch (final IOException ioe) {
			LoggingManager.warn(Console_ImageScaler.class, "Failed to get entity listing", ioe);
			return D20LF.L.labelCommon("N/A - see log");
		}
	}

	private class ShowAction extends AbstractAction {
		private ShowAction() {
			super("Show");
			putValue(SHORT_DESCRIPTION, "Clears any cells painted on top of the Tile Image");
		}

		@Override
		public void actionPerformed(final ActionEvent ae) {
			// Zeroes every floor cell under the footprint, with both bounds inclusive, so x=2 and
			// width=3 clears columns 2 to 4. It needs a non-null `_selectedASI`, which holds while
			// the button is enabled.
			final Rectangle footprint = _selectedASI.getFootprint();
			final int x1 = footprint.x;
			final int x2 = footprint.x + footprint.width - 1;
			final int y1 = footprint.y;
			final int y2 = footprint.y + footprint.height - 1;

			final GenericMapView mapView = _dm.accessMapView();
			final short[][] floor = mapView.accessMap().peekFloor();
			for (int y = y1; y <= y2; ++y)
				for (int x = x1; x <= x2; ++x)
					floor[y][x] = 0;

			// The buffer is marked dirty before repainting so the cleared cells are redrawn rather
			// than served from the buffer.
			mapView.makeBufferDirty();
			mapView.repaint();
		}
	}

	/**
	 * `apply` moves the image in the bundle and returns the row shift, or 0 when the bundle
	 * reports no move, so the highlight follows the image. For example, row 3 with a successful
	 * sink becomes row 4.
	 */
	private abstract class MoverAction extends AbstractAction {
		private MoverAction(final String name, final String tooltip) {
			super(name);
			putValue(SHORT_DESCRIPTION, tooltip);
		}

		protected abstract int apply(AutoScalingImageBundle bundle);

		@Override
		public final void actionPerformed(final ActionEvent ae) {
			final GenericMapView mapView = _dm.accessMapView();

			final int delta = apply(mapView.accessMap().accessBundle_AutoScalingImage());

			// Read before `rebootTable`, which empties the model.
			final int selected = _table.getSelectedModelRow();
			rebootTable();
			_table.setSelectedModelRow(selected + delta);

			mapView.makeBufferDirty();
			mapView.repaint();
		}
	}

	private class SinkAction extends MoverAction {
		private SinkAction() {
			super("- Sink", "Cause selected Tile Image to move down");
		}

		@Override
		protected int apply(final AutoScalingImageBundle bundle) {
			return bundle.sink(_selectedASI) ? 1 : 0;
		}
	}

	private class RaiseAction extends MoverAction {
		private RaiseAction() {
			super("+ Raise", "Cause selected Tile Image to move up");
		}

		@Override
		protected int apply(final AutoScalingImageBundle bundle) {
			return bundle.raise(_selectedASI) ? -1 : 0;
		}
	}

	private JComponent buildConsole() {
		final JButton
				buttonUncover = LAF.Button.common(new ShowAction()),
				buttonSink = LAF.Button.common(new SinkAction()),
				buttonRaise = LAF.Button.common(new RaiseAction()),
				buttonFill = LAF.Button.common(new FillMapAction());
		// All five buttons are registered for mass enabling and start disabled at the end of this
		// method.
		_componentsToDisable.add(buttonRaise);
		_componentsToDisable.add(buttonFill);
		_componentsToDisable.add(buttonUncover);
		_componentsToDisable.add(buttonSink);

		final JPanel areaFloatCenter = PanelFactory.newClearPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		areaFloatCenter.add(buttonSink);
		areaFloatCenter.add(buttonRaise);
		areaFloatCenter.add(buttonFill);
		areaFloatCenter.add(buttonUncover);
		areaFloatCenter.add(Box.createHorizontalStrut(4));

		final JButton buttonDelete = LAF.Button.common(new DeleteTileAction());
		_componentsToDisable.add(buttonDelete);

		final JPanel areaFloatEast = PanelFactory.newClearPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		areaFloatEast.add(buttonDelete);

		final JPanel area = PanelFactory.newClearPanel(new BorderLayout(0, 2));
		area.add(areaFloatCenter, BorderLayout.CENTER);
		area.add(areaFloatEast, BorderLayout.EAST);

		setEnabledMass(false);
		return area;
	}

	private void setEnabledMass(final boolean enabled) {
		for (final JComponent comp : _componentsToDisable)
			comp.setEnabled(enabled);
	}

	private class DeleteTileAction extends AbstractAction {
		private DeleteTileAction() {
			super("Delete");
		}

		@Override
		public void actionPerformed(final ActionEvent ae) {
			if (_selectedASI != null) {
				// When the "confirmTileDelete" preference is false, `||` short-circuits and the
				// image is deleted without a dialog.
				final boolean noConfirm = !_dm.accessPreferences().accessBoolean("confirmTileDelete");

				if (noConfirm || D20LF.Dlg.showConfirmation(_areaTable, "Delete Tile: " + _selectedASI.getName() + "?"))
					deleteASI(_selectedASI);
			}
		}
	}

	private class FillMapAction extends AbstractAction {
		private FillMapAction() {
			super("Fill");
			putValue(SHORT_DESCRIPTION, "Fill the open Map with the selected Tile");
		}

		@Override
		public void actionPerformed(final ActionEvent ae) {
			final Dimension mapSize = _dm.accessMapView().accessMap().getSize();

			// Stretches the image over the whole map from (0,0) and locks it; `refreshTable` then
			// shows the new state in the table.
			_selectedASI.setFootprint(new Rectangle(0, 0, mapSize.width, mapSize.height));
			_selectedASI.setLocked(true);

			final GenericMapView mapView = _dm.accessMapView();
			mapView.makeBufferDirty();
			mapView.repaint();
			refreshTable();
		}
	}

	public AutoScalingImage accessSelectedASI() {
		return _selectedASI;
	}

	/**
	 * Assigns the instrument, then selects the row whose image is the same object (`==`). If no
	 * row matches, including when `asi` is null, the table selection is left as it was.
	 */
	public void selectFromMapToTable(final AutoScalingImage asi) {
		_dm.accessMapConsoleView().assignInstrument(_instrument);

		_selectedASI = asi;
		configureConsoleForSelected(asi);

		final List<AutoScalingImage> list = _model.accessFilteredList();
		int i = list.size();
		while (i-- > 0) {
			final AutoScalingImage tile = list.get(i);
			if (asi == tile) {
				// Setting the row fires `TableToMapSelector`, which sets the same `_selectedASI`
				// again.
				_table.setSelectedModelRow(i);
				break;
			}
		}
	}

	private void configureConsoleForSelected(final AutoScalingImage asi) {
		if (asi == null)
			setEnabledMass(false);
		else
			setEnabledMass(true);
	}

	private class TableToMapSelector implements ListSelectionListener {
		public void valueChanged(final ListSelectionEvent lse) {
			// Adjusting events are skipped, so one drag-select triggers a single update; a row of
			// -1 clears the selection and disables the buttons.
			if (!lse.getValueIsAdjusting()) {
				int row = _table.getSelectedModelRow();
				if (row >= 0) {
					_selectedASI = _model.accessRow(row);
					configureConsoleForSelected(_selectedASI);

					// Skipped during `recognizeMapChanged`, so a refresh caused by a map change
					// does not steal the active instrument.
					if (!_cascade)
						_dm.accessMapConsoleView().assignInstrument(_instrument);
				} else {
					_selectedASI = null;
					setEnabledMass(false);
				}

				_dm.accessMapView().repaint_Instrument();
			}
		}
	}

	public boolean hasSelection() {
		return -1 != _selectedID;
	}

	/**
	 * Names the new layer "Layer n" using the smallest unused n: with "Layer 1" and "Layer 2"
	 * taken it picks "Layer 3", and with only "Layer 2" taken it picks "Layer 1". The layer starts
	 * as a 2x2 footprint at `location`.
	 */
	public AutoScalingImage buildNewASIFromSelectedImage(final Point location) {
		// Callers must check `hasSelection` first; without a chooser id this throws, and so does
		// `peekSelectedTile`.
		if (!hasSelection())
			throw new UnsupportedOperationException("No selection");

		final String prefix = "Layer ";
		int suffix = 1;
		String name = prefix + suffix;
		final Set<String> occupied = new HashSet<>();
		for (final AutoScalingImage asi : _model.accessFilteredList())
			occupied.add(asi.getName());

		while (occupied.contains(name))
			name = prefix + (++suffix);

		return new AutoScalingImage(_selectedID, new Rectangle(location.x, location.y, 2, 2), name, false, false);
	}

	public Image peekSelectedTile() {
		if (!hasSelection()) {
			throw new UnsupportedOperationException("No selection");
		} else {
			return _dm.accessImageProvider().getFloorImage(_selectedID);
		}
	}

	private void setIDToScale(final short id) {
		_selectedID = id;
	}

	@Override
	public void activate() {
		_dm.accessMapConsoleView().assignInstrument(_instrument);
	}

	@Override
	public void deactivate() {
		_dm.accessMapConsoleView().dismissCurrentInstrument(_instrument);
		_selectedID = -1;
	}

	public void reactToInstrumentCancel() {
		_table.clearSelection();
		_selectedID = -1;
	}

	public void deleteASI(final AutoScalingImage asi) {
		final GenericMapView mapView = _dm.accessMapView();
		mapView.accessMap().accessBundle_AutoScalingImage().deleteASI(asi);
		// Clears `_selectedASI` and disables the buttons; the table row stays selected because
		// null matches no row.
		selectFromMapToTable(null);

		int selected = _table.getSelectedModelRow();
		refreshTable();
		// Steps back one row when the deleted row was the last one, so 5 rows with index 4 deleted
		// gives 4 rows with index 3 selected. Deleting the only row gives -1, and nothing is
		// selected.
		if (selected >= _model.accessFilteredList().size())
			--selected;

		if (selected >= 0)
			_table.setSelectedModelRow(selected);

		mapView.makeBufferDirty();
		mapView.repaint();
	}

	public void recognizeResourceRefresh() {
		if (null == _view)
			return;

		try {
			_view.assignEntities(buildEntities());
		} catch (final IOException ioe) {
			LoggingManager.warn(Console_TilePainter.class, "Unable to buildEntities", ioe);
		}
	}

	public void reap() {
	}

	/**
	 * True only while `recognizeMapChanged` refreshes the table; the `finally` resets it even if
	 * the refresh throws.
	 */
	private boolean _cascade = false;

	public void recognizeMapChanged(final GenericMapView mapView) {
		if (null != _model) { // guard against the table model not being built yet
			_cascade = true;
			try {
				refreshTable();
			} finally {
				_cascade = false;
			}
		}
	}

}
