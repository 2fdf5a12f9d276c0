/*
 * A tabletop gump whose content is a Swing panel hosting a JavaFX scene that shows the word
 * "Hello" with a reflection on a black background. The constructor wraps the creature in a
 * CreatureReference. buildGumpContent creates a new JxBrowser panel. That panel builds the scene
 * inside a Runnable handed to JFXThread.runSafe, and the Runnable clears the gump's wait flag when
 * it finishes. Most gump hooks return null or false.
 */
package com.calsatro.d20.common.rest;

import com.evrenix.jfx.thread.JFXThread;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.CreatureReference;
import com.calsatro.lf.gump.AbstractTabletopGump;
import com.calsatro.lf.gump.GroupableGump;
import com.calsatro.lf.gump.TabletopAndGumpView;
import com.calsatro.lf.gump.TabletopGumpModel;

import java.awt.Dimension;
import java.util.ArrayList;

import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.effect.Reflection;
import javafx.scene.layout.StackPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

public class JXBGump extends AbstractTabletopGump implements GroupableGump {

	private final CreatureReference _ctr;
	private final AbstractApp _app;
	/**
	 * Starts true and is set to false only at the end of the scene-building Runnable, after the
	 * scene has been attached to the panel.
	 */
	private boolean wait = true;

	public JXBGump(AbstractApp app, AbstractCreatureInPlay aCtr) {
		// The creature is stored together with the app in a CreatureReference, so getCtr returns
		// that wrapper, not the raw creature.
		_ctr = new CreatureReference(aCtr, app);
		_app = app;
	}

	public CreatureReference getCtr(){
		return _ctr;
	}
	@Override
	public String accessTitle() {
		return null;
	}

	@Override
	public Dimension defineMinimumSize() {
		return null;
	}

	@Override
	public Icon defineStartMenuIcon() {
		return null;
	}

	@Override
	public ArrayList<JMenuItem> buildContextMenu() {
		return null;
	}

	@Override
	public boolean isPermanent() {
		return false;
	}

	@Override
	public JComponent declarePrimaryFocus() {
		return null;
	}

	@Override
	public String defineGroup(){
		return null;
	}

	@Override
	protected JComponent buildGumpContent() {
		// Every call returns a fresh panel, so each call also builds a separate JavaFX scene.
		return new JxBrowser();
	}

	@Override
	protected TabletopGumpModel buildDefaultModel(TabletopAndGumpView tabletop) {
		return null;
	}

	public class JxBrowser extends JPanel {

		private static final long serialVersionUID = -5630429587008600651L;

		public JxBrowser(){
			JFXPanel jfx = new JFXPanel();

			// The Swing steps after this call (add, setSize, setVisible) do not wait for the
			// Runnable, so the panel may be added before its scene exists.
			JFXThread.runSafe(new Runnable() {
				@Override public void run() {
					StackPane stack = new StackPane();
					Scene scene = new Scene(stack, 300, 300);

					Text hello = new Text("Hello");
					scene.setFill(Color.BLACK);
					hello.setFill(Color.WHEAT);
					hello.setEffect(new Reflection());

					jfx.setScene(scene);
					stack.getChildren().add(hello);
					// JxBrowser is an inner class, so JXBGump.this refers to the gump instance
					// that created this panel.
					JXBGump.this.wait = false;
				}
			});
			add(jfx);
			setSize(300,300);
			setVisible(true);
		}
	}


}
