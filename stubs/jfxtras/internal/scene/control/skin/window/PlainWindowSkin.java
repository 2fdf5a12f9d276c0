/*
 * Replacement skin for the jfxtras Window that VWorkflows (vworkflows-fx 0.2.4.3, the newest a registry serves) draws
 * each node of a flow diagram in. The skin it ships calls com.sun.javafx.tk.FontLoader.computeStringWidth, which
 * JavaFX 9 and later no longer have, so it fails to load and the nodes stay undrawn. The program's
 * resources/jfx_css/vworkflows.css names this skin instead: the title bar with the window's icons above its content
 * pane; the window moves by dragging its title bar and resizes from its lower right corner.
 */
package jfxtras.internal.scene.control.skin.window;

import javafx.collections.ListChangeListener;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.scene.Cursor;
import javafx.scene.control.Label;
import javafx.scene.control.SkinBase;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import jfxtras.scene.control.window.Window;

public class PlainWindowSkin extends SkinBase<Window> {
	private final HBox titleBar = new HBox(4);
	private final HBox leftIcons = new HBox(2);
	private final HBox rightIcons = new HBox(2);
	private final BorderPane root = new BorderPane();
	private Point2D pressed;
	private double startX, startY, startW, startH;
	private boolean resizing;

	public PlainWindowSkin(Window window) {
		super(window);
		final Label title = new Label();
		title.textProperty().bind(window.titleProperty());
		title.setMaxWidth(Double.MAX_VALUE);
		HBox.setHgrow(title, Priority.ALWAYS);
		titleBar.setAlignment(Pos.CENTER_LEFT);
		titleBar.getChildren().addAll(leftIcons, title, rightIcons);
		if (null != window.getTitleBarStyleClass())
			titleBar.getStyleClass().setAll(window.getTitleBarStyleClass());
		window.titleBarStyleClassProperty().addListener((o, old, now) -> titleBar.getStyleClass().setAll(now));
		leftIcons.getChildren().setAll(window.getLeftIcons());
		rightIcons.getChildren().setAll(window.getRightIcons());
		window.getLeftIcons().addListener((ListChangeListener<Object>) c -> leftIcons.getChildren().setAll(window.getLeftIcons()));
		window.getRightIcons().addListener((ListChangeListener<Object>) c -> rightIcons.getChildren().setAll(window.getRightIcons()));

		root.setTop(titleBar);
		root.setCenter(window.getContentPane());
		window.contentPaneProperty().addListener((o, old, now) -> root.setCenter(window.isMinimized() ? null : now));
		window.minimizedProperty().addListener((o, old, now) -> root.setCenter(now ? null : window.getContentPane()));
		getChildren().add(root);

		window.addEventHandler(MouseEvent.MOUSE_MOVED, e -> window.setCursor(inCorner(e) ? Cursor.SE_RESIZE : null));
		window.addEventHandler(MouseEvent.MOUSE_PRESSED, this::press);
		window.addEventHandler(MouseEvent.MOUSE_DRAGGED, this::drag);
		window.addEventHandler(MouseEvent.MOUSE_RELEASED, e -> pressed = null);
	}

	/**
	 * Only the lower right corner counts as a resize zone, at least 8 pixels wide even where
	 * resizableBorderWidth is smaller, unlike the skin jfxtras ships, which resizes from every
	 * edge and corner of the window's border.
	 */
	private boolean inCorner(MouseEvent e) {
		final Window window = getSkinnable();
		final double border = Math.max(8, window.getResizableBorderWidth());
		return window.isResizableWindow() && e.getX() > window.getWidth() - border && e.getY() > window.getHeight() - border;
	}

	private void press(MouseEvent e) {
		final Window window = getSkinnable();
		pressed = null;
		if (window.isMoveToFront())
			window.toFront();
		resizing = inCorner(e);
		if (!resizing && (!window.isMovable() || e.getY() > titleBar.getBoundsInParent().getMaxY()))
			return;
		pressed = window.getParent().sceneToLocal(e.getSceneX(), e.getSceneY());
		startX = window.getLayoutX();
		startY = window.getLayoutY();
		startW = window.getWidth();
		startH = window.getHeight();
		e.consume();
	}

	private void drag(MouseEvent e) {
		if (null == pressed)
			return;
		final Window window = getSkinnable();
		final Point2D p = window.getParent().sceneToLocal(e.getSceneX(), e.getSceneY());
		final double dx = p.getX() - pressed.getX(), dy = p.getY() - pressed.getY();
		if (resizing) {
			window.setPrefWidth(Math.max(window.minWidth(-1), startW + dx));
			window.setPrefHeight(Math.max(titleBar.getHeight(), startH + dy));
		} else {
			window.setLayoutX(startX + dx);
			window.setLayoutY(startY + dy);
		}
		e.consume();
	}
}
