/*
 * Builds the game master's creature popup once and retargets it on each use. initialize fills a
 * single popup with triggers and submenus. accessMenu points every trigger at the clicked
 * creature, while registerHotKeys walks the built menu and turns each accelerator into a key that
 * targets the creatures selected on the map. Triggers change the creatures' templates or game
 * state, then push the result out through sendCreatures, broadcastGame or broadcastGameAndMap, and
 * deleteCreatures is the shared path for taking creatures out of play. initialize must run before
 * accessMenu or registerHotKeys.
 */
package com.calsatro.d20.dm.creature.menu;

import com.calsatro.common.ObjectLibrary;
import com.calsatro.d20.common.CommonHotKeys;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.CreatureLabel;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.creature.menu.CreatureTrigger_Abstract;
import com.calsatro.d20.common.creature.menu.CreatureTrigger_Talk;
import com.calsatro.d20.common.creature.menu.Menu_Creature_Abstract;
import com.calsatro.d20.common.creature.menu.Menu_Creature_Action;
import com.calsatro.d20.common.creature.menu.Menu_Creature_Common;
import com.calsatro.d20.common.creature.menu.Menu_Creature_Rotate;
import com.calsatro.d20.common.creature.menu.Menu_Creature_SaveOrCheck;
import com.calsatro.d20.common.creature.menu.Menu_Creature_Traits;
import com.calsatro.d20.common.creature.view.CreatureViewManager;
import com.calsatro.d20.common.creature.view.CreatureViewWindow;
import com.calsatro.d20.common.event.AbstractKeyTrigger;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;
import com.calsatro.d20.common.map.animation.MapAnimationFactory;
import com.calsatro.d20.common.target.Target_MultipleCreatureInPlay;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.JudgeHotKeys;
import com.calsatro.d20.dm.actioncard.AssignCreatureOwnerCard;
import com.calsatro.d20.dm.console.creature.EffectImpactHPDeltaDue;
import com.calsatro.d20.dm.creature.merge.MergeCreatureWizard;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.dm.menu.creature.AutobleedAction;
import com.teamdev.jxbrowser.os.Environment;
import com.sengent.common.control.exception.UserCancelledException;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

/**
 * The game master's creature menu: the players' entries, then editing, hit points, status,
 * visibility, ownership, team, initiative, size, rest, cloning, replacing, merging and deleting.
 * Every entry with a hot key can also be bound so the key acts on the map's selected creatures.
 */
public class JudgeMenu_Creature_Main extends Menu_Creature_Abstract {

	/**
	 * Null until initialize runs; the same popup is then handed out for every creature.
	 */
	private JPopupMenu _menu;

	public JudgeMenu_Creature_Main(DM dm) {
		super(dm);
	}

	/**
	 * The app passed to the constructor is a DM, so this cast holds for menus built through it.
	 */
	private DM accessDM() {
		return (DM) accessApp();
	}

	public void initialize() {
		DM dm = accessDM();

		_menu = D20LF.Mn.popup();

		// Entries appear in the order added here; the separators split viewing and player actions,
		// hit points and status, initiative and placement, removal, and talk.
		_menu.add(addTrigger(new CreatureTrigger_View()));
		_menu.addSeparator();

		_menu.add(addTrigger(new Menu_Creature_Common.CreatureTrigger_Attack(dm)));
		_menu.add(addTrigger(new Menu_Creature_Common.CreatureTrigger_RepeatAttack(dm)));
		Menu_Creature_SaveOrCheck menuSOC = new Menu_Creature_SaveOrCheck(dm);
		menuSOC.initialize();
		// The save-or-check menu is initialized before its menu is taken, and it is passed to
		// addListener so that it is notified along with this menu's own triggers.
		addListener(menuSOC);
		_menu.add(menuSOC.accessMenu());
		_menu.add(addTrigger(new Menu_Creature_Common.CreatureTrigger_Skill(dm)));
		_menu.add(addTrigger(new Menu_Creature_Common.CreatureTrigger_Spell(dm)));
		_menu.add(addTrigger(new Menu_Creature_Common.CreatureTrigger_ChooseFeature(dm)));
		// The dice box is a browser page, which is left out on macOS as for the players.
		if (!Environment.isMac())
			_menu.add(addTrigger(new Menu_Creature_Common.CreatureTrigger_DiceBox(dm)));
		_menu.add(Menu_Creature_Action.buildMenu_Action(dm, this).getMenu());
		Menu_Creature_Traits menuTraits = new Menu_Creature_Traits(dm);
		addListener(menuTraits);
		_menu.add(menuTraits);
		_menu.add(Menu_Creature_Rotate.buildMenu_Rotate(dm, this));
		_menu.addSeparator();

		_menu.add(addTrigger(new CreatureTrigger_Damage()));
		_menu.add(addTrigger(new CreatureTrigger_Heal()));
		_menu.add(addTrigger(new CreatureTrigger_Autobleed()));
		_menu.add(buildMenu_Status());
		_menu.add(addTrigger(new CreatureTrigger_Visibility()));
		_menu.add(addTrigger(new CreatureTrigger_Owner()));
		_menu.add(buildMenu_Team());
		_menu.add(buildMenu_Labels());
		_menu.addSeparator();

		_menu.add(addTrigger(new CreatureTrigger_EnterInit()));
		_menu.add(addTrigger(new CreatureTrigger_LeaveInit()));
		// Size and rest are separate menu objects; addSubmenu registers each one as a listener
		// before taking its JMenu.
		_menu.add(addSubmenu(new JudgeMenu_Creature_Size(dm)));
		_menu.add(addSubmenu(new JudgeMenu_Creature_Rest(dm)));
		_menu.add(addTrigger(new CreatureTrigger_Sink()));
		_menu.add(addTrigger(new CreatureTrigger_Raise()));
		_menu.addSeparator();

		_menu.add(addTrigger(new CreatureTrigger_Clone()));
		_menu.add(addTrigger(new CreatureTrigger_Replace()));
		_menu.add(addTrigger(new CreatureTrigger_Merge()));
		_menu.add(addTrigger(new CreatureTrigger_Limbo()));
		_menu.add(addTrigger(new CreatureTrigger_Delete()));
		_menu.addSeparator();

		_menu.add(addTrigger(new CreatureTrigger_Talk(dm)));
	}

	private JMenu addSubmenu(JudgeMenu_Creature_Abstract submenu) {
		addListener(submenu);
		return submenu.accessMenu();
	}

	/**
	 * Sets the target, then hands back the single popup built in initialize.
	 */
	public JPopupMenu accessMenu(AbstractCreatureInPlay creature) {
		// Because the popup is shared, its target is always whichever creature asked for it last.
		assignTarget(creature);
		return _menu;
	}

	/**
	 * Binds the hot key of every entry on the game master: the key acts on the creatures selected
	 * on the map, as the entry would. Call after initialize.
	 */
	public void registerHotKeys() {
		List<Action> actions = new ArrayList<>();
		// Only the built menu tree is searched, so an entry gets a key only if it sits in _menu,
		// either directly or in a submenu.
		collectActions(_menu.getComponents(), actions);

		final DM dm = accessDM();
		for (final Action action : actions) {
			// Entries made with a null key, such as each status and each fixed team, are skipped
			// and get no binding.
			KeyStroke key = (KeyStroke) action.getValue(Action.ACCELERATOR_KEY);
			if (null == key)
				continue;
			dm.registerKeyTrigger(new AbstractKeyTrigger(key) {
				@Override
				protected void trigger() {
					// The selection is copied into a new list. With nothing selected the key does
					// nothing, and the target is left as it was.
					List<AbstractCreatureInPlay> selected = new ArrayList<>(dm.accessMapView().accessSelectedCreatures());
					if (selected.isEmpty())
						return;
					// The key shares its trigger objects with the popup, so it retargets them to
					// the whole selection before running.
					assignTarget(new Target_MultipleCreatureInPlay(selected));
					// The enabled check comes after retargeting, so it sees the selected
					// creatures. The event names the map view as its source and the entry's name
					// as its command.
					if (action.isEnabled())
						action.actionPerformed(new ActionEvent(dm.accessMapView(), ActionEvent.ACTION_PERFORMED, String.valueOf(action.getValue(Action.NAME))));
				}
			});
		}
	}

	/**
	 * Walks depth first: submenus are entered, separators and items with no action are passed
	 * over, and each action is collected in menu order.
	 */
	private static void collectActions(Component[] components, List<Action> actions) {
		for (Component component : components) {
			if (component instanceof JMenu)
				collectActions(((JMenu) component).getMenuComponents(), actions);
			else if (component instanceof JMenuItem && null != ((JMenuItem) component).getAction())
				actions.add(((JMenuItem) component).getAction());
		}
	}

	/**
	 * Takes the creatures out of play: the players are told, then they leave the maps and the
	 * game, and their open sheets close.
	 */
	public static void deleteCreatures(List<AbstractCreatureInPlay> creatures, DM dm) {
		// Each creature is cast to CreatureInPlay, so any other kind fails with a
		// ClassCastException partway through the list.
		CreatureViewManager views = dm.accessManager_CreatureView();
		for (AbstractCreatureInPlay creature : creatures) {
			CreatureInPlay ctr = (CreatureInPlay) creature;
			// Players are told before the creature leaves the maps and the game, and an open sheet
			// for its UIN is closed last.
			dm.accessChannels().deleteCreature(ctr);
			dm.accessMaps().removeCreature(ctr);
			dm.accessGameNative().removeCreature(ctr);
			if (views.isShowing(ctr.getUIN()))
				views.dispose(ctr.getUIN());
		}
		// The population notice, repaint and broadcast run once for the whole list, not once per
		// creature; an empty list still runs them.
		dm.accessGameNative().notifyPopulationChanged();
		dm.accessMapView().repaint();
		dm.broadcastGame();
	}

	/**
	 * Each creature is sent to the players; the roster and map are refreshed once.
	 */
	private void sendCreatures(AbstractCreatureInPlay[] creatures) {
		// Unlike the triggers that call broadcastGame, this sends each creature on its own and
		// then refreshes the roster and the map view.
		DM dm = accessDM();
		for (AbstractCreatureInPlay creature : creatures)
			dm.accessChannels().sendCreature((CreatureInPlay) creature);
		dm.accessGameNative().notifyPopulationChanged();
		dm.accessMapView().repaint();
	}

	// ================================================ triggers

	private abstract class CreatureTrigger_Many extends CreatureTrigger_Abstract {
		/**
		 * Subclasses of this loop over every target, while the triggers here built straight on
		 * CreatureTrigger_Abstract use only targetedCreatures[0].
		 */
		CreatureTrigger_Many(String name, KeyStroke key) {
			super(name, key, JudgeMenu_Creature_Main.this.accessApp());
			assignMaxTargetsToCeiling();
		}
	}

	private class CreatureTrigger_View extends CreatureTrigger_Abstract {
		CreatureTrigger_View() {
			super("Edit", CommonHotKeys.Creature.EDIT_OR_VIEW, JudgeMenu_Creature_Main.this.accessApp());
		}

		@Override
		protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
			DM dm = accessDM();
			// Only the first target is opened, even when several creatures are targeted.
			CreatureInPlay creature = (CreatureInPlay) targetedCreatures[0];
			CreatureViewManager views = dm.accessManager_CreatureView();
			// An open sheet for the UIN is demanded again rather than a second one being built.
			if (views.isShowing(creature.getUIN()))
				views.demand(creature.getUIN());
			else
				views.show(creature.getUIN(), CreatureViewWindow.buildDMView(dm, creature, "Game"));
		}
	}

	/**
	 * Asks for a number of hit points; nothing happens on cancel or for text that is no positive
	 * number.
	 */
	private abstract class CreatureTrigger_HP extends CreatureTrigger_Many {
		CreatureTrigger_HP(String name, KeyStroke key) {
			super(name, key);
		}

		protected abstract int apply(CreatureTemplate template, int amount);

		protected abstract String describe(int amount);

		@Override
		protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
			DM dm = accessDM();
			String text;
			try {
				// The prompt is titled with the entry's own name, so damage and heal share this
				// code.
				text = D20LF.Dlg.showPromptForText(dm.accessMapView(), String.valueOf(spawnAction().getValue(Action.NAME)), "", 6);
			} catch (UserCancelledException uce) {
				return;
			}
			int amount;
			try {
				// The text is trimmed before parsing: " 12 " gives 12, "abc" shows the error, and
				// "-3" or "0" parse but then stop below without any message.
				amount = Integer.parseInt(text.trim());
			} catch (NumberFormatException nfe) {
				D20LF.Dlg.showError(dm.accessMapView(), "Please enter a whole number.");
				return;
			}
			if (amount < 1)
				return;

			// Deltas are keyed by UIN so the animation can find each creature's change. Damage
			// yields negative deltas and healing yields positive ones.
			Map<Long, EffectImpactHPDeltaDue> due = new HashMap<>();
			for (AbstractCreatureInPlay creature : targetedCreatures) {
				// Each creature gets its own delta and log line, even though all of them use the
				// same amount.
				int delta = apply(creature.getTemplate(), amount);
				due.put(creature.getUIN(), new EffectImpactHPDeltaDue(delta));
				dm.addToGameLog(GameLogTokenFactory.buildCtr(creature, describe(amount)));
			}
			// Creatures go to the players before the hit point animation plays on the map.
			sendCreatures(targetedCreatures);
			MapAnimationFactory.playHPDeltas(dm, due);
		}
	}

	private class CreatureTrigger_Damage extends CreatureTrigger_HP {
		CreatureTrigger_Damage() {
			super("Damage...", JudgeHotKeys.Creature.DAMAGE);
		}

		@Override
		protected int apply(CreatureTemplate template, int amount) {
			template.hurt(amount);
			// Damage of 7 is recorded as a delta of -7 for the animation. The delta is the entered
			// amount, whatever the template does with it.
			return -amount;
		}

		@Override
		protected String describe(int amount) {
			return "takes " + amount + " damage.";
		}
	}

	private class CreatureTrigger_Heal extends CreatureTrigger_HP {
		CreatureTrigger_Heal() {
			super("Heal...", JudgeHotKeys.Creature.HEAL);
		}

		@Override
		protected int apply(CreatureTemplate template, int amount) {
			template.heal(amount, false);
			// Healing of 7 is recorded as +7. The delta is the entered amount, not the hit points
			// the template actually regains.
			return amount;
		}

		@Override
		protected String describe(int amount) {
			return "is healed " + amount + " hit points.";
		}
	}

	private class CreatureTrigger_Autobleed extends CreatureTrigger_Abstract {
		CreatureTrigger_Autobleed() {
			super("Autobleed", JudgeMenu_Creature_Main.this.accessApp());
		}

		@Override
		protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
			// Only the first target is used. The action runs once with a null event, and only if
			// it reports itself enabled.
			AutobleedAction action = new AutobleedAction(accessDM(), (CreatureInPlay) targetedCreatures[0], accessDM().accessMapView(), null);
			if (action.isEnabled())
				action.actionPerformed(null);
		}
	}

	/**
	 * One entry per status of the rules; each toggles that status on every target.
	 */
	private JMenu buildMenu_Status() {
		JMenu menu = D20LF.Mn.menu("Status");
		// One entry is made per status image name when the menu is built, and none of them has a
		// hot key.
		for (final String status : accessDM().accessBinder_Status().getImageNames()) {
			menu.add(addTrigger(new CreatureTrigger_Many(status, null) {
				@Override
				protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
					for (AbstractCreatureInPlay creature : targetedCreatures) {
						// Each creature flips on its own. With a mixed selection, one that had the
						// status loses it while one without it gains it.
						if (creature.getTemplate().hasStatus(status))
							creature.getTemplate().removeStatus(status);
						else
							creature.getTemplate().addStatus(status);
					}
					sendCreatures(targetedCreatures);
				}
			}));
		}
		return menu;
	}

	private class CreatureTrigger_Visibility extends CreatureTrigger_Many {
		CreatureTrigger_Visibility() {
			super("Toggle Visibility", JudgeHotKeys.Creature.VISIBILITY);
		}

		@Override
		protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
			for (AbstractCreatureInPlay creature : targetedCreatures) {
				CreatureInPlay ctr = (CreatureInPlay) creature;
				// Each target flips independently; the map is repainted locally, then the game and
				// the map go out together.
				ctr.setVisible(!ctr.isVisible());
			}
			accessDM().accessMapView().repaint();
			accessDM().broadcastGameAndMap();
		}
	}

	private class CreatureTrigger_Owner extends CreatureTrigger_Many {
		CreatureTrigger_Owner() {
			super("Owner...", JudgeHotKeys.Creature.OWNER);
		}

		@Override
		protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
			// The card gets its own mutable list of the targets rather than the array.
			accessDM().demandCard(new AssignCreatureOwnerCard(accessDM(), new ArrayList<>(Arrays.asList(targetedCreatures))));
		}
	}

	/**
	 * "Next" moves every target on to the following team; the others set one team.
	 */
	private JMenu buildMenu_Team() {
		JMenu menu = D20LF.Mn.menu("Team");
		menu.add(addTrigger(new CreatureTrigger_Many("Next", JudgeHotKeys.Creature.TEAMS) {
			@Override
			protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
				for (AbstractCreatureInPlay creature : targetedCreatures)
					creature.getTemplate().setTeam((byte) ((creature.getTemplate().getTeam() + 1) % D20LF.Team.TEAMS.length));
				sendCreatures(targetedCreatures);
			}
		}));
		menu.addSeparator();
		for (byte i = 0; i < D20LF.Team.TEAMS.length; i++) {
			// The loop variable is copied to a final local so that each anonymous trigger keeps
			// its own team.
			final byte team = i;
			menu.add(addTrigger(new CreatureTrigger_Many(D20LF.Team.name(team), null) {
				@Override
				protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
					for (AbstractCreatureInPlay creature : targetedCreatures)
						creature.getTemplate().setTeam(team);
					sendCreatures(targetedCreatures);
				}
			}));
		}
		return menu;
	}

	/**
	 * The labels above and below the token: an entered text is shown to all, an empty one turns
	 * the label off.
	 */
	private JMenu buildMenu_Labels() {
		JMenu menu = D20LF.Mn.menu("Labels");
		menu.add(addTrigger(new CreatureTrigger_Label("Top Label...", JudgeHotKeys.Creature.TOP_LABEL, true)));
		menu.add(addTrigger(new CreatureTrigger_Label("Bottom Label...", JudgeHotKeys.Creature.BOTTOM_LABEL, false)));
		return menu;
	}

	private class CreatureTrigger_Label extends CreatureTrigger_Many {
		private final boolean _top;

		CreatureTrigger_Label(String name, KeyStroke key, boolean top) {
			super(name, key);
			_top = top;
		}

		@Override
		protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
			String text;
			try {
				text = D20LF.Dlg.showPromptForText(accessDM().accessMapView(), "Label text (empty for none)", "", 20);
			} catch (UserCancelledException uce) {
				return;
			}
			// Trimming makes text of only spaces count as empty, which turns the label off.
			text = text.trim();
			for (AbstractCreatureInPlay creature : targetedCreatures) {
				// A fresh label is built for each creature, so the templates here never share one
				// label object.
				CreatureLabel label = text.isEmpty() ? new CreatureLabel() : new CreatureLabel(CreatureLabel.Mode.Custom, text);
				if (_top)
					creature.getTemplate().setTopLabel(label);
				else
					creature.getTemplate().setBottomLabel(label);
			}
			sendCreatures(targetedCreatures);
		}
	}

	private class CreatureTrigger_EnterInit extends CreatureTrigger_Many {
		CreatureTrigger_EnterInit() {
			super("Enter Initiative", JudgeHotKeys.Creature.INITIATIVE_ENTER);
		}

		@Override
		protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
			// activateCreature is called only for creatures not yet active. The map view is
			// refreshed and the game broadcast once, after the loop.
			for (AbstractCreatureInPlay creature : targetedCreatures)
				if (!accessDM().accessGameNative().isCreatureActive((CreatureInPlay) creature))
					accessDM().accessGameNative().activateCreature((CreatureInPlay) creature);
			accessDM().accessMapView().refresh();
			accessDM().broadcastGame();
		}
	}

	private class CreatureTrigger_LeaveInit extends CreatureTrigger_Many {
		CreatureTrigger_LeaveInit() {
			super("Leave Initiative", JudgeHotKeys.Creature.INITIATIVE_LEAVE);
		}

		@Override
		protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
			// deactivateCreature is called only for creatures that are active; the refresh and
			// broadcast follow once.
			for (AbstractCreatureInPlay creature : targetedCreatures)
				if (accessDM().accessGameNative().isCreatureActive((CreatureInPlay) creature))
					accessDM().accessGameNative().deactivateCreature((CreatureInPlay) creature);
			accessDM().accessMapView().refresh();
			accessDM().broadcastGame();
		}
	}

	/**
	 * Moves the targets to the bottom or the top of their map's drawing order.
	 */
	private abstract class CreatureTrigger_Order extends CreatureTrigger_Many {
		CreatureTrigger_Order(String name, KeyStroke key) {
			super(name, key);
		}

		protected abstract boolean toTop();

		@Override
		protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
			// With no current map, nothing changes and nothing is broadcast.
			DMMapModel map = accessDM().accessMaps().accessCurrentMap();
			if (null == map)
				return;
			@SuppressWarnings("unchecked")
			List<AbstractCreatureInPlay> creatures = (List<AbstractCreatureInPlay>) (List<?>) map.getCreatures();
			for (AbstractCreatureInPlay creature : targetedCreatures) {
				// remove returns false for targets not on this map, so those are skipped rather
				// than added.
				if (creatures.remove(creature)) {
					// Targets move one at a time. Raising [A, B] leaves A then B at the end, while
					// sinking them puts B first and then A, because each one is inserted at index
					// 0 in turn.
					if (toTop())
						creatures.add(creature);
					else
						creatures.add(0, creature);
				}
			}
			// The buffer is marked dirty before the repaint so the new order is drawn; then the
			// game and the map go out to the players.
			accessDM().accessMapView().makeBufferDirty();
			accessDM().accessMapView().repaint();
			accessDM().broadcastGameAndMap();
		}
	}

	private class CreatureTrigger_Sink extends CreatureTrigger_Order {
		CreatureTrigger_Sink() {
			super("Sink", JudgeHotKeys.Creature.SINK);
		}

		@Override
		protected boolean toTop() {
			return false;
		}
	}

	private class CreatureTrigger_Raise extends CreatureTrigger_Order {
		CreatureTrigger_Raise() {
			super("Raise", JudgeHotKeys.Creature.RAISE);
		}

		@Override
		protected boolean toTop() {
			return true;
		}
	}

	/**
	 * A copy of each target joins the game where the target stands, standing by.
	 */
	private class CreatureTrigger_Clone extends CreatureTrigger_Many {
		CreatureTrigger_Clone() {
			super("Clone", JudgeHotKeys.Creature.CLONE);
		}

		@Override
		protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
			DM dm = accessDM();
			DMMapModel map = dm.accessMaps().accessCurrentMap();
			for (AbstractCreatureInPlay creature : targetedCreatures) {
				// The template is copied by serialization. Transient fields are not carried over
				// by it, so restoreTransientReferences reattaches them to this DM.
				CreatureTemplate template = ObjectLibrary.deepCloneUsingSerialization(creature.getTemplate());
				template.restoreTransientReferences(dm);
				// The clone stands at the original's location only when the original is on the
				// current map; otherwise it joins with no map and no location.
				boolean onMap = null != map && map.hasCreature(creature);
				CreatureInPlay clone = dm.accessGameNative().addCreature(template, onMap ? map : null, onMap ? creature.getLocation() : null, null, false);
				// Visibility and owner are copied from the original after the clone joins the
				// game.
				clone.setVisible(((CreatureInPlay) creature).isVisible());
				clone.setOwner(creature.getOwner());
			}
			// One population notice, repaint and broadcast follow once all the clones are added.
			dm.accessGameNative().notifyPopulationChanged();
			dm.accessMapView().repaint();
			dm.broadcastGameAndMap();
		}
	}

	private class CreatureTrigger_Replace extends CreatureTrigger_Many {
		CreatureTrigger_Replace() {
			super("Replace with Template...", null);
		}

		@Override
		protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
			new BulkCreatureReplaceWRP(accessDM(), targetedCreatures).showDialog(accessDM().accessFrame());
		}
	}

	private class CreatureTrigger_Merge extends CreatureTrigger_Abstract {
		CreatureTrigger_Merge() {
			super("Merge from Library...", JudgeMenu_Creature_Main.this.accessApp());
		}

		@Override
		protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
			// The wizard merges into the first target only.
			new MergeCreatureWizard(accessDM(), (CreatureInPlay) targetedCreatures[0], Optional.empty(), false).showDialog(accessDM().accessFrame());
		}
	}

	/**
	 * The targets leave their maps but stay in the game, in limbo.
	 */
	private class CreatureTrigger_Limbo extends CreatureTrigger_Many {
		CreatureTrigger_Limbo() {
			super("Banish to Limbo", JudgeHotKeys.Creature.TO_LIMBO);
		}

		@Override
		protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
			DM dm = accessDM();
			for (AbstractCreatureInPlay creature : targetedCreatures) {
				// Players are told and the maps drop the creature, but it stays in the game and
				// its open sheet stays open, unlike in deleteCreatures.
				dm.accessChannels().deleteCreature((CreatureInPlay) creature);
				dm.accessMaps().removeCreature((CreatureInPlay) creature);
			}
			dm.accessGameNative().notifyPopulationChanged();
			dm.broadcastGameAndMap();
		}
	}

	private class CreatureTrigger_Delete extends CreatureTrigger_Many {
		CreatureTrigger_Delete() {
			super("Delete...", JudgeHotKeys.Creature.DELETE);
		}

		@Override
		protected void trigger(AbstractCreatureInPlay[] targetedCreatures) {
			ConfirmCreatureDeleteWRP confirm = new ConfirmCreatureDeleteWRP(accessDM(), targetedCreatures);
			// The dialog is set modal before it is shown, and isCancelled is read only after
			// showDialog returns.
			confirm.setModal(true);
			confirm.showDialog(accessDM().accessFrame());
			// Nothing is deleted if the dialog was cancelled; otherwise the targets are passed on
			// as a new list.
			if (!confirm.isCancelled())
				deleteCreatures(new ArrayList<>(Arrays.asList(targetedCreatures)), accessDM());
		}
	}
}
