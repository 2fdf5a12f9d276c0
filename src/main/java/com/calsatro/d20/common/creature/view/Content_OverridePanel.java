/*
 * Lays out one override row: checkbox, label, a 5-pixel gap, then the field, packed against the
 * left edge.
 */
package com.calsatro.d20.common.creature.view;

import com.calsatro.d20.common.D20LF;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;

public class Content_OverridePanel extends JComponent {
	private static final long serialVersionUID = 2244307403188033210L;

	public Content_OverridePanel(String name, JComponent checkbox, JComponent textfield) {
		setLayout( new BorderLayout() );
		
		JLabel label = D20LF.L.labelCommon(name);
		
		
		JComponent area = Box.createHorizontalBox();
		area.add( checkbox );
		area.add( label );
		// The "INIT" label gets 4 more pixels of gap before the field.
		if(name.equals("INIT")){
			area.add(Box.createHorizontalStrut( 4 ),BorderLayout.EAST);
		}
		area.add( Box.createHorizontalStrut( 5 ) );
		area.add( textfield );
		area.add( Box.createHorizontalGlue() ); //Keeps the components on the WEST side
		
		// WEST keeps the row at its preferred width instead of stretching the field across the
		// panel.
		add( area, BorderLayout.WEST );
	}

}
