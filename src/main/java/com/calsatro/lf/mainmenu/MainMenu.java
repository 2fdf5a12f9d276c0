/*
 * Keeps the app's gumps in registration order, passes each one to the tabletop, and offers typed
 * lookups by class or by title so other code can reach a specific gump. buildView turns the list
 * into a column of start menu buttons. Each button runs a DemandGumpAction that opens its gump on
 * the tabletop.
 */
package com.calsatro.lf.mainmenu;

import com.calsatro.d20.common.init.RosterGump;
import com.calsatro.d20.common.library.FixedTabGump;
import com.calsatro.d20.common.lf.StartMenuButton;
import com.calsatro.d20.common.options.OptionsGump;
import com.calsatro.d20.common.options.dice.CoreDiceGump;
import com.calsatro.d20.common.options.dice.CustomDiceGump;
import com.calsatro.d20.common.srd.SRDGump;
import com.calsatro.lf.gump.TabletopAndGumpView;
import com.calsatro.lf.gump.TabletopGump;

import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JComponent;

/**
 * The start menu: every gump of the app, each with a button that brings it up on the tabletop.
 * The app registers its gumps here; the rest of the program finds them through the accessors.
 */
public class MainMenu {
	/**
	 * Titles by which accessTools finds the two library gumps.
	 */
	public static final String LIBRARY = "Library";
	public static final String RULES_LIBRARY = "Rules Library";

	private final TabletopAndGumpView _tabletop;
	private final ArrayList<TabletopGump> _gumps = new ArrayList<TabletopGump>();

	public MainMenu(TabletopAndGumpView tabletop) {
		_tabletop = tabletop;
	}

	/**
	 * Adds the gump to the menu and makes it known to the tabletop.
	 */
	public void registerGump(TabletopGump gump) {
		// Repeats are kept out of the menu, but the tabletop is still told, and it ignores repeats
		// itself.
		if (!_gumps.contains(gump))
			_gumps.add(gump);
		_tabletop.registerGump(gump);
	}

	public ArrayList<TabletopGump> accessAllGumps() {
		return new ArrayList<TabletopGump>(_gumps);
	}

	/**
	 * The first registered gump of the class, or null.
	 */
	public <G extends TabletopGump> G accessGump(Class<G> gumpClass) {
		// Returns the first match in registration order. A subclass instance also matches, so when
		// two registered gumps have related classes, their order decides which one is returned.
		for (TabletopGump gump : _gumps)
			if (gumpClass.isInstance(gump))
				return gumpClass.cast(gump);
		return null;
	}

	/**
	 * The fixed tab gump with the title, e.g. "Game Tools" or "Draw Tools", or null.
	 */
	public FixedTabGump accessTools(String title) {
		// Matches the exact, case-sensitive title; the title passed in must not be null.
		for (TabletopGump gump : _gumps)
			if (gump instanceof FixedTabGump && title.equals(gump.accessTitle()))
				return (FixedTabGump) gump;
		return null;
	}

	public FixedTabGump accessLibrary() {
		return accessTools(LIBRARY);
	}

	public FixedTabGump accessRulesLibrary() {
		return accessTools(RULES_LIBRARY);
	}

	public CoreDiceGump accessCoreDice() {
		return accessGump(CoreDiceGump.class);
	}

	public CustomDiceGump accessCustomDice() {
		return accessGump(CustomDiceGump.class);
	}

	public OptionsGump accessOptions() {
		return accessGump(OptionsGump.class);
	}

	public RosterGump accessRoster() {
		return accessGump(RosterGump.class);
	}

	public SRDGump accessSRD() {
		return accessGump(SRDGump.class);
	}

	/**
	 * A column with a button for each registered gump that offers a start menu icon, in registration order.
	 */
	public JComponent buildView() {
		final JComponent area = Box.createVerticalBox();
		for (TabletopGump gump : _gumps) {
			final StartMenuButton button;
			try {
				// A StartMenuButton constructor that throws UnsupportedOperationException marks a
				// gump without a start menu entry, and that gump is skipped.
				button = new StartMenuButton(new DemandGumpAction(_tabletop, gump), gump);
			} catch (UnsupportedOperationException notInStartMenu) {
				continue; // such a gump (custom dice) is brought up from another gump
			}
			button.setAlignmentX(0f);
			// Left alignment and unbounded width make every button stretch to the column's width
			// at its own preferred height.
			button.setMaximumSize(new java.awt.Dimension(Short.MAX_VALUE, button.getPreferredSize().height));
			area.add(button);
		}
		return area;
	}

	/**
	 * Brings its gump up on the tabletop.
	 */
	public static class DemandGumpAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private final TabletopAndGumpView _tabletop;
		private final TabletopGump _gump;

		public DemandGumpAction(TabletopAndGumpView tabletop, TabletopGump gump) {
			// The action's name is the gump's title, read once at construction.
			super(gump.accessTitle());
			_tabletop = tabletop;
			_gump = gump;
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			// This always demands rather than toggles, so pressing the button for an open gump
			// brings it to the front.
			_tabletop.demandGump(_gump);
		}
	}
}
