/*
 * Base for the merge wizard's pages: content does not float, and showing a page does nothing
 * unless a page overrides it.
 */
package com.calsatro.d20.dm.creature.merge;

import com.calsatro.d20.laf.wizard.AbstractWizardPage;

abstract class AbstractCreatureMergeWizardPage extends AbstractWizardPage {

	@Override
	protected boolean doesContentFloat() {
		return false;
	}

	@Override
	public void showPage() {
	}

}
