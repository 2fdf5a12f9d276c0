/*
 * Replaces the look of a ControlsFX CheckComboBox with a plain ComboBox that shares the control's
 * item list. The popup rows are ImageCheckBoxCell instances, each tied to the control's per-item
 * boolean property. The closed button shows the keys of the checked items. A listener on the
 * checked indices forces the button cell to redraw, and that redraw rebuilds the displayed text.
 * Items must be Pair<String, ImageView> values, because the text builder casts each checked item
 * to one.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.elements.hardcoded;

import com.sun.javafx.scene.control.ReadOnlyUnbackedObservableList;


import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListCell;
import javafx.scene.control.Skin;
import javafx.scene.control.SkinBase;
import javafx.scene.control.skin.ComboBoxListViewSkin;
import javafx.scene.image.ImageView;
import javafx.util.Pair;

import org.controlsfx.control.CheckComboBox;

public class ImageStringPairCheckComboBoxSkin extends SkinBase<CheckComboBox<Object>> {
	private final ComboBox<Object> comboBox;
	private final ListCell<Object> buttonCell;
	private final ObservableList<Object> items;
	/**
	 * Both views come from the control's check model and are cast to the read-only observable list
	 * type, so the model must return that type or the constructor throws ClassCastException.
	 */
	private final ReadOnlyUnbackedObservableList<Integer> selectedIndices;
	private final ReadOnlyUnbackedObservableList<Object> selectedItems;



	public ImageStringPairCheckComboBoxSkin(CheckComboBox<Object> control) {
		super(control);
		items = control.getItems();
		selectedIndices = (ReadOnlyUnbackedObservableList<Integer>) control.getCheckModel().getCheckedIndices();
		selectedItems = (ReadOnlyUnbackedObservableList<Object>) control.getCheckModel().getCheckedItems();

		comboBox = new ComboBox<Object>(items) {
			@Override
			protected Skin<?> createDefaultSkin() {
				ComboBoxListViewSkin<Object> skin = new ComboBoxListViewSkin<Object>(this);
				// Keeps the popup open after a click so several items can be checked in one visit.
				skin.setHideOnClick(false);
				return skin;
			}
		};

		// Unbounded maximum size lets the inner combo box stretch to whatever space the skin is
		// given.
		comboBox.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
		// provide a sane default cell factory
		comboBox.setCellFactory(listView -> {
			return new ImageCheckBoxCell<Object, Pair<String, ImageView>>(item -> control.getItemBooleanProperty(item));
		});

		buttonCell = new ListCell<Object>() {
			@Override
			protected void updateItem(Object item, boolean empty) {
				comboBox.setValue(buildString());
			}
		};
		comboBox.setButtonCell(buttonCell);
		// Sets the initial text before any check change, so items already checked at construction
		// are shown.
		comboBox.setValue(buildString());

		selectedIndices.addListener((ListChangeListener<Integer>) c -> {
			// Calling updateIndex makes the cell run updateItem again, which rebuilds the text on
			// every change to the checked indices.
			buttonCell.updateIndex(0);
		});

		getChildren().add(comboBox);
	}

	/**
	 * Joins the keys with ", ", adding the separator only before the last item; checked keys "A"
	 * and "B" give "A, B", and no checked items give an empty string.
	 */
	private String buildString() {
		StringBuilder sb = new StringBuilder();
		int max = selectedItems.size();
		for(int i = 0 ; i < max ; i++) {
			Pair<String, ImageView> item = (Pair<String, ImageView>) selectedItems.get(i);
			sb.append(item.getKey());
			if(i < (max-1)) {
				sb.append(", ");
			}
		}
		return sb.toString();
	}
}
