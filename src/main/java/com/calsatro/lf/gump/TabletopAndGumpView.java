/*
 * Lays out a layered pane as the tabletop: the map console fills the default layer, the start menu
 * sits at top left on the palette layer, and gump frames float on the modal layer above both.
 * Gumps are registered into a list. Demand, toggle and remove move their frames on and off the
 * gump layer. Each frame's model is looked up in the persist model by the gump's resolved title,
 * and its bounds and active flag decide where, and whether, a gump reappears.
 */
package com.calsatro.lf.gump;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.SwingUtilities;

/**
 * The tabletop: the map console fills it, the start menu sits on its left, and the gumps float
 * above both in their frames. It opens, closes and brings gumps forward, puts gumps of one group
 * in one frame, and files every frame's bounds in its persist model, so a gump reopens where it
 * was left.
 */
public class TabletopAndGumpView extends JLayeredPane {
	private static final long serialVersionUID = 1L;

	/**
	 * This layer order keeps the menu above the map and the gumps above the menu. frameOnTabletop
	 * and frameOfGroup search only the gump layer.
	 */
	private static final Integer LAYER_MENU = JLayeredPane.PALETTE_LAYER;
	private static final Integer LAYER_GUMPS = JLayeredPane.MODAL_LAYER;

	private final TabletopGumpPersistModel _persistModel;
	/**
	 * Every gump ever registered, open or closed, without duplicates. Their order decides which
	 * gump toggle-by-class and retrieveGump pick.
	 */
	private final List<TabletopGump> _gumps = new ArrayList<TabletopGump>();
	private final List<JComponent> _browserLayers = new ArrayList<JComponent>();
	private JComponent _mapConsole;
	private JComponent _mainMenu;
	private boolean _materialTheme = false;

	public TabletopAndGumpView(JComponent mapConsole, TabletopGumpPersistModel persistModel) {
		_persistModel = persistModel;
		assignMapConsole(mapConsole);
	}

	public TabletopGumpPersistModel accessFramesPersistModel() {
		return _persistModel;
	}

	/**
	 * Replaces the map console, which lies under everything else.
	 */
	public void assignMapConsole(JComponent mapConsole) {
		if (null != _mapConsole)
			remove(_mapConsole);
		_mapConsole = mapConsole;
		if (null != mapConsole)
			add(mapConsole, JLayeredPane.DEFAULT_LAYER);
		revalidate();
		repaint();
	}

	/**
	 * The start menu, on the left above the map.
	 */
	public void assignMainMenu(JComponent mainMenu) {
		if (null != _mainMenu)
			remove(_mainMenu);
		_mainMenu = mainMenu;
		if (null != mainMenu)
			add(mainMenu, LAYER_MENU);
		revalidate();
		repaint();
	}

	/**
	 * A web layer of the map, reloaded by {@link #toggleBrowserLayers()}.
	 */
	public void addBrowserLayer(JComponent layer) {
		_browserLayers.add(layer);
	}

	/**
	 * Makes the gump known, so it can be toggled by its class and found by a strategy. A gump
	 * that was open when its bounds were last saved opens again once the tabletop is shown.
	 */
	public void registerGump(final TabletopGump gump) {
		// Repeats are ignored, so demandGump can call this on every open without growing the list.
		if (_gumps.contains(gump))
			return;
		_gumps.add(gump);
		final TabletopGumpModel model = _persistModel.accessModel(TabletopGumpFrame.resolveTitle(gump));
		if (null != model && model.isActive())
			SwingUtilities.invokeLater(() -> {
				if (!isShowing(gump))
					demandGump(gump);
			});
	}

	public List<TabletopGump> accessGumps() {
		return new ArrayList<TabletopGump>(_gumps);
	}

	@Override
	public void doLayout() {
		// Layout is done by hand here: the map fills the pane and the menu keeps its preferred
		// width, clipped to the pane height. Gump frames keep their own bounds and only lay out
		// their insides.
		final Dimension size = getSize();
		if (null != _mapConsole)
			_mapConsole.setBounds(0, 0, size.width, size.height);
		if (null != _mainMenu) {
			final Dimension pref = _mainMenu.getPreferredSize();
			_mainMenu.setBounds(0, 0, pref.width, Math.min(pref.height, size.height));
		}
		for (Component c : getComponentsInLayer(LAYER_GUMPS))
			c.validate();
	}

	@Override
	public Dimension getPreferredSize() {
		return null != _mapConsole ? _mapConsole.getPreferredSize() : super.getPreferredSize();
	}

	private TabletopGumpFrame frameOnTabletop(TabletopGump gump) {
		for (Component c : getComponentsInLayer(LAYER_GUMPS))
			if (c instanceof TabletopGumpFrame && ((TabletopGumpFrame) c).holdsGump(gump))
				return (TabletopGumpFrame) c;
		return null;
	}

	/**
	 * The frame on the tabletop holding a gump of the group, if any.
	 */
	private TabletopGumpFrame frameOfGroup(String group) {
		for (Component c : getComponentsInLayer(LAYER_GUMPS))
			if (c instanceof TabletopGumpFrame) {
				final TabletopGump active = ((TabletopGumpFrame) c).accessActiveGump();
				if (active instanceof GroupableGump && group.equals(((GroupableGump) active).defineGroup()))
					return (TabletopGumpFrame) c;
			}
		return null;
	}

	public boolean isShowing(TabletopGump gump) {
		return null != frameOnTabletop(gump);
	}

	/**
	 * Shows the gump in front and active. A groupable gump joins the frame of its group when one
	 * is open.
	 */
	public void demandGump(TabletopGump gump) {
		registerGump(gump);
		TabletopGumpFrame frame = frameOnTabletop(gump);
		// A gump not yet on the tabletop first tries to join an open frame of its group as a new
		// tab.
		if (null == frame && gump instanceof GroupableGump) {
			frame = frameOfGroup(((GroupableGump) gump).defineGroup());
			if (null != frame)
				frame.addGroupedGump(gump);
		}
		if (null == frame) {
			// Otherwise the gump supplies its own frame, which may be reused. The gump is added to
			// it if missing, and the frame is placed from its saved bounds.
			frame = gump.accessFrame(this);
			if (!frame.holdsGump(gump))
				frame.addGroupedGump(gump);
			placeFrame(frame, gump);
		}
		// Reached in all three cases. Marking the model active is what lets registerGump reopen
		// this gump later.
		frame.activateGump(gump);
		frame.accessModel().setActive(true);
		moveToFront(frame);
		revalidate();
		repaint();
	}

	private void placeFrame(TabletopGumpFrame frame, TabletopGump gump) {
		Rectangle bounds = frame.accessModel().getBounds();
		// With no saved bounds, the frame opens at 40,40 at its preferred size; for example, a
		// frame preferring 300x200 gets Rectangle(40, 40, 300, 200).
		if (null == bounds) {
			final Dimension pref = frame.getPreferredSize();
			bounds = new Rectangle(40, 40, pref.width, pref.height);
		}
		frame.setBounds(bounds);
		add(frame, LAYER_GUMPS);
		keepOnTabletop(frame);
	}

	/**
	 * Hides the gump when it is showing and active, otherwise demands it.
	 */
	public void toggleGump(TabletopGump gump) {
		final TabletopGumpFrame frame = frameOnTabletop(gump);
		// A gump that is open but behind another tab in its frame is activated rather than hidden.
		if (null != frame && frame.accessActiveGump() == gump)
			removeGumpFrame(frame);
		else
			demandGump(gump);
	}

	/**
	 * Toggles the first known gump of the class; does nothing when none is known.
	 */
	public void toggleGump(Class<? extends TabletopGump> gumpClass) {
		for (TabletopGump gump : _gumps)
			if (gumpClass.isInstance(gump)) {
				toggleGump(gump);
				return;
			}
	}

	/**
	 * The first known gump of an allowed class that the strategy wants, or null.
	 */
	public TabletopGump retrieveGump(GumpRetrieverStrategy strategy) {
		// Gumps are scanned in registration order, and for each one the allowed classes in the
		// strategy's order, so the earliest registered match wins.
		final List<Class<? extends TabletopGump>> allowed = Arrays.asList(strategy.allowedGumps());
		for (TabletopGump gump : _gumps)
			for (Class<? extends TabletopGump> clazz : allowed)
				if (clazz.isInstance(gump) && strategy.wantsGump(gump))
					return gump;
		return null;
	}

	/**
	 * Takes the frame off the tabletop; its gumps keep the frame and its bounds for next time.
	 */
	public void removeGumpFrame(TabletopGumpFrame frame) {
		// Frames that are not on this tabletop are ignored, so a second close does not overwrite
		// the saved bounds or deactivate again.
		if (frame.getParent() != this)
			return;
		// The bounds are saved before removal so placeFrame can put the frame back here. Setting
		// active to false stops registerGump from reopening it.
		frame.accessModel().setBounds(frame.getBounds());
		frame.accessModel().setActive(false);
		if (null != frame.accessActiveGump())
			frame.accessActiveGump().deactivate();
		remove(frame);
		revalidate();
		repaint();
	}

	/**
	 * Moves the frame back inside the tabletop, and right of the start menu for gumps that
	 * avoid it.
	 */
	void keepOnTabletop(TabletopGumpFrame frame) {
		final Dimension size = getSize();
		// Until the pane has a size there is nothing to clamp against.
		if (size.width <= 0 || size.height <= 0)
			return;
		final Rectangle b = frame.getBounds();
		int minX = 0;
		if (null != _mainMenu && frame.accessActiveGump() instanceof AvoidMainMenu)
			minX = _mainMenu.getWidth();
		// Size is clamped first, then position. For example, on an 800x600 tabletop with a
		// 200-wide menu, a 700x400 frame at x=500 becomes 600 wide and moves to x=200.
		b.width = Math.min(b.width, size.width - minX);
		b.height = Math.min(b.height, size.height);
		b.x = Math.max(minX, Math.min(b.x, size.width - b.width));
		b.y = Math.max(0, Math.min(b.y, size.height - b.height));
		frame.setBounds(b);
	}

	/**
	 * Reloads the map's web layers, e.g. after the map bundle changed.
	 */
	public void toggleBrowserLayers() {
		for (final JComponent layer : _browserLayers) {
			// Each layer goes through a hide and then, on the next event, a show, ending in the
			// visibility it had before.
			final boolean visible = layer.isVisible();
			layer.setVisible(!visible);
			SwingUtilities.invokeLater(() -> layer.setVisible(visible));
		}
	}

	public boolean isMaterialTheme() {
		return _materialTheme;
	}

	/**
	 * Switches the frames between rounded and flat drawing.
	 */
	public void toggleMaterialTheme() {
		// Frames read this flag in paintComponent, so one repaint of the pane redraws them all.
		_materialTheme = !_materialTheme;
		repaint();
	}
}
