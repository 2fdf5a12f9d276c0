/*
 * Builds the "Network/App" options tab for the Judge application: a campaign header with log and
 * folder buttons, a two-column grid of action buttons, and a column of preference check boxes,
 * stacked and wrapped in a scroll pane. Every inner action reaches the application through the
 * shared _dm field, which is set once in the constructor. Most actions read _dm again when they
 * fire, not only at build time. Building the check box column also pushes the stored showIP
 * preference into the window title, so the title and its box agree. Resource refresh runs as a
 * blocker task on its own thread.
 */
package com.calsatro.d20.dm.options;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.command.CommandAsAction;
import com.calsatro.d20.common.lf.TabbedStackContent;
import com.calsatro.d20.common.options.BasicPreferenceToggleAction;
import com.calsatro.d20.dm.CampaignBootstrap_DM;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.command.DMSaveGameAndMapsCommand;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.lf.HTMLTooltip;
import com.calsatro.lf.MinPause;
import com.calsatro.util.BrowserLauncher;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class Console_OptionsContent_Network extends TabbedStackContent {

	/**
	 * Set once by the constructor; every inner action and builder method reads the application
	 * through it.
	 */
	private final DM _dm;

	public Console_OptionsContent_Network(DM dm) {
		_dm = dm;
	}

	@Override
	public String getName() {
		return "Network/App";
	}

	@Override
	public JComponent buildContent() {
		// Campaign header, then a 4 px gap, then the action grid; the trailing struts add 16 px of
		// space below the grid.
		JComponent box = Box.createVerticalBox();
		box.add(buildContent_Campaign());
		box.add(Box.createVerticalStrut(4));
		box.add(buildContent_ActionButtons());
		box.add(Box.createVerticalStrut(8));
		box.add(Box.createVerticalStrut(8));
		box.setBorder(D20LF.Brdr.padded(2));

		// The fixed part sits at NORTH at its natural height, and the check boxes fill CENTER with
		// an 8 px vertical gap.
		JComponent area = PanelFactory.newClearPanel(new BorderLayout(0, 8));
		area.add(box, BorderLayout.NORTH);
		area.add(buildContent_Additional(), BorderLayout.CENTER);
		
		// Horizontal scrolling is turned off, so the content has to fit the tab width; a vertical
		// bar appears only when it overflows.
		JScrollPane sPane = LAF.Area.sPane(PanelFactory.newHuggingPanelN(area), ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		sPane.setBorder(null);
		return sPane;
	}
	
	private JComponent buildContent_Campaign() {
		// Read once at build time, so the label shows the campaign name as it was when the tab was
		// built.
		CampaignBootstrap_DM campaign = _dm.accessCampaignConcrete();

		String campaignName = campaign.accessCampaignName();
		JLabel labelCampaign = D20LF.L.labelCommon_Left(campaignName);
		D20LF.F.goBold(labelCampaign);
		// The tooltip repeats the name so it can still be read in full if the label cuts it off.
		labelCampaign.setToolTipText(campaignName);

		// One row with two columns and a 2 px gap, holding the game-log button and the campaign
		// root button side by side.
		JComponent areaE = LAF.Area.clear(new GridLayout(1, 2, 2, 0));
		
		class ShowGameLogAction extends AbstractAction {
			ShowGameLogAction() {
				putValue(Action.SHORT_DESCRIPTION, "Ask the operating system to view the complete game log history in a browser.");
			}

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// The game folder is looked up again on each click, so the log path follows
					// the campaign that is current at that moment.
					File file = new File(_dm.accessCampaignConcrete().getGameFolder(), "Game.html");
					// isFile() is false both when the log is missing and when the path is a
					// directory; either case shows the "empty" message instead.
					if (file.isFile())
						BrowserLauncher.openURL(file);
					else
						D20LF.Dlg.showInfo(_dm.accessFrame(), "Your game log history is empty.");
				} catch (BrowserLauncher.BrowserNotAvailbleException bnae) {
					// Only a failure to open a browser is caught and shown as an error dialog; any
					// other exception propagates.
					D20LF.Dlg.showError(_dm.accessFrame(), bnae);
				}
			}
		}
		areaE.add(LAF.Button.icon(LAF.Icons.loadList(), new ShowGameLogAction()));
		areaE.add(campaign.buildOpenRootButton());

		JComponent area = LAF.Area.clear();
		area.add(D20LF.Pnl.labeled("Campaign:", labelCampaign));
		area.add(areaE, BorderLayout.EAST);
		return area;
	}

	private class ConvertImageAction extends AbstractAction {
		private ConvertImageAction() {
			super("Process Images...");
			putValue(Action.SHORT_DESCRIPTION, "Launches a utility window for processing images in a variety" +
					" of ways");
		}

		public void actionPerformed(ActionEvent ae) {
			// The event source is cast to JComponent and used as the dialog's anchor, so this
			// action must be fired from a component such as its button.
			new BulkImageWRP(_dm).showDialog((JComponent) ae.getSource());
		}
	}
	

	private class ToggleAutoBroadcastAction extends BasicPreferenceToggleAction {
		private ToggleAutoBroadcastAction() {
			// The third argument is the preference key; ToggleShowIPAction's key "showIP" is also
			// read by name in buildContent_Additional, so those two must stay the same.
			super(_dm, "Broadcast game when a Player connects", "autoBroadcast");
			putValue(Action.SHORT_DESCRIPTION, "Whether to automatically broadcast the game state" +
					" when a Player connects.  When this options if off the Judge will get a Decision" +
					" prompt to broadcast the game.");
		}
	}

	private class ToggleAutoMergeCreatureAction extends BasicPreferenceToggleAction {
		private ToggleAutoMergeCreatureAction() {
			super(_dm, "Merge creatures automatically", "autoMerge");
			putValue(Action.SHORT_DESCRIPTION, "Automatically accept and merge creatures edited by a players " +
					" When this options if off the Judge will get a Decision" +
					" prompt to merge creatures.");
		}
	}
	
	private class ToggleAutoStopEexhaustedPool extends BasicPreferenceToggleAction {
		private ToggleAutoStopEexhaustedPool() {
			super(_dm, "Automatically block usage of features with exhausted pool", "autoStopFeatureUsage");
			putValue(Action.SHORT_DESCRIPTION, "Automatically block appearance of a decision window for features with exhausted pool counters.");
		}
	}
	
	private class ToggleUseRetroMarketplaceAction extends BasicPreferenceToggleAction {
		private ToggleUseRetroMarketplaceAction() {
			super(_dm, "Enable the Retro Marketplace", "useRetroMarketplace");
			putValue(Action.SHORT_DESCRIPTION, "Whether to show the original Marketplace experience");
		}
	}
	
	private class ToggleShowIPAction extends BasicPreferenceToggleAction {
		private ToggleShowIPAction() {
			super(_dm, "Show my IP in the application title bar", "showIP");
			putValue(Action.SHORT_DESCRIPTION, "Toggle the visibility of your IP address in the applications title bar.");
		}
		
		@Override
		protected void performAdditional(boolean isOn) {
			_dm.updateTitle(isOn);
		}
	}
	
	/**
	 * Shared base for toggles whose change needs the map redrawn: its hook refreshes the map view
	 * whatever the new state.
	 */
	private class AbstractRotateShowAction extends  BasicPreferenceToggleAction {
		private AbstractRotateShowAction(AbstractApp app, String name,String key) {
			super(app, name,key); 
		}
		
		@Override
		protected void performAdditional(boolean isOn) {
			_dm.accessMapView().refresh();
		}
	}
	
	private class AutoReactFogOfWarAction extends AbstractRotateShowAction {
		private AutoReactFogOfWarAction() {
			super(_dm, "Auto show reactive FoW Regions", "autoAcceptFogOfWar");
			putValue(Action.SHORT_DESCRIPTION, "When selected, FoW regions will automatically be shown without" +
					" prompt. Either of the above options must also be selected to enable this one.");
	}
	}

	private JComponent buildContent_Additional(){
		// Zero rows means one column with as many rows as there are check boxes.
		JComponent area = PanelFactory.newClearPanel(new GridLayout(0, 1));
		area.add(new ToggleAutoBroadcastAction().wrapInCheck());
		area.add(new ToggleAutoMergeCreatureAction().wrapInCheck());
		area.add(new ToggleAutoStopEexhaustedPool().wrapInCheck());
		area.add(new ToggleUseRetroMarketplaceAction().wrapInCheck());
		area.add(new ToggleShowIPAction().wrapInCheck());
				
		// Reads the stored flag through the Rules singleton's application and applies it to the
		// title, so the title matches the check box when the tab is built.
		_dm.updateTitle(Rules.getInstance().getAbstractApp().accessPreferences().accessBoolean("showIP"));
		
		
		JScrollPane sPane = LAF.Area.sPane(PanelFactory.newHuggingPanelN(area), ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		sPane.setBorder(null);
		return sPane;
	}

	private JComponent buildContent_ActionButtons() {
		CommandAsAction actionQuickSave = new CommandAsAction(new DMSaveGameAndMapsCommand(_dm));
		actionQuickSave.putValue(Action.SHORT_DESCRIPTION, "Saves all game state for this Campaign (F9)");


		// The first slot depends on whether this is a game session, decided once at build time.
		// Six actions in two columns give three rows.
		Action[] actions = new Action[] { _dm.isGameSession() ? new GameSessionAction() : new GetIPAddressAction(), actionQuickSave, new SynchronizeMapViewAction(), new ResetGameAction(), new RefreshResAction(), new ConvertImageAction() };

		JComponent area = PanelFactory.newClearPanel(new GridLayout(0, 2, 2, 2));
		for (int i = 0; i < actions.length; i++)
			area.add(LAF.Button.common(actions[i]));

		return area;
	}

	private class GetIPAddressAction extends AbstractAction {
		private GetIPAddressAction() {
			super("Get Connection Details");
			putValue(Action.SHORT_DESCRIPTION, "Provides IP and Link code information if available.");
		}

		public void actionPerformed(ActionEvent ae) {
			new WhatIsMyIPAddressWRP(_dm).showDialog((JComponent) ae.getSource());
		}
	}

	private class GameSessionAction extends AbstractAction {
		private GameSessionAction() {
			super("Session Details");
			putValue(Action.SHORT_DESCRIPTION, "Show current session's details");
		}

		public void actionPerformed(ActionEvent ae) {
			new GameSessionDetailsWRP(_dm).showDialog((JComponent) ae.getSource());
		}
	}

	private class SynchronizeMapViewAction extends AbstractAction {
		private SynchronizeMapViewAction() {
			super("Synchronize View");
			putValue(Action.SHORT_DESCRIPTION, "Recenter all Player maps according to Judge map (F3)");
		}

		public void actionPerformed(ActionEvent ae) {
			_dm.synchronizePlayerMapFocus();
		}
	}

	private class ResetGameAction extends AbstractAction {
		private ResetGameAction() {
			super("Reset Game");
			putValue(Action.SHORT_DESCRIPTION, "Resets ALL game state for this Campaign");
		}

		public void actionPerformed(ActionEvent ae) {
			// Nothing happens if the Judge declines the confirmation.
			if(D20LF.Dlg.showConfirmation((JComponent)(ae.getSource()), "Reset will remove all creatures and close all maps without saving changes." +
							"  Are you sure you wish to reset?")){
				// The game model is reset first, then the maps; neither is saved beforehand.
				_dm.accessGameNative().reset();
				_dm.accessMaps().reset();
			}
		}
	}

	private class RefreshResAction extends AbstractAction {

		private RefreshResAction() {
			super("Refresh Resources");
			// The tooltip embeds the resource folder's absolute path as it is when the action is
			// constructed.
			HTMLTooltip ttip = new HTMLTooltip();
			ttip.append("Scans the ").bold(_dm.accessCampaignConcrete().getRES().getAbsolutePath());
			ttip.br().append(" directory for new graphics");
			putValue(Action.SHORT_DESCRIPTION, ttip.toString());
		}

		public void actionPerformed(ActionEvent ae) {
			// Constructing the task is enough to run it, because its constructor starts the
			// thread.
			new RefreshResTask();
		}
	}

	private class RefreshResTask extends BlockerControl {
		private RefreshResTask() {
			super(RefreshResTask.class.getName(), "Refreshing resources...", _dm.accessAppBlockerView(), false);
			// The block delay is set to zero before the thread starts.
			setBlockDelay(0);
			startThread();
		}

		protected void work() {
			// Created before the scan and concluded after the last step, so the whole refresh is
			// bracketed by a 1000 ms minimum pause.
			MinPause paws = new MinPause(1000L);
			try {
				_dm.accessRES().scanAllForChanges();
			} catch (IOException ioe) {
				LoggingManager.severe(RefreshResAction.class, "Failed to refresh res", ioe);
			}
			_dm.recognizeResourceRefresh();
			_dm.loadManuallySpecifiedFiles();
			paws.conclude();
		}
	}

}
