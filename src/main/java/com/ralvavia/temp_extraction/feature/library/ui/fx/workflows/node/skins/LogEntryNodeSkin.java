/*
 * Builds a workflow node with one "Log Entry" input and a single text field whose content is kept
 * in the node's data model under "log_entry_text". The field is filled from the stored value, and
 * each later edit writes the new text back.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.skins;

import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.node.util.NodeFXContentFactory;

import eu.mihosoft.vrl.workflow.VFlow;
import eu.mihosoft.vrl.workflow.VNode;
import eu.mihosoft.vrl.workflow.fx.FXSkinFactory;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.Pane;

public class LogEntryNodeSkin
		extends CustomFlowNodeSkin {

	public LogEntryNodeSkin(FXSkinFactory skinFactory, final VNode model, final VFlow controller) {
		super(skinFactory, model, controller);
	} // end ctor()

	@Override
	public Pane createView() {
		getModel().setWidth(350);
		getModel().addInput("Log Entry").setLocalId("Log Entry");

		BorderPane content = NodeFXContentFactory.newBorderPane();
		TextField input = NodeFXContentFactory.newTextField();
		input.setText((String) getDataModel().getValue("log_entry_text"));
		// The listener is attached after the initial setText, so loading the stored text does not
		// write it back. Each keystroke afterwards stores the whole current text.
		input.textProperty().addListener(
				(ObservableValue<? extends String> observable, String oldVal, String newVal) -> {
					getDataModel().addPair("log_entry_text", newVal);
				});

		content.setCenter(input);
		return content;
	}// end createView()
} // end class LogEntryNodeSkin
