/*
 * Turns a stored feature behavior, or a single effect, into a graph of connected nodes in the
 * given VFlow. A feature becomes a root node, and each piece of its usage, attacks, text and
 * effects is added as a child node. Each child is linked from a feature output connector to the
 * child connector with the same type string. Every node made here shares one click handler: a
 * right-click on an output records its type in contextHelp, and any other click adds a default
 * node from EmptyNodeFactory at the pointer.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.model.NodeDataModel;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectUseSave;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeatureUsage;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.MapTemplateCount;
import com.evrenix.jfx.JFXColor;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.attack.CreatureAttack;
import com.calsatro.d20.common.creature.attack.CreatureAttackDamage;

import eu.mihosoft.vrl.workflow.Connector;
import eu.mihosoft.vrl.workflow.DefaultValueObject;
import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.ValueObject;

import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;

public class FlowDiagramWriter
{

	private final AbstractApp abstractApp;
	private final VFlow flow;
	/**
	 * Holds the type of the output connector right-clicked most recently, and stays empty until
	 * the first such click. It is read through getContextHelp.
	 */
	private String contextHelp = "";


	public FlowDiagramWriter(AbstractApp abstractApp, VFlow flow)
	{
		this.flow = flow;
		this.abstractApp = abstractApp;

	}

	public String getContextHelp()
	{
		return contextHelp;
	}

	/**
	 * Child groups are added in a fixed order: map templates, duration, saving throws, attack
	 * save, creature attacks, log, description, then effects. That order decides the order in
	 * which nodes are created in the flow.
	 */
	public void writeFeatureToFlow(FeatureBehavior behavior)
	{
		VNode feature = createNode(NodeDataModelFactory.buildFeatureDataModel(behavior, abstractApp));
		mapTemplateNode(behavior, feature);
		effectsDuration(behavior, feature);
		featureSavingThrow(behavior, feature);
		featureSaveAttack(behavior, feature);
		creatureAttack(behavior, feature);
		writeLogEntry(behavior, feature);
		writeDescription(behavior, feature);
		featureEffects(behavior, feature);

	}

	private void writeLogEntry(FeatureBehavior behavior, VNode feature)
	{
		// Both null and empty log text skip the node, so blank text never makes a node.
		if(behavior.getLogEntry() != null && !behavior.getLogEntry().isEmpty())
		{
			VNode logNode = createNode(NodeDataModelFactory.logEntryDataModel(behavior.getLogEntry()));
			flow.connect(feature.getConnector("Log Entry"), logNode.getConnector("Log Entry"));
		}

	}

	private void writeDescription(FeatureBehavior behavior, VNode feature)
	{
		if(behavior.getShortDescription() != null && !behavior.getShortDescription().isEmpty())
		{
			VNode logNode = createNode(NodeDataModelFactory.descriptionDataModel(behavior.getShortDescription()));
			flow.connect(feature.getConnector("Description"), logNode.getConnector("Description"));
		}
	}

	private void featuresToRun(FeatureEffect effect, VNode effectNode)
	{
		if(effect.getFeaturesToRun() != null)
		{

			VNode featuresNode = createNode(NodeDataModelFactory.featuresToRunDataModel(effect.getFeaturesToRun(), abstractApp));
			if(effectNode != null)
			{
				flow.connect(effectNode.getConnector("Features to run"), featuresNode.getConnector("Features to run"));
			}
		}


	}

	private void specialAbilties(FeatureEffect effect, VNode effectNode)
	{
		if(effect.getSpecialAbilities() != null)
		{
			VNode saNode = createNode(NodeDataModelFactory.specialAbilitiesDataModel(effect.getSpecialAbilities(), abstractApp));
			if(effectNode != null)
			{
				flow.connect(effectNode.getConnector("Special Ability"), saNode.getConnector("Special Ability"));
			}
		}
	}

	private void creatureAttack(FeatureBehavior behavior, VNode feature)
	{
		// Each attack gets its own node linked to the feature. The linking is skipped when feature
		// is null, though the node is still created.
		if(!behavior.getAttacks().isEmpty())
		{
			for(CreatureAttack attack : behavior.getAttacks())
			{
				VNode attackNode = createNode(NodeDataModelFactory.attackDataModel(attack, abstractApp));
				if(feature != null)
				{
					flow.connect(feature.getConnector("Creature Attack"), attackNode.getConnector("Creature Attack"));
				}
				// Damage nodes hang from the attack node's damage list connector rather than from
				// the feature. So an attack with two damages yields three nodes.
				for(CreatureAttackDamage damage : attack.getDamages())
				{
					VNode dmgNode = createNode(NodeDataModelFactory.attackDamageDataModel(damage, abstractApp));
					flow.connect(attackNode.getConnector("attack_dmg_lis_prop"), dmgNode.getConnector("Attack damage"));
				}

			}
		}

	}

	/**
	 * A null feature means the effect node becomes a root with no incoming link. Its own child
	 * nodes are still attached.
	 */
	public void writeEffectToFlow(FeatureEffect effect)
	{
		writeEffect(null, effect);
	}


	private void featureSavingThrow(FeatureBehavior behavior, VNode feature)
	{
		// Primary and secondary saves are checked separately, and both connect to the same "Save /
		// Attack" output. So a feature with both saves shows two save nodes side by side.
		if(behavior.getFeatureUsage().hasSavingThrow())
		{
			if(behavior.getFeatureUsage().getPrimarySave().hasSavingThrow())
			{
				VNode primary = createNode(NodeDataModelFactory.featureSavingThrowDataModel(behavior.getFeatureUsage().getPrimarySave(), null, abstractApp, FeatureEffectUseSave.Primary.getName()));
				flow.connect(feature.getConnector("Save / Attack"), primary.getConnector("Save / Attack"));

				// The DC may be a number or an expression; String.valueOf turns either into the
				// text of a Value node. For example, a DC of 15 becomes "15".
				VNode dc = createNode(NodeDataModelFactory.valueDataModel(String.valueOf(behavior.getFeatureUsage().getPrimarySave().getSaveDC().getValueOrExpression()), abstractApp));
				flow.connect(primary.getConnector("save_dc_value_property"), dc.getConnector("Value"));
			}
			if(behavior.getFeatureUsage().getSecondarySave().hasSavingThrow())
			{
				VNode secondary = createNode(NodeDataModelFactory.featureSavingThrowDataModel(behavior.getFeatureUsage().getSecondarySave(), null, abstractApp, FeatureEffectUseSave.Secondary.getName()));
				flow.connect(feature.getConnector("Save / Attack"), secondary.getConnector("Save / Attack"));

				VNode dc = createNode(NodeDataModelFactory.valueDataModel(String.valueOf(behavior.getFeatureUsage().getSecondarySave().getSaveDC().getValueOrExpression()), abstractApp));
				flow.connect(secondary.getConnector("save_dc_value_property"), dc.getConnector("Value"));

			}

		}

	}

	private void featureSaveAttack(FeatureBehavior behavior, VNode feature)
	{
		if(behavior.getFeatureUsage().getAttackDataHolder() != null)
		{
			// The attack holder goes in the second argument with no saving throw, labelled Attack.
			// Its attack bonus then fills the same DC value connector that saves use.
			VNode primary = createNode(NodeDataModelFactory.featureSavingThrowDataModel(null, behavior.getFeatureUsage().getAttackDataHolder(), abstractApp, FeatureEffectUseSave.Attack.getName()));
			flow.connect(feature.getConnector("Save / Attack"), primary.getConnector("Save / Attack"));

			VNode dc = createNode(NodeDataModelFactory.valueDataModel(String.valueOf(behavior.getFeatureUsage().getAttackDataHolder().getAttackBonus().getValueOrExpression()), abstractApp));
			flow.connect(primary.getConnector("save_dc_value_property"), dc.getConnector("Value"));

		}
	}

	private void featureEffects(FeatureBehavior behavior, VNode feature)
	{

		for(FeatureEffect effect : behavior.getFeatureEffects())
		{
			writeEffect(feature, effect);
		}
	}



	private void writeEffect(VNode feature, FeatureEffect effect)
	{
		// The effect node is always created. It is linked to the feature only when one is given,
		// which is not the case for writeEffectToFlow.
		VNode effectNode = createNode(NodeDataModelFactory.effectDataModel(effect, abstractApp));
		if(feature != null)
		{
			flow.connect(feature.getConnector("Effect"), effectNode.getConnector("Effect"));
		}
		// A script node needs both a script object and non-empty script text.
		if(effect.getScript() != null && !effect.getScript().getScript().isEmpty())
		{
			VNode logNode = createNode(NodeDataModelFactory.scriptDataModel(effect.getScript(), abstractApp));
			flow.connect(effectNode.getConnector("Execute Script"), logNode.getConnector("Execute Script"));
		}
		if(effect.getFeaturesToRun() != null && !effect.getFeaturesToRun().getFeaturesToRun().isEmpty())
		{
			VNode torunNode = createNode(NodeDataModelFactory.featuresToRunDataModel(effect.getFeaturesToRun(), abstractApp));
			flow.connect(effectNode.getConnector("Features to run"), torunNode.getConnector("Features to run"));
		}
		if(effect.getSpecialAbilities() != null)
		{
			VNode saNode = createNode(NodeDataModelFactory.specialAbilitiesDataModel(effect.getSpecialAbilities(), abstractApp));
			flow.connect(effectNode.getConnector("Special Ability"), saNode.getConnector("Special Ability"));
		}
		// A save-type node appears only for effects that use a save other than None.
		if(!effect.getUseSave().equals(FeatureEffectUseSave.None))
		{
			VNode effectSave = createNode(NodeDataModelFactory.effectSaveTypeDataModel(effect.getUseSave().getName(), abstractApp));
			flow.connect(effectNode.getConnector("Save Type"), effectSave.getConnector("Save Type"));
		}
		if(effect.getModifyTarget() != null)
		{
			VNode modTarget = createNode(NodeDataModelFactory.modifyTargetDataModel(effect, abstractApp));
			flow.connect(effectNode.getConnector("Modify Target"), modTarget.getConnector("Modify Target"));
			// The action value supplies the modify-target amount. It is shown as a Value node hung
			// from the modify-target node, not from the effect.
			String value = String.valueOf(effect.getActionValue().getValueOrExpression());
			VNode modValue = createNode(NodeDataModelFactory.valueDataModel(value, abstractApp));
			flow.connect(modTarget.getConnector("mod_target_value"), modValue.getConnector("Value"));
		}
		if(effect.isMultipleEffect())
		{
			VNode effectMult = createNode(NodeDataModelFactory.effectMultDataModel(effect.getEffectMultiplyingSettings(), abstractApp));
			flow.connect(effectNode.getConnector("Multiply Effect"), effectMult.getConnector("Multiply Effect"));
		}
		// A status set that contains "None" anywhere gets no status node, even if other statuses
		// are also in it.
		if(effect.getStatuses() != null && !effect.getStatuses().isEmpty() && !effect.getStatuses().contains("None"))
		{
			VNode stausNode = createNode(NodeDataModelFactory.effectStatusDataModel(effect.getStatuses(), abstractApp));
			flow.connect(effectNode.getConnector("Status"), stausNode.getConnector("Status"));
		}
		if(effect.getLog() != null && !effect.getLog().isEmpty())
		{
			VNode logNode = createNode(NodeDataModelFactory.logEntryDataModel(effect.getLog()));
			flow.connect(effectNode.getConnector("Log Entry"), logNode.getConnector("Log Entry"));
		}
		if(effect.getDescription() != null && !effect.getDescription().isEmpty())
		{
			VNode descrNode = createNode(NodeDataModelFactory.descriptionDataModel(effect.getDescription()));
			flow.connect(effectNode.getConnector("Description"), descrNode.getConnector("Description"));
		}
	}


	private void effectsDuration(FeatureBehavior behavior, VNode feature)
	{
		// Instant usages get no duration node. Otherwise the duration node is built from the whole
		// feature usage.
		if(!behavior.getFeatureUsage().isInstant())
		{
			VNode duration = createNode(NodeDataModelFactory.durationDataModel(behavior.getFeatureUsage()));
			// The Value child is skipped only when the duration equals FeatureUsage.NO_DURATION as
			// an Integer. A duration held as an expression never equals it, so it always gets a
			// Value node.
			if(!behavior.getFeatureUsage().getDuration().getValueOrExpression().equals(new Integer(FeatureUsage.NO_DURATION)))
			{
				VNode valueNode = createNode(NodeDataModelFactory.valueDataModel(String.valueOf(behavior.getFeatureUsage().getDuration().getValueOrExpression()), abstractApp));
				flow.connect(duration.getConnector("duration_value"), valueNode.getConnector("Value"));
			}
			// The duration node is linked to the feature only after any value child has been
			// attached.
			flow.connect(feature.getConnector("Duration"), duration.getConnector("Duration"));
		}
	}

	private void mapTemplateNode(FeatureBehavior behavior, VNode feature)
	{
		if(behavior.getFeatureUsage().isTemplate())
		{
			for(MapTemplateCount template : behavior.getFeatureUsage().getTemplateDataHolder().getTemplates())
			{
				// Each template count gets one node carrying the template and its count, so two
				// templates give two nodes on the same "Map Template" output.
				VNode mapTmplate = createNode(NodeDataModelFactory.mapTemplateDataModel(template.getMapTemplate(), template.getCount(), abstractApp));
				flow.connect(feature.getConnector("Map Template"), mapTmplate.getConnector("Map Template"));
				// The template's AWT colour is converted to a JavaFX colour for its own Color
				// node, which is linked below the template node.
				VNode color = createNode(NodeDataModelFactory.colorDataModel(JFXColor.convertFromAWT(template.getMapTemplate().getColor())));
				flow.connect(mapTmplate.getConnector("Color"), color.getConnector("Color"));
			}
		}
	}

	/**
	 * Works the same way as EmptyNodeFactory's node creation, except that the listeners added here
	 * also handle right-clicks for context help.
	 */
	private VNode createNode(NodeDataModel dataModel)
	{
		VNode node = null;
		ValueObject valueObject = new DefaultValueObject();
		valueObject.setValue(dataModel);
		node = flow.newNode(valueObject);
		initConnectors(node);
		return node;
	}

	private void initConnectors(VNode node)
	{
		EmptyNodeFactory emptyNodeFactory = new EmptyNodeFactory(abstractApp, flow);
		for(Connector connector : node.getOutputs())
		{
			// The listener reads the button from the underlying MouseEvent. Nodes added through
			// these clicks come from EmptyNodeFactory, whose own listeners do not update
			// contextHelp.
			connector.addClickEventListener(event->{
				MouseEvent me = (MouseEvent) event.getEvent();
				// right click shows help for the connector type instead of adding a node
				if(me.getButton().equals(MouseButton.SECONDARY))
				{
					contextHelp = connector.getType();
				}
				else
				{
					// Any button other than secondary, such as primary or middle, adds a default
					// node at the click's scene coordinates. It is linked through the input
					// connector with the same type name.
					VNode newNode = emptyNodeFactory.getNode(connector.getType());
					newNode.setX(me.getSceneX());
					newNode.setY(me.getSceneY());
					Connector newCon = newNode.getConnector(connector.getType());
					flow.connect(connector, newCon);
				}
			});
		}
	}


}
