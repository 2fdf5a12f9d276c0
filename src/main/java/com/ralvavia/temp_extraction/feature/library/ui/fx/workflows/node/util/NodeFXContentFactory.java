/*
 * Static factory for the small controls and panes placed inside diagram nodes. Every control gets
 * the shared "node-control" style class, except labels, which get "node-label". Panes all get the
 * same 4-pixel padding, so nodes share one compact look.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.util;

import com.ralvavia.temp_extraction.feature.library.ui.fx.elements.JFXAutocompleteTextField;

import java.util.HashSet;
import java.util.Set;

import javafx.geometry.Insets;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;

import org.controlsfx.control.CheckComboBox;

/**
 * Builds the controls shown inside diagram nodes, all with the same compact look.
 */
public final class NodeFXContentFactory {

	/**
	 * This style class is added to each input control built here, so one stylesheet rule styles
	 * them all.
	 */
	private static final String NODE_CONTROL_CLASS = "node-control";

	private NodeFXContentFactory() {
	}

	public static Label newLabel(String text) {
		Label label = new Label(text);
		label.getStyleClass().add("node-label");
		return label;
	}

	public static TextField newTextField() {
		TextField field = new TextField();
		field.getStyleClass().add(NODE_CONTROL_CLASS);
		return field;
	}

	public static CheckBox newCheckBox() {
		CheckBox box = new CheckBox();
		box.getStyleClass().add(NODE_CONTROL_CLASS);
		return box;
	}

	public static <T> ComboBox<T> newCombo() {
		ComboBox<T> combo = new ComboBox<>();
		combo.getStyleClass().add(NODE_CONTROL_CLASS);
		// Removing the width limit lets the combo grow to fill the width of its layout cell.
		combo.setMaxWidth(Double.MAX_VALUE);
		return combo;
	}

	public static <T> CheckComboBox<T> newCheckCombo() {
		CheckComboBox<T> combo = new CheckComboBox<>();
		combo.getStyleClass().add(NODE_CONTROL_CLASS);
		combo.setMaxWidth(Double.MAX_VALUE);
		return combo;
	}

	/**
	 * A null word list gives a field without suggestions.
	 */
	public static JFXAutocompleteTextField newAutocompleteTextField(Set<String> autocomplete, String text) {
		// A null word list is replaced by an empty set, so the field never receives null. A given
		// set is passed on as is.
		JFXAutocompleteTextField field = new JFXAutocompleteTextField(autocomplete == null ? new HashSet<>() : autocomplete, text);
		field.getStyleClass().add(NODE_CONTROL_CLASS);
		return field;
	}

	public static GridPane newGridPane() {
		GridPane grid = new GridPane();
		// Grids use 4-pixel gaps between cells and 4-pixel padding, matching the border pane's
		// padding.
		grid.setHgap(4);
		grid.setVgap(4);
		grid.setPadding(new Insets(4));
		return grid;
	}

	public static BorderPane newBorderPane() {
		BorderPane pane = new BorderPane();
		pane.setPadding(new Insets(4));
		return pane;
	}
}
