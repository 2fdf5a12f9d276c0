/*
 * Shows a filterable table of merge candidates, each pairing a creature class template with a
 * checked flag and an optional row color, so the user can choose which templates to take. The
 * columns are a checkbox, the name and the source; a non-null rowColor marks the row and its
 * checkbox cell with the "highlightedRow" style class. The checked state is kept on the items
 * themselves: a checkbox cell writes it on click, checkAll sets it on all unfiltered items, and
 * getSelected reads it back. The constructor marks every item checked, including items that arrive
 * unchecked.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.creatureclasstemplate.merge;

import com.evrenix.jfx.node.table.FilteredTableWrap;
import com.evrenix.jfx.thread.BlockerRegion;
import com.evrenix.jfx.thread.JFXThread;
import com.evrenix.jfx.thread.JFXThreadSafe;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.game.creatureclass.CreatureClassTemplate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.util.Callback;

import org.apache.logging.log4j.Logger;

public class CreatureClassTemplateMergeCheckTable extends FilteredTableWrap<CreatureClassTemplateMergeCheckTable.MergeTableItem> {
	private static final Logger lg = LoggingManager.getLogger(CreatureClassTemplateMergeCheckTable.class);
	/**
	 * One single-slot list is shared by all instances and reused for every filter match, so its
	 * contents change on each resolveFilterMatchers call.
	 */
	private static final List<String> _matches = FilteredTableWrap.buildReusableMatches(1);
	/**
	 * Assigned in buildNode; it wraps the table area and is null until then.
	 */
	protected BlockerRegion _blocker;
	protected List<MergeTableItem> items;

	public CreatureClassTemplateMergeCheckTable(List<CreatureClassTemplateMergeCheckTable.MergeTableItem> items) {
		super(FXCollections.observableArrayList(items));
		// The flag is set on the same item objects that the observable list given to super holds,
		// so the table sees them checked.
		items.forEach(i->i.isChecked = true);
		this.items = items;
	}

	@Override
	protected List<String> resolveFilterMatchers(MergeTableItem item) {
		// The slot is only overwritten when it already holds a non-null value; the same list
		// instance is returned every time.
		if (_matches.get(0) != null) {
			_matches.set(0, item.template.getName());
		}
		return _matches;
	}

	/**
	 * Reads _unfilteredItems, so checked items hidden by the current filter are still returned.
	 */
	public List<MergeTableItem> getSelected() {
		List<MergeTableItem> items = new ArrayList<>();
		for (MergeTableItem item : this._unfilteredItems) {
			if (item.isChecked) {
				items.add(item);
			}
		}
		return items;
	}

	@Override
	protected void configureTable(TableView<MergeTableItem> table) {
		// add the columns
		ObservableList<TableColumn<MergeTableItem, ?>> columns = table.getColumns();
		columns.add(buildEnabledColumn());
		columns.add(createNameColumn());
		columns.add(createSourceColumn());
		table.setColumnResizePolicy(TableView.CONSTRAINED_RESIZE_POLICY);
		table.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

		// enable editing on table
		table.setEditable(true);

		// Highlight rows whose item has a row color
		table.setRowFactory(new Callback<>() {
			@Override
			public TableRow<CreatureClassTemplateMergeCheckTable.MergeTableItem> call(TableView<CreatureClassTemplateMergeCheckTable.MergeTableItem> tableView) {
				// Rows are reused for different items, so the style class is removed for uncolored
				// items as well as added for colored ones.
				final TableRow<CreatureClassTemplateMergeCheckTable.MergeTableItem> row = new TableRow<>() {
					@Override
					protected void updateItem(CreatureClassTemplateMergeCheckTable.MergeTableItem item, boolean empty) {
						super.updateItem(item, empty);
						if (item == null || item.rowColor == null) {
							getStyleClass().removeAll(Collections.singleton("highlightedRow"));
						} else if (!getStyleClass().contains("highlightedRow")) {
							getStyleClass().add("highlightedRow");
						}
					}
				};
				return row;
			}
		});
	}

	/**
	 * Every item changes, including filtered-out ones; updateTable then refreshes the view so the
	 * visible checkboxes re-read isChecked.
	 */
	public void checkAll(boolean value) {
		for (MergeTableItem trigger : _unfilteredItems) {
			trigger.isChecked = value;
		}
		updateTable();
	}

	/**
	 * Each cell keeps one CheckBox and reuses it for whatever item the cell currently shows.
	 */
	public static class CheckBoxCell extends TableCell<MergeTableItem,MergeTableItem> {
		private final CheckBox checkBox;

		public CheckBoxCell() {
			this.checkBox = new CheckBox();
			// getItem() is read at click time, so the flag goes to the item the cell holds at that
			// moment.
			this.checkBox.setOnAction(event -> this.getItem().isChecked = checkBox.isSelected());

		}

		@Override public void updateItem(final MergeTableItem item,
				final boolean empty) {
			super.updateItem(item, empty);
			// The same highlight rule as the row factory, applied to the cell so the checkbox cell
			// is styled too.
			if (item == null || item.rowColor == null) {
				getStyleClass().removeAll(Collections.singleton("highlightedRow"));
			} else if (!getStyleClass().contains("highlightedRow")) {
				getStyleClass().add("highlightedRow");
			}
			// Empty cells show no checkbox; non-empty cells set the box from the item before
			// showing it.
			if (empty) {
				setGraphic(null);
			} else {
				if (item != null) {
					this.checkBox.setSelected(item.isChecked);
				}
				setGraphic(this.checkBox);
			}
		}
	}

	protected TableColumn<MergeTableItem,MergeTableItem> buildEnabledColumn() {
		final TableColumn<MergeTableItem,MergeTableItem> selectedCol = new TableColumn<>("Select");
		// The cell value is the row item itself, so CheckBoxCell can read and write its flag.
		selectedCol.setCellValueFactory(data -> new ReadOnlyObjectWrapper<>(data.getValue())); //CheckBox
		selectedCol.setCellFactory(column -> {
			return new CheckBoxCell();
		});
		// Min and max are both 30, so the checkbox column keeps a fixed width under the
		// constrained resize policy.
		selectedCol.setMaxWidth(30);
		selectedCol.setMinWidth(30);
		return selectedCol;
	}

	protected TableColumn<MergeTableItem,String> createSourceColumn() {
		final TableColumn<MergeTableItem,String> colType = new TableColumn<>("Source");
		colType.setEditable(false);
		colType.setCellValueFactory(cdf -> new SimpleStringProperty(cdf.getValue().template.getSource()));
		return colType;
	}

	protected TableColumn<MergeTableItem,String> createNameColumn() {
		final TableColumn<MergeTableItem,String> colName = new TableColumn<>("Name");
		colName.setCellValueFactory(cdf -> new ReadOnlyStringWrapper(cdf.getValue().template.getName()));
		colName.setEditable(false);
		return colName;
	}

	/**
	 * Triggering a row has no effect in this table.
	 */
	@Override
	protected void trigger(MergeTableItem item) {
		//ignore
	}

	@Override
	protected final Node buildNode() {
		_table = new TableView<>();
		_table.setId("feature_lib_table");
		_table.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
		configureTable(_table);
		// The table gets a new list copied from _unfilteredItems; later changes reach it through
		// the listener below calling updateTable.
		_table.setItems(FXCollections.observableArrayList(_unfilteredItems));

		_unfilteredItems.addListener((ListChangeListener<MergeTableItem>) c->{
			lg.trace("Change to _unfilteredItems");
			updateTable();
		});

		BorderPane area = new BorderPane(_table);
		area.setId("feature_lib_main_border_panel");
		area.setBottom(buildBottom());
		_blocker = new BlockerRegion(area);
		return _blocker;
	}



	/**
	 * Puts a search icon label before the filter input and lets the input take the remaining
	 * width.
	 */
	protected Node buildFilterHBox() {
		HBox filter = new HBox();
		filter.setId("feature_lib_filter_hbox");
		Label label = JFXLAF.ImgLabel.search();
		filter.getChildren().add(label);
		label.setId("feature_lib_filter_image_label");
		Node filterInput = buildFilter();
		filterInput.setId("feature_lib_filter_textwrap");
		filter.getChildren().add(filterInput);
		HBox.setHgrow(filterInput, Priority.ALWAYS);
		return filter;
	}

	/**
	 * Runs on the JavaFX thread: it replaces the unfiltered items, refreshes the view, then
	 * notifies invalidation listeners.
	 */
	@JFXThreadSafe
	private void updateTable(List<CreatureClassTemplateMergeCheckTable.MergeTableItem> behaviors) {
		JFXThread.runSafe((Runnable) ()->{
			peekUnfilteredItems().setAll(behaviors);
			updateTable();
			notifyInvalidationListeners();
		});
	}

	/**
	 * Equality and hash code use only the template, so isChecked and rowColor do not matter and
	 * the template must be non-null.
	 */
	static class MergeTableItem {
		CreatureClassTemplate template;
		boolean isChecked;
		String rowColor;

		@Override
		public boolean equals(Object o) {

            if (this == o) return true;
            if (!(o instanceof MergeTableItem)) return false;

            MergeTableItem that = (MergeTableItem) o;

            if (!template.equals(that.template)) return false;
            return true;
		}

		@Override
		public int hashCode() {
			return template.hashCode();
		}
	}
}
