/*
 * Collects the creatures chosen as targets for a decision. initialize subscribes to the app's
 * declare-target broadcaster and, when there is a map view, installs a targeting instrument. Each
 * creature target declared after that arrives in recognizeDeclareTarget and gets a row, and a
 * row's X button drops its target again. cleanup undoes initialize by unsubscribing and dismissing
 * the instrument. Every change to the list, once the view is built, rebuilds the rows and notifies
 * the change listeners.
 */
package com.calsatro.d20.common.decision.game;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.view.CreatureStatusView;
import com.calsatro.d20.common.decision.DecisionLAF;
import com.calsatro.d20.common.decision.DemandCreatureAction;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.lf.mvc.D20AbstractMVC;
import com.calsatro.d20.common.map.instrument.MapInstrument_TargetCell;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.common.target.DeclareTargetListener;
import com.calsatro.d20.common.target.Target_Abstract;
import com.calsatro.d20.common.target.Target_CreatureInPlay;
import com.sengent.jadvanced.event.ButtonMimicAdapter;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.ScrollPaneConstants;

/**
 * The creatures chosen as targets, one row each with a button to drop it. While initialized, the
 * map is in targeting mode and every creature declared there is added once.
 */
public class TargetCreaturesView extends D20AbstractMVC implements DeclareTargetListener {

	private final AbstractApp _app;

	/**
	 * Kept in arrival order, with at most one entry for each UIN.
	 */
	private final List<Target_CreatureInPlay> _targets = new ArrayList<Target_CreatureInPlay>();

	private JComponent _contentTargets;

	/**
	 * Non-null only between initialize and cleanup, and only when a map view existed at
	 * initialize.
	 */
	private MapInstrument_TargetCell _instrument;

	public TargetCreaturesView(AbstractApp app) {
		_app = app;
	}

	@Override
	protected JComponent buildContent_Initial() {
		_contentTargets = PanelFactory.newClearPanel(new GridLayout(0, 1, 0, 2));
		_contentTargets.setBorder(D20LF.Brdr.padded(4));
		// Targets added before the view was built get their rows here.
		fillTargets();

		JPanel area = LAF.Area.Background.one();
		area.add(LAF.Area.sPane(PanelFactory.newHuggingPanelN(_contentTargets), ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER), BorderLayout.CENTER);
		area.add(D20LF.L.labelCommon("Click creatures on the map to target them.", SwingConstants.LEFT, 12), BorderLayout.SOUTH);
		return area;
	}

	/**
	 * Listens for targets declared on the map and puts the map in targeting mode.
	 */
	public void initialize() {
		// Removing before adding means a repeated initialize still leaves a single registration,
		// so each declaration is delivered once.
		_app.accessBroadcaster_DeclareTarget().removeListener(this);
		_app.accessBroadcaster_DeclareTarget().addListener(this);
		if (null != _app.accessMapView()) {
			_instrument = new MapInstrument_TargetCell(_app.accessMapView());
			_app.accessMapConsoleView().assignInstrument(_instrument);
		}
	}

	/**
	 * Stops listening and gives the map its usual instrument back.
	 */
	public void cleanup() {
		_app.accessBroadcaster_DeclareTarget().removeListener(this);
		if (null != _instrument) {
			// Only this instrument is dismissed. Clearing the field makes a second cleanup skip
			// this step.
			_app.accessMapConsoleView().dismissCurrentInstrument(_instrument);
			_instrument = null;
		}
	}

	/**
	 * Adds a declared creature that is not a target yet; other kinds of target are passed over.
	 */
	@Override
	public void recognizeDeclareTarget(Target_Abstract target) {
		if (!(target instanceof Target_CreatureInPlay))
			return;
		Target_CreatureInPlay creatureTarget = (Target_CreatureInPlay) target;
		// A creature already targeted, matched by UIN, is ignored, so declaring it twice on the
		// map adds it once.
		for (Target_CreatureInPlay known : _targets)
			if (known.getUIN() == creatureTarget.getUIN())
				return;
		_targets.add(creatureTarget);
		refresh();
	}

	@Override
	public void recognizeTemplatePlaced(MapTemplate template) {
		// creatures are chosen one by one here
	}

	public List<Target_Abstract> accessTargets() {
		// A copy typed as the wider Target_Abstract list, so callers cannot change _targets
		// through it.
		return new ArrayList<Target_Abstract>(_targets);
	}

	public void clearTargets() {
		_targets.clear();
		refresh();
	}

	private void refresh() {
		// Before the view is built, the list still changes, but no rows are drawn and no change
		// listeners are notified.
		if (null == _contentTargets)
			return;
		_contentTargets.removeAll();
		fillTargets();
		_contentTargets.revalidate();
		_contentTargets.repaint();
		notifyChangeListeners();
	}

	private void fillTargets() {
		for (Target_CreatureInPlay target : _targets) {
			AbstractCreatureInPlay creature = target.accessTarget();
			// A target whose creature is null stays in _targets and in accessTargets, but gets no
			// row.
			if (null != creature)
				_contentTargets.add(new TargetContent(target, creature));
		}
	}

	/**
	 * One target: its status, its name and a button to drop it.
	 */
	private class TargetContent extends JPanel {
		private static final long serialVersionUID = 1L;

		private TargetContent(final Target_CreatureInPlay target, AbstractCreatureInPlay creature) {
			CreatureStatusView statusView = new CreatureStatusView(_app, creature, false);
			statusView.setPreferredSize(new Dimension(32, 32));
			// Clicking the status picture brings the creature to the user's attention through the
			// app.
			new ButtonMimicAdapter(statusView, new DemandCreatureAction(_app, creature));

			JLabel labelName = D20LF.L.labelCommon(creature.getName(), SwingConstants.LEFT, 20);
			PanelFactory.fixWidth(labelName, 10);
			if (_app.showTooltips())
				labelName.setToolTipText(creature.declareTooltip(_app));

			setBackground(DecisionLAF.C.SUBTLE_BOX);
			setBorder(D20LF.Brdr.padded(2));
			setLayout(new BorderLayout(4, 0));
			add(statusView, BorderLayout.WEST);
			add(labelName, BorderLayout.CENTER);
			add(LAF.Button.miniXInWrapper(new AbstractAction() {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent ae) {
					// Removes this row's own target object, then rebuilds every row.
					_targets.remove(target);
					refresh();
				}
			}), BorderLayout.EAST);
		}
	}
}
