/*
 * Static builders that each create a NodeDataModel tagged with a node type and fill it from the
 * feature model. Most nodes get the current value under a plain key, and the list of choices a
 * skin offers under an "available" key. The choice lists come from enums, fixed labels, the app's
 * common data or reflective lookups on Rules. Each lookup is wrapped so that a failure gives an
 * empty list or a null selection instead of an exception, so a node can always be built. The
 * private helpers at the bottom share the script-name, feature-type, duration and rules-name
 * lookups.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping.util.MapTemplateNodeFactory;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping.util.NodeDataKeys;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.model.NodeDataModel;
import com.ralvavia.temp_extraction.plugin.feature.model.EffectMultiplyingSettings;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectUseSave;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.MultApplyType;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.TriggerCancelCondition;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.TriggerDelayType;
import com.ralvavia.temp_extraction.plugin.feature.model.script.Script;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.AttackDataHolder;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeatureUsage;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeaturesToRunData;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.SavingThrowDataHolder;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.SpecialAbilitiesData;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.attack.AttackOptionsMemory;
import com.calsatro.d20.common.creature.attack.CreatureAttack;
import com.calsatro.d20.common.creature.attack.CreatureAttackDamage;
import com.calsatro.d20.common.creature.attack.CreatureAttackStyleFactory;
import com.calsatro.d20.common.map.template.MapTemplate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;

/**
 * Builds the data model of each diagram node from the feature model, under the keys that the
 * node skins edit and FlowDiagramReader reads back. Lists of choices go under the "available"
 * keys, the current choice under the plain key.
 */
public final class NodeDataModelFactory {

	/**
	 * Only the static builders are meant to be used, so no instance is made.
	 */
	private NodeDataModelFactory() {
	}

	public static NodeDataModel emptyDataModel(String type) {
		return new NodeDataModel(type);
	}

	public static NodeDataModel buildFeatureDataModel(FeatureBehavior behavior, AbstractApp app) {
		NodeDataModel model = new NodeDataModel(NodeDataKeys.FEATURE_NODE);
		model.addPair(NodeDataKeys.FEATURE_TYPE_PROPERTY, behavior.getType());
		// featureTypes appends the behavior's own type if the known types lack it, so the current
		// choice is always in the list.
		model.addPair(NodeDataKeys.FEATURE_AVAILABLE_TYPES_PROPERTY, featureTypes(app, behavior.getType()));
		model.addPair(NodeDataKeys.FEATURE_NAME_PROPERTY, behavior.getName());
		model.addPair(NodeDataKeys.FEATURE_PUBLISHER_PROPERTY, behavior.getGroup());
		// Cost and level are stored as text because the node edits them in text fields.
		model.addPair(NodeDataKeys.FEATURE_COST_PROPERTY, String.valueOf(behavior.getFeature().getCost()));
		model.addPair(NodeDataKeys.FEATURE_LEVEL_PROPERTY, String.valueOf(behavior.getFeature().getLevel()));
		model.addPair(NodeDataKeys.FEATURES_USE_ACTIONWORD_PROPRERTY, String.valueOf(behavior.getFeatureUsage().getUseActionWord()));
		model.addPair(NodeDataKeys.FEATURE_ACTIONWORD_PROPERTY, behavior.getFeatureUsage().getActionWord());
		// The behavior object rides along with its copied fields under the object key.
		model.addPair(NodeDataKeys.FEATURE_OBJECT_PROPERTY, behavior);
		return model;
	}

	public static NodeDataModel effectDataModel(FeatureEffect effect, AbstractApp app) {
		NodeDataModel model = new NodeDataModel(NodeDataKeys.EFFECT_NODE);
		model.addPair(NodeDataKeys.EFFECT_OBJECT_PROPERTY, effect);
		List<String> triggers = new ArrayList<>();
		// Trigger names are listed in the enum's declaration order.
		for (FeatureEffectTrigger trigger : FeatureEffectTrigger.values()) {
			triggers.add(trigger.getName());
		}
		model.addPair(NodeDataKeys.EFFECT_AVAILABLE_TRIGGER_PROPERTY, triggers);
		// A null trigger, delay or cancel condition is stored as null, which leaves that choice
		// unselected.
		model.addPair(NodeDataKeys.EFFECT_TRIGGER_PROPERTY, effect.getTrigger() == null ? null : effect.getTrigger().getName());
		model.addPair(NodeDataKeys.EFFECT_AVAIL_DELAY_PROPERTY, TriggerDelayType.listValues());
		model.addPair(NodeDataKeys.EFFECT_DELAY_PROPERTY, effect.getDelayType() == null ? null : effect.getDelayType().getName());
		model.addPair(NodeDataKeys.EFFECT_AVAIL_CANCEL_CONDITION_PROPERTY, TriggerCancelCondition.listValues());
		model.addPair(NodeDataKeys.EFFECT_CANCEL_CONDITION_PROPERTY, effect.getCancelCondition() == null ? null : effect.getCancelCondition().getName());
		// These fixed labels are the roll choices; the current choice comes from the effect's roll
		// type unchanged.
		model.addPair(NodeDataKeys.EFFECT_AVAILABLE_ROLL_PROPERTY, new ArrayList<>(Arrays.asList("Roll once", "Roll each time for each target", "Roll once for each target", "Roll each time")));
		model.addPair(NodeDataKeys.EFFECT_ROLL_PROPERTY, effect.getRollEachTimeType());
		model.addPair(NodeDataKeys.EFFECT_POSITIVE_PROPERTY, effect.isHealing());
		model.addPair(NodeDataKeys.EFFECT_APPLY_IIMEDIATELY_PROPERTY, effect.isApplyImmediately());
		model.addPair(NodeDataKeys.EFFECT_APPLY_ON_SAVE_PASSED_PROPERTY, effect.isApplyOnSavePassed());
		model.addPair(NodeDataKeys.EFFECT_CANCEL_ON_SAVE_PASSED_PROPERTY, effect.isCancelForTargetIfSaved());
		model.addPair(NodeDataKeys.EFFECT_TARGET_CASTER_PROPERTY, effect.isTargetCaster());
		model.addPair(NodeDataKeys.EFFECT_EXCLUDE_CASTER_PROPERTY, effect.isExcludeCaster());
		return model;
	}

	public static NodeDataModel modifyTargetDataModel(FeatureEffect effect, AbstractApp app) {
		NodeDataModel model = new NodeDataModel(NodeDataKeys.MOD_TARGET_NODE);
		model.addPair(NodeDataKeys.MOD_TARGET_PROPERTY, effect.getModifyTarget());
		model.addPair(NodeDataKeys.MOD_TARGET_TYPE_PROPERTY, effect.getModifyType());
		model.addPair(NodeDataKeys.MOD_TARGET_GROUP_PROPERTY, effect.getModifyGroup());
		// If the common data lookup throws, both entries still get set, to an empty list and an
		// empty map. The skin then finds the keys present.
		try {
			model.addPair(NodeDataKeys.MOD_TARGET_AVAILABLE_TYPES_PROPERTY, app.accessCommonDataSyncManager().getFeatureLibraryCommonData().getFeatureEffectModifyTypes());
			model.addPair(NodeDataKeys.MOD_TARGET_AVAILABLE_GROUPS_TO_TARGETS, app.accessCommonDataSyncManager().getFeatureLibraryCommonData().getModifyGroupToTarget());
		} catch (Exception e) {
			model.addPair(NodeDataKeys.MOD_TARGET_AVAILABLE_TYPES_PROPERTY, new ArrayList<String>());
			model.addPair(NodeDataKeys.MOD_TARGET_AVAILABLE_GROUPS_TO_TARGETS, new HashMap<String, List<String>>());
		}
		return model;
	}

	public static NodeDataModel scriptDataModel(Script script, AbstractApp app) {
		NodeDataModel model = new NodeDataModel(NodeDataKeys.SCRIPT_NODE);
		model.addPair(NodeDataKeys.SCRIPT_VALUE, script);
		model.addPair(NodeDataKeys.APP, app);
		return model;
	}

	public static NodeDataModel effectSaveTypeDataModel(String saveType, AbstractApp app) {
		NodeDataModel model = new NodeDataModel(NodeDataKeys.EFFECT_SAVE_TYPE_NODE);
		// The chosen save type is stored under the node type name itself, not under a separate
		// property key.
		model.addPair(NodeDataKeys.EFFECT_SAVE_TYPE_NODE, saveType);
		List<String> saves = new ArrayList<>();
		for (FeatureEffectUseSave save : FeatureEffectUseSave.values()) {
			saves.add(save.getName());
		}
		model.addPair(NodeDataKeys.EFFECT_AVAILABLE_SAVE_TYPE_PROPERTY, saves);
		return model;
	}

	/**
	 * The statuses are offered by image name; the skin shows each next to its icon.
	 */
	public static NodeDataModel effectStatusDataModel(Set<String> statuses, AbstractApp app) {
		NodeDataModel model = new NodeDataModel(NodeDataKeys.EFFECT_STATUS_NODE);
		// The set is copied, so edits in the node do not touch the caller's set; null gives an
		// empty set.
		model.addPair(NodeDataKeys.EFFECT_STATUS_SELECTED, statuses == null ? new HashSet<String>() : new HashSet<>(statuses));
		try {
			// The map keeps the statuses in the order common data returns them. Each image starts
			// as null, to be filled in where the icons are shown.
			Map<String, WritableImage> icons = new LinkedHashMap<>();
			for (String name : app.accessCommonDataSyncManager().getFeatureLibraryCommonData().getFeatureEffectStatuses()) {
				icons.put(name, null);
			}
			model.addPair(NodeDataKeys.EFFECT_STATUS_AVAILABLE, icons);
		} catch (Exception e) {
			model.addPair(NodeDataKeys.EFFECT_STATUS_AVAILABLE, new LinkedHashMap<String, WritableImage>());
		}
		return model;
	}

	public static NodeDataModel durationDataModel(FeatureUsage usage) {
		NodeDataModel model = new NodeDataModel(NodeDataKeys.DURATION_NODE);
		model.addPair(NodeDataKeys.DURATION_TYPE_PROPERTY, usage.getDurationMode());
		// The duration's number or expression is stored as text.
		model.addPair(NodeDataKeys.DURATION_VALUE_PROPERTY, String.valueOf(usage.getDuration().getValueOrExpression()));
		model.addPair(NodeDataKeys.DURATION_AVAILABLE_TYPE_PROPERTY, durationModes());
		return model;
	}

	public static NodeDataModel specialAbilitiesDataModel(SpecialAbilitiesData data, AbstractApp app) {
		NodeDataModel model = new NodeDataModel(NodeDataKeys.SPECIAL_ABILITY_NODE);
		// The holder's selections are stored as returned, without copying here.
		model.addPair(NodeDataKeys.SPECIAL_ABILITY_RUN_SELECTED, data.getSpecialAbilities());
		model.addPair(NodeDataKeys.SPECIAL_ABILITY_SETTINGS_RUN_SELECTED, data.getSpecialAbilitiesSettings());
		model.addPair(NodeDataKeys.SPECIAL_ABILITY_RUN_FOR_CLONES, data.isRunForRepeatedEffects());
		model.addPair(NodeDataKeys.APP, app);
		return model;
	}

	public static NodeDataModel featuresToRunDataModel(FeaturesToRunData data, AbstractApp app) {
		NodeDataModel model = new NodeDataModel(NodeDataKeys.FEATURES_TO_RUN_NODE);
		model.addPair(NodeDataKeys.FEATURES_TO_RUN_SELECETD, data.getFeaturesToRun());
		model.addPair(NodeDataKeys.FEATURES_TO_RUN_FOR_CLONES, data.isRunForRepeatedEffects());
		model.addPair(NodeDataKeys.APP, app);
		return model;
	}

	/**
	 * A saving throw (Primary or Secondary) from the save holder, or an attack roll from the
	 * attack holder when saveType is Attack.
	 */
	public static NodeDataModel featureSavingThrowDataModel(SavingThrowDataHolder save, AttackDataHolder attack, AbstractApp app, String saveType) {
		NodeDataModel model = new NodeDataModel(NodeDataKeys.SAVING_THROW_NODE);
		model.addPair(NodeDataKeys.FEATURE_SAVE_TYPE_PROPERTY, saveType);
		model.addPair(NodeDataKeys.FEATURE_SAVE_AVAILABLE_TYPES_PROPERTY, new ArrayList<>(Arrays.asList(
				FeatureEffectUseSave.Primary.getName(), FeatureEffectUseSave.Secondary.getName(), FeatureEffectUseSave.Attack.getName())));
		model.addPair(NodeDataKeys.FEATURE_SAVE_AVAILABLE_THROW_TYPES_PROPERTY, rulesNames("Rules.Save.NAMES"));
		model.addPair(NodeDataKeys.FEATURE_SAVE_RESULT_AVAILABLE_TYPES_PROPERTY, new ArrayList<>(Arrays.asList("Negates", "Half", "Partial", "None")));
		model.addPair(NodeDataKeys.FEATURE_ATTACK_AVAILABLE_ATTACK_TYPES, rulesNames("Rules.Defense.NAMES"));
		// The choice lists are always set. The current values come from the attack holder when it
		// is given, even if a save holder is also given, and otherwise from the save holder. With
		// neither holder, only the choices are set.
		if (attack != null) {
			model.addPair(NodeDataKeys.FEATURE_ATTACK_SELECTED_ATTACK_TYPE, attack.getThrowType());
			model.addPair(NodeDataKeys.FEATURE_SAVE_RESULT_TYPE_PROPERTY, attack.getResultType());
			model.addPair(NodeDataKeys.FEATURE_SAVE_DC_PROPERTY, String.valueOf(attack.getAttackBonus().getValueOrExpression()));
		} else if (save != null) {
			String throwType = null;
			try {
				// The save type is turned into its rules name by reflection. Any failure leaves
				// the throw type null, so nothing is preselected.
				throwType = (String) Rules.getInstance().invokeMethod("Rules.Save.getName", save.getSaveType());
			} catch (Exception e) {
				// the save type stays unselected
			}
			model.addPair(NodeDataKeys.FEATURE_SAVE_THROW_TYPE_PROPERTY, throwType);
			model.addPair(NodeDataKeys.FEATURE_SAVE_RESULT_TYPE_PROPERTY, save.getSaveResult());
			model.addPair(NodeDataKeys.FEATURE_SAVE_DC_PROPERTY, String.valueOf(save.getSaveDC().getValueOrExpression()));
		}
		return model;
	}

	public static NodeDataModel effectMultDataModel(EffectMultiplyingSettings settings, AbstractApp app) {
		NodeDataModel model = new NodeDataModel(NodeDataKeys.EFFECT_MULT_NODE);
		// The value per level is stored as text, like the other numeric fields.
		model.addPair(NodeDataKeys.EFFECT_MULT_PROPERTY, String.valueOf(settings.getValuePerLevel()));
		model.addPair(NodeDataKeys.EFFECT_MULT_SELECTED_CLASS_PROPERTY, settings.getMultiplierClassName());
		model.addPair(NodeDataKeys.EFFECT_MULT_APPLY_AT_LEVEL_SELECTED, settings.getApplyAtLevel());
		model.addPair(NodeDataKeys.EFFECT_MULT_APPLY_TYPE, settings.getMultApplyType() == null ? null : settings.getMultApplyType().getName());
		List<String> applyTypes = new ArrayList<>();
		for (MultApplyType type : MultApplyType.values()) {
			applyTypes.add(type.getName());
		}
		model.addPair(NodeDataKeys.EFFECT_MULT_AVAILABLE_APPLY_TYPE, applyTypes);
		model.addPair(NodeDataKeys.EFFECT_MULT_STACK_LEVELS, settings.isStackClassLevels());
		model.addPair(NodeDataKeys.EFFECT_MULT_USE_FEATURE_LEVEL_PROPERTY, settings.isUseFeaturelevel());
		try {
			// The enabled class names are copied into a list. A failure gives an empty list rather
			// than leaving the key unset.
			model.addPair(NodeDataKeys.EFFECT_MULT_AVAILABLE_CLASSES_PROPERTY, new ArrayList<>(app.accessBinder_CreatureClass().getEnabledClassNames()));
		} catch (Exception e) {
			model.addPair(NodeDataKeys.EFFECT_MULT_AVAILABLE_CLASSES_PROPERTY, new ArrayList<String>());
		}
		// The apply-at-level choice is capped at 20.
		model.addPair(NodeDataKeys.EFFECT_MULT_APPLY_AT_LEVEL_MAX, 20);
		return model;
	}

	public static NodeDataModel attackDataModel(CreatureAttack attack, AbstractApp app) {
		NodeDataModel model = new NodeDataModel(NodeDataKeys.ATTACK_NODE);
		model.addPair(NodeDataKeys.AUTOCOMPLETE_SCRIPTS, scriptNames(app));
		model.addPair(NodeDataKeys.ATTACK_NAME_PROPERTY, attack.getName());
		model.addPair(NodeDataKeys.ATTACK_TO_HIT_VALUE_PROPERTY, String.valueOf(attack.getToHit().getValueOrExpression()));
		model.addPair(NodeDataKeys.ATTACK_CRIT_THREAT_PROPERTY, String.valueOf(attack.getCritMinThreat()));
		List<String> crits = new ArrayList<>(Arrays.asList("Max", "x2", "x3", "x4", "x5"));
		model.addPair(NodeDataKeys.ATTACK_CRIT_MULT_AVAIL_PROPERTY, crits);
		int mult = attack.getCritMultiplier();
		// The multiplier is an index into the crit labels. For example, 0 gives "Max" and 2 gives
		// "x3". A value outside 0 to 4, such as -1 or 7, falls back to "x2".
		model.addPair(NodeDataKeys.ATTACK_CRIT_MULT_PROPERTY, mult >= 0 && mult < crits.size() ? crits.get(mult) : crits.get(1));
		List<String> threats = new ArrayList<>();
		// The threat choices run from "20" down to "1", 20 entries in all.
		for (int i = 20; i >= 1; i--) {
			threats.add(String.valueOf(i));
		}
		model.addPair(NodeDataKeys.ATTACK_CRIT_THREAT_AVAIL_PROPERTY, threats);
		// the choices as FlowDiagramReader reads them back: the "no ability" name before the rules' abilities
		List<String> abilities = new ArrayList<>(Arrays.asList(abilityName(null)));
		abilities.addAll(rulesNames("Rules.Ability.NAMES"));
		model.addPair(NodeDataKeys.ATTACK_TO_HIT_TO_DAMAGE_AVAIL_TYPES_PROPERTY, abilities);
		model.addPair(NodeDataKeys.ATTACK_TO_HIT_TYPE_PROPERTY, abilityName(attack.getAbilityToHit()));
		model.addPair(NodeDataKeys.ATTACK_TO_DAMAGE_TYPE_PROPERTY, abilityName(attack.getAbilityToDamage()));
		// The built-in defense names come first and any custom defenses are appended. The attack's
		// defense number indexes this combined list.
		List<String> defenses = new ArrayList<>(Arrays.asList(AttackOptionsMemory.NAMES));
		if (null != app.accessCustomDefense())
			defenses.addAll(Arrays.asList(app.accessCustomDefense()));
		model.addPair(NodeDataKeys.ATTACK_AVAILT_VS_DEFENCE_PROPERTY, defenses);
		// A defense index outside the combined list leaves the defense unselected. For example,
		// index 0 selects the first built-in name.
		model.addPair(NodeDataKeys.ATTACK_VS_DEFENCE_PROPERTY, attack.getDefense() >= 0 && attack.getDefense() < defenses.size() ? defenses.get(attack.getDefense()) : null);
		// the labels of the attack editor's cascade choice
		model.addPair(NodeDataKeys.ATTACK_AVAIL_CASCADE_PROPERTY, new ArrayList<>(Arrays.asList("Single attack", "Secondary attacks")));
		// The boolean cascading flag is shown as one of the two labels offered just above.
		model.addPair(NodeDataKeys.ATTACK_CASCADE_PROPERTY, attack.isAttackCascading() ? "Secondary attacks" : "Single attack");
		model.addPair(NodeDataKeys.ATTACK_AVAIL_STYLE_PROPERTY, new ArrayList<>(Arrays.asList(CreatureAttackStyleFactory.NAMES)));
		model.addPair(NodeDataKeys.ATTACK_STYLE_PROPERTY, null == attack.getStyle() ? null : attack.getStyle().declareName());
		return model;
	}

	/**
	 * The rules' name of the ability; null gives the name of "no ability".
	 */
	private static String abilityName(Byte ability) {
		try {
			// A null ability is replaced by the rules' NONE value before the name lookup. Any
			// reflective failure returns null instead of throwing.
			Object id = null == ability ? Rules.getInstance().getFieldValue("Rules.Ability.NONE") : ability;
			return (String) Rules.getInstance().invokeMethod("Rules.Ability.getName", id);
		} catch (Exception e) {
			return null;
		}
	}

	public static NodeDataModel attackDamageDataModel(CreatureAttackDamage damage, AbstractApp app) {
		NodeDataModel model = new NodeDataModel(NodeDataKeys.ATTACK_DAMAGE_NODE);
		model.addPair(NodeDataKeys.AUTOCOMPLETE_SCRIPTS, scriptNames(app));
		model.addPair(NodeDataKeys.ATTACK_DAMAGE_OBJECT_PROP, damage);
		// an equation where the damage has one, else its dice, as FlowDiagramReader tells them apart
		model.addPair(NodeDataKeys.ATTACK_DAMAGE_DICE_PROP, damage.getEquation().isExpression() ? damage.getEquation().getExpression() : String.valueOf(damage.getDice()));
		// The damage's qualities are copied into a new list for the selection.
		model.addPair(NodeDataKeys.ATTACK_DAMAGE_TYPE_PROP, new ArrayList<>(damage.getAttackQualities()));
		try {
			model.addPair(NodeDataKeys.ATTACK_DAMAGE_AVAIL_TYPE_PROP, new ArrayList<>((List<?>) Rules.getInstance().getFieldValue("Rules.ATTACK_QUALITIES.LIST")));
		} catch (Exception e) {
			// When the rules list cannot be read, only the damage's own qualities are offered, so
			// the current selection stays valid.
			model.addPair(NodeDataKeys.ATTACK_DAMAGE_AVAIL_TYPE_PROP, new ArrayList<>(damage.getAttackQualities()));
		}
		return model;
	}

	public static NodeDataModel mapTemplateDataModel(MapTemplate template, int count, AbstractApp app) {
		// The whole model comes from MapTemplateNodeFactory, with the count passed through.
		return new MapTemplateNodeFactory(app, count, template).buildNodeModel();
	}

	public static NodeDataModel colorDataModel(Color color) {
		NodeDataModel model = new NodeDataModel(NodeDataKeys.COLOR_NODE);
		model.addPair(NodeDataKeys.COLOR_PROPERTY, color);
		return model;
	}

	public static NodeDataModel logEntryDataModel(String log) {
		NodeDataModel model = new NodeDataModel(NodeDataKeys.LOG_ENTRY_NODE);
		// A null log becomes an empty string, so the text value is never null.
		model.addPair(NodeDataKeys.LOG_ENTRY_TEXT, log == null ? "" : log);
		return model;
	}

	public static NodeDataModel descriptionDataModel(String description) {
		NodeDataModel model = new NodeDataModel(NodeDataKeys.DESCRIPTION_NODE);
		// Like the save type node, the text is stored under the node type name, with null turned
		// into an empty string.
		model.addPair(NodeDataKeys.DESCRIPTION_NODE, description == null ? "" : description);
		return model;
	}

	public static NodeDataModel valueDataModel(String value, AbstractApp app) {
		NodeDataModel model = new NodeDataModel(NodeDataKeys.VALUE_NODE);
		model.addPair(NodeDataKeys.VALUE_CONNECTOR, value);
		model.addPair(NodeDataKeys.AUTOCOMPLETE_SCRIPTS, scriptNames(app));
		return model;
	}

	/**
	 * Names go into a HashSet, so duplicates collapse and order is not kept. Any failure gives an
	 * empty set.
	 */
	private static Set<String> scriptNames(AbstractApp app) {
		try {
			Set<String> names = new HashSet<>();
			for (Script script : app.accessScriptLibrary().getScripts()) {
				names.add(script.getName());
			}
			return names;
		} catch (Exception e) {
			return new HashSet<>();
		}
	}

	private static List<String> featureTypes(AbstractApp app, String current) {
		List<String> types = new ArrayList<>();
		try {
			types.addAll(app.accessCommonDataSyncManager().getFeatureLibraryCommonData().getFeatureClasses().keySet());
		} catch (Exception e) {
			// only the current type is offered
		}
		// For example, with common types Spell and Feat and current type Trait, the result is
		// Spell, Feat, Trait. If the lookup failed it is just Trait, and a null current type adds
		// nothing.
		if (current != null && !types.contains(current)) {
			types.add(current);
		}
		return types;
	}

	private static List<String> durationModes() {
		List<String> modes = rulesNames("Rules.Duration.NAMES");
		// An empty rules list, which is also what a failed lookup gives, is replaced by the fixed
		// default modes.
		if (modes.isEmpty()) {
			modes.addAll(Arrays.asList("Instant", "Rounds", "Minutes", "Hours", "Days", "Permanent"));
		}
		return modes;
	}

	private static List<String> rulesNames(String field) {
		try {
			// The field must hold a String array, and any failure, including the cast, gives an
			// empty list. The result is a mutable ArrayList, so durationModes can add to it.
			return new ArrayList<>(Arrays.asList((String[]) Rules.getInstance().getFieldValue(field)));
		} catch (Exception e) {
			return new ArrayList<>();
		}
	}
}
