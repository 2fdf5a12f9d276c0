/*
 * Asks the DM whether to send the current game to a newly joined player. On commit it sends common
 * data, then, when a map is open, broadcasts it with the set of UINs of creatures on it and syncs
 * player map focus, then sends handouts. When no DM is passed, the app instance from Rules is
 * used. wantsToReplace is true for any other decision of this same class.
 */
package com.calsatro.d20.dm.decision;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.decision.DecisionVC;
import com.calsatro.d20.dm.DM;
import com.sengent.jadvanced.panel.PanelFactory;

import java.util.ArrayList;
import java.util.HashSet;

import javax.swing.JComponent;

public class DecisionVC_BroadcastToNewPlayer extends DecisionVC {
	private DM _dm;

	public DecisionVC_BroadcastToNewPlayer(DM dm) {
		super("Broadcast Request");
		if (dm == null) {
			this._dm = (DM)Rules.getInstance().getAbstractApp();
		} else {
			this._dm = dm;
		}
	}

	protected JComponent buildContent_Body() {
		JComponent area = PanelFactory.newClearPanel();
		String msg = "";
		if (_dm == null) {
			_dm = (DM)Rules.getInstance().getAbstractApp();
		}
		// The paused note is only appended to the question and does not change what commit does.
		if (_dm.isPaused()) {
			msg = " (Updates are currently paused!)";
		}
		String name = null;
		if (name == null) {
			area.add(D20LF.L.labelDecision("Broadcast game to new Player? " + msg));
		} else {
			area.add(D20LF.L.labelDecision("Broadcast game to " + name + "? " + msg));
		}
		area.setBorder(D20LF.Brdr.padded(4));
		return area;
	}
	public void commit() {
		try {
			_dm.accessCommonDataSyncManager().send();
			if (_dm.accessMaps().accessCurrentMap() != null) {
				ArrayList<Long> onMap = new ArrayList<>();
				_dm.accessMaps().accessCurrentMap().getCreatures().forEach(c -> {
					try {
						// A creature whose UIN lookup throws is left out instead of stopping the
						// broadcast.
						onMap.add(Long.valueOf(c.getUIN()));
					} catch (Exception e1) {}
				});

				// The HashSet drops duplicate UINs before broadcasting.
				_dm.accessMaps().broadcast(new HashSet<Long>(onMap));
				_dm.synchronizePlayerMapFocus();
			}
			_dm.accessChannels().sendHandouts(null);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public void cleanup() {
		_dm = null;
	}

	public boolean wantsToReplace(DecisionVC otherDecision) {
		return getClass().equals(otherDecision.getClass());
	}
}
