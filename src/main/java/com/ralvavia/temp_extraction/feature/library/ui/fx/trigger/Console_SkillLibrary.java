/*
 * Shows the library's "Skill" feature triggers in a JavaFX table inside a Swing console, and
 * imports Skill triggers from an archive into the DM. The trigger library service is fetched once
 * in the constructor. It is queried when buildContent_Initial builds the scene on the JavaFX
 * thread through runSafe, and the scene and table are assigned only inside that callback.
 * setTempParent and restoreParent swap the scene root through the stash field, and the blocking
 * calls reach the table only after it exists.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.trigger;

import com.ralvavia.temp_extraction.feature.library.ui.fx.FxReplaceableSceneParent;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.StoredFeatureTriggerReference;
import com.ralvavia.temp_extraction.plugin.feature.service.library.trigger.FeatureTriggerLibraryService_DM;
import com.evrenix.common.util.UserVisibleException;
import com.evrenix.jfx.JFXCommon;
import com.evrenix.jfx.thread.JFXThread;
import com.evrenix.jfx.thread.JFXThreadSafe;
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

public class Console_SkillLibrary extends Console_Abstract_Game implements FxReplaceableSceneParent {


	private JFXPanel fxPanel = new JFXPanel();
	private Scene scene;
	private Parent stash;
	private DM dm;
	private GenericSkillTriggerTableWrap table;
	private FeatureTriggerLibraryService_DM service;
	 

	public Console_SkillLibrary(DM dm) {
		this.dm = dm;
		
		service = dm.accessFeatureTriggerLibrary();
	}

	@Override
	public void reap() {}
	
	@Override
	public void refresh() {}

	
	
	
	public void reloadTable() {
	}
	
	
	

	@Override
	public String getName() {
		return "Skill Library";
	}

	@Override
	public Icon defineStartMenuIcon() {
		return LAF.StartMenu.LIBRARY_ICON;
	}

	@Override
	protected JComponent buildContent_Initial() {

	
		fxPanel = new JFXPanel();
		// The scene, the table and the panel's content are all set inside this callback, on the
		// JavaFX thread.
		JFXThread.runSafe(()->{
			scene = createMainScene( buildTable(service.getFeatureTriggers("Skill")).peekNode());
			JFXCommon.loadCSS(scene, JFXLAF.peekCSS());
			fxPanel.setScene( scene);
			
		});
	

		
		return fxPanel;
	}

	private Scene createMainScene( Node node) {
		
		BorderPane border = JFXLAF.Pn.borderPane();
		
		Scene scene = new Scene(border);
		
		JFXLAF.loadCSS(scene);
				
		border.setCenter(node);
		
		return scene;
		
					
	}

	@JFXThreadSafe
	private GenericSkillTriggerTableWrap buildTable(List<FeatureTrigger> triggers) {
		// Copies the triggers into a new list so the table gets its own list object; the trigger
		// objects themselves are shared.
		List<FeatureTrigger>skills = new ArrayList();
		
		for(FeatureTrigger t: triggers) {
			skills.add(t);
		}
		
		
		table = new GenericSkillTriggerTableWrap(dm, skills, this);
		return table;
	}
	
	
	@Override
	public void setTempParent(Parent p) {
		 
		// Needs the scene built by buildContent_Initial. Pair each call with restoreParent, since
		// a second call in a row would stash the temporary root instead of the original.
		stash = scene.getRoot();
		scene.setRoot(p);
	}

	@Override
	public void restoreParent() {
		scene.setRoot(stash) ;
	}
	
	@Override
	public void addBlocking() {
		// table is null until the FX callback builds it, so earlier calls do nothing.
		if( table != null) {
			table.addBlocking();
		}
	}

	@Override
	public void removeBlocking() {
		if( table != null) {
			table.removeBlocking();
		}
	}


	
	/**
	 * Reads each archive key that starts with "trigger" and ends in ".d20_trigger", parses it from
	 * XML and keeps only triggers of type "Skill", marking each with the encrypted flag and
	 * storing it through the DM. Other types are skipped without a dialog. Any exception on one
	 * key shows a "Failed to import Skill" dialog and the loop continues, so the result holds only
	 * stored references. An archive with no keys throws UserVisibleException. Unlike the Item
	 * import, no image IDs are remapped.
	 */
	public static ArrayList<StoredFeatureTriggerReference> extractTraitFromBall(DM _dm, BlockerView view, GlavBall glavball, ResWiring wiring, boolean _encrypted)
			throws UserVisibleException {

		ArrayList<StoredFeatureTriggerReference> importedTriggers = new ArrayList<StoredFeatureTriggerReference>();
		List<String> fileKeys = glavball.getFileKeys();
		if (fileKeys.isEmpty()) {
			throw new UserVisibleException("This file does not appear to be a valid .d20_trigger file.");
		}

		for (String key : fileKeys) {
			if (!(key.startsWith("trigger") && key.endsWith(".d20_trigger")))
				continue;

			try {

				byte[] data = glavball.unpackToMemory(key);
				FeatureTrigger template = (FeatureTrigger) XML.fromXML(data);
				

				if (!template.getType().equals("Skill")) {
					
					continue;
				}
								

				template.setEncrypted(_encrypted);
				StoredFeatureTriggerReference ref = new StoredFeatureTriggerReference(template);
				_dm.addStoredFeatureTrigger(ref);
				importedTriggers.add(ref);

			} catch (Exception e) {
				String title = "Failed to import Skill";

				D20LF.Dlg.showError(view, title);
			}
		}
		
		return importedTriggers ; 
	}
	
}
