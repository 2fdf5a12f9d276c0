/*
 * Subclasses supply buildContent_Initial. buildView calls it and caches the result, so getView and
 * isViewValid report on the latest build.
 */
package com.sengent.jadvanced.mvc;

import javax.swing.JComponent;

/**
 * A controller that builds its own view. The view exists once buildView has run; each call to
 * buildView builds a fresh one and keeps it as the current view.
 */
public abstract class AbstractMVC {
	private JComponent _view;

	protected abstract JComponent buildContent_Initial();

	public JComponent buildView() {
		// Rebuilding replaces the cached view. The old one is not removed from any parent here.
		_view = buildContent_Initial();
		return _view;
	}

	/**
	 * Null until buildView has run.
	 */
	public JComponent getView() {
		return _view;
	}

	public boolean isViewValid() {
		return _view != null;
	}
}
