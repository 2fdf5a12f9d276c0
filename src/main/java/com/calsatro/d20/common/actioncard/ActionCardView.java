/*
 * Swing component that lays out an ActionCard: the card's centre content fills the area and its
 * command buttons sit in a centred row below it. The whole area is wrapped in a BlockerView, which
 * blocker() exposes. Discarding the card closes the owning gump through its frame.
 */
package com.calsatro.d20.common.actioncard;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.laf.BlockerView;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JComponent;

public final class ActionCardView extends JComponent {
	private final ActionCard _card;

	private final ActionCardGump _gump;

	private final BlockerView _blocker;

	public ActionCardView(ActionCard card, ActionCardGump gump) {
		_card = card;
		_gump = gump;
		// Attaching happens before buildCenter and buildCommands run, so those methods can already
		// use accessView.
		_card.attachView(this);

		JComponent comArea = LAF.Area.clear();
		comArea.setBorder(D20LF.Brdr.padded(4, 0, 0, 0));
		comArea.add(card.buildCenter(), BorderLayout.CENTER);
		comArea.add(buildContent_South(), BorderLayout.SOUTH);

		_blocker = D20LF.Spcl.blocker(comArea);

		setLayout(new BorderLayout());
		add(_blocker, BorderLayout.CENTER);
	}

	public BlockerView blocker() {
		return _blocker;
	}

	public void discardCard() {
		// The frame is looked up at call time, so this only works while the gump is held by a
		// frame.
		_gump.accessFrame().closeGroupedGump(_gump);
	}

	private JComponent buildContent_South() {
		// Commands are centred with a horizontal gap of 2 pixels and no vertical gap, in the order
		// buildCommands returns them.
		JComponent com = PanelFactory.newClearPanel(new FlowLayout(FlowLayout.CENTER, 2, 0));

		for (JComponent cmd : _card.buildCommands()) {
			com.add(cmd);
		}

		com.setBorder(D20LF.Brdr.padded(0, 0, 2, 0));

		return com;
	}
}
