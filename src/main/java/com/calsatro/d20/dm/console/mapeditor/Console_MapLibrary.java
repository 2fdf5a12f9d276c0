/*
 * Unlike the table-based libraries, this console builds its own JList and button row. updateTable
 * fills the list model from the DM's stored maps, and it does nothing until buildContent_Initial
 * has created the model. Opening goes through the static showMap, which loads on a worker and then
 * switches to the event thread to bring forward an open map with the same UIN or open a new one.
 * Deleting asks for confirmation, deletes on a worker and relists on the event thread.
 * populateExportablesForMap is a separate static helper that collects image exportables for a set
 * of maps.
 */
package com.calsatro.d20.dm.console.mapeditor;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.console.Console_Abstract;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.console.CreateMapWRP;
import com.calsatro.d20.dm.console.mapwizard.MapWizardWRP;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.dm.map.StoredMapReference;
import com.calsatro.d20.dm.portable.D20PortableExport_Items;
import com.calsatro.d20.dm.portable.D20PortableExport_Lights;
import com.calsatro.d20.dm.portable.D20PortableExport_MapMarkers;
import com.calsatro.d20.dm.portable.D20PortableExport_Maps;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.lf.SwingSafe;
import com.calsatro.res.server.ResExportables;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * The map library: the maps the game master has stored, to open, create or delete.
 */
public class Console_MapLibrary extends Console_Abstract {

	/**
	 * The store's category for maps.
	 */
	public static final String CATEGORY = "map";

	private final DM _dm;
	/**
	 * _model, _list and _blocker stay null until buildContent_Initial runs; updateTable checks
	 * _model for that reason.
	 */
	private DefaultListModel<StoredMapReference> _model;
	private JList<StoredMapReference> _list;
	private BlockerView _blocker;

	public Console_MapLibrary(DM dm) {
		_dm = dm;
	}

	@Override
	public String getName() {
		return "Maps";
	}

	@Override
	public Icon defineStartMenuIcon() {
		return LAF.StartMenu.LIBRARY_ICON;
	}

	/**
	 * The map library console of the game master's library.
	 */
	public static Console_MapLibrary peek(DM dm) {
		return dm.accessMenu().accessLibrary().accessConsole(Console_MapLibrary.class);
	}

	/**
	 * Loads the map off the event thread, then opens and shows it. A map already open is shown
	 * as it is.
	 */
	public static void showMap(final DM dm, final StoredMapReference reference, BlockerView blocker) {
		new BlockerControl("OpenMapTask", "Opening Map...", blocker, true) {
			{
				startThread();
			}

			@Override
			protected void work() {
				try {
					// The map is loaded on the worker. The open-map check and the open itself run
					// through runSafeWait on the event thread, and the worker waits until they
					// finish.
					final DMMapModel map = reference.accessObject();
					SwingSafe.runSafeWait(() -> {
						// Maps are matched by UIN, not by object, so a freshly loaded copy of a
						// map already open is dropped and the open one is brought forward.
						for (DMMapModel open : dm.accessMaps().accessOpenMaps())
							if (open.getUIN().equals(map.getUIN())) {
								dm.accessMaps().demandMap(open);
								return;
							}
						dm.accessMaps().openMap(map, reference);
					});
				} catch (Exception e) {
					LoggingManager.warn(Console_MapLibrary.class, "Failed to open map " + reference.getMapName(), e);
					// The log keeps the exception, while the user sees only the map's name.
					D20LF.Dlg.showError(dm.accessMapView(), "Failed to open the Map " + reference.getMapName() + ".");
				}
			}
		};
	}

	/**
	 * Adds the images the maps use to the export: floor tiles and images, item, marker and light
	 * images.
	 */
	public static void populateExportablesForMap(List<DMMapModel> maps, ResExportables exportables) {
		// Each export goes in under its own category, so the result carries four groups: floors,
		// map items, markers and lights.
		D20PortableExport_Maps floors = new D20PortableExport_Maps(maps);
		exportables.put(floors.getCategory(), floors);

		D20PortableExport_Items items = new D20PortableExport_Items();
		items.addMapItems(maps);
		exportables.put(items.getCategory(), items);

		D20PortableExport_MapMarkers markers = new D20PortableExport_MapMarkers(maps);
		exportables.put(markers.getCategory(), markers);

		D20PortableExport_Lights lights = new D20PortableExport_Lights(maps);
		exportables.put(lights.getCategory(), lights);
	}

	@Override
	protected JComponent buildContent_Initial() {
		_model = new DefaultListModel<>();
		_list = new JList<>(_model);
		// Multiple selection serves Delete. Open and the double click use getSelectedValue, which
		// returns the value at the lowest selected index.
		_list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		_list.setCellRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected, boolean focus) {
				StoredMapReference reference = (StoredMapReference) value;
				String text = reference.getMapName();
				// The module name is appended only when it is present and not empty: a map "Keep"
				// in module "Core" shows as "Keep  (Core)", with two spaces.
				if (null != reference.getMapModuleName() && !reference.getMapModuleName().isEmpty())
					text += "  (" + reference.getMapModuleName() + ")";
				return (JLabel) super.getListCellRendererComponent(list, text, index, selected, focus);
			}
		});
		_list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent me) {
				if (me.getClickCount() == 2)
					openSelected();
			}
		});

		JComponent buttons = PanelFactory.newClearPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		buttons.add(LAF.Button.common(new AbstractAction("Open") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				openSelected();
			}
		}));
		buttons.add(LAF.Button.common(new AbstractAction("New...") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// The New and Wizard dialogs open over this console's view; the list is relisted
				// through refresh or updateTable, not here.
				new CreateMapWRP(_dm).showDialog(getView());
			}
		}));
		buttons.add(LAF.Button.common(new AbstractAction("Wizard...") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				new MapWizardWRP(_dm).showDialog(getView());
			}
		}));
		buttons.add(LAF.Button.common(new AbstractAction("Delete") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				deleteSelected();
			}
		}));

		JComponent area = PanelFactory.newClearPanel(new BorderLayout(0, 4));
		area.add(LAF.Area.sPane(_list), BorderLayout.CENTER);
		area.add(buttons, BorderLayout.SOUTH);

		// The blocker wraps the whole area and is returned as the content; worker tasks block it
		// while they run. updateTable fills the list for the first time here.
		_blocker = LAF.Area.blocker(area);
		updateTable();
		return _blocker;
	}

	/**
	 * Relists the stored maps.
	 */
	public void updateTable() {
		// The model is cleared before reading, so if the store cannot be read the list stays empty
		// and the failure is only logged.
		if (null == _model)
			return;
		_model.clear();
		try {
			for (StoredMapReference reference : _dm.accessStoredMaps())
				_model.addElement(reference);
		} catch (UserVisibleException uve) {
			LoggingManager.warn(Console_MapLibrary.class, "Map library not readable", uve);
		}
	}

	private void openSelected() {
		StoredMapReference reference = _list.getSelectedValue();
		if (null != reference)
			showMap(_dm, reference, _blocker);
	}

	private void deleteSelected() {
		// The selection is copied because the worker thread uses it after this method returns.
		final List<StoredMapReference> selected = new ArrayList<>(_list.getSelectedValuesList());
		if (selected.isEmpty())
			return;
		if (!D20LF.Dlg.showConfirmation(getView(), "Delete " + selected.size() + " Map(s) from the Library?"))
			return;
		new BlockerControl("DeleteMapTask", "Deleting...", _blocker, true) {
			{
				startThread();
			}

			@Override
			protected void work() {
				try {
					_dm.accessStoredObjManager().batchDeleteAndRemove(CATEGORY, selected);
				} catch (Exception e) {
					LoggingManager.warn(Console_MapLibrary.class, "Failed to delete maps", e);
				}
				// Relisting waits on the event thread because _model is a Swing model; it runs
				// even after a failed delete, so the list matches what is left in the store.
				SwingSafe.runSafeWait(() -> updateTable());
			}
		};
	}

	@Override
	public void refresh() {
		// Relists the stored maps whenever the console is refreshed.
		updateTable();
	}

	@Override
	public void reap() {
	}
}
