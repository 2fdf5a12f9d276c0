/*
 * Edits a creature's maximum dexterity bonus in one text field. A stored value of -1 means there
 * is no maximum, and it is shown as a blank field. Each edit is committed to the live creature
 * before listeners are notified, so the template always holds the latest value.
 */
package com.calsatro.d20.common.creature.view;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.lf.D20PanelFactory;
import com.sengent.common.control.exception.VerificationException;
import com.sengent.jadvanced.event.ContentChangedAdapter;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JTextField;

public class Content_MaxDexBonus extends AbstractCreatureContent{
	
	private static final long serialVersionUID = -3631501831453963685L;
	private final JTextField _textMaxDexBonus;

	public Content_MaxDexBonus(AbstractCreatureInPlay template, boolean editable){
		super(template, editable);
		
		int width = 14;
		
		_textMaxDexBonus = D20LF.T.fieldNonNegInt("", width);
		_textMaxDexBonus.setColumns(2);
		_textMaxDexBonus.setHorizontalAlignment(JTextField.CENTER);
		if(!editable)
			_textMaxDexBonus.setEditable(false);
		_textMaxDexBonus.setToolTipText("Set to max dex or leave blank to no max");
		_textMaxDexBonus.getDocument().addDocumentListener(new Notifier());

		// -1 leaves the field blank.
		if(template.getTemplate().getMaxDexBonus() != -1)
			_textMaxDexBonus.setText(Short.toString(template.getTemplate().getMaxDexBonus()));
		
		Box areaMaxDexBonusEdits = Box.createHorizontalBox();
		areaMaxDexBonusEdits.add(_textMaxDexBonus);
		if(!editable)
			_textMaxDexBonus.setEditable(false);
		
		setLayout(new BorderLayout());
		
		add(D20PanelFactory.labeledAbove(areaMaxDexBonusEdits, "Max Dex"), BorderLayout.CENTER);
	}
	
	private class Notifier extends ContentChangedAdapter{
		protected void recognizeChange() {
			notifyCreatureContentChangedListener();
		}
	}	
	
	/**	 
	 * @return -1 no max, 0 or greater max
	 */
	public short getMaxDexBonus(){
		// Blank text, or text that does not fit a short such as "40000", returns -1.
		String txt = _textMaxDexBonus.getText().trim();
		if (txt.length() == 0) {
			return -1;
		}
		try {
			return Short.parseShort(txt);
		} catch (NumberFormatException nfe) {
			return -1;
		}
	}
	
	/**
	 * Only values below -1, such as a typed "-5", fail, because blank text maps to -1.
	 */
	public void verify() throws VerificationException{
		int MaxDexBonus = getMaxDexBonus();
		if(MaxDexBonus < -1)
			throw new VerificationException("Creature must have at least a 0 Max Dex Bonus for Armor.  Leave blank to remove");
	}
	
	public void refresh(){
		short maxDexBonus = accessCreature().getTemplate().getMaxDexBonus();
		// -1 means no max and is shown as blank
		_textMaxDexBonus.setText(maxDexBonus != -1 ? Short.toString(maxDexBonus) : "");
	}
	
	public void commit(AbstractCreatureInPlay template){
		template.getTemplate().setMaxDexBonus(getMaxDexBonus());
	}
	
	/**
	 * The commit comes first, so listeners read the value just typed from the template.
	 */
	protected void notifyCreatureContentChangedListener(){
		commit(accessCreature());
		super.notifyCreatureContentChangedListener();
	}
}
