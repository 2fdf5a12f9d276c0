/*
 * Extends D20PreferencesModel with the DM's settings. Each one is a keyed entry, written through
 * the inherited assignBoolean and assignObject and read through accessBoolean and accessObject.
 * The constructor writes the defaults: most entries get a literal, but a few are written back from
 * what the model already holds for them. Typed peek and poke wrappers cast, clamp or copy values.
 * The map definitions are deep-cloned both when stored and when handed out, while the create-map
 * model and the additional rules are handed out by reference. accessSounds, accessMaxClassLevel
 * and accessDamageReveal supply fallbacks when the stored entry is missing or unusable.
 */
package com.calsatro.d20.dm.options;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.options.D20PreferencesModel;
import com.calsatro.d20.dm.console.createmap.CreateMapDefinition;
import com.calsatro.d20.dm.console.mapwizard.MapWizardDefinition;

import java.util.ArrayList;
import java.util.List;

public final class D20PreferencesModel_DM extends D20PreferencesModel {
	
	/**
	 * Each KEY_ string is the entry name passed to the assign and access methods, so two constants
	 * sharing a value would read and write the same entry. These seven names contain spaces.
	 */
	public static final String KEY_ON_TARGET = "On Target";
	public static final String KEY_ON_CASTER = "On Caster";
	public static final String KEY_ON_CANCEL = "On Cancel";
	public static final String KEY_ON_STAY = "On Stay";
	public static final String KEY_ON_ENTER = "On Enter";
	public static final String KEY_ON_EXIT = "On Exit";
	public static final String KEY_PAUSE_ON_TRIGGER_EVENT = "Pause on Triggered Event";

	public static final String KEY_AUTO_BROADCAST = "autoBroadcast";
	public static final String KEY_AUTO_MERGE = "autoMerge";
	public static final String KEY_AUTO_STOP_FEATURE = "autoStopFeatureUsage";
	public static final String KEY_CONFIRM_MOVES = "confirmMoves";
	public static final String KEY_SHOW_ROLLS = "showRolls";
	public static final String KEY_COUNT_EXTRA = "countExtra";
	public static final String KEY_UNIT_RESOLUTION = "unitResolution";

	public static final String KEY_AUTO_SAVE_ON_INIT = "autoSaveOnInit";

	public static final String KEY_CONFIRM_DLC_DELETE = "confirmDlcDelete";
	public static final String KEY_CONFIRM_MAP_DISCARD = "confirmMapDiscard";
	public static final String KEY_CONFIRM_POLYGON_DELETE = "confirmPolygonDelete";
	public static final String KEY_CONFIRM_TILE_DELETE = "confirmTileDelete";
	

	public static final String KEY_DAMAGE_REVEAL = "damageReveal";
	public static final String KEY_DAMAGE_NUMERIC_REVEAL = "damageNumericReveal";
	public static final String KEY_STATUS_REVEAL = "statusReveal";
	public static final String KEY_SHOW_HP_ZERO = "showHPZero";

	public static final String KEY_SHOW_ROTATED_PIC = "showRotatedPic";
	public static final String KEY_SHOW_ROTATED_ARROW = "showRotatedArrow";
	public static final String KEY_ROTATE_INVERTED = "invertedRotate";

	public static final String KEY_DELETE_AFTER_IMPORT = "deleteAfterImport";

	public static final String KEY_PROMPT_FOW = "promptFogOfWar";
	public static final String KEY_USE_AUTO_ELEVATION = "useAutoElevation";
	public static final String KEY_LIGHTS_PROMPT_FOW = "lightsPromptFogOfWar";
	public static final String KEY_AUTO_ACCEPT_FOW = "autoAcceptFogOfWar";
	public static final String KEY_SHOW_NORMALS = "showNormals";
	public static final String KEY_FORCE_LIGHTS_TO_FADE_TO_MASK = "forceLightsToFadeToMask";

	public static final String KEY_SHOW_IP = "showIP";

	public static final String KEY_USE_SPECIAL_ABILITIES = "useSpecialAbilities";

	/**
	 * accessCreateMap stores a default under this key the first time it finds none.
	 */
	@Deprecated
	public static final String KEY_CREATE_MAP = "createMap";
	/**
	 * Used only by the deprecated peekCreateMapDefinition and pokeCreateMapDefinition here, plus
	 * the constructor default.
	 */
	@Deprecated
	private static final String KEY_CREATE_MAP_DEF = "createMapDefinition";
	private static final String KEY_MAP_WIZARD_DEF = "mapWizardDefinition";

	public static final String KEY_ADDITIONAL_RULES = "additionalRules";
	public static final String KEY_TRUSTED_PLAYERS = "trustedPlayers";
	public static final String KEY_TRUSTED_PLAYERS_DELAY = "trustedPlayersDelay";
	public static final String KEY_OVERRIDE_CTR_MODULE = "overrideCtrModule";
	public static final String KEY_OVERRIDDEN_CTR_MODULE = "overriddenCtrModule";

	public static final String KEY_PAINT_CELLS_ABOVE = "paintCellsAbove";
	public static final String KEY_EASY_FOW = "easyFOW";
	public static final String KEY_AUTO_SAVE_RECOVERY = "autoSave";
	
	
	public static final String KEY_USE_RETRO_MARKETPLACE = "useRetroMarketplace";
	
	public static final String KEY_USE_CUP_HOLDER = "useCupHolder";
	
	public static final String KEY_PLAYER_PREVIEW = "usePlayerPreviewMask";
	
	public static final String KEY_CUP_HOLDER_CONTENTS = "cupHolderContents";
	
	public static final String KEY_FOW_SHOW_WALLS = "enableFOWShowWalls";
	public static final String KEY_FOW_SHOW_MASKS = "enableFOWShowMasks";
	public static final String KEY_FOW_SHOW_EDGES = "enableFOWShowEdges";
	public static final String KEY_FOW_SHOW_DOORS = "enableFOWShowDoors";
	public static final String KEY_FOW_USE_GRADIENTS = "enableFOWUseGradients";
	public static final String KEY_ENABLE_BLOCKLY = "enableBlockly";
	public static final String KEY_ENABLE_FOW_DEBUG = "enableFOWDebug";
	public static final String KEY_DISABLE_LIGHTS_ON_MOVE = "disableLightsOnMove";
	public static final String KEY_CUSTOM_SOUNDS = "useCustomSounds";
	public static final String KEY_USE_ATTACK_PROGRESSION = "useAttackProgression";	
	public static final String KEY_USE_ATTRIBUTE_OVERRIDES = "useAttributeOverrides";
	public static final String KEY_MAX_CLASS_LEVEL = "maxClassLevel";	
	public static final String KEY_AUTO_APPROVE_SKILLS = "autoApproveSkills";
	public static final String KEY_ROLLS_MODIFIED_NOTIFICATION = "rollsModifiedNotification";
	public static final String KEY_TEAMS = "teams";
	public static final String KEY_SESSION_KEY = "sessionKey";

	/**
	 * Runs after the base constructor, so reads through accessBoolean or accessObject see whatever
	 * the base model holds at that point. Entries given a literal are overwritten with it every
	 * time a model is built.
	 */
	public D20PreferencesModel_DM() {
		assignBoolean(KEY_AUTO_BROADCAST, false);
		assignBoolean(KEY_CONFIRM_MOVES, true);
		assignBoolean(KEY_SHOW_ROLLS, true);
		assignBoolean(KEY_COUNT_EXTRA, true);
		assignBoolean(KEY_AUTO_SAVE_ON_INIT, false);
		// Stored as one of the DamageReveal strings; accessDamageReveal checks it against
		// DamageReveal.CHOICES when it is read.
		assignObject(KEY_DAMAGE_REVEAL, DamageReveal.ALL);
		assignBoolean(KEY_DAMAGE_NUMERIC_REVEAL, true);
		assignBoolean(KEY_STATUS_REVEAL, true);
		assignBoolean(KEY_SHOW_HP_ZERO, true);
		assignBoolean(KEY_SHOW_ROTATED_PIC, true);
		assignBoolean(KEY_SHOW_ROTATED_ARROW, false);
		assignBoolean(KEY_ROTATE_INVERTED, false);

		assignBoolean(KEY_CONFIRM_DLC_DELETE, true);
		assignBoolean(KEY_DELETE_AFTER_IMPORT, false);
		assignBoolean(KEY_CONFIRM_MAP_DISCARD, true);
		assignBoolean(KEY_CONFIRM_POLYGON_DELETE, true);
		assignBoolean(KEY_CONFIRM_TILE_DELETE, true);
		assignBoolean(KEY_EASY_FOW, false);
		// Written back from its own current value rather than from a literal. The same pattern is
		// used for gradients, auto elevation, player preview, pause on trigger, teams,
		// auto-approve skills, rolls-modified notification and session key.
		assignBoolean(KEY_PROMPT_FOW, accessBoolean(KEY_PROMPT_FOW, true));
		assignBoolean(KEY_FOW_SHOW_WALLS, false);
		assignBoolean(KEY_FOW_SHOW_MASKS, true);
		assignBoolean(KEY_FOW_SHOW_EDGES, false);
		assignBoolean(KEY_FOW_SHOW_DOORS, true);
		assignBoolean(KEY_FOW_USE_GRADIENTS, accessBoolean(KEY_FOW_USE_GRADIENTS, true));
		assignBoolean(KEY_USE_AUTO_ELEVATION, accessBoolean(KEY_USE_AUTO_ELEVATION));
		assignBoolean(KEY_LIGHTS_PROMPT_FOW, true);
		assignBoolean(KEY_AUTO_ACCEPT_FOW, false);
		
		assignBoolean(KEY_TRUSTED_PLAYERS, false);
		assignBoolean(KEY_OVERRIDE_CTR_MODULE, false);

		assignBoolean(KEY_PAINT_CELLS_ABOVE, true);
		assignBoolean(KEY_AUTO_SAVE_RECOVERY, true);
		
		assignBoolean(KEY_USE_RETRO_MARKETPLACE, false);
		
		assignBoolean(KEY_USE_CUP_HOLDER, false);
		
		assignBoolean(KEY_PLAYER_PREVIEW, accessBoolean(KEY_PLAYER_PREVIEW, false));
		
		assignBoolean(KEY_SHOW_NORMALS, false);
		
		assignBoolean(KEY_SHOW_IP, true);
		
		assignBoolean(KEY_USE_SPECIAL_ABILITIES, false);
		
		assignBoolean(KEY_ON_TARGET, true);
		assignBoolean(KEY_ON_CASTER, true);
		assignBoolean(KEY_ON_CANCEL, true);
		assignBoolean(KEY_ON_STAY, true);
		assignBoolean(KEY_ON_EXIT, true);
		assignBoolean(KEY_ON_ENTER, true);
		assignBoolean(KEY_PAUSE_ON_TRIGGER_EVENT, accessBoolean(KEY_PAUSE_ON_TRIGGER_EVENT,true));
		
		assignBoolean(KEY_ENABLE_BLOCKLY, false);
		
		assignBoolean(KEY_ENABLE_FOW_DEBUG,false);
		assignBoolean(KEY_DISABLE_LIGHTS_ON_MOVE,false);
		
		assignBoolean(KEY_FORCE_LIGHTS_TO_FADE_TO_MASK,true);
		// Each construction installs fresh definition and additional-rules objects, replacing any
		// held before.
		assignObject(KEY_CREATE_MAP_DEF, new CreateMapDefinition());
		assignObject(KEY_MAP_WIZARD_DEF, new MapWizardDefinition());
		assignObject(KEY_ADDITIONAL_RULES, new D20PreferenceModel_AdditionalRules());
		assignObject(KEY_TEAMS, accessObject(KEY_TEAMS));
		assignObject(KEY_OVERRIDDEN_CTR_MODULE, "");
		// Kept as the string "2", not a number, so readers must parse it.
		assignObject(KEY_UNIT_RESOLUTION, "2");
		assignBoolean(KEY_AUTO_APPROVE_SKILLS, accessBoolean(KEY_AUTO_APPROVE_SKILLS));
		assignBoolean(KEY_ROLLS_MODIFIED_NOTIFICATION, accessBoolean(KEY_ROLLS_MODIFIED_NOTIFICATION));
		
		// accessSounds keeps a non-empty stored list and otherwise fetches the app's sound map
		// through Rules.getInstance(). Whenever no sounds are stored, that instance must therefore
		// be usable while this constructor runs.
		assignObject(KEY_CUSTOM_SOUNDS, accessSounds());
		assignBoolean(KEY_USE_ATTACK_PROGRESSION, false);	
		assignBoolean(KEY_USE_ATTRIBUTE_OVERRIDES, false);	
		// Keeps a stored maximum; otherwise stores the larger of 20 and the rules value, as traced
		// in accessMaxClassLevel.
		assignObject(KEY_MAX_CLASS_LEVEL, accessMaxClassLevel());
		assignObject(KEY_SESSION_KEY,accessObject(KEY_SESSION_KEY));

		// Runs last and always resets the delay to 5 seconds, through the same clamp that callers
		// use.
		pokeTrustedPlayerDelay(5);
	}

	public boolean peekRetroMarketplace() {
		return accessBoolean(KEY_USE_RETRO_MARKETPLACE);
	}

	public void pokeRetroMarketplace(boolean retro) {
		assignBoolean(KEY_USE_RETRO_MARKETPLACE, retro);
	}

	public boolean areCellsPaintedAbove() {
		return accessBoolean(KEY_PAINT_CELLS_ABOVE);
	}

	public boolean arePlayersTrusted() {
		return accessBoolean(KEY_TRUSTED_PLAYERS);
	}
	
	public String peekShowStatusMarkers() {
		// Uses a literal key with no constant and no constructor default, and the cast assumes a
		// String or null is stored.
		return (String) accessObject("showStatusMarkers");
	}
	
	public void pokeShowStatusMarkers(String showMarkers) {
		assignObject("showStatusMarkers", showMarkers);
	}
	
	public int peekTrustedPlayerDelay() {
		// Casts and unboxes the stored entry. The constructor always stores an Integer, so this
		// works unless something else is later assigned under the key.
		return ((Integer) accessObject(KEY_TRUSTED_PLAYERS_DELAY)).intValue();
	}

	public void pokeTrustedPlayerDelay(int seconds) {
		// Negative delays become 0; for example, pokeTrustedPlayerDelay(-3) stores 0, while 7 is
		// stored as 7.
		assignObject(KEY_TRUSTED_PLAYERS_DELAY, Integer.valueOf(Math.max(seconds, 0)));
	}
	
	public String peekCupHolderContents() {
		return (String) accessObject(KEY_CUP_HOLDER_CONTENTS);
	}
	
	public void pokeCupHolderContents(String contents) {
		assignObject(KEY_CUP_HOLDER_CONTENTS,contents);
	}
	
	public ArrayList accessSounds() {
		// Returns the stored list only when it exists and is not empty; a missing or empty list
		// falls back to the application's sound map. The stored value must be an ArrayList for the
		// casts to succeed.
		if(accessObject(KEY_CUSTOM_SOUNDS)!=null)
        if(!((List) accessObject(KEY_CUSTOM_SOUNDS)).isEmpty())
            return (ArrayList) accessObject(KEY_CUSTOM_SOUNDS);
        else
            return Rules.getInstance().getAbstractApp().accessSound().getSoundMap();
        else
            return Rules.getInstance().getAbstractApp().accessSound().getSoundMap();
    }
	
	public int accessMaxClassLevel() {
			// The default cap: a smaller rules value is raised to it.
			int max = 20;	
			// With nothing stored, the result is the larger of 20 and the rules field. For
			// example, 30 gives 30 and 10 gives 20. If the field lookup or the cast throws, 20 is
			// returned. A stored value is returned as it is, even if it is below 20.
			if(accessObject(KEY_MAX_CLASS_LEVEL)==null) {
			    try {
					int rule = (Integer) Rules.getInstance().getFieldValue("Rules.CreatureClass.MAX_CLASS_LEVEL");
					if(max>rule) {
						return max;
					}else {
						return rule;
					}
				} catch (Exception e) {
					return max;
				}
			}else {
				max = ((Integer)accessObject(KEY_MAX_CLASS_LEVEL));
				return max;
			}
	}

	public String accessDamageReveal() {
		try {
			// A non-String entry throws ClassCastException here and takes the same recovery path
			// as an unknown string.
			String mode = (String) accessObject(KEY_DAMAGE_REVEAL);

			// Matching is exact and case-sensitive through equals, and a null mode matches
			// nothing.
			for (String knownMode : DamageReveal.CHOICES) {
				if (knownMode.equals(mode))
					return mode;
			}

			throw new Exception("Invalid mode");
		} catch (Exception ex) {
			// The bad value is only logged, not replaced, so every later call warns again and
			// returns ALL.
			LoggingManager.warn(D20PreferencesModel_DM.class, "Recovering bad value for: " + accessObject(KEY_DAMAGE_REVEAL), ex);
			return DamageReveal.ALL;
		}
	}

	@Deprecated
	public D20PreferenceModel_CreateMap accessCreateMap() {
		// The stored instance itself is returned, not a copy, so a caller's setter calls change
		// the stored preferences.
		D20PreferenceModel_CreateMap memory = (D20PreferenceModel_CreateMap) accessObject(KEY_CREATE_MAP);
		if (null == memory) {
			// Kept, not copied: the create-map dialogs change it and then save the preferences.
			memory = new D20PreferenceModel_CreateMap();
			assignObject(KEY_CREATE_MAP, memory);
		}
		return memory;
	}
	
	@Deprecated
	public CreateMapDefinition peekCreateMapDefinition(){
		// A missing entry is replaced by a stored default. The caller always receives a deep
		// clone, so its edits take effect only after pokeCreateMapDefinition.
		CreateMapDefinition definition = (CreateMapDefinition) accessObject(KEY_CREATE_MAP_DEF);
		if (null == definition) {
			definition = new CreateMapDefinition();
			pokeCreateMapDefinition(definition);
		}
		return definition.deepClone();
	}
	
	@Deprecated
	public void pokeCreateMapDefinition(CreateMapDefinition def) {
		// Also cloned on the way in, so the caller can keep changing def without altering the
		// stored copy.
		assignObject(KEY_CREATE_MAP_DEF, def.deepClone());
	}

	public MapWizardDefinition peekMapWizardDefinition(){
		// Same copy-on-read and copy-on-write scheme as the create-map definition, so callers must
		// poke the edited clone back to keep their changes.
		MapWizardDefinition definition = (MapWizardDefinition) accessObject(KEY_MAP_WIZARD_DEF);
		if (null == definition) {
			definition = new MapWizardDefinition();
			pokeMapWizardDefinition(definition);
		}
		return definition.deepClone();
	}
	
	public void pokeMapWizardDefinition(MapWizardDefinition def) {
		assignObject(KEY_MAP_WIZARD_DEF, def.deepClone());
	}
	
	public D20PreferenceModel_AdditionalRules peekAdditonalRules(){
		// Returns the stored object without copying, so its setters change the stored rules
		// directly. The cast throws if another type was assigned under the key.
		return (D20PreferenceModel_AdditionalRules) accessObject(KEY_ADDITIONAL_RULES);
	}

	public String peekOverriddenCtrModule() {
		// Starts as an empty string from the constructor, and pokeOverriddenCtrModule accepts any
		// string, including null.
		return (String) accessObject(KEY_OVERRIDDEN_CTR_MODULE);
	}

	public void pokeOverriddenCtrModule(String name) {
		assignObject(KEY_OVERRIDDEN_CTR_MODULE, name);
	}
	
}
