/*
 * Wizard for reorganizing a category's existing images on a ReorganizeImageItemsPage. inject
 * receives the resulting listing, and commit sends it for the category. Any failure during the
 * update is shown as an error dialog instead of being thrown.
 */
package com.calsatro.d20.dm.res;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.util.ImageProvider;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.laf.wizard.WizardPage;
import com.calsatro.res.server.RESEntity;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;

import java.util.Collection;

public final class ManageResImagesWizard
	extends AbstractImagesWizard
{
	private Collection<RESEntity> _listing;
	
	public ManageResImagesWizard( DM dm, String category )
	{
		super(dm,category);

		establishContent();
	}
	
	@Override
	protected WizardPage buildFirstPage()
	{
		return new ReorganizeImageItemsPage(this);
	}

	@Override
	protected String commitMsg()
	{
		return "Reorganizing images...";
	}
	
	/**
	 * Must be called before commit; commitWizard passes this listing as-is.
	 */
	void inject(Collection<RESEntity> listing)
	{
		_listing = listing;
	}

	@Override
	protected void commitWizard() throws UserVisibleException, UserCancelledException
	{
		try
		{
			_dm.accessRES().updateListing(_category,_listing);
		}
		catch( Exception e )
		{
			D20LF.Dlg.showError(this, "An unexpected exception has occurred. Please contact Support.", e);
		}
		// Runs whether or not the update succeeded, so the DM refreshes its resources either way.
		_dm.recognizeResourceRefresh();
	}

	@Override
	public String getTitle()
	{
		return "Manage " + ImageProvider.Categories.describe(_category) + " Images";
	}
}
