/*
 * Builds and shows a separate Stage with content above a Cancel/OK button strip, using the size,
 * title, owner and content set beforehand through constructors or setters. Each show or
 * showdAndWait call runs build, which calls initControls to create a new Stage and new buttons.
 * Until the first show, stage, ok and cancel are null, so setDisableButtons and closeWindow need a
 * prior show. Subclasses change the button behaviour by overriding saveLogic and cancelLogic,
 * which both close the stage by default. The overlay PopOver is only stored and returned here.
 */
package com.evrenix.jfx.window;

import com.evrenix.jfx.JFXCommon;
import com.calsatro.d20.JFXLAF;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.controlsfx.control.PopOver;

public class FXOkCancelWindowTemplate {
	protected Stage stage;
	/**
	 * The scene size in pixels, read once by build when the Scene is created, so later changes
	 * affect only the next show.
	 */
	protected Integer width = 300;
	protected Integer height = 200;
	protected Button ok;
	protected Button cancel;
	protected Node content;
	protected Window owner;
	protected String title;
	protected PopOver overlay;

	public FXOkCancelWindowTemplate(final Node content, final Window owner, final PopOver overlay) {
		this(content);
		this.owner = owner;
		this.overlay = overlay;
	}

	public FXOkCancelWindowTemplate(final Node content, final Window owner) {
		this(content);
		this.owner = owner;
	}

	public FXOkCancelWindowTemplate(final Node content) {
		this.content = content;
	}

	public FXOkCancelWindowTemplate() {

	}

	public void setOverlay(final PopOver popover) {
		overlay = popover;
	}

	public PopOver getOverlay() {
		return overlay;
	}

	protected void setDisableButtons(final boolean val) {
		ok.setDisable(val);
		cancel.setDisable(val);
	}

	public Integer getHeight() {
		return height;
	}

	public void setHeight(final Integer height) {
		this.height = height;
	}

	public Integer getWidth() {
		return width;
	}

	public void setWidth(final Integer width) {
		this.width = width;
	}

	public Stage getStage() {
		return stage;
	}

	public void setStage(final Stage stage) {
		this.stage = stage;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(final String title) {
		this.title = title;
	}

	public Window getOwner() {
		return owner;
	}

	public void setOwner(final Window owner) {
		this.owner = owner;
	}

	public Node getContent() {
		return content;
	}

	public void setContent(final Node content) {
		this.content = content;
	}

	/**
	 * This is the OK handler wired in initControls. By default it only closes the stage.
	 */
	protected void saveLogic() {
		stage.close();
	}

	protected void cancelLogic() {
		stage.close();
	}

	public void closeWindow() {
		stage.close();
	}

	/**
	 * Blocks the caller until the stage is closed.
	 */
	public void showdAndWait() {
		build();
		stage.showAndWait();
	}

	public void show() {
		build();
		stage.show();
	}

	protected void build() {
		initControls();

		final BorderPane pane = JFXLAF.Pn.borderPane();
		// Cancel comes before OK in this strip, the reverse of FXOkCancelPanel.
		final FlowPane buttonsPane = JFXLAF.Pn.buttonStrip(cancel, ok);
		pane.setCenter(content);
		pane.setBottom(buttonsPane);

		final Scene scene = new Scene(pane, width, height);
		// The path is resolved by the class loader, so it is relative to the classpath root. The
		// JFXLAF stylesheets are added after it.
		scene.getStylesheets().add(FXOkCancelWindowTemplate.class.getClassLoader()
				.getResource("resources/jfx_css/vworkflows.css").toExternalForm());
		JFXCommon.loadCSS(scene, JFXLAF.peekCSS());

		stage.setTitle(title);
		stage.setScene(scene);

	}

	protected void initControls() {
		stage = new Stage();
		stage.setAlwaysOnTop(true);
		// With an owner, the stage blocks input to the application's other windows; without one it
		// is a free, non-modal window. Both init calls must come before the stage is shown, which
		// build ensures.
		if (owner != null) {
			stage.initOwner(owner);
			stage.initModality(Modality.APPLICATION_MODAL);
		}

		ok = JFXLAF.Bttn.Sty.ok();
		ok.setMinWidth(15);
		// The OK label is a run of spaces rather than a word, which gives the button width without
		// visible text.
		ok.setText("       ");

		cancel = JFXLAF.Bttn.icon("common");
		cancel.setText("Cancel");

		cancel.setOnAction(event -> cancelLogic());

		ok.setOnAction(event -> saveLogic());
	}

}
