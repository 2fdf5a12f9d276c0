/*
 * Holds static Mac OS X helpers that matter only when os.name starts with "Mac OS X". initialize
 * swaps a single ApplicationListener on the Apple Application object. The two adapters turn a Quit
 * request into an app exit or a frame dispose. Cmd-key clipboard shortcuts are handled two ways:
 * by replaying them as Ctrl keystrokes through Robot, or by binding Meta keystrokes in the default
 * text-field input map.
 */
package com.calsatro.d20.common.mac;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;
import com.apple.eawt.ApplicationListener;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;

import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.InputMap;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

import org.apache.logging.log4j.Logger;

public class MacHandler {
	private static final Logger lg = LoggingManager.getLogger(MacHandler.class);
	
	/**
	 * The listener last registered by initialize, kept so the next call can remove it first.
	 */
	private static ApplicationListener _listener = null;
	
	
	
	private MacHandler() {}
	
	
	
	/**
	 * For example, "Mac OS X" returns true and "Windows 10" returns false.
	 */
	public static boolean isMac() {
		String osName = System.getProperty( "os.name" );
		return osName.startsWith( "Mac OS X" );
	}
	
	public static void initialize(ApplicationListener listener) {
		if( ! isMac() ) {
			lg.debug( "OS is not Mac OS X" );
			return;
		}
		
		lg.debug( "OS is Mac OS X, establishing application listener: "+listener );
		
		Application macApp = Application.getApplication();
		// Only one listener from this class is ever attached, so a second call replaces the first
		// rather than stacking.
		if( null != _listener )
			macApp.removeApplicationListener( _listener );
		_listener = listener;
		macApp.addApplicationListener( listener );
		
    		lg.debug("Initializing JxBrowser for OSX during MacHandler.Initialize");
	}
	
	
	
	public static class MainAppAdapter extends ApplicationAdapter {
		
		private final AbstractApp<?> _app;
		
		
		public MainAppAdapter(AbstractApp<?> app) {
			_app = app;
		}
		
		

		@Override
		public void handleQuit(ApplicationEvent arg0) {
			lg.info( "Quit!" );

			// Quit is passed to the app's own exit attempt rather than ending the process
			// directly.
			_app.attemptExit();
		}
	}
	
	public static class LiveAppAdapter extends ApplicationAdapter {
		
		private final JFrame _frame;
		
		
		public LiveAppAdapter(JFrame frame) {
			_frame = frame;
		}
		
		
		@Override
		public void handleQuit(ApplicationEvent arg0) {
			lg.info( "Quit!" );
			
			_frame.dispose();
		}
	}

	/**
	 * When the key matches, sends Ctrl down, key down, key up, Ctrl up. Returns false if Robot
	 * cannot be created or used, as well as on a mismatch.
	 */
	private static boolean redirect(int keyCode, int targetCode) {
		if( keyCode == targetCode ) {
			lg.debug( "Redirecting: "+keyCode );
			try {
				Robot robot = new Robot();
				robot.keyPress( KeyEvent.VK_CONTROL );
				robot.keyPress( targetCode );
				robot.keyRelease( targetCode );
				robot.keyRelease( KeyEvent.VK_CONTROL );
				
				return true;
				
			} catch (Exception e) {
				lg.warn( "Failed to use Robot", e );
				return false;
			}
		}
		
		return false;
	}
	
	/**
	 * Only Meta-down KEY_PRESSED events on a Mac qualify. A key code can match at most one of C,
	 * X, V or A, so Cmd+V synthesizes only Ctrl+V and returns true.
	 */
	public static boolean redirectClipboardKeys(KeyEvent ke) {
		if( isMac()
			&& ke.isMetaDown() 
			&& ke.getID() == KeyEvent.KEY_PRESSED ) {
			
			if( redirect( ke.getKeyCode(), KeyEvent.VK_C ) )
				return true;
			
			if( redirect( ke.getKeyCode(), KeyEvent.VK_X ) )
				return true;
			
			if( redirect( ke.getKeyCode(), KeyEvent.VK_V ) )
				return true;
			
			if( redirect( ke.getKeyCode(), KeyEvent.VK_A ) )
				return true;
		}

		return false;
	}
	
	public static void mapMacKeyboardShortcuts() {
	  // Map Macintosh keyboard shortcuts to their counterparts
	  // on other platforms: Cmd-C, Cmd-V and Cmd-X copy, paste
	  // and cut in text fields
	  if (isMac()) {
	    // Changes the shared default TextField focus map, so all text fields using that map get
	    // the bindings. A is not bound here, only C, V and X.
	    InputMap im = (InputMap) UIManager.get("TextField.focusInputMap");
	    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_C, 
					  InputEvent.META_DOWN_MASK),
		   "copy-to-clipboard");
	    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_V, 
					  InputEvent.META_DOWN_MASK),
	    	   "paste-from-clipboard");
	    im.put(KeyStroke.getKeyStroke(KeyEvent.VK_X,
	                                  InputEvent.META_DOWN_MASK),
	           "cut-to-clipboard");
	  }
	}

}
