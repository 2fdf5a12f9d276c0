/*
 * Wraps a player client around one transport link. The constructor connects and logs on, reads the
 * campaign definition through the DMStubOnPC stub, and only then builds the resource client, the
 * image provider and the rule services, each handed this app. The update, delete and notify
 * methods apply what the game-master sends, mostly inside SwingSafe tasks that replace or patch
 * _game and the map open in _console. Player actions go the other way through request(), which
 * calls the stub and shows a dialog on failure. _paused gates only the whole-model updates.
 */
package com.calsatro.d20.pc;

import com.evrenix.util.LoggingManager;
import com.ralvavia.temp_extraction.plugin.feature.service.common.sync.CommonDataSyncManager_PC;
import com.ralvavia.temp_extraction.plugin.feature.service.effect.manager.AppliedFeatureBehaviorManager_PC;
import com.ralvavia.temp_extraction.plugin.feature.service.library.creatureclasstemplate.CreatureClassTemplateLibraryService_PC;
import com.ralvavia.temp_extraction.plugin.feature.service.library.feature.FeatureBehaviorLibraryService_PC;
import com.ralvavia.temp_extraction.plugin.feature.service.library.pool.PoolLibraryService_PC;
import com.ralvavia.temp_extraction.plugin.feature.service.library.script.ScriptLibraryService_PC;
import com.ralvavia.temp_extraction.plugin.feature.service.library.trigger.FeatureTriggerLibraryService_PC;
import com.calsatro.d20.D20;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.CampaignDefinition;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.MainView;
import com.calsatro.d20.common.console.Console_MapTemplate;
import com.calsatro.d20.common.creature.SpecialAbilityInProgress;
import com.calsatro.d20.common.creature.action.DeclaredCreatureAction;
import com.calsatro.d20.common.creature.attack.DeclaredCreatureAttack;
import com.calsatro.d20.common.creature.change.CreatureTemplateChange;
import com.calsatro.d20.common.creature.skill.DeclaredCreatureSkill;
import com.calsatro.d20.common.dice.AbilityRoll;
import com.calsatro.d20.common.dice.Dice;
import com.calsatro.d20.common.dice.SavingThrow;
import com.calsatro.d20.common.dice.SavingThrowRollListener;
import com.calsatro.d20.common.dice.TouchAttack;
import com.calsatro.d20.common.extensions.web.WebExtensionsGump;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.PublicCreatureInPlay;
import com.calsatro.d20.common.game.PublicGameModel;
import com.calsatro.d20.common.game.PublicItemInPlay;
import com.calsatro.d20.common.game.skill.GenericSkill;
import com.calsatro.d20.common.game.spell.SpellBeingCast;
import com.calsatro.d20.common.gamelog.EnhancedGameLogGump;
import com.calsatro.d20.common.gamelog.EnhancedGameLogInputPanel;
import com.calsatro.d20.common.gamelog.EnhancedGameLogSubscriptionModel;
import com.calsatro.d20.common.gamelog.EnhancedGameParticipantPanel;
import com.calsatro.d20.common.gamelog.GameLogEntry;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;
import com.calsatro.d20.common.geometry.Polygon;
import com.calsatro.d20.common.geometry.ShadowRepair;
import com.calsatro.d20.common.handout.HandoutGump;
import com.calsatro.d20.common.handout.HandoutIdentifier;
import com.calsatro.d20.common.init.RosterGump;
import com.calsatro.d20.common.lf.TabbedStackContent;
import com.calsatro.d20.common.library.FixedTabGump;
import com.calsatro.d20.common.map.GenericMapObject;
import com.calsatro.d20.common.map.MapMarker;
import com.calsatro.d20.common.map.PublicMapModel;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.common.map.template.MapTemplateCommands;
import com.calsatro.d20.common.options.OptionsGump;
import com.calsatro.d20.common.options.dice.CoreDiceGump;
import com.calsatro.d20.common.options.dice.CustomDiceGump;
import com.calsatro.d20.common.rules.AdditionalRules;
import com.calsatro.d20.common.srd.SRDGump;
import com.calsatro.d20.common.transport.LogonID;
import com.calsatro.d20.dm.map.MapAccess;
import com.calsatro.d20.dm.options.Console_OptionsContent_Developer;
import com.calsatro.d20.dm.transport.channel.ChannelBox;
import com.calsatro.d20.pc.console.Console_MapMarker_Player;
import com.calsatro.d20.pc.creature.menu.PlayerMenu_Creature_Main;
import com.calsatro.d20.pc.gamelog.PCGameLogInputController;
import com.calsatro.d20.pc.map.PCMapConsoleView;
import com.calsatro.d20.pc.options.D20OptionsControlPanel_PC;
import com.calsatro.d20.pc.options.D20PreferencesModel_PC;
import com.calsatro.d20.pc.portable.Console_UploadCreature;
import com.calsatro.d20.pc.srd.SRDServices_PC;
import com.calsatro.d20.pc.transport.BridgeFromDM;
import com.calsatro.d20.pc.transport.DMStubOnPC;
import com.calsatro.lf.SwingSafe;
import com.calsatro.lf.gump.TabletopGump;
import com.calsatro.lf.mainmenu.MainMenu;
import com.calsatro.res.client.RESClient;
import com.calsatro.transport.client.TransportClientImpl;
import com.calsatro.util.CryptPacket;
import com.sengent.common.FileLibrary;
import com.sengent.common.ObjectLibrary;
import com.sengent.common.control.exception.InitializationException;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Logger;

/**
 * The player's app, joined to one game-master's game. Construction connects and logs on to the
 * game-master's app and opens the player's copy of the campaign; start() shows the tabletop. From
 * then on it shows the game, maps and log entries it is sent, and sends the player's actions to the
 * game-master as requests.
 */
public final class PC extends AbstractApp<D20PreferencesModel_PC> {
	private static final Logger lg = LoggingManager.getLogger(PC.class);

	/**
	 * Time allowed for the game-master's app to accept the logon, 30 s.
	 */
	private static final long CONNECT_TIMEOUT = 30000L;

	/**
	 * Names the key file and the CryptPacket in getCryptPacket; the logon also carries it.
	 */
	private final String _licenseHolder;
	/**
	 * Host and port are kept for the window title in defineTitle.
	 */
	private final String _host;
	private final int _port;
	/**
	 * Also supplies the participants list that registerGumps links to the log's participant panel.
	 */
	private final BridgeFromDM _bridge;
	/**
	 * Owns the connection; it is shut down on a failed join and in shutdown().
	 */
	private final TransportClientImpl _client;
	/**
	 * Every request to the game-master goes through this proxy, which is set once the logon
	 * succeeds.
	 */
	private final DMStubOnPC _stub;
	private final CampaignBootstrap_PC _campaign;
	private final RESClient _res;
	private final PCImageProvider _images;

	private final FeatureTriggerLibraryService_PC _libraryTriggers;
	private final PoolLibraryService_PC _libraryPools;
	private final ScriptLibraryService_PC _libraryScripts;
	private final CreatureClassTemplateLibraryService_PC _libraryClassTemplates;
	private final FeatureBehaviorLibraryService_PC _libraryFeatures;
	private final com.ralvavia.temp_extraction.plugin.feature.service.effect.manager.FeatureBehaviorManager _featureManager;
	private final com.ralvavia.temp_extraction.plugin.feature.service.scripting.ScriptManager _scriptManager;
	private final AppliedFeatureBehaviorManager_PC _appliedFeatures;
	private final CommonDataSyncManager_PC _sync;
	private final MapTemplateCommands _templateCommands;
	private final SRDServices_PC _srdServices;
	private final PCGameLogInputController _logInput;
	private final D20OptionsControlPanel_PC _optionsPanel;

	/**
	 * Empty until the game-master sends the game.
	 */
	private PublicGameModel _game = new PublicGameModel(null, null, null, false, (short) 1, null, null, new Point(0, 0), null);
	/**
	 * syncHandouts changes the list on the caller's thread and updateHandouts inside a SwingSafe
	 * task, so both lock the list itself.
	 */
	private final List<HandoutIdentifier> _handouts = new ArrayList<HandoutIdentifier>();
	/**
	 * updateExplorationOverlay writes this on the caller's thread, under a lock on the map itself.
	 */
	private final Map<Long, BufferedImage> _explorationOverlays = new java.util.HashMap<Long, BufferedImage>();
	private PCMapConsoleView _console;
	private PlayerMenu_Creature_Main _creatureMenu;
	/**
	 * Volatile, because isPaused(boolean) writes it and the update methods read it on the callers'
	 * threads, before any task is queued.
	 */
	private volatile boolean _paused = false;
	/**
	 * When true, refocusMap uses the zoom sent with the focus; when false, it keeps the view's own
	 * zoom.
	 */
	private boolean _zoomLocked = false;
	/**
	 * Holds the text of the last link status; an empty value leaves the status out of the title.
	 */
	private String _status = "";

	/**
	 * Joins the game at the address as the alias, with the session password the game-master set.
	 *
	 * @param licenseHolder the account the program was signed in with
	 * @param httpPort the port of this app's local web server, 0 for the default
	 */
	public PC(String licenseHolder, String alias, String host, int port, String password, int httpPort) throws InitializationException {
		// The preferences file sits in the same player prefs folder that getFixedPrefFolder
		// returns.
		super(alias, new File(new File(CampaignBootstrap_PC.PLAYER, "prefs"), "preferences.xml"));
		_licenseHolder = licenseHolder;
		_host = host;
		_port = port;
		setJettyPort(httpPort);

		_bridge = new BridgeFromDM();
		// the game-master asks for the player's content key as soon as the logon is accepted
		_bridge.attachPC(this);
		// The client is given the program version, the bridge that handles calls from the
		// game-master, and the stub interface to proxy.
		_client = new TransportClientImpl(D20.VERSION, _bridge, DMStubOnPC.class);
		// A null or empty password logs on with a null hash. Otherwise the MD5 of the password's
		// bytes in the platform charset is put in the LogonID, not the password itself.
		String passwordHash = (null == password || password.isEmpty()) ? null : ObjectLibrary.md5Data(password.getBytes());
		try {
			// Waits up to CONNECT_TIMEOUT for the game-master's app to accept the logon.
			_client.initiateServerConnection(new LogonID(licenseHolder, alias, passwordHash, D20.VERSION), null, host, port, CONNECT_TIMEOUT);
			_stub = (DMStubOnPC) _client.accessStub();
			CampaignDefinition campaign = _stub.accessCampaign();
			// The player's campaign is keyed by the game-master's campaign identifier, so the stub
			// must exist before anything campaign-local is built.
			_campaign = new CampaignBootstrap_PC(campaign.accessIdentifier());
		} catch (Exception e) {
			// A failure anywhere in connecting, fetching the stub or reading the campaign closes
			// the client before rethrowing, so a failed join leaves no open link.
			_client.shutdown();
			throw new InitializationException("Failed to join the game at " + host + ":" + port + ": " + e.getMessage(), e);
		}
		// The folders are ensured before the RES client is given the campaign's RES.
		_campaign.ensureFolders();
		_res = new RESClient(_campaign.getRES(), _stub);
		_images = new PCImageProvider(_res);

		// Each service below is handed this app while the constructor is still running. At that
		// point _stub, _res, _campaign and _images are already set, but the later fields are still
		// null.
		_sync = new CommonDataSyncManager_PC(this);
		_libraryTriggers = new FeatureTriggerLibraryService_PC(this);
		_libraryPools = new PoolLibraryService_PC(this);
		_libraryScripts = new ScriptLibraryService_PC(this);
		_libraryClassTemplates = new CreatureClassTemplateLibraryService_PC(this);
		_libraryFeatures = new FeatureBehaviorLibraryService_PC(this);
		_featureManager = new com.ralvavia.temp_extraction.plugin.feature.service.effect.manager.FeatureBehaviorManager(this);
		_scriptManager = new com.ralvavia.temp_extraction.plugin.feature.service.scripting.ScriptManager(this);
		_appliedFeatures = new AppliedFeatureBehaviorManager_PC(this);
		_templateCommands = new TemplateCommands();
		_srdServices = new SRDServices_PC(this);
		_logInput = new PCGameLogInputController(this);
		_optionsPanel = new D20OptionsControlPanel_PC(this);
	}

	// ------------------------------------------------------------------ identity

	@Override
	public String accessRole() {
		return "player";
	}

	@Override
	public String getAppName() {
		return D20.PRODUCT_NAME + " Player";
	}

	@Override
	public CampaignBootstrap_PC accessCampaign() {
		return _campaign;
	}

	@Override
	public File getFixedPrefFolder() {
		return new File(CampaignBootstrap_PC.PLAYER, "prefs");
	}

	@Override
	protected D20PreferencesModel_PC buildDefaultPreferences() {
		return new D20PreferencesModel_PC();
	}

	@Override
	protected String defineSRDName() {
		return null;
	}

	/**
	 * The player's own content key, which the game-master uses to send the player content only
	 * the player may open; a null key while the player has none.
	 */
	@Override
	public CryptPacket getCryptPacket() {
		// The key file is found by the license holder, not by the alias used to log on.
		File file = D20.getDLCKeyFile(_licenseHolder);
		String key = null;
		// A missing file or a failed read both leave the key null; a read failure is only logged.
		if (file.isFile()) {
			try {
				// The whole file, trimmed of surrounding whitespace, is the key.
				key = new String(FileLibrary.getBytesFromSmallFile(file)).trim();
			} catch (Exception e) {
				lg.warn("Failed to read key file " + file, e);
			}
		}
		// A packet is always returned, even with a null key.
		return new CryptPacket(_licenseHolder, key);
	}

	@Override
	public AdditionalRules getAdditionalRules() {
		return new AdditionalRules();
	}

	/**
	 * Custom defenses are the game-master's; the player's views show the standard ones.
	 */
	@Override
	public String[] accessCustomDefense() {
		return null;
	}

	/**
	 * A player joins by address, outside any lobby session.
	 */
	@Override
	public com.calsatro.d20.common.live.lobby.GameLobbySession getGameSession() {
		return null;
	}

	@Override
	protected String defineTitle() {
		// The title reads as the app name, " - ", the alias, " @ host:port", then " [status]" once
		// setStatus has stored a status.
		StringBuilder title = new StringBuilder(getAppName()).append(" - ").append(_username).append(" @ ").append(_host).append(':').append(_port);
		if (!_status.isEmpty())
			title.append(" [").append(_status).append(']');
		return title.toString();
	}

	// ------------------------------------------------------------------ link to the game-master

	public DMStubOnPC accessStub() {
		return _stub;
	}

	public RESClient accessResClient() {
		return _res;
	}

	@Override
	public RESClient accessRES() {
		return _res;
	}

	@Override
	public PCImageProvider accessImageProvider() {
		return _images;
	}

	@Override
	public File accessGameFile(short id) throws Exception {
		// Game files are looked up in RES as manually specified entities, by their short ID.
		return _res.getEntityFile(com.calsatro.res.RESCommon.MANUALLY_SPECIFIED, id);
	}

	/**
	 * Shows where the link stands in the title bar, and tells the game-master.
	 */
	public void setStatus(String source, ChannelBox.STATUS status) {
		// The status is logged, shown and sent on every call, even when it hasn't changed.
		lg.debug(source + " status: " + status);
		_status = String.valueOf(status);
		// The title refresh goes through SwingSafe; a failure to send the status afterwards is
		// only logged, and the title keeps the new status.
		SwingSafe.runSafe(this::refreshTitle);
		try {
			_stub.playerUpdateStatus(_username, "online", status);
		} catch (Exception e) {
			lg.warn("Failed to send status", e);
		}
	}

	// ------------------------------------------------------------------ libraries

	@Override
	public FeatureTriggerLibraryService_PC accessFeatureTriggerLibrary() {
		return _libraryTriggers;
	}

	@Override
	public PoolLibraryService_PC accessPoolLibrary() {
		return _libraryPools;
	}

	@Override
	public ScriptLibraryService_PC accessScriptLibrary() {
		return _libraryScripts;
	}

	@Override
	public CreatureClassTemplateLibraryService_PC accessCreatureClassTemplateLibrary() {
		return _libraryClassTemplates;
	}

	@Override
	public FeatureBehaviorLibraryService_PC accessFeatureBehaviorLibrary() {
		return _libraryFeatures;
	}

	@Override
	public com.ralvavia.temp_extraction.plugin.feature.service.effect.manager.FeatureBehaviorManager accessFeatureBehaviorManager() {
		return _featureManager;
	}

	@Override
	public com.ralvavia.temp_extraction.plugin.feature.service.scripting.ScriptManager accessScriptManager() {
		return _scriptManager;
	}

	@Override
	public AppliedFeatureBehaviorManager_PC accessAppliedFeatureBehaviorManager() {
		return _appliedFeatures;
	}

	@Override
	public CommonDataSyncManager_PC accessCommonDataSyncManager() {
		return _sync;
	}

	@Override
	public SRDServices_PC peekSRDServices() {
		return _srdServices;
	}

	// ------------------------------------------------------------------ the window

	@Override
	protected void buildMapConsole() {
		// Many methods below use _console without a null check, so they rely on this having run
		// first.
		_console = new PCMapConsoleView(this);
	}

	@Override
	public PCMapConsoleView accessMapConsoleView() {
		return _console;
	}

	@Override
	protected void registerGumps(MainMenu menu) {
		// "Game Tools" is the key that demandMapMarkerConsole later uses to find this gump.
		menu.registerGump(new FixedTabGump("Game Tools", LAF.StartMenu.DICE_ICON,
				new Console_MapTemplate(this, _templateCommands), new Console_MapMarker_Player(this), new Console_UploadCreature(this)));
		List<TabbedStackContent> options = new ArrayList<TabbedStackContent>();
		options.add(new Console_OptionsContent_Developer(this));
		menu.registerGump(new OptionsGump(this, options));
		EnhancedGameParticipantPanel participants = new EnhancedGameParticipantPanel(this);
		// The bridge's participant list and the panel watch each other, so changes flow both ways.
		_bridge.accessParticipants().watch(participants);
		participants.watch(_bridge.accessParticipants());
		menu.registerGump(new EnhancedGameLogGump(this, new EnhancedGameLogSubscriptionModel(), participants));
		menu.registerGump(new RosterGump(this, null, null));
		menu.registerGump(new CoreDiceGump(this));
		menu.registerGump(new CustomDiceGump(this));
		menu.registerGump(new SRDGump(this));
		menu.registerGump(new WebExtensionsGump(this));
	}

	@Override
	protected void buildContent(MainView view) {
		// Combat commands are set up before the first update, so the panel has them to refresh.
		_optionsPanel.intializeCombatCommands();
		_optionsPanel.update();
	}

	/**
	 * The player has only the common hot keys.
	 */
	@Override
	protected void registerKeyTriggers() {
	}

	/**
	 * The menu of the player's creatures on the map, built when first asked for.
	 */
	public PlayerMenu_Creature_Main accessCreatureMenu() {
		// Built and initialized only on the first call, then reused.
		if (null == _creatureMenu) {
			_creatureMenu = new PlayerMenu_Creature_Main(this);
			_creatureMenu.initialize();
		}
		return _creatureMenu;
	}

	/**
	 * After the window shows, the game-master is asked for the common rules data and the game.
	 */
	@Override
	protected void recognizeStarted() {
		// The requests go in order: the common rules data with the hash the player already holds,
		// the custom top-right controls, then a broadcast without centering. A failure skips the
		// remaining requests and is only logged.
		try {
			_stub.requestForCommonDataUpdate(_sync.getFeatureLibraryCommonData().getGmHash(), _username);
			_stub.requestCustomTopRightControlsAsync(_username);
			_stub.requestBroadcast(false);
		} catch (Exception e) {
			lg.warn("Failed to ask the game-master for the game", e);
		}
	}

	public D20OptionsControlPanel_PC accessOptionsControlPanel() {
		return _optionsPanel;
	}

	@Override
	public void demandMapMarkerConsole(MapMarker marker) {
		// The tools gump is found by its registered title, its marker section is opened, and then
		// the marker is selected in it.
		FixedTabGump tools = accessMenu().accessTools("Game Tools");
		demandSection(tools, Console_MapMarker_Player.class);
		tools.accessConsole(Console_MapMarker_Player.class).select(marker);
	}

	/**
	 * Shown in the player's own log only.
	 */
	@Override
	public void displaySystemMessage(String message) {
		accessGameLog().addEntry(GameLogTokenFactory.buildSystemMessage(message));
	}

	@Override
	public EnhancedGameLogInputPanel.Controller accessGameLogInputController() {
		return _logInput;
	}

	@Override
	public MapTemplateCommands getTemplateCommands() {
		return _templateCommands;
	}

	/**
	 * Templates the player places, changes or removes are asked of the game-master.
	 */
	private final class TemplateCommands implements MapTemplateCommands {
		/**
		 * With no map open, this returns 0L as the map UIN.
		 */
		private long accessMapUIN() {
			PublicMapModel map = (PublicMapModel) _console.accessGenericMapModel();
			return null == map ? 0L : map.getUIN().longValue();
		}

		/**
		 * The silent flag is ignored; every create goes to the game-master the same way.
		 */
		public void createTemplate(MapTemplate template, boolean silent) {
			createTemplate(template);
		}

		public void createTemplate(MapTemplate template) {
			try {
				_stub.createTemplate(template, accessMapUIN());
			} catch (Exception e) {
				// Failures show an error dialog and aren't thrown, so callers can't tell a send
				// failed.
				D20LF.Dlg.showError(accessFrame(), "Failed to send the template to the Judge", e);
			}
		}

		public void deleteTemplate(MapTemplate template) {
			try {
				_stub.deleteTemplate(template, accessMapUIN());
			} catch (Exception e) {
				D20LF.Dlg.showError(accessFrame(), "Failed to ask the Judge to remove the template", e);
			}
		}

		/**
		 * The silent flag is ignored here too.
		 */
		public void deleteTemplate(String id, boolean silent) {
			deleteTemplate(id);
		}

		public void deleteTemplate(String id) {
			PublicMapModel map = (PublicMapModel) _console.accessGenericMapModel();
			// The template is looked up by ID on the open map; an unknown ID or no open map does
			// nothing.
			if (null != map && map.getTemplate(id).isPresent())
				deleteTemplate(map.getTemplate(id).get());
		}

		/**
		 * A player may change only the templates of creatures they may act for.
		 */
		public boolean isActionable(MapTemplate template) {
			// A template whose owner UIN matches no creature counts as not actionable.
			AbstractCreatureInPlay owner = accessCreature(template.getOwnerUIN());
			return null != owner && owner.isActionable(_username);
		}
	}

	// ------------------------------------------------------------------ what the game-master sends

	@Override
	public PublicGameModel accessGame() {
		return _game;
	}

	public PublicGameModel accessGameNative() {
		return _game;
	}

	public boolean isPaused() {
		return _paused;
	}

	/**
	 * While paused, games and maps sent are not shown.
	 */
	public void isPaused(boolean paused) {
		// Only the flag changes; tasks queued before the pause still run.
		_paused = paused;
		displaySystemMessage(paused ? "The Judge has paused updates." : "The Judge has resumed updates.");
	}

	public void updateGame(final PublicGameModel game) {
		// The pause is checked on the caller's thread, before the task is queued.
		if (_paused)
			return;
		SwingSafe.runSafe(() -> {
			// The new model replaces the old one whole, and the open map is repopulated so it is
			// shown against it.
			_game = game;
			PublicMapModel map = (PublicMapModel) _console.accessGenericMapModel();
			if (null != map)
				_console.populateAndShowMap(map);
			accessMenu().accessRoster().refresh();
			// Population listeners hear of the change only after the map and the roster are
			// refreshed.
			_game.notifyPopulationChanged();
			_optionsPanel.update();
		});
	}

	public void updateMap(final PublicMapModel map) {
		if (_paused)
			return;
		SwingSafe.runSafe(() -> _console.populateAndShowMap(map));
	}

	/**
	 * Unlike updateGame, the map that was sent is shown as it is, rather than repopulating the one
	 * already open.
	 */
	public void updateGameAndMap(final PublicGameModel game, final PublicMapModel map) {
		if (_paused)
			return;
		SwingSafe.runSafe(() -> {
			_game = game;
			_console.populateAndShowMap(map);
			accessMenu().accessRoster().refresh();
			_game.notifyPopulationChanged();
			_optionsPanel.update();
		});
	}

	/**
	 * Every initiative change leads to the same refresh: actives listeners first, then the options
	 * panel.
	 */
	public void notifyInitiativeChanged(AbstractCreatureInPlay creature, List<Object> newValues, boolean addOrRemove, int cardIndex) {
		SwingSafe.runSafe(() -> {
			_game.notifyActivesChanged();
			_optionsPanel.update();
		});
	}

	public void deleteCreature(final long creatureUIN, final long mapUIN) {
		SwingSafe.runSafe(() -> {
			AbstractCreatureInPlay creature = _game.accessCreatureByUIN(creatureUIN);
			if (null != creature) {
				// The creature is removed from both the active and the passive list; removing it
				// from a list that lacks it leaves that list unchanged.
				_game.getActives().remove(creature);
				_game.getPassives().remove(creature);
			}
			PublicMapModel map = (PublicMapModel) _console.accessGenericMapModel();
			// The open map is touched only when its UIN is the one sent; the game lists are
			// updated either way.
			if (null != map && map.getUIN().longValue() == mapUIN) {
				map.getCreatures().removeIf(c -> c.getUIN() == creatureUIN);
				// Marking the buffer dirty makes the next repaint redraw the map without the
				// creature.
				accessMapView().makeBufferDirty();
				accessMapView().repaint();
			}
			_game.notifyPopulationChanged();
		});
	}

	public void updateItem(final PublicItemInPlay item) {
		SwingSafe.runSafe(() -> {
			PublicMapModel map = (PublicMapModel) _console.accessGenericMapModel();
			// Items for another map are dropped, and so is every item while no map is open.
			if (null == map || !map.getUIN().equals(item.getMapUIN()))
				return;
			ArrayList<PublicItemInPlay> items = map.getItems();
			// Items are replaced by UIN: any item with the same UIN is removed and the new one
			// appended, so an item not seen before is simply added.
			items.removeIf(i -> i.getUIN() == item.getUIN());
			items.add(item);
			accessMapView().makeBufferDirty();
			accessMapView().repaint();
		});
	}

	public void clearMovementForCreature(final long creatureUIN) {
		SwingSafe.runSafe(() -> {
			AbstractCreatureInPlay creature = _game.accessCreatureByUIN(creatureUIN);
			if (null != creature) {
				creature.setMovement(null);
				accessMapView().repaint();
			}
		});
	}

	/**
	 * Follows the creature's tethers (lights and templates) to where it now stands.
	 */
	public void refreshTethers(PublicCreatureInPlay creature) {
		// Runs on the caller's thread, not through SwingSafe, and marks the buffer dirty without
		// repainting.
		creature.notifyMobMoved();
		accessMapView().makeBufferDirty();
	}

	public void refreshTethers(long creatureUIN) {
		AbstractCreatureInPlay creature = accessCreature(creatureUIN);
		// Only a PublicCreatureInPlay is refreshed; any other kind, or an unknown UIN, is ignored.
		if (creature instanceof PublicCreatureInPlay)
			refreshTethers((PublicCreatureInPlay) creature);
	}

	/**
	 * Centres the view where the game-master's is, when the player has the same map open and the
	 * zoom is not locked to the game-master's.
	 */
	public void refocusMap(final Point focus, final int zoom, final long mapUIN) {
		SwingSafe.runSafe(() -> {
			PublicMapModel map = (PublicMapModel) _console.accessGenericMapModel();
			// The focus always follows on the same map. A locked zoom uses the zoom that was sent;
			// an unlocked one keeps the view's current zoom.
			if (null != map && map.getUIN().longValue() == mapUIN)
				_console.refocusMap(focus, _zoomLocked ? zoom : accessMapView().accessState().getZoom());
		});
	}

	public void updateZoomLock(boolean locked) {
		_zoomLocked = locked;
	}

	public void resetExplorationOverlay(Long mapUIN, boolean enabled) {
		SwingSafe.runSafe(() -> {
			PublicMapModel map = (PublicMapModel) _console.accessGenericMapModel();
			// The Long UINs are compared with equals, so a null mapUIN matches no map.
			if (null != map && map.getUIN().equals(mapUIN)) {
				map.setUseExplorationMode(enabled);
				accessMapView().makeBufferDirty();
				accessMapView().repaint();
			}
		});
	}

	/**
	 * The explored part of a map in exploration mode, kept by overlay.
	 */
	public void updateExplorationOverlay(final Long overlayID, final BufferedImage overlay) {
		synchronized (_explorationOverlays) {
			// A newer image for the same overlay ID replaces the old one.
			_explorationOverlays.put(overlayID, overlay);
		}
		SwingSafe.runSafe(() -> accessMapView().repaint());
	}

	/**
	 * The regions take the visibility they carry.
	 * @param source who changed them
	 */
	public void fowVisibilityToggle(final List<Polygon> polygons, final String source) {
		SwingSafe.runSafe(() -> {
			PublicMapModel map = (PublicMapModel) _console.accessGenericMapModel();
			// No map UIN is compared here; the polygons are applied to whichever map is open.
			if (null != map)
				applyFOWVisibility(map, polygons);
		});
	}

	/**
	 * The teams' names and colours as the game-master set them.
	 */
	public void sendTeams(com.calsatro.d20.common.D20LF.Team[] teams) {
		// Copies into the shared TEAMS array in place, up to the shorter length. For example, 5
		// teams sent into 8 slots change the first 5, while 10 sent into 8 slots drop the last 2.
		System.arraycopy(teams, 0, D20LF.Team.TEAMS, 0, Math.min(teams.length, D20LF.Team.TEAMS.length));
		SwingSafe.runSafe(() -> accessMapView().repaint());
	}

	public void rollDiceToGameLog(Dice dice, String playerName, ArrayList<Integer> results) {
		// The dice color is read on the caller's thread, before the task is queued.
		final String diceColor = defineDiceColor();
		SwingSafe.runSafe(() -> {
			// Every registered log gump gets the same dice, results and color.
			for (TabletopGump gump : accessMenu().accessAllGumps())
				if (gump instanceof EnhancedGameLogGump) {
					EnhancedGameLogGump log = (EnhancedGameLogGump) gump;
					log.setDice(dice.toString());
					log.setResults(results);
					log.setRoll(true);
					log.reloadBrowser(diceColor);
				}
		});
	}

	/**
	 * The handouts shared with this player; a newly shared one opens.
	 */
	public void syncHandouts(ArrayList<HandoutIdentifier> handouts) {
		// The list becomes exactly the handouts sent; nothing is opened here, since updateHandouts
		// is what opens gumps.
		synchronized (_handouts) {
			_handouts.clear();
			_handouts.addAll(handouts);
		}
	}

	public void updateHandouts(final ArrayList<HandoutIdentifier> ids) {
		SwingSafe.runSafe(() -> {
			for (HandoutIdentifier id : ids) {
				synchronized (_handouts) {
					// Duplicates are found with equals, so resending an ID doesn't grow the list.
					if (!_handouts.contains(id))
						_handouts.add(id);
				}
				// A gump already built for the handout, found by its Fido, is passed to demandGump
				// instead of building a second one.
				TabletopGump existing = accessTabletop().retrieveGump(new HandoutGump.Fido(id));
				accessTabletop().demandGump(null != existing ? existing : new HandoutGump(this, id));
			}
		});
	}

	public void creatureAction(Long uin, String content) {
		AbstractCreatureInPlay creature = accessCreature(uin.longValue());
		// An unknown creature UIN logs the content without a name prefix. For example, "Goblin:
		// hides" becomes just "hides".
		displaySystemMessage((null == creature ? "" : creature.getName() + ": ") + content);
	}

	/**
	 * Creatures the game-master or another player is dragging are shown where they are now, with
	 * their paths; the player's own moves, sent back to every player, are already shown.
	 */
	public void moveTransition(final List moves, String fromLabel) {
		// Moves this player sent are dropped before anything is queued.
		if (_username.equals(fromLabel))
			return;
		SwingSafe.runSafe(() -> {
			for (Object o : moves) {
				// The list is raw, so an element that isn't a MakeMoveRequest makes the cast throw
				// inside the task.
				com.calsatro.d20.common.transport.MakeMoveRequest request = (com.calsatro.d20.common.transport.MakeMoveRequest) o;
				AbstractCreatureInPlay creature = accessCreature(request.getUIN().longValue());
				if (null == creature)
					continue;
				creature.setMovement(request.getMovement());
				accessMapView().assignMobLocation(creature, request.getDestination());
			}
			// The buffer is marked dirty once after all the moves, not once per creature.
			accessMapView().makeBufferDirty();
		});
	}

	public MapAccess buildDefaultMapAccess() {
		// The lookup resolves only the UIN of the map open in the console and gives null for any
		// other. Each call makes a new ShadowRepair.
		return new MapAccess(uin -> {
			PublicMapModel map = (PublicMapModel) _console.accessGenericMapModel();
			return (null != map && map.getUIN().equals(uin)) ? map : null;
		}, new ShadowRepair());
	}

	public boolean isHiddenByFogOfWar(GenericMapObject mob, MapAccess access) {
		return access.isHiddenByFogOfWar(mob);
	}

	public static void deleteTemporaryCreatures(List<AbstractCreatureInPlay> creatures, PC pc) {
		// Removes each creature from both lists, then notifies once at the end, all on the
		// caller's thread.
		for (AbstractCreatureInPlay creature : creatures) {
			pc._game.getActives().remove(creature);
			pc._game.getPassives().remove(creature);
		}
		pc._game.notifyPopulationChanged();
	}

	// ------------------------------------------------------------------ what the player asks

	/**
	 * The log entry goes to the game-master, who sends it to every player.
	 */
	@Override
	public void addToGameLog(GameLogEntry entry) {
		try {
			// On a send failure the entry is added to the local log, so this player still sees it
			// even though the others don't.
			_stub.addDialogToGameLog(entry);
		} catch (Exception e) {
			lg.warn("Failed to send to the game log", e);
			accessGameLog().addEntry(entry);
		}
	}

	@Override
	public void recognizeDialog_Speech(GameLogEntry entry) {
		addToGameLog(entry);
	}

	@Override
	public void broadcastMap(boolean withGame, boolean center) {
		try {
			_stub.requestBroadcast(center);
		} catch (Exception e) {
			lg.warn("Failed to ask for the map", e);
		}
	}

	/**
	 * Lets request() wrap stub calls that throw checked exceptions in a lambda.
	 */
	private interface Request {
		void send() throws Exception;
	}

	/**
	 * Sends a request to the game-master; a failure is shown to the player.
	 */
	private void request(String what, Request request) {
		// Every failure is logged and shown to the player, and none is rethrown, so callers carry
		// on as if the request was sent.
		try {
			request.send();
		} catch (Exception e) {
			lg.warn("Failed to send " + what, e);
			// The label forms both messages; for example, "roll" gives "Failed to send the roll to
			// the Judge."
			D20LF.Dlg.showError(accessFrame(), "Failed to send the " + what + " to the Judge.");
		}
	}

	private String defineDiceColor() {
		return accessDiceLAF().accessColorName();
	}

	/**
	 * The game-master rolls the player's dice, so every app logs the same result.
	 */
	@Override
	public void recognizeRoll(Dice dice) {
		request("roll", () -> _stub.rollRequested(dice, defineDiceColor()));
	}

	@Override
	public void recognizeRoll(Dice dice, ArrayList<com.calsatro.d20.common.creature.GenericCreatureModel> receivers) {
		// One request per receiver, each with its own failure dialog; an empty list sends nothing.
		for (com.calsatro.d20.common.creature.GenericCreatureModel receiver : receivers)
			request("roll", () -> _stub.rollRequested(dice, receiver, "Roll"));
	}

	@Override
	public void recognizeAttack(DeclaredCreatureAttack attack) {
		// The attack is marked before the request is built, so the mark travels with it.
		attack.markPlayer();
		request("attack", () -> _stub.attackRequested(attack));
	}

	@Override
	public void recognizeAction(DeclaredCreatureSkill skill) {
		skill.markPlayer();
		request("skill", () -> _stub.skillRequested(skill));
	}

	@Override
	public void recognizeAction(DeclaredCreatureAction action) {
		// The action goes as the actor's UIN and the action's text form.
		request("action", () -> _stub.creatureAction(action.getActor().getUIN(), String.valueOf(action.getAction())));
	}

	@Override
	public void recognizeSkillRoll(com.calsatro.d20.common.creature.GenericCreatureModel creature, GenericSkill skill) {
		request("skill roll", () -> _stub.skillRequested(creature.getUIN(), skill));
	}

	public void recognizePassiveSkillRoll(com.calsatro.d20.common.creature.GenericCreatureModel creature, GenericSkill skill) {
		// Sends the same request as an active skill roll.
		recognizeSkillRoll(creature, skill);
	}

	@Override
	public void recognizeAbilityRoll(AbstractCreatureInPlay creature, AbilityRoll roll) {
		request("ability roll", () -> _stub.abilityRollRequested(creature.getUIN(), roll));
	}

	public void recognizeSave(AbstractCreatureInPlay creature, SavingThrow save) {
		request("saving throw", () -> _stub.savingThrowRequested(creature.getUIN(), save));
	}

	@Override
	public SavingThrowRollListener useAsSavingThrowListener(final AbstractCreatureInPlay creature) {
		// Each saving throw reported to the listener becomes a request for that creature.
		return save -> recognizeSave(creature, save);
	}

	public void recognizeSpellBeingCast(AbstractCreatureInPlay creature, SpellBeingCast spell) {
		// Only the spell is sent; the creature argument isn't passed on.
		request("spell", () -> _stub.spellRequested(spell));
	}

	@Override
	public void recognizeTouchAttack(AbstractCreatureInPlay creature, TouchAttack touchAttack) {
		request("touch attack", () -> _stub.touchAttackRequested(creature.getUIN(), touchAttack));
	}

	@Override
	public void recognizeGrapple(AbstractCreatureInPlay creature) {
		request("grapple", () -> _stub.grappleRequested(creature.getUIN()));
	}

	/**
	 * Shows the creature when it is on the map the player sees; otherwise asks the game-master to
	 * bring the players to it.
	 */
	@Override
	public void recognizeDemand(AbstractCreatureInPlay creature) {
		// When the console reports that it handled the demand, nothing is sent.
		if (creature instanceof PublicCreatureInPlay && _console.recognizeDemand((PublicCreatureInPlay) creature))
			return;
		request("request to show the creature", () -> _stub.requestBroadcast(creature, true));
	}

	@Override
	public void recognizeCreatureTemplateChange(CreatureTemplateChange<?> change) {
		request("change", () -> _stub.requestCreatureChange(change));
	}

	@Override
	public void recognizeToggleVisibilityForAllLightsOnCreatureRequest(AbstractCreatureInPlay creature) {
		request("light request", () -> _stub.requestToggleVisibilityForAllLightsOnCreature(creature.getUIN()));
	}

	/**
	 * The creature's changed abilities go to the game master.
	 */
	@Override
	protected void submitAbilityChange(AbstractCreatureInPlay creature) {
		// The whole creature is sent along with its UIN.
		request("creature", () -> _stub.submitCreature(creature.getUIN(), creature));
	}

	@Override
	public void useSpecialAbility(SpecialAbilityInProgress inProgress) {
		request("special ability", () -> _stub.useSpecialAbility(inProgress));
	}

	@Override
	public void declareItemForCreatureToTake(AbstractCreatureInPlay creature, Map<Long, Integer> itemCounts) {
		request("items to take", () -> _stub.takeItems(creature.getUIN(), itemCounts));
	}

	private static List<Long> uins(AbstractCreatureInPlay[] creatures) {
		// Sized to the array, and the UINs keep the array's order.
		List<Long> uins = new ArrayList<Long>(creatures.length);
		for (AbstractCreatureInPlay creature : creatures)
			uins.add(creature.getUIN());
		return uins;
	}

	@Override
	public void rotateCreatures(AbstractCreatureInPlay[] creatures, int delta) {
		// Sends the UINs with a delta, while setCreatureRotation sends degrees instead.
		request("rotation", () -> _stub.rotateCreatures(uins(creatures), delta));
	}

	@Override
	public void setCreatureRotation(AbstractCreatureInPlay[] creatures, int degrees) {
		request("rotation", () -> _stub.setCreatureRotation(uins(creatures), degrees));
	}

	@Override
	public void modifyMapMarker(MapMarker.MarkerKey key, MapMarker marker) {
		request("map marker", () -> _stub.modifyMapMarker(key, marker));
	}

	// ------------------------------------------------------------------ exit

	@Override
	protected void shutdown() {
		// The base shutdown runs before the link is closed.
		super.shutdown();
		_client.shutdown();
	}
}
