/*
 * Edits a feature trigger and its pools on working copies; nothing reaches the trigger until OK.
 * The constructor deep-copies the trigger's pools into assigned and picks a field panel for traits
 * and skills. build adds the panel, the pool pane and the footer. Assign copies a pool from the
 * enabled library pools or local pools, New adds a default pool and opens it, and Edit opens a
 * PoolEditorWindow on a working copy. OK writes the list back, and either the panel or this window
 * notifies the listeners.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.pool.editor;

import com.ralvavia.temp_extraction.feature.library.ui.fx.trigger.FeatureTriggerEditorPanel;
import com.ralvavia.temp_extraction.feature.library.ui.fx.trigger.SkillEditorPanel;
import com.ralvavia.temp_extraction.feature.library.ui.fx.trigger.TraitEditorPanel;
import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.calsatro.common.ObjectLibrary;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.AbstractApp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.ListView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Edits a trait, skill or item and the pools assigned to it. Pools are assigned as copies of the
 * library pools (or of the creature's local pools), keep the name they came from as their
 * template name, and each can be edited on its own.
 */
public class AssignAndEditPoolWindow extends AbstractLibEditorWindow {

	private final FeatureTrigger trigger;
	private final List<Pool> localPools;
	private final List<Feature> features;
	private final AbstractApp app;
	private final boolean inLibrary;

	private FeatureTriggerEditorPanel panel;
	private final ObservableList<Pool> assigned = FXCollections.observableArrayList();
	private ListView<Pool> assignedView;
	private ComboBox<Pool> available;

	public AssignAndEditPoolWindow(FeatureTrigger trigger, List<Pool> localPools, List<Feature> features, AbstractApp app, boolean inLibrary) {
		this.trigger = trigger;
		this.localPools = localPools;
		this.features = features;
		this.app = app;
		this.inLibrary = inLibrary;
		// Prefix for the stage title. show appends the trigger's name.
		this.title = trigger.getType() + ": ";
		for (Pool pool : trigger.getPools()) {
			// Serialization clones mean that Cancel leaves the trigger's own pools untouched. The
			// pool editor changes these clones, not the trigger's pools.
			assigned.add(ObjectLibrary.deepCloneUsingSerialization(pool));
		}
		// Built here rather than in build, so saveData and build can both test whether it is null.
		// The panel is null for types other than Trait and Skill.
		this.panel = buildPanel(trigger.getType());
	}

	/**
	 * The editor of the trigger's own fields; items have none here, only their pools.
	 */
	private FeatureTriggerEditorPanel buildPanel(String type) {
		if ("Trait".equals(type)) {
			return new TraitEditorPanel(new HashSet<>(), inLibrary);
		}
		if ("Skill".equals(type)) {
			return new SkillEditorPanel(new HashSet<>(), inLibrary);
		}
		return null;
	}

	public FeatureTrigger getTrigger() {
		return trigger;
	}

	private List<Pool> collectAvailablePools() {
		List<Pool> pools = new ArrayList<>();
		// Without a pool library, only the local pools are offered.
		if (app.accessPoolLibrary() != null) {
			pools.addAll(app.accessPoolLibrary().getEnabledPools());
		}
		pools.addAll(localPools);
		return pools;
	}

	private Node buildPoolPane() {
		assignedView = JFXLAF.ListViews.defaultStyle(new ListView<>(assigned));
		assignedView.setPrefHeight(140);

		available = JFXLAF.Combo.defaultStyle();
		available.getItems().addAll(collectAvailablePools());

		Button assign = JFXLAF.Bttn.icon("common");
		assign.setText("Assign");
		assign.setOnAction(e -> {
			Pool template = available.getValue();
			if (template != null) {
				// The clone gets a null id so it becomes a separate pool. Its template name keeps
				// the first origin: copying a library pool "Ki" gives template "Ki", and copying a
				// pool renamed "Monk Ki" whose template is "Ki" still gives "Ki".
				Pool copy = ObjectLibrary.deepCloneUsingSerialization(template);
				copy.setId(null);
				copy.setTemplateName(template.getTemplateName() == null ? template.getName() : template.getTemplateName());
				copy.rest();
				assigned.add(copy);
			}
		});

		Button create = JFXLAF.Bttn.icon("common");
		create.setText("New");
		create.setOnAction(e -> {
			Pool pool = app.accessPoolLibrary().buildDefaultPool();
			assigned.add(pool);
			// The new pool is already in the list when its editor opens, so cancelling that editor
			// keeps the default pool assigned.
			editPool(pool);
		});

		Button edit = JFXLAF.Bttn.icon("edit");
		edit.setOnAction(e -> {
			Pool pool = assignedView.getSelectionModel().getSelectedItem();
			if (pool != null) {
				editPool(pool);
			}
		});
		// Edit and Remove stay disabled until a pool in the list is selected.
		edit.disableProperty().bind(assignedView.getSelectionModel().selectedItemProperty().isNull());

		Button remove = JFXLAF.Bttn.icon("common");
		remove.setText("Remove");
		remove.setOnAction(e -> assigned.remove(assignedView.getSelectionModel().getSelectedItem()));
		remove.disableProperty().bind(assignedView.getSelectionModel().selectedItemProperty().isNull());

		VBox box = new VBox(4);
		box.getChildren().addAll(JFXLAF.Lbl.Sty.sectionHeader("Pools"), assignedView,
				JFXLAF.Pn.buttonStrip(assign, create, edit, remove), available);
		return box;
	}

	private void editPool(Pool pool) {
		PoolEditorWindow editor = new PoolEditorWindow(pool, features);
		// The pool editor is owned by this window's stage, so it opens over it.
		editor.setOwner(stage);
		// Refreshes the list on save so a renamed pool shows its new name.
		editor.getListeners().add(saved -> assignedView.refresh());
		editor.build();
	}

	private void saveData() {
		// A fresh list, so later changes to this window's observable list do not reach the
		// trigger.
		trigger.setPools(new ArrayList<>(assigned));
		// Only triggers that are already synchronized are marked modified.
		if (trigger.isSynchronized()) {
			trigger.setModified();
		}
		if (panel != null) {
			// the panel notifies the listeners once its fields are written
			panel.saveData(trigger);
		} else {
			notifyListeners(trigger);
		}
	}

	private FlowPane buildFooterButtons() {
		createCancelAndOK(() -> {
			saveData();
			closeWindow();
		});
		return buildButtonStrip(cancel, ok);
	}

	public Stage build() {
		createStage();

		BorderPane borderPane = JFXLAF.Pn.borderPane();
		if (panel != null) {
			// The panel receives this window's listener list itself, not a copy, so it notifies
			// the same listeners this window holds.
			panel.setParent(this);
			panel.setListeners(listeners);
			borderPane.setCenter(panel.buildPane(trigger));
		}
		// The pool pane and the footer are stacked together in the bottom slot, under the panel.
		borderPane.setBottom(new VBox(6, buildPoolPane(), buildFooterButtons()));

		return show(new Scene(borderPane, getWidth(), getHeight()), trigger.getName());
	}
}
