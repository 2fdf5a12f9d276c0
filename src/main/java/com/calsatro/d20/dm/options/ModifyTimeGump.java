/*
 * Popup that moves game time by a whole number of days, hours, minutes or rounds, chosen with
 * radio buttons. The amount and the unit are kept in static fields shared by every instance. The
 * constructor seeds the text field from _priorValue, buildContent selects the button whose label
 * matches _priorToggle, and commit writes both back after applying the amount to the DM's Time.
 * The tumbler arrows add a delta to the typed number. The Reset button closes the popup and, after
 * confirmation, resets game time.
 */
package com.calsatro.d20.dm.options;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.D20PopupGump;
import com.calsatro.d20.common.lf.D20TextFieldWithTumbler;
import com.calsatro.d20.common.lf.D20TumblerListener;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.Time;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class ModifyTimeGump extends D20PopupGump implements D20TumblerListener {
	private final DM _dm;
	private final D20TextFieldWithTumbler _tumbler;
	private int _value;
	private static final String DAY = "Day(s)";
	private static final String HOUR = "Hour(s)";
	private static final String MIN = "Minute(s)";
	private static final String ROUND = "Round(s)";

	private JRadioButton _radioDay, _radioHour, _radioMinute, _radioRound;
	
	/**
	 * Static, so the last amount and unit survive between popups. The first popup shows 1 with
	 * Minute(s) selected.
	 */
	private static int _priorValue = 1;
	private static String _priorToggle = MIN;
	
	public ModifyTimeGump(DM dm) {
		this._dm = dm;
		this._value = _priorValue;

		JTextField text = D20LF.T.fieldAnyInt(Integer.toString(this._value), 16);
		text.setHorizontalAlignment(SwingConstants.RIGHT);
		// Pressing Enter in the field fires the listener returned by useClickOK_ActionListener.
		text.addActionListener(useClickOK_ActionListener());
		
		this._tumbler = new D20TextFieldWithTumbler(text, 1, this);
	}

	@Override
	protected String declareTitle() {
		return "Change Game Time";
	}

	@Override
	protected JComponent buildContent() {
		this._radioDay = D20LF.Bttn.radio(DAY);
		this._radioHour = D20LF.Bttn.radio(HOUR);
		this._radioMinute = D20LF.Bttn.radio(MIN);
		this._radioRound = D20LF.Bttn.radio(ROUND);
		
		JRadioButton[] buttons = new JRadioButton[] { this._radioDay, this._radioHour, this._radioMinute, this._radioRound };
		ButtonGroup group = new ButtonGroup();
		JComponent areaEast = PanelFactory.newClearPanel(new GridLayout(0, 1, 0, 2));
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setFont(D20LF.F.common(14f));
			group.add(buttons[i]);
			areaEast.add(buttons[i]);
		}
		// Minute(s) is the fallback when _priorToggle matches no label.
		this._radioMinute.setSelected(true);

		//Restore last option
		for (int i = 0; i < buttons.length; i++) {
			// Matches on button text, so the labels must stay identical to the string constants.
			if (buttons[i].getText().equals(_priorToggle)) {
				buttons[i].setSelected(true);
				break;
			}
		}
		
		JComponent area = PanelFactory.newClearPanel();
		area.add(buildContent_Center(), BorderLayout.CENTER);
		area.add(areaEast, BorderLayout.EAST);

		area.setBorder(D20LF.Brdr.padded(4));
		return area;
	}

	private JComponent buildContent_Center() {
		JButton button = LAF.Button.common(new ResetTimeAction());
		JPanel spacer = PanelFactory.newClearPanel();
		// The spacer is as tall as the Reset button below, so the tumbler sits centred between
		// them.
		PanelFactory.fixHeight(spacer, button.getPreferredSize().height);
		
		JComponent area = PanelFactory.newClearPanel();
		area.add(spacer, BorderLayout.NORTH);
		area.add(this._tumbler, BorderLayout.CENTER);
		area.add(button, BorderLayout.SOUTH);
		
		return area;
	}

	@Override
	protected JComponent declareInitialFocus() {
		return this._tumbler;
	}

	@Override
	public void recognizeTumblerDelta(int delta) {
		// Re-reads the text first so typed edits are not lost. For example, text "5" with delta -1
		// gives 4. Negative results are allowed.
		this._value = resolveTumbler();
		this._value += delta;
		this._tumbler.setText(Integer.toString(this._value));
	}

	private int resolveTumbler() {
		try {
			// Unparsable text such as "abc" falls back to the last good value, for example 3.
			return Integer.parseInt(this._tumbler.getText());

		} catch (NumberFormatException ex) {
			return this._value;
		}
	}

	private class ResetTimeAction extends AbstractAction {
		private ResetTimeAction() {
			super("Reset");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			// The popup closes before the confirmation appears. Declining leaves time unchanged,
			// and no commit runs.
			accessWindow().dispose();
			if (D20LF.Dlg.showConfirmation(_dm.accessFrame(), "Reset game time to 0?"))
				_dm.accessTime().reset();
		}
	}

	@Override
	protected void commit() {
		// Only the first selected unit is applied. A zero or negative amount is passed through
		// unchanged.
		this._value = resolveTumbler();

		Time time = this._dm.accessTime();
				
		if (this._radioDay.isSelected()) {
			time.addDay(this._value);
			_priorToggle = DAY;
		}
			
		else if (this._radioHour.isSelected()) {
			time.addHour(this._value);
			_priorToggle = HOUR;
		}
		else if (this._radioMinute.isSelected()) {
			time.addMin(this._value);
			_priorToggle = MIN;
		}
		else if (this._radioRound.isSelected()) {
			time.addRound(this._value, true);
			_priorToggle = ROUND;
		}
		
		// The amount is remembered even when no unit was selected. In that case _priorToggle keeps
		// its old value.
		_priorValue = _value;
	}
}
