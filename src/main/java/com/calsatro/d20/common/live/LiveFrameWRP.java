/*
 * A modal, non-resizable window panel that shows one Live panel at a time over a painted slideshow
 * backdrop and owns the connection to the Live server. assignPanel swaps the visible panel on the
 * Swing thread, then starts an InitializePanelTask that runs the panel's initialize on its own
 * thread behind the blocker view. The Welcome and UserHome panels are built once and kept in
 * _panels, while splash and transition panels are created for each use. Server events arrive
 * through Live and Connector: a new license re-initializes the user home panel if it is showing,
 * and an invalidated session leads to logout. Preferences are cached in _prefs and read from or
 * written to an XML file relative to the working directory.
 */
package com.calsatro.d20.common.live;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.hints.HintsManager;
import com.calsatro.d20.common.util.XML;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.d20server.communications.interfaces.UserHomeServices;
import com.calsatro.d20server.communications.messages.LicenseDetails;
import com.calsatro.d20server.communications.messages.UserHomeUpdate;
import com.calsatro.lf.MinPause;
import com.calsatro.lf.win.MGWindowReadyPanel;
import com.calsatro.transport2.client.ConnectionListener;
import com.calsatro.transport2.client.TransportClient;
import com.calsatro.userdb.communications.messages.CalsatroUserAuthorizations;
import com.sengent.common.threading.SafeRunnable;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;

import org.jdesktop.swingx.JXPanel;

public final class LiveFrameWRP extends MGWindowReadyPanel {
    private final LiveSlideshow _slideshow;

    private final Backdrop _areaBackdrop;

    private final JComponent _areaContent;

    /**
     * Reusable panels keyed by their own class; filled once in the constructor, so panelWelcome
     * and panelUserHome return the same instances on every call.
     */
    private final Map<Class<? extends LivePanel_Abstract>, LivePanel_Abstract> _panels;

    /**
     * Set by assignPanel inside swingSafe; null until the splash panel queued by the constructor
     * has been assigned.
     */
    private LivePanel_Abstract _currentPanel;

    /**
     * Set by buildContent, which the constructor runs before any InitializePanelTask reads this
     * field.
     */
    private BlockerView _blockable;

    /**
     * While true, closing the window ends the JVM; it starts true and only assignMarkedForDeath
     * changes it.
     */
    private boolean _markedForDeath;

    private final HintsManager _hintsContext;
    
    private final LiveConnectionProvider _live;

    public LiveFrameWRP() {
    	_live = new Live();
		_markedForDeath = true;
		_currentPanel = null;
		_hintsContext = new HintsManager(this, "Context");
		_areaBackdrop = new Backdrop();
		_areaContent = PanelFactory.newClearPanel();
		_slideshow = new LiveSlideshow(_areaBackdrop);

        // The window takes its size from the slideshow, while the layered children get PREF_SIZE
        // in buildContent.
        setPreferredSize(_slideshow.accessSize());

        // Must run before assignPanel below, because the initialize task needs _blockable and the
        // panel content goes into _areaContent.
        buildContent();

        setModal(true);
        setResizable(false);

        {
            _panels = new HashMap<>();
            _panels.put(LivePanel_Welcome.class, new LivePanel_Welcome());
            _panels.put(LivePanel_UserHome.class, new LivePanel_UserHome());
        }

        // The splash goes through assignPanel, so it gets the same swap-and-initialize path as
        // every later panel.
        assignPanel(new LivePanel_Splash());
    }
    
    /**
     * Bridges server callbacks to this frame: it supplies the Connector as connection listener,
     * reacts to a purchased license and passes hint requests to the context HintsManager.
     */
    private class Live extends LiveConnectionProvider{
    	
    	@Override
		protected ConnectionListener buildConnectionListener() {
    		return new Connector();
		}

		@Override
		public void handleNewLicensePurchased(LicenseDetails newLicenseInfo) {
			D20LF.Dlg.showInfo(LiveFrameWRP.this, "A new license has arrived.");

			// The check runs on the Swing thread, where assignPanel writes _currentPanel; the user
			// home panel is re-initialized only when it is the one on screen.
			D20LF.swingSafe(new SafeRunnable(getClass().getName() + ".assignPanel()") {
				@Override
				protected void safeRun() {
					if (_currentPanel == panelUserHome())
						// Re-initializes the user home panel on a new thread
						new InitializePanelTask(_currentPanel);
				}
			}, true);
		}

		@Override
		public void triggerHint(String key, Component anchor) {
			_hintsContext.triggerHint(key, anchor);
		}
    }
    
    public LiveConnectionProvider accessLive() {
    	return _live;
    }

    public LivePanel_Abstract accessCurrentPanel() {
        return _currentPanel;
    }

    public HintsManager accessHints() {
        return _hintsContext;
    }

    /**
     * Casts the current transport's server stub, so each call depends on accessTransport and can
     * throw LiveConnectionException from it.
     */
    public UserHomeServices accessUserHomeServices() throws LiveConnectionException {
        return (UserHomeServices) accessTransport().accessServerStub();
    }

    public UserHomeUpdate accessUserHomeUpdate() throws LiveConnectionException {
    	return (UserHomeUpdate) accessUserHomeServices().refresh();
	}

    /**
     * Asks the server for the authorizations on every call; nothing is cached here.
     */
    public boolean isAuthorizedForRole(int role) throws LiveConnectionException {
        CalsatroUserAuthorizations auth = accessUserHomeServices().getUserAuthorizations();
        return auth.isAuthorizedForRole(role);
    }

	public TransportClient accessTransport() throws LiveConnectionException {
        return _live.accessTransport();
    }

    /**
     * On session invalidation the current panel is told to disconnect before the logout transition
     * replaces it, and the dialog is shown last.
     */
    private class Connector implements ConnectionListener {
        @Override
        public void sessionInvalidated() {
            final String msg = "Disconnected due to inactivity.";
            LoggingManager.info(Connector.class, msg);
            _currentPanel.disconnect();
            transition(new LiveTask_Logout());
            D20LF.Dlg.showInfo(LiveFrameWRP.this, msg);
        }

        @Override
        public void updateConnectionStatus(boolean isConnected) {
            LoggingManager.info(Connector.class, "^%^%^% isConnected: " + isConnected + "  %^%^%^");
        }
    }

    public void disconnect() {
        _live.disconnect();
    }

    /**
     * Only a valid transport is disconnected; afterwards the JVM exits with status 0 if the frame
     * is still marked for death.
     */
    @Override
    protected void recognizeWindowClosed(WindowEvent we) {
        if (_live.isTransportValid()) {
            disconnect();
        }

        if (_markedForDeath)
            System.exit(0);
    }

    public void assignMarkedForDeath(boolean markedForDeath) {
        _markedForDeath = markedForDeath;
    }

    public LivePanel_Welcome panelWelcome() {
        return (LivePanel_Welcome) _panels.get(LivePanel_Welcome.class);
    }

    public LivePanel_UserHome panelUserHome() {
        return (LivePanel_UserHome) _panels.get(LivePanel_UserHome.class);
    }

    /**
     * Wraps the task in a fresh transition panel and shows it like any other panel.
     */
    void transition(LivePanel_Transition.Task task) {
        assignPanel(new LivePanel_Transition(task));
    }

    /**
     * All steps run inside swingSafe: the panel first learns its frame so its content and
     * initialize can reach it, then the old content is removed, the new one is added in the
     * centre, and layout and paint are redone. A panel whose accessContent returns null leaves the
     * area empty. Initialization starts only after the panel is current.
     */
    public void assignPanel(final LivePanel_Abstract panel) {
        D20LF.swingSafe(new SafeRunnable(getClass().getName() + ".assignPanel()") {
            @Override
            protected void safeRun() {
                panel.assignWRP(LiveFrameWRP.this);

                _currentPanel = panel;

                _areaContent.removeAll();
                JComponent areaPanel = panel.accessContent();
                if (null != areaPanel)
                    _areaContent.add(areaPanel, BorderLayout.CENTER);
                _areaContent.validate();
                _areaContent.repaint();

                // Spawned new Thread after setting panel
                new InitializePanelTask(panel);
            }
        }, true);
    }

    public BlockerView accessBlockable() {
        return _blockable;
    }

    /**
     * Runs a panel's initialize on its own thread, blocking the frame's blocker view with no delay
     * and an empty message; the constructor starts the thread, so creating the object is all a
     * caller does.
     */
    private class InitializePanelTask extends BlockerControl {
        private final LivePanel_Abstract _panel;

        private InitializePanelTask(LivePanel_Abstract panel) {
            super(InitializePanelTask.class.getName(), "", _blockable, false);
            _panel = panel;

            setBlockDelay(0);

            startThread();
        }

        @Override
        protected void work() {
            MinPause paws = new MinPause(400);
            _panel.initialize();
            paws.conclude();
        }
    }

    private static final Dimension PREF_SIZE = new Dimension(400, 500);

    /**
     * The content sits on layer 1 above the backdrop on layer 0; a JLayeredPane has no layout
     * manager by default, so both children get explicit sizes. The layers are then wrapped in the
     * animated blocker that fills this panel.
     */
    private void buildContent() {
        JLayeredPane layers = new JLayeredPane();
        layers.add(_areaContent, new Integer(1));
        layers.add(_areaBackdrop, new Integer(0));

        _areaContent.setSize(PREF_SIZE);
        _areaBackdrop.setSize(PREF_SIZE);

        _blockable = D20LF.Spcl.blocker(layers);
        _blockable.setAnimated(true);

        setOpaque(true);
        setBackground(Color.BLACK);
        setLayout(new BorderLayout());
        add(_blockable);
    }

    /**
     * Transparent panel whose drawing is handed to the slideshow after the normal component paint.
     */
    private class Backdrop extends JXPanel {
        private Backdrop() {
            setLayout(new BorderLayout());
            setOpaque(false);
        }

        @Override
        protected void paintComponent(Graphics g) {
            super.paintComponent(g);
            _slideshow.paint(g);
        }
    }

    public LiveSlideshow accessSlideshow() {
        return _slideshow;
    }

    /**
     * Null when the property is unset, which leaves the title undecorated.
     */
    public static String peekOverriddenHostOrNull() {
        return System.getProperty("d20ServerHostOverride");
    }

    public static String peekOverriddenPortOrNull() {
        return System.getProperty("d20ServerPortOverride");
    }

    /**
     * Appends the host and optional port overrides, e.g. host "h" and port "9" turn "D20PRO" into
     * "D20PRO [LIVE:h:9]"; without a host override the title is unchanged even if a port is set.
     */
    public static String decorateTitle(String title) {
        final String host = peekOverriddenHostOrNull();
        if (null != host) {
            title += " [LIVE:" + host;

            String port = peekOverriddenPortOrNull();
            if (null != port)
                title += ':' + port;

            title += ']';
        }

        return title;
    }

    @Override
    public String getTitle() {
        String title = "D20PRO";
        title = decorateTitle(title);
        return title;
    }

    public String accessUser() {
        return _live.accessUser();
    }

    private static File prefFile() {
        return new File("D20PROLivePref.xml");
    }

    private LivePreferences _prefs;

    /**
     * Loads preferences once and caches them; a missing file or a read error, which is only
     * logged, yields a fresh LivePreferences. Later calls return the cached object without
     * rereading the file.
     */
    public LivePreferences prefRead() {
        if (null != _prefs)
            return _prefs;

        File file = prefFile();
        if (file.exists())
            try {
                _prefs = (LivePreferences) XML.fromXML(file);
            } catch (Exception e) {
                LoggingManager.severe(LiveFrameWRP.class, "Failed to read LivePreference", e);
            }

        if (null == _prefs)
            _prefs = new LivePreferences();

        return _prefs;
    }

    /**
     * Writes the cached preferences, creating defaults if prefRead was never called; write errors
     * are logged, not thrown.
     */
    public void prefWrite() {
        if (null == _prefs)
            _prefs = new LivePreferences();

        final File file = prefFile();
        try {
            XML.toXML(_prefs, file);
        } catch (Exception e) {
            LoggingManager.severe(LiveFrameWRP.class, "Failed to write LivePreference to file: " + file.getAbsolutePath(), e);
        }
    }
    
	public void keepAlive() {
    	_live.keepAlive();
	}
}
