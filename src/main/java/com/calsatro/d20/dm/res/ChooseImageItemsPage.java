/*
 * First page of the image import wizard. The left side shows a folder tree that mirrors the
 * category's destination directory on disk. The right side collects files and directories picked
 * with two browse buttons or dropped onto the list. Every addition goes through includeFiles,
 * which rejects items already inside the destination or lacking an image extension, drops
 * duplicates and entries nested under another chosen directory, and rebuilds the visible list from
 * _itemsToImport. processNext turns the selected tree path and the collected files into a
 * ResImagesToImport for the wizard, then moves on to a verification page.
 */
package com.calsatro.d20.dm.res;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.FileLibrary;
import com.calsatro.common.ObjectLibrary;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.FileChooserFactory;
import com.calsatro.d20.common.util.ImageProvider;
import com.calsatro.d20.laf.wizard.AbstractWizardPage;
import com.calsatro.d20.laf.wizard.WizardPage;
import com.calsatro.res.ValidRESExtensionFilenameFilter;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import org.apache.logging.log4j.Logger;

final class ChooseImageItemsPage
	extends AbstractWizardPage
{
	private static final Logger lg = LoggingManager.getLogger(ChooseImageItemsPage.class);
	/**
	 * Owning wizard; it supplies the root node, destination directory and initial path, and
	 * receives the commit package.
	 */
	private final ImportResImagesWizard _wizard;

	/**
	 * Created in buildContentTree, which buildContent calls, so processNext relies on buildContent
	 * having run first.
	 */
	private JTree _treeStructure;
	/**
	 * Shows one ItemToImport row per entry of _itemsToImport; includeFiles and the rows' remove
	 * buttons keep the two in step.
	 */
	private JComponent _areaFiles;
	
	/**
	 * Sorted, de-duplicated list of chosen items; processNext reads this list, while _areaFiles
	 * only displays it.
	 */
	private final List<ItemToImport> _itemsToImport;
	
	ChooseImageItemsPage(ImportResImagesWizard wizard)
	{
		_wizard = wizard;
		
		_itemsToImport = new ArrayList<ChooseImageItemsPage.ItemToImport>();
	}
	
	@Override
	public WizardPage processNext() throws UserVisibleException
	{
		// Both checks reject the page before any commit package is built or handed to the wizard.
		if(_treeStructure.getSelectionCount()==0)
			throw new UserVisibleException("Please select a destination folder.");
		
		if(_itemsToImport.isEmpty())
			throw new UserVisibleException("Please add at least one item (image file or directory).");
		
		List<File> files = new ArrayList<File>(_itemsToImport.size());
		for(ItemToImport item : _itemsToImport)
			files.add(item._file);
		
		// The selection path runs from the root to the chosen folder, so the first ResFolder is
		// the root and the last is the target; every node in this tree is a FolderTreeNode holding
		// a ResFolder.
		TreePath rawPath = _treeStructure.getSelectionPath();
		int pathCount = rawPath.getPathCount();
		List<ResFolder> path = new ArrayList<ResFolder>(pathCount);
		for(Object step : rawPath.getPath())
		{
			Object userObj = ((FolderTreeNode)step).getUserObject();
			path.add((ResFolder)userObj);
		}
		
		ResImagesToImport wrap = new ResImagesToImport(path, files);
		// Stored so the wizard's commitWizard can import later; a later call to processNext
		// replaces it.
		_wizard.pokeCommitPackage(wrap);
		
		return new VerifyImageItemsPage(path, files);
	}

	@Override
	public boolean isFinisher()
	{
		return false;
	}

	@Override
	public void showPage()
	{
	}

	@Override
	protected JComponent buildContent()
	{
		// The tree is built first with the wizard's initial path preselected; the divider starts
		// 220 pixels in.
		JSplitPane split = LAF.Area.split( true, buildContentTree( _wizard._initialPath ), buildContentFiles() );
		split.setDividerLocation( 220 );
		return split;
	}

	@Override
	protected boolean doesContentFloat()
	{
		return false;
	}

	/**
	 * Mirrors the destination directory into a tree, then walks initialPath one name at a time,
	 * matching child folder names case-insensitively. A name with no match gets a new node
	 * inserted as the first child, so the path always resolves. For example, initialPath [Maps,
	 * Cities] under a root whose only child is maps selects root, then maps, then a new Cities
	 * node. NewFolderAdapter wraps the result and adds the New Folder button and popup menu.
	 */
	private JComponent buildContentTree( List<String> initialPath )
	{
		FolderTreeNode root = _wizard.buildRootFolder();
		File resRoot = _wizard.defineDestination();
		
		populateStructureRecursor( resRoot, root );
		
		FolderTreeNode trav = root;
		// Holds one slot per name plus the root at index 0, filled in step with the walk.
		FolderTreeNode[] path = new FolderTreeNode[initialPath.size() + 1];
		path[0] = root;
		int pathIndex = 1;
		for( String folder : initialPath )
		{
			FolderTreeNode child = null;
			boolean found = false;
			int numChildren = trav.getChildCount();
			for( int i = 0; i < numChildren; i ++ )
			{
				child = (FolderTreeNode) trav.getChildAt( i );
				ResFolder rf = (ResFolder)child.getUserObject();
				if( folder.equalsIgnoreCase( rf.getName() ) )
				{
					found = true;
					trav = child;
					break;
				}
			}
			
			if( ! found )
			{
				// Folders read from disk are built with true; nodes made here and by
				// NewFolderAdapter use false.
				child = new FolderTreeNode( new ResFolder(  folder , false ) );
				trav.insert( child, 0 );
			}
				
			trav = child;
			path[pathIndex++] = child;
		}
		
		_treeStructure = LAF.Tree.iconOverrider( root );
		_treeStructure.setSelectionPath(new TreePath(path));

		NewFolderAdapter newFolderAdapter = new NewFolderAdapter(_treeStructure);
		return newFolderAdapter.wrapTree( "Select target Folder for items:" );
	}

	/**
	 * Depth-first: each subdirectory becomes a child node and is filled before its next sibling;
	 * only directories are added, never files.
	 */
	private void populateStructureRecursor( File parentFile, FolderTreeNode parentNode )
	{
		List<File> subDirs = FileLibrary.getDirectorySubdirectories( parentFile );
		if(subDirs.isEmpty()) return;
		
		for(File subDir : subDirs)
		{
			FolderTreeNode childNode = new FolderTreeNode(new ResFolder(subDir.getName(), true));
			parentNode.add(childNode);
			populateStructureRecursor(subDir, childNode);
		}
	}
	
	/**
	 * Shared behaviour of the two browse buttons: the label is "Add " plus the subclass name, and
	 * the chosen files go to includeFiles. A cancelled dialog (UserCancelledException) and a null
	 * result both leave the list unchanged.
	 */
	private abstract class BrowseAction extends AbstractAction
	{
		BrowseAction()
		{
			putValue(Action.NAME, "Add " + defineName());
		}
		
		protected abstract String defineName();
		
		protected abstract File[] obtainFiles(Component parent, String category) throws UserCancelledException;
		
		public final void actionPerformed(ActionEvent e)
		{
			try
			{
				// Both subclasses get the page's class name as the dialog category.
				File[] files = obtainFiles(_wizard, ChooseImageItemsPage.class.getName());
				if(null!=files)
					includeFiles(files);
			}
			catch(UserCancelledException cancel)
			{
			}
		}
	}
	
	private class BrowseFilesAction extends BrowseAction
	{
		private BrowseFilesAction() {
			super();
		}
		
		protected String defineName()
		{
			return "Files";
		}
		
		protected File[] obtainFiles( Component parent, String category ) throws UserCancelledException
		{
			return D20LF.Dlg.showFileMultiOpen( _wizard._dm, parent, category, null, "Select");
		}
	}
	
	private class BrowseDirsAction extends BrowseAction
	{
		private BrowseDirsAction() {
			super();
		}
		
		protected String defineName()
		{
			return "Directories";
		}
		
		protected File[] obtainFiles( Component parent, String category ) throws UserCancelledException
		{
			// Wraps the single chosen directory in a one-element array so it takes the same route
			// as a multi-file pick.
			return new File[]{ FileChooserFactory.showBasicOpenDirectoryChooser( _wizard._dm, parent, category, null) };
		}
	}
	
	private JComponent buildContentFiles()
	{
		// One column with any number of rows and 2 pixels between them, so each item fills a
		// full-width line.
		_areaFiles = LAF.Area.clear( new GridLayout( 0, 1, 0, 2 ) );
		_areaFiles.setBorder( D20LF.Brdr.padded( 2 ) );

		JScrollPane sPane = LAF.Area.sPane( LAF.Area.Hugging.top( _areaFiles ), 20, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER );
		sPane.setOpaque( true );
		// The drop handler sits on the scroll pane, so the whole list area accepts drops, not just
		// existing rows.
		sPane.setTransferHandler(new Dropper());

		JComponent areaTop = LAF.Area.clear(2,0);
		
		JButton buttonFile = LAF.Button.common(new BrowseFilesAction());
		JButton buttonDir = LAF.Button.common(new BrowseDirsAction());
		PanelFactory.matchSize( new JComponent[]{ buttonFile, buttonDir } );
		
		areaTop.add( buttonFile, BorderLayout.WEST );
		areaTop.add(LAF.Label.common( "Drag & drop file or directory items below:" ) );
		areaTop.add( buttonDir, BorderLayout.EAST );

		JComponent area = LAF.Area.clear( 0, 2);
		area.setBorder( D20LF.Brdr.padded( 2 ) );
		area.add( areaTop, BorderLayout.NORTH );
		area.add( sPane, BorderLayout.CENTER );
		
		return area;
	}
	
	/**
	 * One list row: a label with the absolute path and a small remove button. Equality and hash
	 * use the absolute path, so the HashSet in includeFiles drops exact repeats; ordering compares
	 * the same path ignoring case.
	 */
	private class ItemToImport
		extends JComponent
		implements Comparable<ItemToImport>
	{
		private final File _file;
		
		ItemToImport( File file )
		{
			_file = file;
			
			JLabel label = LAF.Label.left(file.getAbsolutePath());
			PanelFactory.fixWidth( label, 50 );
			
			setLayout(new BorderLayout());
			
			add( label, BorderLayout.CENTER );
			
			add( LAF.Button.miniX( new AbstractAction()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Removes the row from both the list and the panel, keeping them in step
					// without a full rebuild.
					_itemsToImport.remove( ItemToImport.this );
					_areaFiles.remove( ItemToImport.this );
					validateAndRepaint();
				}
			}), BorderLayout.EAST);
		}
		
        public boolean equals(Object o) {
        	String me = toString();
        	String you = ((ItemToImport)o).toString();
            return me.equals(you);
        }

		public int compareTo( ItemToImport o )
		{
			return _file.getAbsolutePath().compareToIgnoreCase( o._file.getAbsolutePath() );
		}

		@Override
		public int hashCode()
		{
			return toString().hashCode();
		}

		@Override
		public String toString()
		{
			return _file.getAbsolutePath();
		}
	}
	
	/**
	 * Merges new files into the current list and rebuilds the panel. Trace: 2 items are listed and
	 * 3 files are added, one with a bad extension and one repeating an existing path.
	 * naiveExpectedSize starts at 5 and drops to 4 for the bad extension. The HashSet leaves 3
	 * items, so afterSize 3 is below 4 and one item is reported as redundant.
	 */
	private void includeFiles(File[] files)
	{
		int beforeSize = _itemsToImport.size();
		// Upper bound on the final size if nothing were rejected or merged; the counted rejections
		// are taken off below, so the last message counts only duplicates and nested items.
		int naiveExpectedSize = beforeSize + files.length;

		// Remove duplicate files based on an exact match of the absolute path
		Set<ItemToImport> items = new HashSet<ItemToImport>();
		for(ItemToImport item : _itemsToImport)
			items.add(item);
		int invalidLocationCount = 0;
		int invalidExtensionCount = 0;
		String destinationPath = _wizard.defineDestination().getAbsolutePath();
		for(File file : files)
		{
			// Items under the category's destination directory are skipped; the check is a plain
			// string prefix test on absolute paths.
			if(file.getAbsolutePath().startsWith(destinationPath))
			{
				// Already inside the destination directory
				invalidLocationCount++;
			}
			else
			if(file.isDirectory() || ValidRESExtensionFilenameFilter.hasImageExtension(file))
				items.add(new ItemToImport(file));
			else
			{
				// Invalid extension
				invalidExtensionCount++;
			}
		}
		if(invalidLocationCount>0)
		{
			D20LF.Dlg.showInfo(_wizard, Integer.toString(invalidLocationCount) + " item(s) were ignored because they are already " + ImageProvider.Categories.describe(_wizard._category) + " resources.");
			naiveExpectedSize-=invalidLocationCount;
		}
		if(invalidExtensionCount>0)
		{
			D20LF.Dlg.showInfo(_wizard, Integer.toString(invalidExtensionCount) + " item(s) were ignored because they did not have a recognized image extension (" + ObjectLibrary.formatArray(ValidRESExtensionFilenameFilter.VALID_EXT, ", ") + ").");
			naiveExpectedSize-=invalidExtensionCount;
		}
		// The list is rebuilt from the set and sorted, so a directory comes before anything
		// beneath it: a path that is a prefix of another compares lower.
		_itemsToImport.clear();
		_itemsToImport.addAll(items);
		Collections.sort(_itemsToImport);
		lg.debug("Post dupe removal:\n" + ObjectLibrary.formatList(_itemsToImport, "\n"));
		
		// Remove sub items, if directories selected include all children (i.e. exclude directories wholly contained in one of the selected directories)
		for(int i=0;i<_itemsToImport.size();i++)
		{
			// Each remaining item removes later items whose path starts with this path plus a
			// separator. With /img/maps and /img/maps/a.png, the file goes, but /img/maps2 stays.
			String subPath = _itemsToImport.get(i).toString();
			lg.debug("Subpath: " + subPath);
			// only entries below subPath count, not siblings sharing its name as a prefix
			String subPrefix = subPath.endsWith(File.separator) ? subPath : subPath + File.separator;
			// j walks down from the end to i+1, so a removal only shifts entries already checked;
			// the outer loop rereads the size, so removed items are never used as a prefix.
			for(int j=_itemsToImport.size();j-->i+1;)
			{
				String path = _itemsToImport.get(j).toString();
				if(path.startsWith(subPrefix))
				{
					lg.debug("Culling: " + path);
					_itemsToImport.remove(j);
				}
			}
		}
		lg.debug("Post subpath removal:\n" + ObjectLibrary.formatList(_itemsToImport, "\n"));
		
		// The panel is cleared and refilled in sorted order so it matches _itemsToImport exactly.
		_areaFiles.removeAll();
		for(ItemToImport item : _itemsToImport)
			_areaFiles.add(item);
		validateAndRepaint();
		
		int afterSize = _itemsToImport.size();
		// Duplicates and nested items are the only drops not already counted, so the gap is
		// reported as redundant.
		if(afterSize < naiveExpectedSize)
			D20LF.Dlg.showInfo(_wizard, Integer.toString(naiveExpectedSize - afterSize) + " item(s) were redundant and were removed.");
	}
	
	/**
	 * Accepts any drag that offers a Java file list; dropped files go through includeFiles just
	 * like browsed ones.
	 */
	private class Dropper extends TransferHandler
	{
		@Override
		public boolean canImport( JComponent dest, DataFlavor[] flavors )
		{
			for(DataFlavor flavor : flavors)
			{
				if(flavor.isFlavorJavaFileListType())
					return true;
			}
			return false;
		}
		
        @SuppressWarnings("unchecked")
		public boolean importData(JComponent src, Transferable transferable) {
			DataFlavor[] flavors = transferable.getTransferDataFlavors();
			try
			{
				for(DataFlavor flavor : flavors)
				{
					// Only the first file-list flavor is read; any failure while reading the data
					// is logged and the drop is refused.
					if(flavor.isFlavorJavaFileListType())
					{
						List<File> data = (List<File>)transferable.getTransferData(flavor);
						lg.debug("Dropped: " + data);
						includeFiles(data.toArray(new File[data.size()]));
						return true;
					}
				}
				return false;
			}
			catch( Exception e )
			{
				lg.warn( "Failed to get transfer data", e );
				
				return false;
			}
        }
	}

}
