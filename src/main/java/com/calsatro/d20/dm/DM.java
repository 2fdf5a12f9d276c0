/*
 * Builds the judge's side in a fixed order in the constructor: campaign folders, legacy upgrades,
 * the RES server and image provider, stored objects, handouts, open maps, the game and its clock,
 * then the rules libraries and managers. Only after the rules are set does it mend loaded
 * creatures and maps. The window hooks overridden from AbstractApp fill _maps, _optionsPanel,
 * _creatureMenu and _cupHolder, which stay null until then. recognizeStarted creates the player
 * server and the ChannelBoxMulticaster that carries every broadcast. Player requests arrive
 * through the ...Requested methods. These resolve the judge's own copy of the creature by UIN and
 * then take the same path as the judge's actions: roll or change, log to everyone, play a sound
 * and rebroadcast. shutdown saves state and deletes the session marker, whose presence loadGame
 * reads as an unclean exit.
 */
package com.calsatro.d20.dm;

import com.evrenix.util.LoggingManager;
import com.ralvavia.plugin.api.ImageImportService;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.StoredFeatureBehaviorReference;
import com.ralvavia.temp_extraction.plugin.feature.model.creatureclasstemplate.StoredCreatureClassTemplateReference;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.StoredPoolReference;
import com.ralvavia.temp_extraction.plugin.feature.model.script.StoredScriptReference;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.StoredFeatureTriggerReference;
import com.ralvavia.temp_extraction.plugin.feature.service.common.sync.CommonDataSyncManager_DM;
import com.ralvavia.temp_extraction.plugin.feature.service.effect.manager.AppliedFeatureBehaviorManager_DM;
import com.ralvavia.temp_extraction.plugin.feature.service.library.CommonRulesLibrary;
import com.ralvavia.temp_extraction.plugin.feature.service.library.creatureclasstemplate.CreatureClassTemplateLibraryService_DM;
import com.ralvavia.temp_extraction.plugin.feature.service.library.feature.FeatureBehaviorLibraryService_DM;
import com.ralvavia.temp_extraction.plugin.feature.service.library.pool.PoolLibraryService_DM;
import com.ralvavia.temp_extraction.plugin.feature.service.library.script.ScriptLibraryService_DM;
import com.ralvavia.temp_extraction.plugin.feature.service.library.trigger.FeatureTriggerLibraryService_DM;
import com.calsatro.d20.D20;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.CampaignDefinition;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.D20Sound;
import com.calsatro.d20.common.MainView;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureDamageReduction;
import com.calsatro.d20.common.creature.SpecialAbilityInProgress;
import com.calsatro.d20.common.creature.action.DeclaredCreatureAction;
import com.calsatro.d20.common.creature.attack.CreatureAttackDamage;
import com.calsatro.d20.common.creature.attack.DeclaredCreatureAttack;
import com.calsatro.d20.common.creature.attack.ResolvedCreatureAttack;
import com.calsatro.d20.common.creature.change.CreatureTemplateChange;
import com.calsatro.d20.common.creature.skill.DeclaredCreatureSkill;
import com.calsatro.d20.common.dice.AbilityRoll;
import com.calsatro.d20.common.dice.Dice;
import com.calsatro.d20.common.dice.SavingThrow;
import com.calsatro.d20.common.dice.SavingThrowRollListener;
import com.calsatro.d20.common.dice.TouchAttack;
import com.calsatro.d20.common.extensions.web.WebExtensionsGump;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.effect.EffectModifiers;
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
import com.calsatro.d20.common.handout.HandoutData;
import com.calsatro.d20.common.handout.HandoutIdentifier;
import com.calsatro.d20.common.init.RosterGump;
import com.calsatro.d20.common.item.ItemTemplate;
import com.calsatro.d20.common.library.FixedTabGump;
import com.calsatro.d20.common.live.lobby.GameLobbySession;
import com.calsatro.d20.common.console.Console_MapTemplate;
import com.calsatro.d20.common.lf.TabbedStackContent;
import com.calsatro.d20.common.map.GenericMapObject;
import com.calsatro.d20.common.map.MapMarker;
import com.calsatro.d20.common.plugin.PluginLifecycle;
import com.calsatro.d20.common.plugin.StoredPluginReference;
import com.calsatro.d20.common.map.animation.MapAnimationFactory;
import com.calsatro.d20.common.map.animation.MapAnimation_Abstract;
import com.calsatro.d20.common.map.animation.MapAnimation_FindCreature;
import com.calsatro.d20.common.map.template.MapTemplateCommands;
import com.calsatro.d20.common.options.OptionsGump;
import com.calsatro.d20.common.options.dice.CoreDiceGump;
import com.calsatro.d20.common.options.dice.CustomDiceGump;
import com.calsatro.d20.common.rules.AdditionalRules;
import com.calsatro.d20.common.rules.ArmorClassModifiers;
import com.calsatro.d20.common.srd.SRDGump;
import com.calsatro.d20.common.target.Target_CreatureInPlay;
import com.calsatro.d20.common.transport.MakeMoveRequest;
import com.calsatro.d20.common.util.ImageProvider;
import com.calsatro.d20.dm.actioncard.ResolveAttackCard;
import com.calsatro.d20.dm.console.Console_MapMarker_DM;
import com.calsatro.d20.dm.console.creature.Console_CreatureLibrary;
import com.calsatro.d20.dm.console.handout.Console_HandoutLibrary;
import com.calsatro.d20.dm.console.mapeditor.Console_ColorPainter;
import com.calsatro.d20.dm.console.mapeditor.Console_ImageScaler;
import com.calsatro.d20.dm.console.mapeditor.Console_MapLibrary;
import com.calsatro.d20.dm.console.mapeditor.Console_TilePainter;
import com.calsatro.d20.dm.console.mapeditor.fow.Console_FogOfWar;
import com.calsatro.d20.dm.creature.menu.JudgeMenu_Creature_Main;
import com.calsatro.d20.dm.dlc.DownloadedContentGump;
import com.calsatro.d20.dm.dlc.LiveCoupling;
import com.calsatro.d20.dm.game.ActiveEffectsGump;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.dm.game.GameModel;
import com.calsatro.d20.dm.game.event.SendGameAndMapTask;
import com.calsatro.d20.dm.game.event.SendGameTask;
import com.calsatro.d20.dm.game.event.SendMapTask;
import com.calsatro.d20.dm.gamelog.DMGameLogInputController;
import com.calsatro.d20.dm.handout.HandoutMemory;
import com.calsatro.d20.dm.handout.StoredHandoutReference;
import com.calsatro.d20.dm.init.DMRosterInitControl;
import com.calsatro.d20.dm.init.DMRosterStandbyControl;
import com.calsatro.d20.dm.item.Console_ItemLibrary;
import com.calsatro.d20.dm.map.DMManyMapView;
import com.calsatro.d20.dm.map.DMMapConsoleView;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.dm.map.DMMapView;
import com.calsatro.d20.dm.map.MapAccess;
import com.calsatro.d20.dm.map.OpenMapMemory;
import com.calsatro.d20.dm.map.StoredMapReference;
import com.calsatro.d20.dm.map.CombatToggleArea;
import com.calsatro.d20.dm.map.ToggleFogOfWarArea;
import com.calsatro.d20.dm.map.ToggleRollVisibilityArea;
import com.calsatro.d20.dm.map.ToggleScaleArea;
import com.calsatro.d20.dm.map.instrument.MapInstrument_ImageScaler;
import com.calsatro.d20.dm.map.instrument.fow.MapInstrument_FogOfWar;
import com.calsatro.d20.dm.menu.map.SynchronizePlayerMapFocusTask;
import com.calsatro.d20.dm.options.AdditionalRulesMVC;
import com.calsatro.d20.dm.options.Console_OptionsContent_Developer;
import com.calsatro.d20.dm.options.Console_OptionsContent_Network;
import com.calsatro.d20.dm.options.CampaignOptions;
import com.calsatro.d20.dm.options.CustomDefenseMVC;
import com.calsatro.d20.dm.options.D20OptionsControlPanel_DM;
import com.calsatro.d20.dm.options.D20PreferenceModel_AdditionalRules;
import com.calsatro.d20.dm.options.D20PreferencesModel_DM;
import com.calsatro.d20.dm.options.MapTemplateCommands_DM;
import com.calsatro.d20.dm.options.TriggerOptionsMVC;
import com.calsatro.d20.dm.srd.SRDServices_DM;
import com.calsatro.d20.dm.transport.BridgeFromPC;
import com.calsatro.d20.dm.transport.DMAuthenticator;
import com.calsatro.d20.dm.transport.PCStubOnDM;
import com.calsatro.d20.dm.transport.PlayerMessenger;
import com.calsatro.d20.dm.transport.channel.ChannelBox;
import com.calsatro.d20.dm.transport.channel.ChannelBoxMulticaster;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.lf.SwingSafe;
import com.calsatro.lf.gump.TabletopAndGumpView;
import com.calsatro.lf.mainmenu.MainMenu;
import com.calsatro.res.ValidRESExtensionFilenameFilter;
import com.calsatro.res.server.RESServerImpl;
import com.calsatro.storedobject.StoredObjectManager;
import com.calsatro.storedobject.StoredObjectRef;
import com.calsatro.transport.server.ConnectionToClient;
import com.calsatro.transport.server.TransportServer;
import com.calsatro.transport.server.TransportServerImpl;
import com.calsatro.util.CryptPacket;
import com.sengent.common.FileLibrary;
import com.sengent.common.control.exception.InitializationException;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JToggleButton;

import org.apache.logging.log4j.Logger;

/**
 * The game-master's app, opened on one campaign folder. It holds the game, the campaign's images
 * (RES) and stored libraries, the rules libraries, the open maps and the game clock; it hosts the
 * players' connections and sends them the game. Construction loads everything; start() shows the
 * tabletop and starts the player server, the autosave and the local web server.
 */
public final class DM extends AbstractApp<D20PreferencesModel_DM> implements ImageImportService {
	private static final Logger lg = LoggingManager.getLogger(DM.class);

	/**
	 * Visibility masks of creatures and items: a negative mask follows the fog of war.
	 */
	public static final int MASK_FOW = -1;
	public static final int MASK_NONE = 0;
	public static final int MASK_ALL = 1;

	/**
	 * This port is used whenever the constructor receives a port of 0 or less.
	 */
	public static final int DEFAULT_SERVER_PORT = 7780;

	/**
	 * RES IDs below this are never given to scanned files: floor cells use 0 to 255 for colours.
	 */
	private static final short RES_RESERVE = 256;

	/**
	 * Every category gets a folder under the RES root during construction, before the RES server
	 * opens that root.
	 */
	private static final String[] RES_CATEGORIES = ImageProvider.Categories.ALL;

	/**
	 * The file sits in the campaign's game folder; loadOpenMaps reads it and saveOpenMaps writes
	 * it.
	 */
	private static final String OPEN_MAPS_FILE = "openmaps.xml";

	private final CampaignBootstrap_DM _campaign;
	private final GameLobbySession _session;
	private final int _serverPort;

	/**
	 * This field is assigned inside a try block. If the RES server fails to open, the constructor
	 * throws InitializationException and no DM is created.
	 */
	private final RESServerImpl _res;
	private final DMImageProvider _images;
	private final StoredObjectManager _store;
	private final GameModel _game;
	private final HandoutMemory _handoutMemory;
	private final OpenMapMemory _openMaps;
	/**
	 * The clock is registered as the game's round listener during construction, so game rounds
	 * drive it from the start.
	 */
	private final Time _time;

	/**
	 * The rules libraries and managers below all receive this DM while it is still being built. At
	 * that point the game, images and store exist, but the rules are not yet set and creatures are
	 * not yet mended.
	 */
	private final FeatureTriggerLibraryService_DM _libraryTriggers;
	private final PoolLibraryService_DM _libraryPools;
	private final ScriptLibraryService_DM _libraryScripts;
	private final CreatureClassTemplateLibraryService_DM _libraryClassTemplates;
	private final FeatureBehaviorLibraryService_DM _libraryFeatures;
	private final com.ralvavia.temp_extraction.plugin.feature.service.effect.manager.FeatureBehaviorManager _featureManager;
	private final com.ralvavia.temp_extraction.plugin.feature.service.scripting.ScriptManager _scriptManager;
	private final AppliedFeatureBehaviorManager_DM _appliedFeatures;
	private final CommonDataSyncManager_DM _sync;
	private final MapTemplateCommands_DM _templateCommands;
	private final SRDServices_DM _srdServices;
	private final DMGameLogInputController _logInput;
	private final PluginLifecycle _plugins;

	/**
	 * IDs of library objects handed out this session; generateID takes the lowest free one.
	 */
	private final Set<Integer> _idsInUse = new HashSet<Integer>();

	/**
	 * Set by buildMapConsole and null before that runs. accessMapConsoleView and
	 * deleteTemporaryCreatures check for null, while the other map methods expect it to be set.
	 */
	DMManyMapView _maps;

	/**
	 * Assigned only after startup succeeds. It stays null when the port cannot be opened, and
	 * shutdown then skips it.
	 */
	private TransportServer _server;
	/**
	 * Created in startServer before the port is opened, so it exists even when startup fails. It
	 * is null only before recognizeStarted, which is why the broadcasting methods check it.
	 */
	private ChannelBoxMulticaster _channels;
	private AutoSaver _autoSaver;
	private D20OptionsControlPanel_DM _optionsPanel;
	private LiveCoupling _live;
	private DownloadedContentGump _myContent;
	private MapInstrument_FogOfWar _fowInstrument;
	private MapInstrument_ImageScaler _scaleInstrument;
	private JudgeMenu_Creature_Main _creatureMenu;
	private JToggleButton _cupHolder;
	/**
	 * Declared volatile so that a read on any thread sees the latest value set by
	 * isPaused(boolean).
	 */
	private volatile boolean _paused = false;
	/**
	 * Read from the preferences during construction and changed by updateTitle. defineTitle
	 * appends the host and port only while this is true.
	 */
	private boolean _showIP;

	/**
	 * Opens the campaign in the folder, creating its layout when the folder is new.
	 *
	 * @param session the lobby session the game was opened for, or null
	 */
	public DM(File campaignRoot, String username, int serverPort, GameLobbySession session) throws InitializationException {
		// Wraps the folder in a CampaignBootstrap_DM so the private constructor can take the
		// preference file from it in its call to super.
		this(new CampaignBootstrap_DM(campaignRoot), username, serverPort, session);
	}

	private DM(CampaignBootstrap_DM campaign, String username, int serverPort, GameLobbySession session) throws InitializationException {
		// super must be the first statement, so the preference file comes from the campaign before
		// any field of this class is set.
		super(username, campaign.getPrefFile());
		_campaign = campaign;
		// A game outside the lobby gets a blank session: its link code and campaign are empty.
		_session = null != session ? session : new GameLobbySession();
		// For example, a port of 0 or -1 becomes 7780; any positive port is kept as given.
		_serverPort = serverPort > 0 ? serverPort : DEFAULT_SERVER_PORT;

		// The folders are created before anything below opens files under the campaign.
		campaign.ensureFolders();
		getFixedPrefFolder().mkdirs(); // judge/prefs (dice.prp, gumps) lies outside the campaign
		new File(JudgeFolderManager.RULES_PLUGIN_FOLDER).mkdirs(); // Rules looks for the rules plugin jars here
		// A failed upgrade is only logged, and the campaign still opens with the files as they
		// are.
		try {
			UpgradeLegacyHandoutsLogic.process(campaign);
			UpgradeLegacyItemsLogic.process(campaign);
		} catch (Exception e) {
			lg.error("Failed to upgrade legacy campaign files", e);
		}

		try {
			for (String category : RES_CATEGORIES)
				new File(campaign.getRES(), category).mkdirs();
			new File(campaign.getRES(), com.calsatro.res.RESCommon.MANUALLY_SPECIFIED).mkdirs();
			_res = new RESServerImpl(campaign.getRES(), RES_RESERVE, false, new ValidRESExtensionFilenameFilter(), peekLicenseHolder(), getCryptPacket());
			// The fixed-name category is set up right after the server opens.
			// loadManuallySpecifiedFiles repeats this same call on demand.
			_res.initializeManuallySpecifiedCategory(CampaignBootstrap_DM.defineResReservedNamesCategory());
		} catch (Exception e) {
			throw new InitializationException("Failed to open the campaign's images in " + campaign.getRES(), e);
		}
		_images = new DMImageProvider(_res);
		_store = new StoredObjectManager(campaign.getStored());
		// HandoutMemory.read receives this DM while it is still being built, so only the fields
		// assigned above are set at that point.
		_handoutMemory = HandoutMemory.read(this);
		_openMaps = loadOpenMaps();

		// _game must be assigned before Time is constructed and registered as its round listener.
		_game = loadGame();
		_time = new Time(this);
		_game.addGameRoundListener(_time);

		_libraryTriggers = new FeatureTriggerLibraryService_DM(this);
		_libraryPools = new PoolLibraryService_DM(this);
		_libraryScripts = new ScriptLibraryService_DM(this);
		_libraryClassTemplates = new CreatureClassTemplateLibraryService_DM(this);
		_libraryFeatures = new FeatureBehaviorLibraryService_DM(this);
		_featureManager = new com.ralvavia.temp_extraction.plugin.feature.service.effect.manager.FeatureBehaviorManager(this);
		_scriptManager = new com.ralvavia.temp_extraction.plugin.feature.service.scripting.ScriptManager(this);
		_appliedFeatures = new AppliedFeatureBehaviorManager_DM(this);
		_sync = new CommonDataSyncManager_DM(this);
		_templateCommands = new MapTemplateCommands_DM(this);
		_srdServices = new SRDServices_DM(this);
		_logInput = new DMGameLogInputController(this);
		_plugins = new PluginLifecycle(this);

		// The rules must be set before the loop below restores each creature's template links.
		Rules.getInstance().setRules(_game.accessGameSystem(), this);
		// Saved creatures and maps lose their links to the rules and may point at images
		// removed since; both are mended before anything uses them.
		for (AbstractCreatureInPlay creature : _game.getAllCreatures()) {
			creature.getTemplate().restoreTransientReferences(this);
			DMImageProvider.resetMissingImageIDs(_res, creature);
		}
		for (DMMapModel map : _openMaps.getMaps())
			DMImageProvider.resetMissingImageIDs(_res, map);
		_sync.update();
		// The game log is restored from the game folder, the same folder saveGameLog writes to.
		accessGameLogStorageManager().restore(campaign.getGameFolder());
		_showIP = _prefs.accessBoolean(D20PreferencesModel_DM.KEY_SHOW_IP);
	}

	// ------------------------------------------------------------------ campaign and preferences

	@Override
	public String accessRole() {
		return "gm";
	}

	@Override
	public String getAppName() {
		return D20.PRODUCT_NAME + " Judge";
	}

	@Override
	public CampaignBootstrap_DM accessCampaign() {
		return _campaign;
	}

	public CampaignBootstrap_DM accessCampaignConcrete() {
		return _campaign;
	}

	/**
	 * What players are told about the campaign; its identifier names their copy of it.
	 */
	public CampaignDefinition accessCampaignDefinition() {
		// A new definition is built on every call from the campaign's encoded identifier and its
		// name.
		return new CampaignDefinition(_campaign.encodeIdentifier(this), _campaign.accessCampaignName());
	}

	@Override
	public File getFixedPrefFolder() {
		// The path does not depend on _campaign, so every campaign opened uses the same folder.
		return new File(JudgeFolderManager.JUDGE_ROOT, "prefs");
	}

	@Override
	protected D20PreferencesModel_DM buildDefaultPreferences() {
		return new D20PreferencesModel_DM();
	}

	@Override
	protected String defineSRDName() {
		return CampaignOptions.load(_campaign).getSRD();
	}

	public boolean showRolls() {
		return _prefs.accessBoolean(D20PreferencesModel_DM.KEY_SHOW_ROLLS);
	}

	/**
	 * The rule choices of the campaign, copied from the preferences.
	 */
	@Override
	public AdditionalRules getAdditionalRules() {
		// A new object is built on each call. Without stored choices it holds only
		// AdditionalRules' defaults, and setting values on it never reaches the preferences.
		AdditionalRules rules = new AdditionalRules();
		D20PreferenceModel_AdditionalRules chosen = _prefs.peekAdditonalRules();
		if (null != chosen) {
			rules.setGameSystem(chosen.getGameSystem());
			rules.setPowerAttack(chosen.getPowerAttack());
			rules.setDeathCondition(chosen.getDeathCondition());
			rules.setCriticalDamageRule(chosen.getCriticalDamageRule());
			rules.setUseDeathSaves(chosen.getUseDeathSaves());
			rules.setUseInspiration(chosen.getUseInspiration());
			rules.setForceBonusSpells(chosen.getForceBonusSpells());
			rules.setUseSavesAsAC(chosen.getUseSavesAsAC());
			rules.setEnforceMapBoundaries(chosen.getEnforceMapBoundaries());
		}
		return rules;
	}

	@Override
	public String[] accessCustomDefense() {
		return CustomDefenseMVC.access(this).accessNames();
	}

	// ------------------------------------------------------------------ licence and session

	/**
	 * The account the program was signed in with.
	 */
	public String peekLicenseHolder() {
		return _username;
	}

	/**
	 * The content key written when the account downloaded its licence; null while there is none,
	 * so encrypted content stays closed.
	 */
	public String getDLCKey() {
		// The key file is read again on every call, so a key file written while the app runs is
		// seen by the next caller. A missing file gives null.
		File file = D20.getDLCKeyFile(peekLicenseHolder());
		if (!file.isFile())
			return null;
		try {
			// The key is trimmed so a trailing newline in the file does not become part of it. The
			// bytes are decoded with the platform's default charset.
			return new String(FileLibrary.getBytesFromSmallFile(file)).trim();
		} catch (IOException ioe) {
			lg.warn("Failed to read key file " + file, ioe);
			return null;
		}
	}

	@Override
	public CryptPacket getCryptPacket() {
		// Each call builds a new packet, which reads the key file again through getDLCKey.
		return new CryptPacket(peekLicenseHolder(), getDLCKey());
	}

	@Override
	public GameLobbySession getGameSession() {
		return _session;
	}

	public boolean isGameSession() {
		// True only for a non-empty session id. A game opened without a lobby session uses the
		// blank session built in the constructor.
		return !_session.getSessionId().isEmpty();
	}

	public synchronized LiveCoupling peekLive() {
		// Created on first use under this object's lock, so concurrent first callers still share
		// one instance.
		if (null == _live)
			_live = new LiveCoupling(this);
		return _live;
	}

	public DownloadedContentGump accessMyContent() {
		return _myContent;
	}

	// ------------------------------------------------------------------ images

	@Override
	public RESServerImpl accessRES() {
		return _res;
	}

	@Override
	public File getRESLocation() {
		return _campaign.getRES();
	}

	@Override
	public DMImageProvider accessImageProvider() {
		return _images;
	}

	/**
	 * Images changed on disk: rescans every category and lets the image listeners and consoles
	 * that show images refresh.
	 */
	@Override
	public void recognizeResourceRefresh() {
		try {
			// A failed rescan is only logged. The refresh still notifies listeners and repaints
			// with whatever RES held before.
			_res.scanAllForChanges();
		} catch (IOException ioe) {
			lg.error("Failed to rescan images", ioe);
		}
		notifyImagesUpdated();
		// The repaint is skipped when there is no map view yet.
		if (null != accessMapView())
			accessMapView().repaint();
	}

	@Override
	public File accessGameFile(short id) throws Exception {
		// Any exception the RES server throws for an id outside the fixed-name category propagates
		// to the caller.
		return _res.getEntityFile(com.calsatro.res.RESCommon.MANUALLY_SPECIFIED, id);
	}

	/**
	 * Binds the campaign's rules files to their fixed IDs again, creating the missing ones.
	 */
	public void loadManuallySpecifiedFiles() {
		try {
			// Errors are logged and shown over the frame rather than thrown, so callers continue
			// either way.
			_res.initializeManuallySpecifiedCategory(CampaignBootstrap_DM.defineResReservedNamesCategory());
		} catch (Exception e) {
			lg.error("Failed to load the rules files", e);
			D20LF.Dlg.showError(accessFrame(), "Failed to load the rules files", e);
		}
	}

	// ------------------------------------------------------------------ the game

	private GameModel loadGame() {
		// Tries three sources in order: the autosave when recovery applies, then the saved game,
		// then an empty GameModel. A file that fails to read falls through to the next source.
		File saved = _campaign.getGameState();
		File autosave = _campaign.getGameStateForAutoSaveBin();
		File marker = _campaign.getAutoSaveLifecycleMarker();

		// The marker is left behind only when the app did not close cleanly.
		if (marker.exists() && autosave.isFile() && _prefs.accessBoolean(D20PreferencesModel_DM.KEY_AUTO_SAVE_RECOVERY)
				&& (!saved.isFile() || autosave.lastModified() > saved.lastModified())
				&& D20LF.Dlg.showConfirmation(null, "The last session of " + _campaign.accessCampaignName()
						+ " did not close cleanly. Recover the game from its autosave?")) {
			// The autosave is used only when the marker exists, recovery is enabled, the autosave
			// is newer than the saved game (or there is no saved game), and the judge agrees. The
			// dialog is checked last, so it appears only when recovery is possible, and it has no
			// parent window because none exists yet.
			GameModel recovered = readGame(autosave);
			if (null != recovered)
				return recovered;
		}

		if (saved.isFile()) {
			GameModel game = readGame(saved);
			if (null != game)
				return game;
		}
		// A missing or unreadable save starts an empty game rather than failing construction.
		return new GameModel();
	}

	private static GameModel readGame(File file) {
		// Uses plain Java deserialization, so the file must hold a serialized GameModel. Any
		// failure, including a ClassCastException from a different class, yields null.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
			return (GameModel) in.readObject();
		} catch (Exception e) {
			lg.error("Failed to read game " + file, e);
			return null;
		}
	}

	@Override
	public GameModel accessGame() {
		return _game;
	}

	/**
	 * Returns the same object as accessGame, typed as the judge's GameModel.
	 */
	public GameModel accessGameNative() {
		return _game;
	}

	public CreatureInPlay accessCreatureNative(long uin) {
		return (CreatureInPlay) _game.accessCreatureByUIN(uin);
	}

	/**
	 * The creature the judge acts as when a feature needs a caster and none is given: the current
	 * creature of the initiative.
	 */
	public AbstractCreatureInPlay accessDMCreature() {
		return (AbstractCreatureInPlay) _game.accessCurrentCreature();
	}

	public Time accessTime() {
		return _time;
	}

	public HandoutMemory accessHandoutMemory() {
		return _handoutMemory;
	}

	/**
	 * Game time passed: the views showing effect durations follow.
	 */
	public void updateDueToTimeChange() {
		_game.notifyActivesChanged();
		if (null != accessMapView())
			accessMapView().repaint();
	}

	/**
	 * Ends the current creature's turn.
	 */
	public void advanceInitiative() {
		// The game advances first, so recognizeInitiativeAdvanced reads the new current creature.
		_game.advanceInitiative();
		recognizeInitiativeAdvanced();
	}

	/**
	 * Shared by advanceInitiative and initActionRequested. It logs who is up next if anyone is,
	 * plays the sound for everyone and sends the whole game.
	 */
	private void recognizeInitiativeAdvanced() {
		CreatureInPlay next = (CreatureInPlay) _game.accessCurrentCreature();
		if (null != next)
			addToGameLog(GameLogTokenFactory.buildNextUpInInitiative(next));
		playSoundOnGMandPCs(D20Sound.ID.NEXT_IN_INIT.getId());
		broadcastGame();
	}

	/**
	 * Done, Ready, Delay or Charge for the creature whose turn it is; other creatures are ignored.
	 */
	public void initActionRequested(String command, long creatureUIN) {
		// The game decides whether the command applies. Only a true result runs the advance steps,
		// so a refused command sends nothing to the players.
		if (_game.processInitAction(command, creatureUIN))
			recognizeInitiativeAdvanced();
		else
			lg.info("Ignored " + command + " for a creature whose turn it is not: " + creatureUIN);
	}

	/**
	 * A player asks for combat: the judge decides with the combat toggle, so the request is shown.
	 */
	public void startInitRequested() {
		displaySystemMessage("A player requests Combat Mode.");
		// This sound is played only for the judge, not through playSoundOnGMandPCs.
		accessSound().play(D20Sound.ID.INIT_MODE.getId());
	}

	public void saveGameLog() {
		accessGameLogStorageManager().save(_campaign.getGameFolder());
	}

	public PluginLifecycle accessPluginLifecycle() {
		return _plugins;
	}

	// ------------------------------------------------------------------ stored libraries

	public StoredObjectManager accessStoredObjManager() {
		return _store;
	}

	private <R extends StoredObjectRef<?>> ArrayList<R> accessStored(String category) throws UserVisibleException {
		// Any store failure is wrapped with the category name in the message. Matching the generic
		// element type R to the category is left to the caller.
		try {
			return _store.getReferencesForCategory(category);
		} catch (Exception e) {
			throw new UserVisibleException("Failed to read the stored " + category + " library", e);
		}
	}

	private void addStored(String category, StoredObjectRef<?> ref) throws UserVisibleException {
		try {
			_store.addReference(category, ref);
		} catch (Exception e) {
			throw new UserVisibleException("Failed to store the " + category, e);
		}
	}

	public ArrayList<com.calsatro.d20.dm.creature.StoredCreatureTemplateReference> accessStoredCreatures() throws UserVisibleException {
		// Category strings must be identical for reading and adding, for example "map" in both
		// accessStoredMaps and addStoredMap.
		return accessStored("creature");
	}

	public ArrayList<StoredMapReference> accessStoredMaps() throws UserVisibleException {
		return accessStored("map");
	}

	public void addStoredMap(StoredMapReference ref) throws UserVisibleException {
		addStored("map", ref);
	}

	public ArrayList<StoredHandoutReference> accessStoredHandouts() throws UserVisibleException {
		return accessStored("handout");
	}

	public void addStoredHandout(StoredHandoutReference ref) throws UserVisibleException {
		addStored("handout", ref);
	}

	public ArrayList<StoredFeatureTriggerReference> accessStoredFeatureTrigger() throws UserVisibleException {
		return accessStored("trigger");
	}

	public void addStoredFeatureTrigger(StoredFeatureTriggerReference ref) throws UserVisibleException {
		addStored("trigger", ref);
	}

	public ArrayList<StoredFeatureBehaviorReference> accessStoredFeatureBehavior() throws UserVisibleException {
		return accessStored("feature");
	}

	public void addStoredFeatureBehavior(StoredFeatureBehaviorReference ref) throws UserVisibleException {
		addStored("feature", ref);
	}

	public ArrayList<StoredPoolReference> accessStoredPool() throws UserVisibleException {
		return accessStored("pool");
	}

	public void addStoredPool(StoredPoolReference ref) throws UserVisibleException {
		addStored("pool", ref);
	}

	public ArrayList<StoredScriptReference> accessStoredScript() throws UserVisibleException {
		return accessStored("script");
	}

	public void addStoredScript(StoredScriptReference ref) throws UserVisibleException {
		addStored("script", ref);
	}

	public ArrayList<StoredCreatureClassTemplateReference> accessStoredCreatureClassTemplates() throws UserVisibleException {
		return accessStored("creatureclasstemplate");
	}

	public void addStoredCreatureClassTemplate(StoredCreatureClassTemplateReference ref) throws UserVisibleException {
		addStored("creatureclasstemplate", ref);
	}

	/**
	 * The handout's data by its identifier; encrypted handouts are opened by their reference.
	 */
	public HandoutData provideHandoutData(HandoutIdentifier handoutId) throws UserVisibleException {
		// Scans a fresh read of the handout references, comparing ids. A missing id throws instead
		// of returning null.
		for (StoredHandoutReference ref : accessStoredHandouts())
			if (ref.accessID() == handoutId.accessID())
				return new HandoutData(ref.accessTemplate());
		throw new UserVisibleException("Handout not found: " + handoutId);
	}

	/**
	 * The lowest library ID not yet handed out this session.
	 */
	public synchronized int generateID() {
		// For example, with 1, 2 and 4 taken, the loop stops at 3, marks it taken and returns it,
		// and a freed id is reused by the next call. The set lives only in this DM, so numbering
		// restarts at 1 for each new instance.
		int id = 1;
		while (_idsInUse.contains(id))
			id++;
		_idsInUse.add(id);
		return id;
	}

	public synchronized void freeID(int id) {
		// Freeing an id that was never handed out changes nothing.
		_idsInUse.remove(id);
	}

	// ------------------------------------------------------------------ rules libraries

	@Override
	public FeatureTriggerLibraryService_DM accessFeatureTriggerLibrary() {
		return _libraryTriggers;
	}

	@Override
	public PoolLibraryService_DM accessPoolLibrary() {
		return _libraryPools;
	}

	@Override
	public ScriptLibraryService_DM accessScriptLibrary() {
		return _libraryScripts;
	}

	@Override
	public CreatureClassTemplateLibraryService_DM accessCreatureClassTemplateLibrary() {
		return _libraryClassTemplates;
	}

	@Override
	public FeatureBehaviorLibraryService_DM accessFeatureBehaviorLibrary() {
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
	public AppliedFeatureBehaviorManager_DM accessAppliedFeatureBehaviorManager() {
		return _appliedFeatures;
	}

	@Override
	public CommonDataSyncManager_DM accessCommonDataSyncManager() {
		return _sync;
	}

	/**
	 * The library that stores objects of the class: features, triggers (traits, skills, items),
	 * pools, scripts or class templates.
	 */
	@SuppressWarnings("rawtypes")
	public CommonRulesLibrary accessLibray(Class<?> libraryObjectClass) {
		// isAssignableFrom also accepts subclasses. If a class matches more than one check the
		// first one wins, and a class matching none throws IllegalArgumentException.
		if (com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior.class.isAssignableFrom(libraryObjectClass))
			return _libraryFeatures;
		if (com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger.class.isAssignableFrom(libraryObjectClass))
			return _libraryTriggers;
		if (com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool.class.isAssignableFrom(libraryObjectClass))
			return _libraryPools;
		if (com.ralvavia.temp_extraction.plugin.feature.model.script.Script.class.isAssignableFrom(libraryObjectClass))
			return _libraryScripts;
		if (com.calsatro.d20.common.game.creatureclass.CreatureClassTemplate.class.isAssignableFrom(libraryObjectClass))
			return _libraryClassTemplates;
		throw new IllegalArgumentException("No library for " + libraryObjectClass.getName());
	}

	/**
	 * Blocks the tabletop, where the rules consoles are, while a bulk import runs.
	 */
	public void blockRulesConsoles() {
		SwingSafe.runSafe(() -> accessGameBlockerView().startBlocking());
	}

	public void removeBlockRulesConsoles() {
		SwingSafe.runSafe(() -> accessGameBlockerView().stopBlocking());
	}

	public void refreshRulesConsoles() {
		// Does nothing until the rules library gump exists. All of its consoles are refreshed
		// inside a single runSafe task.
		FixedTabGump rules = accessMenu().accessRulesLibrary();
		if (null != rules)
			SwingSafe.runSafe(() -> {
				for (com.calsatro.d20.common.console.Console_Abstract console : rules.accessConsoles())
					console.refresh();
			});
	}

	@Override
	public SRDServices_DM peekSRDServices() {
		return _srdServices;
	}

	// ------------------------------------------------------------------ the window

	@Override
	protected String defineTitle() {
		StringBuilder title = new StringBuilder(getAppName()).append(" - ").append(_campaign.accessCampaignName());
		// With showing on, the title is the app name, the campaign name, then the host's address,
		// a colon and the port, each part separated by " - ".
		if (_showIP) {
			String address;
			try {
				// InetAddress.getLocalHost resolves the local host name, which may yield a
				// loopback address.
				address = java.net.InetAddress.getLocalHost().getHostAddress();
			} catch (IOException ioe) {
				// UnknownHostException is a subclass of IOException, so a failed lookup lands here
				// and shows "?" instead of the address.
				address = "?";
			}
			title.append(" - ").append(address).append(':').append(_serverPort);
		}
		return title.toString();
	}

	/**
	 * Shows or hides the host details in the title bar.
	 */
	public void updateTitle(boolean showIP) {
		// The flag is stored before the refresh so that defineTitle sees the new value.
		_showIP = showIP;
		refreshTitle();
	}

	@Override
	protected void buildMapConsole() {
		_maps = new DMManyMapView(this, _openMaps);
		// The remembered map is shown once the view is in place: showing it asks the app for its map view.
		DMMapModel current = _openMaps.accessCurrentMap();
		// The remembered current map is shown only if it is still among the open maps.
		if (null != current && _openMaps.getMaps().contains(current))
			_maps.demandMap(current);
	}

	/**
	 * The open maps' tabs and broadcast bar over the tabletop, which took in their map console.
	 */
	@Override
	protected JComponent frameTabletop(TabletopAndGumpView tabletop) {
		_maps.add(tabletop, BorderLayout.CENTER);
		return _maps;
	}

	@Override
	public DMMapConsoleView accessMapConsoleView() {
		return null == _maps ? null : _maps.accessConsoleView();
	}

	public DMMapView accessMapViewNative() {
		return (DMMapView) accessMapView();
	}

	public DMManyMapView accessMaps() {
		return _maps;
	}

	@Override
	protected void registerGumps(MainMenu menu) {
		// Each FixedTabGump groups consoles under one menu entry. demandMapMarkerConsole,
		// peekFowConsole and peekScaleConsole later find them by the titles "Game Tools" and "Draw
		// Tools" and by console class, so those titles must match.
		menu.registerGump(new FixedTabGump(MainMenu.LIBRARY, LAF.StartMenu.LIBRARY_ICON,
				new Console_CreatureLibrary(this), new Console_MapLibrary(this), new Console_HandoutLibrary(this), new Console_ItemLibrary(this)));
		menu.registerGump(new FixedTabGump(MainMenu.RULES_LIBRARY, LAF.StartMenu.LIBRARY_ICON,
				new com.ralvavia.temp_extraction.feature.library.ui.fx.feature.Console_FeatureLibrary(this),
				new com.ralvavia.temp_extraction.feature.library.ui.fx.feature.Console_SpellFeatureLibrary(this),
				new com.ralvavia.temp_extraction.feature.library.ui.fx.trigger.Console_TraitLibrary(this),
				new com.ralvavia.temp_extraction.feature.library.ui.fx.trigger.Console_SkillLibrary(this),
				new com.ralvavia.temp_extraction.feature.library.ui.fx.trigger.Console_ItemsLibrary(this),
				new com.ralvavia.temp_extraction.feature.library.ui.fx.creatureclasstemplate.Console_CreatureClassTemplateLibrary(this)));
		menu.registerGump(new FixedTabGump("Game Tools", LAF.StartMenu.DICE_ICON,
				new Console_MapTemplate(this, _templateCommands), new Console_MapMarker_DM(this)));
		menu.registerGump(new FixedTabGump("Draw Tools", LAF.StartMenu.EFFECTS_ICON,
				new Console_FogOfWar(this), new Console_ImageScaler(this), new Console_ColorPainter(this), new Console_TilePainter(this)));

		// _optionsPanel is assigned here and later used by buildContent; it stays null until this
		// runs.
		_optionsPanel = new D20OptionsControlPanel_DM(this);
		List<TabbedStackContent> options = new ArrayList<TabbedStackContent>();
		options.add(new Console_OptionsContent_Network(this));
		options.add(new RulesOptions());
		options.add(new Console_OptionsContent_Developer(this));
		menu.registerGump(new OptionsGump(this, options));

		menu.registerGump(new EnhancedGameLogGump(this, new EnhancedGameLogSubscriptionModel(), new EnhancedGameParticipantPanel(this)));
		menu.registerGump(new RosterGump(this, new DMRosterInitControl(this), new DMRosterStandbyControl(this)));
		menu.registerGump(new CoreDiceGump(this));
		menu.registerGump(new CustomDiceGump(this));
		menu.registerGump(new ActiveEffectsGump(this));
		// Kept in a field so accessMyContent can return it.
		_myContent = new DownloadedContentGump(this);
		menu.registerGump(_myContent);
		menu.registerGump(new SRDGump(this));
		menu.registerGump(new WebExtensionsGump(this));
	}

	/**
	 * The options that shape the rules of the table: the feature triggers that ask for decisions,
	 * the custom defenses and the game system, power attack and death condition rules.
	 */
	private final class RulesOptions extends TabbedStackContent {
		public String getName() {
			return "Rules";
		}

		@Override
		protected JComponent buildContent() {
			// Lays out the three views in one column with an 8-pixel vertical gap.
			JComponent area = LAF.Area.clear(new java.awt.GridLayout(0, 1, 0, 8));
			area.add(new TriggerOptionsMVC(DM.this).buildView());
			area.add(CustomDefenseMVC.access(DM.this).buildView());
			area.add(new AdditionalRulesMVC(DM.this).buildView());
			return area;
		}
	}

	@Override
	protected void buildContent(MainView view) {
		view.addToolbarArea(new CombatToggleArea(this));
		view.addToolbarArea(new ToggleFogOfWarArea(this));
		view.addToolbarArea(new ToggleScaleArea(this));
		view.addToolbarArea(new ToggleRollVisibilityArea(this));

		_cupHolder = new JToggleButton(new javax.swing.AbstractAction("Pause") {
			public void actionPerformed(java.awt.event.ActionEvent ae) {
				// The button's new selection is stored first, so after a click the preference and
				// the pause state always agree.
				boolean paused = _cupHolder.isSelected();
				_prefs.assignBoolean(D20PreferencesModel_DM.KEY_USE_CUP_HOLDER, paused);
				isPaused(paused);
			}
		});
		// The pause hot key toggles from the stored state, so the button starts from it too.
		_cupHolder.setSelected(_prefs.accessBoolean(D20PreferencesModel_DM.KEY_USE_CUP_HOLDER));
		// Applied through isPaused(boolean), so players are told only when the value changes and
		// channels already exist; otherwise only the flag is set.
		isPaused(_cupHolder.isSelected());
		_cupHolder.setToolTipText("Pause the updates sent to the players " + LAF.getAccText(JudgeHotKeys.PAUSE_UPDATES));
		view.accessTopRight().addControl(_cupHolder);

		_optionsPanel.intializeCombatCommands();
		// A game saved in combat shows its turn buttons from the start.
		if (_game.isInInit()) {
			view.accessCombatCommands().setVisible(true);
			// The turn buttons stay disabled when no creature holds the turn.
			view.accessCombatCommands().setEnabled(null != _game.accessCurrentCreature());
		}
		// The clock shows the loaded game's time from the start.
		view.accessGameTime().refresh(_time.formatTime());
	}

	@Override
	protected void registerKeyTriggers() {
		JudgeKeyboardShortcuts.apply(this);
		_creatureMenu = new JudgeMenu_Creature_Main(this);
		_creatureMenu.initialize();
		_creatureMenu.registerHotKeys();
	}

	/**
	 * The menu of a creature on the map; null until the window is built.
	 */
	public JudgeMenu_Creature_Main accessCreatureMenu() {
		return _creatureMenu;
	}

	public <C> C demandLibraryConsole(Class<C> consoleClass) {
		FixedTabGump library = accessMenu().accessLibrary();
		demandSection(library, consoleClass);
		return library.accessConsole(consoleClass);
	}

	@Override
	public void demandMapMarkerConsole(MapMarker marker) {
		FixedTabGump tools = accessMenu().accessTools("Game Tools");
		demandSection(tools, Console_MapMarker_DM.class);
		tools.accessConsole(Console_MapMarker_DM.class).select(marker);
	}

	@Override
	public void displaySystemMessage(String message) {
		// Only the judge's log gets the entry; unlike addToGameLog, nothing is sent to the
		// players.
		accessGameLog().addEntry(GameLogTokenFactory.buildSystemMessage(message));
	}

	public MapInstrument_FogOfWar peekFowInstrument() {
		// The fog and scale instruments are only held here. Whoever creates them stores them
		// through the poke methods.
		return _fowInstrument;
	}

	public void pokeFowInstrument(MapInstrument_FogOfWar instrument) {
		_fowInstrument = instrument;
	}

	public MapInstrument_ImageScaler peekScaleInstrument() {
		return _scaleInstrument;
	}

	public void pokeScaleInstrument(MapInstrument_ImageScaler instrument) {
		_scaleInstrument = instrument;
	}

	/**
	 * Brings up the draw tools with the fog of war console.
	 */
	public Console_FogOfWar peekFowConsole() {
		FixedTabGump tools = accessMenu().accessTools("Draw Tools");
		demandSection(tools, Console_FogOfWar.class);
		return tools.accessConsole(Console_FogOfWar.class);
	}

	public Console_ImageScaler peekScaleConsole() {
		FixedTabGump tools = accessMenu().accessTools("Draw Tools");
		demandSection(tools, Console_ImageScaler.class);
		return tools.accessConsole(Console_ImageScaler.class);
	}

	public JToggleButton getCupHolder() {
		return _cupHolder;
	}

	/**
	 * The controls of the top right that players mirror.
	 */
	public JToggleButton[] getCustomCommonTopRightControls() {
		// A new array is built on each call, and it holds null until buildContent creates the
		// button.
		return new JToggleButton[] { _cupHolder };
	}

	@Override
	public MapTemplateCommands getTemplateCommands() {
		return _templateCommands;
	}

	@Override
	public EnhancedGameLogInputPanel.Controller accessGameLogInputController() {
		return _logInput;
	}

	// ------------------------------------------------------------------ start and exit

	/**
	 * After the window shows: the player server, the autosave and the legacy image repair.
	 */
	@Override
	protected void recognizeStarted() {
		try {
			// The marker is written before anything else starts. Only shutdown deletes it, so its
			// presence at the next start is what loadGame reads as an unclean exit.
			FileLibrary.ensurePathExists(_campaign.getAutoSaveLifecycleMarker());
			FileLibrary.writeDataToFile(Long.toString(System.currentTimeMillis()).getBytes(), _campaign.getAutoSaveLifecycleMarker());
		} catch (IOException ioe) {
			lg.warn("Failed to mark the session", ioe);
		}

		// startServer comes first so that _channels is set before the plugins and the autosave
		// start.
		startServer();
		startPlugins();

		_autoSaver = new AutoSaver(this);
		_autoSaver.start();

		// The repair runs on a blocker thread. The game's version is raised only after repair
		// returns, so a repair that throws leaves the version unchanged.
		if (JPGRepair.requiresRepair(_game)) {
			new BlockerControl("JPGRepair", "Repairing legacy images...", accessAppBlockerView()) {
				{
					startThread();
				}

				@Override
				protected void work() {
					JPGRepair.repair(DM.this, _game, getBlockerView());
					_game.setVersion(D20.VERSION);
				}
			};
		}
	}

	/**
	 * Loads the plugin jars stored in the campaign; encrypted ones open with the content key. A
	 * plugin that fails to load is logged and skipped.
	 */
	private void startPlugins() {
		// The lifecycle is started before any jar is added to it.
		_plugins.start();
		try {
			for (StoredObjectRef<?> ref : accessStored("plugin")) {
				StoredPluginReference plugin = (StoredPluginReference) ref;
				try {
					// getDLCKey reads the key file again for each plugin, and passes null when
					// there is no key.
					_plugins.add(plugin.peekByteKey(), plugin.peekRawBytes(getDLCKey()), accessAppBlockerView());
				} catch (Exception e) {
					lg.error("Failed to load plugin " + plugin.peekByteKey(), e);
				}
			}
		} catch (UserVisibleException uve) {
			// A failure to read the plugin list is only logged, and the app runs without plugins.
			lg.error("Failed to read the stored plugins", uve);
		}
	}

	private void startServer() {
		DMAuthenticator authenticator = new DMAuthenticator();
		authenticator.setSessionPassword((String) _prefs.accessObject(D20PreferencesModel_DM.KEY_SESSION_KEY));
		TransportServerImpl server = new TransportServerImpl(authenticator, new BridgeFromPC(this), PCStubOnDM.class);
		_channels = new ChannelBoxMulticaster(this, server);
		authenticator.bridgeMCP(_channels);
		// Only gumps already registered in the menu are found here.
		for (com.calsatro.lf.gump.TabletopGump gump : accessMenu().accessAllGumps())
			if (gump instanceof EnhancedGameLogGump) {
				EnhancedGameParticipantPanel panel = ((EnhancedGameLogGump) gump).accessParticipatePanel();
				// Each game log gump's participant panel and the channels' participants model are
				// made to watch each other.
				_channels.accessParticipants().watch(panel);
				SwingSafe.runSafe(() -> panel.watch(_channels.accessParticipants()));
			}
		try {
			// A startup failure leaves _server null and shows an error. The app stays open, but no
			// player can connect.
			server.startup(_serverPort, null);
			_server = server;
		} catch (IOException ioe) {
			lg.error("Failed to start the player server on port " + _serverPort, ioe);
			D20LF.Dlg.showError(accessFrame(), "Players cannot connect: port " + _serverPort + " is not available.", ioe);
		}
	}

	public int accessServerPort() {
		return _serverPort;
	}

	/**
	 * Saves the game, the open maps and the handout sharing, stops the autosave and the player
	 * server, and marks the session closed.
	 */
	@Override
	protected void shutdown() {
		// The autosave is stopped before the game is saved. Each save step catches its own failure
		// so the later steps still run.
		if (null != _autoSaver)
			_autoSaver.snuff();
		try {
			_game.saveGame(_campaign.getGameState());
		} catch (Exception e) {
			lg.error("Failed to save the game", e);
		}
		try {
			saveGameLog();
		} catch (Exception e) {
			lg.error("Failed to save the game log", e);
		}
		saveOpenMaps();
		_handoutMemory.write(this);
		_plugins.stop();
		if (null != _channels)
			_channels.shutdown();
		if (null != _server)
			_server.shutdown();
		// The superclass shutdown runs only after this app's state is saved and its server is
		// down.
		super.shutdown();
		// The marker is deleted near the end. If anything above throws out of shutdown, the marker
		// stays and the next start offers recovery.
		_campaign.getAutoSaveLifecycleMarker().delete();
		JudgeTempDir.cleanTempDirs();
	}

	private OpenMapMemory loadOpenMaps() {
		File file = new File(_campaign.getGameFolder(), OPEN_MAPS_FILE);
		if (file.isFile()) {
			try {
				// Anything other than an OpenMapMemory in the file, or a read error, results in an
				// empty memory.
				Object memory = com.calsatro.d20.common.util.XML.fromXML(file);
				if (memory instanceof OpenMapMemory)
					return (OpenMapMemory) memory;
			} catch (Exception e) {
				lg.warn("Failed to read the open maps", e);
			}
		}
		// A missing file also gives an empty memory, so a new campaign opens with no maps.
		return new OpenMapMemory();
	}

	public void saveOpenMaps() {
		// Errors are only logged, so shutdown carries on after a failed save.
		try {
			_openMaps.updateVersion();
			com.calsatro.d20.common.util.XML.toXML(_openMaps, new File(_campaign.getGameFolder(), OPEN_MAPS_FILE));
		} catch (Exception e) {
			lg.error("Failed to save the open maps", e);
		}
	}

	// ------------------------------------------------------------------ the players

	public ChannelBoxMulticaster accessChannels() {
		return _channels;
	}

	/**
	 * The alias a player logged on with; the connection's address for an unknown client.
	 */
	public static String resolveUsername(ConnectionToClient.ClientKey clientKey) {
		if (null == clientKey)
			return null;
		Object id = clientKey.getClientID();
		if (id instanceof com.calsatro.d20.common.transport.LogonID)
			return ((com.calsatro.d20.common.transport.LogonID) id).getUsername();
		return clientKey.getFullNetAddress();
	}

	@SuppressWarnings("unchecked")
	public List<String> resolveAllPlayerUsernames() {
		List<String> names = new ArrayList<String>();
		// The key set is copied first so that connections joining or leaving during the loop
		// cannot disturb the iteration. The result is empty when the server never started.
		if (null != _channels)
			for (Object key : new ArrayList<Object>(_channels.accessPlayerList().keySet()))
				names.add(resolveUsername((ConnectionToClient.ClientKey) key));
		return names;
	}

	/**
	 * The connected player whose connection has the id, or null.
	 */
	public ConnectionToClient.ClientKey accessClientKey(String clientID) {
		if (null == _channels)
			return null;
		for (Object o : _channels.accessPlayerList().keySet()) {
			ConnectionToClient.ClientKey key = (ConnectionToClient.ClientKey) o;
			// The id may be either the connection's uuid or the socket id as a decimal string. The
			// first player matching either is returned.
			if (clientID.equals(key.getConnUuid()) || clientID.equals(String.valueOf(key.getSocketID())))
				return key;
		}
		return null;
	}

	/**
	 * A message only the named player sees; an unknown player is reported to the judge.
	 */
	public void sendDiscreetMessage(String username, String message) {
		ConnectionToClient.ClientKey key = new PlayerMessenger(this).getClientKey(username);
		if (null == key) {
			displaySystemMessage("Not connected: " + username);
			return;
		}
		try {
			// Send failures are only logged, and the judge sees no message about them.
			_channels.accessChannelBox(key).accessStub().discreteMessage(message);
		} catch (Exception e) {
			lg.warn("Failed to message " + username, e);
		}
	}

	public void broadcastGame() {
		// The new task is not kept; constructing it is the whole call.
		new SendGameTask(this);
	}

	public void broadcastGameAndMap() {
		new SendGameAndMapTask(this);
	}

	public void broadcastGameAndMap(boolean center) {
		new SendGameAndMapTask(this, center);
	}

	/**
	 * @param withGame whether the game goes too
	 * @param center whether the players' maps centre on the judge's view
	 */
	@Override
	public void broadcastMap(boolean withGame, boolean center) {
		// withGame selects between the combined game-and-map task and the map-only task, and
		// center is passed through to either one.
		if (withGame)
			new SendGameAndMapTask(this, center);
		else
			new SendMapTask(this, center);
	}

	public void synchronizePlayerMapFocus() {
		new SynchronizePlayerMapFocusTask(this);
	}

	public void playSoundOnGMandPCs(byte soundID) {
		// The judge always hears the sound; players hear it only once the server is up.
		accessSound().play(soundID);
		if (null != _channels)
			_channels.playSoundOnAll(soundID);
	}

	/**
	 * Plays the animation on the judge's map, and on the players' maps when asked to.
	 */
	public void playMapAnimation(MapAnimation_Abstract animation, int duration, boolean toPlayers) {
		// The judge's map is scheduled through runSafe. Sending to players runs on a pool thread
		// over a copy of the player list, so the caller is not held up, and one player's failure
		// is logged without stopping the others.
		SwingSafe.runSafe(() -> accessMapView().scheduleAnimation(animation, duration));
		if (!toPlayers || null == _channels)
			return;
		Rules.getInstance().getThreadPool("MapAnimation").execute(() -> {
			for (Object box : new ArrayList<Object>(_channels.accessPlayerList().values()))
				try {
					((ChannelBox) box).accessStub().playMapAnimation(animation, duration);
				} catch (Exception e) {
					lg.warn("Failed to send the animation to a player", e);
				}
		});
	}

	public boolean isPaused() {
		return _paused;
	}

	/**
	 * While paused the players keep what they were sent last. They are told when the pause changes.
	 */
	public void isPaused(boolean paused) {
		boolean changed = paused != _paused;
		// changed is computed before the field is overwritten, so setting the same value twice
		// sends nothing.
		_paused = paused;
		if (changed && null != _channels)
			_channels.broadcastPauseChanged(paused);
	}

	/**
	 * Adds the entry to the judge's log and sends it to every player.
	 */
	@Override
	public void addToGameLog(GameLogEntry entry) {
		accessGameLog().addEntry(entry);
		if (null != _channels)
			_channels.messageToAll(entry);
	}

	public void addToGameLog(String message) {
		addToGameLog(GameLogTokenFactory.buildInfoMessage(message));
	}

	// ------------------------------------------------------------------ map and fog

	public MapAccess buildDefaultMapAccess() {
		// Each lookup searches the maps open at that moment, so maps opened later are found. An
		// unknown UIN gives null.
		return new MapAccess(uin -> {
			for (DMMapModel map : _maps.accessOpenMaps())
				if (map.getUIN().equals(uin))
					return map;
			return null;
		}, new ShadowRepair());
	}

	public boolean isHiddenByFogOfWar(GenericMapObject mob, MapAccess access) {
		// Delegates to the given access, so the result depends on which maps that access can
		// reach.
		return access.isHiddenByFogOfWar(mob);
	}

	/**
	 * A player opens or closes a door of the fog of war; other regions stay the judge's to change,
	 * so asking for one only tells the judge.
	 */
	public void requestFOWToggle(Polygon polygon) {
		DMMapModel map = _maps.accessCurrentMap();
		// The player's polygon is found by equality in the current map's list. If it is unknown,
		// or there is no current map, the request ends silently.
		int index = null == map ? -1 : map.getFOWPolygons().indexOf(polygon);
		if (index < 0)
			return;
		// The judge's own polygon is the one changed, not the player's copy.
		Polygon local = map.getFOWPolygons().get(index);
		if (!local.isDoor()) {
			displaySystemMessage("A player asks to " + (local.isVisible() ? "hide" : "reveal") + " a Fog of War region.");
			return;
		}
		// A door flips its own visibility and is broadcast like a judge's change, with the judge's
		// name as the source.
		local.setVisible(!local.isVisible());
		fowVisibilityToggle(java.util.Collections.singletonList(local), accessUsername());
	}

	/**
	 * The regions take the visibility they carry, on the current map and on every player's.
	 * @param source who changed them
	 */
	public void fowVisibilityToggle(List<Polygon> polygons, String source) {
		DMMapModel map = _maps.accessCurrentMap();
		if (null == map)
			return;
		// The change is applied to the judge's current map only. Players then receive the same
		// list of polygons together with the source.
		applyFOWVisibility(map, polygons);
		_channels.broadcastFOWVisibilityChanged(polygons, source);
	}

	public void requestToggleVisibilityForAllLightsOnCreature(Long uin) {
		AbstractCreatureInPlay creature = accessCreature(uin.longValue());
		if (null != creature)
			recognizeToggleVisibilityForAllLightsOnCreatureRequest(creature);
	}

	@Override
	public void recognizeToggleVisibilityForAllLightsOnCreatureRequest(AbstractCreatureInPlay creature) {
		DMMapModel map = _maps.accessCurrentMap();
		if (null == map)
			return;
		// Each light owned by the creature flips independently, so lights that already differed
		// keep differing.
		for (com.calsatro.d20.common.geometry.Light light : map.getLights())
			if (light.getOwnerUIN() == creature.getUIN())
				light.setVisible(!light.isVisible());
		// Once the lights have flipped, the judge's view is redrawn and only the map, without the
		// game, goes to the players.
		accessMapView().makeBufferDirty();
		accessMapView().repaint();
		broadcastMap(false, false);
	}

	@Override
	public void modifyMapMarker(MapMarker.MarkerKey key, MapMarker marker) throws UserVisibleException {
		MapMarkerControl.modifyMapMarker(this, key, marker);
	}

	/**
	 * Moves the creatures as the players asked, on the judge's maps and then on every player's.
	 */
	public boolean makeMove(List<MakeMoveRequest> requests) {
		// Requests are handled one at a time. Each move goes through SwingSafe.runSafeWait before
		// the creature is sent to every player, and UINs that are not in the game are skipped.
		for (final MakeMoveRequest request : requests) {
			final CreatureInPlay creature = accessCreatureNative(request.getUIN().longValue());
			if (null == creature)
				continue;
			SwingSafe.runSafeWait(() -> {
				creature.setMovement(request.getMovement());
				accessMapView().assignMobLocation(creature, request.getDestination());
				creature.notifyMobMoved();
			});
			_channels.sendCreature(creature);
		}
		accessMapView().makeBufferDirty();
		accessMapView().repaint();
		// Returns true even when every request was skipped.
		return true;
	}

	/**
	 * Centres the judge's map on the creature, opening its map when needed, and shows where it is.
	 * @param toPlayers whether the players' maps follow
	 */
	public void recognizeDemand(AbstractCreatureInPlay creature, boolean toPlayers) {
		if (null == creature)
			return;
		try {
			// A creature on no open map makes getMapByUIN throw IllegalArgumentException, which is
			// only logged. The refocus below then applies to whichever map is current.
			_maps.demandMap(_maps.getMapByUIN(creature.getMapUIN()));
		} catch (IllegalArgumentException iae) {
			lg.info("Creature is on no open map: " + creature);
		}
		// The zoom is kept; only the centre moves to the creature.
		accessMapConsoleView().refocusMap(creature.resolveCenter(), accessMapView().accessState().getZoom());
		// The find animation runs on the judge's map with a duration of 1500. Players follow only
		// the focus, and only when asked.
		accessMapView().scheduleAnimation(new MapAnimation_FindCreature(creature), 1500);
		if (toPlayers)
			synchronizePlayerMapFocus();
	}

	@Override
	public void recognizeDemand(AbstractCreatureInPlay creature) {
		// The one-argument form never moves the players' maps.
		recognizeDemand(creature, false);
	}

	// ------------------------------------------------------------------ creatures

	@Override
	public void rotateCreatures(AbstractCreatureInPlay[] creatures, int delta) {
		// For example, rotation 90 with a delta of -30 becomes 60. The sum is passed to
		// setRotation without any wrapping here.
		for (AbstractCreatureInPlay creature : creatures)
			creature.getTemplate().setRotation(creature.getTemplate().getRotation() + delta);
	}

	@Override
	public void setCreatureRotation(AbstractCreatureInPlay[] creatures, int degrees) {
		// Unlike rotateCreatures, this gives every creature the same absolute angle.
		for (AbstractCreatureInPlay creature : creatures)
			creature.getTemplate().setRotation(degrees);
	}

	/**
	 * Temporary working copies of creatures (UINs above 999999) leave the game.
	 */
	public static void deleteTemporaryCreatures(List<AbstractCreatureInPlay> creatures, DM dm) {
		// Each creature is removed from the game and, when the map view exists, from the maps. The
		// population change is announced once, after all removals.
		for (AbstractCreatureInPlay creature : creatures) {
			dm._game.removeCreature((CreatureInPlay) creature);
			if (null != dm._maps)
				dm._maps.removeCreature((CreatureInPlay) creature);
		}
		dm._game.notifyPopulationChanged();
	}

	/**
	 * The creature takes the counted items from the container; consumed items leave play.
	 */
	public void takeItem(CreatureInPlay creature, Map<Long, Integer> itemCounts, boolean consume) {
		// The current map is handed to the game. Then the changed creature, and the map without
		// the game, go to every player.
		_game.takeItems(creature, itemCounts, consume, _maps.accessCurrentMap());
		_channels.sendCreature(creature);
		broadcastMap(false, false);
	}

	@Override
	public void declareItemForCreatureToTake(AbstractCreatureInPlay creature, Map<Long, Integer> itemCounts) {
		// Items taken through this path are never consumed.
		takeItem((CreatureInPlay) creature, itemCounts, false);
	}

	public void dropItems(long containerUIN, List<ItemTemplate> items, List<Integer> indexes) {
		CreatureInPlay creature = accessCreatureNative(containerUIN);
		// An unknown container UIN does nothing.
		if (null == creature)
			return;
		_game.dropItems(creature, items, indexes, _maps.accessCurrentMap());
		_channels.sendCreature(creature);
		broadcastMap(false, false);
	}

	/**
	 * A player sends their edits of a creature: merged at once when the judge allows automatic
	 * merges, otherwise the merge wizard opens on it.
	 */
	public void submitCreature(Long accountID, AbstractCreatureInPlay creature) {
		// Looked up by the submitted creature's UIN, because the wizard merges into the judge's
		// copy, not the player's.
		final CreatureInPlay current = accessCreatureNative(creature.getUIN());
		if (null == current) {
			lg.warn("Creature submitted by " + accountID + " is not in play: " + creature.getUIN());
			return;
		}
		// The preference is read once here, before the Swing task runs, so the choice is fixed for
		// this submission.
		final boolean auto = _prefs.accessBoolean(D20PreferencesModel_DM.KEY_AUTO_MERGE);
		final com.calsatro.d20.common.creature.CreatureTemplate incoming = creature.getTemplate();
		SwingSafe.runSafe(() -> {
			com.calsatro.d20.dm.creature.merge.MergeCreatureWizard wizard = new com.calsatro.d20.dm.creature.merge.MergeCreatureWizard(
					DM.this, current, java.util.Optional.of(incoming), auto);
			if (!auto) {
				wizard.showDialog(accessFrame());
				return;
			}
			try {
				wizard.automerge();
				wizard.commitWizard(); // queued after the merge, it puts the result into the creature
			} catch (UserVisibleException | UserCancelledException e) {
				// Merge failures and a cancel are both shown as an error over the frame, and
				// nothing is sent to the players here.
				D20LF.Dlg.showError(accessFrame(), e);
			}
		});
	}

	public void creatureAction(Long uin, String content) {
		AbstractCreatureInPlay creature = accessCreature(uin.longValue());
		// Unknown UINs are skipped without a message.
		if (null != creature)
			addToGameLog(GameLogTokenFactory.buildCtr((CreatureInPlay) creature, content));
	}

	public boolean creatureActionRequest(List<AbstractCreatureInPlay> creatures, String content) {
		for (AbstractCreatureInPlay creature : creatures)
			creatureAction(creature.getUIN(), content);
		// True whenever any creature was given, even if none of their UINs is in the game.
		return !creatures.isEmpty();
	}

	@Override
	public void recognizeCreatureTemplateChange(CreatureTemplateChange<?> change) {
		CreatureInPlay creature = accessCreatureNative(change.getTargetUIN());
		if (null == creature)
			return;
		// The change is applied to the judge's copy of the creature; then the population change is
		// announced and the creature goes to every player.
		change.apply(creature.getTemplate());
		_game.notifyPopulationChanged();
		_channels.sendCreature(creature);
	}

	/**
	 * The creature's changed abilities go to every player.
	 */
	@Override
	protected void submitAbilityChange(AbstractCreatureInPlay creature) {
		_channels.sendCreature((CreatureInPlay) creature);
	}

	/**
	 * The ability was used: its use is logged, and a lasting effect goes on its targets.
	 */
	@Override
	public void useSpecialAbility(SpecialAbilityInProgress inProgress) {
		CreatureInPlay actor = accessCreatureNative(inProgress.getActorUIN());
		if (null != actor)
			addToGameLog(GameLogTokenFactory.buildCtr(actor, inProgress.getActionWord() + " " + inProgress.getDisplayName()));
		// Only a non-null result from the game counts as a lasting effect. In that case the
		// actives are refreshed and the whole game is sent.
		if (null != _game.applySpecialAbility(inProgress, this)) {
			_game.notifyActivesChanged();
			broadcastGame();
		}
	}

	public void useFeatureBehavior(FeatureBehaviorInProgress inProgress) {
		_featureManager.demandApplyFeatureDecision(inProgress);
	}

	// ------------------------------------------------------------------ rolls and attacks

	private String defineDiceColor() {
		return accessDiceLAF().accessColorName();
	}

	/**
	 * Rolls a d20 plus the modifier for the creature and logs it to everyone.
	 */
	private Dice.RollResult rollD20(com.calsatro.d20.common.creature.GenericCreatureModel creature, String what, int modifier) {
		// For example, a modifier of 5 with a natural 14 gives a total of 19. The log line carries
		// the creature's name and the label, the result, the judge's dice colour and the
		// showRolls() setting.
		Dice.RollResult result = new Dice(1, 20, modifier).roll();
		addToGameLog(GameLogTokenFactory.buildDice(GameLogTokenFactory.buildText(creature.getName() + " " + what), result, defineDiceColor(), showRolls()));
		playSoundOnGMandPCs(D20Sound.ID.DICE.getId());
		return result;
	}

	/**
	 * The judge's dice: rolled here and logged to everyone, once for each receiving creature.
	 */
	@Override
	public void recognizeRoll(Dice dice) {
		addToGameLog(GameLogTokenFactory.buildDice(GameLogTokenFactory.buildJudge(accessUsername()), dice.roll(), defineDiceColor(), showRolls()));
		playSoundOnGMandPCs(D20Sound.ID.DICE.getId());
	}

	@Override
	public void recognizeRoll(Dice dice, ArrayList<com.calsatro.d20.common.creature.GenericCreatureModel> receivers) {
		// dice.roll() is called inside the loop, so each receiver gets an independent roll; the
		// sound plays once after the loop.
		for (com.calsatro.d20.common.creature.GenericCreatureModel receiver : receivers)
			addToGameLog(GameLogTokenFactory.buildDice(GameLogTokenFactory.buildText(receiver.getName()), dice.roll(), defineDiceColor(), showRolls()));
		playSoundOnGMandPCs(D20Sound.ID.DICE.getId());
	}

	/**
	 * Rolls to hit; a natural 1 misses and a natural 20 hits. Against a creature the roll meets its
	 * defense, a threat is confirmed with a second roll, and a hit rolls its damage onto a card on
	 * which the judge deals it. Without a creature the damage is logged for the judge to apply.
	 */
	@Override
	public void recognizeAttack(DeclaredCreatureAttack attack) {
		AbstractCreatureInPlay attacker = attack.getAttacker();
		int toHit = attack.resolveToHit(this);
		Dice.RollResult result = rollD20(attacker, attack.formatName() + " vs " + attack.resolveDefense(this), toHit);
		// The natural die is recovered by subtracting the to-hit bonus; for example, a total of 23
		// with toHit 5 means a natural 18.
		int natural = result.total() - toHit;
		AbstractCreatureInPlay target = accessTargetCreature(attack);
		// Without a target only a natural 1 misses, and the damage text is logged for the judge.
		boolean hit = natural != 1;
		if (null == target) {
			if (hit)
				addToGameLog(GameLogTokenFactory.buildCtr((CreatureInPlay) attacker, "Damage: " + attack.formatDamage(this)));
		} else {
			int defense = resolveDefenseValue(attack, target);
			// For example, against defense 17 a natural 20 always hits and a natural 1 never does;
			// otherwise a total of 17 or more hits.
			hit = natural == 20 || (hit && result.total() >= defense);
			// A threat needs a hit and a natural of at least the attack's minimum threat, for
			// example 19 for an attack threatening on 19 to 20. The confirming roll uses the same
			// bonus and must reach the same defense.
			boolean threat = hit && natural >= attack.getAttack().getCritMinThreat();
			int critRoll = threat ? rollD20(attacker, attack.formatName() + " confirms", toHit).total() : 0;
			boolean crit = threat && critRoll >= defense;
			addToGameLog(GameLogTokenFactory.buildCtr((CreatureInPlay) attacker, (hit ? (crit ? "critically hits " : "hits ") : "misses ") + target.getName()
					+ " (" + attack.resolveDefense(this) + " " + defense + ")"));
			if (hit) {
				ResolvedCreatureAttack resolved = new ResolvedCreatureAttack(attack, result.total(), critRoll, crit, threat);
				// Damage is resolved only after a hit, so a miss never rolls damage.
				List<CreatureAttackDamage> damages = attack.resolveDamages(this);
				CreatureDamageReduction DR = target.getTemplate().getDR();
				for (CreatureAttackDamage damage : damages) {
					damage.rollRawDamage(resolved);
					if (null != DR) // the final damage after the target's reduction, which the judge may still fudge
						damage.assignFinalDamage(DR.applyDamageReduction(damage, attack.getTarget(), damage.getRawDamage()));
				}
				// The card is demanded only on a hit. On a miss the attack ends with the log line,
				// the sound and the animation.
				demandCard(new ResolveAttackCard(this, resolved, target, defense, damages));
			}
		}
		playSoundOnGMandPCs(hit ? D20Sound.ID.ATTACK.getId() : D20Sound.ID.MISS.getId());
		if (null != attack.getTarget()) // an attack rolled with no target has nothing to point at on the map
			MapAnimationFactory.playAttack(this, attack, hit);
	}

	/**
	 * The creature the attack aims at, if it aims at one still in the game.
	 */
	private AbstractCreatureInPlay accessTargetCreature(DeclaredCreatureAttack attack) {
		if (!(attack.getTarget() instanceof Target_CreatureInPlay))
			return null;
		attack.getTarget().initializeTransient(this); // a player's attack arrives without its creature
		AbstractCreatureInPlay target = accessCreature(((Target_CreatureInPlay) attack.getTarget()).getUIN());
		// Only the judge's CreatureInPlay counts as a target. Any other kind, or a UIN not in the
		// game, gives null, and the attack is then treated as untargeted.
		return target instanceof CreatureInPlay ? target : null;
	}

	/**
	 * The value of the defense the attack aims at: armor class, flat-footed, touch, or one of the
	 * table's custom defenses.
	 */
	private static int resolveDefenseValue(DeclaredCreatureAttack attack, AbstractCreatureInPlay target) {
		// The modified armor classes combine the template with the target's current effect
		// modifiers.
		ArmorClassModifiers ac = new ArmorClassModifiers(target.getTemplate(), EffectModifiers.getFinalACModifiers(target));
		int defense = attack.getAttack().getDefense();
		short[] custom = target.getTemplate().getCustomDefense();
		switch (defense) {
		case 0:
			return ac.resolveNormal_Modified();
		case 1:
			return ac.resolveFlat_Modified();
		case 2:
			return ac.resolveTouch_Modified();
		default:
			// For example, defense 3 reads the first custom defense and defense 4 the second. An
			// index past the table, or no table at all, falls back to the normal armor class.
			return null != custom && defense - 3 < custom.length ? custom[defense - 3] : ac.resolveNormal_Modified();
		}
	}

	public void attackRequested(DeclaredCreatureAttack attack) {
		// The attack is marked as a player's before it takes the judge's own attack path.
		attack.markPlayer();
		attack.setAttacker(accessCreature(attack.getAttacker().getUIN())); // a player's attack arrives with the player's copy of its creature
		recognizeAttack(attack);
	}

	@Override
	public void recognizeAction(DeclaredCreatureSkill skill) {
		// The skill's bonus is evaluated against the actor's template. Any later map animation
		// treats a total above 1 as success.
		Dice.RollResult result = rollD20(skill.getActor(), skill.getSkill().getName() + skill.formatSkill(false), skill.getSkill().getCurrentBonus(skill.getActor().getTemplate()));
		if (null != skill.getTarget()) // an untargeted check has nothing to point at on the map
			MapAnimationFactory.playSkill(this, skill, result.total() > 1);
	}

	@Override
	public void recognizeAction(DeclaredCreatureAction action) {
		addToGameLog(GameLogTokenFactory.buildCtr((CreatureInPlay) action.getActor(), String.valueOf(action.getAction())));
		// Actions are only logged and animated, and the animation always reports success.
		MapAnimationFactory.playAction(this, action, true);
	}

	public void skillRequested(DeclaredCreatureSkill declaration) {
		declaration.markPlayer();
		recognizeAction(declaration);
	}

	public void skillRequested(long creatureUIN, GenericSkill skill) {
		// Each ...Requested method taking a UIN drops the request silently when that UIN is not in
		// the game.
		AbstractCreatureInPlay creature = accessCreature(creatureUIN);
		if (null != creature)
			recognizeSkillRoll(creature, skill);
	}

	@Override
	public void recognizeSkillRoll(com.calsatro.d20.common.creature.GenericCreatureModel creature, GenericSkill skill) {
		rollD20(creature, skill.getName(), skill.getCurrentBonus(creature.getTemplate()));
	}

	@Override
	public void recognizeAbilityRoll(AbstractCreatureInPlay creature, AbilityRoll roll) {
		rollD20(creature, "ability check", roll.getModifier());
	}

	public void abilityRollRequested(long creatureUIN, AbilityRoll roll) {
		AbstractCreatureInPlay creature = accessCreature(creatureUIN);
		if (null != creature)
			recognizeAbilityRoll(creature, roll);
	}

	@Override
	public SavingThrowRollListener useAsSavingThrowListener(final AbstractCreatureInPlay creature) {
		// A new listener is built on each call and bound to the creature. Its only effect is a
		// logged d20 roll with the save's modifier.
		return new SavingThrowRollListener() {
			public void recognizeSavingThrow(SavingThrow save) {
				rollD20(creature, save.getName() + " save", save.getModifier());
			}
		};
	}

	public void savingThrowRequested(long creatureUIN, SavingThrow save) {
		AbstractCreatureInPlay creature = accessCreature(creatureUIN);
		if (null != creature)
			useAsSavingThrowListener(creature).recognizeSavingThrow(save);
	}

	@Override
	public void recognizeTouchAttack(AbstractCreatureInPlay creature, TouchAttack touchAttack) {
		// Touch attacks and grapples both roll with no modifier.
		rollD20(creature, touchAttack.getName() + " touch attack", 0);
	}

	public void touchAttackRequested(long creatureUIN, TouchAttack touchAttack) {
		AbstractCreatureInPlay creature = accessCreature(creatureUIN);
		if (null != creature)
			recognizeTouchAttack(creature, touchAttack);
	}

	@Override
	public void recognizeGrapple(AbstractCreatureInPlay creature) {
		rollD20(creature, "grapple", 0);
	}

	public void grappleRequested(long creatureUIN) {
		AbstractCreatureInPlay creature = accessCreature(creatureUIN);
		if (null != creature)
			recognizeGrapple(creature);
	}

	/**
	 * A player casts a spell: the judge decides its use.
	 */
	public void spellRequested(SpellBeingCast spell) {
		// Nothing is rolled or logged here; the spell is passed to a decision for the judge.
		demandDecision(com.calsatro.d20.common.console.creature.DecisionVC_UseSpecialAbility.buildSpellCast(this, spell));
	}

	@Override
	public void recognizeDialog_Speech(GameLogEntry entry) {
		// Speech entries take the same path as any other log entry: the judge's log first, then
		// every player.
		addToGameLog(entry);
	}
}
