/*
 * Builds, positions and shows Swing dialogs, choosing an owner window from any component and
 * putting off default-button, Escape-button and focus setup until the dialog opens. Each public
 * showDialog variant wraps buildDialog in a ShowDialogLogic subclass. Its constructor builds the
 * dialog on the calling thread, and run then places it by the variant's rule and makes it visible,
 * either directly on the event thread or through invokeAndWait. The offscreen-frame helpers create
 * frames pinned far off screen that act as owners for dialogs with no visible parent.
 */
package com.calsatro.lf.win;

import com.sengent.jadvanced.event.WindowMimicAdapter;
import com.sengent.jadvanced.window.WinImmobilizerAgent;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class MGDialogFactory
	{
	/**
	 * Prevent external instantiation.
	 */
	private MGDialogFactory()
		{}
	
	public static JDialog buildDialog(final Component owner, String title, final boolean modal, final Component content)
		{ return buildDialog(owner,title,modal,true,content); }

	/**
	 * No buttons or initial focus, no explicit point, and hover on, so a dialog with an owner is
	 * centered above it.
	 */
	public static JDialog buildDialog(final Component owner, String title, final boolean modal,final boolean resizable, final Component content)
		{ return buildDialog(owner, title, content, null, null, null, modal, resizable, null, true ); }
	
	public static JDialog buildDialog(final Component owner,
			                          String title,
			                          final Component content,
	                                  final JButton defaultButton,
	                                  final JButton cancelButton,
	                                  final JComponent initialFocus,
	                                  final boolean modal,
			                          final boolean resizable, Point center, boolean hover)
		{
		JDialog dlg;
		if (owner == null)
			{
			dlg = new JDialog();
			dlg.setTitle( title );
			dlg.setModal( modal );
			}
		else
			{
			// A Window owner is used as is, and any other component is resolved to its enclosing
			// window; that window picks the Frame or Dialog constructor, so the dialog is owned by
			// it.
			Window windowOfOwner = owner instanceof Window ? (Window)owner : SwingUtilities.windowForComponent(owner);
			if(owner instanceof Frame || windowOfOwner instanceof Frame)
				dlg = new JDialog( (Frame)windowOfOwner, title, modal );
			else if(owner instanceof Dialog || windowOfOwner instanceof Dialog)
				dlg = new JDialog( (Dialog)windowOfOwner, title, modal );
			else
				dlg = new JDialog();
			}
		// Content goes in before pack so pack sizes the dialog to it, and pack comes before
		// placement because every centering rule needs the final size.
		dlg.getContentPane().add(content);
		dlg.setResizable(resizable);
		dlg.pack();
		
		// Placement order is hover above a non-null owner first, then the explicit point,
		// otherwise MGWinUtil.centerWindow. ShowDialogLogic passes hover false and a null point,
		// so its dialogs land here and are placed again in run.
		if(owner != null && hover)
			MGWinUtil.centerWindowAbove(dlg, owner, true);
		else if(center != null)
			MGWinUtil.centerWindowAt(dlg, center, true);
		else
			MGWinUtil.centerWindow(dlg);
			
		final JDialog dlgReference = dlg;
		// Button and focus setup waits for windowOpened because focus requests only take effect
		// once the dialog is showing.
		dlg.addWindowListener( new WindowAdapter()
			{
			@Override
			public void windowOpened(WindowEvent evt)
				{ prepDialog(dlgReference,defaultButton,cancelButton,initialFocus); }
			});
		return dlg;
		}

	/**
	 * Enter goes to the default button through the root pane and Escape to the cancel button.
	 * Initial focus goes to initialFocus, else to the default button, else stays where Swing puts
	 * it.
	 */
	private static void prepDialog(JDialog dlg, JButton defaultButton,
			JButton cancelButton, JComponent initialFocus)
		{
		if(defaultButton != null)
			dlg.getRootPane().setDefaultButton(defaultButton);
		if(cancelButton != null)
			MGWinUtil.setEscapeButton(dlg, cancelButton);
		if(initialFocus == null)
			{
			if(defaultButton != null)
				defaultButton.requestFocus();
			}
		else
			initialFocus.requestFocus();
		}
	
	
	public static JDialog showDialog(final Component source, String title, final Component content,
                                    final JButton defaultButton,
                                    final JButton cancelButton,
                                    final JComponent initialFocus,
									final boolean modal,
		                            final boolean resizable, final Point center)
		{ return showDialog(new ShowDialogLogic(source, title, content,defaultButton,cancelButton,initialFocus,modal,resizable)
			{
			@Override
			protected void centerDialog()
		        { MGWinUtil.centerWindowAt(_dlg, center, true); }
			}); }
	
	/**
	 * Hover with a null source falls back to MGWinUtil.centerWindow.
	 */
	public static JDialog showDialog(final Component source, String title, final Component content,
            final JButton defaultButton,
            final JButton cancelButton,
            final JComponent initialFocus,
    		final boolean modal,
            final boolean resizable, final boolean hover)
		{ return showDialog(new ShowDialogLogic(source,title,content,defaultButton,cancelButton,initialFocus,modal,resizable)
			{
			@Override
			protected void centerDialog()
                {
                if(hover && _source != null)
                	MGWinUtil.centerWindowAbove(_dlg, _source, true);
                else
					MGWinUtil.centerWindow(_dlg);
                }
			}); }
	
	/**
	 * With no parent, an offscreen frame becomes the owner. The frame is made visible just before
	 * the dialog, and init attaches to the dialog a WindowMimicAdapter built on that frame.
	 */
	public static JDialog showDialog(String title, final Component content,
									final JButton defaultButton,
									final JButton cancelButton,
									final JComponent initialFocus,
									final boolean modal,
									final boolean resizable)
    	{
		return showDialog(new ShowDialogLogic(buildOffscreenFrame(title),title, content, defaultButton, cancelButton, initialFocus, modal, resizable)
			{
			@Override
			protected void init()
			    { _dlg.addWindowListener( new WindowMimicAdapter((Window)_source) ); }
	
			@Override
		    protected void centerDialog()
	            { MGWinUtil.centerWindow(_dlg); }
	
			@Override
	        protected void showDialog()
				{
				_source.setVisible(true);
				super.showDialog();
				}
			});
    	}

	/**
	 * Off the event thread the caller blocks in invokeAndWait, and for a modal dialog it blocks
	 * until the dialog closes, since setVisible(true) blocks in that case. Any exception from
	 * invokeAndWait is dropped, and the built dialog is still returned.
	 */
	private static JDialog showDialog(final ShowDialogLogic logic)
        {
        if(SwingUtilities.isEventDispatchThread())
        	logic.run();
        else
	        try { SwingUtilities.invokeAndWait(logic); }
	        catch(Exception x) {}
        
        return logic.getDialog();
        }

	static private abstract class ShowDialogLogic implements Runnable
		{
		protected JDialog _dlg;
		protected Component _source;
		
		private ShowDialogLogic(Component source,
								String title,
								Component content,
								JButton defaultButton,
								JButton cancelButton,
								JComponent initialFocus,
								boolean modal,
								boolean resizable)
			{
			_source=source;
        	_dlg = buildDialog(source, title, content, defaultButton, cancelButton, initialFocus, modal, resizable, null, false);
        	// init runs inside this constructor, before the anonymous subclass is fully set up, so
        	// overrides may rely only on _dlg and _source.
        	init();
			}
		
		protected void init()
		    {}
	
		protected abstract void centerDialog();
	
		protected void showDialog()
	        { _dlg.setVisible(true); }
	
		@Override
	    public void run()
	        {
	        // Placement must come before showing, because a modal setVisible does not return until
	        // the dialog closes.
	        centerDialog();
	        showDialog();
	        }
		
		public JDialog getDialog()
			{ return _dlg; }
		}
	
	private static final Point _OFFSCREEN_LOC = new Point(-1000,-1000);
	/**
	 * Shared by every later buildOffscreenFrame call; the stand-alone message helpers use their
	 * own icon argument instead.
	 */
	private static Image _imgOffscreenFrame;

	public static void setOffscreenFrameIcon(Image img)
	    { _imgOffscreenFrame = img; }
	
	/**
	 * The frame is returned not yet visible, and the WinImmobilizerAgent listener is given the
	 * same offscreen point as the frame's location.
	 */
	public static JFrame buildOffscreenFrame(String title)
		{
		JFrame frame=new JFrame(title);
		frame.setLocation( _OFFSCREEN_LOC );
		frame.addComponentListener( new WinImmobilizerAgent(_OFFSCREEN_LOC) );
		if(_imgOffscreenFrame != null)
			frame.setIconImage( _imgOffscreenFrame );
		
		return frame;
		}

	public static void showStandAloneMessageDialog(String title, String message)
		{ showStandAloneMessageDialog(title, message, JOptionPane.WARNING_MESSAGE); }

	public static void showStandAloneMessageDialog(String title, String message, int messageType)
	    { showStandAloneMessageDialog(title,message,messageType,null); }

	public static void showStandAloneMessageDialog(String title, String message, ImageIcon icon)
		{ showStandAloneMessageDialog(title,message,JOptionPane.WARNING_MESSAGE,icon); }

	/**
	 * The offscreen frame is shown so the option-pane dialog has a visible owner. createDialog
	 * yields a modal dialog, so setVisible blocks until the dialog is dismissed, and the frame is
	 * disposed only after that.
	 */
	public static void showStandAloneMessageDialog(String title, String message, int messageType, ImageIcon icon)
		{
		final JFrame frame=new JFrame(title);
		frame.setLocation( _OFFSCREEN_LOC );
		frame.addComponentListener( new WinImmobilizerAgent(_OFFSCREEN_LOC) );
		if(icon != null)
			frame.setIconImage(icon.getImage());

		frame.setVisible( true );
		
		JOptionPane opPane = new JOptionPane(message, messageType);
		final JDialog dialog = opPane.createDialog(frame, title);
		MGWinUtil.centerWindow(dialog);
		
		// Queued before the blocking setVisible; it runs from the modal dialog's own event loop
		// once the dialog is up, raising the frame and then the dialog.
		SwingUtilities.invokeLater( new Runnable()
            { @Override
            public void run()
                {
                frame.toFront();
                dialog.toFront();
                }
            });
		dialog.setVisible(true);
		frame.dispose();
		}

	/**
	 * The dialog here is modeless, and both its showing and raising are queued with invokeLater,
	 * so this returns the frame before the dialog appears.
	 */
	public static JFrame showStandAloneMessageDialog(String title, ImageIcon icon, final Component content)
		{
		final JFrame frame=new JFrame(title);
		frame.setLocation( _OFFSCREEN_LOC );
		frame.addComponentListener( new WinImmobilizerAgent(_OFFSCREEN_LOC) );
		if(icon != null)
			frame.setIconImage(icon.getImage());
	
		frame.setVisible( true );
		
		JDialog dialog = new JDialog(frame, title);
		dialog.addWindowListener( new WindowAdapter()
			{ @Override
			public void windowClosed( WindowEvent evt )
				{ frame.dispose(); }
			});
		// Disposing on close is what makes windowClosed fire, which in turn disposes the offscreen
		// frame.
		dialog.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		dialog.getRootPane().setLayout( new BorderLayout() );
		dialog.getRootPane().add(content);
		dialog.pack();
		MGWinUtil.centerWindow(dialog);
		
		final JDialog dialogForRunLater = dialog;
		SwingUtilities.invokeLater( new Runnable()
			{
			@Override
			public void run()
				{ dialogForRunLater.setVisible(true); }
			});
		SwingUtilities.invokeLater( new Runnable()
            { @Override
            public void run()
                {
                frame.toFront();
                dialogForRunLater.toFront();
                }
            });
		return frame;
		}
	}
