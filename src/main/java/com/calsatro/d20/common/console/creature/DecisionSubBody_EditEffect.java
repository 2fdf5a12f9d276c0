/*
 * A decision sub-body that edits a special ability's or spell's effect through an
 * EditEffectProvider. buildSubBody builds the four editor tabs once over a working copy of the
 * provider's modifiers, plus a duration field unless it was turned off. demand reloads the copy
 * and the field before each opening. commit lets each view write into the copy and hands it to the
 * provider. It also stores the duration, switching the template to rounds when needed. The
 * collapsed view summarises the provider's current modifiers.
 */
package com.calsatro.d20.common.console.creature;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.decision.DecisionVCSubBody;
import com.calsatro.d20.common.game.effect.EffectModifiers;
import com.calsatro.d20.common.game.effect.EffectModifiersFormatter;
import com.calsatro.d20.common.game.effect.view.CreateEffectView_ACModifiers;
import com.calsatro.d20.common.game.effect.view.CreateEffectView_Abstract;
import com.calsatro.d20.common.game.effect.view.CreateEffectView_AbilityModifiers;
import com.calsatro.d20.common.game.effect.view.CreateEffectView_AttackModifiers;
import com.calsatro.d20.common.game.effect.view.CreateEffectView_Description;
import com.calsatro.d20.common.game.spell.SpellEffectTemplate;
import com.calsatro.d20.common.lf.CanReplaceBody;
import com.calsatro.d20.common.lf.D20TextFieldWithTumbler;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

/**
 * Edits the effect of a special ability or spell: its description and modifiers, one tab each,
 * and its duration in rounds where it is shown. The edits are made on a copy of the modifiers,
 * which the provider takes on commit; Delete resets the effect to the default.
 */
public class DecisionSubBody_EditEffect extends DecisionVCSubBody {

	private final EditEffectProvider _provider;

	/**
	 * Passed to every view as it is built.
	 */
	private final boolean _isWide;

	private final boolean _showDuration;

	/**
	 * Null until buildSubBody runs; demand and commit do nothing to the views before then.
	 */
	private CreateEffectView_Abstract[] _views;

	/**
	 * The copy the views edit; the provider's modifiers change only on commit.
	 */
	private EffectModifiers _working;

	/**
	 * Stays null when the duration is not shown, so demand and commit skip it.
	 */
	private D20TextFieldWithTumbler _tumblerDuration;

	public DecisionSubBody_EditEffect(EditEffectProvider provider, CanReplaceBody replacer, boolean wide) {
		// Shows the duration by default.
		this(provider, replacer, wide, true);
	}

	/**
	 * @param showDuration
	 *            whether the duration is edited here too
	 */
	public DecisionSubBody_EditEffect(EditEffectProvider provider, CanReplaceBody replacer, boolean wide, boolean showDuration) {
		super(provider.provideDecision(), replacer);
		_provider = provider;
		_isWide = wide;
		_showDuration = showDuration;
	}

	@Override
	protected String defineTitle() {
		return "Effect";
	}

	@Override
	protected JComponent buildSubBody() {
		// Taken here and again in demand and after commit, so each editing session starts from the
		// provider's current modifiers.
		_working = _provider.copyEffectModifiers();
		// The tabs appear in this order: description, ability, armor class, attack modifiers.
		_views = new CreateEffectView_Abstract[] { new CreateEffectView_Description(), new CreateEffectView_AbilityModifiers(),
				new CreateEffectView_ACModifiers(_provider.accessApp()), new CreateEffectView_AttackModifiers() };

		JTabbedPane tabs = D20LF.Spcl.tabs();
		for (CreateEffectView_Abstract view : _views)
			tabs.addTab(view.formatName(), view.initialize(_provider.accessApp(), _working, _isWide));

		JComponent area = PanelFactory.newClearPanel(new BorderLayout(0, 2));
		area.add(tabs, BorderLayout.CENTER);
		if (_showDuration) {
			// Starts from the effect's current duration and steps by 1.
			_tumblerDuration = new D20TextFieldWithTumbler(D20LF.T.fieldAnyInt(Integer.toString(_provider.accessEffect().getDuration()), 14), 1);
			JComponent areaDuration = PanelFactory.newClearPanel(new BorderLayout(4, 0));
			areaDuration.add(D20LF.L.labelCommon("Duration", SwingConstants.LEFT, 14), BorderLayout.WEST);
			areaDuration.add(_tumblerDuration, BorderLayout.CENTER);
			area.add(areaDuration, BorderLayout.SOUTH);
		}
		return area;
	}

	/**
	 * Each opening starts from the provider's modifiers as they now are.
	 */
	@Override
	public void demand() {
		// The first opening builds the views from a fresh copy, so there is nothing to reload yet.
		if (null == _views)
			return;
		_working = _provider.copyEffectModifiers();
		for (CreateEffectView_Abstract view : _views)
			view.conformTo(_working);
		if (null != _tumblerDuration)
			_tumblerDuration.setText(Integer.toString(_provider.accessEffect().getDuration()));
	}

	@Override
	public void commit() throws UserVisibleException, UserCancelledException {
		if (null != _views) {
			for (CreateEffectView_Abstract view : _views)
				view.commit(_working);
			_provider.assignEffectModifiers(_working);
			// A new working copy, so further edits do not reach the modifiers just handed over.
			_working = _provider.copyEffectModifiers();
			if (null != _tumblerDuration) {
				SpellEffectTemplate effect = _provider.accessEffect();
				// Falls back to the current duration when the field cannot be read.
				effect.setDuration(_tumblerDuration.resolveValue(effect.getDuration()));
				// the duration is edited in rounds; an instant template would count it as none
				if (effect.getDuration() > 0 && effect.accessDurationInRounds() == 0)
					effect.setDurationMode("Rounds");
			}
		}
		// The summary is updated even when the views were never built.
		updateCollapsedView();
	}

	@Override
	protected void delete() {
		// Delete goes to the provider's reset instead of clearing the working copy.
		_provider.resetEffect();
	}

	/**
	 * The modifiers in short, or a prompt when there are none.
	 */
	@Override
	protected JComponent accessCollapsedView() {
		String msg = "";
		// The summary reads the provider's modifiers, not the working copy, so it shows what was
		// committed.
		EffectModifiers modifiers = _provider.accessEffectModifiers();
		if (null != modifiers) {
			String formatted = new EffectModifiersFormatter(modifiers).formatEffectModifiers(_provider.accessApp());
			// The formatted modifiers come first; a null result counts as empty.
			msg = null == formatted ? "" : formatted.trim();
			if (msg.length() == 0 && null != modifiers.getDescription())
				msg = modifiers.getDescription().trim();
		}
		if (msg.length() == 0)
			msg = "click to edit effect";

		JLabel label = D20LF.L.labelCommon(msg, SwingConstants.LEFT, 14);
		label.setBorder(D20LF.Brdr.padded(0, 2, 0, 2));
		// Holds the label at a fixed width so long text does not widen the decision; the tooltip
		// carries the full text.
		PanelFactory.fixWidth(label, 10);
		label.setToolTipText(msg);
		return label;
	}
}
