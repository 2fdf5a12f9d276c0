/*
 * Constructing the editor opens a 400 by 300 JavaFX window that holds an empty GridPane inside a
 * Group root.
 */
package com.calsatro.d20.dm.options;

import com.evrenix.jfx.thread.JFXThread;
import com.calsatro.d20.common.AbstractApp;

import javafx.scene.Group;
import javafx.scene.Scene;
import javafx.scene.layout.GridPane;
import javafx.stage.Stage;

public class ScaleToValuesEditor {

	public ScaleToValuesEditor(AbstractApp app) {
		
		// The Stage is built and shown inside the runnable given to JFXThread.runSafe, not
		// directly on the calling thread.
		JFXThread.runSafe(() -> {
			Stage stage = buildEditor();
			stage.show();
		});

	}
	
	private Stage buildEditor() {
		Stage stage = new Stage();
		
		//* Overlord root
		Group root = new Group();
		
		GridPane pane = new GridPane();
		root.getChildren().add(pane);
		
		
		//* Build display
		Scene scene = new Scene( root, 400, 300 );
		stage.setScene( scene );
		
		return stage;
	}

}
