package com.calsatro.lf.windows;

import com.calsatro.common.threading.SafeRunnable;
import com.calsatro.common.threading.SafeThread;
import com.calsatro.common.util.FileFilterForExtension;
import com.calsatro.d20.common.D20LF;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Important: In order to receive the file selection, the user must set a FilesSelectedAction in the showSaveDialog function.
 */
public class WindowsSaveFileDialog extends WindowsFileDialog implements HasChoosableFilter {
	public WindowsSaveFileDialog() throws Exception {
		this(null);
	}

	public WindowsSaveFileDialog(File initialFile) throws Exception {
		super(initialFile);
		// Filter indexes are one-based; 1 selects the first filter.
		_activeFilter = 1;
	}

	@Override
	public void addChoosableFileFilter(FileFilterForExtension aggregate) {
		_filters.add(aggregate);
	}

	/**
	 * @param index Starts at one
	 */
	public void setActiveFilter(int index) {
		// Out-of-range indexes, including 0, are ignored and the previous choice kept.
		if (index > 0 && index <= _filters.size())
			_activeFilter = index;
	}

	@Override
	public File getSelectedFile() {
		return new File(_selectedFile);
	}

	//public members are accessed by the native code
	public int _activeFilter;
	public String _selectedFile;
	public String _extension;

	/**
	 * Show the windows native file save dialog.
	 * @param blocking If true, this call will block until the dialog is closed.
	 * @return If blocking=false, this function will always return false. If blocking=true,
	 * true is returned if a file was selected.
	 */
	@Override
	protected boolean show(boolean blocking) {
		String initialDirectory = null, initialFileName = null;
		// Unlike the open dialog, no fallback filter is added, so an empty array can reach the
		// native call.
		FileFilterForExtension[] filters = (FileFilterForExtension[]) _filters.toArray(new FileFilterForExtension[0]);

		//extract initial filename and initial path
		if (_initialFile != null) {
			//extract the directory above this file if this is a file
			File parent = _initialFile;
			// A directory becomes the starting folder with no file name; a file gives its parent
			// folder plus its name as the suggested name.
			if (!_initialFile.isDirectory()) {
				parent = _initialFile.getParentFile();
				initialFileName = _initialFile.getName();
			}

			//extract the full pathname if there is a directory above
			if (parent != null) {
				try {
					initialDirectory = parent.getCanonicalPath();
				} catch (IOException ioe) {	//retrieving the canonical path failed
					initialDirectory = parent.getPath();
				}
			}
		}

		class ShowNativeDialogThread extends SafeThread {
			ShowNativeDialogThread(String initialDirectory, String initialFileName, FileFilterForExtension[] filter) {
				super("ShowNativeFileChooser");
				_initialDirectory = initialDirectory;
				_initialFileName = initialFileName;
				_filters = filter;
			}

			@Override
			protected void safeRun() {
				_result = show(_initialDirectory, _initialFileName, _filters);
				// The action is read when the dialog closes; blocking calls clear it, so they get
				// no callback.
				if (_result && _filesSelectedAction != null)
					D20LF.swingSafe(new SafeRunnable("FilesSelectedAction") {
						@Override
						public void safeRun() {
							// The single chosen file is wrapped in a one-element array to fit
							// FilesSelectedAction.
							_filesSelectedAction.filesSelected(new File[] {getSelectedFile()});
						}
					}, false);
			}

			public boolean accessResult() {
				return _result;
			}

			private final String _initialDirectory;
			private final String _initialFileName;
			private final FileFilterForExtension[] _filters;
			private boolean _result;
		}

		final ShowNativeDialogThread t = new ShowNativeDialogThread(initialDirectory, initialFileName, filters);
		// run() without start() executes on the caller's thread, so _result is set before it is
		// read.
		if (blocking) {
			//call directly from caller's thread
			t.run();
			return t.accessResult();
		} else {
			//spawn a thread
			t.start();
		}

		// Non-blocking calls always return false; the outcome arrives only through the action.
		return false;
	}

	public native boolean show(String initialDirectory, String initialFileName, FileFilterForExtension[] filters);
	
	public void setFileFilter(FileFilterForExtension filter)
	{
		// Replaces every earlier filter with this one.
		_filters.clear();
		_filters.add(filter);
		_activeFilter = 0;
	}
	
	public void showSaveDialog(Component parent, FilesSelectedAction action) 
	{
		setParent(parent);
		_filesSelectedAction = action;
		show(false);	//don't block
	}

	/**
	 * @return True if files were selected
	 */
	public boolean showSaveDialogBlocking(Component parent) 
	{
		setParent(parent);
		_filesSelectedAction = null;
		return show(true);	//block caller
	}

	/**
	 * Raw list; only the add methods fill it, which keeps the array cast in show valid.
	 */
	private final List _filters = new ArrayList(4);
}
