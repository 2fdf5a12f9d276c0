/*
 * Builds the on-tabletop frame that holds one or more gumps of a group. It has a title area with a
 * tab per gump and a close button, a card-layout body showing the active gump with optional shared
 * bars north, south and east, and a resize corner. Gumps are added, activated and closed through
 * this frame, which keeps the gump list and the active gump, swaps cards and bars, and asks the
 * tabletop to remove it. Its model is filed in the tabletop's persist model at construction, and
 * every move or resize writes the bounds into that model.
 */
package com.calsatro.lf.gump;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JMenuItem;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * The floating frame of a gump on the tabletop: a title bar to drag it by, with one tab per gump
 * of its group and a close button, the active gump's content, and a handle in the corner to
 * resize it. Its bounds are kept in the gump's {@link TabletopGumpModel}, which is filed in the
 * tabletop's persist model under {@link #resolveTitle(TabletopGump)}.
 */
public class TabletopGumpFrame extends JComponent {
	private static final long serialVersionUID = 1L;

	public static final Color TOUCH_HANDLE_COLOR = new Color(255, 200, 64, 200);

	/**
	 * Side of the resize corner in pixels; the grip lines are drawn every 4 pixels starting at 3.
	 */
	private static final int HANDLE = 12;

	private final TabletopGumpModel _model;
	private final TabletopAndGumpView _tabletop;
	/**
	 * Gumps in tab order; each gump's card and tab are found through key(gump).
	 */
	private final List<TabletopGump> _gumps = new ArrayList<TabletopGump>();
	private TabletopGump _activeGump;

	private final GumpTabArea _areaTabs;
	private final ButtonGroup _tabGroup = new ButtonGroup();
	private final JPanel _areaContent;
	private final CardLayout _cards = new CardLayout();
	private final JComponent _areaNorth, _areaSouth, _areaEast;

	/**
	 * Groupable gumps share the key of their group, others use their title.
	 */
	public static String resolveTitle(TabletopGump gump) {
		return gump instanceof GroupableGump
				? ((GroupableGump) gump).defineGroup()
				: gump.accessTitle();
	}

	/**
	 * The content in the frame's outline, for panels shown like a gump outside the tabletop.
	 */
	public static JComponent wrap(JComponent content) {
		final JComponent area = LAF.Area.clear();
		area.setBorder(javax.swing.BorderFactory.createCompoundBorder(
				javax.swing.BorderFactory.createLineBorder(TOUCH_HANDLE_COLOR.darker()),
				D20LF.Brdr.padded(2)));
		area.add(content, BorderLayout.CENTER);
		return area;
	}

	public TabletopGumpFrame(TabletopGumpModel model, TabletopGump gump, TabletopAndGumpView tabletop) {
		_model = model;
		_tabletop = tabletop;
		// Filing the model under the resolved title lets registerGump find a frame's saved state
		// by the same key, so all gumps of a group share one saved position.
		tabletop.accessFramesPersistModel().assignModel(resolveTitle(gump), model);

		setLayout(new BorderLayout());
		setOpaque(false);
		setBorder(D20LF.Brdr.padded(2));

		_areaTabs = new GumpTabArea();
		final JComponent areaTitle = LAF.Area.clear();
		areaTitle.add(_areaTabs, BorderLayout.CENTER);
		areaTitle.add(LAF.Button.miniX(new CloseAction()), BorderLayout.EAST);
		// One Mover listens on both the title area and the tabs, so a drag can start on either.
		final Mover mover = new Mover();
		areaTitle.addMouseListener(mover);
		areaTitle.addMouseMotionListener(mover);
		_areaTabs.addMouseListener(mover);
		_areaTabs.addMouseMotionListener(mover);
		areaTitle.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));

		_areaNorth = LAF.Area.clear();
		_areaSouth = LAF.Area.clear();
		_areaEast = LAF.Area.clear();
		// The card layout shows only the active gump's content; cards are named by key(gump).
		_areaContent = LAF.Area.clear(_cards);

		final JComponent areaBody = LAF.Area.clear();
		areaBody.add(_areaNorth, BorderLayout.NORTH);
		areaBody.add(_areaContent, BorderLayout.CENTER);
		areaBody.add(_areaEast, BorderLayout.EAST);
		areaBody.add(_areaSouth, BorderLayout.SOUTH);

		final JComponent handle = new ResizeHandle();
		final JComponent areaHandle = LAF.Area.clear();
		areaHandle.add(handle, BorderLayout.EAST);

		add(areaTitle, BorderLayout.NORTH);
		add(areaBody, BorderLayout.CENTER);
		add(areaHandle, BorderLayout.SOUTH);

		// Adding the first gump also activates it, which fills the bars before the saved bounds
		// are applied.
		addGroupedGump(gump);

		// Saved bounds take precedence; without them the size is left to placeFrame.
		if (null != model.getBounds())
			setBounds(model.getBounds());
		// Keeps the model current on every move or resize, so removeGumpFrame and a later reopen
		// agree on where the frame was.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentMoved(ComponentEvent ce) {
				_model.setBounds(getBounds());
			}

			@Override
			public void componentResized(ComponentEvent ce) {
				_model.setBounds(getBounds());
			}
		});

		final JPopupMenu menu = new JPopupMenu();
		areaTitle.setComponentPopupMenu(menu);
		menu.addPopupMenuListener(new javax.swing.event.PopupMenuListener() {
			public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent e) {
				// The menu is rebuilt from the active gump's own items each time it opens, so it
				// follows tab changes. The placeholder keeps it from opening empty.
				menu.removeAll();
				final ArrayList<JMenuItem> items = null != _activeGump ? _activeGump.buildContextMenu() : null;
				if (null != items)
					for (JMenuItem item : items)
						menu.add(item);
				if (menu.getComponentCount() == 0)
					menu.add(D20LF.Mn.menuItem("No Actions"));
			}

			public void popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent e) {
			}

			public void popupMenuCanceled(javax.swing.event.PopupMenuEvent e) {
			}
		});
	}

	public TabletopGumpModel accessModel() {
		return _model;
	}

	public TabletopGump accessActiveGump() {
		return _activeGump;
	}

	public List<TabletopGump> accessGumps() {
		return new ArrayList<TabletopGump>(_gumps);
	}

	public boolean holdsGump(TabletopGump gump) {
		return _gumps.contains(gump);
	}

	public boolean isOnTabletop() {
		return getParent() == _tabletop;
	}

	/**
	 * Adds the gump as a tab, makes it the active one, and points the gump at this frame.
	 */
	public void addGroupedGump(final TabletopGump gump) {
		// A gump already held is only activated again.
		if (!_gumps.contains(gump)) {
			_gumps.add(gump);
			// The gump is pointed at this frame before its content is read.
			gump.assignFrame(this);
			final JComponent content = gump.accessGumpContent();
			// A gump may build no content, such as the reference gump with no add-on installed.
			if (null != content)
				_areaContent.add(content, key(gump));

			final JToggleButton tab = new JToggleButton(new AbstractAction(gump.accessTitle(), null) {
				private static final long serialVersionUID = 1L;

				@Override
				public void actionPerformed(ActionEvent ae) {
					activateGump(gump);
				}
			});
			// The tab's name is the same key as the card's, so activateGump and closeGroupedGump
			// can find it by name.
			tab.setName(key(gump));
			D20LF.F.reduce(D20LF.Bttn.mold(tab), 1f);
			tab.setMargin(new java.awt.Insets(1, 4, 1, 4));
			_tabGroup.add(tab);
			_areaTabs.add(tab);
		}
		activateGump(gump);
	}

	/**
	 * Removes the gump's tab. A gump that must confirm is asked first; the last gump of a group
	 * that must keep one stays. The frame leaves the tabletop with its last gump.
	 */
	public void closeGroupedGump(TabletopGump gump) {
		if (!_gumps.contains(gump))
			return;
		// A veto from confirmOnClose leaves everything unchanged.
		if (gump instanceof ConfirmOnCloseGroupableGump && !((ConfirmOnCloseGroupableGump) gump).confirmOnClose(this))
			return;
		// Closing the last gump takes the whole frame off the tabletop, but the gump stays in the
		// list and attached to this frame, so the frame can come back intact.
		if (_gumps.size() == 1) {
			_tabletop.removeGumpFrame(this);
			return;
		}

		_gumps.remove(gump);
		final JComponent content = gump.accessGumpContent();
		if (null != content)
			_areaContent.remove(content);
		for (java.awt.Component c : _areaTabs.getComponents())
			if (key(gump).equals(c.getName())) {
				_tabGroup.remove((JToggleButton) c);
				_areaTabs.remove(c);
			}
		gump.deactivate();
		gump.assignFrame(null);
		// The gump now last in the list becomes active; for example, closing B from A, B, C
		// activates C.
		activateGump(_gumps.get(_gumps.size() - 1));
	}

	/**
	 * Shows the gump's content and its shared bars, and selects its tab.
	 */
	public void activateGump(TabletopGump gump) {
		// Only a different gump is deactivated, so activating the active gump again does not
		// deactivate it first.
		if (_activeGump != null && _activeGump != gump)
			_activeGump.deactivate();
		_activeGump = gump;
		// A gump with no content has no card under its key, so the card layout keeps showing the
		// previous card.
		_cards.show(_areaContent, key(gump));
		for (java.awt.Component c : _areaTabs.getComponents())
			if (key(gump).equals(c.getName()))
				((JToggleButton) c).setSelected(true);

		// Each shared bar is cleared and refilled from the new gump, so a gump without that kind
		// of bar leaves that side empty.
		fill(_areaNorth, gump instanceof SharedToolbarGroupableGump ? ((SharedToolbarGroupableGump) gump).defineSharedToolbar() : null);
		fill(_areaSouth, gump instanceof SharedFooterGroupableGump ? ((SharedFooterGroupableGump) gump).defineSharedFooter() : null);
		fill(_areaEast, gump instanceof SharedEastPopGroupableGump ? ((SharedEastPopGroupableGump) gump).defineSharedEastPop() : null);

		// The minimum and maximum sizes are only replaced, never cleared, so a gump with no limits
		// keeps the previous gump's.
		final Dimension min = gump.defineMinimumSize();
		if (null != min)
			setMinimumSize(min);
		final Dimension max = gump.defineMaximumSize();
		if (null != max)
			setMaximumSize(max);

		gump.activate();
		revalidate();
		repaint();

		// Focus is requested on a later event, after the revalidate has laid out the new content.
		final JComponent focus = gump.declarePrimaryFocus();
		if (null != focus)
			SwingUtilities.invokeLater(focus::requestFocusInWindow);
	}

	private static void fill(JComponent area, JComponent content) {
		area.removeAll();
		if (null != content)
			area.add(content, BorderLayout.CENTER);
	}

	private static String key(TabletopGump gump) {
		// The identity hash in hex names each gump's card and tab.
		return Integer.toHexString(System.identityHashCode(gump));
	}

	/**
	 * Closes the active gump's tab, or the whole frame when it holds one gump.
	 */
	public void close() {
		if (null != _activeGump)
			closeGroupedGump(_activeGump);
	}

	@Override
	protected void paintComponent(Graphics g) {
		// Colour order: a theme background from the preferences first, then the active gump's
		// tint, then the default gump background.
		final Color tint = null != _activeGump ? _activeGump.accessTint() : null;
		// the background colour chosen under Options > Themes, when one is set
		final Object themeBG = Rules.getInstance().getAbstractApp().accessPreferences().accessObject("themeBGColor");
		g.setColor(themeBG instanceof Color ? (Color) themeBG : null != tint ? tint : D20LF.C.Tint.gumpBG());
		// The material theme fills a plain rectangle; otherwise the corners are rounded with
		// 8-pixel arcs.
		if (_tabletop.isMaterialTheme())
			g.fillRect(0, 0, getWidth(), getHeight());
		else
			g.fillRoundRect(0, 0, getWidth(), getHeight(), 8, 8);
	}

	private class CloseAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		CloseAction() {
			putValue(SHORT_DESCRIPTION, "Close");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			// For the last gump of a must-keep-one group, this path removes the frame directly,
			// skipping the confirmation that closeGroupedGump would ask first.
			if (null == _activeGump)
				return;
			// The last gump of a group that must keep one only hides with its frame.
			if (_activeGump instanceof ThereMustBeAtLeastOneGroupableGump && _gumps.size() == 1)
				_tabletop.removeGumpFrame(TabletopGumpFrame.this);
			else
				close();
		}
	}

	/**
	 * Drags the frame by its title bar and brings it to the front.
	 */
	private class Mover extends MouseAdapter {
		private Point _grab;

		@Override
		public void mousePressed(MouseEvent me) {
			// The grab point is kept in frame coordinates, so the same spot of the frame stays
			// under the pointer while dragging.
			_grab = SwingUtilities.convertPoint(me.getComponent(), me.getPoint(), TabletopGumpFrame.this);
			_tabletop.moveToFront(TabletopGumpFrame.this);
		}

		@Override
		public void mouseDragged(MouseEvent me) {
			if (null == _grab)
				return;
			final Point p = SwingUtilities.convertPoint(me.getComponent(), me.getPoint(), _tabletop);
			// The pointer is converted to tabletop coordinates because the frame's location is
			// relative to the tabletop.
			setLocation(p.x - _grab.x, p.y - _grab.y);
		}

		@Override
		public void mouseReleased(MouseEvent me) {
			_grab = null;
			// Clamping only on release lets the frame go past the edges while it is being dragged.
			_tabletop.keepOnTabletop(TabletopGumpFrame.this);
		}
	}

	/**
	 * The corner handle that resizes the frame within its minimum and maximum sizes.
	 */
	private class ResizeHandle extends JLabel {
		private static final long serialVersionUID = 1L;

		ResizeHandle() {
			super(" ", SwingConstants.CENTER);
			setPreferredSize(new Dimension(HANDLE, HANDLE));
			setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
			final MouseAdapter resizer = new MouseAdapter() {
				private Point _start;
				private Rectangle _startBounds;

				@Override
				public void mousePressed(MouseEvent me) {
					// Both the start point and the start bounds are recorded, so each drag step
					// resizes from the start instead of accumulating.
					_start = SwingUtilities.convertPoint(ResizeHandle.this, me.getPoint(), _tabletop);
					_startBounds = TabletopGumpFrame.this.getBounds();
				}

				@Override
				public void mouseDragged(MouseEvent me) {
					if (null == _start)
						return;
					final Point p = SwingUtilities.convertPoint(ResizeHandle.this, me.getPoint(), _tabletop);
					final Dimension min = TabletopGumpFrame.this.getMinimumSize();
					final Dimension max = TabletopGumpFrame.this.getMaximumSize();
					// Only the size changes, not the position. For example, a 300-wide frame
					// dragged 50 to the left with a minimum of 280 ends at max(280, 250) = 280.
					final int w = Math.max(min.width, Math.min(max.width, _startBounds.width + p.x - _start.x));
					final int h = Math.max(min.height, Math.min(max.height, _startBounds.height + p.y - _start.y));
					TabletopGumpFrame.this.setSize(w, h);
					TabletopGumpFrame.this.revalidate();
				}

				@Override
				public void mouseReleased(MouseEvent me) {
					_start = null;
				}
			};
			addMouseListener(resizer);
			addMouseMotionListener(resizer);
		}

		@Override
		protected void paintComponent(Graphics g) {
			g.setColor(TOUCH_HANDLE_COLOR);
			// Draws three short diagonals toward the lower-right corner, for i of 3, 7 and 11.
			for (int i = 3; i < HANDLE; i += 4)
				g.drawLine(i, HANDLE - 1, HANDLE - 1, i);
		}
	}
}
