/*
 * Shows a file or directory chooser and returns the chosen files, throwing UserCancelledException
 * when the user backs out. show uses the native Windows dialog on Windows when the
 * nativeFileChooser preference is on, and otherwise a Swing JFileChooser. Both open in the
 * directory remembered under a path-memory key. On success, results pass through recordPath, which
 * stores the chosen location back under that key. The showJava overloads only fill in defaults
 * (files only, no extension) before calling the full version. In save mode the extension is added
 * to the suggested name before showing and to each result afterwards.
 */
package com.calsatro.d20.common.lf;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.systemextensions.ExtensionFactory;
import com.calsatro.common.util.FileFilterForExtension;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.lf.windows.HasChoosableFilter;
import com.calsatro.lf.windows.WindowsFileDialog;
import com.calsatro.lf.windows.WindowsOpenFileDialog;
import com.calsatro.lf.windows.WindowsSaveFileDialog;
import com.sengent.common.control.exception.UserCancelledException;

import java.awt.Component;
import java.io.File;
import java.io.FileFilter;
import java.io.FilenameFilter;

import javax.swing.JFileChooser;

public class FileChooserFactory {

	public static File[] show(AbstractApp app, Component source,
			String suggestedFilename, String extension,
			String initialPathKey, String approveButtonText, boolean isOpenMode, boolean multiFile,
			FileFilterForExtension filter
			) throws UserCancelledException {
		// With no source component, the dialog is parented to the application's tabletop.
		if( source==null )
			source = Rules.getInstance().getAbstractApp().accessTabletop();
		
		String initialPath = app.accessPathMemory().getPath(initialPathKey);
		
		// For example, "party" with extension "xml" becomes "party.xml".
		if(null!=suggestedFilename)
			suggestedFilename+='.'+extension;
		
		File[] files;
		
		final boolean win = ExtensionFactory.isWindows();
		if( win && app.accessPreferences().accessBoolean("nativeFileChooser"))
			files = showWin(app, source, initialPathKey, approveButtonText, isOpenMode, initialPath, suggestedFilename, multiFile, filter);
		else
			files = showJava(app, source, initialPathKey, approveButtonText, isOpenMode, initialPath, suggestedFilename, multiFile, filter, JFileChooser.FILES_ONLY, extension);
		
		// Save results get the extension even when the user typed a name without it; open results
		// are returned as chosen. The loop runs from the last index down to 0.
		if(!isOpenMode && null!=extension)
			for(int i=files.length;i-->0;)
				files[i] = addExtension(files[i], extension);
		
		return files;
	}
	
	public static File showBasicOpenChooser(Component source, FileFilterForExtension filter) throws UserCancelledException {
		// Passing no app means there is no initial directory and no path is remembered afterwards.
		File[] files = showJava(null, source, null, "Open", true, null, null, false, filter);
		return files[0];
	}

	public static File showBasicOpenDirectoryChooser(Component source, FileFilterForExtension filter) throws UserCancelledException {
		return showBasicOpenDirectoryChooser(null, source, null, filter);
	}
	
	public static File showBasicOpenDirectoryChooser(AbstractApp app, Component source, String initialPathKey, FileFilterForExtension filter) throws UserCancelledException {
		// Without an app there is no path memory to read, so the chooser opens in its default
		// directory.
		String initialPath = null!=app ? app.accessPathMemory().getPath(initialPathKey) : null;
		File[] files = showJava(app, source, initialPathKey, "Choose Directory", true, initialPath, null, false, filter, JFileChooser.DIRECTORIES_ONLY);
		return files[0];
	}
	
	private static File[] showJava(AbstractApp app, Component source,
			String initialPathKey, String approveButtonText, boolean isOpenMode,
			String initialPath, String suggestedFilename, boolean multiFile, FileFilterForExtension filter
			) throws UserCancelledException {
		return showJava(app, source, initialPathKey, approveButtonText, isOpenMode, initialPath, suggestedFilename, multiFile, filter, JFileChooser.FILES_ONLY );
	}

	private static File[] showJava(AbstractApp app, Component source,
			String initialPathKey, String approveButtonText, boolean isOpenMode,
			String initialPath, String suggestedFilename, boolean multiFile,
			FileFilterForExtension filter,
			int fileSelectionMode)
			throws UserCancelledException {
		return showJava(app, source, initialPathKey, approveButtonText, isOpenMode, initialPath, suggestedFilename, multiFile, filter, fileSelectionMode, null);
	}

	private static File[] showJava(AbstractApp app, Component source,
			String initialPathKey, String approveButtonText, boolean isOpenMode,
			String initialPath, String suggestedFilename, boolean multiFile,
			FileFilterForExtension filter,
			int fileSelectionMode, String extension)
			throws UserCancelledException {
		
		// A null initialPath gives the chooser's default directory.
		final JFileChooser chooser = initialPath!=null ? new JFileChooser(initialPath) : new JFileChooser();
		
		if(suggestedFilename!=null)
			chooser.setSelectedFile(new File(initialPath, suggestedFilename));
		
		if( approveButtonText!=null )
			chooser.setApproveButtonText(approveButtonText);
		
		// Multi-selection is offered only when opening; save always yields one file.
		if( isOpenMode && multiFile )
			chooser.setMultiSelectionEnabled(true);
		
		if(null!=filter)
			chooser.setFileFilter(filter);
		
		chooser.setFileSelectionMode(fileSelectionMode);
		
		int result = isOpenMode ? chooser.showOpenDialog(source) : chooser.showSaveDialog(source);
		if( result == JFileChooser.APPROVE_OPTION ){
			File[] files = isOpenMode && multiFile
				? chooser.getSelectedFiles() : new File[]{chooser.getSelectedFile()};
				
			// Declining the overwrite reopens the chooser. Only save mode gets here and save mode
			// is always FILES_ONLY. The file checked is the one that will be written.
			final File target = !isOpenMode && null!=extension ? addExtension(files[0], extension) : files[0];
			if( !isOpenMode && target.exists() ) {
				if( !D20LF.Dlg.showConfirmation(
					source,
					target.getName() + " already exists.  Do you want to replace it?")
				)
					return showJava(app, source, initialPathKey, approveButtonText, isOpenMode, initialPath, suggestedFilename, multiFile, filter, JFileChooser.FILES_ONLY, extension);
			}
			
			// Directory mode records the chosen directory itself; file mode records its parent.
			return recordPath(app, initialPathKey, files, fileSelectionMode==JFileChooser.DIRECTORIES_ONLY);
		}
		
		// Reached on both cancel and a dialog error result.
		throw new UserCancelledException("File Chooser Cancelled");
	}

	/**
	 * Adapts a FileFilter to the FilenameFilter interface by joining the directory and name into a
	 * File.
	 */
	private static class FilenameFilterWrapper implements FilenameFilter {
		private final FileFilter _filter;
		public FilenameFilterWrapper(FileFilter filter) {
			_filter=filter;
		}

		@Override
		public boolean accept(File dir, String name) {
			return _filter.accept(new File(dir, name));
		}
	}
	
	private static File[] showWin(AbstractApp app, Component source,
			String initialPathKey, String approveButtonText, boolean isOpenMode,String initialPath,
			String suggestedFilename, boolean multiFile, FileFilterForExtension filter
			) throws UserCancelledException {
		// The native dialog takes a single initial file, so the suggested name is joined onto the
		// remembered directory, for example dir + separator + "party.xml".
		if(null!=initialPath&&null!=suggestedFilename)
			initialPath += File.separator + suggestedFilename;
		
		WindowsFileDialog dlg = null;
		try{
			File initialFile = initialPath != null ? new File(initialPath) : null;
			dlg = isOpenMode ?
				new WindowsOpenFileDialog(initialFile)
				: new WindowsSaveFileDialog(initialFile);
			
			if( isOpenMode && multiFile )
				((WindowsOpenFileDialog) dlg).setMultiSelectionEnabled(true);
			
			// An "All" filter for *.* is added next to the given one, so every file can still be
			// listed.
			if(null!=filter){
				((HasChoosableFilter)dlg).addChoosableFileFilter(filter);
				((HasChoosableFilter)dlg).addChoosableFileFilter(new FileFilterForExtension("*.*", "All"));
			}
		}catch(Exception e){
			// If the dialog could not be constructed, dlg stays null, and the call ends in
			// UserCancelledException after the error is shown.
			LoggingManager.severe(WindowsFileDialog.class, "Failed to initialize Native File Chooser", e);
			D20LF.Dlg.showError(source, "Failed to initialize Native File Chooser.\nPlease disable this option via: \n    Options -> General -> Native File Chooser");
		}
			
		// A false result from the dialog is treated as cancellation.
		if(null!=dlg && dlg.showDialogBlocking(source, approveButtonText)){
			File[] files = isOpenMode ?
				((WindowsOpenFileDialog) dlg).getSelectedFiles() : 
				new File[]{dlg.getSelectedFile()};
			// Native results never use directory mode, so the parent directory is recorded.
			return recordPath(app, initialPathKey, files, false);
		}
		
		throw new UserCancelledException("File Chooser Cancelled");
	}

	private static File[] recordPath(AbstractApp app, String initialPathKey, File[] files, boolean isDirectoryOnly) {
		// Recording is best-effort: any failure, such as a file with no parent, is logged as a
		// warning and the files are still returned. For example, /games/a/party.xml records
		// /games/a.
		if( null!=app )
			try{
				final File file = isDirectoryOnly ? files[0] : files[0].getParentFile();
				app.accessPathMemory().setPath(initialPathKey, file.getPath());
			}catch(Exception e){
				LoggingManager.warn(FileChooserFactory.class, "Failed to record path for: "+initialPathKey+" path: "+files[0], e);
			}
		else
			LoggingManager.debug(FileChooserFactory.class, "Not recording path because app==null");
		
		return files;
	}

	private static File addExtension(File selectedfile, String extension) {
		final String path = selectedfile.getPath();
		
		// Dots are stripped and the check ignores case. With ".xml", "save.XML" is returned
		// unchanged and "save" becomes "save.xml".
		extension = extension.replace(".", "").trim();
		final boolean hasExtension = path.toLowerCase().endsWith(extension.toLowerCase());
		
		if(hasExtension)
			return selectedfile;
		
		String filename = path+"."+extension;
		return new File(filename);
	}
}
