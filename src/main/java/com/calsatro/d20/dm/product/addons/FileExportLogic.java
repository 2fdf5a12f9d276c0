/*
 * Copies one category's list of source paths into a new subfolder, named after the category,
 * inside a chosen folder. An empty list does nothing. Otherwise the subfolder must be created
 * fresh, and each path is checked against the stop signal and then copied, whether it is a file or
 * a directory. Missing sources and copy errors surface as user-visible exceptions.
 */
package com.calsatro.d20.dm.product.addons;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.FileLibrary;
import com.calsatro.common.control.event.ProgressListener;
import com.calsatro.common.util.Stoppable;
import com.calsatro.d20.dm.DM;
import com.sengent.common.control.exception.UserVisibleException;

import java.io.File;
import java.util.List;

import org.apache.logging.log4j.Logger;

public class FileExportLogic {
	private final String _category;
	private final List<String> _paths;

	private static final Logger lg = LoggingManager.getLogger(FileExportLogic.class);

	public FileExportLogic(final String category,final List<String> paths) {
		_category = category;
		_paths = paths;
	}

	/**
	 * The source must exist. The destination path is prepared before copying, and any copy error
	 * is rethrown with both paths in the message.
	 */
	static void copy( File file, File toFile ) throws UserVisibleException {
		if( !file.exists() )
			throw new UserVisibleException("Failed to find source file: " + file.getAbsolutePath());

		try {
			FileLibrary.ensurePathExists( toFile );
			if( file.isFile() )
				FileLibrary.copyFile( file, toFile );
			else
				FileLibrary.copyDirectory(file, toFile, true);
			} catch( Exception e ) {
			throw new UserVisibleException("Failed to copy: " +
					file.getAbsolutePath() + " to: " + toFile.getAbsolutePath(), e );
		}
	}

	public void export(final DM dm,final File folder,final ProgressListener progress,final Stoppable stopper) throws UserVisibleException, Stoppable.DeathSignaledException {
		int num = _paths.size();

		if( 0 == num ) {
			lg.debug("Nothing to export for: " + _category);
			return;
		}

		File subfolder = new File( folder, _category );
		// File.mkdir returns false when the folder already exists or its parent is missing, so
		// exporting twice into the same folder fails here.
		if( ! subfolder.mkdir() )
			throw new UserVisibleException("Failed to create subfolder: " + subfolder.getName());

		for( String path : _paths ) {
			// The stop signal is checked before each copy, so items copied earlier stay on disk
			// when the export stops.
			stopper.throwIfDead();
			File original = new File( path );

			// Only the source's name is kept, so two sources with the same name map to the same
			// destination.
			String newPath = subfolder.getPath() + File.separator + original.getName();
			File destenation = new File( newPath );

			copy( original, destenation );
		}
	}
}
