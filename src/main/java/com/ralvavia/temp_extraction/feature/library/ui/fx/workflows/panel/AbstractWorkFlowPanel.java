/*
 * Shows a feature or effect as a node diagram on a zoomable canvas. The constructor creates the
 * flow so that other views can bind to it before anything is drawn. build then puts the canvas
 * together, registers a skin for each node type, lets the subclass fill the flow through
 * loadDiagram, and lays the nodes out. The skins must be registered before loadDiagram runs,
 * because the flow uses those skin factories to draw the nodes it receives.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins.AttackDamageNodeSkin;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins.ColorNodeSkin;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins.DescriptionNodeSkin;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins.DiceNodeSkin;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins.DurationNodeSkin;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins.EffectCreatureStatusNodeSkin;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins.EffectMultNodeSkin;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins.EffectNodeSkin;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins.EmbeddedAttackNodeSkin;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins.FXNodeDataModelSkinFactory;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins.FeatureNodeSkin;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins.FeatureSavingThrowNodeSkin;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins.FeaturesToRunNodeSkin;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins.LogEntryNodeSkin;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins.MapTemplateNodeSkin;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins.ModTargetNodeSkin;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins.OperatorNodeSkin;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins.SaveTypeNodeSkin;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins.ScriptNodeSkin;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins.SpecialAbilityNodeSkin;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins.ValueNodeSkin;
import com.calsatro.d20.common.AbstractApp;

import eu.mihosoft.vrl.workflow.FlowFactory;
import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.fx.ScalableContentPane;
import eu.mihosoft.vrl.workflow.incubating.LayoutGeneratorNaive;

import javafx.scene.Node;
import javafx.scene.layout.Pane;

/**
 * The diagram area of a feature or effect editor. The flow exists from construction, so the
 * instruments panel can be bound to it; the diagram is drawn into it by loadDiagram when the panel
 * is built.
 */
public abstract class AbstractWorkFlowPanel {

    /**
     * The application handed in by the caller; this class only stores it for subclasses to use.
     */
    protected AbstractApp app;
    /**
     * Created once per panel and never replaced, so anything bound to it through getFlow stays
     * valid across build calls.
     */
    protected VFlow flow;

    /**
     * The flow is made visible at once, before any skin factory is attached; the skins come only
     * in build.
     */
    public AbstractWorkFlowPanel(AbstractApp app) {
        this.app = app;
        this.flow = FlowFactory.newFlow();
        this.flow.setVisible(true);
    }

    /**
     * Callable before build; the flow is empty until build has run loadDiagram.
     */
    public VFlow getFlow() {
        return flow;
    }

    /**
     * Writes the edited object into the flow.
     */
    protected abstract void loadDiagram();

    /**
     * Each call makes a new canvas and a new skin factory, and runs loadDiagram and the layout
     * again on the same flow, so it is meant to be called once per panel.
     */
    public Node build() {
        ScalableContentPane canvas = new ScalableContentPane();
        // The style class gives the canvas its diagram background from the application's
        // stylesheet.
        canvas.getStyleClass().add("vflow-background");

        // Node skins are added to this plain Pane, which the scalable canvas zooms and pans as one
        // piece of content.
        Pane root = new Pane();
        canvas.setContent(root);

        // The factory gets the root pane so that the skins it makes are drawn into this canvas.
        FXNodeDataModelSkinFactory skinFactory = new FXNodeDataModelSkinFactory(root);
        registerSkins(skinFactory);
        // Attaching the factory before loadDiagram is what gives the nodes added next a visible
        // skin.
        flow.setSkinFactories(skinFactory);

        // Subclasses fill the flow here; before this call the flow holds no nodes of the edited
        // object.
        loadDiagram();
        // The writers add nodes without positions: lay them out from the connections.
        LayoutGeneratorNaive layout = new LayoutGeneratorNaive();
        // The layout works on the flow's model, which loadDiagram has just filled, so it must run
        // after that call.
        layout.setWorkflow(flow.getModel());
        layout.generateLayout();
        // The scalable wrapper is returned, not the inner pane, so the caller's view keeps zoom
        // and pan.
        return canvas;
    }

    /**
     * Node types as written by NodeDataModelFactory and EmptyNodeFactory.
     */
    private static void registerSkins(FXNodeDataModelSkinFactory skinFactory) {
        // The keys must match the node titles written by the factories exactly, case and spacing
        // included; a node whose title has no entry here gets no skin from this factory.
        skinFactory.addSkinClassForDataModel("Feature", FeatureNodeSkin.class);
        skinFactory.addSkinClassForDataModel("Effect", EffectNodeSkin.class);
        skinFactory.addSkinClassForDataModel("Map Template", MapTemplateNodeSkin.class);
        skinFactory.addSkinClassForDataModel("Modify Target", ModTargetNodeSkin.class);
        skinFactory.addSkinClassForDataModel("Execute Script", ScriptNodeSkin.class);
        skinFactory.addSkinClassForDataModel("Save Type", SaveTypeNodeSkin.class);
        skinFactory.addSkinClassForDataModel("Status", EffectCreatureStatusNodeSkin.class);
        skinFactory.addSkinClassForDataModel("Duration", DurationNodeSkin.class);
        skinFactory.addSkinClassForDataModel("Special Ability", SpecialAbilityNodeSkin.class);
        skinFactory.addSkinClassForDataModel("Features to run", FeaturesToRunNodeSkin.class);
        skinFactory.addSkinClassForDataModel("Save / Attack", FeatureSavingThrowNodeSkin.class);
        skinFactory.addSkinClassForDataModel("Multiply Effect", EffectMultNodeSkin.class);
        skinFactory.addSkinClassForDataModel("Creature Attack", EmbeddedAttackNodeSkin.class);
        skinFactory.addSkinClassForDataModel("Attack damage", AttackDamageNodeSkin.class);
        skinFactory.addSkinClassForDataModel("Log Entry", LogEntryNodeSkin.class);
        skinFactory.addSkinClassForDataModel("Description", DescriptionNodeSkin.class);
        skinFactory.addSkinClassForDataModel("Operator", OperatorNodeSkin.class);
        skinFactory.addSkinClassForDataModel("Value", ValueNodeSkin.class);
        skinFactory.addSkinClassForDataModel("Dice", DiceNodeSkin.class);
        skinFactory.addSkinClassForDataModel("Color", ColorNodeSkin.class);
    }
}
