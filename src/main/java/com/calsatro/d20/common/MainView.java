/*
 * Builds a window's content as a bar above the tabletop, which takes the rest of the space.
 * Callers fill the bar through the access methods and addToolbarArea, and update the clock label
 * through GameTime.refresh.
 */
package com.calsatro.d20.common;

import com.calsatro.d20.common.options.D20Options_CombatCommands;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

/**
 * The content of an app's window: a bar above the tabletop holding the map toolbar areas on the
 * left, the combat commands and the game time in the middle, and the top right controls.
 */
public final class MainView extends JComponent {

	/**
	 * Shows the game time the game-master's clock reports.
	 */
	public static final class GameTime extends JLabel {
		public void refresh(String time) {
			setText(time);
		}
	}

	/**
	 * The controls at the top right: the ping mode toggle first, then the app's own controls.
	 */
	public static final class TopRight extends JComponent {
		private final JToggleButton _ping;

		/**
		 * The constructor is private, so only MainView creates this. Because the ping toggle is
		 * added here, it always stays left of the controls that addControl appends later.
		 */
		private TopRight() {
			setLayout(new FlowLayout(FlowLayout.RIGHT, 2, 0));
			_ping = new JToggleButton("Ping");
			_ping.setToolTipText("Click the map to ping a location to everyone");
			add(_ping);
		}

		public void setPingState(boolean on) {
			_ping.setSelected(on);
		}

		public boolean isPingMode() {
			return _ping.isSelected();
		}

		public void addControl(JComponent control) {
			add(control);
			// The call to revalidate lays the row out again, so a control added after the window
			// is shown still appears.
			revalidate();
		}
	}

	private final JComponent _toolbar;
	private final D20Options_CombatCommands _combatCommands;
	private final GameTime _gameTime;
	private final TopRight _topRight;

	/**
	 * The tabletop is passed in and placed in the centre, where it takes all the space the bar
	 * leaves.
	 */
	MainView(JComponent tabletop) {
		_toolbar = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		_toolbar.setOpaque(false);
		_combatCommands = new D20Options_CombatCommands();
		_gameTime = new GameTime();
		_topRight = new TopRight();

		JComponent middle = new JPanel(new FlowLayout(FlowLayout.CENTER, 8, 0));
		middle.setOpaque(false);
		middle.add(_combatCommands);
		middle.add(_gameTime);

		JComponent bar = new JPanel(new BorderLayout());
		bar.add(_toolbar, BorderLayout.WEST);
		bar.add(middle, BorderLayout.CENTER);
		bar.add(_topRight, BorderLayout.EAST);

		setLayout(new BorderLayout());
		add(bar, BorderLayout.NORTH);
		add(tabletop, BorderLayout.CENTER);
	}

	public void addToolbarArea(JComponent area) {
		// Areas line up left to right in the order they are added, with a 2 pixel gap.
		_toolbar.add(area);
		_toolbar.revalidate();
	}

	public D20Options_CombatCommands accessCombatCommands() {
		return _combatCommands;
	}

	public GameTime accessGameTime() {
		return _gameTime;
	}

	public TopRight accessTopRight() {
		return _topRight;
	}
}
