/*
 * Collects static Swing helpers: sizing and centring windows across one or more screens, binding
 * Escape, Enter or other keys to buttons on a window's content pane, turning off focus for a
 * component tree, pushing shared Swing state through throwaway events, and converting points
 * between a component and its ancestors. The geometry methods share getMultiScreenBounds, the
 * union of every screen device's bounds, which centerWindowAt uses to clamp positions. The
 * key-binding methods share findContentPane and register WHEN_IN_FOCUSED_WINDOW actions, so a
 * later binding for the same keystroke on a window replaces an earlier one.
 */
package com.calsatro.lf.win;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.threading.SafeRunnable;
import com.calsatro.lf.SwingSafe;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.IllegalComponentStateException;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.TransferHandler;

public class MGWinUtil {

	/**
	 * This will call validate() from the root pane if possible.
	 */
	public static void forceValidate(Component c) {
		Component root = SwingUtilities.getRootPane(c);
		if (root != null) {
			root.validate();
		}
	}

	public static void snapToGrid(JComponent c, int gW, int gH) {
		Dimension size = c.getPreferredSize();
		// Rounds each preferred dimension up to the next multiple of its grid step; a step of 0
		// leaves that dimension alone.
		size.width = snap(size.width, gW);
		size.height = snap(size.height, gH);
		c.setPreferredSize(size);
	}

	private static int snap(int num, int delta) {
		if (delta == 0) {
			return num;
		}
		// Example: num 103 with delta 10 gives remainder 3, so 103 - 3 + 10 = 110; an exact
		// multiple such as 100 comes back unchanged.
		int remainder = num % delta;
		if (remainder == 0) {
			return num;
		}
		return num - remainder + delta;
	}

	public static Point getScreenCenter(){
		Dimension screenSize = getMultiScreenSize();
		// Halves the size of the union of all screens, measured from 0,0 rather than from the
		// union's own origin; two side-by-side 1920x1080 screens give (1920, 540).
		return new Point(screenSize.width/2,screenSize.height/2);
	}

	public static void centerWindow(Window window) 
	{
		// Centres on the default screen's bounds, not the union, then clamps with keepOnScreen
		// set.
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice gDev = ge.getDefaultScreenDevice();
		GraphicsConfiguration gc = gDev.getDefaultConfiguration();
		Rectangle gcBounds = gc.getBounds();

		Point center = new Point(
				gcBounds.x+gcBounds.width/2,
				gcBounds.y+gcBounds.height/2);
		centerWindowAt(window,center,true);
	}

	private static Rectangle getMultiScreenBounds() 
	{
		//Get the rect that represents the union of all screens
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] gDevs = ge.getScreenDevices();

		//default screen
		GraphicsDevice gDev = ge.getDefaultScreenDevice();
		GraphicsConfiguration gc = gDev.getDefaultConfiguration();
		// Starts from the default screen and grows to cover every device; a default screen at 0,0
		// of 1920x1080 plus one at -1280,0 of 1280x1024 gives -1280,0 of 3200x1080.
		Rectangle gcBounds = gc.getBounds();

		for (int i=0;i<gDevs.length;++i)
		{
			gDev = gDevs[i];
			gc = gDev.getDefaultConfiguration();
			Rectangle gDevBounds = gc.getBounds();
			if (gDevBounds.x < gcBounds.x )
				gcBounds.x = gDevBounds.x;
			if (gDevBounds.y<gcBounds.y )
				gcBounds.y = gDevBounds.y;
			
			gcBounds = gcBounds.union(gDevBounds);
		}
		return gcBounds;
	}
	
	private static Dimension getMultiScreenSize(){
		return getMultiScreenBounds().getSize();
	}

	public static boolean isWindowOnScreen(Window win){
		return isWindowLocationOnScreen(win.getBounds());
	}

	public static boolean isWindowLocationOnScreen(Rectangle bounds){
		Dimension screenSize = getMultiScreenSize();
		// Compares against the union's width and height as if it began at 0,0: the left edge must
		// be left of that width, the right edge at or past 0, and the top no more than 20 pixels
		// above 0.
		return  bounds.x<screenSize.width&&
		bounds.y<screenSize.height&&
		bounds.x+bounds.width>=0&&
		bounds.y>=-20;
	}

	public static void centerWindowAt(Window window,Point at,boolean keepOnScreen) 
	{
		Rectangle gcBounds = getMultiScreenBounds();

		Dimension windowSize = window.getSize();
		// Top-left corner that puts the window's centre on at.
		Point loc = new Point(
				at.x-windowSize.width/2,
				at.y-windowSize.height/2);

		if (keepOnScreen)
		{
			// The size test uses the primary screen from Toolkit while the clamping below uses the
			// union; a window larger than the primary screen in either direction goes to 0,0.
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			if (windowSize.width > screenSize.width ||
					windowSize.height > screenSize.height)
				loc = new Point(0,0);
			else
			{
				// Left and top are pinned to the union origin, right and bottom compared with the
				// union's width and height. Example: union 0,0 of 1920x1080, a 400x300 window
				// centred at (1900,100) starts at (1700,-50); y becomes 0 and x drops by
				// 2100-1920=180 to 1520.
				if (loc.x<gcBounds.x)
					loc.x = gcBounds.x;
				if (loc.y<gcBounds.y)
					loc.y = gcBounds.y;
				if (loc.x+windowSize.width > gcBounds.width)
					loc.x -= (loc.x+windowSize.width-gcBounds.width);
				if (loc.y+windowSize.height > gcBounds.height)
					loc.y -= (loc.y+windowSize.height-gcBounds.height);
			}
		}
		window.setLocation(loc);
	}

	public static void centerWindowAbove(Window window,Component reference,boolean keepOnScreen)
	{
		// A null reference is rejected outright rather than falling back to screen centring.
		if (null == reference)
			throw new NullPointerException("Null reference not allowed");
		
		Window refWindow = (reference instanceof Window ?
				(Window)reference:
					SwingUtilities.getWindowAncestor(reference));
		
		// getLocationOnScreen needs a showing component, so this is checked first; no window, a
		// hidden reference or a window off every screen falls back to the default screen centre.
		if (null == refWindow || !reference.isShowing() || !isWindowOnScreen(refWindow))
			centerWindow(window);
		else
		{
			Point target = reference.getLocationOnScreen();
			Dimension size = reference.getSize();
			// The target is the middle of the reference component, not of its window.
			target.x += size.width/2;
			target.y += size.height/2;
			
			centerWindowAt(window,target,keepOnScreen);
		}
	}

	public static Point getCenterOfWindow(Window win){
		Dimension size = win.getSize();
		Point loc = win.getLocation();
		return new Point(loc.x+size.width/2, loc.y+size.height/2);
	}

	public static void scaleWindowToScreen(Window window,int percent){
		window.setSize(getScreenSize(percent));
	}

	public static Dimension getScreenSize(int percent){
		Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
		// Percent of the primary screen, truncated: 50 on 1920x1080 gives 960x540.
		return new Dimension((int)(screenDim.getWidth()*percent*.01), (int)(screenDim.getHeight()*percent*.01));
	}

	public static void scaleWindowToWindow(Window target,Window source,int percent){
		target.setSize(getRelativeSize(source,percent));
	}

	public static Dimension getRelativeSize(Component source,int percent){
		// Same truncating percentage, taken from the source component's current size.
		int width = (int)(source.getWidth()*(percent*.01));
		int height = (int)(source.getHeight()*(percent*.01));
		return new Dimension(width,height);
	}

	public static void positionWindowOnWindow(Window target,Window source){
		// Centres the target on the whole screen that source is shown on, not over source itself.
		GraphicsConfiguration gc = source.getGraphicsConfiguration();
		Rectangle rect = gc.getBounds();
		Point newLocation = new Point(
				rect.x+rect.width/2-target.getWidth()/2,
				rect.y+rect.height/2-target.getHeight()/2);
		target.setLocation(newLocation);
	}

	public static boolean isWindowMissing(Window win){
		return !isWindowLocationOnScreen(win.getBounds());
	}

	public static Window getActiveWindow(Window parent){
		if (parent.isActive())
			return parent;

		// Only windows directly owned by parent are searched; when none is active the parent comes
		// back.
		Window[] windows = parent.getOwnedWindows();
		for (int i=0;i<windows.length;++i){
			if (windows[i].isActive())
				return windows[i];
		}

		return parent;
	}

	private static JComponent findContentPane(Window window){
		JComponent area = null;
		// Only JDialog, JFrame and JWindow expose a content pane here; any other window logs a
		// warning and yields null, and the callers then bind nothing.
		if (window instanceof JDialog){
			Container content = ((JDialog)window).getContentPane();
			if (content instanceof JComponent)
				area = (JComponent)content;
		} else if (window instanceof JFrame){
			Container content = ((JFrame)window).getContentPane();
			if (content instanceof JComponent)
				area = (JComponent)content;
		} else if (window instanceof JWindow){
			Container content = ((JWindow)window).getContentPane();
			if (content instanceof JComponent)
				area = (JComponent)content;
		} else
			LoggingManager.warn(MGWinUtil.class, "setEscapeButton() not supported for window class: " + window.getClass().getName());
		
		return area;
	}
	
	public static void registerButton(
			Window window, final AbstractButton button, KeyStroke stroke){
		if (null==window){
			// A null window is logged with a marker exception for its stack trace, and the call
			// returns without binding.
			LoggingManager.severe(MGWinUtil.class, "can't register null window", new Exception("marker"));
			return;
		}
		
		JComponent area = findContentPane(window);
		if (area!=null)
			area.registerKeyboardAction(new ActionListener(){
				public void actionPerformed(ActionEvent ae){
					button.doClick();
				}
			},stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
	}
	
	public static void unregisterButton(Window window, KeyStroke stroke)
	{
		if (null==window){
			LoggingManager.severe(MGWinUtil.class, "can't unregister null window", new Exception("marker"));
			return;
		}
		
		JComponent area = findContentPane(window);
		if (area != null)
			area.unregisterKeyboardAction(stroke);
	}

	/**
	 * Passing null here will remove any registered ESC button in the window content.
	 */
	public static void setEscapeButton(Window window, AbstractButton escapeButton){
		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0);
		if (null != escapeButton)
			registerButton(window, escapeButton, keyStroke);
		else
			unregisterButton(window,keyStroke );
	}
	
	/**
	 * Passing null here will remove any registered ENTER button in the window content.
	 */
	public static void setEnterButton(Window window, AbstractButton actionButton){
		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		if (null != actionButton)
			registerButton(window, actionButton, keyStroke);
		else
			unregisterButton(window, keyStroke );
	}

	public static void disposeOnEscape(final Window window){
		if (null==window){
			LoggingManager.warn(MGWinUtil.class, "can't dispose null window");
			return;
		}
		
		JComponent area = findContentPane(window);
		// Uses the same Escape stroke as setEscapeButton, so whichever of the two registers last
		// on a window takes effect.
		if (area != null)
			area.registerKeyboardAction(new ActionListener(){
				public void actionPerformed(ActionEvent ae){
					window.dispose();
				}
			}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	public static class Screen {
		public static int getRatioFromWidth(double ratio)
		{
			// Ratios apply to the primary screen and truncate: 0.5 of a 1920-wide screen gives
			// 960.
			int width = Toolkit.getDefaultToolkit().getScreenSize().width;
			return (int) (width * ratio);
		}

		public static int getRatioFromHeight(double ratio)
		{
			int height = Toolkit.getDefaultToolkit().getScreenSize().height;
			return (int) (height * ratio);
		}

		public static Dimension getRatio(double ratioW, double ratioH)
		{
			int width = getRatioFromWidth(ratioW);
			int height = getRatioFromHeight(ratioH);
			return new Dimension(width, height);
		}

		public static Dimension getRatio(double ratio)
		{
			return getRatio(ratio, ratio);
		}
	}

	public static void preventFocusable(Container parent) {
		parent.setFocusable(false);
		// Recurses into every child container, so the whole subtree, parent included, becomes
		// unfocusable.
		for (Component c : parent.getComponents()) {
			c.setFocusable(false);
			if (c instanceof Container) {
				preventFocusable((Container)c);
			}
		}
	}

	public static void cleanupSwingState(final Component component) {
		// Prep for GC by ensuring all states are cleaned up
		JPanel tempPanel = new JPanel();
		// The temporary panel gets a handler that refuses imports, then a synthetic drag-enter and
		// drop at 0,0 with no action are pushed through its drop target.
		tempPanel.setTransferHandler(new MockTransferHandler());
		DropTarget dt = tempPanel.getDropTarget();
		
		DropTargetDragEvent dragEvent = new DropTargetDragEvent(dt.getDropTargetContext(), new Point(0,0), DnDConstants.ACTION_NONE, DnDConstants.ACTION_COPY);
		dt.dragEnter(dragEvent);
		
		DropTargetDropEvent dropEvent = new DropTargetDropEvent(dt.getDropTargetContext(), new Point(0,0), DnDConstants.ACTION_NONE, DnDConstants.ACTION_COPY);
		dt.drop(dropEvent);
		
		// Feeds the shared ToolTipManager a mouse event whose source is the temporary panel.
		ToolTipManager.sharedInstance().mouseMoved(new MouseEvent(tempPanel, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON1_MASK, 0, 0, 1, false));
		// Both tasks are queued in order to run later: first a FOCUS_LOST event sent to the
		// component, then the global focus cycle root cleared.
		SwingSafe.runLater(new SafeRunnable("WinUtil.cleanupSwingState.swing1")
		{
			@Override
			protected void safeRun() {
				FocusEvent fe = new FocusEvent(component, FocusEvent.FOCUS_LOST, false);
				component.dispatchEvent(fe);
			}
		});
		SwingSafe.runLater(new SafeRunnable("WinUtil.cleanupSwingState.swing2")
		{
			@Override
			protected void safeRun() {
				KeyboardFocusManager.getCurrentKeyboardFocusManager().setGlobalCurrentFocusCycleRoot(null);
				KeyboardFocusManager.getCurrentKeyboardFocusManager().setGlobalCurrentFocusCycleRoot(null);
			}
		});
	}
	
	private static class MockTransferHandler extends TransferHandler
	{
		/**
		 * Refuses every import, so the synthetic drag and drop accept nothing.
		 */
		@Override
		public boolean canImport(TransferHandler.TransferSupport support)
		{
			return false;
		}
	}
	
	/**
	 * Like SwingUtilities.convertPointToAncestor, but falls back to the
	 * component's own position when getting the location on screen throws
	 * IllegalComponentStateException.
	 */
	public static Point convertPointToAncestor(Point p, Component c, Component ancestor) {
		// Works on a copy so the caller's point is untouched, adding each component's offset while
		// walking up the parents until ancestor is reached.
		Point pt = new Point(p);
		do {
			if (c == ancestor) {
				return pt;
			}
			int x, y;
			if (c instanceof JComponent) {
				x = ((JComponent) c).getX();
				y = ((JComponent) c).getY();
			} else {
				// Windows and applets use their screen location, falling back to getX and getY
				// when they are not showing and the call throws.
				if (c instanceof Applet || c instanceof Window)
				{
					try {
						Point pp = c.getLocationOnScreen();
						x = pp.x;
						y = pp.y;
					} catch (IllegalComponentStateException icse) {
						x = c.getX();
						y = c.getY();
					}
				} else {
					x = c.getX();
					y = c.getY();
				}
			}
			// Example: p (5,5) in c at (10,20), whose parent panel sits at (0,30) in ancestor,
			// gives (15,25) and then (15,55).
			pt.x += x;
			pt.y += y;

			// If component is some type of Window/Applet we need to break 
			// out of loop instead of calling getParent or we have a problem.
			if (c instanceof Window || c instanceof Applet) {
				return pt;
			}
		} while ((c = c.getParent()) != null);

		// Reached only when ancestor was never met, so the result holds every offset up to the
		// root.
		return pt;
	}

	/**
	 * Counterpart of convertPointToAncestor: subtracts the positions while
	 * walking up from the descendent, falling back to the component's own
	 * position when getting the location on screen throws
	 * IllegalComponentStateException.
	 */
	public static Point 
	convertPointToDescendent(Point p, Component c, Component descendent) 
	{
		// Here c stays fixed and descendent climbs; each step subtracts descendent's offset, then
		// moves to its parent, until it equals c. Example: p (15,55) in c, with descendent at
		// (10,20) inside a panel at (0,30) in c, gives (5,35) and then (5,5).
		Point pt = new Point(p);
		do {
			if (c == descendent) {
				return pt;
			}
			int x, y;
			if (descendent instanceof JComponent) {
				x = ((JComponent) descendent).getX();
				y = ((JComponent) descendent).getY();
			} else {
				if (descendent instanceof Applet || descendent instanceof Window) {
					try {
						Point pp = descendent.getLocationOnScreen();
						x = pp.x;
						y = pp.y;
					} catch (IllegalComponentStateException icse) {
						x = descendent.getX();
						y = descendent.getY();
					}
				} else {
					x = descendent.getX();
					y = descendent.getY();
				}
			}
			pt.x -= x;
			pt.y -= y;

			// If component is some type of Window/Applet we need to break 
			// out of loop instead of calling getParent or we have a problem.
			if (descendent instanceof Window || descendent instanceof Applet) {
				return pt;
			}
		} while ((descendent = descendent.getParent()) != null);

		// Reaching the root without meeting c returns the point minus every offset on the way.
		return pt;
	}
}
