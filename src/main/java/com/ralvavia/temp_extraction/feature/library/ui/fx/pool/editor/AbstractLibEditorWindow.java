/*
 * Holds the state shared by the library editor windows: stage, OK and Cancel buttons, owner, size,
 * title prefix and save listeners. A subclass calls createStage first, then createCancelAndOK,
 * buildButtonStrip and finally show. createCancelAndOK and show both use the stage, so createStage
 * must run before them. After saving, a subclass calls notifyListeners with the saved object.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.pool.editor;

import com.ralvavia.temp_extraction.feature.library.ui.TableUpdateRequiredListener;
import com.calsatro.d20.JFXLAF;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.layout.FlowPane;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * Base of the rules library editor windows: the stage with its OK and Cancel buttons, the title
 * and size, and the tables told when an edit is saved. Subclasses build the stage.
 */
public abstract class AbstractLibEditorWindow {

	protected Stage stage;
	protected Button ok;
	protected Button cancel;
	protected Window owner;
	/**
	 * A prefix: show appends the edited object's name, so "Script: " and a name "Bless" give
	 * "Script: Bless".
	 */
	protected String title = "";
	protected Integer width = 640;
	protected Integer height = 560;
	/**
	 * setListeners can replace this list, and a null list is tolerated by notifyListeners.
	 */
	protected List<TableUpdateRequiredListener> listeners = new ArrayList<>();

	public List<TableUpdateRequiredListener> getListeners() {
		return listeners;
	}

	public void setListeners(List<TableUpdateRequiredListener> listeners) {
		this.listeners = listeners;
	}

	/**
	 * Each listener is told about the saved object, in list order.
	 */
	protected void notifyListeners(Object saved) {
		if (listeners != null) {
			for (TableUpdateRequiredListener listener : listeners) {
				listener.update(saved);
			}
		}
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Also retitles the stage when it is already built.
	 */
	public void setTitle(String title) {
		this.title = title;
		if (stage != null) {
			stage.setTitle(title);
		}
	}

	/**
	 * Null until the window is built.
	 */
	public Stage getStage() {
		return stage;
	}

	public Window getOwner() {
		return owner;
	}

	/**
	 * Takes effect when the stage is built.
	 */
	public void setOwner(Window owner) {
		this.owner = owner;
	}

	public Integer getWidth() {
		return width;
	}

	public void setWidth(Integer width) {
		this.width = width;
	}

	public Integer getHeight() {
		return height;
	}

	public void setHeight(Integer height) {
		this.height = height;
	}

	protected void closeWindow() {
		// A stage that is already hidden or was never built is left alone, so a second close does
		// nothing.
		if (stage != null && stage.isShowing()) {
			stage.hide();
		}
	}

	/**
	 * A new stage, kept on top, over the owner if there is one.
	 */
	protected void createStage() {
		stage = new Stage();
		stage.setAlwaysOnTop(true);
		if (owner != null) {
			stage.initOwner(owner);
		}
	}

	/**
	 * Cancel closes the window, and so does closing the stage; OK runs onOK. Needs the stage.
	 */
	protected void createCancelAndOK(Runnable onOK) {
		// Closing the stage fires Cancel, so the close button takes the same path as Cancel. The
		// lambda reads the cancel field when the event fires, after the field is assigned below.
		stage.setOnCloseRequest(event -> cancel.fire());
		cancel = JFXLAF.Bttn.icon("common");
		cancel.setText("Cancel");
		cancel.setOnAction(event -> closeWindow());

		ok = JFXLAF.Bttn.Sty.ok();
		ok.setText("     ");
		ok.setOnAction(event -> onOK.run());
	}

	/**
	 * The footer's buttons, to the right.
	 */
	protected FlowPane buildButtonStrip(Button... buttons) {
		FlowPane buttonsPane = JFXLAF.Pn.buttonStrip(buttons);
		buttonsPane.setAlignment(Pos.CENTER_RIGHT);
		return buttonsPane;
	}

	/**
	 * Styles the scene and shows it, the stage titled after the edited object.
	 */
	protected Stage show(Scene scene, String name) {
		JFXLAF.loadCSS(scene);
		// Sets the stage title from the prefix and the name here, so a title given to the stage
		// earlier is replaced.
		stage.setTitle(title + name);
		stage.setScene(scene);
		stage.show();
		return stage;
	}
}
