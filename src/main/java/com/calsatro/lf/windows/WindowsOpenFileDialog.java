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
 * Important: In order to receive the file selection, the user must set a FilesSelectedAction in the showOpenDialog function.
 */
public class WindowsOpenFileDialog extends WindowsFileDialog implements HasChoosableFilter {
	public WindowsOpenFileDialog() throws Exception {
		this(null);
	}

	/**
	 * @param initialFile A file or directory, or null.
	 * @throws Exception If initialization fails, probably in loading the native DLL
	 */
	public WindowsOpenFileDialog(File initialFile) throws Exception {
		super(initialFile);
		// Empty, not null, so getSelectedFile and getSelectedFiles can be called before the dialog
		// has been shown.
		_selectedFiles = new String[0];
		// Filter indexes are one-based; 1 selects the first filter.
		_activeFilter = 1;
	}

	@Override
	public void addChoosableFileFilter(FileFilterForExtension aggregate) {
		_filters.add(aggregate);
	}

	public void setMultiSelectionEnabled(boolean enabled) {
		_allowMultiselect = enabled;
	}

	/**
	 * @param index Starts at one
	 */
	public void setActiveFilter(int index) {
		// Out-of-range indexes, including 0, are ignored and the previous choice kept.
		if (index > 0 && index <= _filters.size())
			_activeFilter = index;
	}

	/**
	 * @return Null if nothing was selected.
	 */
	public File[] getSelectedFiles() {
		// New File objects are built on each call; an empty selection yields null, never an empty
		// array.
		File[] result = null;
		if (_selectedFiles.length > 0) {
			result = new File[_selectedFiles.length];
			for (int i = 0; i < _selectedFiles.length; i++)
				result[i] = new File(_selectedFiles[i]);
		}

		return result;
	}

	/**
	 * @return null if nothing was selected.
	 */
	@Override
	public File getSelectedFile() {
		File result = null;
		if (_selectedFiles.length > 0)
			result = new File(_selectedFiles[0]);

		return result;
	}

	//public members are accessed by the native code
	public boolean _allowMultiselect;
	public int _activeFilter;
	public String[] _selectedFiles;

	public void showOpenDialog(Component parent, FilesSelectedAction action) {
		setParent(parent);
		_filesSelectedAction = action;
		show(false);	//don't block
	}

	/**
	 * @return True if files were selected
	 */
	public boolean showOpenDialogBlocking(Component parent) {
		setParent(parent);
		_filesSelectedAction = null;
		return show(true);	//block caller
	}

	@Override
	protected boolean show(boolean blocking) {
		String initialDirectory = null, initialFileName = null;

		FileFilterForExtension[] filter;
		// With no filters added, a single match-everything filter is passed so the native dialog
		// always gets at least one.
		if (_filters.size() > 0)
			filter = (FileFilterForExtension[]) _filters.toArray(new FileFilterForExtension[0]);
		else
			filter = new FileFilterForExtension[] {new FileFilterForExtension("*", "All Files")};

		//extract initial filename and initial path
		if (_initialFile != null) {
			//extract the directory above this file if this is a file
			File parent = _initialFile;
			// A directory becomes the starting folder with no file name; a file gives its parent
			// folder plus its name as the preselected name.
			if (!_initialFile.isDirectory()) {
				parent = _initialFile.getParentFile();
				initialFileName = _initialFile.getName();
			}

			//extract the full pathname if there is a directory above
			if (parent != null) {
				// getParentFile is null for a bare name, so then only the file name is passed.
				try {
					initialDirectory = parent.getCanonicalPath();
				} catch (IOException ioe) {	//retrieving the canonical path failed
					initialDirectory = parent.getPath();
				}
			}
		}

		// Built on each call, so every show captures the current filters and starting path.
		class ShowNativeDialogThread extends SafeThread {
			ShowNativeDialogThread(String initialDirectory, String initialFileName, FileFilterForExtension[] filter) {
				super("ShowNativeFileChooser");
				_initialDirectory = initialDirectory;
				_initialFileName = initialFileName;
				_filter = filter;
			}

			@Override
			protected void safeRun() {
				_result = show(_initialDirectory, _initialFileName, _filter);
				// The action is read when the dialog closes and handed to D20LF.swingSafe;
				// blocking calls clear it, so they get no callback.
				if (_result && _filesSelectedAction != null)
					D20LF.swingSafe(new SafeRunnable("FilesSelectedAction") {
						@Override
						public void safeRun() {
							_filesSelectedAction.filesSelected(getSelectedFiles());
						}
					}, false);
			}

			public boolean accessResult() {
				return _result;
			}

			private final String _initialDirectory;
			private final String _initialFileName;
			private final FileFilterForExtension[] _filter;
			private boolean _result;
		}

		final ShowNativeDialogThread t = new ShowNativeDialogThread(initialDirectory, initialFileName, filter);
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

	/**
	 * True means a selection was made, as the blocking methods report; the choice is read back
	 * from _selectedFiles.
	 */
	public native boolean show(String initialDirectory, String initialFileName, FileFilterForExtension[] filters);

	/**
	 * Raw list; only addChoosableFileFilter adds to it, which keeps the array cast in show valid.
	 */
	private final List _filters = new ArrayList(4);
}
