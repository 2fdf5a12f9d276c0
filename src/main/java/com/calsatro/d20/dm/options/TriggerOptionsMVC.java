/*
 * Builds an options panel headed "Scripts and Flow Triggers" with seven check boxes in one column.
 * Each box is a BasicPreferenceToggleAction tied to the DM, and its label serves as both the
 * preference key and the display name.
 */
package com.calsatro.d20.dm.options;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.mvc.D20AbstractMVC;
import com.calsatro.d20.common.options.BasicPreferenceToggleAction;
import com.calsatro.d20.dm.DM;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class TriggerOptionsMVC extends D20AbstractMVC {

	private DM dm;

	public TriggerOptionsMVC(DM dm) {
		super();
		this.dm = dm;
	}

	@Override
	protected JComponent buildContent_Initial() {
		JComponent opt = PanelFactory.newClearPanel(new GridLayout(0, 1));
		opt.add(new ToggleTrigger("On Target").wrapInCheck());
		opt.add(new ToggleTrigger("On Caster").wrapInCheck());
		opt.add(new ToggleTrigger("On Cancel").wrapInCheck());
		opt.add(new ToggleTrigger("On Stay").wrapInCheck());
		opt.add(new ToggleTrigger("On Enter").wrapInCheck());
		opt.add(new ToggleTrigger("On Exit").wrapInCheck());
		opt.add(new ToggleTrigger("Pause on Triggered Event").wrapInCheck());

		// The empty label adds a blank eighth row at the bottom of the single-column grid.
		opt.add(D20LF.L.labelCommon(""));

		// Indents the check boxes 16 pixels to the left of the heading.
		opt.setBorder(BorderFactory.createEmptyBorder(0, 16, 0, 0));

		JComponent area = PanelFactory.newClearPanel();
		area.add(new JLabel("Scripts and Flow Triggers"), BorderLayout.NORTH);
		area.add(opt, BorderLayout.CENTER);
		return area;
	}

	private class ToggleTrigger extends BasicPreferenceToggleAction {
		private ToggleTrigger(String key) {
			// Reads the outer dm field, which must be set before the first ToggleTrigger is built.
			// The key doubles as the visible label.
			super(dm, key, key);
			// Tooltip text built from the same key, for example "Enable decisions for On Enter
			// feature events."
			putValue(SHORT_DESCRIPTION, "Enable decisions for " + key + " feature events.");
		}
	}
}
