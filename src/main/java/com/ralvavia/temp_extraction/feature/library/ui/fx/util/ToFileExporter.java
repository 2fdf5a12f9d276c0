/*
 * Exports library objects through the shared library service, asking the user where to write them
 * with a JavaFX dialog owned by the given window. A list of several items is written into one
 * chosen directory; a single item is written to one chosen XML file.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.util;

import com.ralvavia.temp_extraction.plugin.feature.model.LibraryObject;
import com.ralvavia.temp_extraction.plugin.feature.service.library.CommonRulesLibrary;
import com.sengent.common.control.exception.UserVisibleException;

import java.io.File;
import java.util.List;

import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;
import javafx.stage.Window;

public class ToFileExporter<T extends LibraryObject>
{
	private Window anchor;
	private CommonRulesLibrary library;

	public ToFileExporter(Window anchor, CommonRulesLibrary library)
	{
		this.anchor = anchor;
		this.library = library;
	}

	public void runExport(List<T> toExport) throws UserVisibleException
	{
		// Only a size above one takes the directory route, so a list of exactly one item goes to
		// the single-file save dialog.
		if(toExport.size() > 1)
		{
			File dir = getDirectoryChooser();
			if(dir == null)
			{
				// A cancelled dialog returns null, and the export then ends without writing
				// anything.
				return;
			}
			for(T t : toExport)
			{
				this.library.exportToDirectory(t, dir);
			}
		}
		else
		{
			// An empty list also reaches this branch, and get(0) on an empty list throws
			// IndexOutOfBoundsException before any dialog opens.
			T t = toExport.get(0);
			File file = getFileChooser();
			if(file == null)
			{
				return;
			}
			this.library.exportToXML(t, file);
		}


	}

	private File getFileChooser()
	{
		FileChooser fileChooser = new FileChooser();
		// The save dialog starts in the root folder of the app's current campaign; the directory
		// chooser below sets no start folder.
		fileChooser.setInitialDirectory(this.library.getApp().accessCampaign().getRoot());
		fileChooser.setTitle("Set export file");
		fileChooser.getExtensionFilters().addAll(
			new FileChooser.ExtensionFilter("XML Files", "*.xml"), new FileChooser.ExtensionFilter("All Files", "*.*"));
		return fileChooser.showSaveDialog(anchor);

	}

	private File getDirectoryChooser()
	{
		DirectoryChooser chooser = new DirectoryChooser();
		chooser.setTitle("Choose folder");

		return chooser.showDialog(anchor);
	}
}
