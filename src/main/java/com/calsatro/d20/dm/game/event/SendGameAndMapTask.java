/*
 * Background task that sends the current game and map to players, either to chosen channel boxes
 * or to all of them. The constructor stores its settings and starts a worker thread. The thread
 * sends, resends creatures for map sync when boxes were given, re-enables the source component on
 * the event thread, and can recenter the players' map focus.
 */
package com.calsatro.d20.dm.game.event;

import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.dm.transport.channel.ChannelBox;
import com.calsatro.d20.laf.BlockerControl;
import com.sengent.common.threading.SafeRunnable;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class SendGameAndMapTask extends BlockerControl {
	
	private DM _dm;
	
	private final JComponent _source;

	private final boolean _center;
	
	private ChannelBox[] _boxen;

	/**
	 * These three constructors fill the missing source, boxes and center values with null or
	 * false.
	 */
	public SendGameAndMapTask(DM dm) {
		this(dm, null, null, false);
	}

	public SendGameAndMapTask(DM dm, boolean center) {
		this(dm, null, null, center);
	}

	public SendGameAndMapTask(DM dm, ChannelBox[] boxen, boolean center) {
		this(dm, null, boxen, center);
	}

	public SendGameAndMapTask(DM dm, JComponent source, ChannelBox[] boxen, boolean center) {
		super("SendGameAndMapTask", "Sending Game and Map to PCs...", dm.accessAppBlockerView(), false);
		_dm = dm;
				
		_source = source;
		_center = center;
		_boxen = boxen;
		
		// A plain thread named "work" runs work() directly, instead of going through startThread
		// as the sibling tasks do.
		Thread work = new Thread(this::work, "work");
		work.start();
	}

	@Override
	protected void work() {
		_dm.isPaused();
		
		// With a non-empty box array only those channels get the data; null or empty sends to
		// every channel.
		if (_boxen != null && _boxen.length > 0) {
			_dm.accessChannels().sendGameAndMapToBoxen(
				_boxen,
				_dm.accessGameNative(),
				_dm.accessMaps().accessCurrentMap(),
				null
			);
		} else {
			_dm.accessChannels().sendGameAndMap(
				_dm.accessGameNative(),
				_dm.accessMaps().accessCurrentMap(),
				null
			);
		}
		
		// loop creatures to assist clients with map synch
		if (_boxen != null && _boxen.length > 0) {
			// Only done for targeted boxes; each creature's location is set to itself, and its end
			// of path is aligned to that location before the creature is sent.
			for (AbstractCreatureInPlay ctr : _dm.accessMaps().accessCurrentMap().getCreatures()) {
				ctr.setLocation(ctr.getLocation());
				
				try {
					// An exception here is swallowed per creature, so the remaining creatures are
					// still sent.
					ctr.getMovement().accessEndOfPath().setLocation(ctr.getLocation());
				} catch (Exception e) {} // a missing end of path must not stop the loop
				
				_dm.accessChannels().sendCreature((CreatureInPlay) ctr);
			}
		}
		
		if (_source!=null) {
				// Swing components must be touched on the event thread, so re-enabling is queued
				// there.
				SwingUtilities.invokeLater(new SafeRunnable("SendGameAndMapTask.work") {
					public void safeRun() {
						_source.setEnabled(true);
					}
				});
		}

		// Runs after the send, so players recenter on a map they already have.
		if (_center)
			_dm.synchronizePlayerMapFocus();
		
		_dm = null;
	}

}
