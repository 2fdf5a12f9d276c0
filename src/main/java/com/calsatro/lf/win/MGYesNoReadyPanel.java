/*
 * A modal Yes/No prompt, with an optional Cancel, built on MGWindowReadyPanel.
 * buildEnhancedWindowContent wraps this panel in a bordered area and puts a centered button row
 * below it. registerKeystrokes then binds the Y, N and C keys to those buttons. Each button
 * listener runs its hook, records the result and disposes the host window. Because the result is
 * reset to CANCEL whenever content is built, closing the window any other way reads as cancelled.
 */
package com.calsatro.lf.win;

import com.sengent.common.control.exception.SilentException;
import com.sengent.jadvanced.event.ButtonClickAction;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public abstract class MGYesNoReadyPanel extends MGWindowReadyPanel {

	private final boolean _allowCancel;

	public MGYesNoReadyPanel(boolean allowCancel)
	{
		_allowCancel = allowCancel;

		// When cancel is disallowed, the base class sends X clicks to handleIgnoredWindowsXClose
		// and keeps the window open.
		setWindowXCloseAllowed(allowCancel);
		
		setModal(true);
	}
	
	protected final boolean allowCancel()
	{
		return _allowCancel;
	}
	
	private JButton _buttonYes;
	private JButton _buttonNo;
	private JButton _buttonCancel;
	private YesNoCancel _result;
	
	protected Component buildEnhancedWindowContent(){
		// Reset on every build, so a new dialog starts as cancelled until Yes or No succeeds.
		_result = YesNoCancel.CANCEL;
		
		JPanel areaContent = PanelFactory.newColorPanel(getBackground());
		{
			areaContent.setBorder(getBorderContent());
			areaContent.add(this, BorderLayout.CENTER);
		}
		
		JPanel area = PanelFactory.newColorPanel(getWindowBG(),new BorderLayout(0,4));
		{
			area.setBorder(getBorderWindow());
			area.add(areaContent,BorderLayout.CENTER);
			// This runs before the base class calls prepareEnhancedWindowContent, so the button
			// fields are already set when registerKeystrokes binds them.
			area.add(buildContentYesNo(),BorderLayout.SOUTH);
		}
		
		return area;
	}
	
	protected JComponent buildContentYesNo()
	{
		_buttonYes = getButtonYes();
		_buttonNo = getButtonNo();
		JPanel area = PanelFactory.newClearPanel(new FlowLayout(FlowLayout.CENTER,2,0));
		
		area.add(_buttonYes);
		area.add(_buttonNo);
		{
			if( _allowCancel ) {
				_buttonCancel = getButtonCancel();
				area.add(_buttonCancel);
				// Only Cancel is handed to the base class; no default button is set here, so
				// initial focus comes from setInitialFocusComponent or a subclass's
				// setButton_Default.
				setButton_Cancel(_buttonCancel);
			}
		}
		return area;
	}
	
	/**
	 * WHEN_IN_FOCUSED_WINDOW makes the unmodified keys work whichever child has focus; C is bound
	 * only when a Cancel button was built.
	 */
	protected void registerKeystrokes(JComponent area)
	{
		// Y, N and C press the matching buttons
		area.registerKeyboardAction(new ButtonClickAction(_buttonYes), 
				KeyStroke.getKeyStroke(KeyEvent.VK_Y, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		area.registerKeyboardAction(new ButtonClickAction(_buttonNo), 
				KeyStroke.getKeyStroke(KeyEvent.VK_N, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		if( _buttonCancel!=null )
		area.registerKeyboardAction(new ButtonClickAction(_buttonCancel), 
				KeyStroke.getKeyStroke(KeyEvent.VK_C, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
	}
	
	public final JButton getButtonYes()
	{
		// Built and wired once, so repeated calls never attach a second YesAction.
		if( _buttonYes == null ){
			_buttonYes = buildButtonYes();
			
			_buttonYes.addActionListener(new YesAction());
		}
		return _buttonYes;
	}
	
	private class YesAction implements ActionListener{
		
		public void actionPerformed(ActionEvent ae){
			try{
				// The hook runs first: if it throws, _result stays unchanged and the window stays
				// open. A SilentException is dropped quietly, and any other exception goes to
				// handleError.
				recognizePressedYes();
				_result = YesNoCancel.YES;
				SwingUtilities.getWindowAncestor(MGYesNoReadyPanel.this).dispose();
			} catch( SilentException e ) {
				//ignore
			} catch( Exception e ) {
				MGYesNoReadyPanel.this.handleError(e);
			}
		}
	}
	
	protected JButton buildButtonYes()
	{
		JButton button = new JButton("Yes");
		button.setMnemonic('Y');
		return button;
	}
	
	/**
	 * Default implementation is a no-op
	 */
	protected void recognizePressedYes() throws Exception{}
	
	public final JButton getButtonNo()
	{
		if( _buttonNo == null ){
			_buttonNo = buildButtonNo();
			
			_buttonNo.addActionListener(new NoAction());
		}
		return _buttonNo;
	}
	
	private class NoAction implements ActionListener{

		public void actionPerformed(ActionEvent ae){
			try{
				recognizePressedNo();
				_result = YesNoCancel.NO;
				SwingUtilities.getWindowAncestor(MGYesNoReadyPanel.this).dispose();
			} catch( SilentException e ) {
				//ignore
			} catch( Exception e ) {
				MGYesNoReadyPanel.this.handleError(e);
			}
		}
	}
	
	protected JButton buildButtonNo()
	{
		JButton button = new JButton("No");
		button.setMnemonic('N');
		return button;
	}
	
	/**
	 * Default implementation is a no-op
	 */
	protected void recognizePressedNo() throws Exception{}
	
	public final JButton getButtonCancel()
	{
		if( _buttonCancel == null ){
			_buttonCancel = buildButtonCancel();

			_buttonCancel.addActionListener(buildButtonCancelListener());
		}
		return _buttonCancel;
	}
	
	/**
	 * default will dispose window
	 * @return the listener for the cancel button
	 */
	protected ActionListener buildButtonCancelListener()
	{
		// Disposes without touching _result, so it stays CANCEL from the build.
		return new ActionListener(){

			public void actionPerformed(ActionEvent ae) {
				try {
					SwingUtilities.getWindowAncestor(MGYesNoReadyPanel.this).dispose();
				} catch( SilentException e ) {
					//ignore
				} catch( Exception e ) {
					MGYesNoReadyPanel.this.handleError(e);
				}}};
	}
	
	protected JButton buildButtonCancel()
	{
		JButton button = new JButton("Cancel");
		button.setMnemonic('C');
		return button;
	}
	
	protected JDialog buildDialogHelper(Component owner)
	{
		JDialog dlg = super.buildDialogHelper(owner);
		{
			// buildDialog already sets DO_NOTHING_ON_CLOSE. This extra listener beeps on X in
			// addition to the base class's handleIgnoredWindowsXClose.
			if( !_allowCancel ){
				dlg.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

				dlg.addWindowListener(new WindowAdapter(){
					public void windowClosing(WindowEvent we){
						handleAbortedCancel();
					}});
			}
		}
		return dlg;
	}

	
	/**
	 * Default does a beep() (since the user clicked somewhere that did nothing)
	 */
	protected void handleAbortedCancel()
	{
		Toolkit.getDefaultToolkit().beep();
	}

	/**
	 * @return true if 'Yes' was selected
	 */
	public final boolean isYesPressed()
	{
		return _result==YesNoCancel.YES;
	}

	/**
	 * @param pressed true sets the result to Yes; false turns a Yes result into Cancel
	 */
	protected final void setYesPressed(boolean pressed)
	{
		// Clearing only undoes a Yes result: with the result at NO, setYesPressed(false) leaves it
		// at NO.
		if(pressed)
			_result = YesNoCancel.YES;
		else if(_result == YesNoCancel.YES)
			_result = YesNoCancel.CANCEL;
	}

	/**
	 * @return true if 'No' was selected
	 */
	public final boolean isNoPressed()
	{
		return _result==YesNoCancel.NO;
	}

	protected final void setNoPressed(boolean pressed)
	{
		// Mirrors setYesPressed: true forces NO, while false turns only a NO into CANCEL.
		if(pressed)
			_result = YesNoCancel.NO;
		else if(_result == YesNoCancel.NO)
			_result = YesNoCancel.CANCEL;
	}

	/**
	 * @return true when Cancel was pressed or 'X' was pressed or window was otherwise aborted
	 */
	public boolean isCancelled()
	{
		// Also true after a hook threw and the window was closed by other means, since no result
		// was recorded.
		return _result==YesNoCancel.CANCEL;
	}
	
	public static enum YesNoCancel{
		YES, NO, CANCEL;
	}

	/**
	 * Reads null before the content is first built, because _result is only assigned there or by a
	 * button or setter.
	 */
	public YesNoCancel accessResult() {
		return _result;
	}
}
