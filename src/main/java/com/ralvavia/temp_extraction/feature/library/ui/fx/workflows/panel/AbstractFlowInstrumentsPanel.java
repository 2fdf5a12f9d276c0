/*
 * Base class of the tool strip beside a feature diagram. The constructor creates a
 * FlowDiagramReader and an EmptyNodeFactory for the given flow. mainTools and utilTools build
 * titled groups of buttons, each asking the node factory for a node of its type and moving it to a
 * fixed start point. Subclasses supply the layout in build and the read-back of the flow in
 * saveLogic.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping.EmptyNodeFactory;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping.FlowDiagramReader;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.AbstractApp;

import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.VBox;

/**
 * The tool strip beside a diagram: one button per node type, each adding a default node of that
 * type to the flow, and the save logic that reads the flow back into the edited object.
 */
public abstract class AbstractFlowInstrumentsPanel {

    /**
     * New nodes are placed here; the user drags them into place and connects them.
     */
    private static final double NEW_NODE_X = 20;
    /**
     * Every new node starts at the same point, so nodes added in a row stack on top of each other
     * until they are moved.
     */
    private static final double NEW_NODE_Y = 20;

    protected AbstractApp app;
    protected EditorPanelsKit parentView;
    protected VFlow flow;
    protected FlowDiagramReader reader;
    protected EmptyNodeFactory nodeFactory;

    public AbstractFlowInstrumentsPanel(AbstractApp app, EditorPanelsKit parentView, VFlow flow) {
        this.app = app;
        this.parentView = parentView;
        this.flow = flow;
        // The reader and node factory are built once per panel and share the same app and flow.
        this.reader = new FlowDiagramReader(app);
        this.nodeFactory = new EmptyNodeFactory(app, flow);
    }

    public abstract Node build();

    protected abstract void saveLogic();

    protected Node mainTools() {
        VBox box = new VBox();
        // The effect, modify target and save type buttons come from overridable methods, so a
        // subclass can change them. The other buttons are plain type names.
        box.getChildren().addAll(buildEffectNodeButton(), buildModificationNodeButton(), buildSaveTypeNodeButton(),
                buildNodeButton("Duration"), buildNodeButton("Save / Attack"), buildNodeButton("Map Template"),
                buildNodeButton("Creature Attack"), buildNodeButton("Special Ability"), buildNodeButton("Features to run"));
        return new TitledPane("Basic", box);
    }

    protected Node utilTools() {
        VBox box = new VBox();
        box.getChildren().addAll(buildNodeButton("Value"), buildNodeButton("Operator"), buildNodeButton("Dice"),
                buildNodeButton("Color"), buildNodeButton("Status"), buildNodeButton("Execute Script"),
                buildNodeButton("Multiply Effect"), buildNodeButton("Attack damage"), buildNodeButton("Log Entry"),
                buildNodeButton("Description"));
        TitledPane pane = new TitledPane("Utilities", box);
        // The utilities group starts collapsed, while the basic group keeps the TitledPane
        // default.
        pane.setExpanded(false);
        return pane;
    }

    /**
     * Each hook returns an ordinary node button by default. A subclass may override it to return a
     * different button or change the label.
     */
    protected Button buildEffectNodeButton() {
        return buildNodeButton("Effect");
    }

    protected Button buildModificationNodeButton() {
        return buildNodeButton("Modify Target");
    }

    protected Button buildSaveTypeNodeButton() {
        return buildNodeButton("Save Type");
    }

    /**
     * The button text is the node type, which is also the key passed to the node factory when
     * clicked.
     */
    protected Button buildNodeButton(String type) {
        Button button = JFXLAF.Bttn.icon("common");
        button.setText(type);
        button.setMaxWidth(Double.MAX_VALUE);
        button.setOnAction(e -> {
            VNode node = nodeFactory.getNode(type);
            // A null node from the factory is ignored. Only a node the factory returned is moved
            // to the start point.
            if (node != null) {
                node.setX(NEW_NODE_X);
                node.setY(NEW_NODE_Y);
            }
        });
        return button;
    }
}
