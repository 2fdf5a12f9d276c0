/*
 * Static helpers show JavaFX Alert dialogs (information, warning, error, confirmation) owned by
 * the window of an anchor node or by a given stage. Every public dialog method goes through
 * showModal. showModal packs its arguments into a ShowModalLogic, passes that to
 * JFXThread.runSafeWait, and then returns the button choice the runnable stored in _result.
 */
package com.evrenix.jfx.window;

import com.evrenix.common.ObjectCommon;
import com.evrenix.jfx.thread.JFXThread;
import com.evrenix.jfx.thread.JFXThreadSafe;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.JFXLAF;

import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Alert.AlertType;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.apache.logging.log4j.Logger;

public final class JFXDialog {
	private static final Logger lg = LoggingManager.getLogger(JFXDialog.class);

	private JFXDialog() {
	}

	/**
	 * Walks from the node to its Scene and then to that scene's Window. It throws
	 * NullPointerException, naming the anchor, if the node is not in a scene or the scene has no
	 * window; a node built but not yet added to a shown scene is one such case.
	 */
	public static Window findWindow(final Node anchor) {
		final Scene scene = anchor.getScene();
		if (null == scene)
			throw new NullPointerException("Scene not found for: " + anchor);

		final Window window = scene.getWindow();
		if (null == window)
			throw new NullPointerException("Window not found for: " + anchor);

		return window;
	}

	@JFXThreadSafe
	public static void info(final Node anchor, final String message) {
		showModal(anchor, Alert.AlertType.INFORMATION, "Info", message, null);
	}

	@JFXThreadSafe
	public static void warn(final Node anchor, final String message) {
		showModal(anchor, Alert.AlertType.WARNING, "Warning", message, null);
	}

	@JFXThreadSafe
	public static void error(final Node anchor, final String message, final Throwable t) {
		// The dialog content is the summary from ObjectCommon.summarizeException, while the full
		// throwable is logged once showModal has returned.
		showModal(anchor, Alert.AlertType.ERROR, "Error", message, ObjectCommon.summarizeException(t));
		lg.error(message, t);
	}

	@JFXThreadSafe
	public static boolean confirm(final Node anchor, final String header) {
		// Only an OK choice yields true. Cancel, any other button, or an empty Optional yields
		// false.
		final Optional<ButtonType> result = showModal(anchor, Alert.AlertType.CONFIRMATION, "Confirmation", header,
				"Are you sure?");
		if (result.isPresent())
			return (result.get() == ButtonType.OK);
		return false;
	}

	/**
	 * Takes the owner stage directly instead of looking up the window through a node, and the
	 * alert is then made application modal explicitly.
	 */
	@JFXThreadSafe
	public static boolean confirm(final Stage anchor, final String header) {
		final Optional<ButtonType> result = showModal(anchor, Alert.AlertType.CONFIRMATION, "Confirmation", header,
				"Are you sure?");
		if (result.isPresent()) {
			return (result.get() == ButtonType.OK);
		}
		return false;
	}


	@JFXThreadSafe
	private static Optional<ButtonType> showModal(
			final Node anchor,
			final AlertType type,
			final String title,
			final String header,
			final String content) {
		// The chosen button comes back through the runnable's _result field, read after
		// runSafeWait returns.
		final ShowModalLogic logic = new ShowModalLogic(anchor, type, title, header, content);
		JFXThread.runSafeWait(logic);
		return logic._result;
	}

	@JFXThreadSafe
	private static Optional<ButtonType> showModal(
			final Stage anchor,
			final AlertType type,
			final String title,
			final String header,
			final String content) {

		final ShowModalLogic logic = new ShowModalLogic(anchor, type, title, header, content);
		JFXThread.runSafeWait(logic);
		return logic._result;
	}

	/**
	 * Carries one dialog's parameters in and its result out. The public constructor used sets
	 * exactly one of anchor and anchorWindow, and run picks the owner based on which one it was.
	 */
	private static class ShowModalLogic
			implements Runnable {

		private Optional<ButtonType> _result;
		private Node anchor;
		private Stage anchorWindow;
		private AlertType type;
		private String title;
		private String header;
		private String content;

		public ShowModalLogic(
				final Node anchor,
				final AlertType type,
				final String title,
				final String header,
				final String content) {
			this(type, title, header, content);
			this.anchor = anchor;
		}

		private ShowModalLogic(
				final AlertType type,
				final String title,
				final String header,
				final String content) {
			super();
			this.title = title;
			this.type = type;
			this.header = header;
			this.content = content;
		}

		public ShowModalLogic(
				final Stage anchor,
				final AlertType type,
				final String title,
				final String header,
				final String content) {
			this(type, title, header, content);
			anchorWindow = anchor;

		}

		@Override
		public void run() {

			final Alert alert = new Alert(type);
			final DialogPane dialogPane = alert.getDialogPane();
			// Only the first URL from JFXLAF.peekCSS is added to the dialog pane, together with
			// the dialog style class.
			dialogPane.getStylesheets().add(JFXLAF.peekCSS().get(0).toExternalForm());
			dialogPane.getStyleClass().add("dialog");

			// Finds the pane's ButtonBar by its button-bar style class so that each default button
			// also gets the button-common style.
			final ButtonBar buttonBar = (ButtonBar) alert.getDialogPane().lookup(".button-bar");
			buttonBar.getButtons().forEach(b -> b.getStyleClass().add("button-common"));

			// Owner and modality must be set before showAndWait. Node-anchored alerts keep the
			// Alert's default modality, whereas stage-anchored ones set APPLICATION_MODAL.
			if (anchor != null) {
				alert.initOwner(findWindow(anchor));
			} else {
				alert.initOwner(anchorWindow);
				alert.initModality(Modality.APPLICATION_MODAL);
			}

			alert.setTitle(title);
			alert.setHeaderText(header);
			alert.setContentText(content);

			// Blocks inside run until the alert closes, then stores the chosen ButtonType, if any,
			// for showModal.
			_result = alert.showAndWait();
		}

	}

	/**
	 * Copies the example stage's current icons into the stage, replacing its own; icons added to
	 * example later are not carried over.
	 */
	public static void inheritIcons(final Stage stage, final Stage example) {
		stage.getIcons().setAll(example.getIcons());
	}
}
