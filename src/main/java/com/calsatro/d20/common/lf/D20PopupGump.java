/*
 * Base for undecorated popup windows built around content from a subclass. showWindow assembles
 * the title bar, content and OK row, places them in a JWindow owned by the anchor's window,
 * centers it, and shows it. Losing focus dismisses the window unless a child popup is open. OK
 * runs commit and disposes the window, or on UserVisibleException opens an error child over it.
 * Most methods use fields set in showWindow, so it must run first.
 */
package com.calsatro.d20.common.lf;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.lf.win.MGWinUtil;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public abstract class D20PopupGump {

	public D20PopupGump() {
	}
	
	public D20PopupGump( String title ) {
		this();
		_title = title;
	}
	
	protected abstract JComponent buildContent();
	
	/**
	 * Each side's padding drops to 0 when a separator line borders it. With both a title bar and a
	 * console present, the empty border is 0, 2, 0, 2.
	 */
	private JComponent buildContentPrivate() {

		JComponent areaContent = PanelFactory.newClearPanel();
		
		JComponent titleBar = buildContent_TitleBar();
		
		JComponent console = buildContent_Console();
		
        int padN = 2;
        if( titleBar != null ) {
        	areaContent.add( D20PanelFactory.buildContent_NorthWithLine( titleBar ), BorderLayout.NORTH );
        	padN = 0;
        }
        
        // buildContent runs after buildContent_Console, so _buttonOK already exists when subclass
        // content is built.
        areaContent.add( buildContent(), BorderLayout.CENTER );

        int padS = 2;
        if( console != null ) {
        	areaContent.add( D20PanelFactory.buildContent_SouthWithLine( console ), BorderLayout.SOUTH );
            padS = 0;
        }
        
        areaContent.setBorder( BorderFactory.createCompoundBorder( D20LF.Brdr.outline(), BorderFactory.createEmptyBorder( padN, 2, padS, 2 ) ) );

        JPanel area = LAF.Area.Background.one();
        area.add( areaContent, BorderLayout.CENTER );
        
        return area;
	}
	
	protected String declareTitle() {
		if( null != _title )
			return _title;
		
		return "";
	}

	protected JComponent buildContent_TitleBar() {
		
		JLabel labelTitle = D20LF.L.labelCommon( declareTitle(), SwingConstants.CENTER, 14 );
		labelTitle.setCursor( new Cursor( Cursor.HAND_CURSOR ) );

		JPanel area = PanelFactory.newClearPanel();
        area.add( labelTitle, BorderLayout.CENTER );

        // A spacer as wide as the close button goes WEST so the title stays centered.
        if( showDiscardButton() ) {
        	JComponent button = LAF.Button.miniXInWrapper( new DismissAction() );
        	area.add( button, BorderLayout.EAST );
        	
        	JPanel areaSpacer = PanelFactory.newClearPanel();
        	PanelFactory.matchWidth( areaSpacer, button );
        	
        	area.add( areaSpacer, BorderLayout.WEST );
        }
        
        return area;
	}
	
	protected boolean showDiscardButton() {
		return true;
	}

	protected JPanel buildContent_ConsoleEmpty() {
    	return PanelFactory.newClearPanel( new FlowLayout( FlowLayout.CENTER, 2, 0 ) );
	}
	
	/**
	 * Stores the OK button in _buttonOK. An override that does not create it leaves the field
	 * null, and doClick_OK then runs the OK logic directly.
	 */
	protected JComponent buildContent_Console() {

		// CENTER BUTTONS
        JPanel areaButtons = buildContent_ConsoleEmpty();
        areaButtons.add( _buttonOK = LAF.Button.ok( new OKAction() ) );
        
        JPanel areaSouth = PanelFactory.newClearPanel();
        areaSouth.add( areaButtons, BorderLayout.CENTER );
		
        List additionsWest = declareAdditionalWestButtons();
        if( additionsWest != null ) {

        	// Extra buttons get their own flow row, and each list element must be a Component. An
        	// equal-width spacer on the EAST keeps the OK row centered.
        	areaButtons = buildContent_ConsoleEmpty();
    		Iterator i = additionsWest.iterator();
    		while( i.hasNext() )
    			areaButtons.add( (Component) i.next() );
    			
    		areaSouth.add( areaButtons, BorderLayout.WEST );
        	
    		JPanel spacer = PanelFactory.newClearPanel();
    		PanelFactory.matchWidth( spacer, areaButtons );
    		areaSouth.add( spacer, BorderLayout.EAST );
    		
        }
		
        return areaSouth;
	}
	
	protected List declareAdditionalWestButtons() {
		return null;
	}

	private class OKClicker implements ActionListener {

		public void actionPerformed(ActionEvent ae) {
			doClick_OK();
		}
	}
	
	protected ActionListener useClickOK_ActionListener() {
		return new OKClicker();
	}
	
	/**
	 * When the OK button exists, doClick fires OKAction with a visible press; either way the
	 * result is doClick_OK_Logic.
	 */
	protected void doClick_OK() {
		if( _buttonOK != null )
			_buttonOK.doClick();
		else
			doClick_OK_Logic();
	}
	
	/**
	 * A successful commit disposes the window. A UserVisibleException keeps the window open and
	 * shows an error child centered on its content pane.
	 */
	private void doClick_OK_Logic() {
		try {
			commit();
			_window.dispose();
		}
		catch( UserVisibleException uve ) {
			D20PopupGumpChild dpgcError = new D20PopupGumpChild_Error( this, uve.getMessage() );
			showChild( dpgcError, (JComponent) _window.getContentPane() );
		}
	}
	
	protected abstract void commit() throws UserVisibleException;

	private class OKAction extends AbstractAction {

		public void actionPerformed(ActionEvent ae) {
			doClick_OK_Logic();
		}
	}
	
	protected void cancel() {
	}
	
	/**
	 * If called while content is being built, showWindow returns null and creates no window.
	 */
	protected void markForDeath() {
		_isMarkedForDeath = true;
	}
	
	/**
	 * Centers on the anchor's middle: an anchor at screen (100, 200) sized 40x20 gives (120, 210).
	 */
	public final Window showWindow( AbstractApp app, Component anchor ) {
		Point at = anchor.getLocationOnScreen();
		Dimension size = anchor.getSize();
		at.translate(size.width/2, size.height/2);
		return showWindow(  app, anchor, at  );
	}

	public final Window showWindow( AbstractApp app, Component anchor, Point center ) {
		
		_app  = app;
		
		JComponent content = buildContentPrivate();
		if( _isMarkedForDeath ) {
			return null;
		}
		
		// The owner is whatever window holds the anchor. For a child popup, that is the parent's
		// JWindow itself.
		_window = new JWindow( SwingUtilities.windowForComponent(anchor) );
		_window.getContentPane().add( content );

		_window.pack();
		
		MGWinUtil.centerWindowAt( _window, center, true );
		// The focus listener must exist before showChild runs, since showChild writes its
		// _childWindow.
		_window.addWindowFocusListener( _dismisser = new Dismisser() );
		
		_window.setVisible( true );
		
		JComponent initialFocus = declareInitialFocus();
		// Focus is requested after setVisible, because a component must be showing to take focus.
		if( initialFocus != null )
			initialFocus.requestFocus();
		
		_window.addWindowListener( new WindowActivity() );

		(_window).toFront();
		(_window).repaint();

		return _window;
	}
	
	protected JComponent declareInitialFocus() {
		return null;
	}
	
	private class WindowActivity extends WindowAdapter {

		public void windowClosed(WindowEvent we) {
			recognizeWindowClosed( we );
		}
	}
	
	/**
	 * Clearing _app makes later close events skip the refocus.
	 */
	protected void recognizeWindowClosed( WindowEvent we ) {
		if( _app != null ) {
			_app.accessMapView().requestFocus();
			_app = null;
		}
	}
	
	/**
	 * Recording the child's window keeps focus passing to the child from disposing this window.
	 * The child gets this popup's app and window.
	 */
	public void showChild( D20PopupGumpChild childPopup, JComponent anchor ) {
		Point center = anchor.getLocationOnScreen();
		Dimension sizeAnchor = anchor.getSize();
		center.translate( sizeAnchor.width/2, sizeAnchor.height/2 );

		_dismisser._childWindow = childPopup.showWindow( _app, _window, center );
	}
	
	protected void detachChild() {
		_dismisser._childWindow = null;
	}
	
	/**
	 * cancel runs on every focus loss, even when a child is open and the window stays.
	 */
	protected void dismiss( WindowEvent we ) {
		if( _dismisser._childWindow == null ) {
			_window.dispose();
		}
			
		cancel();
	}
	
	private class DismissAction extends AbstractAction {

		public void actionPerformed(ActionEvent ae) {
			_window.dispose();
		}
	}

	private class Dismisser extends WindowAdapter {

		private Window _childWindow;
		
		private Dismisser() {
			_childWindow = null;
		}
		
		@Override
		public void windowLostFocus(WindowEvent we) {
			dismiss( we );
		}
		
		
	}
	
	protected final Window accessWindow() {
		return this._window;
	}
	
	protected void pack() {
		_window.pack();
		MGWinUtil.centerWindowAt( _window, MGWinUtil.getCenterOfWindow( _window ), true );
	}
	
	public abstract class SelectionGopher implements ListSelectionListener {

		protected SelectionGopher() {
		}

		/**
		 * Events during an adjusting drag are ignored. Once the selection settles and is valid, it
		 * acts as an OK click.
		 */
		public final void valueChanged(ListSelectionEvent lse) {
			if( !lse.getValueIsAdjusting() )
				if( isSelectionValid() )
					doClick_OK();
		}
		
		protected abstract boolean isSelectionValid();
	}
	
	private boolean _isMarkedForDeath = false;
	private JWindow _window;
	private AbstractApp _app;
	private Dismisser _dismisser;
	private JButton _buttonOK;
	private String _title;
}
