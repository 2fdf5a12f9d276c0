/*
 * Toggle-button row showing one attack's damage: the final damage (marked with '*' when it differs
 * from the raw roll), the dice, damage qualities, natural damage and target DR. The labels are
 * laid out absolutely in a left column and a right column. assignDamage fills the labels and
 * tooltip, and a null damage empties the row and disables it. Clicking the final number opens a
 * popup that overrides the final damage, and toggling the row sets the damage's enabled flag.
 */
package com.calsatro.d20.dm.actioncard;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.actioncard.CardRow_ToggleButton;
import com.calsatro.d20.common.creature.CreatureDamageReduction;
import com.calsatro.d20.common.creature.attack.CreatureAttackDamage;
import com.calsatro.d20.common.lf.D20PopupGump;
import com.calsatro.d20.common.lf.D20TextFieldWithTumbler;
import com.calsatro.d20.common.lf.D20TumblerListener;
import com.calsatro.lf.HTMLTooltip;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.event.ButtonMimicAdapter;
import com.sengent.jadvanced.layout.AbsoluteLayout;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class CardRow_AttackDamage extends CardRow_ToggleButton {

	/**
	 * Share of the width given to the left column; a 300-pixel row puts the split at x = 96.
	 */
	private static final double BOUNDARY_RATIO = 0.32;

	private final AbstractApp _app;

	private final JLabel _labelFinalDamage, _labelDice, _labelDamageType, _labelNaturalDamage, _labelDR;
	
	/**
	 * A null value marks the row as vacant, which clears the labels and disables the toggle.
	 */
	private CreatureAttackDamage _damage;
	private CreatureDamageReduction _DR;

	public CardRow_AttackDamage(final AbstractApp app) {
		super();
		_app = app;

		_labelFinalDamage = label(true, 32);
		// The hand cursor signals that the number can be clicked to open the override popup.
		_labelFinalDamage.setCursor(new Cursor(Cursor.HAND_CURSOR));
		new ButtonMimicAdapter(_labelFinalDamage, new FudgeDamageAction());

		_labelDice = label(true, 20);

		_labelDamageType = label(false, 18);
		_labelNaturalDamage = label(false, 18);
		_labelDR = label(false, 18);

		setLayout(new AbsoluteLayout());
		add(_labelFinalDamage);
		add(_labelDice);
		add(_labelDamageType);
		add(_labelNaturalDamage);
		add(_labelDR);

		addActionListener(new SelectAction());
	}

	private class FudgeDamageAction extends AbstractAction {
		@Override
		public void actionPerformed(ActionEvent ae) {
			// The popup reads _damage through fallback, so it is only opened while damage is
			// assigned.
			if (!CardRow_AttackDamage.this.isVacant())
				new FudgeDamagePopup().showWindow(_app,
						CardRow_AttackDamage.this._labelFinalDamage);
		}
	}

	private class FudgeDamagePopup extends D20PopupGump implements
			D20TumblerListener {
		private final D20TextFieldWithTumbler _tumbler;

		private FudgeDamagePopup() {
			_tumbler = new D20TextFieldWithTumbler(
					Integer.toString(fallback()), this);
			_tumbler.accessTextField().addActionListener(useClickOK_ActionListener());
		}

		private int fallback() {
			return _damage.getRawDamage();
		}

		@Override
		protected JComponent declareInitialFocus() {
			return this._tumbler;
		}

		@Override
		protected JComponent buildContent() {
			final JComponent area = D20LF.Pnl.labeled("Final Damage", this._tumbler);
			area.setBorder(D20LF.Brdr.padded(4));
			return area;
		}

		@Override
		protected void commit() throws UserVisibleException {
			// The label is refreshed afterwards, so an override that differs from the raw damage
			// gains its '*'.
			_damage.assignFinalDamage(this._tumbler.resolveValue(fallback()));
			updateFinalDamage(true);
		}

		@Override
		public void recognizeTumblerDelta(int delta) {
			// The delta is applied to the current resolved value, so text "7" with delta -1
			// becomes "6".
			_tumbler.accessTextField().setText(
					Integer.toString(this._tumbler.resolveValue(fallback()) + delta));
		}
	}

	@Override
	public void doLayout() {
		// Example for a 300x60 row: x=96, cY=30, gap=6. Final damage sits at (0,6,96,30) and dice
		// at (0,33,96,30). With w=204, halfW=102 and h=24, qualities sit at (96,6,204,24), natural
		// damage at (96,30,102,24) and DR at (198,30,102,24).
		final Dimension size = getSize();
		final int x = (int) (size.width * BOUNDARY_RATIO);
		final int cY = size.height / 2;
		final int gap = size.height / 10;

		_labelFinalDamage.setBounds(0, gap, x, cY);
		_labelDice.setBounds(0, cY + gap / 2, x, cY);

		final int w = size.width - x;
		final int halfW = w / 2;
		final int h = (size.height - gap * 2) / 2;
		_labelDamageType.setBounds(x, gap, w, h);
		_labelNaturalDamage.setBounds(x, gap + h, halfW, h);
		_labelDR.setBounds(x + halfW, gap + h, halfW, h);
	}

	private static JLabel label(final boolean center, final int fontSize) {
		final JLabel label = D20LF.L.labelCommon("", center ? JLabel.CENTER : JLabel.LEFT, fontSize);
		label.setFocusable(false);
		return label;
	}

	private boolean hasDR() {
		return null != _DR;
	}
	
	/**
	 * A null damage clears the whole row. A null DR clears only the DR label and leaves it out of
	 * the tooltip.
	 */
	public void assignDamage(final CreatureAttackDamage damage, final CreatureDamageReduction DR) {
		this._damage = damage;
		this._DR = DR;

		// visible flag
		final boolean visible = null != _damage;

		// final dmg
		updateFinalDamage(visible);

		_labelDice.setText(visible ? _damage.getDice().toString() : "");

		final HTMLTooltip tooltip = new HTMLTooltip();

		// damage qual
		if (visible) {
			final String qualities = _damage.formatQualities();
			_labelDamageType.setText(qualities);
			
			tooltip.append("Attack Qualities: ").bold(qualities);
		} else {
			_labelDamageType.setText("");
		}

		// nat dmg
		_labelNaturalDamage.setText(visible ? ("natural " + _damage.getRawDamage()) : "");
		// :: tooltip requires no further work

		// target DR
		if (visible && hasDR()) {
			// text
			final String dr = _DR.formatDR();
			_labelDR.setText(dr);

			// tooltip
			tooltip.br().append("Target DR: ").bold(dr);
		} else {
			_labelDR.setText("");
		}
		
		// select flag
		setSelected(!isVacant());
		// Selection and enablement both follow vacancy, so newly assigned damage starts selected
		// and a vacant row cannot be toggled.
		setEnabled(!isVacant());

		// assign tooltip
		if (visible)
			setToolTipText(tooltip.toString());
	}

	private void updateFinalDamage(final boolean visible) {
		if (visible) {
			final int finalDamage = _damage.accessFinalDamage();

			final StringBuilder msg = new StringBuilder(Integer.toString(finalDamage));

			// A fudged value is marked, so raw 8 with final 4 shows "4*".
			if (finalDamage != _damage.getRawDamage()) {
				msg.append('*');
			}

			_labelFinalDamage.setText(msg.toString());
		} else {
			_labelFinalDamage.setText("");
		}
	}
	
	@Override
	protected boolean isAnythingSelected() {
		return isSelected();
	}

	@Override
	protected boolean isVacant() {
		return null == _damage;
	}

	private class SelectAction implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			// No null check is made here; the row is disabled whenever _damage is null.
			_damage.assignEnabled(isSelected());
		}
	}
}
