/*
 * Lists the lobby sessions held by one shared GameLobbySessionManager and offers create, edit,
 * start and back. Create and edit open CreateGameLobbySessionWRP, passing the manager, the address
 * and port combos and this panel; the list is refreshed after the dialog returns. Start opens the
 * game-master app on the session's campaign folder and port. initialize fills the campaign combo
 * from the folders found under CAMPAIGNS.
 */
package com.calsatro.d20.common.live.lobby;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.live.LiveFrameWRP;
import com.calsatro.d20.common.live.LivePanel_Abstract;
import com.calsatro.d20.dm.DM;
import com.sengent.common.threading.SafeRunnable;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;

/**
 * The game-master's lobby sessions: create one for a campaign, edit it, or start the game-master
 * app on its campaign, hosting players on the session's port.
 */
public final class LivePanel_ManageLobbySessions extends LivePanel_Abstract {

	/**
	 * Where campaign folders are made and found by name.
	 */
	static final File CAMPAIGNS = new File("campaigns");

	/**
	 * Shared, so the sessions outlive the panel while the program runs.
	 */
	private static final GameLobbySessionManager MANAGER = new GameLobbySessionManager();

	/**
	 * The list's model, rebuilt from the manager by refresh.
	 */
	private final DefaultListModel<GameLobbySession> _model = new DefaultListModel<GameLobbySession>();
	private JList<GameLobbySession> _list;
	private JComboBox<String> _comboCampaign;
	private JComboBox<String> _comboIP;
	private JComboBox<String> _comboPort;

	@Override
	protected JComponent buildContent() {
		_list = D20LF.Spcl.list();
		_list.setModel(_model);

		_comboCampaign = D20LF.Spcl.combo();
		_comboCampaign.setEditable(true);
		_comboIP = D20LF.Spcl.combo();
		_comboIP.setEditable(true);
		// The port combo offers DM.DEFAULT_SERVER_PORT and 10101, and is editable so any other
		// port can be typed.
		_comboPort = D20LF.Spcl.combo(new String[]{Integer.toString(DM.DEFAULT_SERVER_PORT), "10101"});
		_comboPort.setEditable(true);

		final JComponent areaCampaign = D20LF.Pnl.labeled(buildContent_Tints(new String[]{"Campaign"}, FFS), new JComponent[]{_comboCampaign});

		final JComponent areaCenter = buildContent_Center(new BorderLayout(0, 4));
		areaCenter.add(areaCampaign, BorderLayout.NORTH);
		areaCenter.add(LAF.Area.sPane(_list), BorderLayout.CENTER);

		final JComponent areaCommands = buildContent_South();
		areaCommands.setLayout(new GridLayout(0, 2, 2, 2));
		areaCommands.add(LAF.Button.common(new CreateAction()));
		areaCommands.add(LAF.Button.common(new EditAction()));
		areaCommands.add(LAF.Button.common(new StartAction()));
		areaCommands.add(LAF.Button.common(new BackAction()));

		final JComponent area = PanelFactory.newClearPanel(new BorderLayout(0, 4));
		area.add(buildContent_Title("Lobby Sessions"), BorderLayout.NORTH);
		area.add(areaCenter, BorderLayout.CENTER);
		area.add(areaCommands, BorderLayout.SOUTH);
		return area;
	}

	@Override
	protected void initialize() {
		// The folders are listed before the Swing task runs. listFiles gives null when the folder
		// is missing or unreadable, which leaves the combo empty.
		final File[] folders = CAMPAIGNS.listFiles(File::isDirectory);
		D20LF.swingSafe(new SafeRunnable(getClass().getName() + ".initialize") {
			@Override
			protected void safeRun() {
				_comboCampaign.removeAllItems();
				if (null != folders)
					for (File folder : folders)
						_comboCampaign.addItem(folder.getName());
				refresh();
			}
		}, true);
	}

	/**
	 * Called by the session dialog's owner after a change; reloads the list.
	 */
	void refresh() {
		// Clears the model and adds every session again from the manager's copy, so it always
		// mirrors the manager.
		_model.clear();
		final List<GameLobbySession> sessions = MANAGER.peekSessions();
		for (GameLobbySession session : sessions)
			_model.addElement(session);
		powerValidate();
	}

	private String peekCampaignName() {
		final Object selected = _comboCampaign.getSelectedItem();
		// The campaign combo is editable, so this returns a typed name as well as a chosen one,
		// trimmed. It gives "" when nothing is there.
		return (null == selected) ? "" : selected.toString().trim();
	}

	private class CreateAction extends AbstractAction {
		private CreateAction() {
			super("Create...");
			putValue(Action.SHORT_DESCRIPTION, "Open a new session for the campaign");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			// A typed name need not match an existing folder. Only blank text is refused here.
			final String campaign = peekCampaignName();
			if (campaign.isEmpty()) {
				D20LF.Dlg.showError(accessWRP(), "Please choose or name the campaign of the session");
				return;
			}

			final LiveFrameWRP wrp = accessWRP();
			final CreateGameLobbySessionWRP dlg = new CreateGameLobbySessionWRP(MANAGER, wrp.accessUser(), campaign, _comboIP, _comboPort,
					LivePanel_ManageLobbySessions.this, wrp.accessBlockable());
			dlg.showDialog(wrp);
			// The list is refreshed once showDialog returns, then the session the dialog created,
			// if any, is selected and scrolled to.
			refresh();
			if (null != dlg.peekSession())
				_list.setSelectedValue(dlg.peekSession(), true);
		}
	}

	private class EditAction extends AbstractAction {
		private EditAction() {
			super("Edit...");
			putValue(Action.SHORT_DESCRIPTION, "Change the selected session");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			final GameLobbySession session = _list.getSelectedValue();
			if (null == session) {
				D20LF.Dlg.showError(accessWRP(), "Please select a session");
				return;
			}

			final LiveFrameWRP wrp = accessWRP();
			// An edit uses the session's own campaign rather than the combo's, and passes the
			// session so the dialog changes it instead of creating one.
			new CreateGameLobbySessionWRP(MANAGER, wrp.accessUser(), session.getCampaign(), _comboIP, _comboPort,
					LivePanel_ManageLobbySessions.this, wrp.accessBlockable(), session).showDialog(wrp);
			refresh();
		}
	}

	private class StartAction extends AbstractAction {
		private StartAction() {
			super("Start Game");
			putValue(Action.SHORT_DESCRIPTION, "Start the Game Master app on the selected session's campaign");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			final GameLobbySession session = _list.getSelectedValue();
			if (null == session) {
				D20LF.Dlg.showError(accessWRP(), "Please select a session");
				return;
			}

			// The port text passed the 1 to 65535 check when the session was made, so it parses
			// here. The campaign is found as the folder of that name under CAMPAIGNS.
			accessWRP().panelUserHome().startGameMaster(new File(CAMPAIGNS, session.getCampaign()), Integer.parseInt(session.getPort().trim()), session, null);
		}
	}

	private class BackAction extends AbstractAction {
		private BackAction() {
			super("Back");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			final LiveFrameWRP wrp = accessWRP();
			wrp.assignPanel(wrp.panelUserHome());
		}
	}
}
