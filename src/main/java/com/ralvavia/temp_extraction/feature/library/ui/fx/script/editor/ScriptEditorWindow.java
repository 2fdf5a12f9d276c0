/*
 * Edits a script on the form fields and writes to the script only once the code passes validation.
 * build creates the name, source and product fields, a monospace code area and an error label. OK
 * runs saveData, which validates the trimmed name and the code through the script library's
 * validator. If errors come back, they are listed one per line and the window stays open.
 * Otherwise the script is updated, a library script is stored and the library refreshed and
 * broadcast, listeners are notified, and the window closes.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.script.editor;

import com.ralvavia.temp_extraction.feature.library.ui.fx.pool.editor.AbstractLibEditorWindow;
import com.ralvavia.temp_extraction.plugin.feature.model.script.Script;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.AbstractApp;

import java.util.Map;
import java.util.TreeMap;

import javafx.scene.Scene;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import org.apache.logging.log4j.Logger;

/**
 * Edits a script's name, source, product and code. The code is checked before it is kept: it
 * must hold a function named like the script and declare no reserved or library name. A library
 * script is written back to storage and the script context is rebuilt.
 */
public class ScriptEditorWindow extends AbstractLibEditorWindow {

	private static final Logger lg = LoggingManager.getLogger(ScriptEditorWindow.class);

	private final Script script;
	private final AbstractApp app;
	private final boolean inLibrary;

	private TextField name;
	private TextField source;
	private TextField product;
	private TextArea code;
	private Label errors;

	public ScriptEditorWindow(Script script, AbstractApp app, boolean inLibrary) {
		this.script = script;
		this.app = app;
		this.inLibrary = inLibrary;
		this.title = "Script: ";
		// Opens larger than the base editor size.
		this.width = 720;
		this.height = 600;
	}

	/**
	 * Line number to error text, empty when the code may be kept; checked against the names the
	 * library's scripts already declare.
	 */
	private Map<Integer, String> validate() {
		return new TreeMap<>(app.accessScriptLibrary().getValidator().validate(name.getText().trim(), code.getText()));
	}

	private boolean saveData() {
		Map<Integer, String> found = validate();
		if (!found.isEmpty()) {
			StringBuilder text = new StringBuilder();
			found.forEach((line, error) -> text.append("line ").append(line).append(": ").append(error).append('\n'));
			errors.setText(text.toString());
			// Returning false leaves the script unchanged and keeps the window open.
			return false;
		}
		script.setName(name.getText().trim());
		script.setSource(source.getText().trim());
		script.setProduct(product.getText().trim());
		// The code is stored as typed, while the other fields are trimmed.
		script.setScript(code.getText());
		script.setValid(true);

		// Only library scripts are written to storage. A storage failure is logged, and listeners
		// are still notified and the window still closes.
		if (inLibrary) {
			try {
				app.accessScriptLibrary().updateInStorage(script);
				app.accessScriptLibrary().refreshAfterStorageChanged();
				app.accessScriptLibrary().broadcastChanges();
			} catch (Exception e) {
				lg.error("Failed to store script " + script.getName(), e);
			}
		}
		notifyListeners(script);
		return true;
	}

	private GridPane buildFields() {
		GridPane grid = JFXLAF.Pn.Grd.normal();
		name = JFXLAF.TxtField.defaultStyle();
		name.setText(script.getName());
		source = JFXLAF.TxtField.defaultStyle();
		source.setText(script.getSource());
		product = JFXLAF.TxtField.defaultStyle();
		product.setText(script.getProduct());

		grid.add(JFXLAF.Lbl.Sty.sectionHeader("Name"), 0, 0);
		grid.add(name, 1, 0);
		grid.add(JFXLAF.Lbl.Sty.sectionHeader("Source"), 0, 1);
		grid.add(source, 1, 1);
		grid.add(JFXLAF.Lbl.Sty.sectionHeader("Module/product"), 0, 2);
		grid.add(product, 1, 2);
		return grid;
	}

	private FlowPane buildFooterButtons() {
		createCancelAndOK(() -> {
			if (saveData()) {
				closeWindow();
			}
		});
		return buildButtonStrip(cancel, ok);
	}

	public Stage build() {
		createStage();

		// The code area and error label are created here, so validation and saving work only after
		// build.
		code = new TextArea(script.getScript());
		code.setStyle("-fx-font-family: monospace;");
		errors = new Label();
		errors.setTextFill(Color.ORANGERED);
		errors.setWrapText(true);

		BorderPane borderPane = JFXLAF.Pn.borderPane();
		borderPane.setTop(buildFields());
		borderPane.setCenter(code);
		borderPane.setBottom(new VBox(4, errors, buildFooterButtons()));

		return show(new Scene(borderPane, getWidth(), getHeight()), script.getName());
	}
}
