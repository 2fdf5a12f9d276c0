/*
 * Modal, resizable wizard for importing files of one category. It holds the DM, root path,
 * category and accepted extensions, which its FileChooserWizardPage reads. It also holds the set
 * of absolute paths that the page fills when the user presses Next. The title and commit message
 * come from the category; for example, "Maps" gives "Maps import" and "Importing Maps".
 */
package com.calsatro.d20.dm.product.addons;

import com.calsatro.d20.dm.DM;
import com.calsatro.d20.laf.wizard.WizardPage;
import com.calsatro.d20.laf.wizard.WizardWRP;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.Dimension;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FileProductImportWizard extends WizardWRP {
	
	private final DM dm;
	private final List initialPath;
    private final String rootPath;
    /**
     * Returned directly by getPathsToImport, so the page adds to this same set. Being a set, it
     * keeps each path once.
     */
    private Set<String> pathsToImport = new HashSet<String>();
	private String category;
	private String[] validExtensions;
	
	public FileProductImportWizard( final DM dm, final String rootPath, final List initialPath, final String category, final String[] validExtensions ) {
		this.dm = dm;
		this.initialPath = initialPath;
		this.rootPath = rootPath;
		this.category = category;
		this.validExtensions = validExtensions;
		
		setPreferredSize(new Dimension(600,500));
		setResizable( true );
		setModal(true);			
		
		// The page stores this wizard and reads the extensions and DM from it only when the user
		// browses or drops files.
		addPage(buildFirstPage());
	}
	

	public String[] getValidExtensions() {
		return validExtensions;
	}


	public void setValidExtensions(String[] validExtensions) {
		this.validExtensions = validExtensions;
	}


	@Override
	protected WizardPage buildFirstPage() {
		return new FileChooserWizardPage(this);
	}

	

	@Override
	protected String commitMsg() {
		return "Importing " + category;
	}

	@Override
	protected void commitWizard() throws UserVisibleException, UserCancelledException {
		
	}
	
	@Override
	public String getTitle() {
		return category + " import";
	}

	public String peekDestination() {
		return rootPath;
	}
	
	public Set<String> getPathsToImport() {
		return pathsToImport;
	}

	public DM peekDM() {
		return dm;
	}

}
