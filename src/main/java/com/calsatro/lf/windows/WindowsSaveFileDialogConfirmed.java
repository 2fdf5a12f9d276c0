/*
 * A save dialog that adds an approveSelection step, which acts only when the selected file already
 * exists.
 */
package com.calsatro.lf.windows;

import java.io.File;

public class WindowsSaveFileDialogConfirmed extends WindowsSaveFileDialog
{
	public WindowsSaveFileDialogConfirmed() throws Exception
	{
		this(null);
	}
	
	public WindowsSaveFileDialogConfirmed(File initialFile) throws Exception
	{
		super(initialFile);
	}
	
	public void approveSelection()
	{
		// Built from the _selectedFile field that the native code fills in.
		File file = getSelectedFile();
		if (file != null && file.exists())
			approveSelection();
	}
}
