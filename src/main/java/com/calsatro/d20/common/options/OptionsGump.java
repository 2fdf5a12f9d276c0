/*
 * Permanent gump listing an app's option sections in a tabbed stack. The constructor fixes the
 * section order, and buildGumpContent adds the sections to the stack in that order. deactivate
 * saves the app's preferences when the gump closes, so edits made in any section are written once
 * per close.
 */
package com.calsatro.d20.common.options;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.CommonHotKeys;
import com.calsatro.d20.common.lf.TabbedStackContent;
import com.calsatro.d20.common.lf.TabbedStackView;
import com.calsatro.lf.gump.AbstractTabletopGump;
import com.calsatro.lf.gump.TabletopAndGumpView;
import com.calsatro.lf.gump.TabletopGumpModel;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;

/**
 * The options of an app: theme, sounds and the app's own sections, one open at a time in a
 * stack. Each section writes its changes into the preferences as they are made; closing the gump
 * saves them.
 */
public class OptionsGump extends AbstractTabletopGump {

	private final AbstractApp<?> _app;
	private final List<TabbedStackContent> _contents;

	/**
	 * The theme and sound sections come first, then the given ones in their order.
	 */
	public OptionsGump(AbstractApp<?> app, List<? extends TabbedStackContent> contents) {
		_app = app;
		// A list of its own, so prepending the built-in sections leaves the caller's list
		// unchanged.
		_contents = new ArrayList<TabbedStackContent>();
		_contents.add(new Console_OptionsContent_Theme(app));
		_contents.add(new Console_OptionsContent_Sounds(app));
		_contents.addAll(contents);
		assignHotKey(CommonHotKeys.Gump.OPTIONS);
	}

	@Override
	protected JComponent buildGumpContent() {
		TabbedStackView view = new TabbedStackView();
		for (TabbedStackContent content : _contents)
			view.addToStack(content);
		view.buildContent();
		return view;
	}

	/**
	 * Saves what was changed while the gump was open.
	 */
	@Override
	public void deactivate() {
		super.deactivate();
		// Runs after the base deactivation, so every change made while the gump was open is
		// included in the save.
		_app.savePreferences();
	}

	@Override
	protected TabletopGumpModel buildDefaultModel(TabletopAndGumpView tabletop) {
		Dimension size = tabletop.getSize();
		Dimension gumpSize = getGumpPrefSizeWithMinBound(size, 0.3, 0.6);
		// Centres the gump on the tabletop: for a 1000 × 800 tabletop and a 400 × 480 gump, the
		// origin is (300, 160).
		return new TabletopGumpModel(new Rectangle((size.width - gumpSize.width) / 2, (size.height - gumpSize.height) / 2, gumpSize.width, gumpSize.height));
	}

	@Override
	public String accessTitle() {
		return "Options";
	}

	@Override
	public ArrayList<JMenuItem> buildContextMenu() {
		return null;
	}

	@Override
	public Dimension defineMinimumSize() {
		// Lower bound, in pixels, on the gump's size.
		return new Dimension(320, 320);
	}

	@Override
	public Icon defineStartMenuIcon() {
		return LAF.StartMenu.HELP_ICON;
	}

	@Override
	public boolean isPermanent() {
		return true;
	}

	@Override
	public JComponent declarePrimaryFocus() {
		return null;
	}
}
