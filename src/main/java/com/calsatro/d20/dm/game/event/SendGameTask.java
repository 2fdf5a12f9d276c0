/*
 * Background task that sends the game and current map to every channel, then resends each creature
 * to help clients sync the map. Afterwards it re-enables the component that started it, on the
 * event thread, and releases the DM.
 */
package com.calsatro.d20.dm.game.event;

import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.laf.BlockerControl;
import com.sengent.common.threading.SafeRunnable;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class SendGameTask extends BlockerControl {
	
	private DM _dm;
	
	private final JComponent _source;

	public SendGameTask(DM dm) {
		this(dm, null);
	}

	public SendGameTask(DM dm, JComponent source) {
		super("SendGameTask", "Sending Game to PCs...", dm.accessAppBlockerView(), false);
		_dm = dm;
		
		_source = source;
		
		startThread();
	}

	@Override
	protected void work() {
		try {
			// A failure is only printed, and the creature loop still runs.
			_dm.accessChannels().sendGame(
				_dm.accessGameNative(),
				_dm.accessMaps().accessCurrentMap()
			);
		} catch (Exception e) {
			System.out.println("SendGameTask: " + e.getMessage());
		}
		
		// loop creatures to assist clients with map synch
		try {
			// Skipped when the map view has no map. One exception inside the loop ends the whole
			// loop silently, so later creatures are not sent.
			if (_dm.accessMapView().accessMap() != null) {
				for (AbstractCreatureInPlay ctr : _dm.accessMaps().accessCurrentMap().getCreatures()) {
					ctr.setLocation(ctr.getLocation());
					
					ctr.getMovement().accessEndOfPath().setLocation(ctr.getLocation());
					_dm.accessChannels().sendCreature((CreatureInPlay)ctr);
				}
			}
		} catch (Exception e) {}
		
		if (_source!=null) {
				// The optional source is re-enabled through the event thread whether or not the
				// sends succeeded.
				SwingUtilities.invokeLater(new SafeRunnable("SendGameTask.work") {
					public void safeRun() {
						_source.setEnabled(true);
					}
				});
		}

		_dm = null;
	}

}
