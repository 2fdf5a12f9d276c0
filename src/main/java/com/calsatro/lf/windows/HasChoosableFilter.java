/*
 * Lets callers append extension filters to a dialog's filter list before showing it.
 */
package com.calsatro.lf.windows;

import com.calsatro.common.util.FileFilterForExtension;

public interface HasChoosableFilter {
	public void addChoosableFileFilter(FileFilterForExtension aggregate);
}
