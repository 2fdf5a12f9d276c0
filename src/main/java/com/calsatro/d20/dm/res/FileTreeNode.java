/*
 * Tree node shown with the standard file icon for any object.
 */
package com.calsatro.d20.dm.res;

import com.calsatro.d20.LAF;

class FileTreeNode
	extends LAF.Tree.IconOverrideTreeNode
{
	FileTreeNode(Object userObject)
	{
		super(userObject,LAF.Icons.loadFile());
	}
}
