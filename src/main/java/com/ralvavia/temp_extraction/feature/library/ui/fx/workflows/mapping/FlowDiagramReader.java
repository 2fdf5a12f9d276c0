/*
 * Rebuilds feature model objects from a node diagram edited in the workflow UI. readFeatureData
 * and readEffectData find a root node by its title, then walk the graph depth first along output
 * connections, so every child node is handled before its parent. Children pass results upward by
 * writing into their parent's NodeDataModel. Value and Operator nodes build expression strings,
 * Color nodes copy a color, and domain nodes such as Effect, Save / Attack or Map Template write
 * into the FeatureBehavior or into the FeatureEffect held by their parent. Once the walk ends,
 * each output left without a connection resets the matching field to its default.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.model.NodeDataModel;
import com.ralvavia.temp_extraction.plugin.feature.model.EffectMultiplyingSettings;
import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectUseSave;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.MultApplyType;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.TriggerCancelCondition;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.TriggerDelayType;
import com.ralvavia.temp_extraction.plugin.feature.model.script.Script;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.AttackDataHolder;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeatureToRunSettings;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeatureUsage;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeaturesToRunData;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.MapTemplateDataHolder;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.SavingThrowDataHolder;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.SpecialAbilitiesData;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.SpecialAbilitiesSettings;
import com.evrenix.jfx.JFXColor;
import com.calsatro.common.util.Pair;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.console.SquareBlastValue;
import com.calsatro.d20.common.console.SquareBurstValue;
import com.calsatro.d20.common.console.ValueWithUnit;
import com.calsatro.d20.common.creature.SpecialAbility;
import com.calsatro.d20.common.creature.attack.AttackOptionsMemory;
import com.calsatro.d20.common.creature.attack.CreatureAttack;
import com.calsatro.d20.common.creature.attack.CreatureAttackDamage;
import com.calsatro.d20.common.creature.attack.CreatureAttackStyleFactory;
import com.calsatro.d20.common.dice.Dice;
import com.calsatro.d20.common.dice.DiceFormatException;
import com.calsatro.d20.common.map.template.MapTemplate;

import eu.mihosoft.vrl.workflow.Connection;
import eu.mihosoft.vrl.workflow.Connections;
import eu.mihosoft.vrl.workflow.Connector;
import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javafx.scene.paint.Color;

/**
 * Keeps no state between reads apart from the app, which supplies custom defense names and the
 * feature library. Intermediate results live in the node models of the diagram being read.
 */
public class FlowDiagramReader
{
	private AbstractApp app;

	public FlowDiagramReader(AbstractApp app)
	{
		this.app = app;
	}

	/**
	 * Requires the diagram to contain a node titled "Feature"; findNodeByType returns the first
	 * such node, and a null would fail in findOutPutNodes. The steps must run in this order:
	 * reset, walk the outputs, then read the Feature node's own fields and unconnected outputs.
	 */
	public void readFeatureData(FeatureBehavior behavior, VFlow diagram) {
		VNode featureNode = findNodeByType("Feature", diagram);
		List<VNode> outputs = findOutPutNodes(featureNode);

		// handle clear for values coming out of the feature Node.
		behavior.getFeatureEffects().clear();
		behavior.getAttacks().clear();
		// Resetting the saves to NO_SAVE and nulling the holders before the walk clears anything
		// left by an earlier read, so a node removed from the diagram leaves no trace. Handlers
		// only fill in what they find.
		behavior.getFeatureUsage().getPrimarySave().getSaveDC().setValueOrExpression(SavingThrowDataHolder.NO_SAVE);
		behavior.getFeatureUsage().getSecondarySave().getSaveDC().setValueOrExpression(SavingThrowDataHolder.NO_SAVE);

		behavior.getFeatureUsage().setAttackDataHolder(null);
		behavior.getFeatureUsage().setSpecialAbilities(null);
		behavior.getFeatureUsage().setFeaturesToRun(null);
		behavior.getFeatureUsage().setTemplateDataHolder(null);

		// Each direct child of the Feature node starts its own recursive walk. The Feature node is
		// passed as the first parent, so Description and Log Entry children write to the behavior
		// itself.
		for (VNode node : outputs)
		{
			handleFeatureLeafs(featureNode, node, behavior);
		}

		// Runs after the walk so that its resets for unconnected outputs are applied last and
		// cannot be overwritten by a leaf handler.
		readFeatureNode(featureNode, behavior);
	}

	/**
	 * Walks only the nodes below the Effect node, with the effect passed in as the target. The
	 * Effect node's own fields are not read here. Needs a node titled "Effect" to exist in the
	 * flow.
	 */
	public void readEffectData(FeatureEffect effect, VFlow flow) {
		VNode effectNode = findNodeByType("Effect", flow);
		List<VNode> outputs = findOutPutNodes(effectNode);

		for(VNode node: outputs) {
			handleEffectLeafs(effectNode, node, effect);
		}
	}

	/**
	 * Post-order dispatch on the node title, where parent is the node this one hangs from. A title
	 * that matches no branch, such as an attack damage node, does nothing here; the handler of its
	 * parent reads it instead.
	 */
	private void handleFeatureLeafs(VNode parent, VNode node, FeatureBehavior featureBehavior) {
		List<VNode> outputs = findOutPutNodes(node);

		// Children are handled first because parents consume what children leave in the node
		// models. Operator children fill the operator's child list, Color fills "Color" for Map
		// Template, and Modify Target sets the effect's action value before handleEffectNode
		// checks whether it is an expression.
		for(VNode leaf: outputs) {
			handleFeatureLeafs(node, leaf, featureBehavior);
		}

		// Operator, Value and Dice results go to the parent node's model rather than to a model
		// object. They end up either in a parent operator's child list or under the connector id
		// of the link.
		if(node.getTitle().equals("Operator")) {
			handleOperatorNode(parent, node);
		} else if(node.getTitle().equals("Value") || node.getTitle().equals("Dice")) {
			handleValueNode(parent, node);
		} else if(node.getTitle().equals("Description")) {
			// handle effect or featureBehaviour
			if(parent.getTitle().equals("Effect")){
				// An Effect parent keeps its FeatureEffect in its model under "effect_object", so
				// a Description under an Effect describes that effect and not the feature.
				FeatureEffect effect = (FeatureEffect) getModel(parent).getValue("effect_object");
				handleDescriptionNode(effect, node);
			}
			else {
				handleDescriptionNode(featureBehavior, node);
			}
		} else if(node.getTitle().equals("Log Entry")) {
			if(parent.getTitle().equals("Effect")){
				FeatureEffect effect = (FeatureEffect) getModel(parent).getValue("effect_object");
				handleLogEntryNode(node, effect);
			}
			else {
				handleLogEntryNode(node, featureBehavior);
			}
		} else if(node.getTitle().equals("Color") )
		{
			// Copies the color into the parent's model. The parent, for example a Map Template
			// node, reads it from there when it is handled after this node.
			handleColorNode(node, parent);
		} else if(node.getTitle().equals("Modify Target")) {
			// These branches expect the parent to be an Effect node whose model holds
			// "effect_object". Any other parent gives a null effect.
			FeatureEffect effect = (FeatureEffect) getModel(parent).getValue("effect_object");
			handleModTargetNode(node, effect);
		} else if(node.getTitle().equals("Effect")) {
			// Handled after its own children, so Modify Target, Save Type and the others have
			// already written into the same effect_object. This call then adds the effect to the
			// behavior and resets the outputs left unconnected.
			handleEffectNode(node, featureBehavior);
		} else if(node.getTitle().equals("Save Type")) {
			FeatureEffect effect = (FeatureEffect) getModel(parent).getValue("effect_object");
			handleSaveTypeNodeNode(node, effect);
		} else if(node.getTitle().equals("Save / Attack")) {
			// The Save / Attack, Map Template, Duration and Creature Attack branches always write
			// to the feature behavior, whatever the parent is.
			handleSavingThrowNode(node, featureBehavior);
		} else if(node.getTitle().equals("Map Template")) {
			handleMapTemplateNode(node, featureBehavior);
		} else if(node.getTitle().equals("Duration")) {
			handleDurationNode(node, featureBehavior);
		} else if(node.getTitle().equals("Multiply Effect")) {
			FeatureEffect effect = (FeatureEffect) getModel(parent).getValue("effect_object");
			handleMultNodeNode(node, effect);
		} else if(node.getTitle().equals("Status")) {
			FeatureEffect effect = (FeatureEffect) getModel(parent).getValue("effect_object");
			handleStatusNodeNode(node, effect);
		} else if(node.getTitle().equals("Creature Attack")) {
			handleAttackNode(node, featureBehavior);
		} else if(node.getTitle().equals("Special Ability")) {
			// check for effect or featurebehavior
			if(parent.getTitle().equals("Effect")) {
				FeatureEffect effect = (FeatureEffect) getModel(parent).getValue("effect_object");
				handleSpecialAbilityNode(node,effect);
			}
			else {
				handleSpecialAbilityNode(node,featureBehavior);
			}
		} else if(node.getTitle().equals("Features to run")) {
            // check for effect or featurebehavior
            if(parent.getTitle().equals("Effect")) {
                FeatureEffect effect = (FeatureEffect) getModel(parent).getValue("effect_object");
                handleFeaturesToRunNode(node,effect);
            }
            else {
                handleFeaturesToRunNode(node,featureBehavior);
            }
        } else if (node.getTitle().equals("Execute Script")) {
            FeatureEffect effect = (FeatureEffect) getModel(parent).getValue("effect_object");
            handleScriptNode(node, effect);
        }
	}

	/**
	 * Feature-level variant. A null result from the builder clears the special abilities on the
	 * feature usage.
	 */
	private void handleSpecialAbilityNode(VNode node, FeatureBehavior featureBehavior) {
		SpecialAbilitiesData data = buildSpecialAbilityData(node);
		featureBehavior.getFeatureUsage().setSpecialAbilities(data);
	}

	/**
	 * Effect-level variant of the same node; stores the result on the effect instead of the
	 * feature usage.
	 */
	private void handleSpecialAbilityNode(VNode node, FeatureEffect featureEffect) {
		SpecialAbilitiesData data = buildSpecialAbilityData(node);
        featureEffect.setSpecialAbilities(data);
	}

	/**
	 * Feature-level variant; a null from buildFeaturesToRunData clears the features to run on the
	 * feature usage.
	 */
	private void handleFeaturesToRunNode(VNode node, FeatureBehavior featureBehavior) {
        FeaturesToRunData data = buildFeaturesToRunData(node);
        featureBehavior.getFeatureUsage().setFeaturesToRun(data);
    }

    private void handleFeaturesToRunNode(VNode node, FeatureEffect featureEffect) {
        FeaturesToRunData data = buildFeaturesToRunData(node);
        featureEffect.setFeaturesToRun(data);
    }

	/**
	 * Builds the data from the selections stored in the node model. The Boolean cast accepts null,
	 * which then reaches the setter unchanged.
	 */
	private SpecialAbilitiesData buildSpecialAbilityData(VNode node) {
		SpecialAbilitiesData data = new SpecialAbilitiesData();
		SpecialAbility abilities = (SpecialAbility)getModel(node).getValue("selected_special_abilities_to_run");
		SpecialAbilitiesSettings settings = (SpecialAbilitiesSettings)getModel(node).getValue("selected_special_abilities_settings_to_run");
		data.setRunForRepeatedEffects((Boolean)getModel(node).getValue("special_abilities_to_run_cloned_effect"));
		data.setRunForRepeatedEffects((Boolean)getModel(node).getValue("special_abilities_to_run_cloned_effect"));

		// Both an ability and its settings are needed. If either is missing the result is null, so
		// the caller clears the field instead of storing half a selection.
		if(abilities == null || settings == null) {
			System.out.println("set Special Abilities data to null");
			data = null;
		} else {
			data.setSpecialAbilities(abilities);
			data.setSpecialAbilitiesSettings(settings);
		}

		return data;
	}

	/**
	 * The map keys the features to run to their per-feature settings. The unchecked cast relies on
	 * the node storing that map type under this key.
	 */
	private FeaturesToRunData buildFeaturesToRunData(VNode node) {
        FeaturesToRunData data = new FeaturesToRunData();
        Map<Feature, FeatureToRunSettings> features = (Map<Feature, FeatureToRunSettings>) getModel(node).getValue("selected_features_to_run");

        data.setRunForRepeatedEffects((Boolean)getModel(node).getValue("features_to_run_cloned_effect"));

        // A null or empty map yields null, so a node with nothing selected clears the field on the
        // target.
        if(features == null || features.isEmpty()) {
            data = null;
        } else {
            data.setFeaturesToRun(features);
        }

        return data;
    }

	/**
	 * An empty text box maps to null rather than an empty string. For example, "" gives a null
	 * short description.
	 */
	private void handleDescriptionNode(FeatureBehavior featureBehavior, VNode node) {
		String val = getModel(node).getValueAsString("Description");
		if(val.isEmpty()) {
			val = null;
		}
		featureBehavior.setShortDescription(val);
	}

	/**
	 * Same empty-to-null rule as the behavior variant, applied to the effect's description.
	 */
	private void handleDescriptionNode(FeatureEffect effect, VNode node) {
		String val = getModel(node).getValueAsString("Description");
		if(val.isEmpty()) {
			val = null;
		}
		effect.setDescription(val);
	}

	/**
	 * Replaces the effect's status set with the selection stored in the node.
	 */
	private void handleStatusNodeNode(VNode node, FeatureEffect effect) {
		NodeDataModel dataModel = getModel(node);

		effect.setStatuses((Set<String>) (dataModel.getValue("efffect_status_selected")));

	}

	/**
	 * Builds a new EffectMultiplyingSettings each time rather than editing the existing one.
	 */
	private void handleMultNodeNode(VNode node, FeatureEffect effect) {
		NodeDataModel dataModel = getModel(node);
		EffectMultiplyingSettings multiplyingSettings = new EffectMultiplyingSettings();
		// Double.parseDouble throws NumberFormatException when the field holds text that is not a
		// number. For example, "0.5" gives 0.5 per level.
		multiplyingSettings.setValuePerLevel((Double.parseDouble(dataModel.getValueAsString("effect_mult"))));
		multiplyingSettings.setMultiplierClassName((List<String>) dataModel.getValue("effect_mult_class"));
		multiplyingSettings.setApplyAtLevel((List<String>) (dataModel.getValue("effect_mult_level_selected")));
		multiplyingSettings.setMultApplyType(MultApplyType.getEnum(dataModel.getValueAsString("effect_mult_apply_type")));
		multiplyingSettings.setStackClassLevels((Boolean)dataModel.getValue("effect_mult_stack_levels"));
		multiplyingSettings.setUseFeaturelevel((Boolean)dataModel.getValue("effect_mult_use_feature_level"));

		effect.setEffectMultiplyingSettings(multiplyingSettings);
	}

	/**
	 * Effect-only counterpart of handleFeatureLeafs, with the same children-first order. Every
	 * handler writes to the one effect passed in rather than to an effect_object taken from the
	 * parent.
	 */
	private void handleEffectLeafs(VNode parent, VNode node, FeatureEffect effect) {
		List<VNode> outputs = findOutPutNodes(node);

		for(VNode leaf: outputs) {
			handleEffectLeafs(node, leaf, effect);
		}

		if(node.getTitle().equals("Operator")) {
			handleOperatorNode(parent, node);
		} else if(node.getTitle().equals("Value") || node.getTitle().equals("Dice")) {
			handleValueNode(parent, node);
		} else if(node.getTitle().equals("Modify Target")) {
			handleModTargetNode(node, effect);
		}  else if(node.getTitle().equals("Log Entry")) {
			handleLogEntryNode(node, effect);
		}  else if(node.getTitle().equals("Description")) {
			handleDescriptionNode(effect, node);
		} else if(node.getTitle().equals("Special Ability")) {
			handleSpecialAbilityNode(node, effect);
		} else if(node.getTitle().equals("Features to run")) {
			handleFeaturesToRunNode(node,effect);
		} else if(node.getTitle().equals("Execute Script")) {
			handleScriptNode(node, effect);
		} else if(node.getTitle().equals("Effect")) {
			// A nested Effect node is read with a null behavior, so handleEffectNode sets its
			// fields but adds it to no list.
			handleEffectNode(node, null);
		} else if(node.getTitle().equals("Save Type")) {
			handleSaveTypeNodeNode(node, effect);
		}
	}

	/**
	 * A script with empty text is stored as null, which clears the effect's script.
	 */
	private void handleScriptNode(VNode node, FeatureEffect effect) {
		Script val = (Script) getModel(node).getValue("script_value");

		if(val.getScript().isEmpty()) {
			val = null;
		}

		effect.setScript(val);
	}

	/**
	 * An empty log text maps to null on the effect.
	 */
	private void handleLogEntryNode(VNode node, FeatureEffect effect) {
		String val = getModel(node).getValueAsString("log_entry_text");

		if(val.isEmpty()) {
			val = null;
		}

		effect.setLog(val);
	}

	/**
	 * An empty log text maps to null on the behavior.
	 */
	private void handleLogEntryNode(VNode node, FeatureBehavior behavior) {
		String val = getModel(node).getValueAsString("log_entry_text");

		if(val.isEmpty()) {
			val = null;
		}

		behavior.setLogEntry(val);
	}

	/**
	 * Writes the duration value or expression and its mode as plain strings, without checking
	 * them.
	 */
	private void handleDurationNode(VNode node, FeatureBehavior featureBehavior) {
		featureBehavior.getFeatureUsage().getDuration().setValueOrExpression(getModel(node).getValueAsString("duration_value"));
		featureBehavior.getFeatureUsage().setDurationMode(getModel(node).getValueAsString("duration_type"));
	}

	private void handleColorNode(VNode node, VNode parent) {
		getModel(parent).addPair("Color", getModel(node).getValue("Color"));
	}

	/**
	 * Builds one MapTemplate from the node settings and adds it to the feature usage, together
	 * with how many copies to use.
	 */
	private void handleMapTemplateNode(VNode node, FeatureBehavior featureBehavior) {
		MapTemplate template = new MapTemplate();
		NodeDataModel dataModel = getModel(node);

		// The cast unboxes the stored value, so the node must hold an Integer under this key.
		int count = (int)dataModel.getValue("map_template_count");

		template.setVisible((Boolean) dataModel.getValue("map_template_visible") );
		template.setUseDuration((Boolean) dataModel.getValue("map_template_use_duration") );

		// The color in the node is a JavaFX Color, either set in the node or copied in by a Color
		// child; MapTemplate stores it in AWT form.
		template.setColor(JFXColor.convertToAWT((Color)dataModel.getValue("Color")));

		String mode = dataModel.getValueAsString("map_template_mode");
		Object size = dataModel.getValue("map_template_size");
		Object sizeAddiitonal = dataModel.getValue("map_template_size_additional");

		// Each mode reads size, and for Line and Box the additional size, as a different type. For
		// example, Box with widths of 2 and 4 squares gives the vector (2, 4) and the name
		// "<w>x<h> Box". A mode matching no branch leaves the vector, mode and name unset.
		if(mode.equals("Burst")) {
			ValueWithUnit sizex = (ValueWithUnit) size;
			template.setVector(new Point(sizex.getValueInSquares(), 0));
			template.setMode(MapTemplate.Modes.BURST);
			template.setName(sizex.getRenderedValue() + " " + mode);

		} else if(mode.equals("Line")) {
			ValueWithUnit length = (ValueWithUnit) size;
			template.setVector(new Point(length.getValueInSquares(),0));
			template.setWidth(((ValueWithUnit) sizeAddiitonal).getValueInSquares());
			template.setMode(MapTemplate.Modes.LINE);
			template.setName(length.getRenderedValue() + " " + mode);

		} else if(mode.equals("Cone")) {
			ValueWithUnit radius = (ValueWithUnit) size;
			template.setVector(new Point(radius.getValueInSquares(),0));
			template.setMode(MapTemplate.Modes.CONE);
			template.setName(radius.getRenderedValue() + " " + mode);

		} else if(mode.equals("Box")) {
			ValueWithUnit w = (ValueWithUnit) size;
			ValueWithUnit h = (ValueWithUnit) sizeAddiitonal;
			template.setVector(new Point(w.getValueInSquares(), h.getValueInSquares()));
			template.setMode(MapTemplate.Modes.BOX);
			template.setName(w.getRenderedValue() + "x" + h.getRenderedValue() + " " + mode);

		} else if(mode.equals("Square Blast")) {
			// Square Blast uses the _id of the value directly as the square count on both axes,
			// while Square Burst converts its id with idToSquares.
			SquareBlastValue value = (SquareBlastValue) size;
			int squares = value._id;
			template.setVector(new Point(squares, squares));
			template.setMode(MapTemplate.Modes.SQUARE_BLAST);
			template.setName("Square Blast " + value._id);

		} else if (mode.equals("Square Burst")) {
			int squares =((SquareBurstValue)size).idToSquares();
			template.setVector(new Point(squares, squares));
			template.setMode(MapTemplate.Modes.SQUARE_BURST);
			template.setName("Square Burst " + ((SquareBurstValue)size)._id);
		}

		// readFeatureData nulls the holder before each read, so the first Map Template node
		// creates it and later ones in the same read add to it.
		if(null == featureBehavior.getFeatureUsage().getTemplateDataHolder()) {
			MapTemplateDataHolder dataHolder = new MapTemplateDataHolder();
			featureBehavior.getFeatureUsage().setTemplateDataHolder(dataHolder);
		}

		featureBehavior.getFeatureUsage().getTemplateDataHolder().addTemplate(template, count);
	}

	/**
	 * The save_type field chooses the target. The Attack name fills the attack holder; "Primary"
	 * fills the primary save; any other value fills the secondary save.
	 */
	private void handleSavingThrowNode(VNode node, FeatureBehavior featureBehavior) {
		NodeDataModel dataModel = getModel(node);

		if(dataModel.getValueAsString("save_type").equals(FeatureEffectUseSave.Attack.getName())) {
			// Save / Attack node is a attack
			AttackDataHolder holder = featureBehavior.getFeatureUsage().getAttackDataHolder();

			// readFeatureData nulls the holder first, so a new one is created unless an earlier
			// attack node in the same read already set one. In that case its fields are
			// overwritten.
			if(holder == null) {
				holder = new AttackDataHolder();
			}

			holder.setThrowType(dataModel.getValueAsString("save_selected_attack"));
			holder.getAttackBonus().setValueOrExpression(dataModel.getValueAsString("save_dc_value_property"));
			holder.setResultType(dataModel.getValueAsString("save_result_type"));

			featureBehavior.getFeatureUsage().setAttackDataHolder(holder);
		} else {

			SavingThrowDataHolder data = null;

			if(dataModel.getValueAsString("save_type").equals("Primary")) {
				data = featureBehavior.getFeatureUsage().getPrimarySave();
			} else {
				data = featureBehavior.getFeatureUsage().getSecondarySave();
				// throwdata holder is secondary
			}

			data.getSaveDC().setValueOrExpression(dataModel.getValueAsString("save_dc_value_property"));

			// The save type name is turned into its id through the Rules instance. If that call
			// throws, the stack trace is printed and saveType stays 0.
			byte saveType = 0;

			try {
				saveType = (byte) Rules.getInstance().invokeMethod("Rules.Save.getID", dataModel.getValueAsString("save_throw_type"));
			} catch (Exception e) {
				e.printStackTrace();
			}

			data.setSaveType(saveType);
			data.setSaveResult(dataModel.getValueAsString("save_result_type"));
		}
	}

	/**
	 * Reads an Effect node's settings into the FeatureEffect kept in its model. parent is null
	 * when the node comes from handleEffectLeafs, and then nothing is added to any list.
	 */
	private void handleEffectNode(VNode effectNode, FeatureBehavior parent) {
		FeatureEffect effect = (FeatureEffect) getModel(effectNode).getValue("effect_object");
		effect.setTrigger(FeatureEffectTrigger.getEnum( (getModel(effectNode).getValueAsString("effect_trigger"))));
		effect.setCancelCondition(TriggerCancelCondition.getEnum((getModel(effectNode).getValueAsString("effect_cancel_condition"))));
		effect.setDelayType(TriggerDelayType.getEnum((getModel(effectNode).getValueAsString("effect_delay"))));

		// The contains check stops an effect reached through more than one path from being added
		// twice.
		if(parent != null && !parent.getFeatureEffects().contains(effect)) {
			parent.getFeatureEffects().add(effect);
		}

		// effect_roll is only read when the action value is an expression, which Modify Target has
		// already set. A Boolean true maps to type 3, false to 0, and an Integer is used as
		// stored.
		if(effect.getActionValue().isExpression()) {
			if(getModel(effectNode).getValue("effect_roll") instanceof Boolean ) {
				if( (boolean) getModel(effectNode).getValue("effect_roll")) {
					effect.setRollEachTimeType(3);
				} else {
					effect.setRollEachTimeType(0);
				}
			} else {
				effect.setRollEachTimeType((Integer)getModel(effectNode).getValue("effect_roll"));
			}

			// Rolling each time is on for any type above zero; for example, types 3 and 1 both
			// turn it on, and 0 turns it off.
			effect.setRollEachTime(effect.getRollEachTimeType() > 0 );
		}

		effect.setHealing((Boolean) getModel(effectNode).getValue("effect_positive"));
		effect.setApplyImmediately((Boolean) getModel(effectNode).getValue("effect_apply_immediately"));
		effect.setCancelForTargetIfSaved((Boolean) getModel(effectNode).getValue("effect_cancel_on_save_passed"));
		effect.setApplyOnSavePassed((Boolean) getModel(effectNode).getValue("effect_apply_on_save_passed"));
		effect.setTargetCaster((Boolean) getModel(effectNode).getValue("effect_target_caster"));
		effect.setExcludeCaster((Boolean) getModel(effectNode).getValue("effect_exclude_caster"));

		// Reset the effect values for outputs that have no connection
		for (Connector c : selectEmptyOutputs(effectNode))
		{
			// Connector types match node titles, so each unconnected output resets the field its
			// child node would have set. For example, an open Modify Target output sets the action
			// value to 0.
			if(c.getType().equals("Modify Target")) {
				effect.setModifyTarget("None");
				effect.setModifyType("None");
				effect.setModifyGroup("Inert");
				effect.getActionValue().setValueOrExpression(0);
			} else if(c.getType().equals("Save Type")) {
				effect.setUseSave(FeatureEffectUseSave.None);
			} else if(c.getType().equals("Multiply Effect")) {
				effect.setEffectMultiplyingSettings(null);
			} else if(c.getType().equals("Status")) {
				Set<String> status = new HashSet<String>();
				status.add("None");
				effect.setStatuses(status);
			} else if(c.getType().equals("Log Entry")) {
				effect.setLog(null);
			}
			else if(c.getType().equals("Description")) {
				effect.setDescription(null);
			} else if(c.getType().equals("Execute Script")) {
				effect.setScript(null);
			} else if(c.getType().equals("Special Ability")) {
				effect.setSpecialAbilities(null);
			} else if(c.getType().equals("Features to run")) {
				effect.setFeaturesToRun(null);
            }
		}
	}

	/**
	 * The CreatureAttackDamage object is taken from the node's model and edited in place, then
	 * appended to the attack being built.
	 */
	private void handleAttackDamageNode(VNode node, CreatureAttack parent) {
		CreatureAttackDamage dmg = (CreatureAttackDamage) getModel(node).getValue("attack_damage_object");

		List<String> qualities = (ArrayList<String>) getModel(node).getValue("attack_damage_type");

		// Clearing first means the qualities always mirror the node's current selection and do not
		// pile up across reads.
		dmg.getAttackQualities().clear();

		for(String qual: qualities) {
			dmg.addQuality(qual);
		}

		Dice dice = null;
		try {
			// Text the Dice parser accepts becomes the damage dice and clears the equation. Text
			// it rejects with DiceFormatException is stored as the equation instead.
			dice = new Dice((String) getModel(node).getValue("attack_damage_dice"));
			dmg.setDice(dice);
			dmg.getEquation().setValueOrExpression(null);
		} catch (DiceFormatException e) {
			dmg.getEquation().setValueOrExpression((String) getModel(node).getValue("attack_damage_dice"));
		}
		parent.getDamages().add(dmg);
	}

	/**
	 * Builds a new CreatureAttack from the node's fields and its damage children, then appends it.
	 * Earlier attacks stay because readFeatureData clears the list only once, before the walk.
	 */
	private void handleAttackNode(VNode dmgNode, FeatureBehavior parent) {
		List<CreatureAttack> attacks = parent.getAttacks();
		NodeDataModel dataModel = getModel(dmgNode);

		CreatureAttack attack = new CreatureAttack();
		attack.getToHit().setValueOrExpression(dataModel.getValueAsString("attack_to_hit_val_prop"));
		attack.setName(dataModel.getValueAsString("attack_name_prop"));

		List<String> crits = new ArrayList<String>() {
			{
				add("Max");
				add("x2");
				add("x3");
				add("x4");
				add("x5");
			}
		};

		// Byte.valueOf needs a whole number from -128 to 127 and throws NumberFormatException
		// otherwise.
		attack.setCritMinThreat(Byte.valueOf(dataModel.getValueAsString("attack_crit_threat_prop")));
		// The multiplier is the position in this list, for example "Max" gives 0 and "x3" gives 2.
		// A label not in the list gives -1.
		attack.setCritMultiplier((byte) crits.indexOf(dataModel.getValueAsString("attack_crit_mult_prop")));
		try {
			String none = "None";
			String[] NAMES = (String[]) Rules.getInstance().getFieldValue("Rules.Ability.NAMES");
			byte NONE = (byte) Rules.getInstance().getFieldValue("Rules.Ability.NONE");

			none = (String) Rules.getInstance().invokeMethod("Rules.Ability.getName", NONE);

			// The ability list is the name of NONE followed by the Rules ability names, so index 0
			// means none and index i means ability i - 1. For example, the third ability name sits
			// at index 3 and is stored as 2.
			String[] abilities = new String[NAMES.length+1];

			System.arraycopy(NAMES, 0, abilities, 1, NAMES.length);
			abilities[0] = none;

			List<String> abils = Arrays.asList(abilities);

			byte toHit = (byte) abils.indexOf(dataModel.getValueAsString("attack_to_hit_type_prop"));
			if (toHit == 0) {
				attack.setAbilityToHit(NONE);
			} else {
				attack.setAbilityToHit((byte) (toHit - 1));
			}

			byte toDmg = (byte) abils.indexOf(dataModel.getValueAsString("attack_to_dmg_type_prop"));
			if (toDmg == 0) {
				attack.setAbilityToDamage(NONE);
			} else {
				attack.setAbilityToDamage((byte) (toDmg - 1));
			}


		} catch (Exception e) {
			e.printStackTrace();
		}

		// Defense ids are positions in the built-in names followed by any custom defenses. With 4
		// built-in names, the first custom defense gets id 4.
		String[] customDefenses = app.accessCustomDefense();

		String[] defenses;
		if (null != customDefenses) {
			defenses = new String[AttackOptionsMemory.NAMES.length + customDefenses.length];
			System.arraycopy(AttackOptionsMemory.NAMES, 0, defenses, 0, AttackOptionsMemory.NAMES.length);
			System.arraycopy(customDefenses, 0, defenses, AttackOptionsMemory.NAMES.length, customDefenses.length);
		} else {
			defenses = AttackOptionsMemory.NAMES;
		}

		List<String> def = Arrays.asList(defenses);
		attack.setDefense((byte) def.indexOf(dataModel.getValueAsString("attack_vs_defence_prop")));

		String cascade = dataModel.getValueAsString("attack_type_prop");
		// Only "Single attack", in any case, turns cascading off; every other label turns it on.
		if (cascade.equalsIgnoreCase("Single attack")) {
			// as the attack editor names an attack without secondary attacks
			attack.setAttackCascading(false);
		} else {
			attack.setAttackCascading(true);
		}

		attack.setStyle(CreatureAttackStyleFactory.get(dataModel.getValueAsString("attack_hand_type_prop")));
		// Damages are cleared before the output nodes are read, so each of this node's outputs is
		// treated as a damage node and appended once per connection.
		attack.getDamages().clear();

		List<VNode> outputs = findOutPutNodes(dmgNode);

		for (VNode leaf : outputs)
		{
			handleAttackDamageNode(leaf, attack);
		}

		attacks.add(attack);
	}

	/**
	 * Copies target, type and group as strings. The value may be a number or an expression and
	 * goes into the effect's action value.
	 */
	private void handleModTargetNode(VNode modTargetNode, FeatureEffect effect) {
		NodeDataModel dataModel = getModel(modTargetNode);
		effect.setModifyTarget((dataModel.getValueAsString("mod_target_property")));
		effect.setModifyType((dataModel.getValueAsString("mod_target_type")));
		effect.setModifyGroup((dataModel.getValueAsString("mod_target_group")));

		String value = getModel(modTargetNode).getValueAsString("mod_target_value");

		effect.getActionValue().setValueOrExpression(value);
	}

	/**
	 * Maps the selected save name to its FeatureEffectUseSave constant.
	 */
	private void handleSaveTypeNodeNode(VNode saveTypeNode, FeatureEffect effect) {
		NodeDataModel dataModel = getModel(saveTypeNode);
		effect.setUseSave(FeatureEffectUseSave.getEnum((dataModel.getValueAsString("Save Type"))));
	}

	/**
	 * Joins the results its children already pushed into the child list, with the operator between
	 * them, and wraps the whole in brackets. For example, children "2" and "1d6" with "+" give
	 * "(2+1d6+", and removing the last character gives "(2+1d6)". With no children the result is
	 * "0".
	 */
	private void handleOperatorNode(VNode parent, VNode node) {
		List<String> childs = (ArrayList<String>) getModel(node).getValue("operator_child_result_array_property");
		String operator = getModel(node).getValueAsString("operator_selected_property");

		String handeled = "(";
		if(!childs.isEmpty()) {
			for(String value: childs) {
				handeled += value;
				handeled +=operator;
			}

			// The child list lives in the node model, so it is cleared after use; without this a
			// second read would repeat the old terms.
			childs.clear();
			handeled = handeled.substring(0, handeled.length() -1) +")";
		} else {
			handeled = "0";
		}

		getModel(node).addPair("Value", handeled);

		// A nested operator pushes its bracketed result into the parent operator's list. Because
		// children run first, the list is complete before the parent joins it.
		if(parent.getTitle().equals("Operator")) {
			// add to the parent.
			List<String> pChilds = (ArrayList<String>) getModel(parent).getValue("operator_child_result_array_property");
			pChilds.add(handeled);
		} else {
			// For any other parent the result is stored in the parent's model under the local id
			// of each connector linking the two nodes.
			for(Connection connection: getConnection(parent, node)) {
				getModel(parent).addPair(connection.getSender().getLocalId(), handeled);
			}

		}
	}

	/**
	 * Value and Dice nodes pass their text unchanged, either into a parent operator's child list
	 * or under the connecting connector's id in the parent model.
	 */
	private void handleValueNode(VNode parent, VNode node) {
		String val = getModel(node).getValueAsString("Value");
		if(parent.getTitle().equals("Operator")) {
			List<Object> pChilds = (ArrayList<Object>) getModel(parent).getValue("operator_child_result_array_property");
			pChilds.add(val);
		} else {
			for(Connection connection: getConnection(parent, node)) {
				getModel(parent).addPair(connection.getSender().getLocalId(), val);
			}
		}

	}

	/**
	 * Reads the Feature node's own fields. It must run after the walk, because its resets for
	 * unconnected outputs are meant to win.
	 */
	private void readFeatureNode(VNode node, FeatureBehavior behavior) {
		NodeDataModel dataModel = getModel(node);

		try {
			behavior.setFeature(app.accessFeatureBehaviorLibrary().buildFeatureByType(dataModel.getValueAsString("feature_type_property")));
		} catch (IllegalAccessException | ClassNotFoundException | InstantiationException e) {
		}

		String name = dataModel.getValueAsString("feature_name");

		behavior.setName(name);
		// Integer.valueOf and Byte.valueOf throw NumberFormatException for non-numeric cost or
		// level text; the level must also fit in a byte.
		behavior.getFeature().setCost(Integer.valueOf(dataModel.getValueAsString("feature_cost")));
		behavior.getFeature().setLevel(Byte.valueOf(dataModel.getValueAsString("feature_level")));

		boolean uaw = false;

		// String.valueOf accepts a stored Boolean, text or number. "true" in any case or "1" turns
		// the action word on, and anything else, including null, turns it off.
		String useActionWord = String.valueOf(dataModel.getValue("feature_use_action_word"));
		if (useActionWord.equalsIgnoreCase("true") || useActionWord.equals("1")) {
			uaw = true;
		}

		behavior.getFeatureUsage().setUseActionWord(uaw);
		behavior.getFeatureUsage().setActionWord(dataModel.getValueAsString("feature_action_word"));
		behavior.setGroup(dataModel.getValueAsString("feature_publisher"));

		// Unconnected outputs reset their values. Clearing effects here is harmless because an
		// open Effect output means the walk added no effect.
		for (Connector c : selectEmptyOutputs(node))
		{
			if(c.getType().equals("Effect")) {
				// Subnodes of the Effect Node is already handled
				// need to reset the Feature Behavior Effect list
				behavior.getFeatureEffects().clear();
			} else if(c.getType().equals("Save / Attack")) {
				behavior.getFeatureUsage().getPrimarySave().getSaveDC().setValueOrExpression(SavingThrowDataHolder.NO_SAVE);
				behavior.getFeatureUsage().getSecondarySave().getSaveDC().setValueOrExpression(SavingThrowDataHolder.NO_SAVE);
			} else if(c.getType().equals("Duration")) {
				behavior.getFeatureUsage().getDuration().setValueOrExpression(FeatureUsage.NO_DURATION);
				behavior.getFeatureUsage().setDurationMode("instant");
			} else if(c.getType().equals("Map Template")) {
				behavior.getFeatureUsage().setTemplateDataHolder(null);
			} else if(c.getType().equals("Creature Attack")) {
				behavior.getAttacks().clear();
			} else if(c.getType().equals("Log Entry")) {
				behavior.setLogEntry(null);
			} else if(c.getType().equals("Description")) {
				behavior.setShortDescription(null);
			} else if(c.getType().equals("Special Ability")) {
				behavior.getFeatureUsage().setSpecialAbilities(null);
			} else if(c.getType().equals("Features to run")) {
                behavior.getFeatureUsage().setFeaturesToRun(null);
            }
		}
	}

	/**
	 * Gathers every connection from any output of parent to any input of child. The connection set
	 * is looked up by the child input's type.
	 */
	private Collection<Connection> getConnection(VNode parent, VNode child)
	{
		List<Connection> connection = new ArrayList<Connection>();

		for (Connector connectorParent : parent.getOutputs())
		{
			for (Connector connectorChild : child.getInputs())
			{
				connection.addAll(parent.getFlow().getConnections(connectorChild.getType())
					.getAll(connectorParent, connectorChild));
			}
		}
		return connection;
	}

	/**
	 * Collects the sender connector of every connection on the node's outputs, then returns each
	 * of the node's connectors that is not among them. Inputs are included, and callers only act
	 * on the types they match.
	 */
	private List<Connector> selectEmptyOutputs(VNode node)
	{
		List<Connector> childs = new ArrayList<Connector>();

		for (Connector c : node.getOutputs())
		{
			Connections connections = c.getNode().getFlow().getConnections(c.getType());
			for (Connection connection : connections.getAllWith(c))
			{
				childs.add(connection.getSender());
			}
		}

		List<Connector> result = new ArrayList<Connector>();

		for (Connector c : node.getConnectors())
		{
			if (!childs.contains(c))
				result.add(c);
		}

		return result;
	}

	private List<Pair<Connector, Connector>> getConnectedPairs(List<Connector> connectors)
	{
		List<Pair<Connector, Connector>> childs = new ArrayList<Pair<Connector, Connector>>();

		for (Connector c : connectors)
		{
			Connections connections = c.getNode().getFlow().getConnections(c.getType());
			for (Connection connection : connections.getAllWith(c))
			{
				childs.add(new Pair<Connector, Connector>(connection.getSender(), connection.getReceiver()));
			}
		}

		return childs;
	}

	/**
	 * Lists the node on the receiving end of each connection on each output. A node reached
	 * through two connections appears twice and is therefore handled twice.
	 */
	private List<VNode> findOutPutNodes(VNode node) {
		return node.getOutputs().stream()
			.flatMap(o -> node.getFlow().getConnections(o.getType()).getAllWith(o).stream())
			.map(conn -> conn.getReceiver().getNode())
			.collect(Collectors.toList());

	}

	/**
	 * Each node's value object holds its NodeDataModel, the key-value store shared by the node
	 * editors and this reader.
	 */
	private NodeDataModel getModel(VNode node) {
		return (NodeDataModel) node.getValueObject().getValue();
	}

	/**
	 * Returns the first node with an exactly matching title, or null when there is none.
	 */
	private VNode findNodeByType(String type, VFlow flow) {
		for (VNode node : flow.getModel().getNodes())
		{

			if (node.getTitle().equals(type))
			{
				return node;
			}
		}
		return null;
	}
}
