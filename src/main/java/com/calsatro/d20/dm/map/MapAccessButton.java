/*
 * Pairs a toggle that asks the parent view to show this map with a small close button that hands
 * this tab back to the parent to close; the parent drives the tab's selection and name through
 * pokeSelected and refreshName.
 */
package com.calsatro.d20.dm.map;

import com.calsatro.d20.LAF;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JToggleButton;

/**
 * The tab of one open map in the map bar: selecting it shows the map, its small cross closes it.
 */
public final class MapAccessButton extends JComponent {
	private static final long serialVersionUID = -1290474711430385120L;

	private final DMMapModel _map;
	private final JToggleButton _toggle;

	MapAccessButton(final DMMapModel map, final DMManyMapView parent) {
		_map = map;
		_toggle = new JToggleButton(new AbstractAction(map.getName()) {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent ae) {
				parent.demandMap(_map);
			}
		});
		_toggle.setToolTipText("Show the Map " + map.getName());
		// Not focusable, so clicking a tab leaves keyboard focus where it was.
		_toggle.setFocusable(false);

		setLayout(new BorderLayout(1, 0));
		add(_toggle, BorderLayout.CENTER);
		add(LAF.Button.miniX(new AbstractAction() {
			private static final long serialVersionUID = 1L;

			@Override
			public void actionPerformed(ActionEvent ae) {
				// The parent receives the tab itself rather than its map.
				parent.closeMap(MapAccessButton.this);
			}
		}), BorderLayout.EAST);
	}

	public DMMapModel accessMap() {
		return _map;
	}

	void pokeSelected(boolean selected) {
		_toggle.setSelected(selected);
	}

	/**
	 * Follows a renamed map.
	 */
	void refreshName() {
		_toggle.setText(_map.getName());
	}
}
