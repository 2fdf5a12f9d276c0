/*
 * Builds a tinted panel for one effect in play. The header holds the name, the rounds remaining
 * and, when a cancel action is given, a small close button. Below it sit the italic description,
 * any detail text and, when an EffectControl supplies targets, one row per target creature. Each
 * target row has a creature button that passes the creature to the app, and a cancel button that
 * asks the control to drop only that target. All content is built once, from the constructor.
 */
package com.calsatro.d20.common.console.creature;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.actioncard.ActorButton;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.CreatureReference;
import com.calsatro.d20.common.game.GenericEffectModel;
import com.calsatro.d20.common.game.PublicEffectInPlay;
import com.calsatro.d20.common.lf.D20TintPanel;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

public final class EffectInPlayPanel extends D20TintPanel
{
	private final AbstractApp _app;
	private final GenericEffectModel _effect;
	private final Action _cancelAction;
	private final EffectControl _perMiniControl;

	public EffectInPlayPanel(final AbstractApp app, final GenericEffectModel effect, final Action cancelAction, final EffectControl control)
	{
		super(38);
		_app = app;
		_effect = effect;
		_cancelAction = cancelAction;
		_perMiniControl = control;
		buildContent();
	}

	private void buildContent()
	{
		final JComponent areaNorth = PanelFactory.newClearPanel();

		areaNorth.add(buildContent_Name(), BorderLayout.CENTER);
		// Without a cancel action the header shows only the name and the rounds remaining.
		if (null != _cancelAction)
		{
			areaNorth.add(LAF.Button.miniXInWrapper(_cancelAction), BorderLayout.EAST);
		}

		final JTextArea textDescription = D20LF.T.info(_effect.getEffectModifiers().getDescription(), 14);
		textDescription.setEditable(false);
		D20LF.F.goItalic(textDescription);

		final JComponent box = Box.createVerticalBox();
		box.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
		box.add(textDescription);
		final String detail = _effect.formatDetail(_app);
		// An empty detail string adds no second text area.
		if (detail.length() > 0)
		{
			final JTextArea textDetail = D20LF.T.info(detail, 14);
			textDetail.setEditable(false);
			box.add(textDetail);
		}
		// The target list appears only when a control is given and it returns a non-null
		// collection. An empty collection yields an empty grid.
		if (null != _perMiniControl)
		{
			final Collection<AbstractCreatureInPlay> targets = _perMiniControl.defineEffectTargets(_effect);
			if (null != targets)
			{
				box.add(buildContent_Targets(targets));
			}
		}

		setLayout(new BorderLayout());
		add(areaNorth, BorderLayout.NORTH);
		add(new D20LF.FixWidthPanel(box, 10), BorderLayout.SOUTH);
		setBorder(D20LF.Brdr.padded(2));
	}

	private JComponent buildContent_Targets(final Collection<AbstractCreatureInPlay> targets)
	{
		// Zero rows and one column, so the grid grows one row per target.
		final JComponent area = PanelFactory.newClearPanel(new GridLayout(0, 1, 1, 1));

		area.setBorder(D20LF.Brdr.padded(2, 4, 2, 4));
		for (final AbstractCreatureInPlay mini : targets)
		{
			area.add(new TargetPanel(mini));
		}

		return area;
	}

	private class TargetPanel extends JComponent implements ActorButton.RenderControl
	{
		private final AbstractCreatureInPlay _mini;

		private TargetPanel(final AbstractCreatureInPlay mini)
		{
			_mini = mini;
			setLayout(new BorderLayout(2, 0));
			final JLabel labelName = D20LF.L.labelCommon(mini.getName(), SwingConstants.LEFT, 18);
			final int h = labelName.getPreferredSize().height;
			final ActorButton actorButton = new ActorButton(_app, this);
			// Makes the creature button a square as tall as the name label.
			actorButton.setPreferredSize(new Dimension(h, h));
			add(actorButton, BorderLayout.WEST);
			add(labelName, BorderLayout.CENTER);
			add(LAF.Button.miniXInWrapper(new CancelTargetAction()), BorderLayout.EAST);
		}

		private class CancelTargetAction extends AbstractAction
		{
			private CancelTargetAction()
			{
				putValue(SHORT_DESCRIPTION, "Cancel " + _mini.getName() + " as a target of this Effect.  The Effect itself and any other targets will remain");
			}

			public void actionPerformed(final ActionEvent e)
			{
				// Reached only through buildContent_Targets, which runs only when _perMiniControl
				// is non-null.
				_perMiniControl.cancelEffectTarget(_effect, _mini);
			}
		}

		public Color defineColor()
		{
			return CreatureReference.defineColor(_mini.getTemplate());
		}

		public Image defineImage()
		{
			return CreatureReference.img(_app.accessImageProvider(), _mini.getTemplate());
		}

		/**
		 * A click on the creature button hands this target creature to the app.
		 */
		public void recognizeClick()
		{
			_app.recognizeDemand(_mini);
		}

		public String defineTooltip(final AbstractApp app)
		{
			return _mini.declareTooltip(app);
		}
	}

	/**
	 * Returning null from defineEffectTargets hides the target section entirely.
	 */
	public static interface EffectControl
	{
		public Collection<AbstractCreatureInPlay> defineEffectTargets(GenericEffectModel modifiers);

		public void cancelEffectTarget(GenericEffectModel modifiers, AbstractCreatureInPlay mini);
	}

	private JComponent buildContent_Name()
	{
		final String name = _effect.getName();
		// Passes both the unlimited flag and the round count, so the label can show either case.
		final String remaining = D20LF.formatRoundsRemaining(_effect.isUnlimited(), _effect.getRoundsRemaining());

		final JComponent area = new D20LF.FixWidthPanel(10);

		area.add(D20LF.F.goBold(D20LF.L.labelCommon(name, SwingConstants.LEFT, 24)), BorderLayout.CENTER);
		area.add(D20LF.L.labelCommon(remaining, SwingConstants.LEFT, 18), BorderLayout.EAST);

		// The HTML tooltip is set only when the app has tooltips turned on.
		if (_app.showTooltips())
		{
			area.setToolTipText(PublicEffectInPlay.formatHTMLTooltip(_app, _effect));
		}

		return area;
	}
}
