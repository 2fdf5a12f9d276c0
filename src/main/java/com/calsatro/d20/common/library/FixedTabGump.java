/*
 * Each console's view becomes one tab, built in buildGumpContent in list order, so a tab index is
 * also an index into _consoles. The tab pane's change listener calls activateSelected, which
 * deactivates the previous console and activates the new one. The gump's own activate and
 * deactivate do the same for the currently selected tab. The gump is permanent and offers no
 * context menu.
 */
package com.calsatro.d20.common.library;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.console.Console_Abstract;
import com.calsatro.lf.gump.AbstractTabletopGump;
import com.calsatro.lf.gump.TabletopAndGumpView;
import com.calsatro.lf.gump.TabletopGumpModel;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JTabbedPane;

/**
 * A gump with a fixed set of consoles, one per tab, such as the library or the tools. Only the
 * selected console is active.
 */
public class FixedTabGump extends AbstractTabletopGump {
	private final String _title;
	private final Icon _icon;
	private final List<Console_Abstract> _consoles;
	private JTabbedPane _tabs;
	private Console_Abstract _activeConsole;

	public FixedTabGump(String title, Icon icon, Console_Abstract... consoles) {
		_title = title;
		_icon = icon;
		// Copied so that later changes to the caller's array don't reach the gump.
		_consoles = new ArrayList<Console_Abstract>(Arrays.asList(consoles));
	}

	@Override
	public String accessTitle() {
		return _title;
	}

	public List<Console_Abstract> accessConsoles() {
		return new ArrayList<Console_Abstract>(_consoles);
	}

	/**
	 * The first console of the class, or null when the gump holds none.
	 */
	public <C> C accessConsole(Class<C> consoleClass) {
		for (Console_Abstract console : _consoles)
			if (consoleClass.isInstance(console))
				return consoleClass.cast(console);
		return null;
	}

	/**
	 * Selects the tab of the first console of the class.
	 */
	public void activateSection(Class<?> consoleClass) {
		// The result is discarded; the call is there so that _tabs, which only buildGumpContent
		// sets, exists before it is used. Selecting a tab fires the change listener, which
		// switches the active console. When no console matches, nothing changes.
		accessGumpContent();
		for (int i = 0; i < _consoles.size(); i++)
			if (consoleClass.isInstance(_consoles.get(i))) {
				_tabs.setSelectedIndex(i);
				return;
			}
	}

	@Override
	protected JComponent buildGumpContent() {
		_tabs = D20LF.Spcl.tabs();
		for (Console_Abstract console : _consoles)
			_tabs.addTab(console.getName(), console.defineStartMenuIcon(), console.buildView());
		_tabs.addChangeListener(ce -> activateSelected());
		return _tabs;
	}

	private void activateSelected() {
		final int index = _tabs.getSelectedIndex();
		// An index of -1 means no tab is selected, as when the gump holds no consoles; the active
		// console is then cleared.
		final Console_Abstract selected = index >= 0 ? _consoles.get(index) : null;
		// Returns early while the same console is still selected, so a repeated change event
		// doesn't deactivate and reactivate it.
		if (selected == _activeConsole)
			return;
		if (null != _activeConsole)
			_activeConsole.deactivate();
		_activeConsole = selected;
		if (null != selected)
			selected.activate();
	}

	@Override
	public void activate() {
		activateSelected();
	}

	@Override
	public void deactivate() {
		if (null != _activeConsole)
			_activeConsole.deactivate();
		_activeConsole = null;
	}

	@Override
	protected TabletopGumpModel buildDefaultModel(TabletopAndGumpView tabletop) {
		final Dimension size = getGumpPrefSizeWithMinBound(tabletop.getSize(), 0.35, 0.6);
		return new TabletopGumpModel(new Rectangle(60, 20, size.width, size.height));
	}

	@Override
	public Dimension defineMinimumSize() {
		return new Dimension(300, 250);
	}

	@Override
	public Icon defineStartMenuIcon() {
		return _icon;
	}

	@Override
	public ArrayList<JMenuItem> buildContextMenu() {
		return new ArrayList<JMenuItem>();
	}

	@Override
	public boolean isPermanent() {
		return true;
	}

	@Override
	public JComponent declarePrimaryFocus() {
		return null != _activeConsole ? _activeConsole.declareInitialFocus() : null;
	}
}
