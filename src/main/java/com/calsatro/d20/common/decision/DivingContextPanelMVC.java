/*
 * A panel whose single area shows either the default content with its console of buttons, or a
 * DiveInContext's view. diveIntoContext swaps the context in, building the panel's own view first
 * if needed, and focuses the context's chosen component. When the context finishes, it calls
 * surface, which swaps the default back and calls updateDefaultContent.
 */
package com.calsatro.d20.common.decision;

import com.sengent.jadvanced.mvc.AbstractMVC;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JComponent;

/**
 * A view with a default content and a console of buttons under it, which can dive into a context
 * (a DiveInContext) shown in their place until the context is done; the default content is then
 * brought up to date.
 */
public abstract class DivingContextPanelMVC extends AbstractMVC {

	private JComponent _area;
	private JComponent _areaDefault;
	private JComponent _console;
	/**
	 * Kept apart from _console so that a hideConsole call before the view exists still takes
	 * effect when buildContent_Initial runs.
	 */
	private boolean _consoleHidden = false;

	protected abstract JComponent buildDefaultContent();

	protected abstract JComponent[] buildConsoleComponents();

	/**
	 * Shows the state as it now is, after a context is done.
	 */
	protected abstract void updateDefaultContent();

	@Override
	protected JComponent buildContent_Initial() {
		_console = PanelFactory.newClearPanel(new FlowLayout(FlowLayout.CENTER, 2, 2));
		for (JComponent component : buildConsoleComponents())
			_console.add(component);
		_console.setVisible(!_consoleHidden);

		_areaDefault = PanelFactory.newClearPanel();
		_areaDefault.add(buildDefaultContent(), BorderLayout.CENTER);
		_areaDefault.add(_console, BorderLayout.SOUTH);

		_area = PanelFactory.newClearPanel();
		// _area always holds exactly one child, either _areaDefault or a context's view.
		show(_areaDefault);
		return _area;
	}

	/**
	 * No console, as for a view that may not be edited.
	 */
	public void hideConsole() {
		_consoleHidden = true;
		if (null != _console)
			_console.setVisible(false);
	}

	public boolean isConsoleHidden() {
		return _consoleHidden;
	}

	public void diveIntoContext(DiveInContext context) {
		// The view is built first so that _area exists for show.
		if (null == _area)
			buildView();
		context.assignPanel(this);
		show(context.buildContent());
		// Focus is requested only after show has put the context's content in place.
		if (null != context.accessFocusMonger())
			context.accessFocusMonger().requestFocusInWindow();
	}

	/**
	 * Back from a context to the default content.
	 */
	void surface() {
		// The default panel is kept, not rebuilt, and updateDefaultContent then brings what it
		// shows up to date.
		show(_areaDefault);
		updateDefaultContent();
	}

	private void show(JComponent content) {
		// Removing everything first keeps _area at a single child.
		_area.removeAll();
		_area.add(content, BorderLayout.CENTER);
		_area.revalidate();
		_area.repaint();
	}
}
