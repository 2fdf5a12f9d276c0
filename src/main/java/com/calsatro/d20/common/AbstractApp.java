/*
 * Holds the state and the window shared by both table apps, and drives their life from
 * construction through start() to exit. Construction loads the preferences from XML, or takes the
 * subclass defaults, then creates the sound, dice look, binders and game log. start() resolves the
 * reference add-on off the event thread, builds the frame on the event thread, and then starts the
 * local web server. A single key dispatcher sends the key presses of this window first to the
 * map's instrument and then to the registered triggers. attemptExit confirms once and runs
 * shutdown on its own thread, which saves the preferences and gump layout and closes the browsers
 * before the program ends.
 */
package com.calsatro.d20.common;

import com.evrenix.util.LoggingManager;
import com.ralvavia.plugin.api.srd.SRDPlugin;
import com.ralvavia.plugin.api.srd.SRDServices;
import com.ralvavia.temp_extraction.plugin.feature.service.common.sync.AbstractCommonDataSyncManager;
import com.ralvavia.temp_extraction.plugin.feature.service.effect.manager.AbstractAppliedFeatureBehaviorManager;
import com.ralvavia.temp_extraction.plugin.feature.service.library.creatureclasstemplate.AbstractCreatureClassTemplateLibraryService;
import com.ralvavia.temp_extraction.plugin.feature.service.library.pool.AbstractPoolLibraryService;
import com.ralvavia.temp_extraction.plugin.feature.service.library.script.AbstractScriptLibraryService;
import com.ralvavia.temp_extraction.plugin.feature.service.library.trigger.AbstractTriggerLibraryService;
import com.calsatro.d20.D20;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.actioncard.ActionCard;
import com.calsatro.d20.common.actioncard.ActionCardGump;
import com.calsatro.d20.common.creature.CreatureStatusBinder;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.common.creature.SpecialAbility;
import com.calsatro.d20.common.creature.SpecialAbilityInProgress;
import com.calsatro.d20.common.creature.action.DeclaredCreatureAction;
import com.calsatro.d20.common.creature.attack.DeclaredCreatureAttack;
import com.calsatro.d20.common.creature.change.CreatureTemplateChange;
import com.calsatro.d20.common.creature.menu.CreatureTrigger_SpecificSkill;
import com.calsatro.d20.common.creature.skill.DeclaredCreatureSkill;
import com.calsatro.d20.common.creature.view.CreatureViewManager;
import com.calsatro.d20.common.decision.DecisionGump;
import com.calsatro.d20.common.decision.DecisionVC;
import com.calsatro.d20.common.dice.AbilityRoll;
import com.calsatro.d20.common.dice.DiceRollListener;
import com.calsatro.d20.common.dice.SavingThrowRollListener;
import com.calsatro.d20.common.dice.TouchAttack;
import com.calsatro.d20.common.event.AbstractKeyTrigger;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.AbstractGameModel;
import com.calsatro.d20.common.game.creatureclass.CreatureClassBinder;
import com.calsatro.d20.common.game.feat.FeatBinder;
import com.calsatro.d20.common.game.skill.GenericSkill;
import com.calsatro.d20.common.game.skill.SkillBinder;
import com.calsatro.d20.common.game.spell.SpellBinder;
import com.calsatro.d20.common.geometry.Polygon;
import com.calsatro.d20.common.gamelog.EnhancedGameLogInputPanel;
import com.calsatro.d20.common.gamelog.GameLog;
import com.calsatro.d20.common.gamelog.GameLogEntry;
import com.calsatro.d20.common.gamelog.GameLogStorageManager;
import com.calsatro.d20.common.hints.HintsManager;
import com.calsatro.d20.common.library.FixedTabGump;
import com.calsatro.d20.common.live.lobby.GameLobbySession;
import com.calsatro.d20.common.map.GenericMapConsoleView;
import com.calsatro.d20.common.map.GenericMapModel;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.MapMarker;
import com.calsatro.d20.common.map.template.MapTemplateCommands;
import com.calsatro.d20.common.options.D20PreferencesModel;
import com.calsatro.d20.common.options.dice.DiceLAF;
import com.calsatro.d20.common.rest.server.JettyServer;
import com.calsatro.d20.common.rules.AdditionalRules;
import com.calsatro.d20.common.srd.SRDLocator;
import com.calsatro.d20.common.target.DeclareTargetBroadcaster;
import com.calsatro.d20.common.target.MobSelectionModel;
import com.calsatro.d20.common.util.ImageProvider;
import com.calsatro.d20.common.util.RESImageUpdateListener;
import com.calsatro.d20.common.util.XML;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.lf.SwingSafe;
import com.calsatro.lf.gump.TabletopAndGumpView;
import com.calsatro.lf.gump.TabletopGumpPersistModel;
import com.calsatro.lf.mainmenu.MainMenu;
import com.calsatro.res.RESCommon;
import com.calsatro.util.CryptPacket;
import com.sengent.common.control.exception.InitializationException;
import com.sengent.common.control.exception.UserVisibleException;
import com.teamdev.jxbrowser.browser.Browser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.text.JTextComponent;

import org.apache.logging.log4j.Logger;

/**
 * What the game-master app (DM) and the player app (PC) share: the tabletop window with its menu
 * and gumps, the preferences, the rules binders, the game log, the key triggers, the local web
 * server and the clean exit. A new app registers itself with Rules before anything else, since the
 * preferences and binders look it up there while they are built.
 */
public abstract class AbstractApp<P extends D20PreferencesModel> implements DiceRollListener {
	/**
	 * Static, so the static surpriseExit can log even when no app is registered.
	 */
	private static final Logger lg = LoggingManager.getLogger(AbstractApp.class);

	/**
	 * Size of a game log file before it rolls over to its backup, 2 MB.
	 */
	private static final long LOG_FILE_SIZE = 2L * 1024L * 1024L;

	private static final String PREFS_FILE = "preferences.xml";
	/**
	 * Resolved inside getFixedPrefFolder() both when the layout is read at window build and when
	 * it is written on shutdown, so the two always use the same file.
	 */
	private static final String GUMPS_FILE = "gumps.xml";

	/**
	 * Where a gump frame was docked, kept with the gump's saved bounds.
	 */
	public static final class SerializedCLocation implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Null when the object was made with the no-argument constructor and setDock was never
		 * called.
		 */
		private String _dock;
		/**
		 * Zero until set, as for any int field.
		 */
		private int _index;

		/**
		 * Leaves the dock null and the index 0 until the setters fill them.
		 */
		public SerializedCLocation() {
		}

		public SerializedCLocation(String dock, int index) {
			_dock = dock;
			_index = index;
		}

		public String getDock() {
			return _dock;
		}

		public void setDock(String dock) {
			_dock = dock;
		}

		public int getIndex() {
			return _index;
		}

		public void setIndex(int index) {
			_index = index;
		}
	}

	/**
	 * A text component that lets the app's plain-key triggers fire while it has the focus. Other
	 * text components keep their keys, so typing a letter does not toggle a gump.
	 */
	public interface SurrendersSpecialKeyEvents {
	}

	/**
	 * The last folder used by each file chooser, kept in the preferences.
	 */
	public final class PathMemory {
		/**
		 * As an inner class this reads the enclosing app's _prefs. If the stored object is missing
		 * or of another type, a fresh empty map replaces it in the preferences, so later puts land
		 * in the map the preferences hold and are written with them by savePreferences.
		 */
		@SuppressWarnings("unchecked")
		private HashMap<String, String> paths() {
			Object paths = _prefs.accessObject(D20PreferencesModel.KEY_PATHS);
			// instanceof is also false for null, so the first use, with nothing stored, creates
			// and stores the map.
			if (!(paths instanceof HashMap)) {
				paths = new HashMap<String, String>();
				_prefs.assignObject(D20PreferencesModel.KEY_PATHS, paths);
			}
			// The cast is unchecked; the types of the entries are not verified here.
			return (HashMap<String, String>) paths;
		}

		/**
		 * Null when nothing is remembered for the key, or the key is null.
		 */
		public String getPath(String key) {
			// A null key returns before paths() is called, so a lookup with a null key never
			// creates the map.
			return null == key ? null : paths().get(key);
		}

		public void setPath(String key, String path) {
			// A null key is ignored. A null path is stored as a value, and getPath then returns
			// null for it just as for a key never set.
			if (null != key)
				paths().put(key, path);
		}
	}

	protected final String _username;
	/**
	 * The same path is used both ways: read once in the constructor and written by every
	 * savePreferences call.
	 */
	private final File _preferencesFile;
	/**
	 * Kept for the app's whole life. PathMemory stores its folder map inside it and
	 * applyCustomSounds reads from it.
	 */
	protected final P _prefs;
	private final D20Sound _sound;
	private final MobSelectionModel _selection;
	private final DeclareTargetBroadcaster _broadcasterDeclareTarget;
	private final PathMemory _paths;
	private final DiceLAF _diceLAF;

	/**
	 * The binders are created once in the constructor, after the preferences, and the
	 * accessBinder_ methods hand out these same instances.
	 */
	private final CreatureClassBinder _binderCreatureClass;
	private final SkillBinder _binderSkill;
	private final SpellBinder _binderSpell;
	private final CreatureStatusBinder _binderStatus;
	private final FeatBinder _binderFeat;

	/**
	 * Guarded by synchronizing on the list itself. The key dispatcher walks a copy, so a trigger
	 * can register another trigger while a key is being handled.
	 */
	private final ArrayList<AbstractKeyTrigger> _keyTriggers = new ArrayList<AbstractKeyTrigger>();
	/**
	 * Guarded by the list's own lock; notifyImagesUpdated copies it before calling the listeners.
	 */
	private final ArrayList<RESImageUpdateListener> _imageListeners = new ArrayList<RESImageUpdateListener>();
	/**
	 * Guarded by the app's monitor, in registerBrowser and shutdown. Browsers are only added here,
	 * never removed, so the index each one gets from registerBrowser stays unique.
	 */
	private final ArrayList<Browser> _browsers = new ArrayList<Browser>();

	/**
	 * Set while Ctrl is held down anywhere in the app.
	 */
	public boolean isCtrPressed = false;

	private final GameLog _gameLog;
	private final GameLogStorageManager _gameLogStorage;
	/**
	 * These stay null until buildWindow runs, so their accessors return null before start().
	 */
	private CreatureViewManager _creatureViews;
	private DecisionGump _decisions;
	private HintsManager _hints;

	/**
	 * Null until buildWindow runs; refreshTitle, isFullScreen and isPingMode all check for that.
	 */
	private JFrame _frame;
	private TabletopAndGumpView _tabletop;
	private MainMenu _menu;
	private MainView _mainView;
	private BlockerView _appBlocker;
	private BlockerView _gameBlocker;
	private KeyEventDispatcher _keyDispatcher;

	/**
	 * Only setUnderMouseCreature writes this. launchCardGump deals to whatever it holds, which may
	 * be null.
	 */
	private AbstractCreatureInPlay _underMouse;
	/**
	 * Zero until setJettyPort is called; nothing else in this class writes it.
	 */
	private int _jettyPort;
	/**
	 * Stays null when the server fails to start, because that failure is only logged.
	 */
	private JettyServer _jetty;
	/**
	 * Starts as an empty list, so the field is never null.
	 */
	private List<CreatureTrigger_SpecificSkill> _fastSkills = new ArrayList<CreatureTrigger_SpecificSkill>();
	private SRDPlugin _srd;
	/**
	 * Guards peekSRD so the lookup runs once, even when it found nothing or threw, in which case
	 * _srd stays null for good.
	 */
	private boolean _srdResolved = false;
	/**
	 * Set once the user confirms the exit, so another close request while shutdown runs is
	 * ignored.
	 */
	private boolean _exiting = false;

	/**
	 * Registers the app, then builds the sound map, reads the preferences from the file (or takes
	 * the defaults) and creates the binders and the game log. Nothing is shown until start().
	 */
	protected AbstractApp(String username, File preferencesFile) {
		_username = username;
		_preferencesFile = preferencesFile;
		// Registration hands out this object before the final fields below are assigned, so code
		// reached through Rules during the rest of construction sees those fields as null.
		Rules.getInstance().setAbstractApp(this);

		_sound = new D20Sound();
		_selection = new MobSelectionModel();
		_broadcasterDeclareTarget = new DeclareTargetBroadcaster();
		_paths = new PathMemory();

		// _prefs must exist before applyCustomSounds runs. PathMemory reads _prefs only when it is
		// used, so creating _paths above this line is fine.
		_prefs = loadPreferences();
		// Needs both _sound and _prefs, hence it comes after both.
		applyCustomSounds();

		_diceLAF = new DiceLAF();
		// getPrefFile_DiceDir calls the subclass's getFixedPrefFolder from this constructor,
		// before the subclass's own fields are set. That override, like buildDefaultPreferences,
		// must not depend on them.
		_diceLAF.initialize(getPrefFile_DiceDir());

		_binderCreatureClass = new CreatureClassBinder();
		_binderSkill = new SkillBinder();
		_binderSpell = new SpellBinder();
		_binderStatus = new CreatureStatusBinder();
		_binderFeat = new FeatBinder();

		// The game log and its storage receive the app itself and come last, once the preferences
		// and binders exist.
		_gameLog = new GameLog(this);
		_gameLogStorage = new GameLogStorageManager(this);
	}

	// ------------------------------------------------------------------ identity and folders

	public final String accessUsername() {
		return _username;
	}

	/**
	 * "gm" for the game-master app, "player" for the player app.
	 */
	public abstract String accessRole();

	public abstract String getAppName();

	public abstract CampaignBootstrap_Abstract accessCampaign();

	/**
	 * Preferences that do not depend on the campaign: the judge's or the player's folder.
	 */
	public abstract File getFixedPrefFolder();

	public File getPrefFile_PluginMemory() {
		// A new File on each call; nothing is created on disk here.
		return new File(getFixedPrefFolder(), "plugins.xml");
	}

	/**
	 * The file holding the chosen dice style.
	 */
	public File getPrefFile_DiceDir() {
		return new File(getFixedPrefFolder(), "dice.prp");
	}

	protected abstract P buildDefaultPreferences();

	public abstract CryptPacket getCryptPacket();

	public static boolean isTouch() {
		// True only when the JVM was started with the system property Touch set to true.
		// Boolean.getBoolean reads system properties, not environment variables.
		return Boolean.getBoolean("Touch");
	}

	public static long getLogFileSize() {
		return LOG_FILE_SIZE;
	}

	// ------------------------------------------------------------------ preferences

	@SuppressWarnings("unchecked")
	private P loadPreferences() {
		// A missing path, a folder, a read that throws, or a file that parses to null all lead to
		// the defaults. The cast to P is unchecked, so the object's type is not verified here.
		File file = _preferencesFile;
		if (file.isFile()) {
			try {
				Object prefs = XML.fromXML(file);
				if (null != prefs)
					return (P) prefs;
			} catch (Exception e) {
				lg.warn("Failed to read preferences, using defaults: " + file, e);
			}
		}
		// The defaults come from the subclass and reach disk only when savePreferences runs.
		return buildDefaultPreferences();
	}

	@SuppressWarnings("unchecked")
	private void applyCustomSounds() {
		// A list stored under this key replaces the sound map only when it is non-empty. Anything
		// else, including null or an empty list, leaves _sound as it was constructed.
		Object sounds = _prefs.accessObject("useCustomSounds");
		if (sounds instanceof List && !((List<?>) sounds).isEmpty())
			_sound.assignSoundMap((List<D20Sound.sound>) sounds);
	}

	public final P accessPreferences() {
		return _prefs;
	}

	/**
	 * Failures are logged; the preferences in memory stay as they are.
	 */
	public void savePreferences() {
		try {
			// Writes the whole preferences object, including the folder map kept by PathMemory and
			// the custom sound list held in it.
			XML.toXML(_prefs, _preferencesFile);
		} catch (Exception e) {
			lg.error("Failed to save preferences", e);
		}
	}

	public final PathMemory accessPathMemory() {
		return _paths;
	}

	public boolean showTooltips() {
		return _prefs.accessBoolean(D20PreferencesModel.KEY_SHOW_TOOLTIPS);
	}

	public boolean isCreatureIDShowing() {
		return _prefs.accessBoolean(D20PreferencesModel.KEY_SHOW_CREATURE_ID);
	}

	public boolean accessCountDiagonalAsExtra() {
		return _prefs.accessBoolean(D20PreferencesModel.KEY_COUNT_EXTRA);
	}

	/**
	 * For example "Feet".
	 */
	public String accessUnits() {
		return _prefs.accessUnits().accessMode();
	}

	/**
	 * For example 3 squares gives "15'" in feet.
	 */
	public String formatUnits(int squares) {
		return _prefs.accessUnits().formatUnits(squares);
	}

	public String accessGameSystem() {
		return Rules.getInstance().getSYSTEM();
	}

	public abstract AdditionalRules getAdditionalRules();

	/**
	 * The names of the custom defenses, or null when they are off.
	 */
	public abstract String[] accessCustomDefense();

	// ------------------------------------------------------------------ the window

	/**
	 * Builds and shows the tabletop window, then starts the local web server. Safe to call from
	 * any thread; the window is built on the event thread.
	 */
	public void start() throws InitializationException {
		peekSRD(); // the add-on scan may not run on the event thread, where the gumps ask for it
		try {
			// invokeAndWait throws when it is called from the event thread itself, so in that case
			// the window is built directly.
			if (SwingUtilities.isEventDispatchThread())
				buildWindow();
			else
				SwingUtilities.invokeAndWait(this::buildWindow);
		} catch (InvocationTargetException ite) {
			// The builder's own exception is unwrapped, so the cause reported is the real failure
			// rather than the invocation wrapper.
			throw new InitializationException("Failed to build the " + getAppName() + " window", ite.getCause());
		} catch (InterruptedException ie) {
			throw new InitializationException("Interrupted while building the window", ie);
		}
		// The web server starts only after the window is built, on the calling thread rather than
		// the event thread, and recognizeStarted runs after that.
		startJetty();
		recognizeStarted();
	}

	/**
	 * Runs once the window shows and the web server is up.
	 */
	protected void recognizeStarted() {
	}

	private void buildWindow() {
		// Built first, on the event thread; before start() the creature view accessor returns
		// null.
		_creatureViews = new CreatureViewManager(this);

		// The subclass must build its console here, because the tabletop is constructed around the
		// component that accessMapConsoleView returns on the next line.
		buildMapConsole();
		JComponent mapConsole = accessMapConsoleView();
		// The saved gump layout is read here, so the tabletop is created with the frames
		// remembered from the last shutdown.
		_tabletop = new TabletopAndGumpView(mapConsole, loadGumpMemory());
		// Nesting order: the tabletop, possibly framed by the subclass, sits inside the game
		// blocker, which sits in the main view, which sits inside the app blocker. So the app
		// blocker covers the toolbar too, while the game blocker covers only the game.
		_gameBlocker = D20LF.Spcl.blocker(frameTabletop(_tabletop));

		_mainView = new MainView(_gameBlocker);
		_appBlocker = D20LF.Spcl.blocker(_mainView);

		// The decision gump is registered after the subclass's gumps, and the menu's view is built
		// only after every registration, so all of them appear in it.
		_decisions = new DecisionGump(this);
		_menu = new MainMenu(_tabletop);
		registerGumps(_menu);
		_menu.registerGump(_decisions);
		_tabletop.assignMainMenu(_menu.buildView());
		_hints = new HintsManager(_tabletop, accessRole());

		_frame = new JFrame(defineTitle());
		_frame.setIconImages(LAF.Icons.frame());
		_frame.getContentPane().setLayout(new BorderLayout());
		_frame.getContentPane().add(_appBlocker, BorderLayout.CENTER);
		// Closing the window does nothing by itself; the listener below routes the close to
		// attemptExit, which asks first.
		_frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		_frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent we) {
				attemptExit();
			}
		});

		// The order is content, then the dispatcher, then the common shortcuts, then the
		// subclass's triggers, so the common triggers sit earlier in the list and get a key first.
		buildContent(_mainView);
		installKeyDispatcher();
		CommonKeyboardShortcuts.apply(this);
		registerKeyTriggers();

		_frame.setExtendedState(Frame.MAXIMIZED_BOTH);
		// the screen's size from the start, so gumps reopened at start keep their saved bounds
		_frame.setBounds(GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds());
		// With null, the window is centred on the screen.
		_frame.setLocationRelativeTo(null);
		// Shown last, once all content and key handling are in place.
		_frame.setVisible(true);
	}

	/**
	 * Builds the map console on the event thread, before the tabletop that holds it.
	 */
	protected abstract void buildMapConsole();

	/**
	 * What the main view shows of the game: the tabletop, or a view holding it.
	 */
	protected JComponent frameTabletop(TabletopAndGumpView tabletop) {
		return tabletop;
	}

	/**
	 * Registers every gump of this app in the start menu.
	 */
	protected abstract void registerGumps(MainMenu menu);

	/**
	 * Fills the main view's toolbar and top right once the window is built.
	 */
	protected abstract void buildContent(MainView view);

	/**
	 * The app's own hot keys, after the common ones.
	 */
	protected abstract void registerKeyTriggers();

	protected abstract String defineTitle();

	/**
	 * Shows the new title on the window, if it is built.
	 */
	protected final void refreshTitle() {
		if (null != _frame)
			_frame.setTitle(defineTitle());
	}

	private TabletopGumpPersistModel loadGumpMemory() {
		// Any file that cannot be read, or that holds an object of another type, gives a fresh
		// empty layout.
		File file = new File(getFixedPrefFolder(), GUMPS_FILE);
		if (file.isFile()) {
			try {
				Object model = XML.fromXML(file);
				if (model instanceof TabletopGumpPersistModel)
					return (TabletopGumpPersistModel) model;
			} catch (Exception e) {
				lg.warn("Failed to read gump memory: " + file, e);
			}
		}
		return new TabletopGumpPersistModel();
	}

	private void saveGumpMemory() {
		// Nothing to save when the window was never built, for example on a surprise exit before
		// start().
		if (null == _tabletop)
			return;
		try {
			XML.toXML(_tabletop.accessFramesPersistModel(), new File(getFixedPrefFolder(), GUMPS_FILE));
		} catch (Exception e) {
			lg.warn("Failed to save gump memory", e);
		}
	}

	public final JFrame accessFrame() {
		return _frame;
	}

	public final TabletopAndGumpView accessTabletop() {
		return _tabletop;
	}

	public final MainMenu accessMenu() {
		return _menu;
	}

	public final MainView accessMainView() {
		return _mainView;
	}

	/**
	 * Blocks the whole window.
	 */
	public final BlockerView accessAppBlockerView() {
		return _appBlocker;
	}

	/**
	 * Blocks the tabletop only, leaving the toolbar usable.
	 */
	public final BlockerView accessGameBlockerView() {
		return _gameBlocker;
	}

	public boolean isFullScreen() {
		// An undecorated frame counts as full screen; before the window exists this is false.
		return null != _frame && _frame.isUndecorated();
	}

	/**
	 * Whether the updates sent to the players are held.
	 */
	public abstract boolean isPaused();

	public boolean isPingMode() {
		// False until the main view exists.
		return null != _mainView && _mainView.accessTopRight().isPingMode();
	}

	/**
	 * Shows a card in its own gump on the tabletop.
	 */
	public void demandCard(ActionCard card) {
		// Needs the window built, because _tabletop is null before start().
		_tabletop.demandGump(new ActionCardGump(card));
	}

	/**
	 * Queues a decision and shows the decision gump.
	 */
	public void demandDecision(DecisionVC decision) {
		// The decision is queued before the gump is shown, and every decision goes through the one
		// gump built in buildWindow.
		_decisions.accessDecisionQueue().demandDecision(decision);
		_tabletop.demandGump(_decisions);
	}

	/**
	 * Shows the tool gump holding a console of the given class, with that console selected.
	 */
	public void demandToolConsole(Class<?> consoleClass) {
		// Game Tools is searched before Draw Tools, so a console found in both opens in Game
		// Tools. A class found in neither does nothing.
		for (String tools : new String[] { "Game Tools", "Draw Tools" }) {
			FixedTabGump gump = _menu.accessTools(tools);
			if (null != gump && null != gump.accessConsole(consoleClass)) {
				demandSection(gump, consoleClass);
				return;
			}
		}
	}

	public void demandSection(FixedTabGump gump, Class<?> consoleClass) {
		_tabletop.demandGump(gump);
		// The gump is shown first, then its section is activated.
		gump.activateSection(consoleClass);
	}

	/**
	 * The cards are dealt to the creature under the mouse, the one whose menu was opened.
	 */
	public void launchCardGump() {
		// Passes null when no creature is under the mouse.
		_tabletop.demandGump(new com.calsatro.d20.common.rest.CardGump(this, getUnderMouseCreature()));
	}

	public abstract void demandMapMarkerConsole(MapMarker marker);

	/**
	 * Shows the hint for the key near the anchor, unless the user turned it off.
	 *
	 * @return whether it was shown
	 */
	public boolean triggerHint(String key, Component anchor) {
		// False before the window is built, since _hints is null until then.
		return null != _hints && _hints.triggerHint(key, anchor);
	}

	public abstract void displaySystemMessage(String message);

	// ------------------------------------------------------------------ key triggers

	public void registerKeyTrigger(AbstractKeyTrigger trigger) {
		// Removing before adding means that re-registering an equal trigger moves it to the end
		// instead of adding a duplicate. The list order is the order in which triggers try a key.
		synchronized (_keyTriggers) {
			_keyTriggers.remove(trigger);
			_keyTriggers.add(trigger);
		}
	}

	/**
	 * The key clicks the toggle, as if the user pressed it.
	 */
	public void registerKeyTrigger(KeyStroke key, final JToggleButton toggle) {
		registerKeyTrigger(new AbstractKeyTrigger(key) {
			@Override
			protected void trigger() {
				// doClick fires the toggle's listeners and flips its state, as a real click would.
				toggle.doClick();
			}
		});
	}

	/**
	 * Key presses in this app's window go to the triggers first, after the focused map's
	 * instrument. A text component keeps plain keys (no Ctrl or Alt, not a function key) unless it
	 * surrenders them.
	 */
	private void installKeyDispatcher() {
		_keyDispatcher = new KeyEventDispatcher() {
			public boolean dispatchKeyEvent(KeyEvent ke) {
				// Ctrl is tracked on both press and release before any filtering, so the flag
				// stays right even when the key belongs to another window or a text field.
				if (ke.getKeyCode() == KeyEvent.VK_CONTROL)
					isCtrPressed = ke.getID() == KeyEvent.KEY_PRESSED;
				// Only presses are handled; releases and typed events pass on untouched.
				if (ke.getID() != KeyEvent.KEY_PRESSED)
					return false;
				Window window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
				// Matches only this frame and windows it owns directly, so a dialog owned by
				// another dialog is not matched and its keys pass on.
				if (null == window || (window != _frame && window.getOwner() != _frame))
					return false;

				// Example: F alone is plain, while Ctrl+F and F5 are not. In a text field Ctrl+F
				// still reaches the triggers, but typing f does not.
				boolean plain = !ke.isControlDown() && !ke.isAltDown()
						&& !(ke.getKeyCode() >= KeyEvent.VK_F1 && ke.getKeyCode() <= KeyEvent.VK_F12);
				Object focus = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
				if (plain && focus instanceof JTextComponent && !(focus instanceof SurrendersSpecialKeyEvents))
					return false;
				// The map's instrument, such as the fog of war's modes, takes its keys before the triggers.
				GenericMapView<?> map = accessMapView();
				// The instrument sees the key only when the map itself holds the focus, and a key
				// it intercepts never reaches the triggers.
				if (null != map && focus == map && null != map.accessInstrument() && map.accessInstrument().interceptKeystroke(ke)) {
					ke.consume();
					return true;
				}

				List<AbstractKeyTrigger> triggers;
				synchronized (_keyTriggers) {
					// The copy is made under the lock, and the loop runs outside it, so triggers
					// that register others during the loop cannot disturb it.
					triggers = new ArrayList<AbstractKeyTrigger>(_keyTriggers);
				}
				for (AbstractKeyTrigger trigger : triggers) {
					try {
						// The first trigger that accepts the key consumes it, and the later
						// triggers do not see it.
						if (trigger.tryToTrigger(ke, ke.isAltDown(), ke.isControlDown(), ke.isShiftDown())) {
							ke.consume();
							return true;
						}
					} catch (Exception e) {
						// A failing trigger is logged and the next trigger still gets the key.
						lg.error("Key trigger failed: " + trigger, e);
					}
				}
				return false;
			}
		};
		// Installed on the JVM-wide focus manager; shutdown removes it.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(_keyDispatcher);
	}

	// ------------------------------------------------------------------ game state

	public abstract GenericMapConsoleView accessMapConsoleView();

	public GenericMapView<?> accessMapView() {
		GenericMapConsoleView console = accessMapConsoleView();
		// Null while the subclass has no console yet.
		return null == console ? null : console.accessGenericMapView();
	}

	/**
	 * The map's fog of war regions take the visibility the same regions carry in polygons, and
	 * the map view redraws.
	 */
	protected void applyFOWVisibility(GenericMapModel map, List<Polygon> polygons) {
		for (Polygon polygon : polygons) {
			// Matching uses Polygon's equals. Each given polygon finds its counterpart in the
			// map's list, which is updated in place; polygons not in the map are skipped.
			int index = map.getFOWPolygons().indexOf(polygon);
			if (index >= 0)
				map.getFOWPolygons().get(index).setVisible(polygon.isVisible());
		}
		// Expects the map view to exist when this is called.
		accessMapView().makeBufferDirty();
		accessMapView().repaint();
	}

	public abstract AbstractGameModel accessGame();

	/**
	 * Null when no creature in play has the UIN.
	 */
	public AbstractCreatureInPlay accessCreature(long uin) {
		AbstractGameModel game = accessGame();
		// Also null when no game is loaded.
		return null == game ? null : game.accessCreatureByUIN(uin);
	}

	/**
	 * The creatures in play for the UINs, in the same order; unknown UINs are skipped.
	 */
	public ArrayList<AbstractCreatureInPlay> accessCreatures(Collection<Long> uins) {
		// Sized for the case where every UIN is found.
		ArrayList<AbstractCreatureInPlay> creatures = new ArrayList<AbstractCreatureInPlay>(uins.size());
		for (Long uin : uins) {
			AbstractCreatureInPlay creature = accessCreature(uin.longValue());
			if (null != creature)
				creatures.add(creature);
		}
		return creatures;
	}

	public ArrayList<AbstractCreatureInPlay> getAllCreaturesInPlay() {
		AbstractGameModel game = accessGame();
		// A new empty list when no game is loaded, so callers can iterate without a null check.
		return null == game ? new ArrayList<AbstractCreatureInPlay>() : game.getAllCreatures();
	}

	public final MobSelectionModel accessSelectedCreatures() {
		return _selection;
	}

	public AbstractCreatureInPlay getUnderMouseCreature() {
		return _underMouse;
	}

	public void setUnderMouseCreature(AbstractCreatureInPlay creature) {
		_underMouse = creature;
	}

	public final DeclareTargetBroadcaster accessBroadcaster_DeclareTarget() {
		return _broadcasterDeclareTarget;
	}

	public final CreatureViewManager accessManager_CreatureView() {
		return _creatureViews;
	}

	public abstract MapTemplateCommands getTemplateCommands();

	public abstract ImageProvider accessImageProvider();

	public abstract RESCommon accessRES();

	/**
	 * A rules file of the campaign by its fixed ID, e.g. 100 for the skills.
	 */
	public abstract File accessGameFile(short id) throws Exception;

	/**
	 * The lobby session the game runs in, or null.
	 */
	public abstract GameLobbySession getGameSession();

	public abstract void broadcastMap(boolean center, boolean force);

	public void addRESImageUpdateListener(RESImageUpdateListener listener) {
		synchronized (_imageListeners) {
			_imageListeners.add(listener);
		}
	}

	/**
	 * Tells every image listener, on the event thread, that images changed.
	 */
	protected void notifyImagesUpdated() {
		final List<RESImageUpdateListener> listeners;
		synchronized (_imageListeners) {
			// Copied under the lock, then run on the event thread outside it, so a listener that
			// adds another listener cannot disturb the loop.
			listeners = new ArrayList<RESImageUpdateListener>(_imageListeners);
		}
		SwingSafe.runSafe(() -> {
			for (RESImageUpdateListener listener : listeners)
				listener.recognizeUpdatedImage();
		});
	}

	/**
	 * Drops every cached image, then lets the image listeners repaint.
	 */
	public void clearImageCache() {
		// The cache is cleared before the listeners are told, so they react to the cleared state.
		accessRES().clearImageCache(new RESCommon.Retainers());
		notifyImagesUpdated();
	}

	// ------------------------------------------------------------------ binders and libraries

	public final CreatureClassBinder accessBinder_CreatureClass() {
		return _binderCreatureClass;
	}

	public final SkillBinder accessBinder_Skill() {
		return _binderSkill;
	}

	public final SpellBinder accessBinder_Spell() {
		return _binderSpell;
	}

	public final CreatureStatusBinder accessBinder_Status() {
		return _binderStatus;
	}

	public final FeatBinder accessBinder_Feat() {
		return _binderFeat;
	}

	public abstract AbstractTriggerLibraryService accessFeatureTriggerLibrary();

	public abstract AbstractPoolLibraryService accessPoolLibrary();

	public abstract AbstractScriptLibraryService accessScriptLibrary();

	public abstract AbstractCreatureClassTemplateLibraryService accessCreatureClassTemplateLibrary();

	public abstract com.ralvavia.temp_extraction.plugin.feature.service.library.feature.AbstractFeatureBehaviorLibraryService accessFeatureBehaviorLibrary();

	public abstract com.ralvavia.temp_extraction.plugin.feature.service.effect.manager.FeatureBehaviorManager accessFeatureBehaviorManager();

	public abstract com.ralvavia.temp_extraction.plugin.feature.service.scripting.ScriptManager accessScriptManager();

	public abstract AbstractAppliedFeatureBehaviorManager accessAppliedFeatureBehaviorManager();

	public abstract AbstractCommonDataSyncManager accessCommonDataSyncManager();

	/**
	 * The reference add-on of this app, found once in judge/addon/srd; null when none is set or
	 * installed.
	 */
	public final synchronized SRDPlugin peekSRD() {
		// Synchronized on the app's monitor, the same one registerBrowser uses. The flag is set
		// before the lookup, so a lookup that throws is not retried and leaves _srd null.
		if (!_srdResolved) {
			_srdResolved = true;
			try {
				List<SRDPlugin> plugins = SRDLocator.locatePlugins();
				String name = defineSRDName();
				// A name picks that add-on from the found list. Without a name the first one found
				// is taken, and when none is found _srd stays null.
				if (null != name)
					_srd = SRDLocator.instantiate(name, plugins);
				else if (!plugins.isEmpty())
					_srd = plugins.get(0);
			} catch (Exception e) {
				lg.warn("No reference add-on", e);
			}
		}
		return _srd;
	}

	/**
	 * Class name of the reference add-on chosen for the campaign, or null for the first installed.
	 */
	protected abstract String defineSRDName();

	public abstract SRDServices peekSRDServices();

	// ------------------------------------------------------------------ game log and sound

	public final GameLog accessGameLog() {
		return _gameLog;
	}

	public final GameLogStorageManager accessGameLogStorageManager() {
		return _gameLogStorage;
	}

	public abstract EnhancedGameLogInputPanel.Controller accessGameLogInputController();

	public abstract void addToGameLog(GameLogEntry entry);

	public final D20Sound accessSound() {
		return _sound;
	}

	public final DiceLAF accessDiceLAF() {
		return _diceLAF;
	}

	// ------------------------------------------------------------------ actions of the table

	public abstract void recognizeAttack(DeclaredCreatureAttack attack);

	public abstract void recognizeAction(DeclaredCreatureSkill skill);

	public abstract void recognizeAction(DeclaredCreatureAction action);

	public abstract void recognizeSkillRoll(GenericCreatureModel creature, GenericSkill skill);

	public abstract void recognizeAbilityRoll(AbstractCreatureInPlay creature, AbilityRoll roll);

	public abstract void recognizeTouchAttack(AbstractCreatureInPlay creature, TouchAttack touchAttack);

	public abstract void recognizeGrapple(AbstractCreatureInPlay creature);

	public abstract SavingThrowRollListener useAsSavingThrowListener(AbstractCreatureInPlay creature);

	/**
	 * The creature's player asks for the focus of the game: the map centres on it.
	 */
	public abstract void recognizeDemand(AbstractCreatureInPlay creature);

	public abstract void recognizeDialog_Speech(GameLogEntry entry);

	public abstract void recognizeCreatureTemplateChange(CreatureTemplateChange<?> change);

	public abstract void recognizeToggleVisibilityForAllLightsOnCreatureRequest(AbstractCreatureInPlay creature);

	/**
	 * Changes this app's copy of the creature, then hands it on with submitAbilityChange; a UIN
	 * with no creature in play does nothing.
	 */
	public void addSpecialAbility(long creatureUIN, SpecialAbility ability) throws UserVisibleException {
		AbstractCreatureInPlay creature = accessCreature(creatureUIN);
		if (null == creature)
			return;
		creature.getTemplate().getSpecialAbilities().addAbility(ability);
		submitAbilityChange(creature);
	}

	public void modifySpecialAbility(long creatureUIN, String originalName, SpecialAbility ability) throws UserVisibleException {
		AbstractCreatureInPlay creature = accessCreature(creatureUIN);
		if (null == creature)
			return;
		creature.getTemplate().getSpecialAbilities().modifyAbility(originalName, ability);
		submitAbilityChange(creature);
	}

	public void deleteSpecialAbility(long creatureUIN, String name) {
		AbstractCreatureInPlay creature = accessCreature(creatureUIN);
		if (null == creature)
			return;
		creature.getTemplate().getSpecialAbilities().deleteAbility(name);
		submitAbilityChange(creature);
	}

	/**
	 * The creature's changed abilities go to the other apps.
	 */
	protected abstract void submitAbilityChange(AbstractCreatureInPlay creature);

	public abstract void useSpecialAbility(SpecialAbilityInProgress inProgress);

	public abstract void declareItemForCreatureToTake(AbstractCreatureInPlay creature, java.util.Map<Long, Integer> itemCounts);

	public abstract void rotateCreatures(AbstractCreatureInPlay[] creatures, int delta);

	public abstract void setCreatureRotation(AbstractCreatureInPlay[] creatures, int degrees);

	public abstract void modifyMapMarker(MapMarker.MarkerKey key, MapMarker marker) throws UserVisibleException;

	/**
	 * The action menu rebuilt its fast skills from the preferences; the latest set is kept.
	 */
	public void initializeActionSkillTriggers(List<CreatureTrigger_SpecificSkill> fastSkills) {
		// Copied, so later changes to the caller's list do not reach the list kept here.
		_fastSkills = new ArrayList<CreatureTrigger_SpecificSkill>(fastSkills);
	}

	// ------------------------------------------------------------------ web server and browsers

	public final int getJettyPort() {
		return _jettyPort;
	}

	public final void setJettyPort(int port) {
		_jettyPort = port;
	}

	/**
	 * The server stops itself when the program ends.
	 */
	private void startJetty() {
		try {
			// Only the constructor is called here. A failure is logged, leaves _jetty null and
			// does not stop start().
			_jetty = new JettyServer(this);
		} catch (Exception e) {
			lg.error("Failed to start the local web server", e);
		}
	}

	/**
	 * @return the browser's index, used to tell browsers apart in their cache folders
	 */
	public final synchronized int registerBrowser(Browser browser) {
		// The index is the list position starting at 0, so the first browser gets 0 and the second
		// gets 1.
		_browsers.add(browser);
		return _browsers.size() - 1;
	}

	// ------------------------------------------------------------------ exit

	/**
	 * Asks before leaving; a yes saves and closes everything, then ends the program.
	 */
	public void attemptExit() {
		// Repeated requests before a confirmation each ask again; after a yes, they are ignored.
		if (_exiting)
			return;
		if (!D20LF.Dlg.showConfirmation(_frame, "Exit " + getAppName() + "?"))
			return;
		// Set before the thread starts, so no second shutdown can begin.
		_exiting = true;
		// Shutdown runs off the event thread, and the program exits even if shutdown throws.
		new Thread(() -> {
			try {
				shutdown();
			} catch (Exception e) {
				lg.error("Failed to shut down cleanly", e);
			}
			D20.doExit(D20.ExitCode.NORMAL);
		}, "Shutdown").start();
	}

	/**
	 * Saves and stops what this app runs; the base saves the preferences and the gump layout and
	 * closes the browsers and the web server.
	 */
	protected void shutdown() {
		// The preferences are saved first, then the gump layout, then the browsers are closed, and
		// the key dispatcher is removed last.
		savePreferences();
		saveGumpMemory();
		// Uses the same monitor as registerBrowser, so no browser is added while the list is
		// walked. Browsers that are already closed are skipped.
		synchronized (this) {
			for (Browser browser : _browsers)
				if (!browser.isClosed())
					browser.close();
		}
		if (null != _keyDispatcher)
			KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(_keyDispatcher);
	}

	/**
	 * The link to the other side broke for good: says why and ends the program.
	 */
	public static void surpriseExit(String message) {
		// Logged first, so the message is recorded even if the dialog or shutdown fails.
		lg.error("Surprise exit: " + message);
		// Also works when no app is registered: the dialog then has no owner and no shutdown runs.
		AbstractApp<?> app = Rules.getInstance().getAbstractApp();
		D20LF.Dlg.showError(null == app ? null : app.accessFrame(), message);
		if (null != app) {
			try {
				app.shutdown();
			} catch (Exception e) {
				lg.error("Failed to shut down after surprise exit", e);
			}
		}
		// Always exits with CANT_APP_INIT, whereas attemptExit exits with NORMAL.
		D20.doExit(D20.ExitCode.CANT_APP_INIT);
	}
}
