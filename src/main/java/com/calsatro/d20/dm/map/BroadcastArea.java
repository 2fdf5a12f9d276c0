/*
 * A Swing component holding one image button that pushes the current game and map state from the
 * judge's application to connected players or, when built for a player application, asks the judge
 * to do so. Most public entry points must run on the event thread. They disable the button and
 * start a BlockerControl task whose work sends through the application's channel multicaster and
 * re-enables the button in a finally block. The center flag, fixed at construction, picks the
 * button image. In the actions and the game task it also decides whether game and map go out
 * together and whether player views are re-centered. Methods that cast the application to DM need
 * an instance built with a judge-side constructor.
 */
package com.calsatro.d20.dm.map;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.geometry.Light;
import com.calsatro.d20.common.transport.MakeMoveRequest;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.JudgeHotKeys;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.dm.game.event.SendGameAndMapTask;
import com.calsatro.d20.dm.transport.channel.ChannelBox;
import com.calsatro.d20.dm.transport.channel.ChannelBoxMulticaster;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.d20.pc.PC;
import com.calsatro.lf.SwingSafe;
import com.calsatro.transport.exceptions.TransportException;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;

public final class BroadcastArea extends JComponent
{
	
	/**
	 * The owning application: a DM from the first two constructors, a PC from the third; methods
	 * cast it to whichever they need.
	 */
	private final AbstractApp _app;
	
	private final JButton _buttonBroadcast;
	
	
	/**
	 * Whether broadcasts also re-center; the one-argument DM constructor forces it to true.
	 */
	private boolean _center = false;

	/**
	 * _center is set before the action is created because the BroadcastAction constructor reads it
	 * for its label and tooltip; the image stays the plain "broadcast" one.
	 */
	public BroadcastArea(DM dm)
	{
		_app = dm;
		_center = true;
		_buttonBroadcast = LAF.Button.png( "broadcast", new BroadcastAction(_app.accessAppBlockerView()));
		
		setLayout(new BorderLayout());
		add(_buttonBroadcast, BorderLayout.CENTER);
	}
	
	/**
	 * The center flag picks the button image here and, through BroadcastAction's constructor, its
	 * label and tooltip.
	 */
	public BroadcastArea(DM dm, boolean center) {
		_app = dm;
		_center = center;
		if (_center)
			_buttonBroadcast = LAF.Button.png("broadcastAndCenter", new BroadcastAction(_app.accessAppBlockerView()));
		else
			_buttonBroadcast = LAF.Button.png("broadcast", new BroadcastAction(_app.accessAppBlockerView()));

		setLayout(new BorderLayout());
		add(_buttonBroadcast, BorderLayout.CENTER);
	}
	
	/**
	 * Player-side constructor: the status is set to UPDATING first, and the button sends a
	 * broadcast request to the judge instead of broadcasting itself.
	 */
	public BroadcastArea(PC pc, boolean center)
	{
		_app = pc;		
		((PC) _app).setStatus("[BroadcastArea]", ChannelBox.STATUS.UPDATING);
		_center = center;
		
		if (_center)
			_buttonBroadcast = LAF.Button.png("broadcastAndCenter", new RequestBroadcastAction(_center));
		else
			_buttonBroadcast = LAF.Button.png("broadcast", new RequestBroadcastAction(_center));

		setLayout(new BorderLayout());
		add(_buttonBroadcast, BorderLayout.CENTER);
	}

	/**
	 * Starts a combined game-and-map task; the button stays disabled until that task's finally
	 * block re-enables it.
	 */
	final void broadcast(Set<Long> creaturesThatJustMoved){
		SwingSafe.throwIfNotEventThread();
		_buttonBroadcast.setEnabled(false);
		new BroadcastTask(creaturesThatJustMoved);
	}

	public final void broadcast(Set<Long> creaturesThatJustMoved, BlockerView blocker)
	{
		broadcast(creaturesThatJustMoved, blocker, _center);
	}
	
	/**
	 * Runs on the caller's thread: builds one MakeMoveRequest per creature, sends them as a move
	 * transition under the user's name, then starts a SendGameAndMapTask with the given center
	 * flag.
	 */
	public final void broadcast(Set<Long> creaturesThatJustMoved, BlockerView blocker, boolean center)
	{
		List<MakeMoveRequest> requests = new ArrayList<MakeMoveRequest>();
		// Null means every creature on the current map; a map holding creatures 7 and 9 yields
		// requests for both.
		if(creaturesThatJustMoved==null){
			creaturesThatJustMoved = new HashSet<Long>();
			for(AbstractCreatureInPlay c : ((DM)_app).accessMaps().accessCurrentMap().getCreatures()){
				creaturesThatJustMoved.add(c.getUIN());
			}
		}

		for(Long uin: creaturesThatJustMoved){
			AbstractCreatureInPlay creature = _app.accessCreature(uin);
			// UINs the application no longer resolves are skipped, so no request goes out for
			// them.
			if (creature == null)
				continue;

			// Lights on the displayed map tethered to this UIN are added to the creature's
			// tethers; the contains check keeps repeated broadcasts from adding the same light
			// twice.
			if(((DM)_app).accessMapView().accessMap().getLights().size() > 0){
			
				for (Light light : ((DM)_app).accessMapView().accessMap().getLights()) {
					if (uin.equals(light.getTetheredUIN()) && !creature.getTethers().contains(light))
						creature.getTethers().add(light);
				}
			}

			
			requests.add(new MakeMoveRequest(
					uin, 
					((DM)_app).accessMapView().accessMap().getUIN(),
					creature.getLocation(), 
					creature.getMovement()
					));

		}
		
		((DM)_app).accessChannels().sendMoveTransition(requests, _app.accessUsername());
		// The game and map are sent only after the move transition has been handed to the
		// channels.
		new SendGameAndMapTask((DM) _app, center);
	}

	/**
	 * The source string tags the game send when the task is not centering.
	 */
	public final void broadcastGame(Set<Long> creaturesThatJustMoved, String source)
	{
		SwingSafe.throwIfNotEventThread();
		_buttonBroadcast.setEnabled(false);
		new BroadcastGameTask(creaturesThatJustMoved, source);
	}
	
	public final void broadcastGame(Set<Long> creaturesThatJustMoved)
	{
		SwingSafe.throwIfNotEventThread();
		_buttonBroadcast.setEnabled(false);
		new BroadcastGameTask(creaturesThatJustMoved);
	}

	/**
	 * Only blocker and source reach the task, which sends the map alone.
	 */
	public final void broadcastMap(BlockerView blocker, String source, boolean center)
	{
		SwingSafe.throwIfNotEventThread();
		
		_buttonBroadcast.setEnabled(false);
		new BroadcastMapTask(blocker, source);
	}
	
	public final void broadcastMap(BlockerView blocker)
	{
		broadcastMap(blocker, true);
	}	
	
	public final void broadcastMap(BlockerView blocker, boolean center)
	{
		SwingSafe.throwIfNotEventThread();
		
		_buttonBroadcast.setEnabled(false); 
		new BroadcastMapTask(blocker);
	}
	
	/**
	 * Same path as the package-private broadcast(Set): a combined game-and-map task.
	 */
	public final void broadcastGameAndMap(Set<Long> creaturesThatJustMoved)
	{
		SwingSafe.throwIfNotEventThread();
		_buttonBroadcast.setEnabled(false);
		new BroadcastTask(creaturesThatJustMoved);
	}
	
	/**
	 * Player-side action: asks the judge through the transport stub to broadcast; a
	 * TransportException is printed to the console and nothing else is reported to the user.
	 */
	public class RequestBroadcastAction extends AbstractAction	{

		private boolean _center;

		public RequestBroadcastAction(boolean center) {
			_center = center;
		}

		@Override
		public void actionPerformed( ActionEvent e )
		{
			try
			{
				((PC)_app).accessStub().requestBroadcast(_center);
			} catch ( TransportException ex )
			{
				ex.printStackTrace();
			}
			
		}
	}	
	
	/**
	 * Judge-side action: sends the common data sync first, then starts a SendGameAndMapTask with
	 * the outer center flag.
	 */
	private class BroadcastAction extends AbstractAction
	{
		/**
		 * Defaults to the game blocker; the one-argument constructor replaces it.
		 */
		private BlockerView _blocker = _app.accessGameBlockerView();
		
		private BroadcastAction()
		{
			// _center is the outer field, so the label reads "Broadcast and center" only if it was
			// set before this action was built.
			super("Broadcast"+(_center?" and center":""));
			if (_center) {
				putValue("ShortDescription","Send/Request the latest game state and Centers the map view "+LAF.getAccText(JudgeHotKeys.Map.BROADCAST));
			}
			else {
				putValue("ShortDescription","Send/Request the latest game state");
			}									
		}
		
		private BroadcastAction(BlockerView blocker){
				super("Broadcast"+(_center?" and center":""));
				if(_center){
					putValue("ShortDescription","Send/Request the latest game state and Centers the map view "+LAF.getAccText(JudgeHotKeys.Map.BROADCAST));
				}
				else{
					putValue("ShortDescription","Send/Request the latest game state");
				}
				this._blocker = blocker;
		}

		public void actionPerformed(ActionEvent ae) {
			((DM)_app).accessCommonDataSyncManager().send();
			new SendGameAndMapTask((DM) _app, _center);
		}
	}
	
	/**
	 * Each constructor assigns every field before calling startThread, so work sees complete
	 * state.
	 */
	public class BroadcastGameTask extends BlockerControl
	{

		private final Set<Long> _creaturesThatJustMoved;
		private final String _source;

		private BroadcastGameTask( Set<Long> creaturesThatJustMoved,
				String source ) {
			super("BroadcastTask", "Broadcasting Game...",
					((DM) _app).accessGameBlockerView(), false);
			_creaturesThatJustMoved = creaturesThatJustMoved;
			_source = source;
			startThread();
		}
		
		private BroadcastGameTask(Set<Long> creaturesThatJustMoved)
		{
			super("BroadcastTask", "Broadcasting Game...", _app.accessGameBlockerView(), false);
			_creaturesThatJustMoved = creaturesThatJustMoved;
			_source = "";
			startThread();
		}

		@Override
		protected void work()
		{
			DM dm;
			try
			{					
					dm = (DM) _app;
					ChannelBoxMulticaster channels = dm.accessChannels();
					
					dm.accessCommonDataSyncManager().send();
					
					if(_center)
						channels.sendGameAndMap(dm.accessGameNative(), (DMMapModel)_app.accessMapView().accessMap(), _creaturesThatJustMoved);
					else		
						channels.sendGame(dm.accessGameNative(), (DMMapModel)_app.accessMapView().accessMap(), _source, _creaturesThatJustMoved);	
					
					
					for( Long uin : _creaturesThatJustMoved){
						
						CreatureInPlay ctr = (CreatureInPlay)dm.accessCreature(uin);
						if(ctr !=null){
							channels.sendCreature(ctr);
						}
					}

					
					if(_center)
						((DM) _app).synchronizePlayerMapFocus();

			} finally
			{
				_buttonBroadcast.setEnabled(true);
			}
		}
	}

	/**
	 * Sends only the map model, tagged with the source string, while the supplied blocker is
	 * shown.
	 */
	public class BroadcastMapTask extends BlockerControl
	{
		private final String _source;

		private BroadcastMapTask(BlockerView blocker, String source)
		{
			super("BroadcastTask", "[0] Broadcasting Map...", blocker, false);
			_source = source;
			startThread();
		}
		
		private BroadcastMapTask(BlockerView blocker)
		{
			super("BroadcastTask", "[1] Broadcasting Map...", blocker, false);
			_source = "";
			startThread();
		}

		@Override
		protected void work()
		{
			try
			{					
					
				ChannelBoxMulticaster channels = ((DM)_app).accessChannels();
				channels.sendMap((DMMapModel)_app.accessMapView().accessMap(), _source);
			} finally
			{
				_buttonBroadcast.setEnabled(true);
			}
		}
	}
	
	public class BroadcastTask extends BlockerControl
	{
		private final Set<Long> _creaturesThatJustMoved;

		private BroadcastTask(Set<Long> creaturesThatJustMoved)
		{
			super("BroadcastTask", "Broadcasting Game and Map...", _app.accessGameBlockerView(), false);
			_creaturesThatJustMoved = creaturesThatJustMoved;
			startThread();
		}

		@Override
		protected void work()
		{
			DM _dm = null;
			try
			{
					if(_app instanceof DM)
					{
						_dm = (DM) _app;
						ChannelBoxMulticaster channels = _dm.accessChannels();
						channels.sendGameAndMap(_dm.accessGameNative(), (DMMapModel)_dm.accessMapView().accessMap(), _creaturesThatJustMoved);
					}
				
			} finally
			{
				_buttonBroadcast.setEnabled(true);
					
				SwingSafe.runSafe(new Runnable() {

					@Override
					public void run() {
						DM dm = (DM) _app;
						
						dm.accessGameNative().notifyPopulationChanged();
						
						if(_creaturesThatJustMoved !=null){
							for( Long uin : _creaturesThatJustMoved){
								// Unknown creatures and creatures on any map other than the
								// current one are not resent.
								if(dm.accessCreature(uin) != null && dm.accessCreature(uin).getMapUIN() == dm.accessMaps().accessCurrentMap().getUIN())
									dm.accessChannels().sendCreature((CreatureInPlay)dm.accessCreature(uin));
							}
						}
					}
				});

			}
		}
	}
}
