/*
 * Shows a creature's base attack bonus as a checkbox plus an integer field that lets the user pin
 * the value as an override. The checkbox action enables the field, writes through commit to the
 * creature template, then refresh re-reads the template so the box and field show what was stored.
 * With no override the field shows the BAB computed by the rules, so ticking the box turns that
 * number into the override: a field showing 5 stores 5.
 */
package com.calsatro.d20.common.creature.view;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

public class Content_OverrideBAB extends AbstractCreatureContent {
	private static final long serialVersionUID = 1292659279918780176L;
    private final AbstractApp _app;
	private final JTextField _textOverride;
	private final JCheckBox _checkOverride;
	/**
	 * Static, so the label fetched by the last constructed panel is shared by every instance; it
	 * falls back to "BAB" when the rules lookup throws.
	 */
	private static String _name;

	public Content_OverrideBAB( AbstractApp app, AbstractCreatureInPlay template, boolean editable ) {
		super(template,editable);
		
		_app = app;
		
		_checkOverride=D20LF.Bttn.check( new TogglePadlockAction());
        _checkOverride.setEnabled( editable );
		
		_textOverride = D20LF.T.fieldAnyInt( "0", 14);
		_textOverride.setColumns( 2 );
		_textOverride.setToolTipText( "Base Attack Bonus" );
		_textOverride.setEditable( editable );
		_textOverride.setEnabled( _checkOverride.isSelected() );

		try{
			_name =(String) Rules.getInstance().getFieldValue( "Rules.CreatureClass.BABNAME" );
		} catch (Exception e){
			_name="BAB";
		}
		JComponent area = new Content_OverridePanel( _name, _checkOverride, _textOverride );
		
		setLayout( new BorderLayout() );
		
		add( area, BorderLayout.CENTER );
		
		refresh();
	}

	private class TogglePadlockAction extends AbstractAction {
		private TogglePadlockAction() {
			putValue( AbstractAction.SHORT_DESCRIPTION, "Toggles "+_name+" override" );
		}

		public void actionPerformed(ActionEvent e) {
			
			_textOverride.setEnabled( _checkOverride.isSelected() );
			
			commit( accessCreature() );
			
			refresh();
		}
	}

	public void commit( AbstractCreatureInPlay template ) {
		if( _checkOverride.isSelected() )
			try {
				// Text that is not a number is ignored and the stored override stays as it was; "
				// 7 " stores 7, "x" stores nothing.
				template.getTemplate().setOverrideBAB( new Integer( _textOverride.getText().trim() ) );
			} catch (NumberFormatException ignored) {
				//Do nothing
			}
		else
			template.getTemplate().setOverrideBAB( null );
	}

	public void refresh() {
		
		CreatureTemplate template = accessCreature().getTemplate();
		
		boolean override = template.hasOverrideBAB();
		
		_checkOverride.setSelected( override );
		_textOverride.setEnabled( override );
		
		// Only a panel whose checkbox is enabled (an editable one) changes editability, so a
		// read-only panel's field stays uneditable.
		if( _checkOverride.isEnabled() )
			_textOverride.setEditable( override );
		
		if( override ) {
			_textOverride.setText( template.getOverrideBAB().toString() );
		} else {
			int BAB;
			try{
				// Any exception from the rules hook falls back to the creature's classes resolving
				// the value themselves.
				BAB = (Integer) Rules.getInstance().invokeMethod( "Rules.CreatureClass.resolveBAB", template );
			}catch (Exception e){
				BAB = template.getClasses().resolveBAB( _app, template );
			}
			_textOverride.setText( Integer.toString(BAB) );
		}
	}
}
