/*
 * Keeps the decisions that are waiting and mirrors them into a one-column panel of their views.
 * demandDecision hands each new decision to the event thread. There, enqueue first drops every
 * waiting decision the newcomer replaces. It then registers the queue with the newcomer, shows it,
 * and lets it initialize and take focus. A decision leaves through remove, which DecisionVC calls
 * after a commit or a discard. Every change ends in refresh, which rebuilds the panel from the
 * list.
 */
package com.calsatro.d20.common.decision;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.sengent.jadvanced.mvc.AbstractMVC;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * The decisions waiting for the user, oldest first, each with its own commit and discard. A newly
 * demanded decision may replace one of those waiting, which is then discarded.
 */
public class DecisionQueueVC extends AbstractMVC {

	private final AbstractApp<?> _app;

	/**
	 * Held in arrival order, and refresh lays the views out top to bottom in this order, so the
	 * oldest decision is always first.
	 */
	private final List<DecisionVC> _decisions = new ArrayList<DecisionVC>();

	private JComponent _areaDecisions;

	public DecisionQueueVC(AbstractApp<?> app) {
		_app = app;
	}

	public final AbstractApp<?> accessApp() {
		return _app;
	}

	@Override
	protected JComponent buildContent_Initial() {
		// One column with as many rows as there are decisions, and a vertical gap of half
		// DecisionLAF.G between rows.
		_areaDecisions = PanelFactory.newClearPanel(new GridLayout(0, 1, 0, DecisionLAF.G / 2));
		JComponent area = PanelFactory.newClearPanel();
		area.add(LAF.Area.sPane(PanelFactory.newHuggingPanelN(_areaDecisions)), BorderLayout.CENTER);
		// refresh does nothing while _areaDecisions is null, so decisions queued before the view
		// was built first appear through this call.
		refresh();
		return area;
	}

	/**
	 * Queues the decision, from any thread; it is shown on the event thread.
	 */
	public void demandDecision(final DecisionVC decision) {
		D20LF.swingSafe(() -> enqueue(decision), false);
	}

	private void enqueue(DecisionVC decision) {
		// Iterates over a copy because matches are removed from _decisions inside the loop. Every
		// waiting decision the newcomer replaces is discarded and cleaned up, not just the first
		// one found.
		for (DecisionVC waiting : new ArrayList<DecisionVC>(_decisions)) {
			if (decision.wantsToReplace(waiting)) {
				_decisions.remove(waiting);
				waiting.discard();
				waiting.cleanup();
			}
		}
		// The queue is assigned before the decision is shown, so a commit or discard from the
		// moment it appears can take it off this queue.
		decision.assignQueue(this);
		_decisions.add(decision);
		refresh();
		// initialize runs only after refresh has put the view into the panel, which matches its
		// "called once shown" contract. Focus is requested last, once the view is in place.
		decision.initialize();
		decision.requestInitialFocus();
	}

	/**
	 * Takes a decision that was committed or discarded off the queue.
	 */
	void remove(DecisionVC decision) {
		_decisions.remove(decision);
		decision.assignQueue(null);
		refresh();
	}

	public List<DecisionVC> accessDecisions() {
		// A copy, so a caller that changes the returned list leaves the queue untouched.
		return new ArrayList<DecisionVC>(_decisions);
	}

	public int size() {
		return _decisions.size();
	}

	private void refresh() {
		// Before buildContent_Initial there is no panel. The list still changes, and the next
		// build shows whatever it holds by then.
		if (null == _areaDecisions)
			return;
		_areaDecisions.removeAll();
		// An empty queue shows a centred placeholder label instead of a blank area.
		if (_decisions.isEmpty())
			_areaDecisions.add(D20LF.L.labelCommon("No decisions are waiting.", SwingConstants.CENTER, 14));
		for (DecisionVC decision : _decisions)
			_areaDecisions.add(decision.accessView());
		_areaDecisions.revalidate();
		_areaDecisions.repaint();
	}
}
