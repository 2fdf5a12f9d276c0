/*
 * Builds a panel with an integer field and a tumbler for a modifier's value and, when the type is
 * shown, a combo box of effect types. It then moves values between that panel and the
 * EffectScoreModifier it holds. buildContent_Initial creates the widgets; before it runs, commit
 * and the view part of conformTo do nothing. The combo's index is the type number, so its list is
 * built from EffectConstants.TYPES in index order.
 */
package com.calsatro.d20.common.game.effect.view;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.effect.EffectConstants;
import com.calsatro.d20.common.game.effect.EffectModifiersFormatter;
import com.calsatro.d20.common.game.effect.EffectScoreModifier;
import com.calsatro.d20.common.lf.D20TextFieldWithTumbler;
import com.calsatro.d20.common.lf.mvc.D20AbstractMVC;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Edits one modifier of an effect: its value with a tumbler and, where the kind of bonus matters,
 * its type. Edits reach the modifier on commit.
 */
public class EffectScoreModifierVC extends D20AbstractMVC {

	private EffectScoreModifier _modifier;

	private final boolean _showType;

	private D20TextFieldWithTumbler _tumbler;

	private JComboBox<String> _comboType;

	public EffectScoreModifierVC(EffectScoreModifier modifier) {
		this(modifier, true);
	}

	/**
	 * @param showType
	 *            whether the type of the bonus may be chosen; without, the modifier keeps its type
	 */
	public EffectScoreModifierVC(EffectScoreModifier modifier, boolean showType) {
		_modifier = modifier;
		_showType = showType;
	}

	@Override
	protected JComponent buildContent_Initial() {
		// The field starts from the held modifier's value at build time, so a modifier swapped in
		// earlier by conformTo is the one shown.
		_tumbler = new D20TextFieldWithTumbler(D20LF.T.fieldAnyInt(Integer.toString(_modifier.getModifier()), 14), 1);

		JComponent area = PanelFactory.newClearPanel(new BorderLayout(2, 0));
		area.add(_tumbler, BorderLayout.WEST);
		if (_showType) {
			String[] types = new String[EffectConstants.TYPES.length];
			for (int i = 0; i < types.length; i++)
				types[i] = EffectModifiersFormatter.formatEffectType(i);
			_comboType = D20LF.Spcl.combo(types);
			// The stored type is clamped into the list's range; with 10 types, a type of -1
			// selects index 0 and a type of 12 selects index 9.
			_comboType.setSelectedIndex(Math.max(0, Math.min(types.length - 1, _modifier.getType())));
			area.add(_comboType, BorderLayout.CENTER);
		}
		return area;
	}

	/**
	 * Writes the value, or keeps the old one when the text is no number, and the type.
	 */
	public void commit() {
		if (null == _tumbler)
			return;
		_modifier.setModifier(_tumbler.resolveValue(_modifier.getModifier()));
		// The combo exists only when showType was true, so otherwise the modifier's type is left
		// as it was.
		if (null != _comboType)
			_modifier.setType(_comboType.getSelectedIndex());
	}

	/**
	 * Takes up the modifier, which later commits then write to, and shows its value and type.
	 */
	public void conformTo(EffectScoreModifier modifier) {
		// The held modifier is replaced even before the widgets exist, so a later build shows it
		// and later commits write to it.
		_modifier = modifier;
		if (null == _tumbler)
			return;
		_tumbler.setText(Integer.toString(modifier.getModifier()));
		if (null != _comboType)
			_comboType.setSelectedIndex(Math.max(0, Math.min(_comboType.getItemCount() - 1, modifier.getType())));
	}

	public EffectScoreModifier accessModifier() {
		return _modifier;
	}
}
