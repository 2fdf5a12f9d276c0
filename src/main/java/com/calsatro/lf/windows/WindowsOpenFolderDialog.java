package com.calsatro.lf.windows;

import com.calsatro.common.threading.SafeRunnable;
import com.calsatro.common.threading.SafeThread;
import com.calsatro.d20.common.D20LF;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

/**
 * Important: In order to receive the file selection, the user must set a FilesSelectedAction in the showOpenDialog function.
 */
public class WindowsOpenFolderDialog extends WindowsFileDialog {
	/**
	 * @param initialDirectory A directory, or null.
	 * @throws Exception If initialization fails, probably in loading the native DLL
	 */
	public WindowsOpenFolderDialog(File initialDirectory) throws Exception {
		// A file passed here is reduced to its parent folder when the dialog is shown.
		super(initialDirectory);
	}

	@Override
	public File getSelectedFile() {
		return new File(_selectedFile);
	}

	//public members are accessed by the native code
	public String _selectedFile;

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
		String initialDirectory = null;

		//extract initial path
		if (_initialFile != null) {
			//extract the directory above this file if this is a file
			File parent = _initialFile;
			// A plain file contributes only its parent folder; its name is dropped.
			if (!_initialFile.isDirectory()) {
				parent = _initialFile.getParentFile();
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

		// Built on each call, so every show captures the current starting path.
		class ShowNativeDialogThread extends SafeThread {
			ShowNativeDialogThread(String initialDirectory) {
				super("ShowNativeFileChooser");
				_initialDirectory = initialDirectory;
			}

			@Override
			protected void safeRun() {
				_result = show(_initialDirectory);
				if (_result && _filesSelectedAction != null)
					D20LF.swingSafe(new SafeRunnable("FilesSelectedAction") {
						@Override
						public void safeRun() {
							// The single folder is wrapped in a one-element array to fit
							// FilesSelectedAction.
							_filesSelectedAction.filesSelected(new File[] {getSelectedFile()});
						}
					}, false);
			}

			public boolean accessResult() {
				return _result;
			}

			private final String _initialDirectory;
			private boolean _result;
		}

		final ShowNativeDialogThread t = new ShowNativeDialogThread(initialDirectory);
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

	public native boolean show(String initialDirectory);
}
