/*
 * A toggle button that switches the game between free movement and initiative (combat) mode.
 * Entering combat sets the game flag, plays a sound for judge and players, logs a message,
 * repaints the maps, sends the game, and then offers to roll initiative. Leaving opens a modal
 * dialog with two choices: exit combat or reconfigure initiative. Unless one is chosen, the toggle
 * is selected again, so the button keeps matching the game flag.
 */
package com.calsatro.d20.dm.map;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.D20Sound;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.JudgeHotKeys;
import com.calsatro.d20.dm.game.event.SendGameTask;
import com.calsatro.d20.dm.game.GameModel;
import com.calsatro.d20.dm.init.ConfirmInitiativeWRP;
import com.calsatro.lf.win.MGWindowReadyPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JToggleButton;

public class CombatToggleArea extends JComponent
{
	private final DM _dm;
	private final JToggleButton _button;

	/**
	 * Game log lines written when leaving and when entering initiative.
	 */
	private static final String
			MSG_FREE = "[== Dropping out of initiative.  Free movement. ==]",
			MSG_INIT = "[== Entering initiative.  Only top creature in the CreatureBar may move. ==]";

	public CombatToggleArea(DM dm)
	{
		_dm = dm;

		_button = LAF.ToggleButton.png( "exploreOrInit", new ToggleCombatAction());				
		_dm.registerKeyTrigger(JudgeHotKeys.Map.TOGGLE_COMBAT, _button);

		GameModel game = _dm.accessGameNative();
		boolean isInInit = game.isInInit();
		// The initial selection mirrors the game's initiative flag.
		_button.setSelected(isInInit);
		
		setLayout(new BorderLayout());
		add( _button, BorderLayout.CENTER );
	}
	
	private class MaybeLeaveCombatModeWRP extends MGWindowReadyPanel {

		/**
		 * Stays true unless one of the dialog's buttons is used, so closing the window any other
		 * way counts as cancel.
		 */
		private boolean _cancel = true;

		MaybeLeaveCombatModeWRP() {
			JComponent area = LAF.Area.color(Color.BLACK);
			area.setBorder(D20LF.Brdr.padded(8));
			area.setLayout(new FlowLayout(FlowLayout.CENTER, 4, 0));
			{
				class ConfigureAction extends AbstractAction {
					ConfigureAction() {
						super("Reconfigure Initiative");
					}

					@Override
					public void actionPerformed(ActionEvent e) {
						// The game stays in initiative, so the toggle is selected again before the
						// initiative dialog opens.
						_button.setSelected(true);
						_cancel = false;
						disposeWindow();

						// Launch
						new ConfirmInitiativeWRP(_dm, false).showDialog(_dm.accessMapConsoleView());
					}
				}

				area.add(LAF.Button.common(new ConfigureAction()));
			}
			{
				class LeaveCombatAction extends AbstractAction
				{
					LeaveCombatAction()
					{
						super("Exit Combat Mode");
					}

					@Override
					public void actionPerformed( ActionEvent e )
					{
						// The flag is cleared before apply so the game sent afterwards is already
						// in free mode.
						_dm.accessGameNative().setInInit( false );

						apply( D20Sound.ID.FREE_MODE.getId(), MSG_FREE );

						_cancel = false;
						disposeWindow();
					}
				}

				area.add(LAF.Button.common(new LeaveCombatAction()));
			}
			
			setLayout(new BorderLayout());
			add( area );
			setBackground( Color.BLACK );
			setModal(true);
			setHovering(true);
		}

		@Override
		public String getTitle() {
			return "Adjust Combat Mode";
		}
	}

	/**
	 * Shared by entering and leaving: sound to judge and players, log line, map repaint, then a
	 * SendGameTask for the DM.
	 */
	private void apply( byte soundID, String gameLog )
	{
		_dm.playSoundOnGMandPCs( soundID );
		_dm.addToGameLog( gameLog );

		_dm.accessMaps().repaint();
		_dm.accessMaps().repaint();

		new SendGameTask( _dm );
	}

	private class ToggleCombatAction extends AbstractAction
	{
		private ToggleCombatAction()
		{
			putValue("ShortDescription", "Toggle between combat and free mode "+LAF.getAccText( JudgeHotKeys.Map.TOGGLE_COMBAT ) );
		}
		
		@Override
		public void actionPerformed( ActionEvent e )
		{
			GameModel game = _dm.accessGameNative();
			// The direction comes from the game flag, not the button, whose selection Swing has
			// already flipped by the time this runs.
			boolean enterInit = !game.isInInit();
			
			if(enterInit)
			{
				game.setInInit(true);

				apply(D20Sound.ID.INIT_MODE.getId(), MSG_INIT);

				additionalInitMode(game);
			}
			else
			{
				final MaybeLeaveCombatModeWRP wrp = new MaybeLeaveCombatModeWRP();
				wrp.showDialog( _dm.accessMainView() );
				// The dialog is modal, so _cancel is read after it closes; the click had
				// deselected the toggle, and this restores it.
				if ( wrp._cancel )
					_button.setSelected( true );
			}
		}
		
		private void additionalInitMode(GameModel game) {
			// With no active creatures the judge gets a hint on adding one; otherwise a
			// confirmation decides whether to open the initiative dialog.
			if(game.accessActiveCreatures_DisplayOrder().isEmpty())
			{
				D20LF.Dlg.showInfo(_dm.accessMainView(), "You have entered Combat Mode but no Creatures are currently Active. To add a creature to initiative left click on a creature on the map then press 'I'.");
			}
			else
			{
				if(D20LF.Dlg.showConfirmation(_dm.accessMainView(), "Entering Combat Mode. Roll new initiative?"))
				{
					new ConfirmInitiativeWRP( _dm, true ).showDialog(_dm.accessMapConsoleView());
				}
			}
		}
	}
}
