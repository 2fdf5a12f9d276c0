/*
 * Lets the user collect image files and directories to import, either through two browse buttons
 * or by dropping them onto the list area. Every source goes through includeFiles, which drops
 * files without an accepted extension (directories are exempt), merges the rest with the current
 * list, removes duplicate paths, sorts the list, culls entries that sit inside another listed
 * directory, and rebuilds the list panel. Each row's remove button takes the item out of both the
 * list and the panel. On Next, the absolute path of each item is added to the wizard's shared path
 * set.
 */
package com.calsatro.d20.dm.product.addons;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.ObjectLibrary;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.FileChooserFactory;
import com.calsatro.d20.common.util.ImageProvider;
import com.calsatro.d20.laf.wizard.AbstractWizardPage;
import com.calsatro.d20.laf.wizard.WizardPage;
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
import javax.swing.TransferHandler;

import org.apache.logging.log4j.Logger;

public class FileChooserWizardPage extends AbstractWizardPage {
	/**
	 * Supplies the accepted extensions, the DM used for the choosers, and the path set that
	 * processNext fills.
	 */
	private final FileProductImportWizard _wizard;
	
	FileChooserWizardPage(final FileProductImportWizard wizard) {
		_wizard = wizard;
		_itemsToImport = new ArrayList<ItemToImport>();
	}

	@Override
	public WizardPage processNext() throws UserVisibleException {
		// An empty list stops the wizard here with a message, so nothing is added to the path set.
		if( _itemsToImport.isEmpty() )
			throw new UserVisibleException("Please add at least one item (image file or directory).");
		
		for( ItemToImport item : _itemsToImport ) {
			// The target is a set, so a path already added by an earlier Next is kept only once.
			_wizard.getPathsToImport().add(item._file.getAbsolutePath());
		}

		return this;
	}

	@Override
	public boolean isFinisher() {
		return false;
	}

	@Override
	public void showPage() {
		
	}

	@Override
	protected JComponent buildContent() {
		return buildContentFiles();
	}
	
	@Override
	protected boolean doesContentFloat() {
		return false;
	}

	/**
	 * Template for the two buttons: subclasses supply the label and the chooser. The chooser is
	 * opened over the wizard and keyed by this class name for its starting path, and its result
	 * goes to includeFiles.
	 */
	private abstract class BrowseAction extends AbstractAction {
		BrowseAction() {
			// defineName runs from the superclass constructor, before subclass fields exist, so
			// overrides must return a constant.
			putValue(Action.NAME, "Add " + defineName() );
		}
		
		protected abstract String defineName();
		
		protected abstract File[] obtainFiles( final Component source, final  String initialPathKey ) throws UserCancelledException;
		
		@Override public final void actionPerformed( ActionEvent e ) {
			try {
				File[] files = obtainFiles( _wizard, FileChooserWizardPage.class.getName() );
				
				// A null result or a cancelled chooser leaves the list unchanged.
				if( null != files )
					includeFiles(files);
			} catch( UserCancelledException e1 ) {
				// nop
			}
		}
	}
	
	private class BrowseFilesAction extends BrowseAction {
		private BrowseFilesAction() {
			//nop
		}
		
		@Override
		protected String defineName() {
			return "Files";
		}
		
		@Override
		protected File[] obtainFiles( final Component source, final  String initialPathKey ) throws UserCancelledException {
			return D20LF.Dlg.showFileMultiOpen(_wizard.peekDM(), source, initialPathKey, null, "Select");
		}
	}
	
	private class BrowseDirsAction extends BrowseAction {
		private BrowseDirsAction() {
			//nop
		}
		
		@Override
		protected String defineName() {
			return "Directories";
		}
		
		@Override
		protected File[] obtainFiles( final Component source, final  String initialPathKey ) throws UserCancelledException {
			return new File[]{FileChooserFactory.showBasicOpenDirectoryChooser(_wizard.peekDM(), source, initialPathKey, null)};
		}
	}
	
	private JComponent _areaFiles;
	
	private JComponent buildContentFiles() {	
		// Zero rows and one column stack the items vertically, one per row, with a 2-pixel gap.
		_areaFiles = LAF.Area.clear( new GridLayout(0, 1, 0, 2) );
		_areaFiles.setBorder( D20LF.Brdr.padded(2) );

		JScrollPane sPane = LAF.Area.sPane(LAF.Area.Hugging.top( _areaFiles ) , 20, 31 );
		sPane.setOpaque(true);
		// The drop handler is on the scroll pane, so files can be dropped anywhere in the list
		// area.
		sPane.setTransferHandler( new Dropper() );

		JComponent areaTop = LAF.Area.clear(2, 0);
		JButton buttonFile = LAF.Button.common(new BrowseFilesAction() );
		JButton buttonDir = LAF.Button.common( new BrowseDirsAction() );
		// Gives both buttons the same size.
		PanelFactory.matchSize(new JComponent[]{buttonFile, buttonDir});
		areaTop.add(buttonFile, BorderLayout.WEST);
		areaTop.add( LAF.Label.common("Drag & drop file or directory items below:") );
		areaTop.add(buttonDir, BorderLayout.EAST);
		
		JComponent form = LAF.Area.clear(0, 2);
		form.setBorder( D20LF.Brdr.padded(2) );

		form.add(areaTop, BorderLayout.NORTH);
		form.add(sPane, BorderLayout.CENTER);
		
		return form;
	}
	
	/**
	 * One removable row in the list. Equality and hash use the absolute path, so the HashSet in
	 * includeFiles collapses repeats. Sorting compares the paths case-insensitively.
	 */
	private class ItemToImport extends JComponent implements Comparable<ItemToImport> {
		private final File _file;
		ItemToImport( final File file ) {
			_file = file;
			
			JLabel label = LAF.Label.left( file.getAbsolutePath() );
			PanelFactory.fixWidth(label, 50);
			
			setLayout(new BorderLayout());
			add(label, BorderLayout.CENTER);
			add(LAF.Button.miniX(new AbstractAction() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					// The item must leave both the model list and the panel. Otherwise Next would
					// still import a row that is no longer shown.
					_itemsToImport.remove(ItemToImport.this);
					_areaFiles.remove(ItemToImport.this);
					validateAndRepaint();
				}
			}), BorderLayout.EAST);
		}
		
		@Override
		public boolean equals( final Object o ) {
			String me = toString();
			String you = ((ItemToImport)o).toString();
			
			return me.equals(you);
		}

		@Override
		public int compareTo(final ItemToImport o) {
			return _file.getAbsolutePath().compareToIgnoreCase(o._file.getAbsolutePath());
		}
		
		@Override
		public int hashCode() {
			return toString().hashCode();
		}
		
		@Override
		public String toString() {
			return _file.getAbsolutePath();
		}
	}
	
	private static final Logger lg = LoggingManager.getLogger(FileChooserWizardPage.class);
	private List<ItemToImport> _itemsToImport;
	
	private void includeFiles(final File[] files ) {
		int beforeSize = _itemsToImport.size();
		// This is the count expected if every file were new and valid. Ignored files are
		// subtracted later, so any shortfall is due to duplicates or nesting. Example: 3 listed
		// plus 4 dropped gives 7. One bad extension makes 6, and a final count of 5 reports 1
		// redundant item.
		int naiveExpectedSize = beforeSize + files.length;
		
		// Seeded with the current items so that a dropped path already in the list collapses into
		// it.
		Set<ItemToImport> items = new HashSet<ItemToImport>();
		
		for( ItemToImport item : _itemsToImport ) {
			items.add(item);
		}
		
		int invalidLocationCount = 0;
		int invalidExtensionCount = 0;
		
		_wizard.peekDestination();
		
		for( File file : files ) {
			
			boolean ext = false;
			
			// This is a case-sensitive suffix test that passes if any extension ends the name. For
			// example, ".png" accepts "map.png" but not "MAP.PNG".
			for(String s : _wizard.getValidExtensions()) {
				if(file.getName().endsWith(s))
					ext = true;
			}
							
			// Directories are accepted whatever their name.
			if(!file.isDirectory() && !ext) {
				invalidExtensionCount++;	
			} else {
				items.add(new ItemToImport(file));
			}
		}
		
		if(invalidLocationCount > 0) {
			D20LF.Dlg.showInfo(_wizard, Integer.toString(invalidLocationCount) + " item(s) were ignored because they are already " + ImageProvider.Categories.describe("addons ") + " resources.");
			naiveExpectedSize -= invalidLocationCount;
		}
		
		if(invalidExtensionCount > 0) {
			D20LF.Dlg.showInfo(_wizard, Integer.toString(invalidExtensionCount) + " item(s) were ignored because they did not have a recognized image extension (" + ObjectLibrary.formatArray(_wizard.getValidExtensions(), ", ") +  ").");
			naiveExpectedSize -= invalidExtensionCount;
		}
		
		_itemsToImport.clear();
		_itemsToImport.addAll(items);
		// Sorting places a directory before any path that begins with it, which is what the
		// culling loop relies on.
		Collections.sort(_itemsToImport);
		
		lg.debug("Post dupe removal:\n" + ObjectLibrary.formatList(_itemsToImport, "\n") );
		
		// drop entries that lie inside an earlier (parent) entry
		for( int i=0; i<_itemsToImport.size(); i++ ) {
			String subPath = _itemsToImport.get(i).toString();
			// The trailing separator keeps "/maps" from culling "/mapsets" while still culling
			// "/maps/x.png".
			String prefix = subPath.endsWith(File.separator) ? subPath : subPath + File.separator;
			
			lg.debug("Subpath: " + subPath);
			
			// j runs from size-1 down to i+1, because the test decrements after comparing.
			// Removing from the end backwards leaves the indices still to be visited unshifted.
			for( int j=_itemsToImport.size(); j-->i+1; ) {
				String path = _itemsToImport.get(j).toString();
				
				if( path.startsWith(prefix) ) {
					lg.debug("Culling: " + path);
					_itemsToImport.remove(j);
				}
			}
		}
		lg.debug("Post subpath removal:\n" + ObjectLibrary.formatList(_itemsToImport, "\n") );
		
		// The panel is rebuilt from scratch so that its rows follow the new sorted order.
		_areaFiles.removeAll();
		for( ItemToImport item : _itemsToImport )
			_areaFiles.add(item);
		validateAndRepaint();
		
		int afterSize = _itemsToImport.size();
		if( afterSize < naiveExpectedSize )
			D20LF.Dlg.showInfo(_wizard, Integer.toString(naiveExpectedSize-afterSize) + " item(s) were redundant and were removed.");

	}
	
	/**
	 * Accepts only drops that offer a Java file list. importData takes the first such flavor,
	 * passes its files to includeFiles and reports success. Any failure is logged and the drop is
	 * reported as not imported.
	 */
	private class Dropper extends TransferHandler {
		
		@Override
		public boolean canImport( final JComponent dest, final DataFlavor[] flavors) {
			for( DataFlavor flavor : flavors )
				if( flavor.isFlavorJavaFileListType() )
					return true;
			
			return false;
		}
		
		@Override
		public boolean importData( final JComponent src, final Transferable transferable ) {
			DataFlavor[] flavors = transferable.getTransferDataFlavors();
			try {
				for( DataFlavor flavor : flavors ) {
					if( flavor.isFlavorJavaFileListType() ) {
						@SuppressWarnings("unchecked")
						List<File> data = (List<File>) transferable.getTransferData(flavor);
						
						lg.debug("Dropped: " + data );
						
						includeFiles( data.toArray(new File[data.size()]) );
						return true;
					}
				}
			} catch( Exception e ) {
				lg.warn("Failed to get transfer data", e);
			}

			return false;
		}
	}

}
