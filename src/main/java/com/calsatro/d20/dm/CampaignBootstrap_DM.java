/*
 * Describes a DM-side campaign stored under one root folder. It resolves the fixed file locations
 * under that root, its game folder and its preference folder. It builds a username-plus-campaign
 * identifier, with hex encoding and decoding for transfer. It also defines the reserved resource
 * file names and the numeric category id each one is registered under. A static factory builds a
 * Swing button that asks the operating system to open a folder. Two instances are equal when their
 * root folders are equal.
 */
package com.calsatro.d20.dm;

import com.calsatro.common.FileLibrary;
import com.calsatro.common.ObjectLibrary;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.CampaignBootstrap_Abstract;
import com.calsatro.d20.common.D20LF;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Supplier;

import javax.swing.AbstractAction;
import javax.swing.JButton;

public final class CampaignBootstrap_DM extends CampaignBootstrap_Abstract {
	
	public CampaignBootstrap_DM(File file) {
		super(file);
	}
	
	/**
	 * File names of the campaign's rule and resource files; the category table below keys on these
	 * exact strings.
	 */
	public final static String JUDGE = "judge";
	public final static String SKILLS = "skills.txt";
	public final static String SPELLS = "spells.txt";
	public final static String FEATS = "feats.txt";
	public final static String CLASSES = "classes.txt";
	public final static String STATS = "stats.zip";
	public final static String STATUS = "status.zip";
	public final static String MARKERS = "markers.zip";
	public final static String LIGHST_IMG = "lights.zip";
	public final static String LIGHTS = "lights.txt";
	public final static String FEATURES = "features.txt";
	public final static String SYSTEM = "system.txt";
	public final static String POOLS = "pools.txt";
	public final static String ACTIONS = "actions.txt";
	public final static String MODIFY_TARGETS = "modify targets.txt";
	public final static String MODIFY_TYPES = "modify types.txt";

	/**
	 * The display name is the root folder's name passed through
	 * FileLibrary.decodeIllegalCharacters, so it can differ from the raw folder name.
	 */
	public String accessCampaignName() {
		return FileLibrary.decodeIllegalCharacters(peekRootName());
	}

	public String peekRootName() {
		return _root.getName();
	}

	public File getStored() {
		return new File(_root,"stored");
	}

	public File getUserUpload() {
		return new File(_root,"userUpload");
	}
	
	public File getGameState() {
		return new File(getGameFolder(),"gamestate.dat");
	}
	
	/**
	 * There are two autosave targets. AutoSaver writes the binary autosave.dat returned by the
	 * next method.
	 */
	public File getGameStateForAutoSaveXML() {
		return new File(getGameFolder(),"gamestate.auto");
	}
	
	public File getGameStateForAutoSaveBin() {
		return new File(getGameFolder(),"autosave.dat");
	}
	
	public File getAutoSaveLifecycleMarker() {
		return new File(getGameFolder(),"lifecycle");
	}
	
	public File getGameStateBackupFolder() {
		return new File(getGameFolder(),"bak");
	}
	
	public File getGameTime() {
		return new File(getGameFolder(),"gametime.dat");
	}
	
	public File getItemCatalogFile() {
		return new File(getStored(), "items.dat");
	}

	public File getHandoutMemoryFile() {
		return new File(getPrefFolder(), "handout.dat");
	}
	
	public File getProductDefinitionsFile() {
		return new File(getPrefFolder(), "products.dat");
	}

	/**
	 * Places the preference folder directly under the campaign root, so handout.dat and
	 * products.dat live there.
	 */
	@Override
	protected File getPrefFolderParent() {
		return _root;
	}

	/**
	 * Joins the DM's username and the decoded campaign name with an underscore; for example, user
	 * dm1 and campaign Keep give "dm1_Keep".
	 */
	public String defineIdentifier(DM host) {
		StringBuilder id = new StringBuilder();
		id.append(host.accessUsername());
		id.append('_').append(accessCampaignName());
		return id.toString();
	}

	/**
	 * Encodes the identifier's bytes in the platform default charset. decodeIdentifier rebuilds
	 * the string with the default charset as well, so a round trip only matches when both ends use
	 * the same charset.
	 */
	public String encodeIdentifier(DM host) {
		String id = defineIdentifier(host);
		return ObjectLibrary.hexEncodeBytes(id.getBytes());
	}

	public static String decodeIdentifier(String xfer) {
		return new String( ObjectLibrary.hexDecodeString(xfer) );
	}

	@Override
	public String toString() {
		return accessCampaignName();
	}
	
	/**
	 * Only stats.zip is optional. The set is built fresh on each call, so callers may change it.
	 */
	public static Set<String> defineResRulesOptional() {
		return new HashSet<String>(Collections.singletonList(STATS));
	}

	/**
	 * Builds a fresh map on each call, pairing each reserved file name with its category id. The
	 * ids step mostly by hundreds, but markers.zip and lights.zip share the 800 range as 800 and
	 * 801. Actions, modify types and modify targets take 1300, 1400 and 1500, whatever order they
	 * are put in.
	 */
	public static HashMap<String, Short> defineResReservedNamesCategory() {
		HashMap<String, Short> specifiedIDs = new HashMap<String, Short>();
		specifiedIDs.put(SKILLS, new Short((short)100));
		specifiedIDs.put(FEATS, new Short((short)200));
		specifiedIDs.put(SPELLS, new Short((short)300));
		specifiedIDs.put(CLASSES, new Short((short)400));
		
		specifiedIDs.put(STATS, new Short((short)600));
		specifiedIDs.put(STATUS, new Short((short)700));
		specifiedIDs.put(MARKERS, new Short((short)800));
		specifiedIDs.put(LIGHST_IMG, new Short((short)801));
		specifiedIDs.put(LIGHTS, new Short((short)900));
		specifiedIDs.put(FEATURES, new Short((short)1000));
		specifiedIDs.put(SYSTEM, new Short((short)1100));
		specifiedIDs.put(POOLS, new Short((short)1200));
		specifiedIDs.put(MODIFY_TARGETS, new Short((short)1500));
		specifiedIDs.put(MODIFY_TYPES, new Short((short)1400));
		specifiedIDs.put(ACTIONS, new Short((short)1300));
		return specifiedIDs;
	}

	/**
	 * The folder is read from the Supplier on each click, not when the button is built. A failure
	 * from Desktop.open is shown as an error dialog anchored on the event source, which must be a
	 * Component.
	 */
	public static JButton buildOpenRootButton(final Supplier<File> folderReference) {
		class ShowInFolderAction extends AbstractAction {
			ShowInFolderAction() {
				putValue(SHORT_DESCRIPTION, "ADVANCED: Ask the operating system to show the folder containing this Campaign");
			}
			
			@Override
			public void actionPerformed(ActionEvent ae) {
				File root = folderReference.get();
				try {
					Desktop.getDesktop().open(root);
				} catch (Exception e) {
					D20LF.Dlg.showError((Component)ae.getSource(),
							"Failed to show Campaign folder: " + root.getAbsolutePath(), e);
				}

			}
		}
		return LAF.Button.icon(LAF.Icons.loadFolder(), new ShowInFolderAction());
	}

	public JButton buildOpenRootButton() {
		// Uses the root returned by getRoot at click time.
		return buildOpenRootButton(()-> getRoot());
	}
	
	@Override
	public boolean equals(Object oth) {
		// Equality rests only on the root folder; any other state is ignored.
		if( oth instanceof CampaignBootstrap_DM) {
			return _root.equals( ((CampaignBootstrap_DM)oth)._root );
		}
		return false;
	}
}
