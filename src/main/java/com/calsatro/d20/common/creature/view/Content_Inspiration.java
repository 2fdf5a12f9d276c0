/*
 * Shows the creature's inspiration flag as a single labeled checkbox, loaded from the template,
 * disabled when not editable, and written back on commit.
 */
package com.calsatro.d20.common.creature.view;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.lf.D20PanelFactory;
import com.sengent.common.control.Verifiable;
import com.sengent.common.control.exception.VerificationException;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Box;
import javax.swing.JCheckBox;

public class Content_Inspiration extends AbstractCreatureContent implements Verifiable {
  	
	private static final long serialVersionUID = 219129562365975085L;
	
	private final JCheckBox _checkInspiration = D20LF.Bttn.check("");
	
	public Content_Inspiration(AbstractCreatureInPlay template, boolean editable) {
		super(template, editable);
		
		_checkInspiration.setAlignmentY(Component.TOP_ALIGNMENT);
		// The box starts unchecked, so it is selected only when the template reports inspiration.
		if (template.getTemplate().getInspiration()) {
			_checkInspiration.setSelected(true);
		}
		Box insp = Box.createHorizontalBox();
		insp.add(D20PanelFactory.labeledAbove(_checkInspiration, "Inspired"), BorderLayout.CENTER);
		
		setLayout(new BorderLayout());
		add(insp);
		
		// Read-only views disable the checkbox rather than hiding it.
		if (! editable)
			_checkInspiration.setEnabled(false);
	}
	
	public void refresh() {
		_checkInspiration.setSelected(accessCreature().getTemplate().getInspiration());
	}
	
    public void verify() throws VerificationException {
    }

	
	/**
	 * Writes the current checkbox state to the target template.
	 */
	public void commit(AbstractCreatureInPlay template) {
		template.getTemplate().setInspiration(_checkInspiration.isSelected());
	}

}
