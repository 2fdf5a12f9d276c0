/*
 * Builds a fixed JavaFX form for editing one FeatureBehavior: a grid of six labelled fields on top
 * and, below it, a tab pane whose first tab nests a second tab pane of effect details. Only name,
 * group, cost, level, action word and type are read from the behavior; every other control starts
 * with a literal default, a prompt hint or nothing. The constructor first creates and configures
 * each node, then links them into containers from the innermost outwards, and last adds the grid
 * and the tab pane to this VBox. No listeners are attached, so edits stay in the controls.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping.FlowDiagramReader;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.calsatro.d20.common.AbstractApp;

import eu.mihosoft.vrl.workflow.VFlow;

import javafx.geometry.HPos;
import javafx.geometry.Orientation;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.RowConstraints;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;

/**
 * Stacks its two children vertically because it extends VBox: the header grid first, then the tab
 * pane. Every control is a protected final field assigned exactly once in the constructor, so a
 * subclass can read or restyle any node but can never swap one out. Because the fields are final,
 * the constructor must assign every one of them on each path, which is why creation and
 * configuration all live in the single constructor rather than in helper methods.
 */
public class FlowWizardPanel extends VBox {
    /**
     * The header grid and its constraint objects. The four column constraints take column indices
     * 0 to 3 and the seven row constraints take row indices 0 to 6, purely by the order in which
     * they are added to the grid's lists near the end of the constructor; renaming a field does
     * not move anything, but reordering those adds does.
     */
    protected final GridPane mainGrid;
    protected final ColumnConstraints mainColStart;
    protected final ColumnConstraints mainColLabel;
    protected final ColumnConstraints mainColField;
    protected final ColumnConstraints mainColEnd;
    protected final RowConstraints mainRow0;
    protected final RowConstraints mainRow1;
    protected final RowConstraints mainRow2;
    protected final RowConstraints mainRow3;
    protected final RowConstraints mainRow4;
    protected final RowConstraints mainRow5;
    protected final RowConstraints mainRow6;
    /**
     * Captions for the header rows; each sits in column 1 of the header grid, in the same row as
     * the text field it describes.
     */
    protected final Label _nameLabel;
    protected final Label _productLabel;
    protected final Label _costLabel;
    protected final Label _levelLabel;
    protected final Label _actionWordLabel;
    protected final Label _featureTypeLabel;
    /**
     * Header inputs, all in column 2. Their starting text comes from the FeatureBehavior passed to
     * the constructor; later typing is not copied back to the behavior by anything in this class.
     */
    protected final TextField _name;
    protected final TextField _product;
    protected final TextField _cost;
    protected final TextField _level;
    protected final TextField _actionWord;
    /**
     * The only control declared with an item type. Its item list holds the two choice strings
     * added in the constructor, but it is also made editable, so its value can end up as any text
     * the user types rather than one of those two entries.
     */
    protected final ComboBox<String> _featureType;
    /**
     * The outer tab pane. In display order it holds Effects, Map Template, Duration, Save /
     * Attack, Creature Attack, Features to Run, Game Log (Feature), Short Description (Feature)
     * and a tab titled with a plus sign, nine tabs in all, ordered by their adds at the end of the
     * constructor.
     */
    protected final TabPane featureTabPane;
    protected final Tab effectsTab;
    protected final AnchorPane effectsPane;
    protected final SplitPane effectSplitPane;
    protected final ScrollPane scrollPane;
    protected final AnchorPane effectListPane;
    protected final ToolBar effectToolBar;
    protected final Button effectAddButton;
    protected final Button effectCloneButton;
    protected final Button effectDeleteButton;
    protected final TableView effectTableView;
    protected final TableColumn effectModGroupCol;
    protected final TableColumn effectModTargetCol;
    protected final TableColumn effectModValueCol;
    protected final AnchorPane effectTabAnchor;
    /**
     * The inner tab pane inside the Effects tab. It holds ten tabs in this order: Value, Effect,
     * Save Type, Multiply/Repeat Effect, Status, Execute Script, Features to Run, Game Log
     * (Effect), Short Description (Effect) and a plus-sign tab. It is the only node in the file
     * anchored on all four sides, so it alone resizes with its AnchorPane.
     */
    protected final TabPane effectDetailTabs;
    protected final Tab valueTab;
    protected final AnchorPane valuePane;
    protected final Label valueSpacer1;
    protected final Label valueSpacer2;
    /**
     * Layout objects for the Value sub-tab. This grid and the ones for Effect, Save Type,
     * Multiply, Status, Map Template, Duration, Save / Attack and both Features to Run tabs share
     * one column recipe (start, label, field, end), so a layout change made to one of them has to
     * be repeated on the others to keep the tabs aligned.
     */
    protected final GridPane valueGrid;
    protected final ColumnConstraints valueColStart;
    protected final ColumnConstraints valueColLabel;
    protected final ColumnConstraints valueColField;
    protected final ColumnConstraints valueColEnd;
    protected final RowConstraints valueRow0;
    protected final RowConstraints valueRow1;
    protected final RowConstraints valueRow2;
    protected final RowConstraints valueRow3;
    protected final RowConstraints valueRow4;
    protected final RowConstraints valueRow5;
    protected final RowConstraints valueRow6;
    protected final RowConstraints valueRow7;
    protected final RowConstraints valueRow8;
    protected final RowConstraints valueRow9;
    protected final RowConstraints valueRow10;
    protected final Label valueLabel;
    protected final TextField valueField;
    protected final Label modifyGroupLabel;
    protected final Label modifyTargetLabel;
    protected final ComboBox modifyGroupCombo;
    protected final ComboBox modifyTargetCombo;
    protected final Label modifyTypeLabel;
    protected final ComboBox modifyTypeCombo;
    protected final Tab effectTab;
    protected final AnchorPane effectPane;
    protected final Label effectSpacer1;
    protected final Label effectSpacer2;
    /**
     * Layout objects for the Effect sub-tab, sized exactly like the Value grid; its eleven rows
     * carry the trigger, cancel and delay choices plus six flag check boxes.
     */
    protected final GridPane effectGrid;
    protected final ColumnConstraints effectColStart;
    protected final ColumnConstraints effectColLabel;
    protected final ColumnConstraints effectColField;
    protected final ColumnConstraints effectColEnd;
    protected final RowConstraints effectRow0;
    protected final RowConstraints effectRow1;
    protected final RowConstraints effectRow2;
    protected final RowConstraints effectRow3;
    protected final RowConstraints effectRow4;
    protected final RowConstraints effectRow5;
    protected final RowConstraints effectRow6;
    protected final RowConstraints effectRow7;
    protected final RowConstraints effectRow8;
    protected final RowConstraints effectRow9;
    protected final RowConstraints effectRow10;
    protected final ComboBox triggerCombo;
    protected final Label triggerLabel;
    protected final Label cancelConditionLabel;
    protected final Label executionDelayLabel;
    protected final Label rollEachRoundLabel;
    protected final Label positiveEffectLabel;
    protected final Label applyImmediatelyLabel;
    protected final Label applyOnSaveLabel;
    protected final Label cancelOnSaveLabel;
    protected final Label targetCasterLabel;
    protected final ComboBox cancelConditionCombo;
    protected final ComboBox executionDelayCombo;
    protected final CheckBox rollEachRoundCheck;
    protected final CheckBox positiveEffectCheck;
    protected final CheckBox applyImmediatelyCheck;
    protected final CheckBox applyOnSaveCheck;
    protected final CheckBox cancelOnSaveCheck;
    protected final CheckBox targetCasterCheck;
    /**
     * Save Type sub-tab: one labelled combo in row 0 of a grid that still reserves eleven rows.
     */
    protected final Tab saveTypeTab;
    protected final AnchorPane saveTypePane;
    protected final GridPane saveTypeGrid;
    protected final ColumnConstraints saveTypeColStart;
    protected final ColumnConstraints saveTypeColLabel;
    protected final ColumnConstraints saveTypeColField;
    protected final ColumnConstraints saveTypeColEnd;
    protected final RowConstraints saveTypeRow0;
    protected final RowConstraints saveTypeRow1;
    protected final RowConstraints saveTypeRow2;
    protected final RowConstraints saveTypeRow3;
    protected final RowConstraints saveTypeRow4;
    protected final RowConstraints saveTypeRow5;
    protected final RowConstraints saveTypeRow6;
    protected final RowConstraints saveTypeRow7;
    protected final RowConstraints saveTypeRow8;
    protected final RowConstraints saveTypeRow9;
    protected final RowConstraints saveTypeRow10;
    protected final ComboBox useSaveCombo;
    protected final Label useSaveLabel;
    /**
     * Multiply/Repeat Effect sub-tab: an apply-type combo followed by class, level stacking,
     * per-level value and apply-at-level controls in rows 0 to 5.
     */
    protected final Tab multiplyTab;
    protected final AnchorPane multiplyPane;
    protected final GridPane multiplyGrid;
    protected final ColumnConstraints multiplyColStart;
    protected final ColumnConstraints multiplyColLabel;
    protected final ColumnConstraints multiplyColField;
    protected final ColumnConstraints multiplyColEnd;
    protected final RowConstraints multiplyRow0;
    protected final RowConstraints multiplyRow1;
    protected final RowConstraints multiplyRow2;
    protected final RowConstraints multiplyRow3;
    protected final RowConstraints multiplyRow4;
    protected final RowConstraints multiplyRow5;
    protected final RowConstraints multiplyRow6;
    protected final RowConstraints multiplyRow7;
    protected final RowConstraints multiplyRow8;
    protected final RowConstraints multiplyRow9;
    protected final RowConstraints multiplyRow10;
    protected final ComboBox applyTypeCombo;
    protected final Label applyTypeLabel;
    protected final Label classesLabel;
    protected final Label stackLevelsLabel;
    protected final Label useFeatureLevelLabel;
    protected final Label valuePerLevelLabel;
    protected final Label applyAtLevelLabel;
    protected final ComboBox classesCombo;
    protected final CheckBox useFeatureLevelCheck;
    protected final CheckBox stackLevelsCheck;
    protected final TextField valuePerLevelField;
    protected final ComboBox applyAtLevelCombo;
    /**
     * Status sub-tab: a single status combo in row 0.
     */
    protected final Tab statusTab;
    protected final AnchorPane statusPane;
    protected final GridPane statusGrid;
    protected final ColumnConstraints statusColStart;
    protected final ColumnConstraints statusColLabel;
    protected final ColumnConstraints statusColField;
    protected final ColumnConstraints statusColEnd;
    protected final RowConstraints statusRow0;
    protected final RowConstraints statusRow1;
    protected final RowConstraints statusRow2;
    protected final RowConstraints statusRow3;
    protected final RowConstraints statusRow4;
    protected final RowConstraints statusRow5;
    protected final RowConstraints statusRow6;
    protected final RowConstraints statusRow7;
    protected final RowConstraints statusRow8;
    protected final RowConstraints statusRow9;
    protected final RowConstraints statusRow10;
    protected final ComboBox selectStatusCombo;
    protected final Label selectStatusLabel;
    /**
     * Execute Script sub-tab. Unlike the other detail grids it has five columns, because an extra
     * column between the field and the end spacer holds the Edit button.
     */
    protected final Tab executeScriptTab;
    protected final AnchorPane executeScriptPane;
    protected final GridPane executeScriptGrid;
    protected final ColumnConstraints executeScriptColStart;
    protected final ColumnConstraints executeScriptColLabel;
    protected final ColumnConstraints executeScriptColField;
    /**
     * The column at index 3; it exists only so editScriptButton can sit to the right of
     * scriptField without overlapping it.
     */
    protected final ColumnConstraints executeScriptColButton;
    protected final ColumnConstraints executeScriptColEnd;
    protected final RowConstraints executeScriptRow0;
    protected final RowConstraints executeScriptRow1;
    protected final RowConstraints executeScriptRow2;
    protected final RowConstraints executeScriptRow3;
    protected final RowConstraints executeScriptRow4;
    protected final RowConstraints executeScriptRow5;
    protected final RowConstraints executeScriptRow6;
    protected final RowConstraints executeScriptRow7;
    protected final RowConstraints executeScriptRow8;
    protected final RowConstraints executeScriptRow9;
    protected final RowConstraints executeScriptRow10;
    protected final Label scriptLabel;
    protected final TextField scriptField;
    protected final Button editScriptButton;
    /**
     * Features to Run sub-tab for an effect: a check box in row 0 and a list with an Edit List
     * button in row 2, over five rows with individually tuned heights.
     */
    protected final Tab effectFeaturesToRunTab;
    protected final AnchorPane effectFeaturesToRunPane;
    protected final GridPane effectFeaturesToRunGrid;
    protected final ColumnConstraints effectFeaturesToRunColStart;
    protected final ColumnConstraints effectFeaturesToRunColLabel;
    protected final ColumnConstraints effectFeaturesToRunColField;
    protected final ColumnConstraints effectFeaturesToRunColEnd;
    protected final RowConstraints effectFeaturesToRunRow0;
    protected final RowConstraints effectFeaturesToRunRow1;
    protected final RowConstraints effectFeaturesToRunRow2;
    protected final RowConstraints effectFeaturesToRunRow3;
    protected final RowConstraints effectFeaturesToRunRow4;
    protected final Label effectRunForRepeatedLabel;
    protected final CheckBox effectRunForRepeatedCheck;
    protected final ListView effectFeaturesList;
    protected final Button effectEditListButton;
    /**
     * Game log sub-tab for an effect: one text area inside an AnchorPane with no anchors, so the
     * area keeps its preferred size instead of following the tab's size.
     */
    protected final Tab effectGameLogTab;
    protected final AnchorPane effectGameLogPane;
    protected final TextArea effectGameLogArea;
    /**
     * Short description sub-tab for an effect, built the same way as the game log tab.
     */
    protected final Tab effectShortDescTab;
    protected final AnchorPane effectShortDescPane;
    protected final TextArea effectShortDescArea;
    /**
     * The inner plus-sign tab. It is an ordinary tab whose content is a two-column table (Enable,
     * Component); selecting it only shows that table.
     */
    protected final Tab effectAddTab;
    protected final AnchorPane effectAddPane;
    protected final TableView effectComponentsTable;
    protected final TableColumn effectEnableCol;
    protected final TableColumn effectComponentCol;
    /**
     * Map Template tab: a split pane with a tool bar and one-column table on the left and a
     * seven-row form on the right.
     */
    protected final Tab mapTemplateTab;
    protected final AnchorPane mapTemplatePane;
    protected final SplitPane mapTemplateSplit;
    protected final AnchorPane mapTemplateListPane;
    protected final ToolBar mapTemplateToolBar;
    protected final Button mapTemplateAddButton;
    protected final Button mapTemplateCloneButton;
    protected final Button mapTemplateDeleteButton;
    protected final TableView mapTemplateTable;
    protected final TableColumn mapTemplateCol;
    protected final AnchorPane mapTemplateDetailPane;
    protected final GridPane mapTemplateGrid;
    protected final ColumnConstraints mapTemplateColStart;
    protected final ColumnConstraints mapTemplateColLabel;
    protected final ColumnConstraints mapTemplateColField;
    protected final ColumnConstraints mapTemplateColEnd;
    protected final RowConstraints mapTemplateRow0;
    protected final RowConstraints mapTemplateRow1;
    protected final RowConstraints mapTemplateRow2;
    protected final RowConstraints mapTemplateRow3;
    protected final RowConstraints mapTemplateRow4;
    protected final RowConstraints mapTemplateRow5;
    protected final RowConstraints mapTemplateRow6;
    protected final RowConstraints mapTemplateRow7;
    protected final RowConstraints mapTemplateRow8;
    protected final RowConstraints mapTemplateRow9;
    protected final ComboBox mapTemplateTypeCombo;
    protected final Label mapTemplateTypeLabel;
    protected final Label sizeXLabel;
    protected final Label sizeYLabel;
    protected final Label visibleLabel;
    protected final Label useDurationLabel;
    protected final Label countLabel;
    protected final ComboBox sizeXCombo;
    protected final CheckBox visibleCheck;
    protected final TextField countField;
    protected final ComboBox sizeYCombo;
    protected final CheckBox useDurationCheck;
    protected final Label colorLabel;
    protected final ColorPicker colorPicker;
    /**
     * Duration tab: a single duration-type combo in row 0 of a nine-row grid.
     */
    protected final Tab durationTab;
    protected final AnchorPane durationPane;
    protected final GridPane durationGrid;
    protected final ColumnConstraints durationColStart;
    protected final ColumnConstraints durationColLabel;
    protected final ColumnConstraints durationColField;
    protected final ColumnConstraints durationColEnd;
    protected final RowConstraints durationRow0;
    protected final RowConstraints durationRow1;
    protected final RowConstraints durationRow2;
    protected final RowConstraints durationRow3;
    protected final RowConstraints durationRow4;
    protected final RowConstraints durationRow5;
    protected final RowConstraints durationRow6;
    protected final RowConstraints durationRow7;
    protected final RowConstraints durationRow8;
    protected final ComboBox durationTypeCombo;
    protected final Label durationTypeLabel;
    /**
     * Save / Attack tab: the same list-and-form split as Map Template, with challenge type,
     * against, result and value inputs in the form.
     */
    protected final Tab saveAttackTab;
    protected final AnchorPane saveAttackPane;
    protected final SplitPane saveAttackSplit;
    protected final AnchorPane saveAttackListPane;
    protected final ToolBar saveAttackToolBar;
    protected final Button saveAttackAddButton;
    protected final Button saveAttackCloneButton;
    protected final Button saveAttackDeleteButton;
    protected final TableView saveAttackTable;
    protected final TableColumn saveAttackCol;
    protected final AnchorPane saveAttackDetailPane;
    protected final GridPane saveAttackGrid;
    protected final ColumnConstraints saveAttackColStart;
    protected final ColumnConstraints saveAttackColLabel;
    protected final ColumnConstraints saveAttackColField;
    protected final ColumnConstraints saveAttackColEnd;
    protected final RowConstraints saveAttackRow0;
    protected final RowConstraints saveAttackRow1;
    protected final RowConstraints saveAttackRow2;
    protected final RowConstraints saveAttackRow3;
    protected final RowConstraints saveAttackRow4;
    protected final RowConstraints saveAttackRow5;
    protected final RowConstraints saveAttackRow6;
    protected final RowConstraints saveAttackRow7;
    protected final RowConstraints saveAttackRow8;
    protected final ComboBox challengeTypeCombo;
    protected final Label challengeTypeLabel;
    protected final Label againstLabel;
    protected final Label resultLabel;
    protected final ComboBox againstCombo;
    protected final ComboBox resultCombo;
    protected final Label saveValueLabel;
    protected final TextField saveValueField;
    /**
     * Creature Attack tab: a list-and-form split whose right side is itself split vertically into
     * the attack form on top and a damage table with its own tool bar underneath.
     */
    protected final Tab creatureAttackTab;
    protected final AnchorPane creatureAttackPane;
    protected final SplitPane creatureAttackSplit;
    protected final AnchorPane creatureAttackListPane;
    protected final ToolBar creatureAttackToolBar;
    protected final Button creatureAttackAddButton;
    protected final Button creatureAttackCloneButton;
    protected final Button creatureAttackDeleteButton;
    protected final TableView creatureAttackTable;
    protected final TableColumn creatureAttackCol;
    protected final AnchorPane creatureAttackDetailPane;
    /**
     * The vertical split on the right of the Creature Attack tab; its first item is the form pane
     * and its second the damage pane, in add order.
     */
    protected final SplitPane creatureAttackDetailSplit;
    protected final AnchorPane creatureAttackFormPane;
    protected final GridPane creatureAttackGrid;
    protected final ColumnConstraints creatureAttackColStart;
    protected final ColumnConstraints creatureAttackColLabel;
    protected final ColumnConstraints creatureAttackColField;
    protected final ColumnConstraints creatureAttackColEnd;
    protected final RowConstraints creatureAttackRow0;
    protected final RowConstraints creatureAttackRow1;
    protected final RowConstraints creatureAttackRow2;
    protected final RowConstraints creatureAttackRow3;
    protected final RowConstraints creatureAttackRow4;
    protected final RowConstraints creatureAttackRow5;
    protected final Label creatureAttackNameLabel;
    protected final Label bonusToHitLabel;
    protected final Label criticalLabel;
    protected final Label toHitToDamageLabel;
    protected final Label cascadeLabel;
    protected final Label styleLabel;
    protected final TextField creatureAttackNameField;
    protected final TextField bonusToHitField;
    /**
     * Small flow containers that let two combos share one grid cell; the grid places the FlowPane,
     * and the FlowPane lines its two combos up and wraps them when the cell is too narrow.
     */
    protected final FlowPane criticalFlow;
    protected final ComboBox criticalRangeCombo;
    protected final ComboBox criticalMultiplierCombo;
    protected final FlowPane toHitToDamageFlow;
    protected final ComboBox toHitAbilityCombo;
    protected final ComboBox toDamageAbilityCombo;
    protected final ComboBox cascadeCombo;
    protected final ComboBox styleCombo;
    protected final AnchorPane creatureAttackDamagePane;
    protected final ToolBar creatureAttackDamageToolBar;
    protected final Button creatureAttackDamageAddButton;
    protected final Button creatureAttackDamageCloneButton;
    protected final Button creatureAttackDamageDeleteButton;
    protected final TableView creatureAttackDamageTable;
    protected final TableColumn damageValueCol;
    protected final TableColumn damageTypeCol;
    /**
     * Features to Run tab at feature level. It mirrors the effect-level tab but has only four
     * rows, and its grid and later text areas are laid out 1045 px wide to match the outer tab
     * pane rather than the inner one.
     */
    protected final Tab featureFeaturesToRunTab;
    protected final AnchorPane featureFeaturesToRunPane;
    protected final GridPane featureFeaturesToRunGrid;
    protected final ColumnConstraints featureFeaturesToRunColStart;
    protected final ColumnConstraints featureFeaturesToRunColLabel;
    protected final ColumnConstraints featureFeaturesToRunColField;
    protected final ColumnConstraints featureFeaturesToRunColEnd;
    protected final RowConstraints featureFeaturesToRunRow0;
    protected final RowConstraints featureFeaturesToRunRow1;
    protected final RowConstraints featureFeaturesToRunRow2;
    protected final RowConstraints featureFeaturesToRunRow3;
    protected final Label featureRunForRepeatedLabel;
    protected final CheckBox featureRunForRepeatedCheck;
    protected final ListView featureFeaturesList;
    protected final Button featureEditListButton;
    /**
     * Game log tab for the whole feature; its text area is 1045 px wide, matching the outer tab
     * width.
     */
    protected final Tab featureGameLogTab;
    protected final AnchorPane featureGameLogPane;
    protected final TextArea featureGameLogArea;
    /**
     * Short description tab for the whole feature, built like the game log tab.
     */
    protected final Tab featureShortDescTab;
    protected final AnchorPane featureShortDescPane;
    protected final TextArea featureShortDescArea;
    /**
     * The outer plus-sign tab: an ordinary tab holding a two-column components table.
     */
    protected final Tab featureAddTab;
    protected final AnchorPane featureAddPane;
    protected final TableView featureComponentsTable;
    protected final TableColumn featureEnableCol;
    protected final TableColumn featureComponentCol;

    protected FlowDiagramReader reader;
    /**
     * Holds whatever VFlow was last passed to setFlow; it starts as null and getFlow returns null
     * until setFlow is called.
     */
    protected VFlow _flow;
    /**
     * Holds the last panel passed to setFeatureFlowPanel; it starts as null.
     */
    protected FeatureFlowPanel _workFlowPanel;

    /**
     * Replaces the stored panel reference with the argument, a null argument included; no node in
     * the form is changed by this call.
     */
    public void setFeatureFlowPanel(FeatureFlowPanel workFlowPanel){
        _workFlowPanel = workFlowPanel;
    }

    /**
     * Replaces the stored VFlow with the argument; nothing else in the panel is updated, so
     * calling it before or after the constructor has built the form makes no difference to the
     * form.
     */
    public void setFlow(VFlow flow){
        _flow=flow;
    }

    /**
     * Returns the stored VFlow as it is, or null if setFlow was never called.
     */
    public VFlow getFlow(){
        return _flow;
    }

    /**
     * The featureBehavior argument must be non-null, and so must the objects returned by its
     * getFeature() and getFeatureUsage() calls; otherwise the chained getters below throw
     * NullPointerException and no panel is produced. All node creation and layout happen here, on
     * the calling thread, so the constructor is expected to run on the JavaFX application thread
     * like any other scene-graph construction.
     */
    public FlowWizardPanel(FeatureBehavior featureBehavior, AbstractApp app,boolean isInLibrary) {
        featureBehavior.getFeatureEffects();
        // Creation phase: each node is instantiated in the same order the fields are declared.
        // Nothing is linked to a parent yet; that happens in the assembly phase after all the
        // property settings.
        mainGrid = new GridPane();
        mainColStart = new ColumnConstraints();
        mainColLabel = new ColumnConstraints();
        mainColField = new ColumnConstraints();
        mainColEnd = new ColumnConstraints();
        mainRow0 = new RowConstraints();
        mainRow1 = new RowConstraints();
        mainRow2 = new RowConstraints();
        mainRow3 = new RowConstraints();
        mainRow4 = new RowConstraints();
        mainRow5 = new RowConstraints();
        mainRow6 = new RowConstraints();
        _nameLabel = new Label();
        _productLabel = new Label();
        _costLabel = new Label();
        _levelLabel = new Label();
        _actionWordLabel = new Label();
        _featureTypeLabel = new Label();
        // String.valueOf turns each getter result into display text; if a getter yields a null
        // reference the field shows the four letters null rather than staying empty. Numeric
        // values appear in their Java string form, so a cost of 5 is shown as 5 and a double level
        // of 3.0 as 3.0.
        _name = new TextField(String.valueOf(featureBehavior.getName()));
        _product = new TextField(String.valueOf(featureBehavior.getGroup()));
        // Cost and level are read through getFeature(), so that nested object has to exist; the
        // text field keeps only the text, and any later edit is not parsed or validated here.
        _cost = new TextField(String.valueOf(featureBehavior.getFeature().getCost()));
        _level = new TextField(String.valueOf(featureBehavior.getFeature().getLevel()));
        // The action word comes from getFeatureUsage(), a third object that must also be non-null
        // for construction to finish.
        _actionWord = new TextField(String.valueOf(featureBehavior.getFeatureUsage().getActionWord()));
        // Uses the diamond so the combo takes the String item type declared for the field.
        _featureType=new ComboBox<>();
        // Adds the two offered choices once; they are the only items this combo ever receives in
        // this class.
        _featureType.getItems().addAll("Feature","Spell");
        // Passes the behavior's getType() result to the selection model, which is what decides the
        // initially shown choice among the two items just added.
        _featureType.getSelectionModel().select(featureBehavior.getType());
        featureTabPane = new TabPane();
        effectsTab = new Tab();
        effectsPane = new AnchorPane();
        effectSplitPane = new SplitPane();
        scrollPane = new ScrollPane();
        effectListPane = new AnchorPane();
        effectToolBar = new ToolBar();
        effectAddButton = new Button();
        effectCloneButton = new Button();
        effectDeleteButton = new Button();
        effectTableView = new TableView();
        effectModGroupCol = new TableColumn();
        effectModTargetCol = new TableColumn();
        effectModValueCol = new TableColumn();
        effectTabAnchor = new AnchorPane();
        effectDetailTabs = new TabPane();
        // Pins the inner tab pane to every edge of its AnchorPane with zero offset, so when the
        // split pane resizes effectTabAnchor the detail tabs stretch to fill it; the other
        // AnchorPane children below carry no anchors and keep their preferred sizes.
        AnchorPane.setTopAnchor(effectDetailTabs, 0.0);
        AnchorPane.setLeftAnchor(effectDetailTabs, 0.0);
        AnchorPane.setRightAnchor(effectDetailTabs, 0.0);
        AnchorPane.setBottomAnchor(effectDetailTabs, 0.0);
        valueTab = new Tab();
        valuePane = new AnchorPane();
        valueSpacer1 = new Label();
        valueSpacer2 = new Label();
        valueGrid = new GridPane();
        valueColStart = new ColumnConstraints();
        valueColLabel = new ColumnConstraints();
        valueColField = new ColumnConstraints();
        valueColEnd = new ColumnConstraints();
        valueRow0 = new RowConstraints();
        valueRow1 = new RowConstraints();
        valueRow2 = new RowConstraints();
        valueRow3 = new RowConstraints();
        valueRow4 = new RowConstraints();
        valueRow5 = new RowConstraints();
        valueRow6 = new RowConstraints();
        valueRow7 = new RowConstraints();
        valueRow8 = new RowConstraints();
        valueRow9 = new RowConstraints();
        valueRow10 = new RowConstraints();
        valueLabel = new Label();
        valueField = new TextField();
        modifyGroupLabel = new Label();
        modifyTargetLabel = new Label();
        modifyGroupCombo = new ComboBox();
        modifyTargetCombo = new ComboBox();
        modifyTypeLabel = new Label();
        modifyTypeCombo = new ComboBox();
        effectTab = new Tab();
        effectPane = new AnchorPane();
        effectSpacer1 = new Label();
        effectSpacer2 = new Label();
        effectGrid = new GridPane();
        effectColStart = new ColumnConstraints();
        effectColLabel = new ColumnConstraints();
        effectColField = new ColumnConstraints();
        effectColEnd = new ColumnConstraints();
        effectRow0 = new RowConstraints();
        effectRow1 = new RowConstraints();
        effectRow2 = new RowConstraints();
        effectRow3 = new RowConstraints();
        effectRow4 = new RowConstraints();
        effectRow5 = new RowConstraints();
        effectRow6 = new RowConstraints();
        effectRow7 = new RowConstraints();
        effectRow8 = new RowConstraints();
        effectRow9 = new RowConstraints();
        effectRow10 = new RowConstraints();
        triggerCombo = new ComboBox();
        triggerLabel = new Label();
        cancelConditionLabel = new Label();
        executionDelayLabel = new Label();
        rollEachRoundLabel = new Label();
        positiveEffectLabel = new Label();
        applyImmediatelyLabel = new Label();
        applyOnSaveLabel = new Label();
        cancelOnSaveLabel = new Label();
        targetCasterLabel = new Label();
        cancelConditionCombo = new ComboBox();
        executionDelayCombo = new ComboBox();
        rollEachRoundCheck = new CheckBox();
        positiveEffectCheck = new CheckBox();
        applyImmediatelyCheck = new CheckBox();
        applyOnSaveCheck = new CheckBox();
        cancelOnSaveCheck = new CheckBox();
        targetCasterCheck = new CheckBox();
        saveTypeTab = new Tab();
        saveTypePane = new AnchorPane();
        saveTypeGrid = new GridPane();
        saveTypeColStart = new ColumnConstraints();
        saveTypeColLabel = new ColumnConstraints();
        saveTypeColField = new ColumnConstraints();
        saveTypeColEnd = new ColumnConstraints();
        saveTypeRow0 = new RowConstraints();
        saveTypeRow1 = new RowConstraints();
        saveTypeRow2 = new RowConstraints();
        saveTypeRow3 = new RowConstraints();
        saveTypeRow4 = new RowConstraints();
        saveTypeRow5 = new RowConstraints();
        saveTypeRow6 = new RowConstraints();
        saveTypeRow7 = new RowConstraints();
        saveTypeRow8 = new RowConstraints();
        saveTypeRow9 = new RowConstraints();
        saveTypeRow10 = new RowConstraints();
        useSaveCombo = new ComboBox();
        useSaveLabel = new Label();
        multiplyTab = new Tab();
        multiplyPane = new AnchorPane();
        multiplyGrid = new GridPane();
        multiplyColStart = new ColumnConstraints();
        multiplyColLabel = new ColumnConstraints();
        multiplyColField = new ColumnConstraints();
        multiplyColEnd = new ColumnConstraints();
        multiplyRow0 = new RowConstraints();
        multiplyRow1 = new RowConstraints();
        multiplyRow2 = new RowConstraints();
        multiplyRow3 = new RowConstraints();
        multiplyRow4 = new RowConstraints();
        multiplyRow5 = new RowConstraints();
        multiplyRow6 = new RowConstraints();
        multiplyRow7 = new RowConstraints();
        multiplyRow8 = new RowConstraints();
        multiplyRow9 = new RowConstraints();
        multiplyRow10 = new RowConstraints();
        applyTypeCombo = new ComboBox();
        applyTypeLabel = new Label();
        classesLabel = new Label();
        stackLevelsLabel = new Label();
        useFeatureLevelLabel = new Label();
        valuePerLevelLabel = new Label();
        applyAtLevelLabel = new Label();
        classesCombo = new ComboBox();
        useFeatureLevelCheck = new CheckBox();
        stackLevelsCheck = new CheckBox();
        valuePerLevelField = new TextField();
        applyAtLevelCombo = new ComboBox();
        statusTab = new Tab();
        statusPane = new AnchorPane();
        statusGrid = new GridPane();
        statusColStart = new ColumnConstraints();
        statusColLabel = new ColumnConstraints();
        statusColField = new ColumnConstraints();
        statusColEnd = new ColumnConstraints();
        statusRow0 = new RowConstraints();
        statusRow1 = new RowConstraints();
        statusRow2 = new RowConstraints();
        statusRow3 = new RowConstraints();
        statusRow4 = new RowConstraints();
        statusRow5 = new RowConstraints();
        statusRow6 = new RowConstraints();
        statusRow7 = new RowConstraints();
        statusRow8 = new RowConstraints();
        statusRow9 = new RowConstraints();
        statusRow10 = new RowConstraints();
        selectStatusCombo = new ComboBox();
        selectStatusLabel = new Label();
        executeScriptTab = new Tab();
        executeScriptPane = new AnchorPane();
        executeScriptGrid = new GridPane();
        executeScriptColStart = new ColumnConstraints();
        executeScriptColLabel = new ColumnConstraints();
        executeScriptColField = new ColumnConstraints();
        executeScriptColButton = new ColumnConstraints();
        executeScriptColEnd = new ColumnConstraints();
        executeScriptRow0 = new RowConstraints();
        executeScriptRow1 = new RowConstraints();
        executeScriptRow2 = new RowConstraints();
        executeScriptRow3 = new RowConstraints();
        executeScriptRow4 = new RowConstraints();
        executeScriptRow5 = new RowConstraints();
        executeScriptRow6 = new RowConstraints();
        executeScriptRow7 = new RowConstraints();
        executeScriptRow8 = new RowConstraints();
        executeScriptRow9 = new RowConstraints();
        executeScriptRow10 = new RowConstraints();
        scriptLabel = new Label();
        scriptField = new TextField();
        editScriptButton = new Button();
        effectFeaturesToRunTab = new Tab();
        effectFeaturesToRunPane = new AnchorPane();
        effectFeaturesToRunGrid = new GridPane();
        effectFeaturesToRunColStart = new ColumnConstraints();
        effectFeaturesToRunColLabel = new ColumnConstraints();
        effectFeaturesToRunColField = new ColumnConstraints();
        effectFeaturesToRunColEnd = new ColumnConstraints();
        effectFeaturesToRunRow0 = new RowConstraints();
        effectFeaturesToRunRow1 = new RowConstraints();
        effectFeaturesToRunRow2 = new RowConstraints();
        effectFeaturesToRunRow3 = new RowConstraints();
        effectFeaturesToRunRow4 = new RowConstraints();
        effectRunForRepeatedLabel = new Label();
        effectRunForRepeatedCheck = new CheckBox();
        effectFeaturesList = new ListView();
        effectEditListButton = new Button();
        effectGameLogTab = new Tab();
        effectGameLogPane = new AnchorPane();
        effectGameLogArea = new TextArea();
        effectShortDescTab = new Tab();
        effectShortDescPane = new AnchorPane();
        effectShortDescArea = new TextArea();
        effectAddTab = new Tab();
        effectAddPane = new AnchorPane();
        effectComponentsTable = new TableView();
        effectEnableCol = new TableColumn();
        effectComponentCol = new TableColumn();
        mapTemplateTab = new Tab();
        mapTemplatePane = new AnchorPane();
        mapTemplateSplit = new SplitPane();
        mapTemplateListPane = new AnchorPane();
        mapTemplateToolBar = new ToolBar();
        mapTemplateAddButton = new Button();
        mapTemplateCloneButton = new Button();
        mapTemplateDeleteButton = new Button();
        mapTemplateTable = new TableView();
        mapTemplateCol = new TableColumn();
        mapTemplateDetailPane = new AnchorPane();
        mapTemplateGrid = new GridPane();
        mapTemplateColStart = new ColumnConstraints();
        mapTemplateColLabel = new ColumnConstraints();
        mapTemplateColField = new ColumnConstraints();
        mapTemplateColEnd = new ColumnConstraints();
        mapTemplateRow0 = new RowConstraints();
        mapTemplateRow1 = new RowConstraints();
        mapTemplateRow2 = new RowConstraints();
        mapTemplateRow3 = new RowConstraints();
        mapTemplateRow4 = new RowConstraints();
        mapTemplateRow5 = new RowConstraints();
        mapTemplateRow6 = new RowConstraints();
        mapTemplateRow7 = new RowConstraints();
        mapTemplateRow8 = new RowConstraints();
        mapTemplateRow9 = new RowConstraints();
        mapTemplateTypeCombo = new ComboBox();
        mapTemplateTypeLabel = new Label();
        sizeXLabel = new Label();
        sizeYLabel = new Label();
        visibleLabel = new Label();
        useDurationLabel = new Label();
        countLabel = new Label();
        sizeXCombo = new ComboBox();
        visibleCheck = new CheckBox();
        countField = new TextField();
        sizeYCombo = new ComboBox();
        useDurationCheck = new CheckBox();
        colorLabel = new Label();
        colorPicker = new ColorPicker();
        durationTab = new Tab();
        durationPane = new AnchorPane();
        durationGrid = new GridPane();
        durationColStart = new ColumnConstraints();
        durationColLabel = new ColumnConstraints();
        durationColField = new ColumnConstraints();
        durationColEnd = new ColumnConstraints();
        durationRow0 = new RowConstraints();
        durationRow1 = new RowConstraints();
        durationRow2 = new RowConstraints();
        durationRow3 = new RowConstraints();
        durationRow4 = new RowConstraints();
        durationRow5 = new RowConstraints();
        durationRow6 = new RowConstraints();
        durationRow7 = new RowConstraints();
        durationRow8 = new RowConstraints();
        durationTypeCombo = new ComboBox();
        durationTypeLabel = new Label();
        saveAttackTab = new Tab();
        saveAttackPane = new AnchorPane();
        saveAttackSplit = new SplitPane();
        saveAttackListPane = new AnchorPane();
        saveAttackToolBar = new ToolBar();
        saveAttackAddButton = new Button();
        saveAttackCloneButton = new Button();
        saveAttackDeleteButton = new Button();
        saveAttackTable = new TableView();
        saveAttackCol = new TableColumn();
        saveAttackDetailPane = new AnchorPane();
        saveAttackGrid = new GridPane();
        saveAttackColStart = new ColumnConstraints();
        saveAttackColLabel = new ColumnConstraints();
        saveAttackColField = new ColumnConstraints();
        saveAttackColEnd = new ColumnConstraints();
        saveAttackRow0 = new RowConstraints();
        saveAttackRow1 = new RowConstraints();
        saveAttackRow2 = new RowConstraints();
        saveAttackRow3 = new RowConstraints();
        saveAttackRow4 = new RowConstraints();
        saveAttackRow5 = new RowConstraints();
        saveAttackRow6 = new RowConstraints();
        saveAttackRow7 = new RowConstraints();
        saveAttackRow8 = new RowConstraints();
        challengeTypeCombo = new ComboBox();
        challengeTypeLabel = new Label();
        againstLabel = new Label();
        resultLabel = new Label();
        againstCombo = new ComboBox();
        resultCombo = new ComboBox();
        saveValueLabel = new Label();
        saveValueField = new TextField();
        creatureAttackTab = new Tab();
        creatureAttackPane = new AnchorPane();
        creatureAttackSplit = new SplitPane();
        creatureAttackListPane = new AnchorPane();
        creatureAttackToolBar = new ToolBar();
        creatureAttackAddButton = new Button();
        creatureAttackCloneButton = new Button();
        creatureAttackDeleteButton = new Button();
        creatureAttackTable = new TableView();
        creatureAttackCol = new TableColumn();
        creatureAttackDetailPane = new AnchorPane();
        creatureAttackDetailSplit = new SplitPane();
        creatureAttackFormPane = new AnchorPane();
        creatureAttackGrid = new GridPane();
        creatureAttackColStart = new ColumnConstraints();
        creatureAttackColLabel = new ColumnConstraints();
        creatureAttackColField = new ColumnConstraints();
        creatureAttackColEnd = new ColumnConstraints();
        creatureAttackRow0 = new RowConstraints();
        creatureAttackRow1 = new RowConstraints();
        creatureAttackRow2 = new RowConstraints();
        creatureAttackRow3 = new RowConstraints();
        creatureAttackRow4 = new RowConstraints();
        creatureAttackRow5 = new RowConstraints();
        creatureAttackNameLabel = new Label();
        bonusToHitLabel = new Label();
        criticalLabel = new Label();
        toHitToDamageLabel = new Label();
        cascadeLabel = new Label();
        styleLabel = new Label();
        creatureAttackNameField = new TextField();
        bonusToHitField = new TextField();
        criticalFlow = new FlowPane();
        criticalRangeCombo = new ComboBox();
        criticalMultiplierCombo = new ComboBox();
        toHitToDamageFlow = new FlowPane();
        toHitAbilityCombo = new ComboBox();
        toDamageAbilityCombo = new ComboBox();
        cascadeCombo = new ComboBox();
        styleCombo = new ComboBox();
        creatureAttackDamagePane = new AnchorPane();
        creatureAttackDamageToolBar = new ToolBar();
        creatureAttackDamageAddButton = new Button();
        creatureAttackDamageCloneButton = new Button();
        creatureAttackDamageDeleteButton = new Button();
        creatureAttackDamageTable = new TableView();
        damageValueCol = new TableColumn();
        damageTypeCol = new TableColumn();
        featureFeaturesToRunTab = new Tab();
        featureFeaturesToRunPane = new AnchorPane();
        featureFeaturesToRunGrid = new GridPane();
        featureFeaturesToRunColStart = new ColumnConstraints();
        featureFeaturesToRunColLabel = new ColumnConstraints();
        featureFeaturesToRunColField = new ColumnConstraints();
        featureFeaturesToRunColEnd = new ColumnConstraints();
        featureFeaturesToRunRow0 = new RowConstraints();
        featureFeaturesToRunRow1 = new RowConstraints();
        featureFeaturesToRunRow2 = new RowConstraints();
        featureFeaturesToRunRow3 = new RowConstraints();
        featureRunForRepeatedLabel = new Label();
        featureRunForRepeatedCheck = new CheckBox();
        featureFeaturesList = new ListView();
        featureEditListButton = new Button();
        featureGameLogTab = new Tab();
        featureGameLogPane = new AnchorPane();
        featureGameLogArea = new TextArea();
        featureShortDescTab = new Tab();
        featureShortDescPane = new AnchorPane();
        featureShortDescArea = new TextArea();
        featureAddTab = new Tab();
        featureAddPane = new AnchorPane();
        featureComponentsTable = new TableView();
        featureEnableCol = new TableColumn();
        featureComponentCol = new TableColumn();

        // Configuration phase starts: sizes, texts and grid positions are set on the detached
        // nodes. Header grid preferred size is 1049 by 387 px.
        mainGrid.setPrefHeight(387.0);
        mainGrid.setPrefWidth(1049.0);

        // Left padding column of the header. Its preferred width of 0 is below its minimum of 10,
        // so it lays out at 10 px, and with priority NEVER it never takes extra width.
        mainColStart.setHgrow(Priority.NEVER);
        mainColStart.setMaxWidth(220.0);
        mainColStart.setMinWidth(10.0);
        mainColStart.setPrefWidth(0.0);

        // Label column of the header: 81 px by default, allowed to grow up to 450 px. Worked
        // example at the grid's preferred 1049 px width: fixed preferences sum to 10 + 81 + 735 +
        // 10 = 836 px, leaving about 213 px for the two SOMETIMES columns.
        mainColLabel.setHgrow(Priority.SOMETIMES);
        mainColLabel.setMaxWidth(450.0);
        mainColLabel.setMinWidth(81.0);
        mainColLabel.setPrefWidth(81.0);

        // Field column of the header. Its maximum of 741 px is only 6 px above its 735 px
        // preference, so in the 1049 px example nearly all of the spare 213 px has to go to the
        // label column instead.
        mainColField.setHgrow(Priority.SOMETIMES);
        mainColField.setMaxWidth(741.0);
        mainColField.setMinWidth(10.0);
        mainColField.setPrefWidth(735.0);

        // Right padding column, the mirror of mainColStart: it lays out at its 10 px minimum and
        // never grows.
        mainColEnd.setHgrow(Priority.NEVER);
        mainColEnd.setMaxWidth(178.0);
        mainColEnd.setMinWidth(10.0);
        mainColEnd.setPrefWidth(0.0);

        // Rows 1 to 6 each prefer 30 px and never grow, one per header field. mainRow0 receives no
        // settings and holds no child, so it keeps default constraints and sizes from empty
        // content, leaving the first visible field at row 1.
        mainRow1.setMinHeight(10.0);
        mainRow1.setPrefHeight(30.0);
        mainRow1.setVgrow(Priority.NEVER);

        mainRow2.setMinHeight(10.0);
        mainRow2.setPrefHeight(30.0);
        mainRow2.setVgrow(Priority.NEVER);

        mainRow3.setMinHeight(10.0);
        mainRow3.setPrefHeight(30.0);
        mainRow3.setVgrow(Priority.NEVER);

        mainRow4.setMinHeight(10.0);
        mainRow4.setPrefHeight(30.0);
        mainRow4.setVgrow(Priority.NEVER);

        mainRow5.setMinHeight(10.0);
        mainRow5.setPrefHeight(30.0);
        mainRow5.setVgrow(Priority.NEVER);

        mainRow6.setMinHeight(10.0);
        mainRow6.setPrefHeight(30.0);
        mainRow6.setVgrow(Priority.NEVER);

        // Each caption goes in column 1 at the row of its field and is left-aligned inside that
        // cell; the header column constraints set no alignment, so this per-node setting is what
        // applies.
        GridPane.setColumnIndex(_nameLabel, 1);
        GridPane.setHalignment(_nameLabel, HPos.LEFT);
        GridPane.setRowIndex(_nameLabel, 1);
        _nameLabel.setText("Name");

        GridPane.setColumnIndex(_productLabel, 1);
        GridPane.setHalignment(_productLabel, HPos.LEFT);
        GridPane.setRowIndex(_productLabel, 2);
        _productLabel.setText("Product");

        GridPane.setColumnIndex(_costLabel, 1);
        GridPane.setHalignment(_costLabel, HPos.LEFT);
        GridPane.setRowIndex(_costLabel, 3);
        _costLabel.setText("Cost");

        GridPane.setColumnIndex(_levelLabel, 1);
        GridPane.setHalignment(_levelLabel, HPos.LEFT);
        GridPane.setRowIndex(_levelLabel, 4);
        _levelLabel.setText("Level");

        GridPane.setColumnIndex(_actionWordLabel, 1);
        GridPane.setHalignment(_actionWordLabel, HPos.LEFT);
        GridPane.setRowIndex(_actionWordLabel, 5);
        _actionWordLabel.setText("Action Word");

        GridPane.setColumnIndex(_featureTypeLabel, 1);
        GridPane.setHalignment(_featureTypeLabel, HPos.LEFT);
        GridPane.setRowIndex(_featureTypeLabel, 6);
        _featureTypeLabel.setText("Feature Type");

        // Text fields sit in column 2 of the same rows as their captions; with no node alignment
        // given they take the grid default, and they stretch to the column width because a
        // TextField's maximum width allows it.
        GridPane.setColumnIndex(_name, 2);
        GridPane.setRowIndex(_name, 1);

        GridPane.setColumnIndex(_product, 2);
        GridPane.setRowIndex(_product, 2);

        GridPane.setColumnIndex(_cost, 2);
        GridPane.setRowIndex(_cost, 3);

        GridPane.setColumnIndex(_level, 2);
        GridPane.setRowIndex(_level, 4);

        GridPane.setColumnIndex(_actionWord, 2);
        GridPane.setRowIndex(_actionWord, 5);

        // The type combo fills the last header row; its preferred width of 746 px is wider than
        // the field column's 741 px maximum, so the grid can size it to the column rather than to
        // its preference.
        GridPane.setColumnIndex(_featureType, 2);
        GridPane.setRowIndex(_featureType, 6);
        // Editable lets the user type a type name that is not in the list; the prompt text shows
        // only while the combo has no value, and is never returned as the value.
        _featureType.setEditable(true);
        _featureType.setPrefHeight(25.0);
        _featureType.setPrefWidth(746.0);
        _featureType.setPromptText("Select the feature type");

        // Outer tab pane prefers 900 by 629 px. With UNAVAILABLE no tab shows a close button, so
        // the nine tabs added later can only be removed by code.
        featureTabPane.setPrefHeight(629.0);
        featureTabPane.setPrefWidth(900.0);
        featureTabPane.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);

        effectsTab.setText("Effects");

        // Places the Effects split divider about 32% of the way across, giving the effect list
        // roughly a third and the detail tabs the rest; the fraction is applied after the split
        // pane's items are known.
        effectSplitPane.setDividerPositions(0.3231064237775647);
        effectSplitPane.setFocusTraversable(true);

        // The effect tool bar sits one pixel left of its AnchorPane origin; it has no anchors, so
        // it keeps its preferred size.
        effectToolBar.setLayoutX(-1.0);

        // With mnemonic parsing off, an underscore in the button text is drawn literally rather
        // than being turned into a keyboard shortcut marker; every button and check box in the
        // file gets the same setting.
        effectAddButton.setMnemonicParsing(false);
        effectAddButton.setText("Add");

        effectCloneButton.setMnemonicParsing(false);
        effectCloneButton.setText("Clone");

        effectDeleteButton.setMnemonicParsing(false);
        effectDeleteButton.setText("Delete");

        // Positions the effect table 34 px down so it starts under the tool bar instead of being
        // drawn over it; if the tool bar's height changes, this offset has to change too because
        // nothing anchors one to the other.
        effectTableView.setLayoutX(-1.0);
        effectTableView.setLayoutY(34.0);

        // The three effect table columns each prefer 101 px, about 303 px together, which fits the
        // left part of the split at its default divider.
        effectModGroupCol.setPrefWidth(101.0);
        effectModGroupCol.setText("Modify Group");

        effectModTargetCol.setPrefWidth(101.0);
        effectModTargetCol.setText("Modify Target");

        effectModValueCol.setPrefWidth(101.0);
        effectModValueCol.setText("Value");

        // The left side of the Effects split is a scroll pane whose content is the list pane, so
        // when the tool bar and table together are larger than the visible area, scroll bars
        // appear instead of clipping.
        scrollPane.setContent(effectListPane);

        // Detail tabs share the outer pane's closing policy, so none of the ten effect sub-tabs
        // can be closed by the user.
        effectDetailTabs.setLayoutX(-1.0);
        effectDetailTabs.setTabClosingPolicy(TabPane.TabClosingPolicy.UNAVAILABLE);

        valueTab.setText("Value");

        // Minimum sizes of 0 let the tab content shrink freely with the window; the 705 by 375
        // preference only applies when there is room.
        valuePane.setMinHeight(0.0);
        valuePane.setMinWidth(0.0);
        valuePane.setPrefHeight(375.0);
        valuePane.setPrefWidth(705.0);

        valueSpacer1.setLayoutX(10.0);
        valueSpacer1.setLayoutY(10.0);
        valueSpacer1.setText("  ");
        valueSpacer1.setFont(new Font(14.0));

        valueSpacer2.setLayoutX(10.0);
        valueSpacer2.setLayoutY(10.0);
        valueSpacer2.setText("  ");
        valueSpacer2.setFont(new Font(14.0));

        // CENTER_RIGHT aligns the whole grid block to the right edge and vertical middle of any
        // extra space the grid has beyond its columns and rows.
        valueGrid.setAlignment(Pos.CENTER_RIGHT);
        valueGrid.setPrefHeight(449.0);
        valueGrid.setPrefWidth(741.0);

        // Start column of the Value grid: 19 px by default, grows only when no ALWAYS column can
        // take the space, capped at 172 px.
        valueColStart.setHgrow(Priority.SOMETIMES);
        valueColStart.setMaxWidth(172.0);
        valueColStart.setMinWidth(10.0);
        valueColStart.setPrefWidth(19.0);

        // Label column: right alignment here becomes the default for every caption in column 1,
        // and priority ALWAYS makes it the first column to receive spare width. Example:
        // preferences 19 + 164 + 424 + 100 = 707 px against the grid's 741 px preference leave 34
        // px, which goes to this column first.
        valueColLabel.setHalignment(HPos.RIGHT);
        valueColLabel.setHgrow(Priority.ALWAYS);
        valueColLabel.setMaxWidth(321.0);
        valueColLabel.setMinWidth(10.0);
        valueColLabel.setPrefWidth(164.0);

        // Field column prefers 424 px and may reach 531 px; it grows only after the ALWAYS label
        // column has taken what it can.
        valueColField.setHgrow(Priority.SOMETIMES);
        valueColField.setMaxWidth(531.0);
        valueColField.setMinWidth(10.0);
        valueColField.setPrefWidth(424.0);

        // End column has no maximum, so it can absorb width once the other columns reach their
        // caps.
        valueColEnd.setHgrow(Priority.SOMETIMES);
        valueColEnd.setMinWidth(10.0);
        valueColEnd.setPrefWidth(100.0);

        // Eleven rows of 30 px preferred height, 330 px in all, each allowed to grow; only rows 0
        // to 3 hold controls, so the rest form blank space below the form.
        valueRow0.setMinHeight(10.0);
        valueRow0.setPrefHeight(30.0);
        valueRow0.setVgrow(Priority.SOMETIMES);

        valueRow1.setMinHeight(10.0);
        valueRow1.setPrefHeight(30.0);
        valueRow1.setVgrow(Priority.SOMETIMES);

        valueRow2.setMinHeight(10.0);
        valueRow2.setPrefHeight(30.0);
        valueRow2.setVgrow(Priority.SOMETIMES);

        valueRow3.setMinHeight(10.0);
        valueRow3.setPrefHeight(30.0);
        valueRow3.setVgrow(Priority.SOMETIMES);

        valueRow4.setMinHeight(10.0);
        valueRow4.setPrefHeight(30.0);
        valueRow4.setVgrow(Priority.SOMETIMES);

        valueRow5.setMinHeight(10.0);
        valueRow5.setPrefHeight(30.0);
        valueRow5.setVgrow(Priority.SOMETIMES);

        valueRow6.setMinHeight(10.0);
        valueRow6.setPrefHeight(30.0);
        valueRow6.setVgrow(Priority.SOMETIMES);

        valueRow7.setMinHeight(10.0);
        valueRow7.setPrefHeight(30.0);
        valueRow7.setVgrow(Priority.SOMETIMES);

        valueRow8.setMinHeight(10.0);
        valueRow8.setPrefHeight(30.0);
        valueRow8.setVgrow(Priority.SOMETIMES);

        valueRow9.setMinHeight(10.0);
        valueRow9.setPrefHeight(30.0);
        valueRow9.setVgrow(Priority.SOMETIMES);

        valueRow10.setMinHeight(10.0);
        valueRow10.setPrefHeight(30.0);
        valueRow10.setVgrow(Priority.SOMETIMES);

        // The value caption and field share row 3, below the three modifier rows.
        GridPane.setColumnIndex(valueLabel, 1);
        GridPane.setHalignment(valueLabel, HPos.RIGHT);
        GridPane.setRowIndex(valueLabel, 3);
        valueLabel.setPrefHeight(20.0);
        valueLabel.setPrefWidth(49.0);
        valueLabel.setText("Value");
        valueLabel.setFont(new Font(14.0));

        // The value field starts with the text 0; the text is not checked to be a number anywhere
        // in this class.
        GridPane.setColumnIndex(valueField, 2);
        GridPane.setRowIndex(valueField, 3);
        valueField.setText("0");

        // No row index is given, so GridPane treats it as row 0; this caption and modifyGroupCombo
        // share the first row.
        GridPane.setColumnIndex(modifyGroupLabel, 1);
        modifyGroupLabel.setPrefHeight(20.0);
        modifyGroupLabel.setPrefWidth(90.0);
        modifyGroupLabel.setText("Modify Group");
        modifyGroupLabel.setFont(new Font(14.0));

        // Row 1 pairs this caption with modifyTargetCombo; the column's RIGHT alignment applies
        // because no node alignment overrides it.
        GridPane.setColumnIndex(modifyTargetLabel, 1);
        GridPane.setRowIndex(modifyTargetLabel, 1);
        modifyTargetLabel.setPrefHeight(20.0);
        modifyTargetLabel.setPrefWidth(93.0);
        modifyTargetLabel.setText("Modify Target");
        modifyTargetLabel.setFont(new Font(14.0));

        // Combos in this grid receive no items, so a user can open them but has nothing to pick
        // yet; the prompt text Inert is a display hint only, and getValue() still returns null.
        GridPane.setColumnIndex(modifyGroupCombo, 2);
        modifyGroupCombo.setPrefWidth(150.0);
        modifyGroupCombo.setPromptText("Inert");

        GridPane.setColumnIndex(modifyTargetCombo, 2);
        GridPane.setRowIndex(modifyTargetCombo, 1);
        modifyTargetCombo.setPrefWidth(150.0);
        modifyTargetCombo.setPromptText("None");

        // Row 2 holds the modify-type pair; with the value pair in row 3, the order top to bottom
        // is group, target, type, value.
        GridPane.setColumnIndex(modifyTypeLabel, 1);
        GridPane.setRowIndex(modifyTypeLabel, 2);
        modifyTypeLabel.setPrefHeight(20.0);
        modifyTypeLabel.setPrefWidth(83.0);
        modifyTypeLabel.setText("Modify Type");
        modifyTypeLabel.setFont(new Font(14.0));

        GridPane.setColumnIndex(modifyTypeCombo, 2);
        GridPane.setRowIndex(modifyTypeCombo, 2);
        modifyTypeCombo.setPrefWidth(150.0);
        modifyTypeCombo.setPromptText("None");

        // Tab contents are attached here while valuePane is still empty; that is fine because
        // containers are live, so children added during assembly show up in the tab without any
        // refresh.
        valueTab.setContent(valuePane);

        effectTab.setText("Effect");

        effectPane.setMinHeight(0.0);
        effectPane.setMinWidth(0.0);
        effectPane.setPrefHeight(375.0);
        effectPane.setPrefWidth(705.0);

        effectSpacer1.setLayoutX(10.0);
        effectSpacer1.setLayoutY(10.0);
        effectSpacer1.setText("  ");
        effectSpacer1.setFont(new Font(14.0));

        effectSpacer2.setLayoutX(10.0);
        effectSpacer2.setLayoutY(10.0);
        effectSpacer2.setText("  ");
        effectSpacer2.setFont(new Font(14.0));

        // The Effect grid reuses the Value grid's numbers exactly, so the two tabs line up when
        // the user switches between them.
        effectGrid.setAlignment(Pos.CENTER_RIGHT);
        effectGrid.setPrefHeight(449.0);
        effectGrid.setPrefWidth(741.0);

        effectColStart.setHgrow(Priority.SOMETIMES);
        effectColStart.setMaxWidth(172.0);
        effectColStart.setMinWidth(10.0);
        effectColStart.setPrefWidth(19.0);

        effectColLabel.setHalignment(HPos.RIGHT);
        effectColLabel.setHgrow(Priority.ALWAYS);
        effectColLabel.setMaxWidth(321.0);
        effectColLabel.setMinWidth(10.0);
        effectColLabel.setPrefWidth(164.0);

        effectColField.setHgrow(Priority.SOMETIMES);
        effectColField.setMaxWidth(531.0);
        effectColField.setMinWidth(10.0);
        effectColField.setPrefWidth(424.0);

        effectColEnd.setHgrow(Priority.SOMETIMES);
        effectColEnd.setMinWidth(10.0);
        effectColEnd.setPrefWidth(100.0);

        effectRow0.setMinHeight(10.0);
        effectRow0.setPrefHeight(30.0);
        effectRow0.setVgrow(Priority.SOMETIMES);

        effectRow1.setMinHeight(10.0);
        effectRow1.setPrefHeight(30.0);
        effectRow1.setVgrow(Priority.SOMETIMES);

        effectRow2.setMinHeight(10.0);
        effectRow2.setPrefHeight(30.0);
        effectRow2.setVgrow(Priority.SOMETIMES);

        effectRow3.setMinHeight(10.0);
        effectRow3.setPrefHeight(30.0);
        effectRow3.setVgrow(Priority.SOMETIMES);

        effectRow4.setMinHeight(10.0);
        effectRow4.setPrefHeight(30.0);
        effectRow4.setVgrow(Priority.SOMETIMES);

        effectRow5.setMinHeight(10.0);
        effectRow5.setPrefHeight(30.0);
        effectRow5.setVgrow(Priority.SOMETIMES);

        effectRow6.setMinHeight(10.0);
        effectRow6.setPrefHeight(30.0);
        effectRow6.setVgrow(Priority.SOMETIMES);

        effectRow7.setMinHeight(10.0);
        effectRow7.setPrefHeight(30.0);
        effectRow7.setVgrow(Priority.SOMETIMES);

        effectRow8.setMinHeight(10.0);
        effectRow8.setPrefHeight(30.0);
        effectRow8.setVgrow(Priority.SOMETIMES);

        effectRow9.setMinHeight(10.0);
        effectRow9.setPrefHeight(30.0);
        effectRow9.setVgrow(Priority.SOMETIMES);

        effectRow10.setMinHeight(10.0);
        effectRow10.setPrefHeight(30.0);
        effectRow10.setVgrow(Priority.SOMETIMES);

        // Lands in row 0 by default. Its own LEFT alignment overrides the column's RIGHT default,
        // so the combo hugs the left edge of the field column while the caption next to it hugs
        // the right edge of the label column.
        GridPane.setColumnIndex(triggerCombo, 2);
        GridPane.setHalignment(triggerCombo, HPos.LEFT);
        triggerCombo.setPrefHeight(25.0);
        triggerCombo.setPrefWidth(178.0);
        triggerCombo.setPromptText("None");

        GridPane.setColumnIndex(triggerLabel, 1);
        GridPane.setHalignment(triggerLabel, HPos.RIGHT);
        triggerLabel.setPrefHeight(20.0);
        triggerLabel.setPrefWidth(49.0);
        triggerLabel.setText("Trigger");
        triggerLabel.setFont(new Font(14.0));

        // The node-level ALWAYS grow matches the label column's own priority, and CENTER is the
        // default vertical alignment, so the caption lays out in row 1 just as its neighbours do.
        GridPane.setColumnIndex(cancelConditionLabel, 1);
        GridPane.setHalignment(cancelConditionLabel, HPos.RIGHT);
        GridPane.setHgrow(cancelConditionLabel, Priority.ALWAYS);
        GridPane.setRowIndex(cancelConditionLabel, 1);
        GridPane.setValignment(cancelConditionLabel, VPos.CENTER);
        cancelConditionLabel.setPrefHeight(20.0);
        cancelConditionLabel.setPrefWidth(112.0);
        cancelConditionLabel.setText("Cancel Condition");
        cancelConditionLabel.setFont(new Font(14.0));

        GridPane.setColumnIndex(executionDelayLabel, 1);
        GridPane.setHalignment(executionDelayLabel, HPos.RIGHT);
        GridPane.setRowIndex(executionDelayLabel, 2);
        executionDelayLabel.setPrefHeight(20.0);
        executionDelayLabel.setPrefWidth(101.0);
        executionDelayLabel.setText("Execution Delay");
        executionDelayLabel.setFont(new Font(14.0));

        // Captions from here down set no alignment of their own and are right-aligned only through
        // the column default; moving one to another column would change its alignment.
        GridPane.setColumnIndex(rollEachRoundLabel, 1);
        GridPane.setRowIndex(rollEachRoundLabel, 3);
        rollEachRoundLabel.setPrefHeight(20.0);
        rollEachRoundLabel.setPrefWidth(105.0);
        rollEachRoundLabel.setText("Roll Each Round");
        rollEachRoundLabel.setFont(new Font(14.0));

        GridPane.setColumnIndex(positiveEffectLabel, 1);
        GridPane.setRowIndex(positiveEffectLabel, 4);
        positiveEffectLabel.setPrefHeight(20.0);
        positiveEffectLabel.setPrefWidth(89.0);
        positiveEffectLabel.setText("Positive Effect");
        positiveEffectLabel.setFont(new Font(14.0));

        GridPane.setColumnIndex(applyImmediatelyLabel, 1);
        GridPane.setRowIndex(applyImmediatelyLabel, 5);
        applyImmediatelyLabel.setPrefHeight(20.0);
        applyImmediatelyLabel.setPrefWidth(120.0);
        applyImmediatelyLabel.setText("Apply Immediately");
        applyImmediatelyLabel.setFont(new Font(14.0));

        GridPane.setColumnIndex(applyOnSaveLabel, 1);
        GridPane.setRowIndex(applyOnSaveLabel, 6);
        applyOnSaveLabel.setPrefHeight(20.0);
        applyOnSaveLabel.setPrefWidth(92.0);
        applyOnSaveLabel.setText("Apply on Save");
        applyOnSaveLabel.setFont(new Font(14.0));

        GridPane.setColumnIndex(cancelOnSaveLabel, 1);
        GridPane.setRowIndex(cancelOnSaveLabel, 7);
        cancelOnSaveLabel.setPrefHeight(20.0);
        cancelOnSaveLabel.setPrefWidth(96.0);
        cancelOnSaveLabel.setText("Cancel on Save");
        cancelOnSaveLabel.setFont(new Font(14.0));

        GridPane.setColumnIndex(targetCasterLabel, 1);
        GridPane.setRowIndex(targetCasterLabel, 8);
        targetCasterLabel.setPrefHeight(20.0);
        targetCasterLabel.setPrefWidth(87.0);
        targetCasterLabel.setText("Target Caster");
        targetCasterLabel.setFont(new Font(14.0));

        GridPane.setColumnIndex(cancelConditionCombo, 2);
        GridPane.setRowIndex(cancelConditionCombo, 1);
        cancelConditionCombo.setPrefHeight(25.0);
        cancelConditionCombo.setPrefWidth(178.0);
        cancelConditionCombo.setPromptText("None");

        GridPane.setColumnIndex(executionDelayCombo, 2);
        GridPane.setRowIndex(executionDelayCombo, 2);
        executionDelayCombo.setPrefHeight(25.0);
        executionDelayCombo.setPrefWidth(178.0);
        executionDelayCombo.setPromptText("None");

        // The six flag check boxes fill rows 3 to 8 of column 2, each in the same row as its
        // caption; they carry no text, so the caption label is the only description the user sees.
        GridPane.setColumnIndex(rollEachRoundCheck, 2);
        GridPane.setRowIndex(rollEachRoundCheck, 3);
        rollEachRoundCheck.setMnemonicParsing(false);

        GridPane.setColumnIndex(positiveEffectCheck, 2);
        GridPane.setRowIndex(positiveEffectCheck, 4);
        positiveEffectCheck.setMnemonicParsing(false);

        GridPane.setColumnIndex(applyImmediatelyCheck, 2);
        GridPane.setRowIndex(applyImmediatelyCheck, 5);
        applyImmediatelyCheck.setMnemonicParsing(false);
        // Apply Immediately is the one effect flag that starts ticked; the other five start
        // cleared.
        applyImmediatelyCheck.setSelected(true);

        GridPane.setColumnIndex(applyOnSaveCheck, 2);
        GridPane.setRowIndex(applyOnSaveCheck, 6);
        applyOnSaveCheck.setMnemonicParsing(false);

        GridPane.setColumnIndex(cancelOnSaveCheck, 2);
        GridPane.setRowIndex(cancelOnSaveCheck, 7);
        cancelOnSaveCheck.setMnemonicParsing(false);

        GridPane.setColumnIndex(targetCasterCheck, 2);
        GridPane.setRowIndex(targetCasterCheck, 8);
        targetCasterCheck.setMnemonicParsing(false);

        effectTab.setContent(effectPane);

        // Save Type pane prefers only 200 by 180 px while its grid prefers 741 by 449, so at the
        // preferred size the grid overflows the pane; AnchorPane does not clip by default, so the
        // grid is still drawn in full.
        saveTypeTab.setText("Save Type");

        saveTypePane.setMinHeight(0.0);
        saveTypePane.setMinWidth(0.0);
        saveTypePane.setPrefHeight(180.0);
        saveTypePane.setPrefWidth(200.0);

        // Same column and row recipe as the Value grid, so a reader can expect the same 707 px of
        // column preferences inside a 741 px grid.
        saveTypeGrid.setAlignment(Pos.CENTER_RIGHT);
        saveTypeGrid.setPrefHeight(449.0);
        saveTypeGrid.setPrefWidth(741.0);

        saveTypeColStart.setHgrow(Priority.SOMETIMES);
        saveTypeColStart.setMaxWidth(172.0);
        saveTypeColStart.setMinWidth(10.0);
        saveTypeColStart.setPrefWidth(19.0);

        saveTypeColLabel.setHalignment(HPos.RIGHT);
        saveTypeColLabel.setHgrow(Priority.ALWAYS);
        saveTypeColLabel.setMaxWidth(321.0);
        saveTypeColLabel.setMinWidth(10.0);
        saveTypeColLabel.setPrefWidth(164.0);

        saveTypeColField.setHgrow(Priority.SOMETIMES);
        saveTypeColField.setMaxWidth(531.0);
        saveTypeColField.setMinWidth(10.0);
        saveTypeColField.setPrefWidth(424.0);

        saveTypeColEnd.setHgrow(Priority.SOMETIMES);
        saveTypeColEnd.setMinWidth(10.0);
        saveTypeColEnd.setPrefWidth(100.0);

        saveTypeRow0.setMinHeight(10.0);
        saveTypeRow0.setPrefHeight(30.0);
        saveTypeRow0.setVgrow(Priority.SOMETIMES);

        saveTypeRow1.setMinHeight(10.0);
        saveTypeRow1.setPrefHeight(30.0);
        saveTypeRow1.setVgrow(Priority.SOMETIMES);

        saveTypeRow2.setMinHeight(10.0);
        saveTypeRow2.setPrefHeight(30.0);
        saveTypeRow2.setVgrow(Priority.SOMETIMES);

        saveTypeRow3.setMinHeight(10.0);
        saveTypeRow3.setPrefHeight(30.0);
        saveTypeRow3.setVgrow(Priority.SOMETIMES);

        saveTypeRow4.setMinHeight(10.0);
        saveTypeRow4.setPrefHeight(30.0);
        saveTypeRow4.setVgrow(Priority.SOMETIMES);

        saveTypeRow5.setMinHeight(10.0);
        saveTypeRow5.setPrefHeight(30.0);
        saveTypeRow5.setVgrow(Priority.SOMETIMES);

        saveTypeRow6.setMinHeight(10.0);
        saveTypeRow6.setPrefHeight(30.0);
        saveTypeRow6.setVgrow(Priority.SOMETIMES);

        saveTypeRow7.setMinHeight(10.0);
        saveTypeRow7.setPrefHeight(30.0);
        saveTypeRow7.setVgrow(Priority.SOMETIMES);

        saveTypeRow8.setMinHeight(10.0);
        saveTypeRow8.setPrefHeight(30.0);
        saveTypeRow8.setVgrow(Priority.SOMETIMES);

        saveTypeRow9.setMinHeight(10.0);
        saveTypeRow9.setPrefHeight(30.0);
        saveTypeRow9.setVgrow(Priority.SOMETIMES);

        saveTypeRow10.setMinHeight(10.0);
        saveTypeRow10.setPrefHeight(30.0);
        saveTypeRow10.setVgrow(Priority.SOMETIMES);

        // Row 0 by default, left-aligned in the field column, like the trigger combo.
        GridPane.setColumnIndex(useSaveCombo, 2);
        GridPane.setHalignment(useSaveCombo, HPos.LEFT);
        useSaveCombo.setPrefHeight(25.0);
        useSaveCombo.setPrefWidth(178.0);
        useSaveCombo.setPromptText("None");

        GridPane.setColumnIndex(useSaveLabel, 1);
        GridPane.setHalignment(useSaveLabel, HPos.RIGHT);
        useSaveLabel.setPrefHeight(20.0);
        useSaveLabel.setPrefWidth(62.0);
        useSaveLabel.setText("Use Save");
        useSaveLabel.setFont(new Font(14.0));

        saveTypeTab.setContent(saveTypePane);

        // The tab title contains a slash, which is drawn as is.
        multiplyTab.setText("Multiply/Repeat Effect");

        multiplyPane.setMinHeight(0.0);
        multiplyPane.setMinWidth(0.0);
        multiplyPane.setPrefHeight(180.0);
        multiplyPane.setPrefWidth(200.0);

        multiplyGrid.setAlignment(Pos.CENTER_RIGHT);
        multiplyGrid.setPrefHeight(449.0);
        multiplyGrid.setPrefWidth(741.0);

        multiplyColStart.setHgrow(Priority.SOMETIMES);
        multiplyColStart.setMaxWidth(172.0);
        multiplyColStart.setMinWidth(10.0);
        multiplyColStart.setPrefWidth(19.0);

        multiplyColLabel.setHalignment(HPos.RIGHT);
        multiplyColLabel.setHgrow(Priority.ALWAYS);
        multiplyColLabel.setMaxWidth(321.0);
        multiplyColLabel.setMinWidth(10.0);
        multiplyColLabel.setPrefWidth(164.0);

        multiplyColField.setHgrow(Priority.SOMETIMES);
        multiplyColField.setMaxWidth(531.0);
        multiplyColField.setMinWidth(10.0);
        multiplyColField.setPrefWidth(424.0);

        multiplyColEnd.setHgrow(Priority.SOMETIMES);
        multiplyColEnd.setMinWidth(10.0);
        multiplyColEnd.setPrefWidth(100.0);

        multiplyRow0.setMinHeight(10.0);
        multiplyRow0.setPrefHeight(30.0);
        multiplyRow0.setVgrow(Priority.SOMETIMES);

        multiplyRow1.setMinHeight(10.0);
        multiplyRow1.setPrefHeight(30.0);
        multiplyRow1.setVgrow(Priority.SOMETIMES);

        multiplyRow2.setMinHeight(10.0);
        multiplyRow2.setPrefHeight(30.0);
        multiplyRow2.setVgrow(Priority.SOMETIMES);

        multiplyRow3.setMinHeight(10.0);
        multiplyRow3.setPrefHeight(30.0);
        multiplyRow3.setVgrow(Priority.SOMETIMES);

        multiplyRow4.setMinHeight(10.0);
        multiplyRow4.setPrefHeight(30.0);
        multiplyRow4.setVgrow(Priority.SOMETIMES);

        multiplyRow5.setMinHeight(10.0);
        multiplyRow5.setPrefHeight(30.0);
        multiplyRow5.setVgrow(Priority.SOMETIMES);

        multiplyRow6.setMinHeight(10.0);
        multiplyRow6.setPrefHeight(30.0);
        multiplyRow6.setVgrow(Priority.SOMETIMES);

        multiplyRow7.setMinHeight(10.0);
        multiplyRow7.setPrefHeight(30.0);
        multiplyRow7.setVgrow(Priority.SOMETIMES);

        multiplyRow8.setMinHeight(10.0);
        multiplyRow8.setPrefHeight(30.0);
        multiplyRow8.setVgrow(Priority.SOMETIMES);

        multiplyRow9.setMinHeight(10.0);
        multiplyRow9.setPrefHeight(30.0);
        multiplyRow9.setVgrow(Priority.SOMETIMES);

        multiplyRow10.setMinHeight(10.0);
        multiplyRow10.setPrefHeight(30.0);
        multiplyRow10.setVgrow(Priority.SOMETIMES);

        // Prompt text Repeat is only a hint shown while the value is null; it does not preselect
        // any mode.
        GridPane.setColumnIndex(applyTypeCombo, 2);
        GridPane.setHalignment(applyTypeCombo, HPos.LEFT);
        applyTypeCombo.setPrefHeight(25.0);
        applyTypeCombo.setPrefWidth(178.0);
        applyTypeCombo.setPromptText("Repeat");

        GridPane.setColumnIndex(applyTypeLabel, 1);
        GridPane.setHalignment(applyTypeLabel, HPos.RIGHT);
        applyTypeLabel.setPrefHeight(20.0);
        applyTypeLabel.setPrefWidth(73.0);
        applyTypeLabel.setText("Apply Type");
        applyTypeLabel.setFont(new Font(14.0));

        // Classes row: the explicit CENTER vertical alignment and ALWAYS grow repeat what the row
        // and column already give.
        GridPane.setColumnIndex(classesLabel, 1);
        GridPane.setHalignment(classesLabel, HPos.RIGHT);
        GridPane.setHgrow(classesLabel, Priority.ALWAYS);
        GridPane.setRowIndex(classesLabel, 1);
        GridPane.setValignment(classesLabel, VPos.CENTER);
        classesLabel.setPrefHeight(20.0);
        classesLabel.setPrefWidth(47.0);
        classesLabel.setText("Classes");
        classesLabel.setFont(new Font(14.0));

        GridPane.setColumnIndex(stackLevelsLabel, 1);
        GridPane.setHalignment(stackLevelsLabel, HPos.RIGHT);
        GridPane.setRowIndex(stackLevelsLabel, 2);
        stackLevelsLabel.setPrefHeight(20.0);
        stackLevelsLabel.setPrefWidth(76.0);
        stackLevelsLabel.setText("Stack Levels");
        stackLevelsLabel.setFont(new Font(14.0));

        GridPane.setColumnIndex(useFeatureLevelLabel, 1);
        GridPane.setRowIndex(useFeatureLevelLabel, 3);
        useFeatureLevelLabel.setPrefHeight(20.0);
        useFeatureLevelLabel.setPrefWidth(109.0);
        useFeatureLevelLabel.setText("Use Feature Level");
        useFeatureLevelLabel.setFont(new Font(14.0));

        GridPane.setColumnIndex(valuePerLevelLabel, 1);
        GridPane.setRowIndex(valuePerLevelLabel, 4);
        valuePerLevelLabel.setPrefHeight(20.0);
        valuePerLevelLabel.setPrefWidth(96.0);
        valuePerLevelLabel.setText("Value per Level");
        valuePerLevelLabel.setFont(new Font(14.0));

        GridPane.setColumnIndex(applyAtLevelLabel, 1);
        GridPane.setRowIndex(applyAtLevelLabel, 5);
        applyAtLevelLabel.setPrefHeight(20.0);
        applyAtLevelLabel.setPrefWidth(89.0);
        applyAtLevelLabel.setText("Apply at Level");
        applyAtLevelLabel.setFont(new Font(14.0));

        GridPane.setColumnIndex(classesCombo, 2);
        GridPane.setRowIndex(classesCombo, 1);
        classesCombo.setPrefHeight(25.0);
        classesCombo.setPrefWidth(178.0);
        classesCombo.setPromptText("None");

        // The level check boxes are added to the grid in a different order from their rows (use
        // feature level in row 3, stack levels in row 2); placement follows the row index, not the
        // add order.
        GridPane.setColumnIndex(useFeatureLevelCheck, 2);
        GridPane.setRowIndex(useFeatureLevelCheck, 3);
        useFeatureLevelCheck.setMnemonicParsing(false);

        GridPane.setColumnIndex(stackLevelsCheck, 2);
        GridPane.setRowIndex(stackLevelsCheck, 2);
        stackLevelsCheck.setMnemonicParsing(false);

        GridPane.setColumnIndex(valuePerLevelField, 2);
        GridPane.setRowIndex(valuePerLevelField, 4);
        // The per-level value starts as the text 1.0; like the other text fields it is not parsed
        // here.
        valuePerLevelField.setText("1.0");

        // This combo prefers 189 px, slightly wider than its 178 px neighbours, so its right edge
        // sticks out a little past the combos above it.
        GridPane.setColumnIndex(applyAtLevelCombo, 2);
        GridPane.setRowIndex(applyAtLevelCombo, 5);
        applyAtLevelCombo.setPrefHeight(25.0);
        applyAtLevelCombo.setPrefWidth(189.0);
        applyAtLevelCombo.setPromptText("All");

        multiplyTab.setContent(multiplyPane);

        // Status tab reuses the standard detail recipe with one combo-and-caption pair in row 0.
        statusTab.setText("Status");

        statusPane.setMinHeight(0.0);
        statusPane.setMinWidth(0.0);
        statusPane.setPrefHeight(180.0);
        statusPane.setPrefWidth(200.0);

        statusGrid.setAlignment(Pos.CENTER_RIGHT);
        statusGrid.setPrefHeight(449.0);
        statusGrid.setPrefWidth(741.0);

        statusColStart.setHgrow(Priority.SOMETIMES);
        statusColStart.setMaxWidth(172.0);
        statusColStart.setMinWidth(10.0);
        statusColStart.setPrefWidth(19.0);

        statusColLabel.setHalignment(HPos.RIGHT);
        statusColLabel.setHgrow(Priority.ALWAYS);
        statusColLabel.setMaxWidth(321.0);
        statusColLabel.setMinWidth(10.0);
        statusColLabel.setPrefWidth(164.0);

        statusColField.setHgrow(Priority.SOMETIMES);
        statusColField.setMaxWidth(531.0);
        statusColField.setMinWidth(10.0);
        statusColField.setPrefWidth(424.0);

        statusColEnd.setHgrow(Priority.SOMETIMES);
        statusColEnd.setMinWidth(10.0);
        statusColEnd.setPrefWidth(100.0);

        statusRow0.setMinHeight(10.0);
        statusRow0.setPrefHeight(30.0);
        statusRow0.setVgrow(Priority.SOMETIMES);

        statusRow1.setMinHeight(10.0);
        statusRow1.setPrefHeight(30.0);
        statusRow1.setVgrow(Priority.SOMETIMES);

        statusRow2.setMinHeight(10.0);
        statusRow2.setPrefHeight(30.0);
        statusRow2.setVgrow(Priority.SOMETIMES);

        statusRow3.setMinHeight(10.0);
        statusRow3.setPrefHeight(30.0);
        statusRow3.setVgrow(Priority.SOMETIMES);

        statusRow4.setMinHeight(10.0);
        statusRow4.setPrefHeight(30.0);
        statusRow4.setVgrow(Priority.SOMETIMES);

        statusRow5.setMinHeight(10.0);
        statusRow5.setPrefHeight(30.0);
        statusRow5.setVgrow(Priority.SOMETIMES);

        statusRow6.setMinHeight(10.0);
        statusRow6.setPrefHeight(30.0);
        statusRow6.setVgrow(Priority.SOMETIMES);

        statusRow7.setMinHeight(10.0);
        statusRow7.setPrefHeight(30.0);
        statusRow7.setVgrow(Priority.SOMETIMES);

        statusRow8.setMinHeight(10.0);
        statusRow8.setPrefHeight(30.0);
        statusRow8.setVgrow(Priority.SOMETIMES);

        statusRow9.setMinHeight(10.0);
        statusRow9.setPrefHeight(30.0);
        statusRow9.setVgrow(Priority.SOMETIMES);

        statusRow10.setMinHeight(10.0);
        statusRow10.setPrefHeight(30.0);
        statusRow10.setVgrow(Priority.SOMETIMES);

        // Left-aligned, in row 0, with the prompt None shown until a value exists.
        GridPane.setColumnIndex(selectStatusCombo, 2);
        GridPane.setHalignment(selectStatusCombo, HPos.LEFT);
        selectStatusCombo.setPrefHeight(25.0);
        selectStatusCombo.setPrefWidth(178.0);
        selectStatusCombo.setPromptText("None");

        GridPane.setColumnIndex(selectStatusLabel, 1);
        GridPane.setHalignment(selectStatusLabel, HPos.RIGHT);
        selectStatusLabel.setPrefHeight(20.0);
        selectStatusLabel.setPrefWidth(81.0);
        selectStatusLabel.setText("Select Status");
        selectStatusLabel.setFont(new Font(14.0));

        statusTab.setContent(statusPane);

        // Execute Script tab; its grid differs from the others only by the extra button column.
        executeScriptTab.setText("Execute Script");

        executeScriptPane.setMinHeight(0.0);
        executeScriptPane.setMinWidth(0.0);
        executeScriptPane.setPrefHeight(180.0);
        executeScriptPane.setPrefWidth(200.0);

        executeScriptGrid.setAlignment(Pos.CENTER_RIGHT);
        executeScriptGrid.setPrefHeight(449.0);
        executeScriptGrid.setPrefWidth(741.0);

        executeScriptColStart.setHgrow(Priority.SOMETIMES);
        executeScriptColStart.setMaxWidth(172.0);
        executeScriptColStart.setMinWidth(10.0);
        executeScriptColStart.setPrefWidth(19.0);

        executeScriptColLabel.setHalignment(HPos.RIGHT);
        executeScriptColLabel.setHgrow(Priority.ALWAYS);
        executeScriptColLabel.setMaxWidth(321.0);
        executeScriptColLabel.setMinWidth(10.0);
        executeScriptColLabel.setPrefWidth(164.0);

        executeScriptColField.setHgrow(Priority.SOMETIMES);
        executeScriptColField.setMaxWidth(531.0);
        executeScriptColField.setMinWidth(10.0);
        executeScriptColField.setPrefWidth(424.0);

        // The button column prefers 100 px and grows like the end column. Column preferences total
        // 19 + 164 + 424 + 100 + 100 = 807 px, more than the grid's 741 px preference, so at that
        // size the columns are squeezed toward their 10 px minimums rather than grown.
        executeScriptColButton.setHgrow(Priority.SOMETIMES);
        executeScriptColButton.setMinWidth(10.0);
        executeScriptColButton.setPrefWidth(100.0);

        executeScriptColEnd.setHgrow(Priority.SOMETIMES);
        executeScriptColEnd.setMinWidth(10.0);
        executeScriptColEnd.setPrefWidth(100.0);

        executeScriptRow0.setMinHeight(10.0);
        executeScriptRow0.setPrefHeight(30.0);
        executeScriptRow0.setVgrow(Priority.SOMETIMES);

        executeScriptRow1.setMinHeight(10.0);
        executeScriptRow1.setPrefHeight(30.0);
        executeScriptRow1.setVgrow(Priority.SOMETIMES);

        executeScriptRow2.setMinHeight(10.0);
        executeScriptRow2.setPrefHeight(30.0);
        executeScriptRow2.setVgrow(Priority.SOMETIMES);

        executeScriptRow3.setMinHeight(10.0);
        executeScriptRow3.setPrefHeight(30.0);
        executeScriptRow3.setVgrow(Priority.SOMETIMES);

        executeScriptRow4.setMinHeight(10.0);
        executeScriptRow4.setPrefHeight(30.0);
        executeScriptRow4.setVgrow(Priority.SOMETIMES);

        executeScriptRow5.setMinHeight(10.0);
        executeScriptRow5.setPrefHeight(30.0);
        executeScriptRow5.setVgrow(Priority.SOMETIMES);

        executeScriptRow6.setMinHeight(10.0);
        executeScriptRow6.setPrefHeight(30.0);
        executeScriptRow6.setVgrow(Priority.SOMETIMES);

        executeScriptRow7.setMinHeight(10.0);
        executeScriptRow7.setPrefHeight(30.0);
        executeScriptRow7.setVgrow(Priority.SOMETIMES);

        executeScriptRow8.setMinHeight(10.0);
        executeScriptRow8.setPrefHeight(30.0);
        executeScriptRow8.setVgrow(Priority.SOMETIMES);

        executeScriptRow9.setMinHeight(10.0);
        executeScriptRow9.setPrefHeight(30.0);
        executeScriptRow9.setVgrow(Priority.SOMETIMES);

        executeScriptRow10.setMinHeight(10.0);
        executeScriptRow10.setPrefHeight(30.0);
        executeScriptRow10.setVgrow(Priority.SOMETIMES);

        GridPane.setColumnIndex(scriptLabel, 1);
        GridPane.setHalignment(scriptLabel, HPos.RIGHT);
        scriptLabel.setPrefHeight(20.0);
        scriptLabel.setPrefWidth(40.0);
        scriptLabel.setText("Script");
        scriptLabel.setFont(new Font(14.0));

        // The script field sits in row 0, column 2, prefilled with the text newScript.
        GridPane.setColumnIndex(scriptField, 2);
        scriptField.setText("newScript");

        // Column 3 puts the Edit button right after the script field; without the fifth column
        // constraint, index 3 would be the end spacer instead.
        GridPane.setColumnIndex(editScriptButton, 3);
        editScriptButton.setMnemonicParsing(false);
        editScriptButton.setText("Edit");

        executeScriptTab.setContent(executeScriptPane);

        effectFeaturesToRunTab.setText("Features to Run");

        effectFeaturesToRunPane.setMinHeight(0.0);
        effectFeaturesToRunPane.setMinWidth(0.0);
        effectFeaturesToRunPane.setPrefHeight(180.0);
        effectFeaturesToRunPane.setPrefWidth(200.0);

        // TOP_RIGHT keeps this grid's content pinned to the top, so the tall list row stays
        // directly under the check box instead of drifting toward the vertical centre.
        effectFeaturesToRunGrid.setAlignment(Pos.TOP_RIGHT);
        effectFeaturesToRunGrid.setPrefHeight(449.0);
        effectFeaturesToRunGrid.setPrefWidth(741.0);

        effectFeaturesToRunColStart.setHgrow(Priority.SOMETIMES);
        effectFeaturesToRunColStart.setMaxWidth(172.0);
        effectFeaturesToRunColStart.setMinWidth(10.0);
        effectFeaturesToRunColStart.setPrefWidth(19.0);

        effectFeaturesToRunColLabel.setHalignment(HPos.RIGHT);
        effectFeaturesToRunColLabel.setHgrow(Priority.ALWAYS);
        effectFeaturesToRunColLabel.setMaxWidth(321.0);
        effectFeaturesToRunColLabel.setMinWidth(10.0);
        effectFeaturesToRunColLabel.setPrefWidth(164.0);

        effectFeaturesToRunColField.setHgrow(Priority.SOMETIMES);
        effectFeaturesToRunColField.setMaxWidth(531.0);
        effectFeaturesToRunColField.setMinWidth(10.0);
        effectFeaturesToRunColField.setPrefWidth(424.0);

        effectFeaturesToRunColEnd.setHgrow(Priority.SOMETIMES);
        effectFeaturesToRunColEnd.setMinWidth(10.0);
        effectFeaturesToRunColEnd.setPrefWidth(100.0);

        // Row heights are tuned per row: 31, 36, 290, 39 and 73 px preferred, 469 px together
        // against the grid's 449 px preference. Row 2 is the tall one because it holds the feature
        // list.
        effectFeaturesToRunRow0.setMaxHeight(191.0);
        effectFeaturesToRunRow0.setMinHeight(10.0);
        effectFeaturesToRunRow0.setPrefHeight(31.0);
        effectFeaturesToRunRow0.setVgrow(Priority.SOMETIMES);

        effectFeaturesToRunRow1.setMaxHeight(361.0);
        effectFeaturesToRunRow1.setMinHeight(10.0);
        effectFeaturesToRunRow1.setPrefHeight(36.0);
        effectFeaturesToRunRow1.setVgrow(Priority.SOMETIMES);

        effectFeaturesToRunRow2.setMaxHeight(391.0);
        effectFeaturesToRunRow2.setMinHeight(10.0);
        effectFeaturesToRunRow2.setPrefHeight(290.0);
        effectFeaturesToRunRow2.setVgrow(Priority.SOMETIMES);

        // Row 3 alone allows a minimum of 0 px, so it is the row that can vanish entirely when the
        // tab is short.
        effectFeaturesToRunRow3.setMaxHeight(361.0);
        effectFeaturesToRunRow3.setMinHeight(0.0);
        effectFeaturesToRunRow3.setPrefHeight(39.0);
        effectFeaturesToRunRow3.setVgrow(Priority.SOMETIMES);

        effectFeaturesToRunRow4.setMaxHeight(361.0);
        effectFeaturesToRunRow4.setMinHeight(10.0);
        effectFeaturesToRunRow4.setPrefHeight(73.0);
        effectFeaturesToRunRow4.setVgrow(Priority.SOMETIMES);

        // Caption and check box take row 0 by default, above the list.
        GridPane.setColumnIndex(effectRunForRepeatedLabel, 1);
        GridPane.setHalignment(effectRunForRepeatedLabel, HPos.RIGHT);
        effectRunForRepeatedLabel.setPrefHeight(20.0);
        effectRunForRepeatedLabel.setPrefWidth(154.0);
        effectRunForRepeatedLabel.setText("Run for Repeated Effects");
        effectRunForRepeatedLabel.setFont(new Font(14.0));

        GridPane.setColumnIndex(effectRunForRepeatedCheck, 2);
        effectRunForRepeatedCheck.setMnemonicParsing(false);

        // The list prefers 331 px, taller than row 2's 290 px preference; a row preference set in
        // its constraint decides the row height, so at preferred size the list is fitted to the
        // row and the row may only grow toward its 391 px maximum.
        GridPane.setColumnIndex(effectFeaturesList, 2);
        GridPane.setRowIndex(effectFeaturesList, 2);
        effectFeaturesList.setPrefHeight(331.0);
        effectFeaturesList.setPrefWidth(424.0);

        // The Edit List button goes in the caption column next to the list, in row 2, and is
        // right-aligned there by the column default.
        GridPane.setColumnIndex(effectEditListButton, 1);
        GridPane.setRowIndex(effectEditListButton, 2);
        effectEditListButton.setMnemonicParsing(false);
        effectEditListButton.setText("Edit List");

        effectFeaturesToRunTab.setContent(effectFeaturesToRunPane);

        effectGameLogTab.setText("Game Log (Effect)");

        effectGameLogPane.setMinHeight(0.0);
        effectGameLogPane.setMinWidth(0.0);
        effectGameLogPane.setPrefHeight(180.0);
        effectGameLogPane.setPrefWidth(200.0);

        // The text area asks for 741 by 449 px inside a pane that prefers 200 by 180; with no
        // anchors, the area keeps its own preference rather than tracking the pane.
        effectGameLogArea.setPrefHeight(449.0);
        effectGameLogArea.setPrefWidth(741.0);

        effectGameLogTab.setContent(effectGameLogPane);

        effectShortDescTab.setText("Short Description (Effect)");

        effectShortDescPane.setMinHeight(0.0);
        effectShortDescPane.setMinWidth(0.0);
        effectShortDescPane.setPrefHeight(180.0);
        effectShortDescPane.setPrefWidth(200.0);

        effectShortDescArea.setPrefHeight(449.0);
        effectShortDescArea.setPrefWidth(741.0);

        effectShortDescTab.setContent(effectShortDescPane);

        // A plus sign is used only as the tab title; the tab has no behaviour of its own beyond
        // showing its content.
        effectAddTab.setText("+");

        effectAddPane.setMinHeight(0.0);
        effectAddPane.setMinWidth(0.0);
        effectAddPane.setPrefHeight(180.0);
        effectAddPane.setPrefWidth(200.0);

        // Enable and Component columns prefer 75 + 633 = 708 px, fitting inside the table's 709 px
        // preferred width.
        effectComponentsTable.setPrefHeight(396.0);
        effectComponentsTable.setPrefWidth(709.0);

        effectEnableCol.setPrefWidth(75.0);
        effectEnableCol.setText("Enable");

        effectComponentCol.setPrefWidth(633.0);
        effectComponentCol.setText("Component");

        effectAddTab.setContent(effectAddPane);

        effectsTab.setContent(effectsPane);

        // Map Template is the second outer tab, added right after Effects.
        mapTemplateTab.setText("Map Template");

        mapTemplatePane.setMinHeight(0.0);
        mapTemplatePane.setMinWidth(0.0);
        mapTemplatePane.setPrefHeight(180.0);
        mapTemplatePane.setPrefWidth(200.0);

        // Divider at about 30% gives the template list roughly 311 px of the split's 1045 px
        // preferred width and the form the remaining 734 px or so.
        mapTemplateSplit.setDividerPositions(0.29797979797979796);
        mapTemplateSplit.setPrefHeight(423.0);
        mapTemplateSplit.setPrefWidth(1045.0);

        mapTemplateListPane.setMinHeight(0.0);
        mapTemplateListPane.setMinWidth(0.0);
        mapTemplateListPane.setPrefHeight(160.0);
        mapTemplateListPane.setPrefWidth(100.0);

        // Tool bar is 35 px tall; the table's layoutY of 35 below depends on that height to start
        // just under it.
        mapTemplateToolBar.setPrefHeight(35.0);
        mapTemplateToolBar.setPrefWidth(322.0);

        mapTemplateAddButton.setMnemonicParsing(false);
        mapTemplateAddButton.setText("Add");

        mapTemplateCloneButton.setMnemonicParsing(false);
        mapTemplateCloneButton.setText("Clone");

        mapTemplateDeleteButton.setMnemonicParsing(false);
        mapTemplateDeleteButton.setText("Delete");

        // Table shifted 3 px left and 35 px down; its 315 px preferred width with the single 314
        // px column leaves a 1 px margin so no horizontal scroll bar is forced.
        mapTemplateTable.setLayoutX(-3.0);
        mapTemplateTable.setLayoutY(35.0);
        mapTemplateTable.setPrefHeight(390.0);
        mapTemplateTable.setPrefWidth(315.0);

        mapTemplateCol.setPrefWidth(314.0);
        mapTemplateCol.setText("Template");

        mapTemplateDetailPane.setMinHeight(0.0);
        mapTemplateDetailPane.setMinWidth(0.0);
        mapTemplateDetailPane.setPrefHeight(160.0);
        mapTemplateDetailPane.setPrefWidth(100.0);

        // Map template form grid, same four-column recipe but ten rows, of which rows 0 to 6 hold
        // controls.
        mapTemplateGrid.setAlignment(Pos.CENTER_RIGHT);
        mapTemplateGrid.setPrefHeight(449.0);
        mapTemplateGrid.setPrefWidth(741.0);

        mapTemplateColStart.setHgrow(Priority.SOMETIMES);
        mapTemplateColStart.setMaxWidth(172.0);
        mapTemplateColStart.setMinWidth(10.0);
        mapTemplateColStart.setPrefWidth(19.0);

        mapTemplateColLabel.setHalignment(HPos.RIGHT);
        mapTemplateColLabel.setHgrow(Priority.ALWAYS);
        mapTemplateColLabel.setMaxWidth(321.0);
        mapTemplateColLabel.setMinWidth(10.0);
        mapTemplateColLabel.setPrefWidth(164.0);

        mapTemplateColField.setHgrow(Priority.SOMETIMES);
        mapTemplateColField.setMaxWidth(531.0);
        mapTemplateColField.setMinWidth(10.0);
        mapTemplateColField.setPrefWidth(424.0);

        mapTemplateColEnd.setHgrow(Priority.SOMETIMES);
        mapTemplateColEnd.setMinWidth(10.0);
        mapTemplateColEnd.setPrefWidth(100.0);

        mapTemplateRow0.setMinHeight(10.0);
        mapTemplateRow0.setPrefHeight(30.0);
        mapTemplateRow0.setVgrow(Priority.SOMETIMES);

        mapTemplateRow1.setMinHeight(10.0);
        mapTemplateRow1.setPrefHeight(30.0);
        mapTemplateRow1.setVgrow(Priority.SOMETIMES);

        mapTemplateRow2.setMinHeight(10.0);
        mapTemplateRow2.setPrefHeight(30.0);
        mapTemplateRow2.setVgrow(Priority.SOMETIMES);

        mapTemplateRow3.setMinHeight(10.0);
        mapTemplateRow3.setPrefHeight(30.0);
        mapTemplateRow3.setVgrow(Priority.SOMETIMES);

        mapTemplateRow4.setMinHeight(10.0);
        mapTemplateRow4.setPrefHeight(30.0);
        mapTemplateRow4.setVgrow(Priority.SOMETIMES);

        mapTemplateRow5.setMinHeight(10.0);
        mapTemplateRow5.setPrefHeight(30.0);
        mapTemplateRow5.setVgrow(Priority.SOMETIMES);

        mapTemplateRow6.setMinHeight(10.0);
        mapTemplateRow6.setPrefHeight(30.0);
        mapTemplateRow6.setVgrow(Priority.SOMETIMES);

        mapTemplateRow7.setMinHeight(10.0);
        mapTemplateRow7.setPrefHeight(30.0);
        mapTemplateRow7.setVgrow(Priority.SOMETIMES);

        mapTemplateRow8.setMinHeight(10.0);
        mapTemplateRow8.setPrefHeight(30.0);
        mapTemplateRow8.setVgrow(Priority.SOMETIMES);

        mapTemplateRow9.setMinHeight(10.0);
        mapTemplateRow9.setPrefHeight(30.0);
        mapTemplateRow9.setVgrow(Priority.SOMETIMES);

        // Type combo in row 0, left-aligned; the prompt Burst is display text only and not the
        // combo's value.
        GridPane.setColumnIndex(mapTemplateTypeCombo, 2);
        GridPane.setHalignment(mapTemplateTypeCombo, HPos.LEFT);
        mapTemplateTypeCombo.setPrefHeight(25.0);
        mapTemplateTypeCombo.setPrefWidth(178.0);
        mapTemplateTypeCombo.setPromptText("Burst");

        GridPane.setColumnIndex(mapTemplateTypeLabel, 1);
        GridPane.setHalignment(mapTemplateTypeLabel, HPos.RIGHT);
        mapTemplateTypeLabel.setPrefHeight(20.0);
        mapTemplateTypeLabel.setPrefWidth(34.0);
        mapTemplateTypeLabel.setText("Type");
        mapTemplateTypeLabel.setFont(new Font(14.0));

        // Size (X) caption in row 1; the node-level settings match the column and row defaults.
        GridPane.setColumnIndex(sizeXLabel, 1);
        GridPane.setHalignment(sizeXLabel, HPos.RIGHT);
        GridPane.setHgrow(sizeXLabel, Priority.ALWAYS);
        GridPane.setRowIndex(sizeXLabel, 1);
        GridPane.setValignment(sizeXLabel, VPos.CENTER);
        sizeXLabel.setPrefHeight(20.0);
        sizeXLabel.setPrefWidth(47.0);
        sizeXLabel.setText("Size (X)");
        sizeXLabel.setFont(new Font(14.0));

        GridPane.setColumnIndex(sizeYLabel, 1);
        GridPane.setHalignment(sizeYLabel, HPos.RIGHT);
        GridPane.setRowIndex(sizeYLabel, 2);
        sizeYLabel.setPrefHeight(20.0);
        sizeYLabel.setPrefWidth(46.0);
        sizeYLabel.setText("Size (Y)");
        sizeYLabel.setFont(new Font(14.0));

        GridPane.setColumnIndex(visibleLabel, 1);
        GridPane.setRowIndex(visibleLabel, 3);
        visibleLabel.setPrefHeight(20.0);
        visibleLabel.setPrefWidth(43.0);
        visibleLabel.setText("Visible");
        visibleLabel.setFont(new Font(14.0));

        GridPane.setColumnIndex(useDurationLabel, 1);
        GridPane.setRowIndex(useDurationLabel, 4);
        useDurationLabel.setPrefHeight(20.0);
        useDurationLabel.setPrefWidth(83.0);
        useDurationLabel.setText("Use Duration");
        useDurationLabel.setFont(new Font(14.0));

        GridPane.setColumnIndex(countLabel, 1);
        GridPane.setRowIndex(countLabel, 5);
        countLabel.setPrefHeight(20.0);
        countLabel.setPrefWidth(39.0);
        countLabel.setText("Count");
        countLabel.setFont(new Font(14.0));

        // Both size combos show 20' as prompt text; the quote is part of the string, and no size
        // value is selected until items are supplied and chosen.
        GridPane.setColumnIndex(sizeXCombo, 2);
        GridPane.setRowIndex(sizeXCombo, 1);
        sizeXCombo.setPrefHeight(25.0);
        sizeXCombo.setPrefWidth(178.0);
        sizeXCombo.setPromptText("20'");

        // Templates start visible: this check box is ticked by default, while Use Duration in row
        // 4 starts cleared.
        GridPane.setColumnIndex(visibleCheck, 2);
        GridPane.setRowIndex(visibleCheck, 3);
        visibleCheck.setMnemonicParsing(false);
        visibleCheck.setSelected(true);

        // Count starts as the text 1.0 in row 5.
        GridPane.setColumnIndex(countField, 2);
        GridPane.setRowIndex(countField, 5);
        countField.setText("1.0");

        GridPane.setColumnIndex(sizeYCombo, 2);
        GridPane.setRowIndex(sizeYCombo, 2);
        sizeYCombo.setPrefHeight(25.0);
        sizeYCombo.setPrefWidth(178.0);
        sizeYCombo.setPromptText("20'");

        GridPane.setColumnIndex(useDurationCheck, 2);
        GridPane.setRowIndex(useDurationCheck, 4);
        useDurationCheck.setMnemonicParsing(false);

        // Row 6 pairs a Color caption with the picker.
        GridPane.setColumnIndex(colorLabel, 1);
        GridPane.setRowIndex(colorLabel, 6);
        colorLabel.setPrefHeight(20.0);
        colorLabel.setPrefWidth(36.0);
        colorLabel.setText("Color");
        colorLabel.setFont(new Font(14.0));

        // A ColorPicker built with no argument starts with white as its value.
        GridPane.setColumnIndex(colorPicker, 2);
        GridPane.setRowIndex(colorPicker, 6);

        mapTemplateTab.setContent(mapTemplatePane);

        // Duration is the third outer tab.
        durationTab.setText("Duration");

        durationPane.setMinHeight(0.0);
        durationPane.setMinWidth(0.0);
        durationPane.setPrefHeight(180.0);
        durationPane.setPrefWidth(200.0);

        // This grid is laid out at the outer tab width of 1045 px rather than 741 px, since it is
        // not inside a split pane.
        durationGrid.setAlignment(Pos.CENTER_RIGHT);
        durationGrid.setPrefHeight(425.0);
        durationGrid.setPrefWidth(1045.0);

        durationColStart.setHgrow(Priority.SOMETIMES);
        durationColStart.setMaxWidth(172.0);
        durationColStart.setMinWidth(10.0);
        durationColStart.setPrefWidth(19.0);

        durationColLabel.setHalignment(HPos.RIGHT);
        durationColLabel.setHgrow(Priority.ALWAYS);
        durationColLabel.setMaxWidth(321.0);
        durationColLabel.setMinWidth(10.0);
        durationColLabel.setPrefWidth(164.0);

        durationColField.setHgrow(Priority.SOMETIMES);
        durationColField.setMaxWidth(531.0);
        durationColField.setMinWidth(10.0);
        durationColField.setPrefWidth(424.0);

        durationColEnd.setHgrow(Priority.SOMETIMES);
        durationColEnd.setMinWidth(10.0);
        durationColEnd.setPrefWidth(100.0);

        durationRow0.setMinHeight(10.0);
        durationRow0.setPrefHeight(30.0);
        durationRow0.setVgrow(Priority.SOMETIMES);

        durationRow1.setMinHeight(10.0);
        durationRow1.setPrefHeight(30.0);
        durationRow1.setVgrow(Priority.SOMETIMES);

        durationRow2.setMinHeight(10.0);
        durationRow2.setPrefHeight(30.0);
        durationRow2.setVgrow(Priority.SOMETIMES);

        durationRow3.setMinHeight(10.0);
        durationRow3.setPrefHeight(30.0);
        durationRow3.setVgrow(Priority.SOMETIMES);

        durationRow4.setMinHeight(10.0);
        durationRow4.setPrefHeight(30.0);
        durationRow4.setVgrow(Priority.SOMETIMES);

        durationRow5.setMinHeight(10.0);
        durationRow5.setPrefHeight(30.0);
        durationRow5.setVgrow(Priority.SOMETIMES);

        durationRow6.setMinHeight(10.0);
        durationRow6.setPrefHeight(30.0);
        durationRow6.setVgrow(Priority.SOMETIMES);

        durationRow7.setMinHeight(10.0);
        durationRow7.setPrefHeight(30.0);
        durationRow7.setVgrow(Priority.SOMETIMES);

        durationRow8.setMinHeight(10.0);
        durationRow8.setPrefHeight(30.0);
        durationRow8.setVgrow(Priority.SOMETIMES);

        // Single combo in row 0, left-aligned, with a prompt string as its only content.
        GridPane.setColumnIndex(durationTypeCombo, 2);
        GridPane.setHalignment(durationTypeCombo, HPos.LEFT);
        durationTypeCombo.setPrefHeight(25.0);
        durationTypeCombo.setPrefWidth(178.0);
        durationTypeCombo.setPromptText("instanct");

        GridPane.setColumnIndex(durationTypeLabel, 1);
        GridPane.setHalignment(durationTypeLabel, HPos.RIGHT);
        durationTypeLabel.setPrefHeight(20.0);
        durationTypeLabel.setPrefWidth(93.0);
        durationTypeLabel.setText("Duration Type");
        durationTypeLabel.setFont(new Font(14.0));

        durationTab.setContent(durationPane);

        // Save / Attack is the fourth outer tab; its split, list and tool bar reuse the Map
        // Template sizes.
        saveAttackTab.setText("Save / Attack");

        saveAttackPane.setMinHeight(0.0);
        saveAttackPane.setMinWidth(0.0);
        saveAttackPane.setPrefHeight(180.0);
        saveAttackPane.setPrefWidth(200.0);

        saveAttackSplit.setDividerPositions(0.29797979797979796);
        saveAttackSplit.setPrefHeight(423.0);
        saveAttackSplit.setPrefWidth(1045.0);

        saveAttackListPane.setMinHeight(0.0);
        saveAttackListPane.setMinWidth(0.0);
        saveAttackListPane.setPrefHeight(160.0);
        saveAttackListPane.setPrefWidth(100.0);

        saveAttackToolBar.setPrefHeight(35.0);
        saveAttackToolBar.setPrefWidth(322.0);

        saveAttackAddButton.setMnemonicParsing(false);
        saveAttackAddButton.setText("Add");

        saveAttackCloneButton.setMnemonicParsing(false);
        saveAttackCloneButton.setText("Clone");

        saveAttackDeleteButton.setMnemonicParsing(false);
        saveAttackDeleteButton.setText("Delete");

        // Same offsets as the template table: 3 px left, 35 px down under a 35 px tool bar.
        saveAttackTable.setLayoutX(-3.0);
        saveAttackTable.setLayoutY(35.0);
        saveAttackTable.setPrefHeight(390.0);
        saveAttackTable.setPrefWidth(315.0);

        saveAttackCol.setPrefWidth(314.0);
        saveAttackCol.setText("Challenge Types");

        saveAttackDetailPane.setMinHeight(0.0);
        saveAttackDetailPane.setMinWidth(0.0);
        saveAttackDetailPane.setPrefHeight(160.0);
        saveAttackDetailPane.setPrefWidth(100.0);

        // Form grid for the selected challenge, 732 px wide, a little narrower than the other 741
        // px forms.
        saveAttackGrid.setAlignment(Pos.CENTER_RIGHT);
        saveAttackGrid.setPrefHeight(425.0);
        saveAttackGrid.setPrefWidth(732.0);

        saveAttackColStart.setHgrow(Priority.SOMETIMES);
        saveAttackColStart.setMaxWidth(172.0);
        saveAttackColStart.setMinWidth(10.0);
        saveAttackColStart.setPrefWidth(19.0);

        saveAttackColLabel.setHalignment(HPos.RIGHT);
        saveAttackColLabel.setHgrow(Priority.ALWAYS);
        saveAttackColLabel.setMaxWidth(321.0);
        saveAttackColLabel.setMinWidth(10.0);
        saveAttackColLabel.setPrefWidth(164.0);

        saveAttackColField.setHgrow(Priority.SOMETIMES);
        saveAttackColField.setMaxWidth(531.0);
        saveAttackColField.setMinWidth(10.0);
        saveAttackColField.setPrefWidth(424.0);

        saveAttackColEnd.setHgrow(Priority.SOMETIMES);
        saveAttackColEnd.setMinWidth(10.0);
        saveAttackColEnd.setPrefWidth(100.0);

        saveAttackRow0.setMinHeight(10.0);
        saveAttackRow0.setPrefHeight(30.0);
        saveAttackRow0.setVgrow(Priority.SOMETIMES);

        saveAttackRow1.setMinHeight(10.0);
        saveAttackRow1.setPrefHeight(30.0);
        saveAttackRow1.setVgrow(Priority.SOMETIMES);

        saveAttackRow2.setMinHeight(10.0);
        saveAttackRow2.setPrefHeight(30.0);
        saveAttackRow2.setVgrow(Priority.SOMETIMES);

        saveAttackRow3.setMinHeight(10.0);
        saveAttackRow3.setPrefHeight(30.0);
        saveAttackRow3.setVgrow(Priority.SOMETIMES);

        saveAttackRow4.setMinHeight(10.0);
        saveAttackRow4.setPrefHeight(30.0);
        saveAttackRow4.setVgrow(Priority.SOMETIMES);

        saveAttackRow5.setMinHeight(10.0);
        saveAttackRow5.setPrefHeight(30.0);
        saveAttackRow5.setVgrow(Priority.SOMETIMES);

        saveAttackRow6.setMinHeight(10.0);
        saveAttackRow6.setPrefHeight(30.0);
        saveAttackRow6.setVgrow(Priority.SOMETIMES);

        saveAttackRow7.setMinHeight(10.0);
        saveAttackRow7.setPrefHeight(30.0);
        saveAttackRow7.setVgrow(Priority.SOMETIMES);

        saveAttackRow8.setMinHeight(10.0);
        saveAttackRow8.setPrefHeight(30.0);
        saveAttackRow8.setVgrow(Priority.SOMETIMES);

        // Challenge type in row 0; prompt text only, no preselected type.
        GridPane.setColumnIndex(challengeTypeCombo, 2);
        GridPane.setHalignment(challengeTypeCombo, HPos.LEFT);
        challengeTypeCombo.setPrefHeight(25.0);
        challengeTypeCombo.setPrefWidth(178.0);
        challengeTypeCombo.setPromptText("Primary Save");

        GridPane.setColumnIndex(challengeTypeLabel, 1);
        GridPane.setHalignment(challengeTypeLabel, HPos.RIGHT);
        challengeTypeLabel.setPrefHeight(20.0);
        challengeTypeLabel.setPrefWidth(99.0);
        challengeTypeLabel.setText("Challenge Type");
        challengeTypeLabel.setFont(new Font(14.0));

        GridPane.setColumnIndex(againstLabel, 1);
        GridPane.setRowIndex(againstLabel, 1);
        againstLabel.setPrefHeight(20.0);
        againstLabel.setPrefWidth(50.0);
        againstLabel.setText("Against");
        againstLabel.setFont(new Font(14.0));

        GridPane.setColumnIndex(resultLabel, 1);
        GridPane.setRowIndex(resultLabel, 2);
        resultLabel.setPrefHeight(20.0);
        resultLabel.setPrefWidth(42.0);
        resultLabel.setText("Result");
        resultLabel.setFont(new Font(14.0));

        // Against and Result combos take rows 1 and 2 under the challenge type.
        GridPane.setColumnIndex(againstCombo, 2);
        GridPane.setRowIndex(againstCombo, 1);
        againstCombo.setPrefHeight(25.0);
        againstCombo.setPrefWidth(178.0);
        againstCombo.setPromptText("STR");

        GridPane.setColumnIndex(resultCombo, 2);
        GridPane.setRowIndex(resultCombo, 2);
        resultCombo.setPrefHeight(25.0);
        resultCombo.setPrefWidth(178.0);
        resultCombo.setPromptText("Negates");

        GridPane.setColumnIndex(saveValueLabel, 1);
        GridPane.setRowIndex(saveValueLabel, 3);
        saveValueLabel.setPrefHeight(20.0);
        saveValueLabel.setPrefWidth(36.0);
        saveValueLabel.setText("Value");
        saveValueLabel.setFont(new Font(14.0));

        // The value field in row 3 starts empty, unlike the other numeric fields, which start with
        // 0 or 1.0.
        GridPane.setColumnIndex(saveValueField, 2);
        GridPane.setRowIndex(saveValueField, 3);

        saveAttackTab.setContent(saveAttackPane);

        // Creature Attack is the fifth outer tab and the only one with two nested split panes.
        creatureAttackTab.setText("Creature Attack");

        creatureAttackPane.setMinHeight(0.0);
        creatureAttackPane.setMinWidth(0.0);
        creatureAttackPane.setPrefHeight(180.0);
        creatureAttackPane.setPrefWidth(200.0);

        creatureAttackSplit.setDividerPositions(0.29797979797979796);
        creatureAttackSplit.setPrefHeight(423.0);
        creatureAttackSplit.setPrefWidth(1045.0);

        creatureAttackListPane.setMinHeight(0.0);
        creatureAttackListPane.setMinWidth(0.0);
        creatureAttackListPane.setPrefHeight(160.0);
        creatureAttackListPane.setPrefWidth(100.0);

        creatureAttackToolBar.setPrefHeight(35.0);
        creatureAttackToolBar.setPrefWidth(322.0);

        creatureAttackAddButton.setMnemonicParsing(false);
        creatureAttackAddButton.setText("Add");

        creatureAttackCloneButton.setMnemonicParsing(false);
        creatureAttackCloneButton.setText("Clone");

        creatureAttackDeleteButton.setMnemonicParsing(false);
        creatureAttackDeleteButton.setText("Delete");

        creatureAttackTable.setLayoutX(-3.0);
        creatureAttackTable.setLayoutY(35.0);
        creatureAttackTable.setPrefHeight(390.0);
        creatureAttackTable.setPrefWidth(315.0);

        creatureAttackCol.setPrefWidth(314.0);
        creatureAttackCol.setText("Creature Attacks");

        creatureAttackDetailPane.setMinHeight(0.0);
        creatureAttackDetailPane.setMinWidth(0.0);
        creatureAttackDetailPane.setPrefHeight(160.0);
        creatureAttackDetailPane.setPrefWidth(100.0);

        // VERTICAL orientation stacks the items top and bottom; a divider at about 0.507 gives the
        // form roughly 216 px and the damage table roughly 210 px of the 426 px preferred height.
        creatureAttackDetailSplit.setDividerPositions(0.5070754716981132);
        creatureAttackDetailSplit.setOrientation(Orientation.VERTICAL);
        creatureAttackDetailSplit.setPrefHeight(426.0);
        creatureAttackDetailSplit.setPrefWidth(730.0);

        creatureAttackFormPane.setMinHeight(0.0);
        creatureAttackFormPane.setMinWidth(0.0);
        creatureAttackFormPane.setPrefHeight(100.0);
        creatureAttackFormPane.setPrefWidth(160.0);

        // Six rows of 30 px make 180 px of row preferences inside a grid that prefers 207 px,
        // leaving some vertical slack that CENTER_RIGHT splits above and below.
        creatureAttackGrid.setAlignment(Pos.CENTER_RIGHT);
        creatureAttackGrid.setPrefHeight(207.0);
        creatureAttackGrid.setPrefWidth(741.0);

        creatureAttackColStart.setHgrow(Priority.SOMETIMES);
        creatureAttackColStart.setMaxWidth(172.0);
        creatureAttackColStart.setMinWidth(10.0);
        creatureAttackColStart.setPrefWidth(19.0);

        // This label column prefers 207 px instead of the usual 164, and the field column 405
        // instead of 424, so the captions here get more room than on other tabs.
        creatureAttackColLabel.setHalignment(HPos.RIGHT);
        creatureAttackColLabel.setHgrow(Priority.ALWAYS);
        creatureAttackColLabel.setMaxWidth(321.0);
        creatureAttackColLabel.setMinWidth(10.0);
        creatureAttackColLabel.setPrefWidth(207.0);

        creatureAttackColField.setHgrow(Priority.SOMETIMES);
        creatureAttackColField.setMaxWidth(531.0);
        creatureAttackColField.setMinWidth(10.0);
        creatureAttackColField.setPrefWidth(405.0);

        creatureAttackColEnd.setHgrow(Priority.SOMETIMES);
        creatureAttackColEnd.setMinWidth(10.0);
        creatureAttackColEnd.setPrefWidth(100.0);

        creatureAttackRow0.setMinHeight(10.0);
        creatureAttackRow0.setPrefHeight(30.0);
        creatureAttackRow0.setVgrow(Priority.SOMETIMES);

        creatureAttackRow1.setMinHeight(10.0);
        creatureAttackRow1.setPrefHeight(30.0);
        creatureAttackRow1.setVgrow(Priority.SOMETIMES);

        creatureAttackRow2.setMinHeight(10.0);
        creatureAttackRow2.setPrefHeight(30.0);
        creatureAttackRow2.setVgrow(Priority.SOMETIMES);

        creatureAttackRow3.setMinHeight(10.0);
        creatureAttackRow3.setPrefHeight(30.0);
        creatureAttackRow3.setVgrow(Priority.SOMETIMES);

        creatureAttackRow4.setMinHeight(10.0);
        creatureAttackRow4.setPrefHeight(30.0);
        creatureAttackRow4.setVgrow(Priority.SOMETIMES);

        creatureAttackRow5.setMinHeight(10.0);
        creatureAttackRow5.setPrefHeight(30.0);
        creatureAttackRow5.setVgrow(Priority.SOMETIMES);

        // The name caption takes row 0 by default, with the name field beside it.
        GridPane.setColumnIndex(creatureAttackNameLabel, 1);
        GridPane.setHalignment(creatureAttackNameLabel, HPos.RIGHT);
        creatureAttackNameLabel.setPrefHeight(20.0);
        creatureAttackNameLabel.setPrefWidth(42.0);
        creatureAttackNameLabel.setText("Name");
        creatureAttackNameLabel.setFont(new Font(14.0));

        GridPane.setColumnIndex(bonusToHitLabel, 1);
        GridPane.setHalignment(bonusToHitLabel, HPos.RIGHT);
        GridPane.setHgrow(bonusToHitLabel, Priority.ALWAYS);
        GridPane.setRowIndex(bonusToHitLabel, 1);
        GridPane.setValignment(bonusToHitLabel, VPos.CENTER);
        bonusToHitLabel.setPrefHeight(20.0);
        bonusToHitLabel.setPrefWidth(80.0);
        bonusToHitLabel.setText("Bonus to Hit");
        bonusToHitLabel.setFont(new Font(14.0));

        GridPane.setColumnIndex(criticalLabel, 1);
        GridPane.setHalignment(criticalLabel, HPos.RIGHT);
        GridPane.setRowIndex(criticalLabel, 2);
        criticalLabel.setPrefHeight(20.0);
        criticalLabel.setPrefWidth(46.0);
        criticalLabel.setText("Cirtical");
        criticalLabel.setFont(new Font(14.0));

        GridPane.setColumnIndex(toHitToDamageLabel, 1);
        GridPane.setRowIndex(toHitToDamageLabel, 3);
        toHitToDamageLabel.setPrefHeight(20.0);
        toHitToDamageLabel.setPrefWidth(117.0);
        toHitToDamageLabel.setText("To Hit/To Damage");
        toHitToDamageLabel.setFont(new Font(14.0));

        GridPane.setColumnIndex(cascadeLabel, 1);
        GridPane.setRowIndex(cascadeLabel, 4);
        cascadeLabel.setPrefHeight(20.0);
        cascadeLabel.setPrefWidth(53.0);
        cascadeLabel.setText("Cascade");
        cascadeLabel.setFont(new Font(14.0));

        GridPane.setColumnIndex(styleLabel, 1);
        GridPane.setRowIndex(styleLabel, 5);
        styleLabel.setPrefHeight(20.0);
        styleLabel.setPrefWidth(32.0);
        styleLabel.setText("Style");
        styleLabel.setFont(new Font(14.0));

        // The name field starts with the text Slam and the bonus field with 0.
        GridPane.setColumnIndex(creatureAttackNameField, 2);
        creatureAttackNameField.setText("Slam");

        GridPane.setColumnIndex(bonusToHitField, 2);
        GridPane.setRowIndex(bonusToHitField, 1);
        bonusToHitField.setText("0");

        // The critical cell holds a FlowPane; CENTER_LEFT packs its two combos from the left, and
        // the 200 px preferred height is reduced to the 30 px row when the grid lays out.
        GridPane.setColumnIndex(criticalFlow, 2);
        GridPane.setRowIndex(criticalFlow, 2);
        criticalFlow.setAlignment(Pos.CENTER_LEFT);
        criticalFlow.setColumnHalignment(HPos.CENTER);
        criticalFlow.setPrefHeight(200.0);
        criticalFlow.setPrefWidth(200.0);

        // Two 178 px combos need 356 px side by side, which fits in the 405 px field column; in a
        // narrower column the FlowPane wraps the second combo under the first.
        criticalRangeCombo.setPrefHeight(25.0);
        criticalRangeCombo.setPrefWidth(178.0);
        criticalRangeCombo.setPromptText("20");

        criticalMultiplierCombo.setPrefHeight(25.0);
        criticalMultiplierCombo.setPrefWidth(178.0);
        criticalMultiplierCombo.setPromptText("x3");

        // To Hit/To Damage cell: another FlowPane, 220 px preferred width, holding the two ability
        // combos; at that width only one 178 px combo fits per line, so the second one wraps
        // below.
        GridPane.setColumnIndex(toHitToDamageFlow, 2);
        GridPane.setRowIndex(toHitToDamageFlow, 3);
        toHitToDamageFlow.setAlignment(Pos.CENTER_LEFT);
        toHitToDamageFlow.setColumnHalignment(HPos.CENTER);
        toHitToDamageFlow.setPrefHeight(64.0);
        toHitToDamageFlow.setPrefWidth(220.0);

        toHitAbilityCombo.setPrefHeight(25.0);
        toHitAbilityCombo.setPrefWidth(178.0);
        toHitAbilityCombo.setPromptText("STR");

        toDamageAbilityCombo.setPrefHeight(25.0);
        toDamageAbilityCombo.setPrefWidth(178.0);
        toDamageAbilityCombo.setPromptText("STR");

        // Cascade and Style combos fill rows 4 and 5.
        GridPane.setColumnIndex(cascadeCombo, 2);
        GridPane.setRowIndex(cascadeCombo, 4);
        cascadeCombo.setPrefHeight(25.0);
        cascadeCombo.setPrefWidth(178.0);
        cascadeCombo.setPromptText("Secondary Attacks");

        GridPane.setColumnIndex(styleCombo, 2);
        GridPane.setRowIndex(styleCombo, 5);
        styleCombo.setPrefHeight(25.0);
        styleCombo.setPrefWidth(178.0);
        styleCombo.setPromptText("1-hand");

        // Damage pane is the lower item of the vertical split; its tool bar and table are
        // unanchored, so they keep their preferred sizes.
        creatureAttackDamagePane.setMinHeight(0.0);
        creatureAttackDamagePane.setMinWidth(0.0);
        creatureAttackDamagePane.setPrefHeight(156.0);
        creatureAttackDamagePane.setPrefWidth(728.0);

        creatureAttackDamageToolBar.setPrefHeight(35.0);
        creatureAttackDamageToolBar.setPrefWidth(741.0);

        creatureAttackDamageAddButton.setMnemonicParsing(false);
        creatureAttackDamageAddButton.setText("Add");

        creatureAttackDamageCloneButton.setMnemonicParsing(false);
        creatureAttackDamageCloneButton.setText("Clone");

        creatureAttackDamageDeleteButton.setMnemonicParsing(false);
        creatureAttackDamageDeleteButton.setText("Delete");

        // The damage table sits 34 px down so it clears the 35 px tool bar by overlapping it by 1
        // px, and 3 px left like the other tables.
        creatureAttackDamageTable.setLayoutX(-3.0);
        creatureAttackDamageTable.setLayoutY(34.0);
        creatureAttackDamageTable.setPrefHeight(207.0);
        creatureAttackDamageTable.setPrefWidth(741.0);

        // Column preferences 314 + 417 = 731 px sit inside the 741 px table, leaving 10 px spare.
        damageValueCol.setPrefWidth(314.0);
        damageValueCol.setText("Damage Value");

        damageTypeCol.setPrefWidth(417.0);
        damageTypeCol.setText("Damage Type(s)");

        creatureAttackTab.setContent(creatureAttackPane);

        // Feature-level Features to Run is the sixth outer tab.
        featureFeaturesToRunTab.setText("Features to Run");

        featureFeaturesToRunPane.setMinHeight(0.0);
        featureFeaturesToRunPane.setMinWidth(0.0);
        featureFeaturesToRunPane.setPrefHeight(180.0);
        featureFeaturesToRunPane.setPrefWidth(200.0);

        featureFeaturesToRunGrid.setAlignment(Pos.TOP_RIGHT);
        featureFeaturesToRunGrid.setPrefHeight(449.0);
        featureFeaturesToRunGrid.setPrefWidth(1045.0);

        featureFeaturesToRunColStart.setHgrow(Priority.SOMETIMES);
        featureFeaturesToRunColStart.setMaxWidth(172.0);
        featureFeaturesToRunColStart.setMinWidth(10.0);
        featureFeaturesToRunColStart.setPrefWidth(19.0);

        featureFeaturesToRunColLabel.setHalignment(HPos.RIGHT);
        featureFeaturesToRunColLabel.setHgrow(Priority.ALWAYS);
        featureFeaturesToRunColLabel.setMaxWidth(321.0);
        featureFeaturesToRunColLabel.setMinWidth(10.0);
        featureFeaturesToRunColLabel.setPrefWidth(164.0);

        featureFeaturesToRunColField.setHgrow(Priority.SOMETIMES);
        featureFeaturesToRunColField.setMaxWidth(531.0);
        featureFeaturesToRunColField.setMinWidth(10.0);
        featureFeaturesToRunColField.setPrefWidth(424.0);

        featureFeaturesToRunColEnd.setHgrow(Priority.SOMETIMES);
        featureFeaturesToRunColEnd.setMinWidth(10.0);
        featureFeaturesToRunColEnd.setPrefWidth(100.0);

        // Four rows of 31, 36, 379 and 50 px, 496 px together, against the grid's 449 px
        // preference; row 2's preference equals its 379 px maximum, so that row cannot grow beyond
        // it.
        featureFeaturesToRunRow0.setMaxHeight(191.0);
        featureFeaturesToRunRow0.setMinHeight(10.0);
        featureFeaturesToRunRow0.setPrefHeight(31.0);
        featureFeaturesToRunRow0.setVgrow(Priority.SOMETIMES);

        featureFeaturesToRunRow1.setMaxHeight(361.0);
        featureFeaturesToRunRow1.setMinHeight(10.0);
        featureFeaturesToRunRow1.setPrefHeight(36.0);
        featureFeaturesToRunRow1.setVgrow(Priority.SOMETIMES);

        featureFeaturesToRunRow2.setMaxHeight(379.0);
        featureFeaturesToRunRow2.setMinHeight(10.0);
        featureFeaturesToRunRow2.setPrefHeight(379.0);
        featureFeaturesToRunRow2.setVgrow(Priority.SOMETIMES);

        featureFeaturesToRunRow3.setMaxHeight(361.0);
        featureFeaturesToRunRow3.setMinHeight(10.0);
        featureFeaturesToRunRow3.setPrefHeight(50.0);
        featureFeaturesToRunRow3.setVgrow(Priority.SOMETIMES);

        GridPane.setColumnIndex(featureRunForRepeatedLabel, 1);
        GridPane.setHalignment(featureRunForRepeatedLabel, HPos.RIGHT);
        featureRunForRepeatedLabel.setPrefHeight(20.0);
        featureRunForRepeatedLabel.setPrefWidth(154.0);
        featureRunForRepeatedLabel.setText("Run for Repeated Effects");
        featureRunForRepeatedLabel.setFont(new Font(14.0));

        GridPane.setColumnIndex(featureRunForRepeatedCheck, 2);
        featureRunForRepeatedCheck.setMnemonicParsing(false);

        // The feature list and its Edit List button mirror the effect-level tab: list in column 2
        // and button in column 1, both in row 2.
        GridPane.setColumnIndex(featureFeaturesList, 2);
        GridPane.setRowIndex(featureFeaturesList, 2);
        featureFeaturesList.setPrefHeight(331.0);
        featureFeaturesList.setPrefWidth(424.0);

        GridPane.setColumnIndex(featureEditListButton, 1);
        GridPane.setRowIndex(featureEditListButton, 2);
        featureEditListButton.setMnemonicParsing(false);
        featureEditListButton.setText("Edit List");

        featureFeaturesToRunTab.setContent(featureFeaturesToRunPane);

        // Game log and short description at feature level are the seventh and eighth outer tabs.
        featureGameLogTab.setText("Game Log (Feature)");

        featureGameLogPane.setMinHeight(0.0);
        featureGameLogPane.setMinWidth(0.0);
        featureGameLogPane.setPrefHeight(180.0);
        featureGameLogPane.setPrefWidth(200.0);

        featureGameLogArea.setPrefHeight(449.0);
        featureGameLogArea.setPrefWidth(1045.0);

        featureGameLogTab.setContent(featureGameLogPane);

        featureShortDescTab.setText("Short Description (Feature)");

        featureShortDescPane.setMinHeight(0.0);
        featureShortDescPane.setMinWidth(0.0);
        featureShortDescPane.setPrefHeight(180.0);
        featureShortDescPane.setPrefWidth(200.0);

        featureShortDescArea.setPrefHeight(449.0);
        featureShortDescArea.setPrefWidth(1045.0);

        featureShortDescTab.setContent(featureShortDescPane);

        featureAddTab.setText("+");

        featureAddPane.setMinHeight(0.0);
        featureAddPane.setMinWidth(0.0);
        featureAddPane.setPrefHeight(180.0);
        featureAddPane.setPrefWidth(200.0);

        // The components table is 1045 px wide to match the outer tab area.
        featureComponentsTable.setPrefHeight(424.0);
        featureComponentsTable.setPrefWidth(1045.0);

        featureEnableCol.setPrefWidth(75.0);
        featureEnableCol.setText("Enable");

        // Enable and Component columns total 75 + 969 = 1044 px, 1 px under the table width, so
        // the columns fit without a horizontal scroll bar.
        featureComponentCol.setPrefWidth(969.0);
        featureComponentCol.setText("Component");

        featureAddTab.setContent(featureAddPane);

        // Assembly phase: the position in getColumnConstraints() is the column index, so these
        // four adds define columns 0 to 3 and must keep this order to match the indices set above.
        mainGrid.getColumnConstraints().add(mainColStart);
        mainGrid.getColumnConstraints().add(mainColLabel);
        mainGrid.getColumnConstraints().add(mainColField);
        mainGrid.getColumnConstraints().add(mainColEnd);
        // Row constraints map to rows 0 to 6 in add order; mainRow0 is added first so that the
        // caption rows keep indices 1 to 6.
        mainGrid.getRowConstraints().add(mainRow0);
        mainGrid.getRowConstraints().add(mainRow1);
        mainGrid.getRowConstraints().add(mainRow2);
        mainGrid.getRowConstraints().add(mainRow3);
        mainGrid.getRowConstraints().add(mainRow4);
        mainGrid.getRowConstraints().add(mainRow5);
        mainGrid.getRowConstraints().add(mainRow6);
        // Later children are drawn above earlier ones; since header cells do not overlap, the
        // order here only matters if a future change puts two nodes in one cell.
        mainGrid.getChildren().add(_nameLabel);
        mainGrid.getChildren().add(_productLabel);
        mainGrid.getChildren().add(_costLabel);
        mainGrid.getChildren().add(_levelLabel);
        mainGrid.getChildren().add(_actionWordLabel);
        mainGrid.getChildren().add(_featureTypeLabel);
        mainGrid.getChildren().add(_name);
        mainGrid.getChildren().add(_product);
        mainGrid.getChildren().add(_cost);
        mainGrid.getChildren().add(_level);
        mainGrid.getChildren().add(_actionWord);
        mainGrid.getChildren().add(_featureType);

        // The header grid is added to the VBox first, so it is drawn at the top and the tab pane
        // goes under it.
        getChildren().add(mainGrid);

        // Tool bar items appear left to right in add order: Add, Clone, Delete.
        effectToolBar.getItems().add(effectAddButton);
        effectToolBar.getItems().add(effectCloneButton);
        effectToolBar.getItems().add(effectDeleteButton);
        // The list pane gets the tool bar and then the table; their vertical stacking comes from
        // the table's layoutY, not from this order.
        effectListPane.getChildren().add(effectToolBar);
        effectTableView.getColumns().add(effectModGroupCol);
        effectTableView.getColumns().add(effectModTargetCol);
        effectTableView.getColumns().add(effectModValueCol);
        effectListPane.getChildren().add(effectTableView);

        // First split item becomes the left side, so the scroll pane with the effect list sits
        // left of the divider and the detail tabs go right.
        effectSplitPane.getItems().add(scrollPane);
        // Builds the Value sub-tab bottom-up: grid constraints, then its eight controls, then the
        // grid into valuePane.
        valuePane.getChildren().add(valueSpacer1);
        valuePane.getChildren().add(valueSpacer2);
        valueGrid.getColumnConstraints().add(valueColStart);
        valueGrid.getColumnConstraints().add(valueColLabel);
        valueGrid.getColumnConstraints().add(valueColField);
        valueGrid.getColumnConstraints().add(valueColEnd);
        valueGrid.getRowConstraints().add(valueRow0);
        valueGrid.getRowConstraints().add(valueRow1);
        valueGrid.getRowConstraints().add(valueRow2);
        valueGrid.getRowConstraints().add(valueRow3);
        valueGrid.getRowConstraints().add(valueRow4);
        valueGrid.getRowConstraints().add(valueRow5);
        valueGrid.getRowConstraints().add(valueRow6);
        valueGrid.getRowConstraints().add(valueRow7);
        valueGrid.getRowConstraints().add(valueRow8);
        valueGrid.getRowConstraints().add(valueRow9);
        valueGrid.getRowConstraints().add(valueRow10);
        valueGrid.getChildren().add(valueLabel);
        valueGrid.getChildren().add(valueField);
        valueGrid.getChildren().add(modifyGroupLabel);
        valueGrid.getChildren().add(modifyTargetLabel);
        valueGrid.getChildren().add(modifyGroupCombo);
        valueGrid.getChildren().add(modifyTargetCombo);
        valueGrid.getChildren().add(modifyTypeLabel);
        valueGrid.getChildren().add(modifyTypeCombo);
        valuePane.getChildren().add(valueGrid);
        // Inner tab order follows these adds; Value is added first and is therefore the tab
        // selected when the panel first appears.
        effectDetailTabs.getTabs().add(valueTab);
        effectPane.getChildren().add(effectSpacer1);
        effectPane.getChildren().add(effectSpacer2);
        effectGrid.getColumnConstraints().add(effectColStart);
        effectGrid.getColumnConstraints().add(effectColLabel);
        effectGrid.getColumnConstraints().add(effectColField);
        effectGrid.getColumnConstraints().add(effectColEnd);
        effectGrid.getRowConstraints().add(effectRow0);
        effectGrid.getRowConstraints().add(effectRow1);
        effectGrid.getRowConstraints().add(effectRow2);
        effectGrid.getRowConstraints().add(effectRow3);
        effectGrid.getRowConstraints().add(effectRow4);
        effectGrid.getRowConstraints().add(effectRow5);
        effectGrid.getRowConstraints().add(effectRow6);
        effectGrid.getRowConstraints().add(effectRow7);
        effectGrid.getRowConstraints().add(effectRow8);
        effectGrid.getRowConstraints().add(effectRow9);
        effectGrid.getRowConstraints().add(effectRow10);
        // The Effect grid receives nine captions, two combos besides the trigger, and six check
        // boxes; grid positions set earlier, not this add order, decide where each appears.
        effectGrid.getChildren().add(triggerCombo);
        effectGrid.getChildren().add(triggerLabel);
        effectGrid.getChildren().add(cancelConditionLabel);
        effectGrid.getChildren().add(executionDelayLabel);
        effectGrid.getChildren().add(rollEachRoundLabel);
        effectGrid.getChildren().add(positiveEffectLabel);
        effectGrid.getChildren().add(applyImmediatelyLabel);
        effectGrid.getChildren().add(applyOnSaveLabel);
        effectGrid.getChildren().add(cancelOnSaveLabel);
        effectGrid.getChildren().add(targetCasterLabel);
        effectGrid.getChildren().add(cancelConditionCombo);
        effectGrid.getChildren().add(executionDelayCombo);
        effectGrid.getChildren().add(rollEachRoundCheck);
        effectGrid.getChildren().add(positiveEffectCheck);
        effectGrid.getChildren().add(applyImmediatelyCheck);
        effectGrid.getChildren().add(applyOnSaveCheck);
        effectGrid.getChildren().add(cancelOnSaveCheck);
        effectGrid.getChildren().add(targetCasterCheck);
        effectPane.getChildren().add(effectGrid);
        // Effect becomes the second inner tab.
        effectDetailTabs.getTabs().add(effectTab);
        saveTypeGrid.getColumnConstraints().add(saveTypeColStart);
        saveTypeGrid.getColumnConstraints().add(saveTypeColLabel);
        saveTypeGrid.getColumnConstraints().add(saveTypeColField);
        saveTypeGrid.getColumnConstraints().add(saveTypeColEnd);
        saveTypeGrid.getRowConstraints().add(saveTypeRow0);
        saveTypeGrid.getRowConstraints().add(saveTypeRow1);
        saveTypeGrid.getRowConstraints().add(saveTypeRow2);
        saveTypeGrid.getRowConstraints().add(saveTypeRow3);
        saveTypeGrid.getRowConstraints().add(saveTypeRow4);
        saveTypeGrid.getRowConstraints().add(saveTypeRow5);
        saveTypeGrid.getRowConstraints().add(saveTypeRow6);
        saveTypeGrid.getRowConstraints().add(saveTypeRow7);
        saveTypeGrid.getRowConstraints().add(saveTypeRow8);
        saveTypeGrid.getRowConstraints().add(saveTypeRow9);
        saveTypeGrid.getRowConstraints().add(saveTypeRow10);
        saveTypeGrid.getChildren().add(useSaveCombo);
        saveTypeGrid.getChildren().add(useSaveLabel);
        saveTypePane.getChildren().add(saveTypeGrid);
        // Save Type becomes the third inner tab.
        effectDetailTabs.getTabs().add(saveTypeTab);
        multiplyGrid.getColumnConstraints().add(multiplyColStart);
        multiplyGrid.getColumnConstraints().add(multiplyColLabel);
        multiplyGrid.getColumnConstraints().add(multiplyColField);
        multiplyGrid.getColumnConstraints().add(multiplyColEnd);
        multiplyGrid.getRowConstraints().add(multiplyRow0);
        multiplyGrid.getRowConstraints().add(multiplyRow1);
        multiplyGrid.getRowConstraints().add(multiplyRow2);
        multiplyGrid.getRowConstraints().add(multiplyRow3);
        multiplyGrid.getRowConstraints().add(multiplyRow4);
        multiplyGrid.getRowConstraints().add(multiplyRow5);
        multiplyGrid.getRowConstraints().add(multiplyRow6);
        multiplyGrid.getRowConstraints().add(multiplyRow7);
        multiplyGrid.getRowConstraints().add(multiplyRow8);
        multiplyGrid.getRowConstraints().add(multiplyRow9);
        multiplyGrid.getRowConstraints().add(multiplyRow10);
        multiplyGrid.getChildren().add(applyTypeCombo);
        multiplyGrid.getChildren().add(applyTypeLabel);
        multiplyGrid.getChildren().add(classesLabel);
        multiplyGrid.getChildren().add(stackLevelsLabel);
        multiplyGrid.getChildren().add(useFeatureLevelLabel);
        multiplyGrid.getChildren().add(valuePerLevelLabel);
        multiplyGrid.getChildren().add(applyAtLevelLabel);
        multiplyGrid.getChildren().add(classesCombo);
        multiplyGrid.getChildren().add(useFeatureLevelCheck);
        multiplyGrid.getChildren().add(stackLevelsCheck);
        multiplyGrid.getChildren().add(valuePerLevelField);
        multiplyGrid.getChildren().add(applyAtLevelCombo);
        multiplyPane.getChildren().add(multiplyGrid);
        // Multiply/Repeat Effect becomes the fourth inner tab.
        effectDetailTabs.getTabs().add(multiplyTab);

        statusGrid.getColumnConstraints().add(statusColStart);
        statusGrid.getColumnConstraints().add(statusColLabel);
        statusGrid.getColumnConstraints().add(statusColField);
        statusGrid.getColumnConstraints().add(statusColEnd);
        statusGrid.getRowConstraints().add(statusRow0);
        statusGrid.getRowConstraints().add(statusRow1);
        statusGrid.getRowConstraints().add(statusRow2);
        statusGrid.getRowConstraints().add(statusRow3);
        statusGrid.getRowConstraints().add(statusRow4);
        statusGrid.getRowConstraints().add(statusRow5);
        statusGrid.getRowConstraints().add(statusRow6);
        statusGrid.getRowConstraints().add(statusRow7);
        statusGrid.getRowConstraints().add(statusRow8);
        statusGrid.getRowConstraints().add(statusRow9);
        statusGrid.getRowConstraints().add(statusRow10);
        statusGrid.getChildren().add(selectStatusCombo);
        statusGrid.getChildren().add(selectStatusLabel);
        statusPane.getChildren().add(statusGrid);
        // Status becomes the fifth inner tab.
        effectDetailTabs.getTabs().add(statusTab);
        // Five column constraints are added here, so indices 0 to 4 exist and the button's column
        // index 3 refers to executeScriptColButton.
        executeScriptGrid.getColumnConstraints().add(executeScriptColStart);
        executeScriptGrid.getColumnConstraints().add(executeScriptColLabel);
        executeScriptGrid.getColumnConstraints().add(executeScriptColField);
        executeScriptGrid.getColumnConstraints().add(executeScriptColButton);
        executeScriptGrid.getColumnConstraints().add(executeScriptColEnd);
        executeScriptGrid.getRowConstraints().add(executeScriptRow0);
        executeScriptGrid.getRowConstraints().add(executeScriptRow1);
        executeScriptGrid.getRowConstraints().add(executeScriptRow2);
        executeScriptGrid.getRowConstraints().add(executeScriptRow3);
        executeScriptGrid.getRowConstraints().add(executeScriptRow4);
        executeScriptGrid.getRowConstraints().add(executeScriptRow5);
        executeScriptGrid.getRowConstraints().add(executeScriptRow6);
        executeScriptGrid.getRowConstraints().add(executeScriptRow7);
        executeScriptGrid.getRowConstraints().add(executeScriptRow8);
        executeScriptGrid.getRowConstraints().add(executeScriptRow9);
        executeScriptGrid.getRowConstraints().add(executeScriptRow10);
        executeScriptGrid.getChildren().add(scriptLabel);
        executeScriptGrid.getChildren().add(scriptField);
        executeScriptGrid.getChildren().add(editScriptButton);
        executeScriptPane.getChildren().add(executeScriptGrid);
        // Execute Script becomes the sixth inner tab.
        effectDetailTabs.getTabs().add(executeScriptTab);
        effectFeaturesToRunGrid.getColumnConstraints().add(effectFeaturesToRunColStart);
        effectFeaturesToRunGrid.getColumnConstraints().add(effectFeaturesToRunColLabel);
        effectFeaturesToRunGrid.getColumnConstraints().add(effectFeaturesToRunColField);
        effectFeaturesToRunGrid.getColumnConstraints().add(effectFeaturesToRunColEnd);
        effectFeaturesToRunGrid.getRowConstraints().add(effectFeaturesToRunRow0);
        effectFeaturesToRunGrid.getRowConstraints().add(effectFeaturesToRunRow1);
        effectFeaturesToRunGrid.getRowConstraints().add(effectFeaturesToRunRow2);
        effectFeaturesToRunGrid.getRowConstraints().add(effectFeaturesToRunRow3);
        effectFeaturesToRunGrid.getRowConstraints().add(effectFeaturesToRunRow4);
        effectFeaturesToRunGrid.getChildren().add(effectRunForRepeatedLabel);
        effectFeaturesToRunGrid.getChildren().add(effectRunForRepeatedCheck);
        effectFeaturesToRunGrid.getChildren().add(effectFeaturesList);
        effectFeaturesToRunGrid.getChildren().add(effectEditListButton);
        effectFeaturesToRunPane.getChildren().add(effectFeaturesToRunGrid);
        // Effect-level Features to Run becomes the seventh inner tab.
        effectDetailTabs.getTabs().add(effectFeaturesToRunTab);
        // Each text area is the single child of its pane, added before the tab joins the tab pane.
        effectGameLogPane.getChildren().add(effectGameLogArea);
        effectDetailTabs.getTabs().add(effectGameLogTab);
        effectShortDescPane.getChildren().add(effectShortDescArea);
        effectDetailTabs.getTabs().add(effectShortDescTab);
        effectComponentsTable.getColumns().add(effectEnableCol);
        effectComponentsTable.getColumns().add(effectComponentCol);
        effectAddPane.getChildren().add(effectComponentsTable);
        // The plus-sign tab is added last, so it is the tenth and rightmost inner tab.
        effectDetailTabs.getTabs().add(effectAddTab);
        // The fully populated inner tab pane goes into the anchor pane whose four zero anchors
        // make it fill the right side of the split.
        effectTabAnchor.getChildren().add(effectDetailTabs);
        // Second split item, so the detail tabs sit to the right of the divider placed at about
        // 32%.
        effectSplitPane.getItems().add(effectTabAnchor);
        effectsPane.getChildren().add(effectSplitPane);
        // Effects is the first outer tab and therefore the one selected at start.
        featureTabPane.getTabs().add(effectsTab);
        mapTemplateToolBar.getItems().add(mapTemplateAddButton);
        mapTemplateToolBar.getItems().add(mapTemplateCloneButton);
        mapTemplateToolBar.getItems().add(mapTemplateDeleteButton);
        mapTemplateListPane.getChildren().add(mapTemplateToolBar);
        mapTemplateTable.getColumns().add(mapTemplateCol);
        mapTemplateListPane.getChildren().add(mapTemplateTable);
        // Left side of the Map Template split: the pane holding the tool bar and the table.
        mapTemplateSplit.getItems().add(mapTemplateListPane);
        mapTemplateGrid.getColumnConstraints().add(mapTemplateColStart);
        mapTemplateGrid.getColumnConstraints().add(mapTemplateColLabel);
        mapTemplateGrid.getColumnConstraints().add(mapTemplateColField);
        mapTemplateGrid.getColumnConstraints().add(mapTemplateColEnd);
        mapTemplateGrid.getRowConstraints().add(mapTemplateRow0);
        mapTemplateGrid.getRowConstraints().add(mapTemplateRow1);
        mapTemplateGrid.getRowConstraints().add(mapTemplateRow2);
        mapTemplateGrid.getRowConstraints().add(mapTemplateRow3);
        mapTemplateGrid.getRowConstraints().add(mapTemplateRow4);
        mapTemplateGrid.getRowConstraints().add(mapTemplateRow5);
        mapTemplateGrid.getRowConstraints().add(mapTemplateRow6);
        mapTemplateGrid.getRowConstraints().add(mapTemplateRow7);
        mapTemplateGrid.getRowConstraints().add(mapTemplateRow8);
        mapTemplateGrid.getRowConstraints().add(mapTemplateRow9);
        mapTemplateGrid.getChildren().add(mapTemplateTypeCombo);
        mapTemplateGrid.getChildren().add(mapTemplateTypeLabel);
        mapTemplateGrid.getChildren().add(sizeXLabel);
        mapTemplateGrid.getChildren().add(sizeYLabel);
        mapTemplateGrid.getChildren().add(visibleLabel);
        mapTemplateGrid.getChildren().add(useDurationLabel);
        mapTemplateGrid.getChildren().add(countLabel);
        mapTemplateGrid.getChildren().add(sizeXCombo);
        mapTemplateGrid.getChildren().add(visibleCheck);
        mapTemplateGrid.getChildren().add(countField);
        mapTemplateGrid.getChildren().add(sizeYCombo);
        mapTemplateGrid.getChildren().add(useDurationCheck);
        mapTemplateGrid.getChildren().add(colorLabel);
        mapTemplateGrid.getChildren().add(colorPicker);
        mapTemplateDetailPane.getChildren().add(mapTemplateGrid);
        // Right side of the Map Template split: the form pane.
        mapTemplateSplit.getItems().add(mapTemplateDetailPane);
        mapTemplatePane.getChildren().add(mapTemplateSplit);
        // Map Template becomes the second outer tab.
        featureTabPane.getTabs().add(mapTemplateTab);
        durationGrid.getColumnConstraints().add(durationColStart);
        durationGrid.getColumnConstraints().add(durationColLabel);
        durationGrid.getColumnConstraints().add(durationColField);
        durationGrid.getColumnConstraints().add(durationColEnd);
        durationGrid.getRowConstraints().add(durationRow0);
        durationGrid.getRowConstraints().add(durationRow1);
        durationGrid.getRowConstraints().add(durationRow2);
        durationGrid.getRowConstraints().add(durationRow3);
        durationGrid.getRowConstraints().add(durationRow4);
        durationGrid.getRowConstraints().add(durationRow5);
        durationGrid.getRowConstraints().add(durationRow6);
        durationGrid.getRowConstraints().add(durationRow7);
        durationGrid.getRowConstraints().add(durationRow8);
        durationGrid.getChildren().add(durationTypeCombo);
        durationGrid.getChildren().add(durationTypeLabel);
        durationPane.getChildren().add(durationGrid);
        // Duration becomes the third outer tab.
        featureTabPane.getTabs().add(durationTab);
        saveAttackToolBar.getItems().add(saveAttackAddButton);
        saveAttackToolBar.getItems().add(saveAttackCloneButton);
        saveAttackToolBar.getItems().add(saveAttackDeleteButton);
        saveAttackListPane.getChildren().add(saveAttackToolBar);
        saveAttackTable.getColumns().add(saveAttackCol);
        saveAttackListPane.getChildren().add(saveAttackTable);
        // Save / Attack list side goes in first, form side second at 2929, giving the same
        // left-right layout as Map Template.
        saveAttackSplit.getItems().add(saveAttackListPane);
        saveAttackGrid.getColumnConstraints().add(saveAttackColStart);
        saveAttackGrid.getColumnConstraints().add(saveAttackColLabel);
        saveAttackGrid.getColumnConstraints().add(saveAttackColField);
        saveAttackGrid.getColumnConstraints().add(saveAttackColEnd);
        saveAttackGrid.getRowConstraints().add(saveAttackRow0);
        saveAttackGrid.getRowConstraints().add(saveAttackRow1);
        saveAttackGrid.getRowConstraints().add(saveAttackRow2);
        saveAttackGrid.getRowConstraints().add(saveAttackRow3);
        saveAttackGrid.getRowConstraints().add(saveAttackRow4);
        saveAttackGrid.getRowConstraints().add(saveAttackRow5);
        saveAttackGrid.getRowConstraints().add(saveAttackRow6);
        saveAttackGrid.getRowConstraints().add(saveAttackRow7);
        saveAttackGrid.getRowConstraints().add(saveAttackRow8);
        saveAttackGrid.getChildren().add(challengeTypeCombo);
        saveAttackGrid.getChildren().add(challengeTypeLabel);
        saveAttackGrid.getChildren().add(againstLabel);
        saveAttackGrid.getChildren().add(resultLabel);
        saveAttackGrid.getChildren().add(againstCombo);
        saveAttackGrid.getChildren().add(resultCombo);
        saveAttackGrid.getChildren().add(saveValueLabel);
        saveAttackGrid.getChildren().add(saveValueField);
        saveAttackDetailPane.getChildren().add(saveAttackGrid);
        saveAttackSplit.getItems().add(saveAttackDetailPane);
        saveAttackPane.getChildren().add(saveAttackSplit);
        // Save / Attack becomes the fourth outer tab.
        featureTabPane.getTabs().add(saveAttackTab);
        creatureAttackToolBar.getItems().add(creatureAttackAddButton);
        creatureAttackToolBar.getItems().add(creatureAttackCloneButton);
        creatureAttackToolBar.getItems().add(creatureAttackDeleteButton);
        creatureAttackListPane.getChildren().add(creatureAttackToolBar);
        creatureAttackTable.getColumns().add(creatureAttackCol);
        creatureAttackListPane.getChildren().add(creatureAttackTable);
        creatureAttackSplit.getItems().add(creatureAttackListPane);
        creatureAttackGrid.getColumnConstraints().add(creatureAttackColStart);
        creatureAttackGrid.getColumnConstraints().add(creatureAttackColLabel);
        creatureAttackGrid.getColumnConstraints().add(creatureAttackColField);
        creatureAttackGrid.getColumnConstraints().add(creatureAttackColEnd);
        creatureAttackGrid.getRowConstraints().add(creatureAttackRow0);
        creatureAttackGrid.getRowConstraints().add(creatureAttackRow1);
        creatureAttackGrid.getRowConstraints().add(creatureAttackRow2);
        creatureAttackGrid.getRowConstraints().add(creatureAttackRow3);
        creatureAttackGrid.getRowConstraints().add(creatureAttackRow4);
        creatureAttackGrid.getRowConstraints().add(creatureAttackRow5);
        creatureAttackGrid.getChildren().add(creatureAttackNameLabel);
        creatureAttackGrid.getChildren().add(bonusToHitLabel);
        creatureAttackGrid.getChildren().add(criticalLabel);
        creatureAttackGrid.getChildren().add(toHitToDamageLabel);
        creatureAttackGrid.getChildren().add(cascadeLabel);
        creatureAttackGrid.getChildren().add(styleLabel);
        creatureAttackGrid.getChildren().add(creatureAttackNameField);
        creatureAttackGrid.getChildren().add(bonusToHitField);
        // The two critical combos go into the FlowPane before it joins the grid; the grid then
        // places the FlowPane as a single cell in row 2.
        criticalFlow.getChildren().add(criticalRangeCombo);
        criticalFlow.getChildren().add(criticalMultiplierCombo);
        creatureAttackGrid.getChildren().add(criticalFlow);
        // Ability combos are grouped the same way for the row 3 cell.
        toHitToDamageFlow.getChildren().add(toHitAbilityCombo);
        toHitToDamageFlow.getChildren().add(toDamageAbilityCombo);
        creatureAttackGrid.getChildren().add(toHitToDamageFlow);
        creatureAttackGrid.getChildren().add(cascadeCombo);
        creatureAttackGrid.getChildren().add(styleCombo);
        creatureAttackFormPane.getChildren().add(creatureAttackGrid);
        // Top half of the vertical split: the attack form.
        creatureAttackDetailSplit.getItems().add(creatureAttackFormPane);
        creatureAttackDamageToolBar.getItems().add(creatureAttackDamageAddButton);
        creatureAttackDamageToolBar.getItems().add(creatureAttackDamageCloneButton);
        creatureAttackDamageToolBar.getItems().add(creatureAttackDamageDeleteButton);
        creatureAttackDamagePane.getChildren().add(creatureAttackDamageToolBar);
        creatureAttackDamageTable.getColumns().add(damageValueCol);
        creatureAttackDamageTable.getColumns().add(damageTypeCol);
        creatureAttackDamagePane.getChildren().add(creatureAttackDamageTable);
        // Bottom half: tool bar and damage table.
        creatureAttackDetailSplit.getItems().add(creatureAttackDamagePane);
        creatureAttackDetailPane.getChildren().add(creatureAttackDetailSplit);
        // Right side of the horizontal creature split, which now contains the vertical split.
        creatureAttackSplit.getItems().add(creatureAttackDetailPane);
        creatureAttackPane.getChildren().add(creatureAttackSplit);
        // Creature Attack becomes the fifth outer tab.
        featureTabPane.getTabs().add(creatureAttackTab);
        featureFeaturesToRunGrid.getColumnConstraints().add(featureFeaturesToRunColStart);
        featureFeaturesToRunGrid.getColumnConstraints().add(featureFeaturesToRunColLabel);
        featureFeaturesToRunGrid.getColumnConstraints().add(featureFeaturesToRunColField);
        featureFeaturesToRunGrid.getColumnConstraints().add(featureFeaturesToRunColEnd);
        featureFeaturesToRunGrid.getRowConstraints().add(featureFeaturesToRunRow0);
        featureFeaturesToRunGrid.getRowConstraints().add(featureFeaturesToRunRow1);
        featureFeaturesToRunGrid.getRowConstraints().add(featureFeaturesToRunRow2);
        featureFeaturesToRunGrid.getRowConstraints().add(featureFeaturesToRunRow3);
        featureFeaturesToRunGrid.getChildren().add(featureRunForRepeatedLabel);
        featureFeaturesToRunGrid.getChildren().add(featureRunForRepeatedCheck);
        featureFeaturesToRunGrid.getChildren().add(featureFeaturesList);
        featureFeaturesToRunGrid.getChildren().add(featureEditListButton);
        featureFeaturesToRunPane.getChildren().add(featureFeaturesToRunGrid);
        // Feature-level Features to Run becomes the sixth outer tab, followed by the feature game
        // log and short description as the seventh and eighth.
        featureTabPane.getTabs().add(featureFeaturesToRunTab);
        featureGameLogPane.getChildren().add(featureGameLogArea);
        featureTabPane.getTabs().add(featureGameLogTab);
        featureShortDescPane.getChildren().add(featureShortDescArea);
        featureTabPane.getTabs().add(featureShortDescTab);
        featureComponentsTable.getColumns().add(featureEnableCol);
        featureComponentsTable.getColumns().add(featureComponentCol);
        featureAddPane.getChildren().add(featureComponentsTable);
        // The outer plus-sign tab is added last, so it is the ninth and rightmost tab.
        featureTabPane.getTabs().add(featureAddTab);

        // The tab pane is the VBox's second child, under the header grid. No vertical grow
        // priority is set for it, so the VBox gives it its 629 px preferred height and leaves any
        // extra height empty, while the VBox's default fill-width stretches it to the panel's
        // width.
        getChildren().add(featureTabPane);
    }
}
