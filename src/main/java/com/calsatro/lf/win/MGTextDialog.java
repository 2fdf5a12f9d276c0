/*
 * Shows a one-line text field inside an OK/Cancel panel, with an optional label to its left, and
 * hands back the typed text unless the dialog was cancelled.
 */
package com.calsatro.lf.win;

import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.jadvanced.textcomponent.FocusTextField;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class MGTextDialog extends MGOKCancelReadyPanel{
	
	JTextField _text;
	
	/**
	 * Runs the no-argument constructor first, so the field already sits in CENTER when the header
	 * label goes to WEST.
	 */
	public MGTextDialog(String headerText){
		this();
		add(buildHeader(headerText),BorderLayout.WEST);
	}

	public MGTextDialog(){
		setBorder(BorderFactory.createEmptyBorder(4,4,4,4));
		
		setLayout(new BorderLayout(2,0));
		add(_text = buildTextField(),BorderLayout.CENTER);
	}
	
	protected JComponent getInitialFocusComponent(){
		return _text;
	}

	public String getTitle(){
		return "Input";
	}
	
	protected JComponent buildHeader(String headerText){
		return new JLabel(headerText);
	}
	
	protected JTextField buildTextField(){
		return new FocusTextField(10);
	}
	
	protected JButton buildButtonOK(){
		return new JButton("Yes");
	}
	
	protected JButton buildButtonCancel(){
		return new JButton("Cancel");
	}
	
	public String getInputText() throws UserCancelledException{
		if (isCancelled())
			throw new UserCancelledException("JAdvTextDialog cancelled");
		return _text.getText();
	}
	
	public void setInputText(String txt){
		// Null is stored as an empty string.
		_text.setText(txt==null?"":txt);
	}
}
