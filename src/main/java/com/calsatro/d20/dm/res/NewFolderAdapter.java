/*
 * Wraps a folder JTree with a header label and a row of actions, the first of which always creates
 * a subfolder. It also listens on the tree and offers the same actions as a popup menu. wrapTree
 * must run before a popup can appear, since it fills _console and _anchor. Creating a folder
 * prompts for a name and rejects illegal characters or a name that clashes with a sibling ignoring
 * case. It then adds a FolderTreeNode under the selected node in the tree model only and selects
 * it, keeping open branches expanded.
 */
package com.calsatro.d20.dm.res;

import com.calsatro.common.FileLibrary;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.sengent.common.control.exception.UserCancelledException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

final class NewFolderAdapter
	extends MouseAdapter
{
	private final JTree _tree;
	private JComponent _anchor;
	private Action[] _console;

	NewFolderAdapter( JTree tree )
	{
		_tree = tree;
		// Registered at construction, so the popup listener is active as soon as the adapter
		// exists.
		_tree.addMouseListener( this );
	}

	JComponent wrapTree(String text)
	{
		return wrapTree(text,new Action[0]);
	}
	
	JComponent wrapTree(String text, Action[] console)
	{
		// New Folder always sits at index 0, with the caller's actions copied after it in their
		// given order.
		_console = new Action[console.length+1];
		_console[0] = new NewFolderAction();
		System.arraycopy(console, 0, _console, 1, console.length);
		
		JComponent areaN = LAF.Area.clear();
		areaN.add( LAF.Label.left( text ), BorderLayout.CENTER );
		// A lone action gets a single button; several are laid out left to right with 2 pixel
		// gaps.
		if(_console.length==1)
			areaN.add(LAF.Button.common(_console[0]),BorderLayout.EAST);
		else
		{
			JComponent areaConsole = LAF.Area.clear(new FlowLayout(FlowLayout.LEFT, 2, 0));
			for(Action action : _console)
				areaConsole.add(LAF.Button.common(action));
			areaN.add(areaConsole,BorderLayout.EAST);
		}
		
		JComponent area = LAF.Area.clear( 0, 2 );
		area.add( areaN, BorderLayout.NORTH );
		area.add( LAF.Tree.sPane( _tree) );
		
		// Kept as the parent for error and prompt dialogs.
		_anchor = area;

		return area;
	}

	private class NewFolderAction extends AbstractAction
	{
		NewFolderAction()
		{
			super( "New Folder" );
		}

		public void actionPerformed( ActionEvent e )
		{
			addSubFolder();
		}
	}

	@Override
	public void mouseReleased( MouseEvent me )
	{
		if( !me.isPopupTrigger() )
			return;
		
		// Picks the nearest row, so clicking below the last row still targets a node. An already
		// selected row keeps any multi-selection, which addSubFolder then rejects.
		int row = _tree.getClosestRowForLocation( me.getX(), me.getY() );
		
		if( ! _tree.getSelectionModel().isRowSelected( row ) )
			_tree.setSelectionRow( row );
		
		JPopupMenu menu = D20LF.Mn.popup();
		for(Action action: _console)
			menu.add( D20LF.Mn.menuItem( action ) );
		menu.show( _tree, me.getX(), me.getY() );
	}

	/**
	 * Returns the existing sibling's own spelling when the names match ignoring case, for example
	 * "maps" against a new "Maps", and null when there is no clash.
	 */
	private String collides( String name, FolderTreeNode parent )
	{
		int num = parent.getChildCount();
		for( int i = 0; i < num; i++ )
		{
			TreeNode child = parent.getChildAt( i );
			if(child instanceof FolderTreeNode )
			{
				String otherName = ((FolderTreeNode)child).peekName();
				if( name.equalsIgnoreCase( otherName ) )
					return otherName;
			}
		}

		return null;
	}

	void addSubFolder()
	{
		// sanity checks
		TreePath path = _tree.getSelectionPath();
		// The selection must end on a folder node, and only one node may be selected.
		if( null == path || !(path.getLastPathComponent() instanceof FolderTreeNode) )
		{
			D20LF.Dlg.showError( _anchor, "Please select a Folder" );
			return;
		}
		int selectionCount = _tree.getSelectionCount();
		if( selectionCount > 1 )
		{
			D20LF.Dlg.showError( _anchor, "Please select a single Folder");
			return;
		}

		FolderTreeNode selected = (FolderTreeNode) path.getLastPathComponent();

		// gather and verify new folder name
		boolean acquired = false;
		// Kept between loop passes, so after a rejected name the prompt reopens with the previous
		// text.
		String newFolderName = "";
		while( !acquired )
			try
			{
				String parentName = ((ResFolder)selected.getUserObject()).getName();
				newFolderName = D20LF.Dlg
					.showPromptForText( _anchor, "New subfolder of " + parentName, newFolderName, 15 );
				newFolderName = newFolderName.trim();
				// An empty or blank name, or a cancelled prompt, ends the loop with acquired
				// false, so nothing is added.
				if( newFolderName.isEmpty() )
					break;

				char illegalFileCharacter = FileLibrary.hasIllegalFileCharacter( newFolderName );
				if( illegalFileCharacter != '\0' )
				{
					D20LF.Dlg.showError( _anchor, "The character '" + illegalFileCharacter + "' is not allowed." );
					continue;
				}

				String collision = collides( newFolderName, selected );
				if( null != collision )
				{
					D20LF.Dlg.showError( _anchor, "The folder " + collision + " already exists. Please choose a different name." );
					continue;
				}

				acquired = true;
			}
			catch( UserCancelledException uce )
			{
				break;
			}

		if( acquired )
		{
			// Reloading the node collapses its subtree, so the expanded paths are captured first
			// and restored afterwards.
			List<TreePath> expanded = LAF.Tree.findExpanded( _tree );
			
			// The node is added only to the tree; no directory is created on disk here.
			final FolderTreeNode child = new FolderTreeNode(new ResFolder(newFolderName, false));
			selected.add( child );
			(  (DefaultTreeModel) _tree.getModel()  ).reload( selected );
			
			LAF.Tree.restoreExpanded( _tree, expanded );
			
			// reinstate selection path, now with new path
			Object[] rawPath = path.getPath();
			// The new selection path is the old path with the new child appended, so the new
			// folder is selected and scrolled into view.
			Object[] newPath = new Object[rawPath.length + 1];
			System.arraycopy( rawPath, 0, newPath, 0, rawPath.length );
			newPath[rawPath.length] = child;
			TreePath path2 = new TreePath( newPath );
			_tree.setSelectionPath( path2 );
			_tree.scrollPathToVisible( path2 );
		}
	}
}
