/*
 * Callback the dialogs run with the chosen files once the native dialog reports a selection.
 */
package com.calsatro.lf.windows;

import java.io.File;

public interface FilesSelectedAction {
	public void filesSelected(File[] file);
}
