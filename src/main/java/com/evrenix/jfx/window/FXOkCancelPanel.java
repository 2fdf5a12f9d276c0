/*
 * Shows caller-supplied content in the center of a BorderPane with an OK/Cancel button strip
 * right-aligned at the bottom. The constructor must create the buttons in initControls before
 * buildFooterButtons places them, and the caller attaches button behaviour afterwards through
 * setOnOkAction and setOnCancelAction.
 */
package com.evrenix.jfx.window;

import com.calsatro.d20.JFXLAF;
import com.teamdev.jxbrowser.os.Environment;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;

//--------------------------------------------------------
//A panel alternative to FXOkCancelWindowTemplate: content with OK/Cancel buttons below.
//---------------------------------------------------------
public class FXOkCancelPanel extends BorderPane {
	protected Button ok;
	protected Button cancel;
	private Node content;

	public FXOkCancelPanel(final Node content) {
		this.getStyleClass().add("pane-default-color");
		// This must run before buildFooterButtons, which reads ok and cancel. A subclass override
		// of initControls runs before that subclass's own field initializers.
		initControls();

		this.content = content;
		this.setCenter(content);
		this.setBottom(buildFooterButtons());
	}

	public Node getContent() {
		return content;
	}

	/**
	 * Replaces only the center, so the footer buttons and their handlers are kept.
	 */
	public void setContent(final Node content) {
		this.content = content;
		this.setCenter(content);
	}

	public void setDisableButtons(final boolean val) {
		ok.setDisable(val);
		cancel.setDisable(val);
	}

	public void setOnOkAction(final EventHandler<ActionEvent> value) {
		ok.setOnAction(value);
	}

	public void setOnCancelAction(final EventHandler<ActionEvent> value) {
		cancel.setOnAction(value);
	}

	protected void initControls() {
		ok = JFXLAF.Bttn.icon("common");
		ok.setMinWidth(15);
		// Labels follow the platform: on macOS the buttons read Save and Close, elsewhere OK and
		// Cancel.
		if (Environment.isMac()) {
			ok.setText("Save");
		} else {
			ok.setText("OK");
		}

		cancel = JFXLAF.Bttn.icon("common");
		if (Environment.isMac()) {
			cancel.setText("Close");
		} else {
			cancel.setText("Cancel");
		}

	}

	private Node buildFooterButtons() {
		final FlowPane buttonsPane = JFXLAF.Pn.buttonStrip(ok, cancel);
		buttonsPane.setAlignment(Pos.CENTER_RIGHT);
		return buttonsPane;
	}

}
