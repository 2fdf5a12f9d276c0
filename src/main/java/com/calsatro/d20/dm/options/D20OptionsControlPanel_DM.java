/*
 * The Judge's options control panel: it listens to the game model and drives the combat command
 * buttons. The constructor registers it as a game listener and adds the next-initiative hotkey.
 * Each of Done, Charge, Ready and Delay disables itself when clicked, and one shared one-shot
 * timer re-enables all four after _actionDelay, which limits rapid repeat clicks. Every game-model
 * event shows the combat commands only during initiative and saves the game and maps inline.
 */
package com.calsatro.d20.dm.options;

import com.calsatro.d20.common.CommonHotKeys;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.common.event.AbstractKeyTrigger;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.AbstractGameModel;
import com.calsatro.d20.common.game.GameModelListener;
import com.calsatro.d20.common.map.movement.MapObjectMovementModel;
import com.calsatro.d20.common.options.D20OptionsControlPanel;
import com.calsatro.d20.common.options.D20Options_CombatCommands;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.command.DMSaveGameAndMapsCommand;
import com.calsatro.d20.dm.game.GameModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.Timer;

public class D20OptionsControlPanel_DM extends D20OptionsControlPanel implements GameModelListener {

	private final DM _dm;
	private Timer _timer;
	/**
	 * Delay in milliseconds used for the shared re-enable timer.
	 */
	private long _actionDelay = 1000L;
	
	
	public D20OptionsControlPanel_DM(DM dm) {
		_dm = dm;
		GameModel game = _dm.accessGameNative();
		game.addGameModelListener(this);
		registerKeyTriggers();
	}
	
	@Override
	public void intializeCombatCommands() {
		// Each label passed to InitAction is also the command name sent to the Judge when its
		// button fires.
		_dm.accessMainView().accessCombatCommands().init(new InitAction("Done"), new InitAction("Charge"), new InitAction("Ready"), new InitAction("Delay"));
		// The delay is cast to int because Timer takes milliseconds as an int; 1000 ms fits
		// easily.
		_timer=new Timer((int)_actionDelay,new ActionListener(){
			
			@Override
			public void actionPerformed(ActionEvent ae) {
				// All four buttons are re-enabled together, including any that were not clicked.
				_dm.accessMainView().accessCombatCommands().accessButton_Done().setEnabled(true);
				_dm.accessMainView().accessCombatCommands().accessButton_Charge().setEnabled(true);
				_dm.accessMainView().accessCombatCommands().accessButton_Delay().setEnabled(true);
				_dm.accessMainView().accessCombatCommands().accessButton_Ready().setEnabled(true);
			}
			
		});
		
		// One-shot: the timer fires once per start and does not keep re-enabling the buttons.
		_timer.setRepeats(false);
		
		// These listeners run alongside each button's InitAction: the clicked button is disabled
		// and the shared timer is started.
		_dm.accessMainView().accessCombatCommands().accessButton_Done().addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				JButton button = (JButton)e.getSource();
				button.setEnabled(false);
				_timer.start();				
			}
			
		});
		_dm.accessMainView().accessCombatCommands().accessButton_Ready().addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				JButton button = (JButton)e.getSource();
				button.setEnabled(false);
				_timer.start();				
			}
			
		});
		_dm.accessMainView().accessCombatCommands().accessButton_Delay().addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				JButton button = (JButton)e.getSource();
				button.setEnabled(false);
				_timer.start();				
			}
			
		});
		_dm.accessMainView().accessCombatCommands().accessButton_Charge().addActionListener(new ActionListener(){

			@Override
			public void actionPerformed(ActionEvent e) {
				JButton button = (JButton)e.getSource();
				button.setEnabled(false);
				_timer.start();				
			}
			
		});
	}

	private class InitAction extends AbstractAction {
		private final String _command;
		private long _actionTimer=0L;

		protected InitAction(String command){
			super(command);
			putValue(Action.SHORT_DESCRIPTION,resolveTooltip(command));
			_command = command;
		}

		public void actionPerformed(ActionEvent ae) {
			long startTime=System.currentTimeMillis();
			_actionTimer=startTime+_actionDelay;
			// No request is sent when there is no current creature; otherwise the command goes
			// with that creature's UIN.
			GenericCreatureModel current = _dm.accessGameNative().accessCurrentCreature();
			if(null != current)
				_dm.initActionRequested(_command, current.getUIN());
		}
	}

	private void registerKeyTriggers() {

		_dm.registerKeyTrigger(new AbstractKeyTrigger(CommonHotKeys.Creature.NEXT_INIT) {
			@Override
			protected void trigger() {
				// During initiative with no drag in progress, the hotkey acts like clicking Done.
				// During a drag it instead adds a waypoint to the dragged creature's path.
				if(_dm.accessGame().isInInit()&&!_dm.accessMapView().accessInstrument().isDragHappening()){
					_dm.accessMainView().accessCombatCommands().accessButton_Done().doClick();
					_dm.accessMainView().accessCombatCommands().accessButton_Done().setEnabled(false);
				}
				else if(_dm.accessMapView().accessInstrument().isDragHappening()){
					AbstractCreatureInPlay current=_dm.accessMapView().accessInstrument().getCreatureUnderLeftClick();
					if(null!=current){
						MapObjectMovementModel movement = current.getMovement();
						// A point is appended only when the creature's location differs from the
						// path's end, so repeated presses do not add duplicate points.
						if(movement != null && (current.getLocation().x!=movement.accessEndOfPath().x||
								current.getLocation().y!=movement.accessEndOfPath().y))
							movement.addToEndOfPath(current.getLocation());
					}
				}
				
			}
		});
	}

	private void recognizeGameModelChanged(GameModel model) {
		D20Options_CombatCommands combatCommands = _dm.accessMainView().accessCombatCommands();

		boolean isInInit = model.isInInit();
		// The commands are visible only in initiative, and are enabled only when a current
		// creature exists; outside initiative their enabled state is left alone.
		combatCommands.setVisible(isInInit);
		if (isInInit)
			combatCommands.setEnabled(_dm.accessGameNative().accessCurrentCreature() != null);
		// The game and maps are saved inline on every population, actives or init-mode change.
		DMSaveGameAndMapsCommand.runInline(_dm);
	}

	@Override
	public void populationChanged(AbstractGameModel model) {
		// All three listener callbacks send the event to the same handler, casting to the Judge's
		// GameModel.
		recognizeGameModelChanged((GameModel) model);
	}

	@Override
	public void activesChanged(AbstractGameModel model) {
		recognizeGameModelChanged((GameModel) model);
	}

	@Override
	public void initModeChanged(AbstractGameModel model) {
		recognizeGameModelChanged((GameModel) model);
	}

}
