/*
 * Edits a creature's hit-dice text in a single labeled field that is loaded from the template,
 * locked when the view is not editable, and written back trimmed on commit.
 */
package com.calsatro.d20.common.creature.view;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.dice.DiceRollListener;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.lf.D20PanelFactory;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JTextField;

public class Content_HitDice extends AbstractCreatureContent {
	private static final long serialVersionUID = 5740628241382395301L;
	
	private JTextField _textHitDice;
	private DiceRollListener _listener;

	public Content_HitDice(AbstractCreatureInPlay template, boolean editable) {
		super(template, editable);
		
		_textHitDice = D20LF.L.creatureEditField("", 6);
		_textHitDice.setText(template.getTemplate().getHitDice());
		
		Box box = Box.createHorizontalBox();
		box.add(D20PanelFactory.labeledAbove(_textHitDice, "Hit Dice"));
		
		setLayout(new BorderLayout());
		add(box, BorderLayout.CENTER);
		
		_textHitDice.setEditable(editable);
	}
	
	public void refresh() {
		_textHitDice.setText(accessCreature().getTemplate().getHitDice());
	}
	
	public void commit(AbstractCreatureInPlay template) {
		template.getTemplate().setHitDice(_textHitDice.getText().trim());
	}
	
	/**
	 * Keeps the given listener, replacing any earlier one.
	 */
	public void setDiceRollListener(DiceRollListener listener) {
		_listener = listener;
	}

}
