/*
 * Edits one pool on working state and writes everything into the pool only when OK is pressed. The
 * constructor copies the pool's feature-cost pairs into costs. build creates the fields from the
 * pool, then a selector that splits the features into unchosen and chosen, then a footer with Edit
 * cost, Cancel and OK. collectCosts maps the chosen features to pairs in costs, creating pairs as
 * needed, so the cost editor and saveData see the same pair objects. OK runs saveData, then
 * notifies listeners with the pool, then closes.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.pool.editor;

import com.ralvavia.temp_extraction.feature.library.ui.fx.pool.editor.components.FeatureCustomCostEditorWindow;
import com.ralvavia.temp_extraction.feature.library.ui.fx.pool.editor.components.selector.FeatureListSelector;
import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.PoolUsageTypes;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.ralvavia.temp_extraction.plugin.feature.util.SerializablePair;
import com.calsatro.d20.JFXLAF;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

/**
 * Edits one pool: its name, how it is used, its charges, the casting level it lends and the
 * features it pays for with their cost. Nothing is written to the pool before OK.
 */
public class PoolEditorWindow extends AbstractLibEditorWindow {

	private final Pool pool;
	private final List<Feature> features;

	/**
	 * Working copies of the pool's cost pairs; the cost editor changes them in place.
	 */
	private final List<SerializablePair<Feature, Integer>> costs = new ArrayList<>();

	private TextField name;
	private ComboBox<String> usageType;
	private Spinner<Integer> totalCharges;
	private Spinner<Integer> remainingCharges;
	private Spinner<Integer> castAsLevel;
	private CheckBox castingLevelOverwritten;
	private CheckBox consumable;
	private FeatureListSelector selector;

	public PoolEditorWindow(Pool pool, List<Feature> features) {
		this.pool = pool;
		this.features = features;
		this.title = "Pool: ";
		for (SerializablePair<Feature, Integer> pair : pool.getFeatureCosts()) {
			// New pair objects, so cost edits made in place do not reach the pool's own pairs
			// before OK.
			costs.add(new SerializablePair<>(pair.fst, pair.snd));
		}
	}

	public Pool getPool() {
		return pool;
	}

	private GridPane buildFields() {
		GridPane grid = JFXLAF.Pn.Grd.normal();

		name = JFXLAF.TxtField.defaultStyle();
		name.setText(pool.getName());

		usageType = JFXLAF.Combo.defaultStyle();
		usageType.getItems().addAll(PoolUsageTypes.listValues());
		// The combo holds usage type names. saveData maps the chosen name back with getEnum.
		usageType.setValue(pool.getUsageType().getName());

		// Ranges: total charges 0 to 9999, remaining charges -9999 to 9999, cast-as-level 0 to 99.
		totalCharges = new Spinner<>(0, 9999, pool.getTotalCharges());
		totalCharges.setEditable(true);
		remainingCharges = new Spinner<>(-9999, 9999, pool.getRemainingCharges());
		remainingCharges.setEditable(true);
		castAsLevel = new Spinner<>(0, 99, pool.getCastAsLevel());
		castAsLevel.setEditable(true);

		castingLevelOverwritten = JFXLAF.Check.labeled("Overwrite casting level");
		castingLevelOverwritten.setSelected(pool.isCastingLevelOverwritten());
		consumable = JFXLAF.Check.labeled("Consumed when exhausted");
		consumable.setSelected(pool.isConsumable());

		// charges only matter for the usage types that spend them
		usageType.valueProperty().addListener((obs, old, neo) -> {
			// A null value counts as a type that does not use charges, so both charge spinners are
			// disabled.
			boolean charges = neo != null && PoolUsageTypes.isUsingCharges(PoolUsageTypes.getEnum(neo));
			totalCharges.setDisable(!charges);
			remainingCharges.setDisable(!charges);
		});
		// Sets the starting state once, because the listener fires only when the value changes.
		boolean charges = PoolUsageTypes.isUsingCharges(pool.getUsageType());
		totalCharges.setDisable(!charges);
		remainingCharges.setDisable(!charges);

		grid.add(JFXLAF.Lbl.Sty.sectionHeader("Name"), 0, 0);
		grid.add(name, 1, 0);
		grid.add(JFXLAF.Lbl.Sty.sectionHeader("Usage"), 0, 1);
		grid.add(usageType, 1, 1);
		grid.add(JFXLAF.Lbl.Sty.sectionHeader("Total charges"), 0, 2);
		grid.add(totalCharges, 1, 2);
		grid.add(JFXLAF.Lbl.Sty.sectionHeader("Remaining charges"), 0, 3);
		grid.add(remainingCharges, 1, 3);
		grid.add(JFXLAF.Lbl.Sty.sectionHeader("Cast as level"), 0, 4);
		grid.add(castAsLevel, 1, 4);
		grid.add(castingLevelOverwritten, 1, 5);
		grid.add(consumable, 1, 6);
		return grid;
	}

	private FeatureListSelector buildSelector() {
		List<Feature> source = new ArrayList<>();
		List<Feature> target = new ArrayList<>();
		for (SerializablePair<Feature, Integer> pair : costs) {
			// The chosen side starts with every feature that already has a cost pair.
			target.add(pair.fst);
		}
		for (Feature feature : features) {
			// A feature that matches an existing pair is left off the unchosen side, so it is not
			// offered twice.
			if (findCost(feature) == null) {
				source.add(feature);
			}
		}
		return new FeatureListSelector(source, target);
	}

	private SerializablePair<Feature, Integer> findCost(Feature feature) {
		for (SerializablePair<Feature, Integer> pair : costs) {
			// Matches by identity first, then by name, level and type. This lets a cloned feature
			// find the pair of the matching feature stored in the pool. A pair with a null feature
			// matches only a null feature.
			if (pair.fst == feature || (pair.fst != null && pair.fst.compareNameLevelType(feature))) {
				return pair;
			}
		}
		return null;
	}

	/**
	 * The selected features in selector order, each with its cost pair; newly chosen features
	 * cost their own cost.
	 */
	private List<SerializablePair<Feature, Integer>> collectCosts() {
		List<SerializablePair<Feature, Integer>> chosen = new ArrayList<>();
		// Reads the unfiltered items, so chosen features hidden by the selector's filter are still
		// saved.
		for (Feature feature : selector.getTarget().peekUnfilteredItems()) {
			SerializablePair<Feature, Integer> pair = findCost(feature);
			if (pair == null) {
				// A newly chosen feature gets its own cost and is added to costs. Later calls then
				// return this same pair: choose X costing 3, set it to 5 in the cost editor, and
				// OK saves (X, 5). A feature moved back out keeps its pair in costs but is not
				// saved. Choosing it again before OK brings back the edited cost.
				pair = new SerializablePair<>(feature, feature.getCost());
				costs.add(pair);
			}
			chosen.add(pair);
		}
		return chosen;
	}

	private void saveData() {
		pool.setName(name.getText().trim());
		// The template name is set to the current name only when the pool has none yet.
		pool.setTemplateName(pool.getTemplateName() == null ? pool.getName() : pool.getTemplateName());
		PoolUsageTypes type = PoolUsageTypes.getEnum(usageType.getValue());
		// An unknown name maps to null, and the pool then keeps its previous usage type.
		if (type != null) {
			pool.setUsageType(type);
		}
		// Charges are written even when their spinners are disabled.
		pool.setTotalCharges(totalCharges.getValue());
		pool.setRemainingCharges(remainingCharges.getValue());
		pool.setCastAsLevel(castAsLevel.getValue());
		pool.setCastingLevelOverwritten(castingLevelOverwritten.isSelected());
		pool.setConsumable(consumable.isSelected());
		pool.setFeatureCosts(collectCosts());
		pool.setModified();
	}

	private FlowPane buildFooterButtons() {
		Button costButton = JFXLAF.Bttn.icon("common");
		costButton.setText("Edit cost");
		// Runs collectCosts so newly chosen features get pairs first. The cost editor receives a
		// new list holding the same pair objects, so cost changes reach costs, while adding or
		// removing entries in that list does not.
		costButton.setOnAction(event -> new FeatureCustomCostEditorWindow(new ArrayList<>(collectCosts()), stage).build());

		createCancelAndOK(() -> {
			saveData();
			notifyListeners(pool);
			closeWindow();
		});
		return buildButtonStrip(costButton, cancel, ok);
	}

	public Stage build() {
		createStage();
		// The selector must exist before the footer, because the Edit cost action and saveData
		// read from it.
		selector = buildSelector();

		BorderPane borderPane = JFXLAF.Pn.borderPane();
		borderPane.setTop(buildFields());
		borderPane.setCenter(selector.peekNode());
		borderPane.setBottom(buildFooterButtons());

		Scene scene = new Scene(borderPane, getWidth(), getHeight());
		// Adds an extra classpath stylesheet before show loads the common styles.
		scene.getStylesheets().add(PoolEditorWindow.class.getClassLoader().getResource("resources/jfx_css/vworkflows.css").toExternalForm());
		return show(scene, pool.getName());
	}
}
