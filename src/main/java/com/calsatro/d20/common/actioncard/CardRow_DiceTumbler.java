/*
 * Card row with a right-aligned title and a DicePanel_Simple for picking a number of dice, their
 * sides and a modifier. A change listener copies the panel's dice into _dice, but the getters and
 * rolls always read the panel directly. refresh pushes _dice back into the panel. When no dice
 * were given it first loads the "gameSystemDice" preference, and falls back to 1d20+0 if that text
 * cannot be parsed.
 */
package com.calsatro.d20.common.actioncard;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.dice.Dice;
import com.calsatro.d20.common.dice.DiceFormatException;
import com.calsatro.d20.common.lf.DicePanel_Simple;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A Card row to replace the labeled dice number and formula.
 *
 */
public class CardRow_DiceTumbler extends JComponent {
	
	private static final int INITIALVALUE = 1;
	private JLabel _label;
	private DicePanel_Simple _tumbler;
	private Dice _dice;
	private String _title = "";

	public CardRow_DiceTumbler(String title, int num, int sides, int mod) {
		_title = title;
		_dice = new Dice(num, sides, mod);
		init();
	}

	public CardRow_DiceTumbler(String title, Dice dice) {
		_title = title;
		_dice = dice;
		init();
	}

	/**
	 * Leaves _dice null, so the tumbler starts without dice until refresh loads the game-system
	 * default.
	 */
	public CardRow_DiceTumbler(String title) {
		_title = title;
		init();
	}

	public void init() {
		_label = D20LF.L.labelCommon(_title, SwingConstants.RIGHT, 24);
		_tumbler = new DicePanel_Simple(_dice);
		
		_tumbler.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// Keeps _dice in step with the user's edits, so a later refresh shows those edits
				// again instead of the initial dice.
				_dice = _tumbler.resolveDice();
			}
		});

		JComponent area = Box.createHorizontalBox();
		area.add(_label, BorderLayout.WEST);
		area.add(Box.createHorizontalStrut(4));		
		area.add(_tumbler, BorderLayout.EAST);
		

		setLayout(new BorderLayout());
		add(PanelFactory.newFloatingPanelH(area));
	}
	
	public DicePanel_Simple accessTumbler(){
		return _tumbler;
	}
	
	protected JComponent declareInitialFocus() {
		return _tumbler;
	}

	/**
	 * Only stores the dice; the panel shows them after the next refresh call.
	 */
	public void setDice (Dice dice) {
		_dice = dice;
	}
	
	public Dice getDice () {
		return this._tumbler.resolveDice();
	}
	
	public int getSimpleRoll() {
		return this._tumbler.resolveDice().simpleRoll();
	}
	
	public Dice.RollResult getRollResult() {
		return this._tumbler.resolveDice().roll();
	}
	
	public void refresh () {
		if (_dice == null) {
			try {
				// Runs only when _dice is still null, so dice passed to a constructor or to
				// setDice take precedence over the preference.
				_dice = new Dice((String) Rules.getInstance().getAbstractApp().accessPreferences().accessObject("gameSystemDice"));
			}
			catch(DiceFormatException dfe) {
				// Fallback used when the preference text is not a valid dice formula: one
				// twenty-sided die with no modifier.
				_dice = new Dice(1,20,0);
			}
		}
		
		_tumbler.updateNum(_dice.getNum());
		_tumbler.updateSides(_dice.getSides());
		_tumbler.updateMod(_dice.getMod());
		
	}
	
    @Override
	public void setEnabled(boolean enabled) {
    	// Only the tumbler is enabled or disabled, so the title label keeps its appearance.
    	_tumbler.setEnabled(enabled);
	}

	@Override
	public String toString () {
		return _tumbler.resolveDice().toString();
	}
	
}
