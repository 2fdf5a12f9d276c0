/*
 * Builds a JTree of the category's images from the RES listing, making folders from each image's
 * filename key. Cut, paste and delete rearrange it in memory only. processNext walks the final
 * tree, moves each kept entity to the key of its new place and injects that listing into the
 * wizard. Cut and Paste share the cut list, and a failed listing blocks finishing.
 */
package com.calsatro.d20.dm.res;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.laf.wizard.AbstractWizardPage;
import com.calsatro.d20.laf.wizard.WizardPage;
import com.calsatro.res.server.RESEntity;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Only page of the manage wizard: the category's images in their folders. Images can be cut and
 * pasted into another folder, new folders made, and images marked deleted. Finish hands the
 * wizard the listing with the moves applied and the deleted images left out.
 */
final class ReorganizeImageItemsPage extends AbstractWizardPage {
	private final ManageResImagesWizard _wizard;
	private JTree _tree;
	private FolderTreeNode _root;
	/**
	 * Nodes waiting for Paste; each Cut replaces the list and each Paste empties it.
	 */
	private final List<FileTreeNode> _cut = new ArrayList<FileTreeNode>();
	/**
	 * Set when the listing cannot be read, so the partial tree is never handed to the wizard.
	 */
	private boolean _listingFailed;

	ReorganizeImageItemsPage(ManageResImagesWizard wizard) {
		_wizard = wizard;
	}

	/**
	 * An image of the listing, shown under its file name.
	 */
	private static final class ResImage extends ResTreeObject {
		private final RESEntity _entity;

		private ResImage(RESEntity entity, String name) {
			super(name);
			_entity = entity;
		}

		@Override
		protected String peekBaseName() {
			// Shows the file name with the entity's ID, e.g. 'oak.png (12)'.
			return getName() + " (" + _entity.getID() + ")";
		}
	}

	@Override
	protected JComponent buildContent() {
		_root = _wizard.buildRootFolder();
		try {
			for (RESEntity entity : _wizard._dm.accessRES().getListing(_wizard._category))
				add(entity);
		} catch (Exception e) {
			_listingFailed = true;
			LoggingManager.severe(ReorganizeImageItemsPage.class, "Failed to read listing of " + _wizard._category, e);
			D20LF.Dlg.showError(_wizard, "Failed to read the images", e);
		}

		// The tree is built even after a failed listing, so the page still shows whatever was
		// read.
		_tree = LAF.Tree.iconOverrider(_root);
		LAF.Tree.expandAll(_tree);

		NewFolderAdapter adapter = new NewFolderAdapter(_tree);
		return adapter.wrapTree("Cut images, then paste them into a folder:",
				new Action[] { new CutAction(), new PasteAction(), new DeleteAction() });
	}

	private void add(RESEntity entity) {
		// Example: key 'dungeon/doors/oak.png' puts oak.png under folder doors inside dungeon; a
		// key with no slash lands directly under the root.
		String[] steps = entity.getFilenameKey().split("/");
		FolderTreeNode parent = _root;
		for (int i = 0; i < steps.length - 1; i++)
			parent = findOrAddFolder(parent, steps[i]);
		parent.add(new FileTreeNode(new ResImage(entity, steps[steps.length - 1])));
	}

	private static FolderTreeNode findOrAddFolder(FolderTreeNode parent, String name) {
		ResFolder wanted = new ResFolder(name, true);
		for (int i = 0; i < parent.getChildCount(); i++) {
			Object child = parent.getChildAt(i);
			// A folder is reused when its user object equals a fresh on-disk ResFolder of the same
			// name, so images of one folder share one node.
			if (child instanceof FolderTreeNode && ((FolderTreeNode) child).getUserObject().equals(wanted))
				return (FolderTreeNode) child;
		}
		FolderTreeNode folder = new FolderTreeNode(wanted);
		parent.add(folder);
		return folder;
	}

	private List<FileTreeNode> selectedImages() {
		List<FileTreeNode> images = new ArrayList<FileTreeNode>();
		// getSelectionPaths gives null when nothing is selected. Only image nodes are kept, and
		// selected folders are ignored.
		TreePath[] paths = _tree.getSelectionPaths();
		if (null != paths)
			for (TreePath path : paths)
				if (path.getLastPathComponent() instanceof FileTreeNode)
					images.add((FileTreeNode) path.getLastPathComponent());
		return images;
	}

	private class CutAction extends AbstractAction {
		CutAction() {
			super("Cut");
		}

		public void actionPerformed(ActionEvent ae) {
			_cut.clear();
			_cut.addAll(selectedImages());
			if (_cut.isEmpty())
				D20LF.Dlg.showError(_tree, "Please select the images to move");
		}
	}

	private class PasteAction extends AbstractAction {
		PasteAction() {
			super("Paste");
		}

		public void actionPerformed(ActionEvent ae) {
			TreePath path = _tree.getSelectionPath();
			if (null == path || !(path.getLastPathComponent() instanceof FolderTreeNode)) {
				D20LF.Dlg.showError(_tree, "Please select a Folder");
				return;
			}
			FolderTreeNode target = (FolderTreeNode) path.getLastPathComponent();
			// DefaultMutableTreeNode.add first removes a node from its old parent, which is what
			// moves each image.
			for (FileTreeNode image : _cut)
				target.add(image);
			_cut.clear();
			((DefaultTreeModel) _tree.getModel()).reload();
			// reload rebuilds the view after the structural change and collapses it, so everything
			// is expanded again.
			LAF.Tree.expandAll(_tree);
		}
	}

	private class DeleteAction extends AbstractAction {
		DeleteAction() {
			super("Delete");
			putValue(Action.SHORT_DESCRIPTION, "Marks the selected images deleted, or restores them");
		}

		public void actionPerformed(ActionEvent ae) {
			for (FileTreeNode image : selectedImages()) {
				ResImage res = (ResImage) image.getUserObject();
				// A second Delete on the same image restores it; nodeChanged redraws its label.
				res.setMarkedDeleted(!res.isMarkedDeleted());
				((DefaultTreeModel) _tree.getModel()).nodeChanged(image);
			}
		}
	}

	@Override
	public WizardPage processNext() throws UserVisibleException {
		// Refusing here keeps an incomplete listing from reaching the wizard.
		if (_listingFailed)
			throw new UserVisibleException("The images could not be read, so they cannot be reorganized.");
		Collection<RESEntity> listing = new ArrayList<RESEntity>();
		collect(_root, "", listing);
		_wizard.inject(listing);
		return this;
	}

	private static void collect(DefaultMutableTreeNode node, String folder, Collection<RESEntity> listing) {
		for (int i = 0; i < node.getChildCount(); i++) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
			ResTreeObject obj = (ResTreeObject) child.getUserObject();
			// Keys join folder names with '/', e.g. folder 'dungeon/doors' and image 'oak.png'
			// give 'dungeon/doors/oak.png'; top-level children use their bare name.
			String key = folder.isEmpty() ? obj.getName() : folder + '/' + obj.getName();
			// Folders add only their images, so an empty folder contributes nothing, and images
			// marked deleted are left out.
			if (child instanceof FolderTreeNode)
				collect(child, key, listing);
			else if (!obj.isMarkedDeleted()) {
				RESEntity entity = ((ResImage) obj)._entity;
				// Only an image whose place changed is moved to its new key.
				if (!key.equals(entity.getFilenameKey()))
					entity.move(key);
				listing.add(entity);
			}
		}
	}

	@Override
	public boolean isFinisher() {
		return true;
	}

	@Override
	public void showPage() {
	}

	@Override
	protected boolean doesContentFloat() {
		return false;
	}
}
