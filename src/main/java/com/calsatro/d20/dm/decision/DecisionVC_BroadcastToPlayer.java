/*
 * Asks the DM to approve a player's broadcast request: either a full game and map broadcast, or,
 * when built with a creature, a focus on that creature's map. commit makes a first attempt; only a
 * successful plain broadcast then sends common data and handouts and returns. In every other case
 * it waits 1.5 s and broadcasts game and map again. While updates are paused, each attempt is
 * wrapped in a pair of cup-holder clicks, and when centering is requested the map is re-broadcast
 * centered and player focus is synced.
 */
package com.calsatro.d20.dm.decision;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.decision.DecisionVC;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.sengent.jadvanced.panel.PanelFactory;

import javax.swing.JComponent;

public class DecisionVC_BroadcastToPlayer extends DecisionVC {
	private DM _dm;

	/**
	 * When true, each pass ends with a 1.5 s wait, a centered map broadcast and a focus sync.
	 */
	private boolean _center;
	
	private AbstractCreatureInPlay _creatureToDemand;

	public DecisionVC_BroadcastToPlayer(DM dm, boolean center) {
		super("Broadcast Request");
		this._dm = dm;
		this._center = center;
		this._creatureToDemand = null;
	}
	
	public DecisionVC_BroadcastToPlayer(DM dm, AbstractCreatureInPlay creatureToDemand, boolean center) {
		super("Broadcast Request");
		this._dm = dm;
		this._center = center;
		this._creatureToDemand = creatureToDemand;
	}

	protected JComponent buildContent_Body() {
		JComponent area = PanelFactory.newClearPanel();
		String msg = "";
		if (this._dm.isPaused()) {
			msg = " (Updates are currently paused!)";
		}

		// If this was initiated with a creature, then this is a unique case: a player is attempting to focus on a creature
		if (_creatureToDemand != null) {
			area.add(D20LF.L.labelDecision("Player Request: Allow focus on " + _creatureToDemand.getName() + "?" + msg));
		} else {
			String name = null;
			if (name == null) {
				area.add(D20LF.L.labelDecision("Broadcast game to player? " + msg));
			} else {
				area.add(D20LF.L.labelDecision("Broadcast game to " + name + "? " + msg));
			}
		}
		area.setBorder(D20LF.Brdr.padded(4));
		return area;
	}

	public void commit() {

		// If the first attempt does not succeed, wait and broadcast the game again
		boolean success = false;
		// If reading the paused state throws, the code treats updates as not paused and makes no
		// cup-holder clicks.
		boolean paused = false;
		boolean pendingClick = false;
		if(this._dm == null){
			this._dm = (DM)Rules.getInstance().getAbstractApp();
		}
		try{
			paused = this._dm.isPaused();
		} catch (Exception ex2) {
			paused = false;
		}

		try{
			if (paused) {
				// One click before the attempt and one after; pendingClick records that only the
				// first has happened, so the catch block can make the second if the attempt throws
				// midway.
				this._dm.getCupHolder().doClick();
				pendingClick = true;
			}
			// The creature path switches to that creature's map and recognizes the demand, but
			// leaves success false, so commit also goes on to the second-pass broadcast below.
			if (_creatureToDemand != null) {
				LoggingManager.info(getClass(), "[broadcast] has creature to demand " + _creatureToDemand);
				_dm.accessMaps().demandMap(_dm.accessMaps().getMapByUIN(_creatureToDemand.getMapUIN()));
				CreatureInPlay ctr = _dm.accessCreatureNative(_creatureToDemand.getUIN());
				_dm.recognizeDemand(ctr, true);
			} else {
				this._dm.broadcastGameAndMap();
				success = true;
			}
			if(this._center) {
				try { Thread.sleep(1500); } catch(InterruptedException iex){ }
				this._dm.broadcastMap(false, this._center);
				this._dm.synchronizePlayerMapFocus();
			}
			if (paused) {
				pendingClick = false;
				this._dm.getCupHolder().doClick();
			}
		} catch (Exception ex){
			// Any exception in the first pass sends commit on to the second pass.
			success = false;
			if (_dm.accessPreferences().accessBoolean("enableVerboseDispatchLogging")) {
				ex.printStackTrace();
			}
			if (pendingClick) {
				this._dm.getCupHolder().doClick();
			}
		}

		// Reached only by a plain broadcast that did not throw; a failed common data send is
		// printed and handouts are still sent.
		if(success){
			try{
				this._dm.accessCommonDataSyncManager().send();
			} catch (Exception exx) {
				System.out.println("[CommonDataSync] failed on 1st pass.");
			}
			this._dm.accessChannels().sendHandouts(null);
			return;
		}

		// Second pass: waits 1.5 s, then repeats broadcastGameAndMap with the same pair of pause
		// clicks.
		try{
			Thread.sleep(1500);
		} catch (InterruptedException iex){
		}
		try {
			if (paused) {
				this._dm.getCupHolder().doClick();
				pendingClick = true;
			}
			this._dm.broadcastGameAndMap();
			if (paused) {
				pendingClick = false;
				this._dm.getCupHolder().doClick();
			}
		} catch (Exception ex2) {
			if (_dm.accessPreferences().accessBoolean("enableVerboseDispatchLogging")) {
				ex2.printStackTrace();
			}
			if (pendingClick) {
				this._dm.getCupHolder().doClick();
			}
		}

		// Centering is repeated after the second pass, outside any try, so an exception here
		// leaves commit.
		if(this._center) {
			try { Thread.sleep(1500); } catch(InterruptedException iex2){ }
			this._dm.broadcastMap(false, this._center);
			this._dm.synchronizePlayerMapFocus();
		}
		// Handouts are not sent on this path, only common data.
		try{
			this._dm.accessCommonDataSyncManager().send();
		} catch (Exception exx) {
			System.out.println("[CommonDataSync] failed on 1st pass.");
		}
	}

	public void cleanup() {
		this._dm = null;
	}

	public boolean wantsToReplace(DecisionVC otherDecision) {
		return getClass().equals(otherDecision.getClass());
	}
}
