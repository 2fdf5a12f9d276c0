/*
 * Shows a toggle button, bound to a map hot key, that controls whether the Judge's dice rolls are
 * public. The button is selected when rolls are hidden, the inverse of showRolls. A click writes
 * the showRolls preference, posts a system message, saves preferences, then syncs the button from
 * the DM again.
 */
package com.calsatro.d20.dm.map;

import com.calsatro.d20.LAF;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.JudgeHotKeys;
import com.calsatro.d20.dm.options.D20PreferencesModel_DM;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JToggleButton;

public class ToggleRollVisibilityArea extends JComponent {

	private final DM _dm;
	private final JToggleButton _toggleRollVisibility;

	public ToggleRollVisibilityArea(DM dm) {
		_dm = dm;

		_toggleRollVisibility = LAF.ToggleButton.png("showRoll", new ToggleRollVisibilityAction());
		_dm.registerKeyTrigger(JudgeHotKeys.Map.TOGGLE_SHOW_ROLLS, _toggleRollVisibility);
		updateToggleRollVisibilityIcons();
		
		setLayout(new BorderLayout());
		add(_toggleRollVisibility, BorderLayout.CENTER);
	}

	private class ToggleRollVisibilityAction extends AbstractAction {

		private ToggleRollVisibilityAction() {
			putValue(SHORT_DESCRIPTION, "Toggles visibilty of the Judge's dice roll results in the Game Log " + LAF.getAccText(JudgeHotKeys.Map.TOGGLE_SHOW_ROLLS));
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			// By the time a click reaches this action, Swing has already flipped the selection.
			// For example, if rolls are shown and the button is unselected, a click selects it,
			// and showRolls becomes false.
			boolean showRolls = !_toggleRollVisibility.isSelected();
			D20PreferencesModel_DM dmPrefs = _dm.accessPreferences();
			dmPrefs.assignBoolean("showRolls", showRolls);
			StringBuilder msg = new StringBuilder("The Judge's dice rolls are now ");
			if (showRolls)
				msg.append("public and will be shown");
			else
				msg.append("private and will be hidden.");
			_dm.displaySystemMessage(msg.toString());
			_dm.savePreferences();
			// Re-reads the state from _dm.showRolls() after saving, rather than trusting the
			// button's own state.
			updateToggleRollVisibilityIcons();
		}

	}

	public void updateToggleRollVisibilityIcons() {
		// The state is inverted: selected means rolls are hidden.
		_toggleRollVisibility.setSelected(!_dm.showRolls());
	}

}
