/*
 * Extends the OK panel with a Cancel button placed beside OK under the content. Both buttons are
 * built lazily, and enable requests made before the Cancel button exists are held in a flag and
 * applied when it is built. Pressing Cancel records its close source, asks allowClosingWindow,
 * runs recognizePressedCancel and disposes the enclosing window. It never marks OK as recognized,
 * so isCancelled stays true.
 */
package com.calsatro.lf.win;

import com.calsatro.common.threading.SafeRunnable;
import com.calsatro.d20.LAF;
import com.calsatro.lf.SwingSafe;
import com.sengent.common.control.exception.SilentException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public abstract class MGOKCancelReadyPanel extends MGOKReadyPanel
	{
	public static final Object CLOSE_SOURCE_CANCEL="CLOSE_SOURCE_CANCEL";
	
	private JButton _buttonCancel;
	
	/**
	 * Holds the pending enable state for the Cancel button until it is built; the initializer
	 * block sets it to true.
	 */
	private boolean _isCancelToBeEnabled;
	{_isCancelToBeEnabled=true;}
	
	public MGOKCancelReadyPanel()
		{setModal(true);}
	
	/**
	 * Uses the same layering as the OK panel, wrapping this panel in a bordered content area, but
	 * the south row holds both buttons.
	 */
	protected Component buildEnhancedWindowContent()
		{
		JPanel areaContent = LAF.Area.color( getBackground() );
        	areaContent.setBorder( getBorderContent() );
		    areaContent.add( this, BorderLayout.CENTER );

		JPanel area = LAF.Area.color( getWindowBG(), new BorderLayout(0,4) );
			area.setBorder( getBorderWindow() );
			area.add( areaContent, BorderLayout.CENTER );
	        area.add(buildContentOKCancel(),BorderLayout.SOUTH);
	    return area;
		}
	
	protected int declareGapBetweenOKAndCancel()
	    {return 4;}

	/**
	 * Registers OK as the default button and Cancel as the cancel button, then lays them out
	 * centered with the declared horizontal gap.
	 */
	protected Component buildContentOKCancel()
		{
		JButton buttonOK = getButtonOK();
		_buttonCancel = getButtonCancel();
		
		setButton_Default(buttonOK);
		setButton_Cancel(_buttonCancel);
		
	    JPanel area = LAF.Area.clear(new FlowLayout(FlowLayout.CENTER, declareGapBetweenOKAndCancel(), 0));
	    	area.add(buttonOK);
	        area.add(_buttonCancel);
	    return area;
		}
	
	protected JButton buildButtonCancel()
		{return new JButton("Cancel");}
	
	/**
	 * Before the button exists, this reports the pending flag instead.
	 */
	public final boolean isEnabled_Cancel()
		{ 
		if(_buttonCancel == null)
			return _isCancelToBeEnabled;
		
		return _buttonCancel.isEnabled();
		}
	
	public final void setEnabled_Cancel(final boolean b)
		{
		
		SwingSafe.runWait(new SafeRunnable("setEnabled_Cancel") {
		
		@Override
		protected void safeRun()
		{
		
			if(_buttonCancel == null)
				_isCancelToBeEnabled=b;
			else
				_buttonCancel.setEnabled(b);
		}
		});
		}

    public final void doClick_Cancel()
    	{
    	throwIfNotInWindow();
        
    	if( _buttonCancel != null )
    		_buttonCancel.doClick();
    	}

    public final JButton getButtonCancel()
		{
		if(_buttonCancel == null)
			{
			_buttonCancel = buildButtonCancel();
		    _buttonCancel.addActionListener( buildButtonCancelListener() );
		    _buttonCancel.setEnabled(_isCancelToBeEnabled);
			}
		return _buttonCancel;
		}
	
	protected void haltCancelRecognition()
		{ throw new SilentException("haltCancelRecognition"); }
	
	protected ActionListener buildButtonCancelListener()
	    {
	    return new ActionListener()
	        {
	        @Override
	        public void actionPerformed(ActionEvent ae)
	            {
	            // The close source is set before allowClosingWindow so that check can tell Cancel
	            // apart from OK.
	            assignDialogCloseSource( CLOSE_SOURCE_CANCEL );
	            try
	                {
		            // haltCancelRecognition throws a SilentException, which stops the close
		            // without an error. Unlike in the OK listener, a UserCancelledException here
		            // goes to handleError.
		            if(allowClosingWindow())
		            	{
			            recognizePressedCancel();
			            SwingUtilities.getWindowAncestor(MGOKCancelReadyPanel.this).dispose();
		            	}
	                }
	            catch(SilentException x) {}
	            catch(Exception x)
	            	{
	            	handleError(x);
	            	}
	            }
	        };
	    }

	protected void recognizePressedCancel() throws Exception
	    {}
	}
