/*
 * The constructor checks every object. Row check boxes and Check All add to or clear the identity
 * set checked, and getSelected walks the original list to return the checked objects in order. The
 * table works on its own copy of the list, so filtering changes only what is shown. The merge
 * method is read from the combo box as a label.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.importing;

import com.ralvavia.temp_extraction.feature.library.ui.fx.importing.common.CommonImportTabPanel;
import com.ralvavia.temp_extraction.plugin.feature.model.LibraryObject;
import com.ralvavia.temp_extraction.plugin.feature.service.library.CommonRulesLibrary;
import com.evrenix.jfx.node.table.FilteredTableWrap;
import com.calsatro.d20.JFXLAF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.collections.FXCollections;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

/**
 * One tab of the import window: the library objects of one type with a check box each, and how
 * they are to be merged into their library. Entries the library already holds are marked.
 * build() must run before the selection is read.
 */
public class ImportLibraryObjectTabPanel implements CommonImportTabPanel<LibraryObject> {

	private final CommonRulesLibrary library;
	/**
	 * The objects in their original order; getSelected and Check All work from this list, not from
	 * the filtered view.
	 */
	private final List<LibraryObject> importing;
	/**
	 * By identity: distinct imported objects may compare equal.
	 */
	private final Set<LibraryObject> checked = Collections.newSetFromMap(new IdentityHashMap<>());

	private ObjectTable table;
	private ComboBox<String> importMethod;
	private CheckBox checkAll;

	/**
	 * 'type' names the tab's objects; the objects carry it themselves.
	 */
	public ImportLibraryObjectTabPanel(String type, CommonRulesLibrary library, List<LibraryObject> importing) {
		this.library = library;
		this.importing = importing;
		// every entry starts checked
		this.checked.addAll(importing);
	}

	public CommonRulesLibrary getLibrary() {
		return library;
	}

	/**
	 * The label of the chosen import type, as ImportTypes.getEnum reads it.
	 */
	public String getSelectedImportMehtod() {
		// Null until build() has created the combo box.
		return importMethod.getValue();
	}

	/**
	 * The checked entries in list order, including rows the filter hides.
	 */
	@Override
	public List<LibraryObject> getSelected() {
		List<LibraryObject> selected = new ArrayList<>();
		for (LibraryObject object : importing) {
			if (checked.contains(object)) {
				selected.add(object);
			}
		}
		return selected;
	}

	@Override
	public Node build() {
		// A new table is made on every build, but the checked set outlives it, so a rebuilt tab
		// shows the same checks.
		table = new ObjectTable(importing);

		importMethod = JFXLAF.Combo.defaultStyle();
		importMethod.getItems().addAll(ImportTypes.listValues());
		importMethod.setValue(ImportTypes.PreserveDisabled.getName());

		checkAll = new CheckBox("Check All");
		checkAll.setAlignment(Pos.CENTER_LEFT);
		checkAll.setSelected(true);
		// Check All acts on every object, including rows hidden by the filter; refresh() makes the
		// visible cells reread the set.
		checkAll.setOnAction(e -> {
			if (checkAll.isSelected()) {
				checked.addAll(importing);
			} else {
				checked.clear();
			}
			table.peekTable().refresh();
		});

		VBox footer = new VBox(4, checkAll, JFXLAF.Lbl.Sty.sectionHeader("Existing entries"), importMethod);
		BorderPane borderPane = JFXLAF.Pn.borderPane();
		borderPane.setCenter(table.peekNode());
		borderPane.setBottom(footer);
		return borderPane;
	}

	private class ObjectTable extends FilteredTableWrap<LibraryObject> {

		/**
		 * One reusable slot, because the filter matches on the name only.
		 */
		private final List<String> _matches = FilteredTableWrap.buildReusableMatches(1);

		ObjectTable(List<LibraryObject> items) {
			// The table gets its own observable copy of the list, so filtering never changes
			// importing.
			super(FXCollections.observableArrayList(items));
		}

		@Override
		protected List<String> resolveFilterMatchers(LibraryObject item) {
			_matches.set(0, item.getName());
			return _matches;
		}

		@Override
		protected void trigger(LibraryObject item) {
		}

		@Override
		protected Node buildBottom() {
			return buildFilter();
		}

		@Override
		protected void configureTable(TableView<LibraryObject> table) {
			TableColumn<LibraryObject, LibraryObject> check = CheckCell.buildColumn(checked);

			TableColumn<LibraryObject, String> name = new TableColumn<>("Name");
			name.setCellValueFactory(c -> new ReadOnlyStringWrapper(c.getValue().getName()));

			TableColumn<LibraryObject, String> exists = new TableColumn<>("In library");
			// Worked out each time the cell asks for its value, by the library's containsSame
			// rule.
			exists.setCellValueFactory(c -> new ReadOnlyStringWrapper(library.containsSame(c.getValue()) ? "yes" : ""));
			exists.setMaxWidth(80);

			table.getColumns().add(check);
			table.getColumns().add(name);
			table.getColumns().add(exists);
			table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
			table.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		}
	}

	/**
	 * A check box that adds its row's item to the checked set, or takes it out.
	 */
	public static class CheckCell<T> extends TableCell<T, T> {
		/**
		 * One check box per cell, reused as the cell moves between rows.
		 */
		private final CheckBox box = new CheckBox();

		private final Set<T> checked;

		/**
		 * The narrow "Import" column of these cells.
		 */
		public static <T> TableColumn<T, T> buildColumn(Set<T> checked) {
			TableColumn<T, T> check = new TableColumn<>("Import");
			// The cell's value is the row item itself, so updateItem receives the object to look
			// up in the set.
			check.setCellValueFactory(c -> new ReadOnlyObjectWrapper<>(c.getValue()));
			check.setCellFactory(c -> new CheckCell<>(checked));
			check.setMinWidth(50);
			check.setMaxWidth(50);
			return check;
		}

		public CheckCell(Set<T> checked) {
			this.checked = checked;
			// getItem() is read at click time, so the change goes to whatever row the cell shows
			// then.
			box.setOnAction(e -> {
				if (box.isSelected()) {
					checked.add(getItem());
				} else {
					checked.remove(getItem());
				}
			});
		}

		@Override
		protected void updateItem(T item, boolean empty) {
			super.updateItem(item, empty);
			// Empty rows show no check box.
			if (empty || item == null) {
				setGraphic(null);
			} else {
				// Reset from the set on every update, because a reused cell may still hold the
				// previous row's state.
				box.setSelected(checked.contains(item));
				setGraphic(box);
			}
		}
	}
}
