/*
 * Builds a JavaFX editor for a map marker: editable auto-completing combo boxes for name, source,
 * level, tab and product, plus an HTML description editor. buildPane has to run before loadData or
 * saveData, because it creates the controls those methods use. Given null, it makes a new marker
 * and titles the parent window Create; otherwise it titles it Edit. Only the name moves between
 * marker and controls. saveData trims the name, writes it to the marker and then notifies
 * listeners with that marker.
 */
package com.calsatro.d20.common.console;

import com.ralvavia.temp_extraction.feature.library.ui.fx.elements.AutoCompleteComboBoxListener;
import com.evrenix.jfx.node.RevertableContent;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.map.MapMarker;

import java.util.HashSet;
import java.util.Set;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.scene.web.HTMLEditor;

public class MapMarkerEditorPanel extends AbstractMapMarkerEditorPanel implements RevertableContent {

	/**
	 * These stay null until buildPane creates them, so loadData and saveData depend on it having
	 * run.
	 */
	private ComboBox<String> name, source, tab, product, level;
	private HTMLEditor description;

	/**
	 * Each set is copied into its combo's item list when buildPane runs; of these, the constructor
	 * fills only autocompleteL.
	 */
	private Set<String>
		autocomplete = new HashSet<>(),
		autocompleteS = new HashSet<>(),
		autocompleteT = new HashSet<>(),
		autocompleteP = new HashSet<>(),
		autocompleteL = new HashSet<>();

	/**
	 * Seeds the level suggestions with the strings 0 through 29.
	 */
	public MapMarkerEditorPanel(Set<String> availableNames, boolean inLibrary) {
		for (int i = 0; i < 30; i++){
			autocompleteL.add(String.valueOf(i));
		}
	}

	@Override
	public void saveData(MapMarker marker) {
		// Surrounding whitespace is trimmed before writing, and listeners are told only after the
		// marker holds the new name.
		marker.setName(name.getValue().trim());
		notifyListeners(marker);
	}

	@Override
	public void loadData(MapMarker marker) {
		name.setValue(marker.getName());
	}

	@Override
	public Pane buildPane(MapMarker marker) {

		boolean isCreator=false;
		// A null marker means creation: a new marker is built so loadData has something to read.
		if (marker==null) {
			marker= new MapMarker();
			isCreator=true;
		}

		if (isCreator) {
			getParent().setTitle("MapMarker: Create");
		} else {
			getParent().setTitle("MapMarker: Edit");
		}

		GridPane gridPane = JFXLAF.Pn.Grd.normal();
		BorderPane borderPane = JFXLAF.Pn.borderPane();

		Label nameLabel = JFXLAF.Lbl.Sty.sectionHeader("Name");
		Label sourceLabel = JFXLAF.Lbl.Sty.sectionHeader("Source");
		Label levelLabel = JFXLAF.Lbl.Sty.sectionHeader("Level");
		Label tabLabel = JFXLAF.Lbl.Sty.sectionHeader("Categorize in tab");
		Label productLabel = JFXLAF.Lbl.Sty.sectionHeader("Module/product");
		Label descriptionLabel = JFXLAF.Lbl.Sty.sectionHeader("Description");


		name = JFXLAF.Combo.defaultStyle();
		name.setEditable(true);
		name.getItems().addAll(autocomplete);
		// The listener is built for its effect on the combo and is not kept.
		new AutoCompleteComboBoxListener<>(name);
		source = JFXLAF.Combo.defaultStyle();
		source.setEditable(true);
		source.getItems().addAll(autocompleteS);
		new AutoCompleteComboBoxListener<>(source);
		tab = JFXLAF.Combo.defaultStyle();
		tab.setEditable(true);
		tab.getItems().addAll(autocompleteT);
		new AutoCompleteComboBoxListener<>(tab);
		product = JFXLAF.Combo.defaultStyle();
		product.setEditable(true);
		product.getItems().addAll(autocompleteP);
		new AutoCompleteComboBoxListener<>(product);
		level = JFXLAF.Combo.defaultStyle();
		level.setEditable(true);
		level.getItems().addAll(autocompleteL);
		new AutoCompleteComboBoxListener<>(level);
		description = new HTMLEditor();
		description.setStyle("-fx-font-family: Arial;-fx-font: 12 Arial;");

		// Labels go in column 0 and their controls in column 1, one row per field.
		gridPane.add(nameLabel, 0, 0);
		gridPane.add(name, 1, 0);
		gridPane.add(sourceLabel, 0, 1);
		gridPane.add(source, 1, 1);
		gridPane.add(levelLabel, 0, 2);
		gridPane.add(level, 1, 2);
		gridPane.add(tabLabel, 0, 3);
		gridPane.add(tab, 1, 3);
		gridPane.add(productLabel, 0, 4);
		gridPane.add(product, 1, 4);

		VBox descriptBox = new VBox();
		descriptBox.getChildren().addAll(descriptionLabel, description);

		borderPane.setTop(gridPane);
		borderPane.setCenter(descriptBox);

		// Loading comes last because loadData writes into the name combo created above.
		loadData(marker);

		return borderPane;
	}

	@Override
	public void revertContent() {
		// no-op
	}

	@Override
	public void pokeContent(Node children) {
		// no-op
	}
}
