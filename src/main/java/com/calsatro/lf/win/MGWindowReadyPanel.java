package com.calsatro.lf.win;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.lf.D20OKReadyPanel;
import com.calsatro.lf.SwingSafe;
import com.calsatro.lf.event.HasChangeListeners;
import com.sengent.jadvanced.event.ContentChangedAdapter;
import com.sengent.jadvanced.window.WinUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A JPanel suited for taking on the content of a JDialog
 */
public abstract class MGWindowReadyPanel extends JPanel implements ChangeListener, HasChangeListeners {
	/**
	 * Set by buildDialog and buildFrame and cleared only by disposeWindow. A window closed through
	 * WindowLogic leaves it set, so building again throws until disposeWindow runs.
	 */
	private boolean _isEnhancedWindowContentAlreadyBuilt = false;
	private boolean _isModal = false;
	private boolean _isResizable = false;
	private boolean _isHovering = false;

	/**
	 * Field initializers run after the JPanel constructor, so this reads the background that
	 * JPanel already set.
	 */
	private Color _colorWindowBG = getBackground();
	private Border _borderWindow = BorderFactory.createEmptyBorder(4,4,4,4); 
	private Border _borderContent = BorderFactory.createLineBorder(Color.BLACK);
	private JComponent _initialFocusComponent = null;
	private JButton _buttonReferenceDefault = null;
	private JButton _buttonReferenceCancel = null;

	private Image _frameImage = null;
	/**
	 * When true, an allowed close calls recognizeWindowClosed from windowClosing; when false, it
	 * calls recognizeWindowClosing instead.
	 */
	private boolean _routsWindowClosingToClosed = true;

	public void setRoutsWindowClosingToClosed(boolean route) {
		_routsWindowClosingToClosed = route;
	}

	/**
	 * when true (default) the X button closes the window;
	 * when false the X button triggers {@link #handleIgnoredWindowsXClose()} instead of closing.
	 */
	private boolean _allowDialogCloseButton = true;
	public void setWindowXCloseAllowed(boolean allow){
		_allowDialogCloseButton = allow;
	}

	/**
	 * @return the title that shall be displayed in the title-bar of the window
	 */
	public abstract String getTitle();

	/**
	 * Some JDialogs have a featured item in the <code>CENTER</code> (eg a scrollable text area). For these dialogs you may build it here and it will be inserted automatically.
	 * 
	 * @return the component you wish to use to occupy the center
	 */
	protected Component buildEnhancedWindowContent(){return this;}

	/**
	 * 
	 * @return color of the window (eg the customizable background color of the dialog)
	 */
	public final Color getWindowBG() {
		return _colorWindowBG;
	}

	/**
	 * 
	 * @param bg should typically be set as <code>getBackground()</code> (which is the default anyway, just be sure to make this class' constructor call super()'s first)
	 */
	public final void setWindowBG(Color bg) {
		_colorWindowBG = bg;
	}

	/**
	 * 
	 * @return true if the windows built for this component shall be modal
	 */
	public final boolean isModal() {
		return _isModal;
	}

	/**
	 * @see #buildDialog()
	 * @param modal true if the window being built for this component shall be modal (that is, prevents User from interacting with the other active windows in your stack)
	 */
	public final void setModal(boolean modal) {
		_isModal = modal;
	}

	/**
	 * 
	 * @return true if the windows built for this component shall be resizable
	 */
	public final boolean isResizable() {
		return _isResizable;
	}

	/**
	 * @see #buildDialog()
	 * @param resizable true if the window being built for this component shall be resizable
	 */
	public final void setResizable(boolean resizable) {
		_isResizable = resizable;
	}

	/**
	 * 
	 * @return true if the window being built shall hover
	 */
	public final boolean isHovering() {
		return _isHovering;
	}

	/**
	 * 
	 * @param hovering true if the window being built shall hover
	 */
	public final void setHovering(boolean hovering) {
		_isHovering = hovering;
	}

	public final Border getBorderWindow() {
		return _borderWindow;
	}

	/**
	 * Define the border that surrounds your entire window
	 * @param border the border
	 */
	public final void setBorderWindow(Border border) {
		_borderWindow = border;
	}

	public final Border getBorderContent() {
		return _borderContent;
	}

	/**
	 * Define the border that surronds the content inserted into the layout. This does not include the border that wraps the entire window.
	 * @param border the border
	 */
	public final void setBorderContent(Border border) {
		_borderContent = border;
	}

	/**
	 * 
	 * @param comp  the component you wish to be focused when the window is made visible
	 */
	protected final void setInitialFocusComponent(JComponent comp) {
		_initialFocusComponent = comp;
	}

	/**
	 * When none was set, a built dialog focuses the default button instead.
	 * @return (may be null) the component explicitly set to be focused when the window is first built
	 */
	public final JComponent peekInitialFocusComponent() {
		return _initialFocusComponent;
	}

	/**
	 * 
	 * @param button  the default button of the window
	 */
	protected final void setButton_Default(JButton button) {
		_buttonReferenceDefault = button;
	}

	/**
	 * 
	 * @param button  the cancel button of the window
	 */
	protected final void setButton_Cancel(JButton button) {
		_buttonReferenceCancel = button;
	}

	/**
	 * 
	 * @return (may be null) the image to appear in the frame's taskbar
	 */
	public final Image getFrameImage() {
		return _frameImage;
	}

	/**
	 * Specify your own image when JFrame's default taskbar icon does not suffice
	 * @param image (may be null but this would be silly) the icon to appear in the frame's taskbar 
	 */
	public final void setFrameImage(Image image) {
		_frameImage = image;
	}

	private void throwIfAlreadyInWindow() {
		// Either condition blocks a new window: the built flag, or the panel still sitting inside
		// some window.
		if( !_isEnhancedWindowContentAlreadyBuilt && SwingUtilities.getWindowAncestor(this) == null )
			return;

		throw new IllegalStateException("This MGWindowReadyPanel is already part of a window");
	}

	/**
	 * 
	 * @param source can be null, otherwise is the Component that triggers the display of this dialog
	 * @return the dialog to be made visible by the calling class. This will trigger a WindowListener to be installed into the resulting dialog.
	 * @throws IllegalStateException if it is already in a Window
	 */
	public final JDialog buildDialog(Component source) {
		throwIfAlreadyInWindow();

		JDialog dlg = buildDialogHelper(source);
		{ // set crucial features
			// With DO_NOTHING_ON_CLOSE, X and Alt+F4 only reach WindowLogic.windowClosing, so
			// allowClosingWindow can veto the close; any other close operation would close the
			// dialog regardless.
			dlg.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		}
		_isEnhancedWindowContentAlreadyBuilt = true;
		dlg.addWindowListener(new WindowLogic());

		return dlg;
	}

	/**
	 * Same as {@link #buildDialog(Component)} without a source component.
	 * @return the dialog, not yet shown
	 */
	public final JDialog buildDialog() {
		return buildDialog(null);
	}

	private class DialogWrapper{
		private JDialog _dlg;
	}
	/**
	 * Builds and shows the dialog. When called off the event thread, the work is done there and waited for.
	 * @param source can be null, otherwise is the Component that triggers the display of this dialog
	 * @return the dialog
	 */
	public final JDialog showDialog(final Component source) {
		if( SwingUtilities.isEventDispatchThread() ) {
			JDialog dlg = buildDialog(source);
			dlg.setVisible(true);
			return dlg;
		}

		// An anonymous Runnable cannot assign a local variable, so the result travels through this
		// holder.
		final DialogWrapper dw = new DialogWrapper();
		try {
			SwingUtilities.invokeAndWait(new Runnable(){
				public void run() {
					// Now on the event thread, so this recursive call takes the direct branch
					// above.
					dw._dlg = showDialog(source);
				}});
		} catch (Exception e) {
			LoggingManager.severe(MGWindowReadyPanel.class,"Unexpected error in showDialog()", e);
		}
		// Null if invokeAndWait failed, because the error is only logged.
		return dw._dlg;
	}

	/**
	 * Place a simple off-screen frame and anchor the dialog to this parent. The frame is hidden when the dialog closes.
	 * 
	 * @return the dialog, shown
	 */
	public final JDialog showDialogAnchoredOffscreen(){
		final JFrame frame = MGDialogFactory.buildOffscreenFrame(getTitle());
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		JDialog dlg = buildDialog(frame);
		dlg.addWindowListener(new WindowAdapter(){
			public void windowClosed(WindowEvent we){
				frame.setVisible(false);
			}});
		// The owner frame is shown before the dialog. A modal dialog's setVisible blocks until it
		// closes, so nothing after it runs while the dialog is open.
		frame.setVisible(true);
		dlg.setVisible(true);
		return dlg;
	}

	/**
	 * Builds and shows the dialog without a source component.
	 * @return the dialog
	 */
	public final JDialog showDialog() {
		// Unlike showDialog(Component), this does not move to the event thread.
		JDialog dlg = buildDialog();
		dlg.setVisible(true);

		return dlg;
	}

	/**
	 * Build a JFrame using the exiting content-determinant configurations of MGWindowReadyPanel
	 * <BR>Installs a window listener to handle frame-close on behalf of the panel. The frame is not made visible by this method (since you may still be adding more stuff).
	 * @return the frame, not yet shown
	 */
	public final JFrame buildFrame() {
		JFrame frame = buildFrameHelper();
		{ // set crucial features
			// Same reason as in buildDialog: WindowLogic alone decides whether the frame closes.
			frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		}
		_isEnhancedWindowContentAlreadyBuilt = true;
		frame.addWindowListener(new WindowLogic());

		// An explicit image replaces the look-and-feel icon set entirely.
		if(_frameImage != null)
			frame.setIconImage(_frameImage);
		else
			frame.setIconImages(LAF.Icons.frame());

		return frame;
	}

	/**
	 * Build, center and show the frame using the exiting content-determinant configurations of MGWindowReadyPanel
	 * @return the frame, shown
	 */
	public final JFrame showFrame() {
		JFrame frame = buildFrame();
		WinUtil.centerWindow(frame);
		frame.setVisible(true);

		return frame;
	}

	/**
	 *
	 * @param owner can be null, otherwise is the Component that triggers the display of this dialog
	 * @return the dialog configured, not yet shown
	 */
	protected JDialog buildDialogHelper(Component owner)
	{
		// Falls back to the default button. Null when neither was set.
		JComponent initialFocus = (_initialFocusComponent!=null) ? _initialFocusComponent : _buttonReferenceDefault;

		Component content = buildEnhancedWindowContent(); // Subclass can affect this
		// Keystrokes go on the component that becomes the window content, which may be a wrapper
		// around this panel.
		prepareEnhancedWindowContent(content);

		return MGDialogFactory.buildDialog(owner, getTitle(), content, 
				_buttonReferenceDefault,
				_buttonReferenceCancel,
				initialFocus,
				isModal(),
				isResizable(),
				null,
				isHovering());
	}

	/**
	 * builds and configures, but does not show, a frame holding the content
	 * @return the frame, not yet shown
	 */
	protected JFrame buildFrameHelper(){
		Component content = buildEnhancedWindowContent();
		prepareEnhancedWindowContent(content);
		return MGFrameFactory.buildFrame(getTitle(), isResizable(), content);
	}

	/**
	 * Default registers the keystrokes on the content when it is a JComponent
	 * @param content the component designed to be inserted into the window
	 */
	protected void prepareEnhancedWindowContent(Component content){
		if( content instanceof JComponent )
			registerKeystrokes((JComponent)content);
	}

	/**
	 * Default implementation does nothing. 
	 * Common implementations might include: esc button => cancel window, ctrl-S => do save action, ctrl-P => print, etc.
	 * @param area the component to register the keystrokes on
	 */
	protected void registerKeystrokes(JComponent area) { }

	/**
	 * Reflects only the built flag, not whether a window ancestor currently exists.
	 */
	public boolean isInWindow(){return _isEnhancedWindowContentAlreadyBuilt;}

	protected final void throwIfNotInWindow() {
		if( isInWindow() )
			return;

		throw new IllegalStateException("Attempted operation is not permitted unless the panel has a window built for it");
	}

	/**
	 * A hook to do something special, such as first-time install
	 * @param we the window event
	 */
	protected void recognizeWindowOpened(WindowEvent we){}

	/**
	 * A hook called when the window is allowed to close and closing is not routed to {@link #recognizeWindowClosed(WindowEvent)}.
	 */
	protected void recognizeWindowClosing(WindowEvent we){}

	/**
	 * Whenever the user closes your window, this is a good place/time to check the result of your DIALOG. To disallow closing, override {@link #allowClosingWindow()}.
	 */
	protected void recognizeWindowClosed(WindowEvent we){}

	protected void recognizeWindowActivated(WindowEvent we){}

	protected void recognizeWindowDeactivated(WindowEvent we){}

	protected boolean allowClosingWindow(){return true;}

	/**
	 * Null means a generic close (X or Alt+F4). A non-null source skips the
	 * _allowDialogCloseButton check and is passed to allowClosingWindowBySpecificSource.
	 */
	private Object _dialogCloseSource = null;
	protected final void assignDialogCloseSource(Object source){
		_dialogCloseSource = source;
	}

	/**
	 * internal source used for standard dialog close, such as X or Alt+F4
	 */
	protected final void resetDialogCloseSource(){
		assignDialogCloseSource(null);
	}

	/**
	 * @param source the source object (typically ButtonOK, ButtonCancel or null)
	 */
	protected boolean allowClosingWindowBySpecificSource(Object source){
		return true;
	}

	private class WindowLogic extends WindowAdapter {
		/**
		 * Set by windowClosing just before it disposes, so the windowClosed fired by that dispose
		 * does not run recognizeWindowClosed a second time.
		 */
		private boolean _isCascading = false;

		@Override
		public void windowOpened(WindowEvent we) {
			recognizeWindowOpened(we);
		}

		//disposing here makes windowClosed() skip its own handling once
		@Override
		public void windowClosing(WindowEvent we) {
			/* if the source was generic, then verify that X is an allowed way to close the dialog */
			if( _dialogCloseSource==null && !_allowDialogCloseButton){
				handleIgnoredWindowsXClose();
				return;
			}

			// When either check refuses, the window stays open, because the default close
			// operation is DO_NOTHING_ON_CLOSE.
			if( allowClosingWindow() && allowClosingWindowBySpecificSource(_dialogCloseSource)) {
				// Only one of the two hooks runs per allowed close.
				if( _routsWindowClosingToClosed )
					recognizeWindowClosed(we);
				else
					recognizeWindowClosing(we);
				// Set even when the window is not showing and no dispose follows. In that case the
				// next windowClosed is still skipped once.
				_isCascading = true;
				Window window = we.getWindow();
				if( window.isShowing() )
					try {
						window.dispose();
					} catch (Exception e) {
					}
			}
			else
				LoggingManager.info(WindowLogic.class,"Window was not allowed to close");
		}

		@Override
		public void windowClosed(WindowEvent we) {
			// Reset so that a later direct dispose() is handled normally.
			if( _isCascading ) {
				_isCascading = false;
				return;
			}
			// Reached when the window was disposed directly (for example by a button or
			// disposeWindow) without going through windowClosing. The window is already gone, so
			// false only suppresses the hook.
			if( allowClosingWindow() )
				recognizeWindowClosed(we);
			else
				LoggingManager.info(WindowLogic.class,"Window was not allowed to close");
		}

		@Override
		public void windowActivated(WindowEvent we) {
			recognizeWindowActivated(we);
		}

		@Override
		public void windowDeactivated(WindowEvent we) {
			recognizeWindowDeactivated(we);
		}
	}

	/**
	 * If we are on swinging thread, then dispose() will occur immediately. Otherwise an <code>invokeAndWait</code> dispose is issued instead.
	 * When not in a window, the attempt is logged and ignored.
	 */
	public void disposeWindow() {
		// Off the event thread, this method re-enters itself through invokeAndWait and takes this
		// branch.
		if( SwingUtilities.isEventDispatchThread() ) {
			if( !isInWindow() ) {
				LoggingManager.info(MGWindowReadyPanel.class,"Aborted attempt to dispose window that has not been created");
				return;
			}
			Window win = SwingUtilities.getWindowAncestor(this);
			Container parent = getParent();
			/*Detach this panel from its parent container*/
			 if( parent != null ) parent.remove(this);

			// This dispose fires windowClosed on WindowLogic, which calls recognizeWindowClosed
			// when allowClosingWindow permits.
			if( win != null && win.isVisible() )
				win.dispose();

			// Cleared even when no visible window was found.
			_isEnhancedWindowContentAlreadyBuilt = false;
		} else{
			try {
				SwingUtilities.invokeAndWait(new Runnable(){
					public void run() {
						disposeWindow();
					}});
			} catch (RuntimeException re) {
				// Failures inside the disposal arrive wrapped in InvocationTargetException and are
				// only logged. Unchecked exceptions thrown by invokeAndWait itself propagate.
				throw re;
			} catch (Exception e) {
				LoggingManager.severe(MGWindowReadyPanel.class,"Unexpected error in disposeWindow()", e);
			}
		}
	}

	/**
	 * @return (may be empty) the Window that hosts this MGWindowReadyPanel
	 * @throws IllegalStateException  if called from a thread not of EventQueue
	 */
	public Optional<Window> peekWindow() {
		SwingSafe.throwIfNotEventThread();
		return Optional.ofNullable( SwingUtilities.getWindowAncestor(this) );
	}

	/**
	 * Packs the window this panel is in
	 * @param recenter pass true if you want the window to return to where it was
	 * @throws IllegalStateException when not in a window
	 */
	public void packWindow(boolean recenter)
	{
		if(!isInWindow())
			throw new IllegalStateException("Aborted attempt to pack window that has not been created");

		Window win = SwingUtilities.getWindowAncestor(this);
		// Captured before pack changes the size. Example: a window centered at (400,300) that
		// grows from 200 to 300 wide is put back with its center at (400,300), rather than growing
		// right from its old left edge.
		Point center = MGWinUtil.getCenterOfWindow(win);
		win.pack();
		if(recenter) MGWinUtil.centerWindowAt(win, center, true);
	}

	protected void handleError(Exception e)
	{
		D20OKReadyPanel.handleError(this,e);
	}

	/**
	 * Default implementation only logs; the window stays open.
	 */
	protected void handleIgnoredWindowsXClose()
	{
		LoggingManager.info(MGWindowReadyPanel.class,"clicking on window's X is not condoned.");
	}

	/**
	 * Default is enabled
	 * @see #isEventsEnabled()
	 */
	private boolean _eventsEnabled = true;

	/**
	 * Default implementation tracks ChangeListeners in an inner-list. Events can be dispatched to them using each of the 2 methods notifyChangeListeners()
	 * @see #stateChanged(ChangeEvent)
	 */
	private List _listChangeListeners;

	/**
	 * When disabled, no dispatching of ChangeEvent to listeners will occur
	 * @see #_eventsEnabled
	 * @see #notifyChangeListeners()
	 */
	public final void setEventsEnabled(boolean enabled) {
		_eventsEnabled = enabled;
	}

	/**
	 * @return true if ChangeEvents are dispatched to listeners
	 */
	public final boolean isEventsEnabled() { return _eventsEnabled; }

	@Override
	public final void notifyChangeListeners() {notifyChangeListeners(new ChangeEvent(this));}

	@Override
	public final void notifyChangeListeners(ChangeEvent ce) {
		// Nothing is dispatched while events are disabled or before any listener was added.
		if( _eventsEnabled && _listChangeListeners != null ) {
			Iterator i = _listChangeListeners.iterator();
			while( i.hasNext() ) {
				// Listeners are called in the order they were added. A listener added twice is
				// called twice.
				ChangeListener listener = (ChangeListener) i.next();
				listener.stateChanged(ce);
			}
		}
	}

	@Override
	public final void addChangeListener(ChangeListener listener) {
		// The list is created lazily and dropped again by removeChangeListener once it is empty.
		if( _listChangeListeners == null )
			_listChangeListeners = new ArrayList();
		_listChangeListeners.add(listener);
	}

	@Override
	public final void removeChangeListener(ChangeListener listener) {
		if( _listChangeListeners != null ) {
			// Removes only the first occurrence of a listener added more than once.
			_listChangeListeners.remove(listener);
			if( _listChangeListeners.isEmpty() )
				_listChangeListeners = null;
		}
	}

	/**
	 * When a MGWindowReadyPanel contains content that does things like register event handlers, even it is passive and can act as it's own HasChangeListener.
	 * Override this method to insert some logic that will process the ChangeEvent appropriately and then notify out your own ChangeEvent.
	 * Default implementation simply dispatches another ChangeEvent to your listeners.
	 */
	@Override
	public void stateChanged(ChangeEvent ce)
	{
		// Sends a new event with this panel as the source instead of forwarding ce.
		notifyChangeListeners();
	}

	/**
	 * @see com.sengent.jadvanced.event.ContentChangedAdapter
	 */
	public ContentChangedAdapter useAsContentChangedListener(){return new ContentChangedAdapter(){
		protected void recognizeChange() {
			notifyChangeListeners();
		}};
	}

	/**
	 * Updates the title string in the dialog header
	 */
	public void updateTitle(){
		// Null when the panel is in no window, which falls into the logged branch.
		Window win = SwingUtilities.getWindowAncestor(this);
		if( win instanceof Frame )
			((Frame)win).setTitle(getTitle());
		else if( win instanceof Dialog )
			((Dialog)win).setTitle(getTitle());
		else
			LoggingManager.severe(MGWinUtil.class,"Invalid window to set title against: " + win);
	}
}
