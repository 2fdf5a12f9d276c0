/*
 * Builds a script workflow node that shows the stored Script's name in a read-only field beside an
 * Edit button. The button opens a ScriptEditorWindow for that Script, owned by the node's window.
 * The name is read again when the editor stage is hidden.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins;

import com.ralvavia.temp_extraction.feature.library.ui.fx.script.editor.ScriptEditorWindow;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.util.NodeFXContentFactory;
import com.ralvavia.temp_extraction.plugin.feature.model.script.Script;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.AbstractApp;

import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.fx.FXSkinFactory;

import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Pane;
import javafx.stage.Stage;

public class ScriptNodeSkin extends CustomFlowNodeSkin {

	public ScriptNodeSkin(FXSkinFactory skinFactory, VNode model, VFlow controller) {
		super(skinFactory, model, controller);
	}// end ctor()

	@Override
	public Pane createView() {

		final String split = "[^a-zA-Z0-9]+";

		getModel().setWidth(350);
		getModel().addInput("Execute Script").setLocalId("Execute Script");

		// Both values must be present in the data model. The Script is read at once for its name
		// and is kept for the editor.
		final Script code = (Script) getDataModel().getValue("script_value");
		final AbstractApp app = (AbstractApp) getDataModel().getValue("app_link_to_access_libs");

		TextField name = NodeFXContentFactory.newTextField();
		name.setText("Script: " + code.getName());
		name.setEditable(false);

		Button button = JFXLAF.Bttn.normal();
		button.setText("  Edit  ");
		button.setScaleShape(false);
		button.setOnAction(event -> {
			final ScriptEditorWindow editorWindow = new ScriptEditorWindow(code, app, false);
			editorWindow.setOwner(button.getScene().getWindow());
			// The stage is built before the hidden handler is set. Reading code.getName() again in
			// that handler shows any rename made on the same Script object.
			final Stage stage = editorWindow.build();
			// refresh the shown name once the editor closes
			stage.setOnHidden(windowEvent -> name.setText("Script: " + code.getName()));
		});

		GridPane gridPane = NodeFXContentFactory.newGridPane();
		gridPane.add(name, 0, 0);
		gridPane.add(button, 1, 0);

		return gridPane;
	}
} // end class ScriptNodeSkin
