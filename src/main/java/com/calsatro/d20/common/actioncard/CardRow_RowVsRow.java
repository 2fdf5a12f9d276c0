/*
 * Stacks two single-actor rows around a centred "vs" label. assignActors fills both sides at once.
 */
package com.calsatro.d20.common.actioncard;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.ActorReference;

import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Two actors face to face on one card row, such as a creature and the one challenging its skill.
 */
public class CardRow_RowVsRow extends JComponent {
	private static final long serialVersionUID = 1L;

	private final CardRow_Actor _rowLeft;

	private final CardRow_Actor _rowRight;

	public CardRow_RowVsRow(AbstractApp app) {
		_rowLeft = new CardRow_Actor(app);
		_rowRight = new CardRow_Actor(app);

		JLabel labelVs = D20LF.L.labelCommon("vs", SwingConstants.CENTER, 18);

		// Three rows of equal height with a 2 pixel gap: the left actor on top, the label in the
		// middle and the right actor below.
		setLayout(new GridLayout(3, 1, 0, 2));
		add(_rowLeft);
		add(labelVs);
		add(_rowRight);
	}

	/**
	 * A null actor leaves its side blank.
	 */
	public void assignActors(ActorReference actor, ActorReference opponent) {
		// CardRow_Actor takes an array, so each actor is wrapped in an array of one element, and
		// null is passed on as it is.
		_rowLeft.assignActors(null == actor ? null : new ActorReference[] { actor });
		_rowRight.assignActors(null == opponent ? null : new ActorReference[] { opponent });
	}
}
