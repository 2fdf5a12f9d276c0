/*
 * Presents an editor for one SpecialAbility and writes the user's entries back into that same
 * object. The constructor stores its collaborators and builds the body immediately, so every
 * widget field is set before any other method can run. Tumbler clicks change the ability's use
 * counts at once and echo the stored value into the matching text field. commit() copies the name,
 * both counts and the use mode from the widgets, and falls back to the stored counts when a field
 * does not parse. showError shows a message over the blockable view on a background thread.
 */
package com.calsatro.d20.common.console.creature;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.SpecialAbility;
import com.calsatro.d20.common.lf.BodyReplacer;
import com.calsatro.d20.common.lf.CanReplaceBody;
import com.calsatro.d20.common.lf.D20TextFieldWithTumbler;
import com.calsatro.d20.common.lf.D20TumblerListener;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.BlockerView;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class EditSpecialAbilityViewFX extends JComponent implements CanReplaceBody
{
	private final BlockerView _blockable;
	private final SpecialAbility _ability;
	private final EditEffectProvider _provider;

	private final ActionListener _hammer;

	private JTextField _textName;
	private D20TextFieldWithTumbler _tumblerRemain, _tumblerTotal;
	private JComboBox _comboUseMode;

	private DecisionSubBody_EditEffect _subBodyEditEffect;

	private final CanReplaceBody _replacer;
	private final boolean _isWide;

	public EditSpecialAbilityViewFX(final BlockerView blockable, final SpecialAbility ability, final EditEffectProvider provider, final ActionListener hammer, final CanReplaceBody replacer, final boolean wide)
	{
		_blockable = blockable;
		_provider = provider;
		_ability = ability;
		_hammer = hammer;
		_replacer = replacer;
		_isWide = wide;
		
		setLayout(new BorderLayout());
		add(buildContent_Body(), BorderLayout.CENTER);
	}

	public void showError(final String msg)
	{
		// A null message shows nothing.
		if (null != msg)
		{
			new ErrorMsgTask(msg);
		}
	}

	/**
	 * Displays the message through _blockable with a zero block delay, and keeps it up while
	 * work() sleeps for two seconds on the thread that startThread() begins.
	 */
	private class ErrorMsgTask extends BlockerControl
	{
		private ErrorMsgTask(final String msg)
		{
			super(ErrorMsgTask.class.getName(), msg, _blockable, false);
			setBlockDelay(0);

			startThread();
		}

		@Override
		protected void work()
		{
			try
			{
				Thread.sleep(2000);
			}
			catch (final InterruptedException ie)
			{
				// An interruption only cuts the display short and is logged, not rethrown.
				LoggingManager.warn(ErrorMsgTask.class, "Sleep interrupted", ie);
			}
		}
	}

	protected JComponent buildContent_Body()
	{
		final String[] labels = { "Effect" };
		// Column width for the name field.
		final int FF = 20;
		final JComponent[] wests = new JComponent[labels.length];
		for (int i = 0; i < labels.length; i++)
		{
			wests[i] = D20LF.L.labelCommon(labels[i]);
			PanelFactory.fixWidth(wests[i], 75);
		}

		// The name field and the uses widgets below are created here because commit() and
		// declareInitialFocus() read them, so they must exist before either is called.
		_textName = D20LF.T.field(_ability.getName(), FF);
		_textName.addActionListener(_hammer);

		_subBodyEditEffect = new DecisionSubBody_EditEffect(_provider, _replacer, _isWide, false);

		// Builds the uses widgets so commit() can read them, though they are not laid out here
		buildContent_Uses(_hammer);

		final JComponent[] contents = { _subBodyEditEffect.buildCollapsedView() };

		return D20LF.Pnl.labeled(wests, contents);
	}

	@Override
	public void substituteBody(final BodyReplacer content)
	{}

	@Override
	public void restoreBody()
	{}

	public JComponent declareInitialFocus()
	{
		return _textName;
	}

	/**
	 * Fills _tumblerRemain, _tumblerTotal and _comboUseMode from the ability's current values.
	 */
	private JComponent buildContent_Uses(final ActionListener hammer)
	{
		_tumblerRemain = new D20TextFieldWithTumbler(Short.toString(_ability.getUsesRemain()), new TumbleRemain());
		_tumblerRemain.accessTextField().addActionListener(hammer);
		_tumblerTotal = new D20TextFieldWithTumbler(Short.toString(_ability.getUsesTotal()), new TumbleTotal());
		_tumblerTotal.accessTextField().addActionListener(hammer);
		_comboUseMode = D20LF.Spcl.combo(SpecialAbility.Uses.NAMES);
		// The combo holds SpecialAbility.Uses.NAMES, so the stored use mode must be a valid index
		// into that array.
		_comboUseMode.setSelectedIndex(_ability.getUseMode());

		final JComponent box = Box.createHorizontalBox();
		box.add(_tumblerRemain);
		box.add(D20LF.L.labelCommon(" / ", 14));
		box.add(_tumblerTotal);

		final JComponent area = PanelFactory.newClearPanel(new BorderLayout(2, 0));
		area.add(box, BorderLayout.WEST);
		area.add(_comboUseMode, BorderLayout.CENTER);

		return area;
	}

	/**
	 * If the text does not parse, the field is reset to the stored value, which is returned. For
	 * example, text "abc" with a stored 3 puts "3" back and returns 3. Numbers outside the short
	 * range, such as 40000, also fail to parse and take this path.
	 */
	private short resolveUsesRemaining()
	{
		try
		{
			return Short.parseShort(_tumblerRemain.accessTextField().getText());
		}
		catch (final NumberFormatException nfe)
		{
			final short remain = _ability.getUsesRemain();
			_tumblerRemain.accessTextField().setText(Short.toString(remain));
			return remain;
		}
	}

	/**
	 * A parsed value below 1 is raised to 1 (for example "0" or "-5" becomes 1), though the field
	 * keeps the typed text. Unparseable text restores the stored total, as in
	 * resolveUsesRemaining.
	 */
	private short resolveUsesTotal()
	{
		try
		{
			short total = Short.parseShort(_tumblerTotal.accessTextField().getText());
			if (total < 1)
			{
				total = 1;
			}
			return total;
		}
		catch (final NumberFormatException nfe)
		{
			final short total = _ability.getUsesTotal();
			_tumblerTotal.accessTextField().setText(Short.toString(total));
			return total;
		}
	}

	private class TumbleRemain implements D20TumblerListener
	{
		public void recognizeTumblerDelta(final int delta)
		{
			// The delta is applied to the stored count rather than to the field text, and the sum
			// is cast to short. The field is then refreshed from getUsesRemain(), so it shows
			// whatever the setter kept.
			final int value = _ability.getUsesRemain() + delta;
			_ability.setUsesRemain((short) value);
			_tumblerRemain.accessTextField().setText(Short.toString(_ability.getUsesRemain()));
		}
	}

	private class TumbleTotal implements D20TumblerListener
	{
		public void recognizeTumblerDelta(final int delta)
		{
			int value = _ability.getUsesTotal() + delta;
			// Clamps at 1. For example, a total of 1 with delta -1 gives 0, which becomes 1.
			if (value < 1)
			{
				value = 1;
			}
			_ability.setUsesTotal((short) value);
			_tumblerTotal.accessTextField().setText(Short.toString(_ability.getUsesTotal()));
		}
	}

	/**
	 * Tumbler clicks have already written to the ability, so commit() re-reads every field, which
	 * matters for typed edits. The use mode is stored as the combo's selected index.
	 */
	public void commit() throws UserVisibleException, UserCancelledException
	{
		_ability.setName(_textName.getText().trim());
		_ability.setUsesRemain(resolveUsesRemaining());
		_ability.setUsesTotal(resolveUsesTotal());
		_ability.setUseMode((short) _comboUseMode.getSelectedIndex());
	}
}
