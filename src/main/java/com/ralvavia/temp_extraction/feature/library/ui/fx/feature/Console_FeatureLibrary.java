/*
 * Runs a Swing console that hosts a JavaFX feature-behavior table inside a JFXPanel. The
 * constructor asks the library service for the behaviors of one feature type and hands them to a
 * FeatureBehaviorTableWrap, which also receives this console as its host. When the console content
 * is first built, the scene is assembled on the JavaFX thread around the table's node. As host,
 * the console can swap the scene root out and back, and it passes blocking requests on to the
 * table. A static helper imports feature behaviors from an archive into the DM.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.feature;

import com.ralvavia.temp_extraction.feature.library.ui.fx.FxReplaceableSceneParent;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.StoredFeatureBehaviorReference;
import com.ralvavia.temp_extraction.plugin.feature.service.library.feature.FeatureBehaviorLibraryService_DM;
import com.evrenix.common.util.UserVisibleException;
import com.evrenix.jfx.JFXCommon;
import com.evrenix.jfx.thread.JFXThread;
import com.calsatro.common.util.GlavBall;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.util.XML;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.console.Console_Abstract_Game;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.res.server.ResWiring;

import java.util.ArrayList;
import java.util.List;

import javafx.embed.swing.JFXPanel;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;

import javax.swing.Icon;
import javax.swing.JComponent;

public class Console_FeatureLibrary extends Console_Abstract_Game implements FxReplaceableSceneParent {
	protected JFXPanel fxPanel;
	protected Scene scene;
	protected Parent stash;
	protected DM dm;
	protected FeatureBehaviorTableWrap table;
	protected FeatureBehaviorLibraryService_DM service;
	/**
	 * Feature type used both to fetch the initial list and to scope the table's own refreshes and
	 * creations.
	 */
	protected String filterFeatureType;


	public Console_FeatureLibrary(DM dm, String type) {
		super();
		this.fxPanel = new JFXPanel();
		this.dm = dm;
		this.service = dm.accessFeatureBehaviorLibrary();
		List<FeatureBehavior> list;
		filterFeatureType = type;
		list = service.getFeatureBehaviorList(type);
		buildTable(list);
	}

	public Console_FeatureLibrary(DM dm) {
		// Without an explicit type, the console shows behaviors of the "Feature" type.
		this(dm, "Feature");
	}

	public void reloadTable() {

	}

	@Override
	public void reap() {
		System.out.println("reap called...");
	}

	@Override
	public String getName() {
		return "Feature Library";
	}

	@Override
	public void refresh() {

	}

	@Override
	public Icon defineStartMenuIcon() {
		return LAF.StartMenu.LIBRARY_ICON;
	}

	/**
	 * The scene is built through JFXThread, because JavaFX nodes must be created on that thread.
	 * The panel is returned right away and may show nothing until that work has run. The table
	 * must already exist, which the constructor ensures.
	 */
	@Override
	protected JComponent buildContent_Initial() {
		fxPanel = new JFXPanel();
		JFXThread.runSafe(() -> {
			scene = createMainScene(table.peekNode());
			JFXCommon.loadCSS(scene, JFXLAF.peekCSS());
			fxPanel.setScene(scene);
		});
		return fxPanel;
	}

	protected Scene createMainScene(Node node) {
		BorderPane border = JFXLAF.Pn.borderPane();
		Scene scene = new Scene(border);
		JFXLAF.loadCSS(scene);
		border.setCenter(node);
		return scene;
	}

	private FeatureBehaviorTableWrap buildTable(List<FeatureBehavior> behaviorList) {
		table = new FeatureBehaviorTableWrap(dm, behaviorList, this, filterFeatureType);
		return table;
	}

	/**
	 * Needs the scene from buildContent_Initial. Calls must pair with restoreParent, because a
	 * second call before restoring overwrites the stash with the temporary root, and the original
	 * root is then lost.
	 */
	@Override
	public void setTempParent(Parent parent) {
		stash = scene.getRoot();
		scene.setRoot(parent);
	}

	@Override
	public void restoreParent() {
		scene.setRoot(stash);
	}

	@Override
	public void addBlocking() {
		// The null check covers blocking requests that arrive before the table is built.
		if(table!= null) {
			table.addBlocking();
		}

	}

	@Override
	public void removeBlocking() {
		if(table!= null) {
			table.removeBlocking();
		}
	}

	/**
	 * Only archive entries whose keys begin with "feature" and end with ".d20_feature" are read.
	 * Each is parsed from XML into a FeatureBehavior, marked with the given encryption flag,
	 * registered with the DM and collected. An archive with no keys at all throws. An archive
	 * whose keys all fail the name test returns an empty list without any message.
	 */
	public static ArrayList<StoredFeatureBehaviorReference> extractTraitFromBall(DM _dm, BlockerView accessAppBlockerView, GlavBall glavball, ResWiring wiring, boolean _encrypted) throws UserVisibleException {
		ArrayList<StoredFeatureBehaviorReference> importedTriggers = new ArrayList<>();
		List<String> fileKeys = glavball.getFileKeys(); // keys of all files inside the glavball
		if (fileKeys.isEmpty()) {
			throw new UserVisibleException("This file does not appear to be a valid .d20_feature file.");
		}

		for (String entry : fileKeys) {
			if (entry.startsWith("feature") && entry.endsWith(".d20_feature")) {
				try {
					byte[] data = glavball.unpackToMemory(entry);
					FeatureBehavior feature = (FeatureBehavior) XML.fromXML(data);
					feature.setEncrypted(_encrypted);
					StoredFeatureBehaviorReference ref = new StoredFeatureBehaviorReference(feature);
					_dm.addStoredFeatureBehavior(ref);
					importedTriggers.add(ref);
				} catch (Exception e) {
					String msg = "Failed to import Feature";
					D20LF.Dlg.showError(accessAppBlockerView, msg);
				}
			}
		}
		return importedTriggers;
	}

}
