/*
 * Shows an always-on-top window that hosts a CreatureClassTemplateEditorPanel for one creature
 * class template, with a Cancel and an OK button in the footer. The constructor only stores the
 * listeners and creates the panel; build() must then be called to create the stage, show it and
 * return it. OK saves the panel, passes its template to every listener, hides the window and
 * closes the editor. Cancel and the window's close button only hide the window and close the
 * editor.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.creatureclasstemplate.editor;

import com.ralvavia.temp_extraction.feature.library.ui.TableUpdateRequiredListener;
import com.ralvavia.temp_extraction.feature.library.ui.fx.pool.editor.AbstractLibEditorWindow;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.creatureclass.CreatureClassTemplate;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.stage.Stage;

public class CreatureClassTemplateEditorWindow extends AbstractLibEditorWindow
{
	private CreatureClassTemplateEditorPanel parentPanel;

	public CreatureClassTemplateEditorWindow(ArrayList<TableUpdateRequiredListener> listeners,
											  CreatureClassTemplate cts,
											  List<FeatureBehavior> featureBehaviors,
											  List<FeatureTrigger> featureTriggers,
											  AbstractApp abstractApp,
											  boolean inLibrary) {
		this.listeners = listeners;
		// The panel is created here, but its node is only built later in build().
		this.parentPanel = new CreatureClassTemplateEditorPanel(featureBehaviors, featureTriggers, cts, abstractApp, inLibrary);
	}

	private Node buildFooterButtons() {
		// Closing from the window decoration takes the same path as Cancel; the lambda reads the
		// cancel field when the event fires, so assigning the button below is in time.
		stage.setOnCloseRequest(event -> cancel.fire());
		cancel = JFXLAF.Bttn.icon("common");
		cancel.setId("feature_lib_edit_add_button");
		cancel.setText("Cancel");
		cancel.setOnAction(event -> {
			if (stage.isShowing()) {
				stage.hide();
			}
			parentPanel.closeEditor();
		});

		ok = JFXLAF.Bttn.icon("ok");
		ok.setId("feature_lib_edit_add_button");
		ok.setText("     ");
		ok.setOnAction(event -> {
			// Data is saved before the listeners run, so each listener receives the template with
			// the edits applied.
			parentPanel.saveData();
			for (TableUpdateRequiredListener listener : listeners) {
				listener.update(parentPanel.cts);
			}
			// Hide only while showing, so this handler also works when the stage is already
			// closed.
			if (stage.isShowing()) {
				stage.hide();
			}
			parentPanel.closeEditor();
		});

		FlowPane buttonsPane = JFXLAF.Pn.buttonStrip(cancel, ok);
		buttonsPane.setAlignment(Pos.CENTER_RIGHT);
		return buttonsPane;
	}

	public Stage build() {
		stage = new Stage();
		stage.setAlwaysOnTop(true);
		// The owner is set before the panel builds its node, so the panel has the stage when it
		// needs it.
		this.parentPanel.setOwner(stage);
		final BorderPane borderPane = JFXLAF.Pn.borderPane();
		borderPane.setCenter(this.parentPanel.build());
		// Footer buttons are built after the stage exists because their handlers and the close
		// request use the stage field.
		borderPane.setBottom(buildFooterButtons());
		final Scene scene = new Scene(borderPane, getWidth().intValue(), getHeight().intValue());
		JFXLAF.loadCSS(scene);
		// The window title is the inherited title prefix followed by the template's name.
		stage.setTitle(title + parentPanel.getCreatureClassTemplate().getName());
		stage.setScene(scene);
		stage.sizeToScene();
		stage.show();
		return stage;
	}
}
