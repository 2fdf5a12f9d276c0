/*
 * Edits the map's easy-fog grid of booleans cell by cell with a square cursor. A press resets the
 * gesture and applies the cursor, each drag while the left button is down applies it again, and a
 * release broadcasts the map once if the gesture touched any in-range cell. MapControlArea
 * switches easy fog on or off for the map and fills every cell at once. After each such change it
 * marks the view buffer dirty, repaints, broadcasts and re-syncs its controls.
 */
package com.calsatro.d20.dm.map.instrument.fow;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.dm.map.DMMapView;
import com.calsatro.lf.HTMLBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Easy fog of war: the map is a grid of fogged and clear cells. Click or drag to flip the cells
 * under the square cursor; the first cell of a gesture decides whether the whole gesture clears or
 * fogs. The players' copy is sent when the gesture ends.
 */
public final class EasyMode extends ModeBase {

	/**
	 * Side of the square cursor in cells; the console listener keeps it at least 1.
	 */
	private int _cursorSize = 1;
	/**
	 * The fogged value the current gesture writes; null between gestures.
	 */
	private Boolean _precedent;

	EasyMode(MapInstrument_FogOfWar instrument) {
		super(instrument);
	}

	@Override
	public String getName() {
		return "Easy";
	}

	@Override
	public boolean peekShowPolygonTable() {
		return false;
	}

	@Override
	protected String defineAdditionalDetail() {
		return "Click or drag on the Map to clear or fog cells.";
	}

	@Override
	protected void finishShowDropbarMessage(HTMLBuilder html) {
		html.ulOn();
		html.li().append("The first cell clicked decides whether the drag clears or fogs.");
		html.ulOff();
	}

	/**
	 * The cells under the cursor, the mouse cell at its top left.
	 */
	private Rectangle cursorCells() {
		// While _mouseAt is null this returns null, which makes applyCursor and draw do nothing.
		if (null == _mouseAt)
			return null;
		// The cell can lie outside the grid, even at negative coordinates; applyCursor skips such
		// cells one by one.
		Point cell = accessMapView().getCellCoordIncludingOutOfBounds(_mouseAt);
		return new Rectangle(cell.x, cell.y, _cursorSize, _cursorSize);
	}

	private boolean applyCursor() {
		DMMapModel map = accessMap();
		Rectangle cells = cursorCells();
		if (null == map || !map.hasEasyFOW() || null == cells)
			return false;
		// The grid is indexed [y][x], and writes go to the array peekEasyFOW returns; the callers
		// repaint when this reports a change.
		boolean[][] fogged = map.peekEasyFOW();
		boolean changed = false;
		for (int y = cells.y; y < cells.y + cells.height; y++)
			for (int x = cells.x; x < cells.x + cells.width; x++) {
				// Each row's own length is checked, so out-of-range cells are skipped without
				// ending the loop.
				if (y < 0 || y >= fogged.length || x < 0 || x >= fogged[y].length)
					continue;
				// The first in-range cell of a gesture fixes the value to write as the opposite of
				// its state. For example, pressing on a fogged cell (true) sets _precedent to
				// false, so the whole drag clears.
				if (null == _precedent)
					_precedent = !fogged[y][x];
				// Only cells that differ are written, so changed is true only when the grid
				// actually changed.
				if (fogged[y][x] != _precedent) {
					fogged[y][x] = _precedent;
					changed = true;
				}
			}
		return changed;
	}

	@Override
	public void leftPress(MouseEvent me) {
		super.leftPress(me);
		// The reset makes this press's first cell choose clear or fog anew.
		_precedent = null;
		if (applyCursor())
			repaintMapView();
	}

	@Override
	public void mouseDrag(MouseEvent me) {
		super.mouseDrag(me);
		// When the button is up or nothing changed, only the instrument overlay is repainted so
		// the cursor square follows the mouse.
		if (isLeftPressed() && applyCursor())
			repaintMapView();
		else
			repaintInstrument();
	}

	@Override
	public void mouseMove(MouseEvent me) {
		super.mouseMove(me);
		repaintInstrument();
	}

	@Override
	public void leftRelease(MouseEvent me) {
		super.leftRelease(me);
		// A non-null _precedent means the gesture reached at least one cell of an easy-fog map.
		// The players' copy is sent once per gesture rather than once per cell.
		if (null != _precedent)
			_instrument.accessDM().broadcastMap(true, false);
		_precedent = null;
	}

	@Override
	public boolean action(KeyStroke key) {
		return super.action(key);
	}

	@Override
	public void draw(Graphics2D g2) {
		Rectangle cells = cursorCells();
		if (null == cells || null == accessMap() || !accessMap().hasEasyFOW())
			return;
		DMMapView view = accessMapView();
		// The highlight is the top-left cell's bounds multiplied by the cursor size. For example,
		// 40-pixel cells with size 3 give a 120 by 120 square.
		Rectangle from = view.getCellBounds(cells.x, cells.y);
		g2.setPaint(new Color(0, 220, 240, 150));
		g2.fillRect(from.x, from.y, from.width * cells.width, from.height * cells.height);
	}

	@Override
	public JComponent buildConsole() {
		final JComboBox<Integer> comboSize = buildCursorSizeCombo(false);
		comboSize.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// The floor of 1 keeps cursorCells from ever being empty.
				_cursorSize = Math.max(1, ModeBase.parseCursorSizeCombo(comboSize, false));
			}
		});
		JComponent area = LAF.Area.clear(new FlowLayout(FlowLayout.LEFT, 4, 4));
		area.add(D20LF.Pnl.labeled("Cursor", comboSize));
		JComponent wrap = LAF.Area.clear(new BorderLayout());
		wrap.add(area, BorderLayout.NORTH);
		return wrap;
	}

	/**
	 * Switches easy fog on and off for the current map and fogs or clears all of it at once.
	 */
	public static final class MapControlArea extends JComponent {
		private static final long serialVersionUID = 2961839281390547821L;

		private final DMMapView _mapView;
		private final MapInstrument_FogOfWar _instrument;
		private final JCheckBox _check;

		public MapControlArea(DMMapView mapView, MapInstrument_FogOfWar instrument) {
			_mapView = mapView;
			_instrument = instrument;
			_check = LAF.Check.common("Easy FoW");
			_check.setToolTipText("Fog the Map cell by cell instead of by Regions");
			_check.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent ae) {
					DMMapModel map = _mapView.accessMap();
					if (null == map)
						return;
					if (_check.isSelected())
						map.establishEasyFOW(true);
					else
						map.clearEasyFOW();
					// The same refresh as the fill buttons, so players see the switch and the
					// buttons follow the new state.
					changed();
				}
			});

			setLayout(new FlowLayout(FlowLayout.LEFT, 4, 2));
			add(_check);
			add(LAF.Button.common(new FillAction("Fog All", true)));
			add(LAF.Button.common(new FillAction("Clear All", false)));
			establishContent();
		}

		private final class FillAction extends AbstractAction {
			private static final long serialVersionUID = 1L;
			private final boolean _fogged;

			private FillAction(String name, boolean fogged) {
				super(name);
				_fogged = fogged;
			}

			@Override
			public void actionPerformed(ActionEvent ae) {
				DMMapModel map = _mapView.accessMap();
				if (null == map || !map.hasEasyFOW())
					return;
				// Every row is overwritten with the button's value: true for Fog All, false for
				// Clear All.
				for (boolean[] row : map.peekEasyFOW())
					java.util.Arrays.fill(row, _fogged);
				changed();
			}
		}

		private void changed() {
			// Marking the buffer dirty makes the view redraw the grid instead of reusing its
			// cached image.
			_mapView.makeBufferDirty();
			_mapView.repaint();
			_instrument.accessDM().broadcastMap(true, false);
			establishContent();
		}

		/**
		 * Shows the current map's state.
		 */
		public void establishContent() {
			DMMapModel map = _mapView.accessMap();
			_check.setEnabled(null != map);
			_check.setSelected(null != map && map.hasEasyFOW());
			// Every control other than the checkbox, that is the two fill buttons, is enabled only
			// while the map has easy fog.
			for (java.awt.Component c : getComponents())
				if (c != _check)
					c.setEnabled(null != map && map.hasEasyFOW());
		}
	}
}
