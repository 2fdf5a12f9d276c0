/*
 * Turns a plain component into a selectable row. A mouse click goes through doClick, which does
 * nothing on a disabled or vacant row; otherwise it flips the flag, repaints and tells every
 * listener. Painting asks subclasses through isVacant and isAnythingSelected rather than reading
 * the flag, so a row made of several parts can decide for itself when it counts as highlighted.
 */
package com.calsatro.d20.common.actioncard;

import com.calsatro.d20.common.D20LF;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * A card row that works as a toggle button: a click on an enabled row that holds something flips
 * its selection and tells the listeners; a selected row is drawn highlighted, a vacant one plain.
 * Subclasses lay out what the row shows.
 */
public abstract class CardRow_ToggleButton extends JComponent {
	private static final long serialVersionUID = 1L;

	/**
	 * An alpha of 110 out of 255 makes the highlight a translucent wash over the row.
	 */
	private static final Color SELECTED = new Color(255, 220, 120, 110);

	private final List<ActionListener> _listeners = new ArrayList<ActionListener>();

	private boolean _selected = false;

	/**
	 * isEnabled and setEnabled use this flag alone, and it is what doClick checks.
	 */
	private boolean _enabled = true;

	protected CardRow_ToggleButton() {
		setOpaque(false);
		setCursor(new Cursor(Cursor.HAND_CURSOR));
		setBorder(D20LF.Brdr.padded(2));
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent me) {
				doClick();
			}
		});
	}

	/**
	 * Whether the row holds what can be selected.
	 */
	protected abstract boolean isVacant();

	/**
	 * Whether the row counts as selected, for rows that hold several parts.
	 */
	protected abstract boolean isAnythingSelected();

	public void addActionListener(ActionListener listener) {
		_listeners.add(listener);
	}

	public boolean isSelected() {
		return _selected;
	}

	public void setSelected(boolean selected) {
		_selected = selected;
		repaint();
	}

	@Override
	public boolean isEnabled() {
		return _enabled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		_enabled = enabled;
		repaint();
	}

	/**
	 * Flips the selection as a click does.
	 */
	public void doClick() {
		// A disabled or vacant row neither changes its selection nor fires an event.
		if (!_enabled || isVacant())
			return;
		setSelected(!_selected);
		ActionEvent ae = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "toggle");
		// Iterating over a copy lets a listener add or remove listeners during dispatch without
		// breaking the loop.
		for (ActionListener listener : new ArrayList<ActionListener>(_listeners))
			listener.actionPerformed(ae);
	}

	@Override
	protected void paintComponent(Graphics g) {
		// The highlight follows isAnythingSelected, not _selected, so it can differ from
		// isSelected for rows made of several parts.
		if (!isVacant() && isAnythingSelected()) {
			g.setColor(SELECTED);
			g.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, 8, 8);
		}
		// The fill comes before super, so the row's children draw over the highlight.
		super.paintComponent(g);
	}
}
