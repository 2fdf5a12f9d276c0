/*
 * Builds the home of the signed-in user. initialize reads the licenses and the admin role from the
 * server, then on the Swing thread fills the title, one row per license (or a trial row when there
 * are none) and six command buttons. To launch an app, the code first needs a verified license
 * file on disk for the user, then starts the DM or PC app inside a LaunchTask. On success the task
 * kills the slideshow and disposes the login window; on failure it shows the error and assigns
 * this panel again. With autologon and App=PC, initialize skips the home and starts the player app
 * from the launch-file properties.
 */
package com.calsatro.d20.common.live;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.D20;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.live.content.AdminManagerWRP;
import com.calsatro.d20.common.live.lobby.GameLobbySession;
import com.calsatro.d20.common.live.lobby.LivePanel_ManageLobbySessions;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.options.D20PreferencesModel_DM;
import com.calsatro.d20.pc.PC;
import com.calsatro.d20server.communications.messages.LicenseDetails;
import com.calsatro.d20server.communications.messages.UserHomeUpdate;
import com.calsatro.license.LicenseVerifier;
import com.calsatro.lf.win.MGOKCancelReadyPanel;
import com.sengent.common.control.exception.InitializationException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.threading.SafeRunnable;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.apache.logging.log4j.Logger;

/**
 * Home of a signed-in user: the account's licenses (download, upgrade), purchases, lobby sessions,
 * the admin and creator tools, and the launcher that starts the game-master app on a campaign folder
 * or the player app on a game. A launch file (D20.processLaunchFile) sets App=PC and Autologon, and
 * the player app then starts on its game as soon as this panel shows.
 */
public final class LivePanel_UserHome extends LivePanel_Abstract {
	private static final Logger lg = LoggingManager.getLogger(LivePanel_UserHome.class);

	/**
	 * The role that grants the admin services (see AdminManagerWRP).
	 */
	public static final int ROLE_ADMIN = 3;

	/**
	 * The three areas are created once in buildContent, then emptied and refilled by each
	 * initialize, so buildContent must run first.
	 */
	private JComponent _areaTitle;
	private JComponent _areaLicenses;
	private JComponent _areaCommands;

	@Override
	protected JComponent buildContent() {
		_areaTitle = PanelFactory.newClearPanel();
		_areaLicenses = PanelFactory.newClearPanel(new GridLayout(0, 1, 0, 2));
		_areaCommands = buildContent_South();
		// Two columns, so the six command buttons form three rows.
		_areaCommands.setLayout(new GridLayout(0, 2, 2, 2));

		final JComponent areaCenter = buildContent_Center(new BorderLayout());
		areaCenter.add(LAF.Area.sPane(PanelFactory.newHuggingPanelN(_areaLicenses), 20, 31), BorderLayout.CENTER);

		final JComponent area = PanelFactory.newClearPanel(new BorderLayout(0, 4));
		area.add(_areaTitle, BorderLayout.NORTH);
		area.add(areaCenter, BorderLayout.CENTER);
		area.add(_areaCommands, BorderLayout.SOUTH);
		return area;
	}

	@Override
	protected void initialize() {
		final LiveFrameWRP wrp = accessWRP();
		final String user = wrp.accessUser();

		// Compares the App property with "PC" exactly, with case counting.
		if (isAutoLogon() && "PC".equals(System.getProperty("App"))) {
			// Only once: a later return to this panel shows it as usual.
			System.clearProperty(AUTOLOGON);
			new LaunchTask() {
				@Override
				void launch() throws Exception {
					// A missing or non-numeric port throws here; LaunchTask then reports "Failed
					// to start" and assigns this panel.
					launchPlayer(user, launchValue(D20.LaunchKey.ALIAS), launchValue(D20.LaunchKey.IP),
							Integer.parseInt(launchValue(D20.LaunchKey.PORT).trim()), launchValue(D20.LaunchKey.PASSWORD),
							Integer.parseInt(launchValue(D20.LaunchKey.HTTP_PORT).trim()));
				}
			};
			// Skips the server read. If the launch fails, LaunchTask assigns this panel and
			// initialize runs again, now without autologon because the property was cleared.
			return;
		}

		final List<LicenseDetails> licenses;
		final boolean admin;
		try {
			final UserHomeUpdate update = wrp.accessUserHomeUpdate();
			// A null license list is treated as empty, which shows the trial row.
			licenses = (null == update.getLicenses()) ? new ArrayList<LicenseDetails>() : update.getLicenses();
			// The role is read here, off the Swing runnable; it changes only the label and tooltip
			// of the creator-tools button.
			admin = wrp.isAuthorizedForRole(ROLE_ADMIN);
		} catch (LiveConnectionException lce) {
			// A connection failure or any other read error disconnects and returns to the welcome
			// panel.
			new ServerUnavailableWRP(lce).showDialog(wrp);
			wrp.disconnect();
			wrp.assignPanel(wrp.panelWelcome());
			return;
		} catch (Exception e) {
			D20LF.Dlg.showError(wrp, "Unable to read your account", e);
			wrp.disconnect();
			wrp.assignPanel(wrp.panelWelcome());
			return;
		}

		D20LF.swingSafe(new SafeRunnable(getClass().getName() + ".initialize") {
			@Override
			protected void safeRun() {
				_areaTitle.removeAll();
				_areaTitle.add(buildContent_Title("Welcome, " + user));

				_areaLicenses.removeAll();
				if (licenses.isEmpty())
					_areaLicenses.add(new TrialOptionPanel().buildContent());
				for (LicenseDetails license : licenses)
					_areaLicenses.add(new LicenseOptionPanel(license).buildContent());

				_areaCommands.removeAll();
				_areaCommands.add(LAF.Button.common(new GameMasterAction()));
				_areaCommands.add(LAF.Button.common(new PlayerAction()));
				_areaCommands.add(LAF.Button.common(new LobbyAction()));
				_areaCommands.add(LAF.Button.common(new PurchaseAction()));
				_areaCommands.add(LAF.Button.common(new CreatorToolsAction(admin)));
				_areaCommands.add(LAF.Button.common(new LogOffAction()));

				powerValidate();
			}
		}, true);
	}

	/**
	 * A value of the launch file, which D20.processLaunchFile keeps in the system property named
	 * after the product and the launch key (in its own case); null when absent.
	 */
	private static String launchValue(String key) {
		// The name is PRODUCT_NAME, a dot, then the key. Matching ignores case, and the first
		// match in property iteration order wins.
		final String name = D20.PRODUCT_NAME + '.' + key;
		for (String property : System.getProperties().stringPropertyNames())
			if (property.equalsIgnoreCase(name))
				return System.getProperty(property);
		return null;
	}

	// ------------------------------------------------------------------ the launcher

	/**
	 * The product of the user's license on disk that allows this app: a full or an unexpired
	 * trial license for the game-master app, any of those or a player license for the player app.
	 * Only files whose signature verifies count.
	 */
	public static String verifyLicenseOnDisk(String user, boolean gameMaster) throws UserVisibleException {
		// A null array is treated as no files, which ends in the exception below.
		final File[] files = collectLicensesOffDisk();
		if (null != files)
			for (File file : files) {
				final String holder = readVerifiedValue(file, LicenseVerifier.Constants.USERNAME_KEY);
				// The holder must match the user with case ignored; files of other users are
				// skipped.
				if (null == holder || !holder.equalsIgnoreCase(user))
					continue;

				final String product = readVerifiedValue(file, LicenseVerifier.Constants.PRODUCT_KEY);
				if (null == product)
					continue;

				final boolean full = LicenseVerifier.Constants.PRODUCT_D20_FULL.equals(product);
				final boolean trial = LicenseVerifier.Constants.PRODUCT_D20_TRIAL.equals(product);
				final boolean player = LicenseVerifier.Constants.PRODUCT_D20_PLAYER.equals(product);
				// Full and trial licenses allow both apps, and a player license allows only the
				// player app. For example, a player license is skipped when gameMaster is true.
				if (!(full || trial || (player && !gameMaster)))
					continue;

				// A full license is never checked for expiry. Trial and player licenses need a
				// readable expiry that has not passed.
				if (!full && isExpired(readVerifiedValue(file, LicenseVerifier.Constants.EXPIRE_KEY)))
					continue;

				// The first file that qualifies wins, in the order the array lists them.
				return product;
			}

		throw new UserVisibleException("No valid license of " + user + " allows the " + (gameMaster ? "Game Master" : "Player")
				+ " app on this computer. Please download your license from your account first.");
	}

	/**
	 * An expiry is "Never expires" or the time in ms, before any further EXPIRE_DELIM fields;
	 * anything unreadable counts as expired.
	 */
	private static boolean isExpired(String expires) {
		// A missing value counts as expired.
		if (null == expires)
			return true;
		if (LicenseVerifier.Constants.NEVER.equals(expires))
			return false;
		try {
			// Only the text before the first EXPIRE_DELIM is parsed as milliseconds. Text such as
			// "abc" raises NumberFormatException and counts as expired.
			return LicenseVerifier.isExpired(Long.parseLong(expires.split(LicenseVerifier.Constants.EXPIRE_DELIM)[0].trim()));
		} catch (NumberFormatException nfe) {
			return true;
		}
	}

	/**
	 * The value of the key in the license file, or null when the file's signature doesn't verify
	 * or the key is absent.
	 */
	private static String readVerifiedValue(File license, String key) {
		// The verifier takes the file path from a system property. Holding the lock on
		// LicenseVerifier.class keeps callers that use the same lock from switching the path
		// between setting it and verifying.
		synchronized (LicenseVerifier.class) {
			System.setProperty(LicenseVerifier.Constants.LFK, license.getPath());
			final LicenseVerifier verifier = LicenseVerifier.getInstance();
			final LicenseVerifier.KeyValueVerification kv = verifier.verify(key);
			verifier.verify(kv);
			return kv.value;
		}
	}

	/**
	 * Starts the game-master app on the campaign folder (created when new), hosting players on the
	 * port, for the lobby session or none, with the session password players must give (blank: an
	 * open game; null: the campaign's stored one).
	 */
	public static DM launchGameMaster(File campaignRoot, String user, int port, GameLobbySession session, String password) throws UserVisibleException, InitializationException {
		// The license is checked before the DM is built, so no app object is created when the
		// check fails.
		verifyLicenseOnDisk(user, true);
		final DM dm = new DM(campaignRoot, user, port, session);
		// Null keeps the campaign's stored session key; any other string, including an empty one,
		// replaces it.
		if (null != password)
			dm.accessPreferences().assignObject(D20PreferencesModel_DM.KEY_SESSION_KEY, password);
		dm.start();
		return dm;
	}

	/**
	 * Starts the player app joined to the game at host and port under the alias.
	 */
	public static PC launchPlayer(String user, String alias, String host, int port, String password, int httpPort) throws UserVisibleException, InitializationException {
		verifyLicenseOnDisk(user, false);
		final PC pc = new PC(user, alias, host, port, password, httpPort);
		pc.start();
		return pc;
	}

	/**
	 * Starts an app behind the blocker; once it runs, the login window closes without ending the
	 * program.
	 */
	abstract class LaunchTask extends AbstractPanelTask {
		/**
		 * Creating the task starts its thread; the anonymous subclasses supply only launch.
		 */
		LaunchTask() {
			super(LaunchTask.class);
			startThread();
		}

		abstract void launch() throws Exception;

		@Override
		protected void logic() {
			final LiveFrameWRP wrp = accessWRP();
			try {
				updateMessage("Starting...");
				launch();

				// On success the slideshow is killed and marked-for-death is cleared before the
				// window is disposed on the Swing thread. Per the class comment, this keeps the
				// program running after the login window closes.
				wrp.accessSlideshow().kill();
				wrp.assignMarkedForDeath(false);
				D20LF.swingSafe(new SafeRunnable("LiveFrameWRP.dispose") {
					@Override
					protected void safeRun() {
						wrp.disposeWindow();
					}
				}, false);
			} catch (UserVisibleException uve) {
				D20LF.Dlg.showError(wrp, uve);
				// Assigning this panel again runs initialize, which reloads the account.
				wrp.assignPanel(LivePanel_UserHome.this);
			} catch (Exception e) {
				lg.error("Failed to start", e);
				D20LF.Dlg.showError(wrp, "Failed to start", e);
				wrp.assignPanel(LivePanel_UserHome.this);
			}
		}
	}

	private class GameMasterAction extends AbstractAction {
		private GameMasterAction() {
			super("Game Master...");
			putValue(Action.SHORT_DESCRIPTION, "Run a game: open a campaign folder, or make a new one");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			// "campaigns" is relative to the working directory and is created if missing, so the
			// chooser can open there even on the first run.
			final File campaigns = new File("campaigns");
			campaigns.mkdirs();

			final JFileChooser chooser = new JFileChooser(campaigns);
			chooser.setDialogTitle("Choose or create a campaign folder");
			chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			final JPasswordField password = D20LF.T.pass("", 14);
			// Sets the width to 12 columns after the field was created.
			password.setColumns(12);
			password.setToolTipText("The password players give to join; blank for an open game");
			chooser.setAccessory(D20LF.Brdr.any(PanelFactory.newHuggingPanelN(password), D20LF.Brdr.titled("Session Password")));
			if (JFileChooser.APPROVE_OPTION != chooser.showDialog(accessWRP(), "Open Campaign"))
				return;

			// The password string is never null here, so a blank field means an open game and
			// never the stored key.
			startGameMaster(chooser.getSelectedFile(), DM.DEFAULT_SERVER_PORT, null, new String(password.getPassword()));
		}
	}

	/**
	 * Starts the game-master app for the signed-in user and closes the login window; on failure
	 * this panel shows again.
	 */
	public void startGameMaster(final File campaignRoot, final int port, final GameLobbySession session, final String password) {
		final String user = accessWRP().accessUser();
		new LaunchTask() {
			@Override
			void launch() throws Exception {
				launchGameMaster(campaignRoot, user, port, session, password);
			}
		};
	}

	private class PlayerAction extends AbstractAction {
		private PlayerAction() {
			super("Player...");
			putValue(Action.SHORT_DESCRIPTION, "Join a Game Master's game");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			final String user = accessWRP().accessUser();
			// The dialog is modal, so showDialog returns only once it has closed and its result
			// can be read.
			final JoinGameWRP join = new JoinGameWRP(user);
			join.showDialog(accessWRP());
			if (join.isCancelled())
				return;

			new LaunchTask() {
				@Override
				void launch() throws Exception {
					launchPlayer(user, join._alias, join._host, join._port, join._password, join._httpPort);
				}
			};
		}
	}

	/**
	 * Where the game-master's game runs, and the name to join it under.
	 */
	private static final class JoinGameWRP extends MGOKCancelReadyPanel {
		private final JTextField _textAlias, _textHost, _textPort, _textHttpPort;
		private final JPasswordField _textPassword;
		private String _alias, _host, _password;
		private int _port, _httpPort;

		private JoinGameWRP(String user) {
			_textAlias = D20LF.T.field(user, 14);
			// The defaults are the local address, the default DM port and web port 0; the alias
			// starts as the username.
			_textHost = D20LF.T.field("127.0.0.1", 14);
			_textPort = D20LF.T.fieldNonNegInt(Integer.toString(DM.DEFAULT_SERVER_PORT), 14);
			_textPassword = D20LF.T.pass("", 14);
			_textHttpPort = D20LF.T.fieldNonNegInt("0", 14);

			setLayout(new BorderLayout());
			setBorder(D20LF.Brdr.padded(8));
			add(D20LF.Pnl.labeled(new String[]{"Alias", "Address", "Port", "Password", "Web Port"},
					new JComponent[]{_textAlias, _textHost, _textPort, _textPassword, _textHttpPort}));

			setModal(true);
			setHovering(true);
			// The host gets the focus because the alias is already filled in.
			setInitialFocusComponent(_textHost);
		}

		@Override
		protected void recognizePressedOK() throws UserVisibleException {
			_alias = require(_textAlias, "alias");
			_host = require(_textHost, "address of the Game Master");
			// Alias, host and port are required; the password may be empty, and a blank web port
			// becomes 0.
			_port = Integer.parseInt(require(_textPort, "port"));
			_password = new String(_textPassword.getPassword());
			final String http = _textHttpPort.getText().trim();
			_httpPort = http.isEmpty() ? 0 : Integer.parseInt(http);
		}

		private static String require(JTextField field, String what) throws UserVisibleException {
			final String text = field.getText().trim();
			if (text.isEmpty()) {
				field.requestFocus();
				throw new UserVisibleException("Please provide the " + what);
			}
			return text;
		}

		@Override
		public String getTitle() {
			return "Join a Game";
		}
	}

	private class LobbyAction extends AbstractAction {
		private LobbyAction() {
			super("Lobby...");
			putValue(Action.SHORT_DESCRIPTION, "Manage your game sessions in the lobby");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			accessWRP().assignPanel(new LivePanel_ManageLobbySessions());
		}
	}

	private class PurchaseAction extends AbstractAction {
		private PurchaseAction() {
			super("Purchase...");
			putValue(Action.SHORT_DESCRIPTION, "Buy a license");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			accessWRP().assignPanel(new LivePanel_Purchase());
		}
	}

	private class CreatorToolsAction extends AbstractAction {
		private CreatorToolsAction(boolean admin) {
			// The admin role changes only the label and tooltip; both roles open the same dialog.
			super(admin ? "Admin Tools..." : "Creator Tools...");
			putValue(Action.SHORT_DESCRIPTION, "Manage Marketplace products" + (admin ? ", users and companies" : ""));
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			new AdminManagerWRP(accessWRP()).showDialog(accessWRP());
		}
	}

	private class LogOffAction extends AbstractAction {
		private LogOffAction() {
			super("Log Off");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			// Logging off goes through a transition panel, which runs LiveTask_Logout behind the
			// blocker.
			accessWRP().transition(new LiveTask_Logout());
		}
	}

	/**
	 * One license of the account: download it to this computer, or upgrade it.
	 */
	private class LicenseOptionPanel extends LivePanelOption {
		private final LicenseDetails _license;

		private LicenseOptionPanel(LicenseDetails license) {
			_license = license;
		}

		@Override
		protected JComponent buildContent_Initial() {
			final JComponent areaButtons = PanelFactory.newClearPanel(new GridLayout(1, 0, 2, 0));
			// An expired license gets no buttons, only the word "Expired".
			if (!_license.isExpired()) {
				areaButtons.add(LAF.Button.common(new AbstractAction("Download") {
					@Override
					public void actionPerformed(ActionEvent ae) {
						accessWRP().transition(new LiveTask_DownloadLicense(_license));
					}
				}));
				areaButtons.add(LAF.Button.common(new AbstractAction("Upgrade") {
					@Override
					public void actionPerformed(ActionEvent ae) {
						accessWRP().assignPanel(new LivePanel_Upgrade(_license));
					}
				}));
			}

			final String expires = _license.isExpired() ? "Expired" : _license.formatExpireDate();
			final JComponent areaSouth = PanelFactory.newClearPanel();
			areaSouth.add(buildLabel(expires, 12), BorderLayout.WEST);
			areaSouth.add(areaButtons, BorderLayout.EAST);

			final JComponent area = PanelFactory.newClearPanel();
			area.add(buildLabel(formatProductName(_license.getProduct(), _license.getExtraSlots()), 20), BorderLayout.NORTH);
			area.add(areaSouth, BorderLayout.SOUTH);
			return area;
		}
	}

	/**
	 * Shown while the account holds no license: the server may grant a trial once.
	 */
	private class TrialOptionPanel extends LivePanelOption {
		@Override
		protected JComponent buildContent_Initial() {
			final JComponent area = PanelFactory.newClearPanel();
			area.add(buildLabel("You have no license yet", 20), BorderLayout.NORTH);
			area.add(PanelFactory.newHuggingPanelE(LAF.Button.common(new AbstractAction("Start Trial") {
				@Override
				public void actionPerformed(ActionEvent ae) {
					new TrialTask();
				}
			})), BorderLayout.SOUTH);
			return area;
		}
	}

	private class TrialTask extends AbstractPanelTask {
		private TrialTask() {
			super(TrialTask.class);
			startThread();
		}

		@Override
		protected void logic() {
			final LiveFrameWRP wrp = accessWRP();
			try {
				// On failure the error is shown and nothing is reloaded; on success initialize
				// reloads the account so whatever the server granted is listed.
				wrp.accessUserHomeServices().startTrialPeriod();
			} catch (Exception e) {
				D20LF.Dlg.showError(wrp, "Unable to start your trial", e);
				return;
			}
			initialize();
		}
	}
}
