/*
 * Builds a tinted Swing card for one applied feature behaviour. A header carries the behaviour's
 * name, the rounds remaining and an optional cancel button, followed by its detail text and one
 * bordered box for each effect in progress. Each box can list that effect's targets as rows with
 * an actor button, a name and a remove button. Removal requests go out through the
 * AppliedFeatureEffectControl passed in; the panel does not change the effect itself. All content
 * is built once, in the constructor.
 */
package com.calsatro.d20.common.console.creature;

import com.sengent.jadvanced.layout.VerticalFlowLayout;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffectInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.effect.AppliedFeatureBehavior;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.actioncard.ActorButton;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.CreatureReference;
import com.calsatro.d20.common.lf.D20TintPanel;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public class AppliedFeatureEffectPanel extends D20TintPanel {
	private final AbstractApp _app;
	private final AppliedFeatureBehavior _effect;
	private final Action _cancelAction;
	private final AppliedFeatureEffectControl control;
	/**
	 * When false, effect boxes leave out target rows even if targets exist.
	 */
	private final boolean showTargetList;

	/**
	 * cancelAction may be null, and then the header has no cancel button; every field is set
	 * before buildContent runs, because it reads them.
	 */
	public AppliedFeatureEffectPanel(AbstractApp app, AppliedFeatureBehavior effect, Action cancelAction, final AppliedFeatureEffectControl control, boolean showTargetlist) {
		super(38);

		showTargetList=showTargetlist;

		_app = app;
		_effect = effect;
		_cancelAction = cancelAction;
		this.control = control;

		buildContent();
	}

	private void buildContent() {
		///////////
		// NAME
		///////////

		final JComponent areaNorth = PanelFactory.newClearPanel();
		// The name panel fills the centre, and the cancel button, when present, sits at the east
		// edge.
		areaNorth.add(buildContent_Name(), BorderLayout.CENTER);

		if(null != _cancelAction)
			areaNorth.add(LAF.Button.miniXInWrapper(_cancelAction), BorderLayout.EAST);

		///////////
		// DESCRIPTION (Text)
		///////////
		final JTextArea textDescription = D20LF.T.info(_effect.formatDetail(), 14);
		textDescription.setEditable(false);
		D20LF.F.goItalic(textDescription);

		///////////
		// COMBINED BOX
		///////////
		final JComponent box = Box.createVerticalBox();
		box.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));

		box.add(textDescription);

		// Each effect in progress gets its own box, in the order the behaviour returns them.
		for (final FeatureEffectInProgress effectInProgress : _effect.getFeatureBehaviorInProgress().getEffectInProgresses()) {
			box.add(buildContent_FeatureEffectBox(effectInProgress.getEffect().getFullDescription(false), effectInProgress));
		}

		///////////
		// INTEGRATE ALL COMPONENTS
		///////////
		setLayout(new BorderLayout());
		add(areaNorth, BorderLayout.NORTH);
		add(new D20LF.FixWidthPanel(box, 10), BorderLayout.SOUTH);

		setBorder(D20LF.Brdr.padded(2));
	}

	private JComponent buildContent_FeatureEffectBox(final String description, final FeatureEffectInProgress effectInProgress) {

		final JComponent mainArea = PanelFactory.newClearPanel(new VerticalFlowLayout());

		///////////
		// DESCRIPTION (Text)
		///////////
		final JTextArea textDescription = D20LF.T.info(description, 14);
		textDescription.setEditable(false);
		mainArea.add(textDescription);

		///////////
		// TARGETS
		///////////
		final JComponent area = PanelFactory.newClearPanel(new GridLayout(0, 1, 1, 1));
		area.setBorder(D20LF.Brdr.padded(2, 4, 2, 4));
		// hasTargets is checked first, so accessTargets is called only when there is something to
		// list.
		if(showTargetList && effectInProgress.hasTargets()){
			for (final AbstractCreatureInPlay mini : effectInProgress.accessTargets(_app)) {
				area.add(new TargetPanel(mini, effectInProgress));
			}
		}
		mainArea.add(area);

		mainArea.setBorder(BorderFactory.createLineBorder(Color.black));

		return mainArea;
	}

	private JComponent buildContent_Name() {

		String name = _effect.getFeatureBehaviorInProgress().getName();
		// Both the unlimited case and a count of rounds are formatted here into the text shown at
		// the east edge of the header.
		String remaining = D20LF.formatRoundsRemaining(_effect.isUnlimited(), _effect.getRoundsRemaining());

		JComponent area = new D20LF.FixWidthPanel(10);

		JLabel labelName = D20LF.L.labelCommon(name, SwingConstants.LEFT, 24);
		area.add(D20LF.F.goBold(labelName), BorderLayout.CENTER);

		JLabel labelRemaining = D20LF.L.labelCommon(remaining, SwingConstants.LEFT, 18);
		area.add(labelRemaining, BorderLayout.EAST);

		// The tooltip is set only when the app has tooltips switched on.
		if (_app.showTooltips())
			area.setToolTipText(AppliedFeatureBehavior.formatHTMLTooltip(_app, _effect));

		return area;
	}

	/**
	 * One target row; it is also the render control that its ActorButton asks for colour, image,
	 * tooltip and click handling.
	 */
	private class TargetPanel extends JComponent implements ActorButton.RenderControl {
		private final AbstractCreatureInPlay _mini;
		private final FeatureEffectInProgress effectInProgress;

		private TargetPanel(final AbstractCreatureInPlay mini, final FeatureEffectInProgress effectInProgress) {
			_mini = mini;
			this.effectInProgress = effectInProgress;

			setLayout(new BorderLayout(2, 0));

			final JLabel labelName = D20LF.L.labelCommon(mini.getName(), SwingConstants.LEFT, 18);
			// The button is made square at the name label's preferred height so that it lines up
			// with the text.
			final int h = labelName.getPreferredSize().height;

			final ActorButton actorButton = new ActorButton(_app, this);
			actorButton.setPreferredSize(new Dimension(h, h));
			add(actorButton, BorderLayout.WEST);
			add(labelName, BorderLayout.CENTER);

			add(LAF.Button.miniXInWrapper(new CancelTargetAction()), BorderLayout.EAST);
		}

		@Override
		public Color defineColor() {
			return CreatureReference.defineColor(_mini.getTemplate());
		}

		@Override
		public Image defineImage() {
			return CreatureReference.img(_app.accessImageProvider(), _mini.getTemplate());
		}

		@Override
		public void recognizeClick() {
			// A click on the actor button hands this creature to the app's demand handling.
			_app.recognizeDemand(_mini);
		}

		@Override
		public String defineTooltip(final AbstractApp app) {
			return _mini.declareTooltip(app);
		}

		/**
		 * Asks the control to drop only this creature from this effect in progress, as its tooltip
		 * says.
		 */
		private class CancelTargetAction extends AbstractAction {
			private CancelTargetAction() {
				putValue(Action.SHORT_DESCRIPTION, "Cancel " + _mini.getName() + " as a target of this Effect.  The Effect itself and any other targets will remain");
			}

			@Override
			public void actionPerformed(final ActionEvent e) {
				control.cancelFeatureEffectTarget(effectInProgress, _mini);
			}
		}
	}

	/**
	 * Callbacks the panel uses to request changes, with the removal itself left to the
	 * implementor; this panel calls only cancelFeatureEffectTarget.
	 */
	public interface AppliedFeatureEffectControl {

		void cancelFeatureEffectTarget(FeatureEffectInProgress effect, AbstractCreatureInPlay mini);

		void cancelWholeFeature(AppliedFeatureBehavior _effect, AbstractCreatureInPlay _mini);
	}
}
