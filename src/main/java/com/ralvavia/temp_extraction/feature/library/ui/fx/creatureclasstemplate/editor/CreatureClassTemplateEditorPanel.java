/*
 * build() makes three editable, auto-completing combo boxes and a monospaced text area from the
 * template, and saveData() copies them back. saveData sets the fields on the template, writes them
 * into the block as key=value lines, and has the class binder reparse the block so the template
 * takes the parsed definition. Suggestions come from the library; when the panel is not opened
 * from the library, only enabled templates are suggested. build() must run before saveData(),
 * which reads the controls it creates.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.creatureclasstemplate.editor;

import com.ralvavia.temp_extraction.feature.library.ui.fx.elements.AutoCompleteComboBoxListener;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.ralvavia.temp_extraction.plugin.feature.service.library.creatureclasstemplate.AbstractCreatureClassTemplateLibraryService;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.creatureclass.CreatureClassTemplate;

import java.util.List;
import java.util.Set;

import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.TextArea;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

/**
 * Edits a creature class template: its name, source and product, and the class block it is
 * read from (the lines of the class file: BAB, GoodSaves, HitDie, Spellcasting...). The block
 * is what the class binder loads, so the name, source and product are written into it too.
 */
public class CreatureClassTemplateEditorPanel {

	/**
	 * Edited in place: saveData writes straight into this object.
	 */
	final CreatureClassTemplate cts;
	private final AbstractApp app;
	private final boolean inLibrary;
	private Stage owner;

	private ComboBox<String> name;
	private ComboBox<String> source;
	private ComboBox<String> product;
	private TextArea definition;

	/**
	 * The behaviors and triggers of the library are what the window was opened with; the class
	 * block names its features by itself, so they are not kept.
	 */
	public CreatureClassTemplateEditorPanel(List<FeatureBehavior> featureBehaviors, List<FeatureTrigger> featureTriggers,
											CreatureClassTemplate cts, AbstractApp app, boolean inLibrary) {
		this.cts = cts;
		this.app = app;
		this.inLibrary = inLibrary;
	}

	public CreatureClassTemplate getCreatureClassTemplate() {
		return cts;
	}

	public void setOwner(Stage owner) {
		this.owner = owner;
	}

	/**
	 * Suggestions are added before the auto-complete listener is created, because that listener
	 * copies the items it starts with; a null set leaves the list empty.
	 */
	private ComboBox<String> combo(Set<String> suggestions, String value) {
		ComboBox<String> combo = JFXLAF.Combo.defaultStyle();
		combo.setEditable(true);
		if (suggestions != null) {
			combo.getItems().addAll(suggestions);
		}
		new AutoCompleteComboBoxListener<>(combo);
		combo.setValue(value);
		return combo;
	}

	public Node build() {
		GridPane gridPane = JFXLAF.Pn.Grd.normal();
		// Outside the library, suggestions come only from enabled templates.
		boolean enabledOnly = !inLibrary;
		AbstractCreatureClassTemplateLibraryService library = app.accessCreatureClassTemplateLibrary();
		String type = CreatureClassTemplate.TYPE;
		// When the app has no library service, the combo boxes get no suggestions.
		name = combo(library == null ? null : library.getAllCreatureClassTemplateNames(type, enabledOnly), cts.getName());
		source = combo(library == null ? null : library.getAllCreatureClassTemplateSourses(type, enabledOnly), cts.getSource());
		product = combo(library == null ? null : library.getAllCreatureClassTemplateProducts(type, enabledOnly), cts.getProduct());

		String raw = cts.getRawSource();
		// A template with no stored block starts from its encoded form.
		if (raw == null || raw.isEmpty()) {
			raw = cts.encode();
		}
		definition = new TextArea(raw);
		definition.setStyle("-fx-font-family: monospace;");
		// Only the block follows the template's editable flag; the three combo boxes stay editable
		// either way.
		definition.setEditable(cts.isEditable());

		gridPane.add(JFXLAF.Lbl.Sty.sectionHeader("Name"), 0, 0);
		gridPane.add(name, 1, 0);
		gridPane.add(JFXLAF.Lbl.Sty.sectionHeader("Source"), 0, 1);
		gridPane.add(source, 1, 1);
		gridPane.add(JFXLAF.Lbl.Sty.sectionHeader("Module/product"), 0, 2);
		gridPane.add(product, 1, 2);

		VBox definitionBox = new VBox(4, JFXLAF.Lbl.Sty.sectionHeader("Class definition"), definition);
		BorderPane borderPane = JFXLAF.Pn.borderPane();
		borderPane.setTop(gridPane);
		borderPane.setCenter(definitionBox);
		return borderPane;
	}

	/**
	 * Sets "key=value" in the class block, replacing the line of that key or adding one.
	 */
	private static String putLine(String block, String key, String value) {
		// Keeps every non-blank line except those whose trimmed text starts with key=; the first
		// such line is replaced and later ones are dropped. Example with key Name and value
		// Fighter: lines BAB=Good, Name=Old, a blank line and Name=X become BAB=Good and
		// Name=Fighter. A null or empty value removes all of the key's lines, and a non-empty
		// result always ends with a newline.
		StringBuilder out = new StringBuilder();
		boolean found = false;
		for (String line : block.split("\n")) {
			if (line.trim().startsWith(key + "=")) {
				if (!found && value != null && !value.isEmpty()) {
					out.append(key).append('=').append(value).append('\n');
				}
				found = true;
			} else if (!line.trim().isEmpty()) {
				out.append(line).append('\n');
			}
		}
		if (!found && value != null && !value.isEmpty()) {
			out.append(key).append('=').append(value).append('\n');
		}
		return out.toString();
	}

	private static String valueOf(ComboBox<String> combo) {
		// A null value reads as empty, which putLine treats as removing that key's line.
		return combo.getValue() == null ? "" : combo.getValue().trim();
	}

	public void saveData() {
		// The fields are set first, so the lines written into the block below use the trimmed
		// values.
		cts.setName(valueOf(name));
		cts.setSource(valueOf(source));
		cts.setProduct(valueOf(product));

		String block = definition.getText();
		block = putLine(block, CreatureClassTemplate.Keys.NAME, cts.getName());
		block = putLine(block, CreatureClassTemplate.Keys.SOURCE, cts.getSource());
		block = putLine(block, CreatureClassTemplate.Keys.PRODUCT, cts.getProduct());
		cts.setRawSource(block);
		// the class binder reads the block again, and the template keeps what it read
		CreatureClassTemplate read = app.accessBinder_CreatureClass().parseClass(cts, block);
		// If the binder returns null, the template keeps its old parsed definition but still takes
		// the new fields and raw block.
		if (read != null) {
			cts.assignDefinition(read);
		}
		// the class' spells are looked for again when it is stored
		cts.isDirty(true);
	}

	/**
	 * Drops the window the panel was shown in.
	 */
	public void closeEditor() {
		owner = null;
	}
}
