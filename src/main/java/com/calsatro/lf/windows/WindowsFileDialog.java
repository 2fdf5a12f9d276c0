package com.calsatro.lf.windows;

import com.calsatro.common.systemextensions.JNIBinaryLoader;

import java.awt.Component;
import java.io.File;

import javax.swing.JDialog;

/**
 * Base for the native Windows dialogs; the native library is loaded once per JVM, and subclasses
 * implement show and hold the fields the native side writes.
 */
public abstract class WindowsFileDialog {
	public WindowsFileDialog(File initialFile) throws Exception {
		// Only the first successful construction loads the library; after a failure the next
		// construction tries again.
		if (!_initialized) {
			try {
				// Relative path, so it resolves against the working directory.
				File jniPropFile = new File("res/JNIBinaries.prp");
				if (!jniPropFile.isFile())
					throw new Exception("Failed to initialize native Windows File Dialog. Missing properties file: " + jniPropFile.getAbsolutePath());

				JNIBinaryLoader.loadJNIBinary(jniPropFile, "WinFileDialog");
				// nativeInit signals success by returning false; a true result throws below.
				_initialized = !nativeInit();
				if (!_initialized)
					throw new Exception("Failed to initialize native Windows File Dialog");
			} catch (Throwable t) {
				// Every failure, including the two thrown above, reaches the caller wrapped here
				// with the original as its cause.
				throw new Exception("Could not load or initialize native components for WindowsFileDialog", t);
			}
		}

		_initialFile = initialFile;
	}

	/**
	 * Shows the dialog in a thread
	 */
	public void showDialog(Component parent, String acceptButtonText, FilesSelectedAction action) {
		setParent(parent);
		_acceptLabel = acceptButtonText;
		_filesSelectedAction = action;
		show(false);	//false == don't block caller
	}

	/**
	 * @return True if a file/folder was selected
	 */
	public boolean showDialogBlocking(Component parent, String acceptButtonText) {
		setParent(parent);
		_acceptLabel = acceptButtonText;
		_filesSelectedAction = null;
		return show(true);	//block caller
	}

	public abstract File getSelectedFile();

	/**
	 * Should only be called by the show dialog methods
	 */
	protected abstract boolean show(boolean blocking);

	public void setAcceptLabel(String label) {
		_acceptLabel = label;
	}

	/** Returns the last error message, if any. */
	public String errorMessage() {
		return _errorMessage;
	}

	protected FilesSelectedAction _filesSelectedAction;

	//public members must map directly to a UI data member on the Windows side.
	public String _title;
	public String _acceptLabel;
	public Component _parent;

	private String _errorMessage;
	protected File _initialFile;
	private static boolean _initialized;

	/**
	 * Should be called before any native methods are called.
	 */
	public static native boolean nativeInit();

	protected void setParent(Component parent) {
		if (parent != null)
			_parent = getFrame(parent);
		else
			_parent = null;
	}

	/**
	 * Climbs the parent chain to the top-level container, stopping early at the first JDialog so a
	 * dialog, not the frame under it, becomes the owner. A JDialog passed in is returned itself.
	 */
	protected Component getFrame(Component c) {
		Component result = c;
		Component parent = c.getParent();
		while (parent != null && !(result instanceof JDialog)) {
			result = parent;
			parent = result.getParent();
		}

		return result;
	}

	public void setDialogTitle(String title) {
		_title = title;
	}

	public void setApproveButtonText(String buttonText) {
		_acceptLabel = buttonText;
	}
}
