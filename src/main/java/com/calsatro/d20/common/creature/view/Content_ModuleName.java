/*
 * Shows and edits the module name of the creature's template. verify rejects a blank name, and
 * commit writes the trimmed text back to the template.
 */
package com.calsatro.d20.common.creature.view;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.lf.D20PanelFactory;
import com.sengent.common.control.Verifiable;
import com.sengent.common.control.exception.VerificationException;

import java.awt.BorderLayout;

import javax.swing.JTextField;

public class Content_ModuleName extends AbstractCreatureContent implements Verifiable{

	private static final long serialVersionUID = 3655347665606670312L;
	/**
	 * The field is created at declaration, so it exists before the constructor fills it.
	 */
	private JTextField _textName = D20LF.L.creatureEditField("",9);

	public Content_ModuleName(AbstractCreatureInPlay template, boolean editable){
		super(template, editable);
		_textName.setText(accessCreature().getTemplate().getModuleName());

		setLayout(new BorderLayout());
		add(D20PanelFactory.labeledAbove(_textName,"Module"), BorderLayout.CENTER);
		_textName.setEditable(editable);
	}
	
	public void requestFocus(){
		_textName.requestFocus();
	}
	
	public void verify() throws VerificationException{
		// A blank name is replaced with "My Creatures" and focused, but verification still fails,
		// so the user has to verify again to accept the default.
		if(getCreatureModuleName().length() == 0) {
			_textName.setText("My Creatures");
			_textName.requestFocus(); 
			throw new VerificationException("Creature must have a Module");
		}
	}
	
	/**
	 * Surrounding spaces are trimmed, so text of only spaces counts as blank.
	 */
	public String getCreatureModuleName(){
		return _textName.getText().trim();
	}
	
	public void refresh(){
		_textName.setText(accessCreature().getTemplate().getModuleName());
	}
	
	public void commit(AbstractCreatureInPlay template){
		template.getTemplate().setModuleName(getCreatureModuleName());
	}
}
