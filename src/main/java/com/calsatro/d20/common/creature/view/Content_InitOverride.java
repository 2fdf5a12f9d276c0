/*
 * Edits an optional initiative override with a checkbox and an integer field, using -127 to mean
 * "no override". refresh loads the template's value into both controls. resolveInitOverride turns
 * the controls back into a short, and commit stores it. Every text change in the field commits
 * straight to the creature before listeners are notified.
 */
package com.calsatro.d20.common.creature.view;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.sengent.common.control.exception.VerificationException;
import com.sengent.jadvanced.event.ContentChangedAdapter;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class Content_InitOverride extends AbstractCreatureContent {
	private static final long serialVersionUID = -4225718090678733446L;
	
	private final JCheckBox _checkOverride = D20LF.Bttn.check(new ToggleInitOverride());
	private final JTextField _textInitOverride = D20LF.T.fieldAnyInt("0", 14);

	public Content_InitOverride(AbstractCreatureInPlay template, boolean editable) {
		super(template, editable);

		_textInitOverride.setColumns(2);
		_textInitOverride.setToolTipText("Set Initiative Modifer or leave blank for Dex based value");
		
		// Each edit of the field goes through notifyCreatureContentChangedListener below, so the
		// creature is updated as the user types.
		_textInitOverride.getDocument().addDocumentListener(new Notifier());

		JComponent area = new Content_OverridePanel("Init", _checkOverride, _textInitOverride);
				
		_textInitOverride.setEditable(editable);
		_checkOverride.setEnabled(editable);

		setLayout(new BorderLayout());
		add(area, BorderLayout.CENTER);
		
		refresh();
	}
	
	private class ToggleInitOverride extends AbstractAction{
		private ToggleInitOverride() {
			super("");
			
			putValue(Action.SHORT_DESCRIPTION, "Toggles INIT override");
		}

		public void actionPerformed(ActionEvent ae) {
			// Checking the box enables the field, resets it to "0" and gives it focus; the reset
			// itself fires the document listener and commits.
			_textInitOverride.setEnabled( _checkOverride.isSelected() );
			if (_checkOverride.isSelected() ){
				_textInitOverride.setText("0");
				_textInitOverride.requestFocus();
			}
			else{
				_checkOverride.setSelected(false);
			}
		}
	}
	
	private class Notifier extends ContentChangedAdapter{
		protected void recognizeChange() {
			notifyCreatureContentChangedListener();
		}
	}
	
	/**
	 * Returns -127 when the box is unchecked, the text is blank or the text is not a valid short;
	 * for example, checked with "3" gives 3, while checked with "x" gives -127.
	 */
	public short resolveInitOverride() {
		if( ! _checkOverride.isSelected() )
			return -127;
		
		String txt = _textInitOverride.getText().trim();
		if( txt.length() == 0 )
			return -127;
		
		try{
			return Short.parseShort(txt);
		}catch(NumberFormatException nfe){
			// Ignore
		}
		
		return -127;
	}
	
	public void verify() throws VerificationException {

	}
	
	public void refresh() {
		CreatureTemplate template = accessCreature().getTemplate();
		
		short override = template.getInitOverride();
		// Any stored value other than -127 checks the box and shows that value. Otherwise the box
		// is unchecked and the old text is left as it is, only disabled.
		if( override != -127){
			_checkOverride.setSelected(true);
			_textInitOverride.setText(Short.toString(override));
		}else{
			_checkOverride.setSelected(false);
		}
		
		_textInitOverride.setEnabled( _checkOverride.isSelected() );
	}
	
	public void commit(AbstractCreatureInPlay template) {
		template.getTemplate().setInitOverride(resolveInitOverride());
	}
	
	/**
	 * Commits first so that listeners see the creature already holding the new override.
	 */
	protected void notifyCreatureContentChangedListener() {
		commit(accessCreature());
		super.notifyCreatureContentChangedListener();
	}

}
