/*
 * Keeps a tabletop window that mirrors the app's current game as two lists, the initiative order
 * and standby. Both are rebuilt from scratch whenever the game reports a change, the window is
 * activated, content is built or a drop lands. rebuild follows the app's game object, registering
 * as listener on each new one, and applies the player filter, the round line and the
 * current-creature highlight. Drag and drop works only through the optional InitControl and
 * StandbyControl: rows export their UIN as a transferable, and the drop handler of the list they
 * land on passes the UINs to the matching control. Game-master rows add effect views, initiative
 * and an Act button for waiting creatures.
 */
package com.calsatro.d20.common.init;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.CommonHotKeys;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.AbstractGameModel;
import com.calsatro.d20.common.game.CreatureReference;
import com.calsatro.d20.common.game.GameModelListener;
import com.calsatro.d20.common.game.PublicCreatureInPlay;
import com.calsatro.d20.common.lf.D20TintPanel;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.dm.game.EffectInPlay;
import com.calsatro.d20.dm.game.GameModel;
import com.calsatro.d20.dm.init.InitEffectView;
import com.calsatro.lf.gump.AbstractTabletopGump;
import com.calsatro.lf.gump.TabletopAndGumpView;
import com.calsatro.lf.gump.TabletopGumpModel;
import com.sengent.jadvanced.event.ButtonMimicAdapter;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.TransferHandler;
import javax.swing.ScrollPaneConstants;

/**
 * The roster of the game: the creatures in the initiative order, from the one whose turn it is,
 * with the line where the next round begins, and the creatures standing by. A click on a creature
 * brings it forward. Where the app allows it, creatures are dragged between the two lists, into
 * and out of the order, and onto the map. In the game-master's app a creature that readied or
 * delayed may act at once.
 */
public class RosterGump extends AbstractTabletopGump implements GameModelListener {

	/**
	 * What the app does with creatures dropped on the initiative list.
	 */
	public abstract static class InitControl {
		/**
		 * Receives the UINs of creatures dropped on the order; a drag from a row of this window
		 * carries exactly one.
		 */
		public abstract void importMinis(ArrayList<Long> UINs);

		/**
		 * Checked when the window and each row are built: true installs the drop handler on the
		 * order and makes rows draggable.
		 */
		public abstract boolean supportXfer();
	}

	/**
	 * What the app does with creatures dropped on the standby list.
	 */
	public abstract static class StandbyControl {
		public abstract void importMinis(ArrayList<Long> UINs);

		/**
		 * Either control returning true makes every row draggable, not only rows of the list it
		 * serves.
		 */
		public abstract boolean supportXfer();
	}

	private static final Dimension ICON_SIZE = new Dimension(32, 32);

	private final AbstractApp _app;

	private final InitControl _initControl;

	private final StandbyControl _standbyControl;

	private final JLabel _labelRound;

	private final JComponent _areaActives;

	private final JComponent _areaPassives;

	/**
	 * The game listened to; the players' app replaces its game with each one received.
	 */
	private AbstractGameModel _game;

	/**
	 * @param initControl
	 *            null where creatures may not be dropped on the order
	 * @param standbyControl
	 *            null where creatures may not be dropped on the standby list
	 */
	public RosterGump(AbstractApp app, InitControl initControl, StandbyControl standbyControl) {
		_app = app;
		_initControl = initControl;
		_standbyControl = standbyControl;
		assignHotKey(CommonHotKeys.Gump.ROSTER);

		_labelRound = D20LF.L.labelCommon("", SwingConstants.CENTER, 14);
		_areaActives = PanelFactory.newClearPanel(new GridLayout(0, 1, 0, 1));
		_areaPassives = PanelFactory.newClearPanel(new GridLayout(0, 1, 0, 1));
		// Drop handlers are installed only here, so a list without one takes no drops, and
		// DropHandler never meets a null control.
		if (null != _initControl && _initControl.supportXfer())
			_areaActives.setTransferHandler(new DropHandler(true));
		if (null != _standbyControl && _standbyControl.supportXfer())
			_areaPassives.setTransferHandler(new DropHandler(false));
	}

	@Override
	protected TabletopGumpModel buildDefaultModel(TabletopAndGumpView tabletop) {
		Dimension size = getGumpPrefSizeWithMinBound(tabletop.getSize(), 0.2, 0.6);
		return new TabletopGumpModel(new Rectangle(0, 0, size.width, size.height));
	}

	@Override
	protected JComponent buildGumpContent() {
		JComponent areaInit = PanelFactory.newClearPanel();
		areaInit.add(_labelRound, BorderLayout.NORTH);
		areaInit.add(scroll(_areaActives), BorderLayout.CENTER);

		JComponent areaStandby = PanelFactory.newClearPanel();
		areaStandby.add(D20LF.L.labelCommon("Standby", SwingConstants.CENTER, 14), BorderLayout.NORTH);
		areaStandby.add(scroll(_areaPassives), BorderLayout.CENTER);

		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, areaInit, areaStandby);
		// The order gets 70% of any extra height, standby the rest.
		split.setResizeWeight(0.7);
		split.setOpaque(false);
		split.setBorder(null);

		// Fills the lists before the split is returned, so the window does not open empty while a
		// game exists.
		refresh();
		return split;
	}

	private static JComponent scroll(JComponent rows) {
		JComponent area = PanelFactory.newHuggingPanelN(rows);
		// The wrapper shares the rows' handler, so a drop on the wrapper reaches the same list as
		// a drop on a row; a null handler is copied as null.
		area.setTransferHandler(rows.getTransferHandler());
		return LAF.Area.sPane(area, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	}

	/**
	 * Shows the game as it is now, and follows a game that replaced the one shown before.
	 */
	public void refresh() {
		D20LF.swingSafe(this::rebuild, false);
	}

	private void rebuild() {
		AbstractGameModel game = _app.accessGame();
		// The listener is added only when the game object changes, so refreshing an unchanged game
		// does not register it twice.
		if (game != _game) {
			_game = game;
			if (null != game)
				game.addGameModelListener(this);
		}

		// Both lists are cleared and rebuilt in full on every call; no row is reused.
		_areaActives.removeAll();
		_areaPassives.removeAll();
		if (null != game) {
			// E.g. in initiative at round 3 the heading reads "Combat, round 3".
			_labelRound.setText(game.isInInit() ? "Combat, round " + game.accessCurrentRound() : "Initiative (free movement)");
			GenericCreatureModel current = game.accessCurrentCreature();
			boolean first = true;
			for (Object item : game.getActives()) {
				// The marker stands where the next round begins: [A, B, marker, C] in round 3
				// gives A, B, "- Round 4 -", C. A marker at the head of the list draws no line.
				if (item instanceof PlaceHolderMarker) {
					if (!first)
						_areaActives.add(buildNewRoundLine(game.accessCurrentRound() + 1));
				} else if (item instanceof AbstractCreatureInPlay && isShown((AbstractCreatureInPlay) item)) {
					AbstractCreatureInPlay creature = (AbstractCreatureInPlay) item;
					// The current creature is recognized by UIN, not by object identity.
					_areaActives.add(new CreatureRow(creature, true, null != current && current.getUIN() == creature.getUIN()));
				}
				// Cleared after any item, shown or not, so a hidden creature ahead of the marker
				// still lets its line appear.
				first = false;
			}
			// Standby rows are never marked current, and their game-master column stays empty
			// because active is false.
			for (Object item : game.getPassives())
				if (item instanceof AbstractCreatureInPlay && isShown((AbstractCreatureInPlay) item))
					_areaPassives.add(new CreatureRow((AbstractCreatureInPlay) item, false, false));
		}
		// revalidate and repaint are needed because rows were removed and added after the lists
		// were laid out.
		_areaActives.revalidate();
		_areaActives.repaint();
		_areaPassives.revalidate();
		_areaPassives.repaint();
	}

	/**
	 * Players see the creatures shown to them and their own.
	 */
	private boolean isShown(AbstractCreatureInPlay creature) {
		if (_app instanceof DM)
			return true;
		// A player sees a creature that is visible, or one that isOwnedByOrPublic accepts for the
		// player's username.
		return creature.isVisible() || creature.isOwnedByOrPublic(_app.accessUsername());
	}

	private static JComponent buildNewRoundLine(int round) {
		JLabel label = D20LF.L.labelCommon("- Round " + round + " -", SwingConstants.CENTER, 12);
		D20LF.F.goItalic(label);
		return label;
	}

	private static boolean isReadyOrDelaying(AbstractCreatureInPlay creature) {
		if (creature instanceof CreatureInPlay)
			return !((CreatureInPlay) creature).initNeitherDelayNorReady();
		if (creature instanceof PublicCreatureInPlay)
			return !((PublicCreatureInPlay) creature).initNeitherDelayNorReady();
		return false;
	}

	/**
	 * One creature: tinted in its team's colour, its picture, name and, for the game-master, its
	 * initiative and the effects on it.
	 */
	private class CreatureRow extends D20TintPanel {
		private static final long serialVersionUID = 1L;

		private final AbstractCreatureInPlay _creature;

		private CreatureRow(final AbstractCreatureInPlay creature, boolean active, boolean current) {
			_creature = creature;
			// The current creature takes the active background instead of its team colour.
			assignColor(current ? D20LF.C.Init.activeBG() : D20LF.Team.color(creature.getTemplate().getTeam()), current ? 200 : 60);
			setLayout(new BorderLayout(4, 0));
			setBorder(D20LF.Brdr.padded(2));
			setCursor(new Cursor(Cursor.HAND_CURSOR));

			JLabel labelPicture = D20LF.L.creature(CreatureReference.img(_app.accessImageProvider(), creature.getTemplate()), ICON_SIZE);
			add(labelPicture, BorderLayout.WEST);

			String name = creature.getName();
			if (isReadyOrDelaying(creature))
				name += " (waiting)";
			JLabel labelName = D20LF.L.labelCommon(name, SwingConstants.LEFT, 14);
			if (current)
				D20LF.F.goBold(labelName);
			add(labelName, BorderLayout.CENTER);

			if (_app instanceof DM && creature instanceof CreatureInPlay)
				add(buildContent_East((CreatureInPlay) creature, active), BorderLayout.EAST);

			if (_app.showTooltips())
				setToolTipText(creature.declareTooltip(_app));
			// Using the row like a button passes its creature to recognizeDemand.
			new ButtonMimicAdapter(this, ae -> _app.recognizeDemand(_creature));

			// Rows become draggable whenever either list accepts drops, even when the list they
			// would land on does not.
			if (null != _initControl && _initControl.supportXfer() || null != _standbyControl && _standbyControl.supportXfer()) {
				setTransferHandler(new DragHandler(creature.getUIN()));
				addMouseMotionListener(new MouseAdapter() {
					@Override
					public void mouseDragged(MouseEvent me) {
						// Each drag movement calls exportAsDrag, starting a MOVE drag from this
						// row.
						getTransferHandler().exportAsDrag(CreatureRow.this, me, TransferHandler.MOVE);
					}
				});
			}
		}

		private JComponent buildContent_East(final CreatureInPlay creature, boolean active) {
			JComponent area = PanelFactory.newClearPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
			GameModel game = ((DM) _app).accessGameNative();
			if (active) {
				// Iterates over a copy of the effects, so changes to the creature's list while the
				// views are built do not disturb the loop.
				for (EffectInPlay effect : new ArrayList<EffectInPlay>(creature.getEffects()))
					area.add(new InitEffectView(effect, game, _app));
				// The Act button appears only for a creature that is readying or delaying.
				if (!creature.initNeitherDelayNorReady())
					area.add(LAF.Button.commonSmall(new ActNowAction(creature)));
				area.add(D20LF.L.labelCommon(Integer.toString(creature.getInit()), SwingConstants.RIGHT, 14));
			}
			return area;
		}
	}

	/**
	 * A creature that readied or delayed acts before the creature whose turn it is.
	 */
	private class ActNowAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		private final CreatureInPlay _creature;

		private ActNowAction(CreatureInPlay creature) {
			super("Act");
			_creature = creature;
			putValue(SHORT_DESCRIPTION, _creature.getName() + " acts now, before the creature whose turn it is");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			// The action is built only in buildContent_East, which the row adds only in a DM app,
			// so this cast holds.
			DM dm = (DM) _app;
			// The game is broadcast only when interruptWithCreature returns true; a refused
			// interrupt sends nothing.
			if (dm.accessGameNative().interruptWithCreature(_creature))
				dm.broadcastGame();
		}
	}

	private static class DragHandler extends TransferHandler {
		private static final long serialVersionUID = 1L;

		private final long _UIN;

		private DragHandler(long UIN) {
			_UIN = UIN;
		}

		@Override
		public int getSourceActions(JComponent c) {
			return MOVE;
		}

		@Override
		protected Transferable createTransferable(JComponent c) {
			ArrayList<Long> UINs = new ArrayList<Long>();
			// The transferable always carries exactly this row's UIN.
			UINs.add(_UIN);
			return new RosterMembersTransferable(UINs);
		}
	}

	/**
	 * Creatures dropped on the order are activated, on the standby list deactivated, by the app.
	 */
	private class DropHandler extends TransferHandler {
		private static final long serialVersionUID = 1L;

		private final boolean _toInit;

		private DropHandler(boolean toInit) {
			_toInit = toInit;
		}

		@Override
		public boolean canImport(TransferSupport support) {
			// Accepts any transfer offering the roster flavor, whichever component it came from.
			return support.isDataFlavorSupported(RosterMembersTransferable.FLAVOR);
		}

		@SuppressWarnings("unchecked")
		@Override
		public boolean importData(TransferSupport support) {
			if (!canImport(support))
				return false;
			try {
				ArrayList<Long> UINs = (ArrayList<Long>) support.getTransferable().getTransferData(RosterMembersTransferable.FLAVOR);
				// _toInit picks the control; each handler exists only when its control was
				// non-null, so neither call meets null.
				if (_toInit)
					_initControl.importMinis(UINs);
				else
					_standbyControl.importMinis(UINs);
				// Refreshes right after the control has run, so the lists show the drop without
				// waiting for a game event.
				refresh();
				return true;
			} catch (Exception e) {
				// Any failure, such as data of the wrong type, is logged and reported as a refused
				// drop.
				LoggingManager.warn(RosterGump.class, "Failed to drop on the roster", e);
				return false;
			}
		}
	}

	@Override
	public void populationChanged(AbstractGameModel model) {
		refresh();
	}

	@Override
	public void activesChanged(AbstractGameModel model) {
		refresh();
	}

	@Override
	public void initModeChanged(AbstractGameModel model) {
		refresh();
	}

	@Override
	public void activate() {
		// Activation rebuilds the lists, which also picks up a game that the app replaced in the
		// meantime.
		refresh();
	}

	@Override
	public String accessTitle() {
		return "Roster";
	}

	@Override
	public ArrayList<JMenuItem> buildContextMenu() {
		return null;
	}

	@Override
	public Dimension defineMinimumSize() {
		return new Dimension(160, 160);
	}

	@Override
	public boolean isPermanent() {
		return true;
	}

	@Override
	public JComponent declarePrimaryFocus() {
		return null;
	}

	@Override
	public Color accessTint() {
		return D20LF.C.Tint.overlayBG();
	}

	@Override
	public Icon defineStartMenuIcon() {
		return LAF.StartMenu.ROSTER_ICON;
	}
}
