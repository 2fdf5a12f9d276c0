/*
 * Base window panel with a single OK button below its content, extended by the Cancel subclass.
 * The OK listener records the close source, asks allowClosingWindow and runs recognizePressedOK,
 * and only then marks OK as recognized and disposes the window. isCancelled reports the opposite
 * of that mark. The button is built lazily, and enable requests are held in a flag until it
 * exists.
 */
package com.calsatro.lf.win;

import com.calsatro.common.threading.SafeRunnable;
import com.calsatro.lf.SwingSafe;
import com.sengent.common.control.exception.SilentException;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public abstract class MGOKReadyPanel extends MGWindowReadyPanel
	{
	public static final Object CLOSE_SOURCE_OK = "CLOSE_SOURCE_OK";

	private JButton _buttonOK;

	private boolean _isOKToBeEnabled = true;

	/**
	 * Set only after recognizePressedOK returns normally; cleared by resetOKRecognition or
	 * setCancelled(true).
	 */
	private boolean _isOKRecognized;

	@Override
	protected Component buildEnhancedWindowContent()
		{
		JPanel areaContent = PanelFactory.newColorPanel( getBackground() );
		areaContent.setBorder( getBorderContent() );
		areaContent.add( this, BorderLayout.CENTER );

		JPanel area = PanelFactory.newColorPanel( getWindowBG(), new BorderLayout(0, 4) );
		area.setBorder( getBorderWindow() );
		area.add( areaContent, BorderLayout.CENTER );
		area.add( buildContentOK(), BorderLayout.SOUTH );
		return area;
		}

	protected JButton buildButtonOK()
		{
		return new JButton( "OK" );
		}

	protected Component buildContentOK()
		{
		JButton buttonOK = getButtonOK();
		
		setButton_Default( buttonOK );
		// With no Cancel button, OK fills both the default and the cancel roles.
		setButton_Cancel( buttonOK );

		JPanel area = PanelFactory.newClearPanel( new FlowLayout( FlowLayout.CENTER, 2, 0 ) );
			area.add( buttonOK );
		return area;
		}

	protected final JButton getButtonOK()
		{
		if( _buttonOK == null )
			{
			_buttonOK = buildButtonOK();
			_buttonOK.addActionListener( buildButtonOKListener() );
			_buttonOK.setEnabled( _isOKToBeEnabled );
			}
		return _buttonOK;
		}

	protected ActionListener buildButtonOKListener()
		{
		return new ActionListener()
			{
			@Override
			public void actionPerformed( ActionEvent ae )
				{
				assignDialogCloseSource( CLOSE_SOURCE_OK );
				try
					{
					if( allowClosingWindow() )
						{
						// If this throws, the flag stays false and the window stays open.
						// SilentException and UserCancelledException end the attempt quietly, and
						// others go to handleError.
						recognizePressedOK();
						_isOKRecognized = true;
						SwingUtilities.getWindowAncestor( MGOKReadyPanel.this ).dispose();
						}
					}
				catch( SilentException x )
					{
					}
				catch( UserCancelledException x )
					{
					// Normal for cancel, do not fall to fatal error response
					}
				catch( Exception x )
					{
					handleError( x );
					}
				}
			};
		}

	protected void recognizePressedOK() throws Exception
		{
		}

	public boolean isEnabled_OK()
		{
		// Before the button exists, this reports the pending flag instead.
		if( _buttonOK == null )
			return _isOKToBeEnabled;

		return _buttonOK.isEnabled();
		}

	public void setEnabled_OK( final boolean b )
		{
		SwingSafe.runWait( new SafeRunnable( "setEnabled_OK" )
				{

				@Override
				protected void safeRun()
					{
					if( _buttonOK == null )
						_isOKToBeEnabled = b;
					else
						_buttonOK.setEnabled( b );
					}
				} );
		}

	/**
	 * throwIfNotInWindow runs first, and if the button was never built nothing is clicked.
	 */
	public void doClick_OK()
		{
		throwIfNotInWindow();

		if( _buttonOK != null )
			_buttonOK.doClick();
		}

	/**
	 * Lets another control, such as a text field's Enter action, run the full OK path.
	 */
	public ActionListener useOKButtonAsActionListener()
		{
		return new ActionListener()
				{
				@Override
				public void actionPerformed( ActionEvent ae )
					{
					doClick_OK();
					}
				};
		}

	public boolean isCancelled()
		{
		return !_isOKRecognized;
		}

	public void setCancelled( boolean b )
		{
		_isOKRecognized = !b;
		}

	/**
	 * Aborts the OK handling; the OK listener swallows the thrown SilentException.
	 */
	protected void haltOKRecognition()
		{
		throw new SilentException( "haltOKRecognition" );
		}

	/**
	 * Completes an OK attempt outside the listener, for example after haltOKRecognition stopped
	 * it. It marks the attempt accepted and disposes the window later on the event thread, without
	 * calling recognizePressedOK again.
	 */
	public final void resumeOKRecognition()
		{
		SafeRunnable logic = new SafeRunnable( "resumeOKRecognition()" )
				{
				@Override
				protected void safeRun()
					{
					setCancelled( false );
					disposeWindow();
					}
				};
		SwingSafe.runLater( logic );
		}

	/**
	 * Clears the close source and the OK mark, so a reused panel reports cancelled until OK is
	 * accepted again.
	 */
	public final void resetOKRecognition()
		{ this.resetDialogCloseSource(); _isOKRecognized = false; }
	}
