/*
 * Shows the creature's status picture next to its tooltip text, with its description in a
 * read-only scrolling text area below. The whole tab is rebuilt on each refresh on the event
 * thread. It stays empty while there is no creature or no app.
 */
package com.calsatro.d20.common.console.creature;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.view.CreatureStatusView;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JTextArea;

/**
 * What anyone may see of the creature: its picture with its status, and its description as the
 * tooltip of the game shows it.
 */
public class CreatureTab_Summary extends CreatureTab_Abstract {

	private final JComponent _area;

	public CreatureTab_Summary() {
		_area = PanelFactory.newClearPanel();
	}

	@Override
	public String declareName() {
		return "Summary";
	}

	@Override
	public JComponent requestContent() {
		return _area;
	}

	@Override
	public void refresh() {
		D20LF.throwIfNotEventThread();
		_area.removeAll();
		// Both the creature and the app are needed, since the status view and the tooltip are
		// built with the app.
		if (null != accessCreature() && null != accessApp()) {
			AbstractCreatureInPlay creature = provideCreature();

			CreatureStatusView status = new CreatureStatusView(accessApp(), creature, false);
			// The status picture is held at 64 by 64 pixels.
			status.setPreferredSize(new Dimension(64, 64));

			String description = creature.getTemplate().getDescription();
			// A missing description shows as empty text.
			JTextArea text = D20LF.T.info(null == description ? "" : description, 14);
			text.setEditable(false);

			JComponent north = PanelFactory.newClearPanel(new BorderLayout(6, 0));
			north.add(status, BorderLayout.WEST);
			north.add(D20LF.L.labelCommon(creature.declareTooltip(accessApp())), BorderLayout.CENTER);

			_area.add(north, BorderLayout.NORTH);
			_area.add(D20LF.Spcl.sPane(text), BorderLayout.CENTER);
			// The padding is set only once there is content, so an empty tab has none.
			_area.setBorder(D20LF.Brdr.padded(4));
		}
		_area.revalidate();
		_area.repaint();
	}
}
