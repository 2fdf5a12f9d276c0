/*
 * Lists the judge and players as labels in a one-column grid that is rebuilt whole on every
 * change. watch copies the bundle's list, and assignNetworkBusy updates a set of busy names; both
 * end in rebuild. rebuild bolds non-players and greys players that are inactive or busy. With no
 * participants, the local user's name is shown alone.
 */
package com.calsatro.d20.common.gamelog;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.transport.D20Participant;
import com.calsatro.d20.common.transport.D20ParticipantBundle;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * The judge and the players of the game, beside the game log. A player whose connection is busy
 * sending is shown dimmed until it is done. The app hands the panel to its participant bundle
 * to watch.
 */
public class EnhancedGameParticipantPanel extends JComponent implements D20ParticipantBundle.Watcher {
	private static final long serialVersionUID = 1L;

	private final AbstractApp<?> _app;

	private final JComponent _areaNames;

	private List<D20Participant> _participants = new ArrayList<D20Participant>();

	/**
	 * The set holds names rather than participant objects, so busy marks survive a new participant
	 * list from watch.
	 */
	private final Set<String> _busy = new HashSet<String>();

	public EnhancedGameParticipantPanel(AbstractApp<?> app) {
		_app = app;
		_areaNames = PanelFactory.newClearPanel(new GridLayout(0, 1, 0, 2));
		_areaNames.setBorder(D20LF.Brdr.padded(2));

		setLayout(new BorderLayout());
		add(PanelFactory.newHuggingPanelN(_areaNames), BorderLayout.CENTER);
		rebuild();
	}

	/**
	 * Called on the event thread by the bundle whenever a participant comes or goes.
	 */
	@Override
	public void watch(D20ParticipantBundle bundle) {
		// The list is copied, so later changes to the bundle's list reach the panel only through
		// another watch call.
		_participants = new ArrayList<D20Participant>(bundle.accessJudgeAndPlayers());
		rebuild();
	}

	public void assignNetworkBusy(String playerName, boolean busy) {
		if (busy)
			_busy.add(playerName);
		else
			_busy.remove(playerName);
		// The set changes on the caller's thread, while rebuild, which replaces Swing components,
		// goes through swingSafe.
		D20LF.swingSafe(() -> rebuild(), false);
	}

	public boolean isNetworkBusy(String playerName) {
		return _busy.contains(playerName);
	}

	private void rebuild() {
		// Every label is dropped and recreated, then revalidate and repaint show the new set.
		_areaNames.removeAll();
		if (_participants.isEmpty()) {
			_areaNames.add(D20LF.L.labelCommon(_app.accessUsername(), SwingConstants.LEFT, 12));
		}
		for (D20Participant participant : _participants) {
			JLabel label = D20LF.L.labelCommon(participant.getName(), SwingConstants.LEFT, 12);
			label.setToolTipText(participant.declareTooltip());
			// A non-player is bolded and never greyed; a player turns grey when inactive or marked
			// busy.
			if (!participant.isPlayer())
				D20LF.F.goBold(label);
			else if (!participant.isActive() || _busy.contains(participant.getName()))
				label.setForeground(Color.GRAY);
			_areaNames.add(label);
		}
		revalidate();
		repaint();
	}
}
