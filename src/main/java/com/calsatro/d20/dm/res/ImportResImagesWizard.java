/*
 * Wizard that imports image files into one category's resource directory. Its first page collects
 * the items and a target folder, then passes a ResImagesToImport back through pokeCommitPackage.
 * commitWizard and peekDestination both read that package, so they need the page's processNext to
 * have run first. The destination is the campaign's RES directory joined with the category name.
 */
package com.calsatro.d20.dm.res;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.FileLibrary;
import com.calsatro.d20.common.util.ImageProvider;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.laf.wizard.WizardPage;
import com.calsatro.res.ValidRESExtensionFilenameFilter;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.logging.log4j.Logger;

public final class ImportResImagesWizard
	extends AbstractImagesWizard
{
	private static final Logger lg = LoggingManager.getLogger(ImportResImagesWizard.class);
	final List<String> _initialPath;
	private ResImagesToImport _commitPackage;
	
	public ImportResImagesWizard( DM dm, String category )
	{
		// An empty initial path leaves the root folder selected on the first page.
		this(dm,category,new LinkedList<String>());
	}
	
	public ImportResImagesWizard( DM dm, String category, List<String> initialPath )
	{
		super(dm,category);

		_initialPath = initialPath;

		// Called after _initialPath is set, because building the first page's tree reads it.
		establishContent();
	}
	
	void pokeCommitPackage(ResImagesToImport toImport)
	{
		_commitPackage = toImport;
	}
	
	File defineDestination()
	{
		// The category name is used directly as the subdirectory name under RES.
		return new File(_dm.accessCampaignConcrete().getRES().getAbsolutePath(), _category);
	}
	
	@Override
	protected WizardPage buildFirstPage()
	{
		return new ChooseImageItemsPage(this);
	}

	@Override
	protected String commitMsg()
	{
		return "Importing images...";
	}

	@Override
	protected void commitWizard() throws UserVisibleException, UserCancelledException
	{
		// The package was set by the first page's processNext; importing is done entirely by it.
		_commitPackage.importImages(this);
	}

	@Override
	public String getTitle()
	{
		return "Import " + ImageProvider.Categories.describe(_category) + " Images";
	}

	static List<File> getDirectoryContent(File dir)
	{
		// Image-extension files come first, followed by every subdirectory.
		List<File> files = new ArrayList<File>(FileLibrary.getDirectoryContent(dir, false, new ValidRESExtensionFilenameFilter()));
		files.addAll(FileLibrary.getDirectorySubdirectories(dir));
		return files;
	}
	
	public String peekDestination()
	{
		return _commitPackage.peekDestination();
	}
}
