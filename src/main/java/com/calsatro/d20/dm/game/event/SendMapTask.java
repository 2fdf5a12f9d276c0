/*
 * Background task that sends the current map to all channels and can recenter the players' view.
 * It then re-enables the triggering component on the event thread and releases the DM.
 */
package com.calsatro.d20.dm.game.event;

import com.calsatro.d20.dm.DM;
import com.calsatro.d20.laf.BlockerControl;
import com.sengent.common.threading.SafeRunnable;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class SendMapTask extends BlockerControl {
	
	private DM _dm;
	
	private final JComponent _source;

	private final boolean _center;

	public SendMapTask(DM dm, boolean center) {
		this(dm, null, center);
	}

	public SendMapTask(DM dm, JComponent source, boolean center) {
		super("SendMapTask", "Sending Map to PCs...", dm.accessAppBlockerView(), false);
		_dm = dm;
		
		_source = source;
		_center = center;
		
		startThread();
	}

	@Override
	protected void work() {
		try {
			// If sendMap throws, the focus sync is skipped too, because both sit in the same try
			// block.
			_dm.accessChannels().sendMap(_dm.accessMaps().accessCurrentMap());
			
			if (_center)
				_dm.synchronizePlayerMapFocus();
		} catch (Exception e) {}
		
		if (_source!=null) {
				// Runs even after a failed send, so the button never stays disabled.
				SwingUtilities.invokeLater(new SafeRunnable("SendMapTask.work") {
					public void safeRun() {
						_source.setEnabled(true);
					}
				});
		}
		
		_dm = null;
	}

}
