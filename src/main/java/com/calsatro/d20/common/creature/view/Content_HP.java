/*
 * Edits a creature's current, maximum and temporary hit points as three integer text fields.
 * Current and max are shown together in a RatioTextField, and temp sits beside them. Getters parse
 * the fields, verify requires a maximum of at least 1, and commit writes all three values to the
 * template. The Roll button sums a rules-engine roll for each class and stores the total as the
 * template's max HP, then refreshes the fields.
 */
package com.calsatro.d20.common.creature.view;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.creature.CreatureTemplate_Classes;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.creatureclass.GenericCreatureClass;
import com.calsatro.d20.common.lf.D20PanelFactory;
import com.calsatro.d20.common.lf.RatioTextField;
import com.sengent.common.control.exception.VerificationException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class Content_HP extends AbstractCreatureContent{
	private static final long serialVersionUID = -2222649265263452947L;
	
	private final JTextField  _textHPTemp, _textHP, _textHPMax;
	private final RatioTextField _ratioField;

	public Content_HP(AbstractCreatureInPlay template, boolean editable) {
		super(template, editable);

		int fieldSize = 16;
		_textHP = D20LF.T.fieldAnyInt("0", fieldSize);
		_textHP.setColumns(3);
		_textHP.setHorizontalAlignment(JTextField.CENTER);
		_textHPMax = D20LF.T.fieldAnyInt("0", fieldSize);
		_textHPMax.setColumns(3);
		_textHPMax.setHorizontalAlignment(JTextField.CENTER);
		_textHPTemp = D20LF.T.fieldAnyInt("0", fieldSize);
		_textHPTemp.setColumns(3);
		_textHPTemp.setHorizontalAlignment(JTextField.CENTER);
		
		// Template values are shorts, shown as decimal text.
		short actualHP = template.getTemplate().getHP();
		_textHP.setText(Short.toString(actualHP));
		_textHPMax.setText(Short.toString(template.getTemplate().getHPMax()));
		_textHPTemp.setText(Short.toString(template.getTemplate().getHPTemp()));
		

		
		Box areaHPEdits = Box.createHorizontalBox();
		// Current and max HP are edited together through one ratio field built on the two text
		// fields.
		_ratioField = new RatioTextField(_textHP, _textHPMax);
			
		if (template.getTemplate().getHPTemp() != 0) {
			areaHPEdits.add(D20PanelFactory.labeledAbove(_ratioField, "HP"), BorderLayout.CENTER);
			areaHPEdits.add(D20PanelFactory.labeledAbove(_textHPTemp, "Temp HP"), BorderLayout.EAST);
		} else {
			areaHPEdits.add(D20PanelFactory.labeledAbove(_ratioField, "HP"), BorderLayout.CENTER);
			areaHPEdits.add(D20PanelFactory.labeledAbove(_textHPTemp, "Temp HP"), BorderLayout.EAST);
		}
		// A read-only view locks all three fields, but the Roll button is still added.
		if (! editable) {
			_textHP.setEditable(false);
			_textHPMax.setEditable(false);
			_textHPTemp.setEditable(false);
		}
		JButton btn = LAF.Button.common(new RollHP(template.getTemplate()));
		String text = "Roll";
		btn.setText(text);
		btn.setToolTipText("Roll Hitpoints for current Hit Dice.");
		JPanel p = PanelFactory.newClearPairPanel(areaHPEdits, btn);

		setLayout(new BorderLayout());
		add(p);
	}

	private class RollHP extends AbstractAction {
		private short _hp;
		private CreatureTemplate _template;
		private RollHP(CreatureTemplate template) {
			_hp = getHPMax();
			_template = template;
		}
		
		public void actionPerformed(ActionEvent ae) {
			CreatureTemplate_Classes t = _template.getClasses();
			ArrayList<GenericCreatureClass> classes = t.accessClasses();
			short rolledHPMax = 0;
			// Sums one roll per class. The first-class flag is true only at index 0, so with two
			// classes the first roll passes true and the second passes false. The total is held in
			// a short.
			for(int i = 0; i < classes.size(); ++i) {
				String dieType = classes.get(i).getHD();
				byte level = classes.get(i).getLevel();
				try {
					if(i == 0)
						rolledHPMax += ((Short) Rules.getInstance().invokeMethod("Rules.HP.rollHP",
							_template, dieType, level, true)).shortValue();
					else
						rolledHPMax += ((Short) Rules.getInstance().invokeMethod("Rules.HP.rollHP",
							_template, dieType, level, false)).shortValue();
				} catch (Exception e) {
					// A class whose roll fails adds nothing, and the remaining classes are still
					// summed.
					e.printStackTrace();
				}
			}
			
			
			// The rolled max is written straight to the template, not to the field, and refresh
			// then copies it into the fields.
			_template.setHPMax(rolledHPMax);
			refresh();
		}
	}
	
	/**
	 * An empty field counts as 1; non-numeric or out-of-range text such as "40000" throws
	 * NumberFormatException.
	 */
	public short getHP() {
		String txt = _textHP.getText();
		if ( txt.length() == 0 )
			return 1;
		return Short.parseShort(txt);
	}
	
	public short getHPMax() {
		String txt = _textHPMax.getText();
		if ( txt.length() == 0 )
			return 1;
		return Short.parseShort(txt);
	}

	/**
	 * Unlike current and max HP, an empty temp field counts as 0.
	 */
	public short getHPTemp() {
		String txt = _textHPTemp.getText();
		if ( txt.length() == 0 )
			return 0;
		return Short.parseShort(txt);
	}
	
	public void verify() throws VerificationException {
		// Called only so that malformed current-HP text fails verification by throwing.
		getHP();
		int hpMax = getHPMax();
		
		// An empty max field reads as 1 and passes; "0" or a negative number fails.
		if (hpMax < 1)
			throw new VerificationException("Creature must have at least 1 maximum HP");
	}
	
	/**
	 * Reloads only current and max HP; the temp field keeps whatever it shows.
	 */
	public void refresh() {
		CreatureTemplate template = accessCreature().getTemplate();
		_textHP.setText(Short.toString(template.getHP()));
		_textHPMax.setText(Short.toString(template.getHPMax()));
	}
	
	public void commit(AbstractCreatureInPlay template) {
		template.getTemplate().setHP(getHP());
		template.getTemplate().setHPMax(getHPMax());
		// Temp HP goes through applyNewHPTemp rather than a plain setter.
		template.getTemplate().applyNewHPTemp(getHPTemp());
	}

}
