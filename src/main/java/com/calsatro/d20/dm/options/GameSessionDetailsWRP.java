/*
 * Shows the DM's current game session name and owner in two labelled, read-only text fields,
 * wrapped in a blocker view and set non-modal. The fields are filled once, when the panel is
 * built. If the session is null at that moment, they show "resolving..." instead. isAvailable is a
 * static helper that treats any string other than "Unavailable" as available.
 */
package com.calsatro.d20.dm.options;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.D20OKReadyPanel;
import com.calsatro.d20.common.live.lobby.GameLobbySession;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.laf.BlockerView;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JTextField;

public class GameSessionDetailsWRP extends D20OKReadyPanel {
	
	private static final String UNAVAILABLE = "Unavailable";
	
	private BlockerView _blocker;
	
	public GameSessionDetailsWRP(DM dm){
		buildContent(dm);
	}

	private void buildContent(DM dm) {
		JTextField[] texts;
		
		GameLobbySession game = dm.getGameSession();
		// The session is read only here, so a panel built before the session exists keeps its
		// placeholder text.
		if(game != null){
			texts = new JTextField[] {
					D20LF.T.field(game.getName(), 20, 10),
					D20LF.T.field(game.getOwner(), 20, 10)
			};
		}else{
			texts = new JTextField[] {
					D20LF.T.field("resolving...", 20, 10),
					D20LF.T.field("resolving...", 20, 10)
			};
		}
		
		for (JTextField text : texts) {
			text.setEditable(false);
		}
		
		JComponent[] labels = new JComponent[] {
				LAF.Label.dialog("Name"),
				LAF.Label.dialog("Owner")
		};
		
		JComponent area = PanelFactory.newClearPanel();
		area.setBorder(D20LF.Brdr.padded(4));
		{
			area.add(D20LF.Pnl.labeled(labels, texts), BorderLayout.CENTER);
		}
		
		setModal( false );
		_blocker = D20LF.Spcl.blocker(area);
		setLayout(new BorderLayout());
		add(_blocker, BorderLayout.CENTER);
	}

	/**
	 * Left empty, so opening the window adds no action of its own.
	 */
	@Override
	protected void recognizeWindowOpened(WindowEvent e) {
	}
	
	/**
	 * Null counts as available, since "Unavailable".equals(null) is false.
	 */
	public static boolean isAvailable(String ip){
		return !GameSessionDetailsWRP.UNAVAILABLE.equals(ip);
	}
	
	@Override
	public String getTitle(){
		return "Game Session Details";
	}
}
