/*
 * Groups the monitor's hits by region, in first-seen order, into a map from each region to the
 * names of the creatures that entered it. The prompt body lists each region with those names.
 * Committing passes the region list to VisibilityPolygonsAction.apply with false. Both commit and
 * discard clear the monitor, so the same hits are never offered twice.
 */
package com.calsatro.d20.dm.map.instrument.fow;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.decision.DecisionVC;
import com.calsatro.d20.common.geometry.Polygon;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;

/**
 * Asks the game master whether to reveal the regions creatures have just walked into. Committing
 * lifts the fog from them and tells the players; either way the monitor's hits are cleared.
 */
@SuppressWarnings("serial")
final class DecisionVC_FogOfWarAutoPrompt extends DecisionVC {

	private final FogOfWarActivityMonitor _monitor;
	private final List<Polygon> _regions;
	private final Map<Polygon, Set<String>> _visitors;

	DecisionVC_FogOfWarAutoPrompt(FogOfWarActivityMonitor monitor) {
		super("Reveal Fog of War");
		_monitor = monitor;
		_visitors = new LinkedHashMap<>();
		// Hits on the same polygon merge into one entry, and the LinkedHashMap keeps regions in
		// the order they were first hit.
		for (FogOfWarActivityMonitor.Hit hit : monitor._hits) {
			Set<String> names = _visitors.get(hit._polygon);
			if (null == names) {
				names = new LinkedHashSet<>();
				_visitors.put(hit._polygon, names);
			}
			CreatureInPlay mob = hit._mob;
			// A hit with no creature still registers its region, which is then listed without a
			// parenthesised name list.
			if (null != mob)
				names.add(mob.getName());
		}
		// The regions are snapshotted from the key order so the prompt text and the revealed list
		// match.
		_regions = new ArrayList<>(_visitors.keySet());
	}

	@Override
	protected JComponent buildContent_Body() {
		StringBuilder text = new StringBuilder("Reveal these Regions?");
		for (Polygon region : _regions) {
			text.append("\n  ").append(region.getName());
			Set<String> names = _visitors.get(region);
			if (!names.isEmpty())
				text.append(" (").append(String.join(", ", names)).append(')');
		}
		JComponent area = PanelFactory.newClearPanel();
		area.add(D20LF.L.labelDecision(text.toString()));
		area.setBorder(D20LF.Brdr.decisionPad());
		return D20LF.Pnl.Decision.expanderSmall(PanelFactory.newFloatingPanelV(area));
	}

	@Override
	public void commit() throws UserVisibleException, UserCancelledException {
		try {
			DM dm = _monitor._dm;
			VisibilityPolygonsAction.apply(dm, _regions, false);
		} finally {
			// Clearing sits in finally so the hits are dropped even when applying the reveal
			// throws.
			_monitor.clear();
		}
	}

	@Override
	public void discard() {
		_monitor.clear();
	}

	@Override
	public void cleanup() {
	}
}
