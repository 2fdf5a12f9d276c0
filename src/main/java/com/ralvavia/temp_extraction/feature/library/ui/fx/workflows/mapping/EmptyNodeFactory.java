/*
 * Builds fresh workflow nodes with default data, keyed by the same type strings that output
 * connectors report. Each node's value object holds a NodeDataModel, and each output connector
 * gets a click listener. A click creates a matching node at the pointer and connects it, so users
 * can keep extending the graph from new nodes.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.model.NodeDataModel;
import com.ralvavia.temp_extraction.plugin.feature.model.EffectMultiplyingSettings;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectUseSave;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeaturesToRunData;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.SavingThrowDataHolder;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.SpecialAbilitiesData;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.attack.CreatureAttack;
import com.calsatro.d20.common.creature.attack.CreatureAttackDamage;
import com.calsatro.d20.common.map.template.MapTemplate;

import eu.mihosoft.vrl.workflow.Connector;
import eu.mihosoft.vrl.workflow.DefaultValueObject;
import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.ValueObject;

import java.util.HashSet;
import java.util.Set;

import javafx.scene.input.MouseEvent;

public class EmptyNodeFactory
{
	private AbstractApp app;
	private VFlow flow;

	public EmptyNodeFactory(AbstractApp app, VFlow flow)
	{
		this.app = app;
		this.flow = flow;
	}

	/**
	 * Each case pairs a connector type with a NodeDataModelFactory builder and default data from
	 * the app's libraries or new model objects. A type that matches no case leaves node null, and
	 * the caller gets null back.
	 */
	public VNode getNode(String type)
	{
		VNode node = null;
		switch(type)
		{

			case "Effect":
				node = createNode(NodeDataModelFactory.effectDataModel(app.accessFeatureBehaviorLibrary().buildDefaultEffect(), app));
				break;
			case "Map Template":
				node = createNode(NodeDataModelFactory.mapTemplateDataModel(new MapTemplate(), 1, app));
				break;
			case "Modify Target":
				node = createNode(NodeDataModelFactory.modifyTargetDataModel(app.accessFeatureBehaviorLibrary().buildDefaultEffect(), app));
				break;
			case "Execute Script":
				node = createNode(NodeDataModelFactory.scriptDataModel(app.accessScriptLibrary().buildDefaultValidScript(), app));
				break;
			case "Save Type":
				node = createNode(NodeDataModelFactory.effectSaveTypeDataModel(FeatureEffectUseSave.None.getName(), app));
				break;
			case "Status":
				// The status node starts with a set holding only "None"; FlowDiagramWriter treats
				// a status set containing "None" as having no statuses.
				Set statuses = new HashSet();
				statuses.add("None");
				node = createNode(NodeDataModelFactory.effectStatusDataModel(statuses, app));
				break;
			case "Duration":
				node = createNode(NodeDataModelFactory.durationDataModel(app.accessFeatureBehaviorLibrary().buildDefaultUsage()));
				break;
			case "Special Ability":
				node = createNode(NodeDataModelFactory.specialAbilitiesDataModel(new SpecialAbilitiesData(), app));
				break;
			case "Features to run":
				node = createNode(NodeDataModelFactory.featuresToRunDataModel(new FeaturesToRunData(), app));
				break;
			case "Save / Attack":
				// A new Save / Attack node has an empty saving-throw holder, no attack data, and
				// the Primary save label.
				node = createNode(NodeDataModelFactory.featureSavingThrowDataModel(new SavingThrowDataHolder(),null, app, FeatureEffectUseSave.Primary.getName()));
				break;
			case "Multiply Effect":
				node = createNode(NodeDataModelFactory.effectMultDataModel(new EffectMultiplyingSettings(), app));
				break;
			case "Creature Attack":
				node = createNode(NodeDataModelFactory.attackDataModel(new CreatureAttack(), app));
				break;
			case "Attack damage":
				node = createNode(NodeDataModelFactory.attackDamageDataModel(new CreatureAttackDamage(), app));
				break;
			case "Log Entry":
				node = createNode(NodeDataModelFactory.logEntryDataModel("log text"));
				break;
			case "Description":
				node = createNode(NodeDataModelFactory.descriptionDataModel("description"));
				break;
			case "Operator":
				node = createNode(new NodeDataModel("Operator"));
				break;
			case "Value":
				node = createNode(NodeDataModelFactory.valueDataModel("", app));
				break;
			// "Dice" and "Color" fall through together, and both get an empty data model tagged
			// with the type name.
			case "Dice":
			case "Color":
				node = createEmptyNode(type);
				break;
		}
		return node;
	}

	private VNode createEmptyNode(String type)
	{
		return createNode(NodeDataModelFactory.emptyDataModel(type));
	}

	/**
	 * The data model is wrapped in a DefaultValueObject because the flow creates nodes from value
	 * objects. Click listeners are added right away, so every node made here can grow children.
	 */
	private VNode createNode(NodeDataModel dataModel)
	{
		ValueObject valueObject = new DefaultValueObject();
		valueObject.setValue(dataModel);
		VNode node = flow.newNode(valueObject);
		initConnectors(node);
		return node;
	}

	private void initConnectors(VNode node)
	{
		// One extra factory sharing the same app and flow serves all the output connectors of this
		// node. Nodes it creates get their own listeners in turn.
		EmptyNodeFactory emptyNodeFactory = new EmptyNodeFactory(app, flow);
		for(Connector connector:node.getOutputs())
		{
			connector.addClickEventListener(event->{
				VNode newNode = emptyNodeFactory.getNode(connector.getType());
				newNode.setX(((MouseEvent) event.getEvent()).getSceneX());
				newNode.setY(((MouseEvent) event.getEvent()).getSceneY());
				// The new node is expected to have an input connector named by the same type
				// string as the clicked output. The two are linked by flow.connect.
				Connector newCon = newNode.getConnector(connector.getType());
				flow.connect(connector, newCon);
			});
		}
	}

}
