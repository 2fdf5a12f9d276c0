/*
 * Base for the map wizard's pages: it keeps the owning wizard, builds each page's Swing content
 * once on first request, and calls activate on every request.
 */
package com.calsatro.d20.dm.console.mapwizard;

import com.calsatro.d20.laf.wizard.WizardPage;

import javax.swing.JComponent;

abstract class MapWizardPage implements WizardPage {

	protected final MapWizardWRP _wrp;

	private JComponent _content;

	MapWizardPage(MapWizardWRP wrp) {
		_wrp = wrp;

		_content = null;
	}

	public final JComponent peekContent() {
		if (null == _content)
			_content = buildContent();

		activate();

		return _content;
	}

	protected abstract JComponent buildContent();

	protected abstract void activate();

	public void showPage() {
	}
}
