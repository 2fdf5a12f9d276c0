/*
 * Builds a panel for reviewing received creature class templates against existing ones. Each
 * received template becomes a table row; when a template's name matches an existing one ignoring
 * case, its row is colored red. build returns null when nothing is received or every received
 * template matches, otherwise a node with the table and a footer holding Check All and, when a
 * folder path was given, a folder button. getSelected needs a prior non-null build because it
 * reads the table.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.creatureclasstemplate.merge;

import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.creatureclass.CreatureClassTemplate;

import java.awt.Desktop;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class CreatureClassTemplateMergePanel {
	private Node node;
	private BorderPane borderPane;
	private CreatureClassTemplateMergeCheckTable table;
	private CheckBox chackAll;
	private Button folder;
	private String folderPath;

	public CreatureClassTemplateMergePanel() {
	}

	public CreatureClassTemplateMergePanel(String folderPath) {
		this.folderPath = folderPath;
	}

	public Node peekNode() {
		return node;
	}

	/**
	 * Null lists are treated as empty.
	 */
	public Node build(List<CreatureClassTemplate> received, List<CreatureClassTemplate> existing) {
		if (received == null) {
			received = new ArrayList<>();
		}
		if (existing == null) {
			existing = new ArrayList<>();
		}
		List<CreatureClassTemplateMergeCheckTable.MergeTableItem> list = prepareModel(received, existing);
		// Null tells the caller there is nothing to review.
		if (list.isEmpty()) {
			return null;
		}

		table = new CreatureClassTemplateMergeCheckTable(list);

		// The folder button exists only when the panel was created with a path.
		if (folderPath != null) {
			folder = JFXLAF.Bttn.Sty.folder();
			folder.setOnAction(event -> openFolder());
			folder.setAlignment(Pos.CENTER_RIGHT);
		}

		chackAll = new CheckBox("Check All");
		chackAll.setAlignment(Pos.CENTER_LEFT);
		// Applies the box's state to every item through the table, including rows hidden by the
		// filter.
		chackAll.setOnAction(event -> table.checkAll(chackAll.isSelected()));

		HBox footer = new HBox();
		footer.getChildren().add(chackAll);
		HBox.setHgrow(chackAll, Priority.ALWAYS);

		if (folder != null) {
			footer.getChildren().add(folder);
			HBox.setHgrow(folder, Priority.ALWAYS);
		}
		borderPane = JFXLAF.Pn.borderPane();
		borderPane.setBottom(footer);
		borderPane.setCenter(table.buildNode());
		node = borderPane;

		return node;
	}

	private void openFolder() {
		// Opens the parent directory of folderPath, not the path itself; failures are reported in
		// an error dialog.
		File root = new File(folderPath).getParentFile();
		try {
			Desktop.getDesktop().open(root);
		} catch (Exception e) {
			D20LF.Dlg.showError(null, "Failed to show Campaign folder: " + root.getAbsolutePath(), e);
		}
	}

	/**
	 * Example: received [Wizard, Rogue] with existing [wizard] gives Wizard red and unchecked,
	 * Rogue checked; count is 1 of 2, so both rows stay. Received [Wizard] alone gives count 1 of
	 * 1, so the model is cleared.
	 */
	private List<CreatureClassTemplateMergeCheckTable.MergeTableItem> prepareModel(List<CreatureClassTemplate> received, List<CreatureClassTemplate> existing) {
		List<CreatureClassTemplateMergeCheckTable.MergeTableItem> model = new ArrayList<>();

		int count = 0;
		for (CreatureClassTemplate trigger : received) {
			CreatureClassTemplateMergeCheckTable.MergeTableItem item = new CreatureClassTemplateMergeCheckTable.MergeTableItem();
			item.template = trigger;
			if (contains(existing, trigger)) {
				item.rowColor = "red";
				count++;
			} else {
				item.isChecked = true;
			}
			model.add(item);
		}
		if (count != 0 && count == received.size()) {
			// If every received template already exists return empty
			model.clear();
		}
		return model;
	}

	/**
	 * Names are compared ignoring case, e.g. "Wizard" matches "wizard"; a null entry or null item
	 * ends the scan with false, even if a later entry would match.
	 */
	private boolean contains(List<CreatureClassTemplate> existing, CreatureClassTemplate item) {
		if (existing.isEmpty()) {
			return false;
		}
		for (CreatureClassTemplate template : existing) {
			if (template == null || item == null) {
				return false;
			}
			// Compare only names
			if (template.getName().equalsIgnoreCase(item.getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the templates of the items that are checked, including items hidden by the current
	 * filter.
	 */
	public List<CreatureClassTemplate> getSelected() {
		List<CreatureClassTemplate> templates = new ArrayList<>();
		for (CreatureClassTemplateMergeCheckTable.MergeTableItem item : table.getSelected()) {
			templates.add(item.template);
		}
		return templates;
	}
}
