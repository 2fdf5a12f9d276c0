/*
 * Builds one clickable swatch per reserved floor colour in a 16-column grid. The chosen id is kept
 * in one field that every swatch reads when painting. A click updates that id, repaints, then
 * tells each listener; setSelectedID does only the first part.
 */
package com.calsatro.d20.common.lf;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * A grid of the reserved floor colours (ids 1 to 255) to pick one from. The picked id is framed,
 * and listeners hear of each new pick.
 */
public class BasicColorBrowserView extends JComponent {

	public interface Listener {
		public void colorChanged(short id);
	}

	private static final int COLUMNS = 16;

	/**
	 * Indexed by colour id; index 0 gets no swatch.
	 */
	private final Color[] _colors;
	private final List<Listener> _listeners = new ArrayList<Listener>();
	private short _selectedID;

	public BasicColorBrowserView(AbstractApp app, short selectedID) {
		_colors = app.accessImageProvider().getReservedFloorColors();
		// An id outside the colours falls back to 1.
		_selectedID = selectedID > 0 && selectedID < _colors.length ? selectedID : 1;

		setLayout(new java.awt.BorderLayout());
		// Zero rows lets the grid add rows as needed: 255 swatches at 16 per row make 16 rows, the
		// last holding 15.
		final JComponent grid = LAF.Area.clear(new GridLayout(0, COLUMNS, 1, 1));
		for (short id = 1; id < _colors.length; id++)
			grid.add(new Swatch(id));
		add(grid, java.awt.BorderLayout.NORTH);
		setBorder(D20LF.Brdr.padded(2));
	}

	public void addColorChangeListener(Listener listener) {
		_listeners.add(listener);
	}

	public short getSelectedID() {
		return _selectedID;
	}

	/**
	 * Frames the id without telling the listeners; an id outside the colours is ignored.
	 */
	public void setSelectedID(short id) {
		if (id <= 0 || id >= _colors.length)
			return;
		_selectedID = id;
		// Repainting the whole view redraws every swatch, which clears the old frame and draws the
		// new one.
		repaint();
	}

	private class Swatch extends JComponent {
		private final short _id;

		Swatch(short id) {
			_id = id;
			setPreferredSize(new Dimension(11, 11));
			setToolTipText("Color " + id);
			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent me) {
					setSelectedID(_id);
					// Listeners are told on every click, even when the id was already selected.
					for (Listener listener : _listeners)
						listener.colorChanged(_id);
				}
			});
		}

		@Override
		protected void paintComponent(Graphics g) {
			g.setColor(_colors[_id]);
			g.fillRect(0, 0, getWidth(), getHeight());
			if (_id == _selectedID) {
				g.setColor(D20LF.C.getContrastingColor(_colors[_id]));
				// Two nested rectangles make a frame two pixels wide inside the swatch, in a
				// colour that contrasts with its fill.
				g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
				g.drawRect(1, 1, getWidth() - 3, getHeight() - 3);
			}
		}
	}
}
