/*
 * Holds a shared set of string constants that name node kinds, connector names and property keys.
 * The values with capitalised words and spaces, such as "Save / Attack", read as display labels.
 * The lowercase, underscore-separated values look like map or property keys. No methods or state
 * live here; code that needs these strings refers to the constants instead of repeating the
 * literal text.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping.util;

/**
 * Every field here is implicitly public, static and final. Each is a compile-time constant, so
 * callers inline the text when they are compiled: after changing a value, also recompile the code
 * that uses it. Equal values also resolve to the same interned String instance.
 */
public interface NodeDataKeys {

    /**
     * A plain lowercase word, unlike the labels below it, so it cannot equal any of them.
     */
    String DEFAULT_TYPE = "default";

    /**
     * Labels in this group carry spaces and mixed case, such as "Map Template" and "Creature
     * Attack". Any lookup with them must match case and spacing exactly.
     */
    String FEATURE_NODE = "Feature";
    String EFFECT_NODE = "Effect";
    String MAP_TEMPLATE_NODE = "Map Template";
    String DICE_NODE = "Dice";
    String SAVING_THROW_NODE = "Save / Attack";
    String ATTACK_NODE = "Creature Attack";
    String ATTACK_DAMAGE_NODE = "Attack damage";

    String DURATION_NODE = "Duration";
    String MOD_TARGET_NODE = "Modify Target";
    /**
     * Lowercase key, kept apart from MOD_TARGET_NODE's label "Modify Target" so that a label and a
     * key never collide.
     */
    String MOD_TARGET_VALUE = "mod_target_value";
    String LEGACY_ABILITY_NODE = "Legacy Ability";
    String LEGACY_ABLITY_VALUE = "legacy_ability_value";
    String LOG_ENTRY_NODE = "Log Entry";
    String DESCRIPTION_NODE = "Description";
    String USE_TYPE = "Usage Type";
    String FEATURE_TYPE = "Feature Type";
    String CASTER_NODE = "Creature caster";

    String SCRIPT_NODE = "Execute Script";
    String FEATURES_TO_RUN_NODE = "Features to run";
    String SPECIAL_ABILITY_NODE = "Special Ability";

    String IMAGE_NODE = "Image";
    String VALUE_NODE = "Value";
    String COLOR_NODE = "Color";
    String OPERATOR_NODE = "Operator";

    /**
     * Each connector name shares its text with a node label: "Effect" with EFFECT_NODE, "Image"
     * with IMAGE_NODE and "Value" with VALUE_NODE. Used as keys in one map, each pair addresses
     * the same entry. Give one a different value and the two no longer match.
     */
    String EFFECT_CONNECTOR = "Effect";
    String IMAGE_CONNECTOR = "Image";
    String VALUE_CONNECTOR = "Value";

    /**
     * The only value written in upper case with the word order reversed. A lookup using the
     * lowercase form will not find it.
     */
    String AUTOCOMPLETE_SCRIPTS = "SCRIPTS_AUTOCOMPLETE";

    /**
     * Keys come in pairs. The value containing "avail" sits beside one containing "selected" or
     * none, for example "avail_features_to_run" next to "selected_features_to_run".
     */
    String SPECIAL_ABILITY_AVAILABLE = "avail_special_abilities_to_run";
    String SPECIAL_ABILITY_RUN_SELECTED = "selected_special_abilities_to_run";
    String SPECIAL_ABILITY_SETTINGS_RUN_SELECTED = "selected_special_abilities_settings_to_run";

    String SPECIAL_ABILITY_RUN_FOR_CLONES = "special_abilities_to_run_cloned_effect";

    String FEATURES_TO_RUN_AVAILABLE = "avail_features_to_run";
    String FEATURES_TO_RUN_SELECETD = "selected_features_to_run";
    String FEATURES_TO_RUN_FOR_CLONES = "features_to_run_cloned_effect";

    String SCRIPT_CONNECTOR = "script_connector";
    String SCRIPT_VALUE = "script_value";

    String APP = "app_link_to_access_libs";
    String LOG_ENTRY_TEXT = "log_entry_text";

    /**
     * Map template keys all start with "map_" and most with "map_template_".
     * MAP_AVAILABLE_TYPE_PROPERTY and MAP_TEMPLATE_AVAILABLE_MODES_PROPERTY cross "type" and
     * "mode" between name and value.
     */
    String MAP_TEMPLATE_MODE_PROPERTY = "map_template_mode";
    String MAP_AVAILABLE_TYPE_PROPERTY = "map_available_template_mode";
    String MAP_TEMPLATE_AVAILABLE_MODES_PROPERTY = "map_template_available_types";
    String MAP_TEMPLATE_AVAILABLE_SIZE_MAP_PROPERTY = "map_template_available_size";
    String MAP_TEMPLATE_SIZE_PROPERTY = "map_template_size";
    String MAP_TEMPLATE_SIZE_ADDITIONAL_PROPERTY = "map_template_size_additional";
    String MAP_TEMPLATE_VISIBLE_PROPERTY = "map_template_visible";
    String MAP_TEMPLATE_USE_DURATION_PROPERTY = "map_template_use_duration";
    String MAP_TEMPLATE_COUNT_PROPERTY = "map_template_count";

    /**
     * Holds the same text, "effect_available_triggers", as EFFECT_AVAILABLE_TRIGGER_PROPERTY
     * further down. Both therefore address a single entry in any map keyed by them.
     */
    String FEATURE_AVAILABLE_TYPES_PROPERTY = "effect_available_triggers";
    String FEATURE_TYPE_PROPERTY = "feature_type_property";
    String FEATURE_NAME_PROPERTY = "feature_name";
    String FEATURE_PUBLISHER_PROPERTY = "feature_publisher";

    String FEATURE_OBJECT_PROPERTY = "feature_object";

    String FEATURE_LEVEL_CONNECTOR = "feature_level_connector";
    String EFFECT_SAVE_TYPE_NODE = "Save Type";

    String FEATURE_COST_PROPERTY = "feature_cost";
    String FEATURE_LEVEL_PROPERTY = "feature_level";
    String FEATURE_ACTIONWORD_PROPERTY = "feature_action_word";
    String FEATURES_USE_ACTIONWORD_PROPRERTY = "feature_use_action_word";
    String FEATURE_LOG_ENTRY_PROPERTY = "feature_log_entry";

    /**
     * The paired roll key differs only in its last word ("rolls" in place of "triggers").
     */
    String EFFECT_AVAILABLE_TRIGGER_PROPERTY = "effect_available_triggers";
    String EFFECT_AVAILABLE_ROLL_PROPERTY = "effect_available_rolls";

    String EFFECT_TRIGGER_PROPERTY = "effect_trigger";
    String EFFECT_ROLL_PROPERTY = "effect_roll";

    String EFFECT_OBJECT_PROPERTY = "effect_object";

    String EFFECT_POSITIVE_PROPERTY = "effect_positive";
    String EFFECT_APPLY_IIMEDIATELY_PROPERTY = "effect_apply_immediately";
    String EFFECT_APPLY_ON_SAVE_PASSED_PROPERTY = "effect_apply_on_save_passed";
    String EFFECT_TARGET_CASTER_PROPERTY = "effect_target_caster";
    String EFFECT_EXCLUDE_CASTER_PROPERTY = "effect_exclude_caster";
    String EFFECT_CANCEL_ON_SAVE_PASSED_PROPERTY = "effect_cancel_on_save_passed";
    String EFFECT_AVAIL_DELAY_PROPERTY = "effect_avail_delay";
    String EFFECT_DELAY_PROPERTY = "effect_delay";

    String EFFECT_AVAIL_CANCEL_CONDITION_PROPERTY = "effect_avail_cancel_condition";
    String EFFECT_CANCEL_CONDITION_PROPERTY = "effect_cancel_condition";

    String EFFECT_MULT_NODE = "Multiply Effect";
    String EFFECT_MULT_AVAILABLE_CLASSES_PROPERTY = "effect_mult_available_classes";
    String EFFECT_MULT_SELECTED_CLASS_PROPERTY = "effect_mult_class";
    String EFFECT_MULT_PROPERTY = "effect_mult";
    String EFFECT_MULT_USE_FEATURE_LEVEL_PROPERTY = "effect_mult_use_feature_level";
    String EFFECT_MULT_AVAILABLE_APPLY_TYPE = "effect_mult_available_apply_type";
    String EFFECT_MULT_APPLY_TYPE = "effect_mult_apply_type";
    String EFFECT_MULT_STACK_LEVELS = "effect_mult_stack_levels";
    String EFFECT_MULT_APPLY_AT_LEVEL_MAX = "effect_mult_level_max";
    String EFFECT_MULT_APPLY_AT_LEVEL_SELECTED = "effect_mult_level_selected";

    String EFFECT_STATUS_NODE = "Status";
    /**
     * The values are spelled with three f's, so a key typed as "effect_status_selected" will not
     * match these.
     */
    String EFFECT_STATUS_SELECTED = "efffect_status_selected";
    String EFFECT_STATUS_AVAILABLE = "efffect_status_available";

    String FEATURE_SAVE_AVAILABLE_TYPES_PROPERTY = "save_available_types";
    String FEATURE_SAVE_TYPE_PROPERTY = "save_type";

    String FEATURE_SAVE_AVAILABLE_THROW_TYPES_PROPERTY = "save_throw_available_types";
    String FEATURE_SAVE_THROW_TYPE_PROPERTY = "save_throw_type";

    String FEATURE_SAVE_RESULT_AVAILABLE_TYPES_PROPERTY = "save_result_available_types";
    String FEATURE_SAVE_RESULT_TYPE_PROPERTY = "save_result_type";

    String FEATURE_SAVE_DC_PROPERTY = "save_dc_value_property";


    /**
     * These attack constants have values that begin with "save_", the same prefix the saving-throw
     * keys above use. The full strings still differ, so there is no collision.
     */
    String FEATURE_ATTACK_AVAILABLE_ATTACK_TYPES = "save_available_attacks";
    String FEATURE_ATTACK_SELECTED_ATTACK_TYPE = "save_selected_attack";

    String ATTACK_NAME_PROPERTY = "attack_name_prop";
    String ATTACK_TO_HIT_VALUE_PROPERTY = "attack_to_hit_val_prop";
    String ATTACK_CRIT_THREAT_PROPERTY = "attack_crit_threat_prop";
    String ATTACK_CRIT_THREAT_AVAIL_PROPERTY ="attack_crit_threat_avail_prop";
    String ATTACK_CRIT_MULT_PROPERTY = "attack_crit_mult_prop";
    String ATTACK_CRIT_MULT_AVAIL_PROPERTY = "attack_crit_mult_avail_prop";
    String ATTACK_TO_HIT_TYPE_PROPERTY = "attack_to_hit_type_prop";
    String ATTACK_DAMAGE_LIST_PROPERTY = "attack_dmg_lis_prop";
    String ATTACK_TO_DAMAGE_TYPE_PROPERTY = "attack_to_dmg_type_prop";
    String ATTACK_TO_HIT_TO_DAMAGE_AVAIL_TYPES_PROPERTY = "attack_to_dmg_to_hit_avail_prop";
    /**
     * The value reads "attack_type_prop" while the name says CASCADE, and ATTACK_STYLE_PROPERTY
     * below uses "hand_type". Search by value when tracing where an entry is read or written.
     */
    String ATTACK_CASCADE_PROPERTY = "attack_type_prop";
    String ATTACK_AVAIL_CASCADE_PROPERTY = "attack_avail_type_prop";
    String ATTACK_VS_DEFENCE_PROPERTY = "attack_vs_defence_prop";
    String ATTACK_AVAILT_VS_DEFENCE_PROPERTY = "attack_avail_vs_defence_prop";
    String ATTACK_STYLE_PROPERTY = "attack_hand_type_prop";
    String ATTACK_AVAIL_STYLE_PROPERTY = "attack_avail_hand_type_prop";


    /**
     * The damage keys end in "_PROP" and their values lack the "_prop" suffix that the attack keys
     * above use.
     */
    String ATTACK_DAMAGE_OBJECT_PROP = "attack_damage_object";
    String ATTACK_DAMAGE_DICE_PROP = "attack_damage_dice";
    String ATTACK_DAMAGE_TYPE_PROP = "attack_damage_type";
    String ATTACK_DAMAGE_AVAIL_TYPE_PROP = "attack_damage_avail_type";


    String DURATION_AVAILABLE_TYPE_PROPERTY = "duration_available_types";
    String DURATION_TYPE_PROPERTY = "duration_type";
    String DURATION_VALUE_PROPERTY = "duration_value";

    String MOD_TARGET_PROPERTY = "mod_target_property";
    String MOD_TARGET_AVAILABLE_TYPES_PROPERTY = "mod_target_available_types";
    String MOD_TARGET_TYPE_PROPERTY = "mod_target_type";
    String MOD_TARGET_GROUP_PROPERTY = "mod_target_group";

    String MOD_TARGET_AVAILABLE_GROUPS_TO_TARGETS = "mod_target_avail_groups_to_targets";
    /**
     * Same text as COLOR_NODE, "Color", so the label and this property key are interchangeable
     * strings.
     */
    String COLOR_PROPERTY = "Color";

    String EFFECT_AVAILABLE_SAVE_TYPE_PROPERTY = "effect_available_save_type_property";

    String OPERATOR_SELECTED_PROPERTY = "operator_selected_property";
    /**
     * Lowercase key like the others, with its full name repeated as the value.
     */
    String OPERATOR_CHILD_RESULT_ARRAY_PROPERTY = "operator_child_result_array_property";

    /**
     * Written in upper case, unlike the other property keys, and it ends in "_PROPERTY" inside the
     * value itself. Any code that builds or compares this key must use that exact case.
     */
    String DICE_PROPERTY = "DICE_EQUATION_PROPERTY";
}
