/*
 * Provides the Swing form for a SpecialAbility's name, remaining and total uses, use mode and
 * effect. The tumbler arrows change the ability at once and rewrite their text fields. Typed text
 * is only read at commit, where an unparseable entry falls back to the ability's current value.
 * Pressing Enter in any of the three text fields fires the caller's hammer listener. showError
 * flashes a message on the blocker while a background task pauses for two seconds.
 */
package com.calsatro.d20.common.console.creature;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.SpecialAbility;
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

public class EditSpecialAbilityView extends JComponent {
    private final BlockerView _blockable;
    private final SpecialAbility _ability;
    private final EditEffectProvider _provider;
    /**
     * Caller-supplied listener attached to the name field and to both count fields, so Enter in
     * any of them fires it.
     */
    private final ActionListener _hammer;
    private JTextField         _textName;
    private D20TextFieldWithTumbler _tumblerRemain;
    private D20TextFieldWithTumbler _tumblerTotal;
    private JComboBox _comboUseMode;
    private DecisionSubBody_EditEffect _subBodyEditEffect;
    private final CanReplaceBody _replacer;
	private final boolean _isWide;

    public EditSpecialAbilityView(BlockerView blockable, SpecialAbility ability, EditEffectProvider provider, ActionListener hammer, CanReplaceBody replacer, boolean wide) {
        _blockable = blockable;
        _provider = provider;
        _ability = ability;
        _hammer = hammer;
        _replacer = replacer;
        _isWide = wide;

		setLayout(new BorderLayout());
        add(buildContent_Body(), BorderLayout.CENTER);
	}

    public void showError(String msg) {
        if (null != msg) {
            // The task starts its own thread in its constructor, so no reference needs to be kept.
            new ErrorMsgTask(msg);
        }
    }

    private class ErrorMsgTask extends BlockerControl {
        private ErrorMsgTask(String msg) {
            super(ErrorMsgTask.class.getName(), msg, _blockable, false);
            // A zero delay makes the block appear at once instead of after a wait.
            setBlockDelay(0);
            startThread();
        }

        @Override
        protected void work() {
            try {
                // The work is only this 2000 ms pause, so the task lasts about two seconds; an
                // interrupt is logged and the task ends early.
                Thread.sleep(2000);
            } catch (InterruptedException ie) {
                LoggingManager.warn(ErrorMsgTask.class, "Sleep interrupted", ie);
            }
        }
    }

    protected JComponent buildContent_Body() {
        String[] labels = {"name", "amount", "effect"};
        // The name field is 20 columns wide.
        int FF = 20;
        JComponent[] wests = new JComponent[labels.length];
        for (int i = 0; i < labels.length; i++) {
            wests[i] = D20LF.L.labelCommon(labels[i]);
            PanelFactory.fixWidth(wests[i], 75);
        }

        _textName = D20LF.T.field(_ability.getName(), FF);
        _textName.addActionListener(_hammer);

		_subBodyEditEffect = new DecisionSubBody_EditEffect(_provider, _replacer, _isWide);

        JComponent[] contents = {_textName, buildContent_Uses(_hammer), _subBodyEditEffect.buildCollapsedView()};

        // build the content panel
        return D20LF.Pnl.labeled(wests, contents);
    }

    public JComponent declareInitialFocus() {
        return _textName;
    }

    private JComponent buildContent_Uses(ActionListener hammer) {
        // Both counts start from the ability's stored values, formatted as decimal shorts.
        _tumblerRemain = new D20TextFieldWithTumbler(Short.toString(_ability.getUsesRemain()), new TumbleRemain());
        _tumblerRemain.accessTextField().addActionListener(hammer);

        _tumblerTotal = new D20TextFieldWithTumbler(Short.toString(_ability.getUsesTotal()), new TumbleTotal());
        _tumblerTotal.accessTextField().addActionListener(hammer);

        _comboUseMode = D20LF.Spcl.combo(SpecialAbility.Uses.NAMES);
        // The selected index is used as the mode code, so the order of NAMES must match the mode
        // values.
        _comboUseMode.setSelectedIndex(_ability.getUseMode());

        //build the tumbling area
        JComponent box = Box.createHorizontalBox();
        box.add(_tumblerRemain);
        box.add(D20LF.L.labelCommon(" / ", 14));
        box.add(_tumblerTotal);

        JComponent area = PanelFactory.newClearPanel(new BorderLayout(2, 0));
        area.add(box, BorderLayout.WEST);
        area.add(_comboUseMode, BorderLayout.CENTER);
        return area;
    }

    /**
     * Text that does not parse, such as "abc", reverts to the stored count and rewrites the field;
     * unlike the total, a parsed value has no lower bound.
     */
    private short resolveUsesRemaining() {
        short remain;
        try {
            remain = Short.parseShort(_tumblerRemain.accessTextField().getText());
        } catch (NumberFormatException nfe) {
            remain = _ability.getUsesRemain();
            _tumblerRemain.accessTextField().setText(Short.toString(remain));
        }
        return remain;
    }

    /**
     * A parsed total below 1 becomes 1, so "0" or "-3" commits as 1, though the field keeps
     * showing what was typed.
     */
    private short resolveUsesTotal() {
        short total;
        try {
            total = Short.parseShort(_tumblerTotal.accessTextField().getText());
            if(total < 1)
                total = 1;
        } catch (NumberFormatException nfe) {
            total = _ability.getUsesTotal();
            _tumblerTotal.accessTextField().setText(Short.toString(total));
        }
        return total;
    }

    private class TumbleRemain implements D20TumblerListener {

        @Override
        public void recognizeTumblerDelta(int delta) {
            // The delta is added to the stored value, not to the field text, so uncommitted typing
            // is overwritten by the next tumble.
            int value = _ability.getUsesRemain() + delta;
            _ability.setUsesRemain((short)value);
            _tumblerRemain.accessTextField().setText(Short.toString(_ability.getUsesRemain()));
        }
    }

    private class TumbleTotal implements D20TumblerListener {

        @Override
        public void recognizeTumblerDelta(int delta) {
            int value = _ability.getUsesTotal() + delta;
            // The total floors at 1; from 1 with a delta of -1 the value stays 1.
            if(value < 1)
                value = 1;
            _ability.setUsesTotal((short)value);
            _tumblerTotal.accessTextField().setText(Short.toString(_ability.getUsesTotal()));
        }
    }

    public void commit() throws UserVisibleException, UserCancelledException {
        _ability.setName(_textName.getText().trim());
        _ability.setUsesRemain(resolveUsesRemaining());
        _ability.setUsesTotal(resolveUsesTotal());
        // The selected index is stored as the mode code, matching how the combo box was set up.
        _ability.setUseMode((short) _comboUseMode.getSelectedIndex());
    }
}
