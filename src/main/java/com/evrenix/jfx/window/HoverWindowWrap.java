package com.evrenix.jfx.window;

import com.evrenix.jfx.JFXCommon;
import com.evrenix.jfx.node.AbstractNodeWrap;
import com.evrenix.jfx.thread.JFXThread;
import com.evrenix.jfx.thread.JFXThreadOnly;
import com.evrenix.jfx.value.TrivialChangeAdapter;
import com.evrenix.util.LoggingManager;

import javafx.geometry.Bounds;
import javafx.scene.Group;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.logging.log4j.Logger;

/**
 * An abstract node wrap that shows its {@link Parent} {@link Node} in a transparent {@link Stage}
 * "hovering" at the position of an anchor {@link Node}.
 * 
 * The hover window blocks the calling JavaFX application thread until it is closed; it closes
 * as soon as it loses focus.
 *
 */
public abstract class HoverWindowWrap extends AbstractNodeWrap<Parent>
{
	private static final Logger lg=LoggingManager.getLogger(HoverWindowWrap.class);
	
	@JFXThreadOnly
	public final void showAndWait(final Node anchor)
	{
		JFXThread.throwIfNotApplicationThread();
		
		// A node has one parent, so adding root to this Group removes it from any earlier parent.
		final Parent root=peekNode();
		final Group test=new Group();
		test.getChildren().add(root);
		final Scene scene=new Scene(test);
		scene.setFill(Color.TRANSPARENT);
		// The anchor must already be in a scene so its stylesheets can be copied.
		JFXCommon.inheritStyleSheets(scene, anchor.getScene());
		
		final Stage stage=new Stage(StageStyle.TRANSPARENT);
		stage.setScene(scene);
		// Closing on focus loss is what ends the showAndWait below.
		stage.focusedProperty().addListener(new TrivialChangeAdapter<Boolean>()
		{
			@Override
			protected void recognizeNewValue(final Boolean value)
			{
				if(!value)
				{
					lg.debug("Editor lost focus");
					stage.close();
				}
			}
		});
		
		adjustPosition(stage, anchor);
		lg.debug("Showing popup at: "+stage.getX()+","+stage.getY());
		stage.showAndWait();
	}

	protected void adjustPosition(final Stage stage, final Node anchor)
	{
		// The popup is placed at the anchor's top-left corner on screen. localToScreen returns
		// null if the anchor is not in a showing window.
		final Bounds localToScreen=anchor.localToScreen(anchor.getBoundsInLocal());
		stage.setX(localToScreen.getMinX());
		stage.setY(localToScreen.getMinY());
	}
}
