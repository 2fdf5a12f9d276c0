/*
 * Tree node for a ResFolder that uses the folder's own icon. Equality and hash follow the held
 * ResFolder, so two nodes for equal folders match.
 */
package com.calsatro.d20.dm.res;

import com.calsatro.d20.LAF;

final class FolderTreeNode
	extends LAF.Tree.IconOverrideTreeNode
{
	FolderTreeNode(ResFolder userObject)
	{
		super(userObject,userObject.peekIcon());
	}
	
	@Override
	public boolean equals(Object o)
	{
		if(o instanceof FolderTreeNode)
			return getUserObject().equals(((FolderTreeNode)o).getUserObject());
		return false;
	}
	
	public String peekName()
	{
		return ((ResFolder)getUserObject()).getName();
	}
	
	public int hashCode()
	{
		return getUserObject().hashCode();
	}
}
