/*
 * Shows and edits the creature's name. verify rejects a blank name by focusing the field and
 * throwing, and commit writes the trimmed text to the template.
 */
package com.calsatro.d20.common.creature.view;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.lf.D20PanelFactory;
import com.sengent.common.control.Verifiable;
import com.sengent.common.control.exception.VerificationException;

import java.awt.BorderLayout;

import javax.swing.JTextField;

public class Content_Name extends AbstractCreatureContent implements Verifiable{

	private static final long serialVersionUID = 8844284474182572830L;
	private JTextField _textName = D20LF.T.field("", 16, 12);

	public Content_Name(AbstractCreatureInPlay template, boolean editable){
		super(template, editable);
		_textName.setText(template.getName());

		setLayout(new BorderLayout());
		add(D20PanelFactory.labeledAbove(_textName,"Name"), BorderLayout.CENTER);
		_textName.setEditable(editable);
	}
	
	public void requestFocus(){
		_textName.requestFocus();
	}
	
	public void verify() throws VerificationException{
		if(getCreatureName().length() == 0) {
			_textName.requestFocus(); 
			throw new VerificationException("Creature must have a Name");
		}
	}
	
	public String getCreatureName(){
		return _textName.getText().trim();
	}
	
	public void refresh(){
		// refresh reads the name from the creature in play, while commit writes it to the
		// template.
		_textName.setText(accessCreature().getName());
	}
	
	public void commit(AbstractCreatureInPlay template){
		template.getTemplate().setName(getCreatureName());
	}
}
