/*
 * Provides a console that lists the current map's markers, with buttons to add, edit, find and
 * delete them. Every change ends in send, which passes a key and a marker to the app's
 * modifyMapMarker: a null key creates a marker and a null marker deletes one. send then always
 * relists. Subclasses decide ownership, the allowed types, the map instrument and commit. The list
 * and its model exist only after buildContent_Initial, and refresh does nothing before that.
 */
package com.calsatro.d20.common.console;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.ObjectLibrary;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.map.GenericMapModel;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.MapMarker;
import com.calsatro.d20.common.map.animation.MapAnimation_FindMarker;
import com.calsatro.d20.common.map.instrument.MapInstrument_MapMarker;
import com.calsatro.d20.dm.console.Console_Abstract_Game;
import com.calsatro.lf.mainmenu.MainMenu;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;

/**
 * Lists the current map's markers and lets the user place, edit, find and delete them. Every
 * change goes through the app's marker command: the game master's app applies it, a player's app
 * asks the game master.
 */
@SuppressWarnings("serial")
public abstract class Console_MapMarker_Abstract<A extends AbstractApp> extends Console_Abstract_Game {

	private final A _app;
	/**
	 * Built lazily by getInstrument, so activate and deactivate both work on the same instance.
	 */
	private MapInstrument_MapMarker<A> _instrument;
	/**
	 * Null until buildContent_Initial has run.
	 */
	private DefaultListModel<MapMarker> _model;
	private JList<MapMarker> _list;

	protected Console_MapMarker_Abstract(final A app) {
		_app = app;
	}

	public A accessApp() {
		return _app;
	}

	/**
	 * Whether this user may move, edit and delete the marker.
	 */
	public abstract boolean isMarkerOwned(MapMarker marker);

	/**
	 * The types a new marker may take, comma separated; the first is the default.
	 */
	protected abstract String accessFixedType();

	protected abstract MapInstrument_MapMarker<A> buildInstrument(A app);

	/**
	 * Sends a changed marker, keyed by its own key.
	 */
	public abstract void commit(MapMarker marker);

	public MapInstrument_MapMarker<A> getInstrument() {
		if (null == _instrument)
			_instrument = buildInstrument(_app);
		return _instrument;
	}

	@Override
	public String getName() {
		return "Map Marker";
	}

	/**
	 * Refreshes the marker console of the app's game tools, if the app has a menu.
	 */
	public static void updateIfActiveConsole(AbstractApp app) {
		MainMenu menu = app.accessMenu();
		if (null == menu)
			return;
		// The console is looked up by class in the "Game Tools" tools. If it is not there, nothing
		// happens.
		Console_MapMarker_Abstract<?> console = menu.accessTools("Game Tools").accessConsole(Console_MapMarker_Abstract.class);
		if (null != console)
			console.refresh();
	}

	/**
	 * The marker's name if no marker on the map has it yet, otherwise the name followed by the
	 * lowest free number from 2: "Door", "Door 2", "Door 3".
	 */
	public static String findName(GenericMapModel map, MapMarker marker) {
		// A null or blank name becomes "Marker", and names are trimmed before they are compared.
		String base = (null == marker.getName() || marker.getName().trim().isEmpty()) ? "Marker" : marker.getName().trim();
		Set<String> taken = new HashSet<>();
		if (null != map && null != map.accessMarkers())
			for (MapMarker m : map.accessMarkers())
				taken.add(m.getName());
		if (!taken.contains(base))
			return base;
		int n = 2;
		while (taken.contains(base + " " + n))
			n++;
		return base + " " + n;
	}

	// ================================================
	// commands

	public void createMarker(Point2D.Float at) {
		// The first type in the comma-separated list is used, trimmed: "Note, Trap" gives "Note".
		create(at, accessFixedType().split(",")[0].trim());
	}

	public void createMarkerPreset(Point2D.Float at) {
		create(at, MapMarker.TYPE_PRESET);
	}

	private void create(Point2D.Float at, String type) {
		MapMarker marker = new MapMarker();
		marker.setX(at.x);
		marker.setY(at.y);
		marker.setType(type);
		// Position and type are set before the name and the editor, so the dialog opens with the
		// suggested name. A cancelled dialog sends nothing.
		marker.setName(findName(_app.accessMapView().accessMap(), marker));
		if (showEditor(marker))
			send(null, marker);
	}

	/**
	 * Places a copy of the marker at the map point under a new name.
	 */
	public void copyMarker(MapMarker marker, Point2D.Float at) {
		MapMarker copy = ObjectLibrary.deepCloneUsingSerialization(marker);
		copy.setX(at.x);
		copy.setY(at.y);
		// The tether is cleared so the copy stands on its own. Its name comes from the original,
		// which is already on the map.
		copy.setTetheredUIN(null);
		copy.setName(findName(_app.accessMapView().accessMap(), marker));
		send(null, copy);
	}

	/**
	 * Edits a copy and sends it under the original's key, so a renamed marker is still found.
	 */
	public void editMarker(MapMarker marker) {
		// A deep clone is edited, so cancelling the dialog leaves the marker on the map untouched.
		MapMarker copy = ObjectLibrary.deepCloneUsingSerialization(marker);
		if (showEditor(copy))
			send(marker.buildKey(), copy);
	}

	public void deleteMarker(MapMarker marker) {
		// A key with a null marker means deletion.
		send(marker.buildKey(), null);
	}

	private void send(MapMarker.MarkerKey key, MapMarker marker) {
		try {
			// A refusal from the app is logged and shown to the user with the exception's message.
			// The list is refreshed in either case.
			_app.modifyMapMarker(key, marker);
		} catch (Exception e) {
			LoggingManager.warn(Console_MapMarker_Abstract.class, "Marker change refused", e);
			D20LF.Dlg.showError(getView(), e.getMessage());
		}
		refresh();
	}

	/**
	 * Highlights the marker in the list.
	 */
	public void select(MapMarker marker) {
		if (null != _list)
			_list.setSelectedValue(marker, true);
	}

	/**
	 * Asks for the marker's name, type, description, icon and size; false when cancelled.
	 */
	private boolean showEditor(MapMarker marker) {
		JTextField name = new JTextField(marker.getName(), 20);
		List<String> types = new ArrayList<>();
		for (String type : accessFixedType().split(","))
			types.add(type.trim());
		// A marker whose type is not in the fixed list keeps it as an extra choice, so opening the
		// editor and pressing OK does not change the type.
		if (!types.contains(marker.getType()))
			types.add(marker.getType());
		JComboBox<String> type = new JComboBox<>(types.toArray(new String[0]));
		type.setSelectedItem(marker.getType());
		JTextArea description = new JTextArea(null == marker.getDescription() ? "" : marker.getDescription(), 5, 20);
		// The range stops at Short.MAX_VALUE, so the shortValue read back later never overflows.
		JSpinner icon = new JSpinner(new SpinnerNumberModel(marker.getIconId(), 0, Short.MAX_VALUE, 1));
		// Sizes go from 0.5 to 20 in steps of 0.5, and the starting value is never below 1.0.
		JSpinner size = new JSpinner(new SpinnerNumberModel(Math.max(1.0, marker.getWidth()), 0.5, 20.0, 0.5));

		JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
		fields.add(new JLabel("Name"));
		fields.add(name);
		fields.add(new JLabel("Type"));
		fields.add(type);
		fields.add(new JLabel("Icon"));
		fields.add(icon);
		fields.add(new JLabel("Size"));
		fields.add(size);
		JPanel area = new JPanel(new BorderLayout(0, 4));
		area.add(fields, BorderLayout.NORTH);
		area.add(new JLabel("Description"), BorderLayout.CENTER);
		area.add(LAF.Area.sPane(description), BorderLayout.SOUTH);

		int answer = JOptionPane.showConfirmDialog(getView(), area, "Map Marker", JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
		if (answer != JOptionPane.OK_OPTION)
			return false;

		marker.setName(name.getText().trim());
		marker.setType((String) type.getSelectedItem());
		marker.setDescription(description.getText());
		marker.setIconId(((Number) icon.getValue()).shortValue());
		float side = ((Number) size.getValue()).floatValue();
		// Only a side other than 1 marks the size as custom. For example 1.5 sets the flag and
		// makes width and height 1.5, while 1.0 clears it.
		marker.setCustomSize(side != 1f);
		marker.setWidth(side);
		marker.setHeight(side);
		return true;
	}

	// ================================================
	// console

	@Override
	protected JComponent buildContent_Initial() {
		_model = new DefaultListModel<>();
		_list = new JList<>(_model);
		_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent me) {
				// A double click on a listed marker runs the same find animation as the Find
				// button.
				if (me.getClickCount() == 2 && null != _list.getSelectedValue())
					find(_list.getSelectedValue());
			}
		});

		JComponent areaButtons = PanelFactory.newClearPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		areaButtons.add(LAF.Button.common(new AbstractAction("New") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				GenericMapView view = _app.accessMapView();
				if (!view.hasMap())
					return;
				// A new marker goes at the map point under the centre of the view. Without a map
				// the button does nothing.
				createMarker(view.resolveMapLocationFromPixelLocation(new java.awt.Point(view.getWidth() / 2, view.getHeight() / 2)));
			}
		}));
		areaButtons.add(LAF.Button.common(new AbstractAction("Edit") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				MapMarker marker = _list.getSelectedValue();
				// Edit and Delete do nothing on markers this user does not own, while Find works
				// on any listed marker.
				if (null != marker && isMarkerOwned(marker))
					editMarker(marker);
			}
		}));
		areaButtons.add(LAF.Button.common(new AbstractAction("Find") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				if (null != _list.getSelectedValue())
					find(_list.getSelectedValue());
			}
		}));
		areaButtons.add(LAF.Button.common(new AbstractAction("Delete") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				MapMarker marker = _list.getSelectedValue();
				if (null != marker && isMarkerOwned(marker))
					deleteMarker(marker);
			}
		}));

		JComponent area = PanelFactory.newClearPanel(new BorderLayout(0, 4));
		area.add(LAF.Area.sPane(_list), BorderLayout.CENTER);
		area.add(areaButtons, BorderLayout.SOUTH);
		area.setPreferredSize(new Dimension(220, 260));
		// The list is filled as soon as it is built, not only when the console is activated.
		refresh();
		return area;
	}

	private void find(MapMarker marker) {
		_app.accessMapView().scheduleAnimation(new MapAnimation_FindMarker(marker), MapAnimation_FindMarker.DURATION);
	}

	/**
	 * Relists the current map's markers: everything for the game master, the visible ones for a
	 * player.
	 */
	@Override
	public void refresh() {
		if (null == _model)
			return;
		// The selection is read before clearing and set again afterwards without scrolling, so the
		// highlight survives a refresh as long as the marker is still listed.
		MapMarker selected = _list.getSelectedValue();
		_model.clear();
		GenericMapView view = _app.accessMapView();
		if (null != view && view.hasMap() && null != view.accessMap().accessMarkers()) {
			String username = _app.accessUsername();
			for (MapMarker marker : view.accessMap().accessMarkers())
				if (!view.isPC() || marker.isVisibleTo(username) || isMarkerOwned(marker))
					_model.addElement(marker);
		}
		if (null != selected)
			_list.setSelectedValue(selected, false);
		LoggingManager.debug(Console_MapMarker_Abstract.class, "Markers listed: " + _model.size());
	}

	@Override
	public void activate() {
		// The list is refreshed before the instrument is installed, so it matches the map as soon
		// as marker placement starts.
		refresh();
		_app.accessMapConsoleView().assignInstrument(getInstrument());
	}

	@Override
	public void deactivate() {
		// Passes the same lazily built instrument that activate installed, so the instrument that
		// gets dismissed is this console's own.
		_app.accessMapConsoleView().dismissCurrentInstrument(getInstrument());
	}

	@Override
	public void reap() {
	}
}
