/*
 * A dialog panel that loads a map's settings into its controls and writes them back only when OK
 * is pressed. The constructor copies each map value into a widget; recognizePressedOK checks the
 * name, pushes every value back, resizes the map when the square scale or the size in squares
 * changed, and then refreshes the map list, the map view and what is broadcast. The colour buttons
 * keep their own chosen colour, which the OK handler reads directly. The static entry points open
 * the dialog only when there is a map to edit.
 */
package com.calsatro.d20.dm.console;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.D20OKCancelReadyPanel;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.dm.map.MapResizer;
import com.calsatro.d20.laf.ComponentProvider;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Edits the current map's properties: name, grid, colours, fog-of-war switches and size. A new
 * size is applied by the map resizer, keeping the content pinned to the chosen edge.
 */
@SuppressWarnings("serial")
public final class MapPropertiesWRP extends D20OKCancelReadyPanel {

	/**
	 * Needed after OK to refresh the map list and view and to broadcast the map.
	 */
	private final DM _dm;
	/**
	 * The map being edited; nothing is written to it before OK is pressed.
	 */
	private final DMMapModel _map;

	private final JTextField _textName;
	private final JComboBox<String> _comboGrid;
	private final ColorButton _buttonGrid;
	private final ColorButton _buttonCanvas;
	private final ColorButton _buttonMask;
	private final JCheckBox _checkHideNegative;
	private final JCheckBox _checkGradients;
	private final JCheckBox _checkExploration;
	private final JCheckBox _checkGlobalGrid;
	private final JCheckBox _checkAutoElevation;
	private final JCheckBox _checkFreeMovement;
	private final JTextField _textStatusMarkers;
	private final JSpinner _spinWidth;
	private final JSpinner _spinHeight;
	private final JComboBox<MapResizer.Mode> _comboAnchor;

	private MapPropertiesWRP(DM dm, DMMapModel map) {
		_dm = dm;
		_map = map;

		_textName = D20LF.T.field(map.getName(), 20);
		_comboGrid = new JComboBox<>(new String[] { "Square", "Hex" });
		// Any grid style other than "hex", in any letter case, shows as Square, so an unknown
		// style is saved back as "" on OK.
		_comboGrid.setSelectedIndex("hex".equalsIgnoreCase(map.getGridStyle()) ? 1 : 0);
		_buttonGrid = new ColorButton(map.getGridColor());
		_buttonCanvas = new ColorButton(map.getCanvasColor());
		_buttonMask = new ColorButton(map.getMaskColor());
		_checkHideNegative = LAF.Check.common("Hide space outside Regions");
		_checkHideNegative.setSelected(map.isHideNegativeSpace());
		_checkGradients = LAF.Check.common("Light gradients");
		_checkGradients.setSelected(map.isUseGradients());
		_checkExploration = LAF.Check.common("Exploration mode");
		_checkExploration.setSelected(map.isUseExplorationMode());
		_checkGlobalGrid = LAF.Check.common("Global grid");
		_checkGlobalGrid.setSelected(map.isUseGlobalGrid());
		_checkAutoElevation = LAF.Check.common("Auto elevation");
		_checkAutoElevation.setSelected(map.isUseAutoElevation());
		_checkFreeMovement = LAF.Check.common("Free movement (tenths of a square)");
		// A grid scale of exactly 10 means free movement; every other scale leaves the box
		// unchecked.
		_checkFreeMovement.setSelected(map.peekGridScale() == 10);
		_textStatusMarkers = D20LF.T.field(map.isShowStatusMarkers(), 20);
		_textStatusMarkers.setToolTipText("Status markers shown to players; empty shows none");

		// Sizes are held in grid units, so dividing by the scale gives squares: a width of 300 at
		// scale 10 shows as 30.
		Dimension size = map.getSize();
		int scale = map.peekGridScale();
		// SpinnerNumberModel rejects a starting value outside 1 to 2000, so the map must be
		// between 1 and 2000 squares on each side.
		_spinWidth = new JSpinner(new SpinnerNumberModel(size.width / scale, 1, 2000, 1));
		_spinHeight = new JSpinner(new SpinnerNumberModel(size.height / scale, 1, 2000, 1));
		_comboAnchor = new JComboBox<>(MapResizer.Mode.values());
		// NW is always the starting anchor; the map's previous anchor is not kept.
		_comboAnchor.setSelectedItem(MapResizer.Mode.NW);

		// A two-column grid, so each label and its editor must be added in pairs to stay on the
		// same row.
		JComponent fields = PanelFactory.newClearPanel(new GridLayout(0, 2, 6, 4));
		fields.add(label("Name"));
		fields.add(_textName);
		fields.add(label("Grid"));
		fields.add(_comboGrid);
		fields.add(label("Grid color"));
		fields.add(_buttonGrid);
		fields.add(label("Canvas color"));
		fields.add(_buttonCanvas);
		fields.add(label("Fog color"));
		fields.add(_buttonMask);
		fields.add(label("Status markers"));
		fields.add(_textStatusMarkers);
		fields.add(label("Width (squares)"));
		fields.add(_spinWidth);
		fields.add(label("Height (squares)"));
		fields.add(_spinHeight);
		fields.add(label("Keep content at"));
		fields.add(_comboAnchor);

		JComponent checks = PanelFactory.newClearPanel(new GridLayout(0, 1, 0, 2));
		checks.add(_checkHideNegative);
		checks.add(_checkGradients);
		checks.add(_checkExploration);
		checks.add(_checkGlobalGrid);
		checks.add(_checkAutoElevation);
		checks.add(_checkFreeMovement);

		setLayout(new BorderLayout(0, 8));
		add(fields, BorderLayout.CENTER);
		add(checks, BorderLayout.SOUTH);
		setBorder(D20LF.Brdr.padded(6));
	}

	private static JLabel label(String text) {
		return D20LF.L.labelCommon(text);
	}

	/**
	 * Shows the current colour; a click opens the colour chooser.
	 */
	private final class ColorButton extends JButton {
		/**
		 * Starts as the map's colour and changes only when a colour is picked in the chooser; the
		 * OK handler reads this field directly.
		 */
		private Color _color;

		private ColorButton(Color color) {
			// A map with no colour set starts as gray, and that gray is written back on OK.
			_color = (null == color) ? Color.GRAY : color;
			// The one-space label keeps the button's text empty, so only its background colour
			// shows.
			setAction(new AbstractAction(" ") {
				@Override
				public void actionPerformed(ActionEvent ae) {
					Color chosen = JColorChooser.showDialog(MapPropertiesWRP.this, "Choose Color", _color);
					// Cancelling the chooser returns null, which leaves the previous colour in
					// place.
					if (null != chosen) {
						_color = chosen;
						setBackground(_color);
					}
				}
			});
			setBackground(_color);
			setOpaque(true);
		}
	}

	@Override
	public String getTitle() {
		return "Map Properties: " + _map.getName();
	}

	@Override
	protected void recognizePressedOK() throws Exception {
		// The name is checked before any setter runs, so an empty name leaves the map untouched.
		String name = _textName.getText().trim();
		if (name.isEmpty())
			throw new UserVisibleException("A Map needs a name.");
		_map.setName(name);
		// The reverse of the mapping in the constructor: index 1 is stored as "hex" and Square as
		// "".
		_map.setGridStyle(_comboGrid.getSelectedIndex() == 1 ? "hex" : "");
		_map.setGridColor(_buttonGrid._color);
		_map.setCanvasColor(_buttonCanvas._color);
		_map.setMaskColor(_buttonMask._color);
		_map.setHideNegativeSpace(_checkHideNegative.isSelected());
		_map.setUseGradients(_checkGradients.isSelected());
		_map.setUseExplorationMode(_checkExploration.isSelected());
		_map.setUseGlobalGrid(_checkGlobalGrid.isSelected());
		_map.setUseAutoElevation(_checkAutoElevation.isSelected());
		_map.setShowStatusMarkers(_textStatusMarkers.getText().trim());

		// The scale the user asked for: 10 with free movement, otherwise 1.
		int scale = _checkFreeMovement.isSelected() ? 10 : 1;
		Dimension squares = new Dimension(((Number) _spinWidth.getValue()).intValue(), ((Number) _spinHeight.getValue()).intValue());
		// Squares times the current scale: 30 by 20 squares at scale 1 gives 30 by 20.
		Dimension size = new Dimension(squares.width * _map.peekGridScale(), squares.height * _map.peekGridScale());
		MapResizer.Mode mode = (MapResizer.Mode) _comboAnchor.getSelectedItem();
		// A scale change always resizes and is given the size in squares; with no scale change,
		// the map is resized only if the size in grid units differs from the current size.
		if (scale != _map.peekGridScale())
			MapResizer.resize(_map, squares, mode, scale);
		else if (!size.equals(_map.getSize()))
			MapResizer.resize(_map, size, mode, scale);

		// Runs after both the resize and the hide-outside-regions switch have been applied.
		_map.resetNegativeSpace();
		_dm.accessMaps().refreshNames();
		// The view buffer is marked dirty before refresh so the new colours and grid are drawn
		// from scratch.
		_dm.accessMapView().makeBufferDirty();
		_dm.accessMapView().refresh();
		_dm.broadcastMap(true, false);
	}

	/**
	 * Opens the properties of the map, or says there is none.
	 */
	public static void showModifyMapWRP(DM dm, DMMapModel map, Component anchor) {
		// With no map open, an error is shown and no dialog is built.
		if (null == map) {
			D20LF.Dlg.showError(anchor, "Please open a Map first.");
			return;
		}
		new MapPropertiesWRP(dm, map).showDialog(anchor);
	}

	/**
	 * Puts a button under the content that opens the current map's properties.
	 */
	public static JComponent attachEditButton(final DM dm, final ComponentProvider provider, JComponent content) {
		JComponent areaButton = PanelFactory.newClearPanel(new FlowLayout(FlowLayout.RIGHT, 2, 2));
		areaButton.add(LAF.Button.common(new AbstractAction("Map Properties...") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// The anchor is looked up on each click; when the provider gives none, the map
				// view is used.
				JComponent anchor = provider.provideComponent();
				// The current map is read at click time, so the button always edits whichever map
				// is open then.
				showModifyMapWRP(dm, dm.accessMaps().accessCurrentMap(), null == anchor ? dm.accessMapView() : anchor);
			}
		}));

		JComponent area = PanelFactory.newClearPanel(new BorderLayout(0, 2));
		area.add(content, BorderLayout.CENTER);
		area.add(areaButton, BorderLayout.SOUTH);
		return area;
	}
}
