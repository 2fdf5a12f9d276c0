/*
 * Holds the game-master's game and runs initiative, effects, hit points over time and item moves
 * on it. The game keeps a turn-ordered actives list and a passives list, and tracks the turn by
 * its creature's UIN, so the turn survives reordering. Effects live both in the game's list and in
 * each target creature's list, and every cancel path updates both. Changes reach listeners through
 * notifyPopulationChanged and notifyActivesChanged, and a wrap of the turn also calls
 * notifyGameRoundChanged. UINs come from one static registry shared by every game, effect and
 * item. publicizeForUser builds each player's copy from the same state.
 */
package com.calsatro.d20.dm.game;

import com.ralvavia.temp_extraction.plugin.feature.model.effect.AppliedFeatureBehavior;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.common.creature.SpecialAbilityInProgress;
import com.calsatro.d20.common.dice.Dice;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.AbstractGameModel;
import com.calsatro.d20.common.game.GenericEffectModel;
import com.calsatro.d20.common.game.PublicCreatureInPlay;
import com.calsatro.d20.common.game.PublicGameModel;
import com.calsatro.d20.common.game.spell.SpellEffectTemplate;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;
import com.calsatro.d20.common.init.PlaceHolderMarker;
import com.calsatro.d20.common.item.ItemTemplate;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.dm.map.MapAccess;

import java.awt.Point;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

/**
 * The game-master's whole game: the creatures in play, those in the initiative order (the actives)
 * and those standing by (the passives), whose turn it is, the rounds gone by, and the effects
 * lying on the creatures. It is saved Java-serialized, and XStream writes it as XML.
 * <p>
 * The actives are kept in turn order: higher initiative first, and within one initiative the order
 * of their slot. A new round starts when the turn passes from the last active to the first; the
 * game then tells its round listeners, the game clock among them, which counts the round and lets
 * the effects decay.
 */
public class GameModel extends AbstractGameModel implements Serializable {
	private static final long serialVersionUID = 7261845917264380297L;

	/**
	 * The kinds of UIN: creatures take the low numbers, below 100000, which is how the players' app
	 * tells them apart; items, effects and other objects take numbers above, below 1000000, since
	 * map objects from there on keep no location; temporary working copies of creatures take those.
	 */
	public enum UINType {
		/**
		 * Ranges are half-open: 100000 is the first Object UIN, not a Creature one.
		 */
		Creature(1L, 100000L),
		Object(100000L, 1000000L),
		Temporary(1000000L, Long.MAX_VALUE);

		private final long _min;
		private final long _max;

		private UINType(long min, long max) {
			_min = min;
			_max = max;
		}

		public boolean holds(long uin) {
			// Includes min and excludes max, so each UIN falls in exactly one type.
			return uin >= _min && uin < _max;
		}
	}

	/**
	 * Shared by every game in the process and guarded by synchronizing on the set itself.
	 */
	private static final Set<Long> _UINsInUse = new HashSet<Long>();

	/**
	 * Only the Object and Temporary types draw random UINs from this generator.
	 */
	private static final Random _random = new Random();

	private String _version;

	private String _gameSystem;

	private boolean _inInit = false;

	/**
	 * A short count of rounds; increaseRoundCounter stops it at Short.MAX_VALUE.
	 */
	private short _round = 0;

	/**
	 * Turn order: initiative high to low.
	 */
	private ArrayList<CreatureInPlay> _actives = new ArrayList<CreatureInPlay>();

	/**
	 * Creatures in play but out of the turn order. The add, activate and deactivate steps keep
	 * each creature in at most one of the two lists.
	 */
	private ArrayList<CreatureInPlay> _passives = new ArrayList<CreatureInPlay>();

	/**
	 * The UIN of the creature whose turn it is; null with no actives.
	 */
	private Long _currentUIN = null;

	/**
	 * Every effect in play; each target creature holds the same instances in its own list.
	 */
	private ArrayList<EffectInPlay> _effects = new ArrayList<EffectInPlay>();

	/**
	 * Returned live by accessAppliedFeatureEffects and decayed through the DM's applied-feature
	 * manager.
	 */
	private List<AppliedFeatureBehavior> _appliedFeatureEffects = new ArrayList<AppliedFeatureBehavior>();

	/**
	 * Where the players' view of a newly shown map centres; null leaves it to them.
	 */
	private Point _focus = null;

	public GameModel() {
		super();
	}

	/**
	 * A game holding the same state, built so that the base model's own fields are set up; used
	 * when a game is read back from XML, which builds objects without their constructors.
	 */
	private GameModel(GameModel read) {
		// this() runs the base model's constructor, which the XML reader skips.
		this();
		_version = read._version;
		_gameSystem = read._gameSystem;
		_inInit = read._inInit;
		_round = read._round;
		// Lists missing from the read object are replaced with empty ones, so later code needs no
		// null checks.
		_actives = null == read._actives ? new ArrayList<CreatureInPlay>() : read._actives;
		_passives = null == read._passives ? new ArrayList<CreatureInPlay>() : read._passives;
		_currentUIN = read._currentUIN;
		_effects = null == read._effects ? new ArrayList<EffectInPlay>() : read._effects;
		_appliedFeatureEffects = null == read._appliedFeatureEffects ? new ArrayList<AppliedFeatureBehavior>() : read._appliedFeatureEffects;
		_focus = read._focus;
		// Creature UINs are registered again so that new creatures do not reuse them.
		for (AbstractCreatureInPlay creature : getAllCreatures())
			registerUIN(creature.getUIN());
	}

	/**
	 * Called by Java serialization and by XStream after reading; the rebuilt object replaces the
	 * one read.
	 */
	private Object readResolve() {
		return new GameModel(this);
	}

	// ================================================
	// UINs

	/**
	 * A UIN of the type not yet in use: the lowest free one for creatures, a random one for
	 * objects.
	 */
	public static long generateUIN(UINType type) {
		synchronized (_UINsInUse) {
			long uin;
			// Creatures take the lowest free UIN: with 1, 2 and 4 in use, 3 is given out.
			if (type == UINType.Creature) {
				uin = type._min;
				while (_UINsInUse.contains(uin))
					uin++;
				// The scan ran past 99999 without finding a free UIN.
				if (!type.holds(uin))
					throw new IllegalStateException("No creature UIN left");
			} else {
				do {
					// The value lies from min up to max - 1, exclusive; it is drawn again while in
					// use. For objects that is 100000 plus up to 899999.
					uin = type._min + (long) (_random.nextDouble() * (type._max - type._min - 1));
				} while (_UINsInUse.contains(uin));
			}
			// Marked as used inside the lock, so two callers never receive the same UIN.
			_UINsInUse.add(uin);
			return uin;
		}
	}

	/**
	 * Marks a UIN as taken, as for creatures read back with a saved game.
	 */
	public static void registerUIN(long uin) {
		synchronized (_UINsInUse) {
			_UINsInUse.add(uin);
		}
	}

	/**
	 * The UIN may be given out again.
	 */
	public static void releaseUIN(long uin) {
		synchronized (_UINsInUse) {
			_UINsInUse.remove(uin);
		}
	}

	// ================================================
	// game

	public String getVersion() {
		return _version;
	}

	public void setVersion(String version) {
		_version = version;
	}

	@Override
	public String accessGameSystem() {
		return _gameSystem;
	}

	@Override
	public void setGameSystem(String gameSystem) {
		_gameSystem = gameSystem;
	}

	public Point getFocus() {
		return _focus;
	}

	public void setFocus(Point focus) {
		_focus = focus;
	}

	@Override
	public boolean isInInit() {
		return _inInit;
	}

	/**
	 * Combat mode on or off; the listeners hear of a change. Combat starts at round one at least.
	 */
	public void setInInit(boolean inInit) {
		// Setting the same mode again neither changes nor notifies.
		if (_inInit == inInit)
			return;
		_inInit = inInit;
		// A round count already above zero is kept when combat resumes.
		if (inInit && _round == 0)
			_round = 1;
		notifyInitModeChanged();
	}

	@Override
	public short accessCurrentRound() {
		return _round;
	}

	/**
	 * Counts rounds gone by, as the game clock reports them; zero or fewer change nothing.
	 */
	public void increaseRoundCounter(int rounds) {
		if (rounds > 0)
			_round = (short) Math.min(Short.MAX_VALUE, _round + rounds);
	}

	/**
	 * Takes every creature and effect out of play and leaves combat mode.
	 */
	public void reset() {
		// Done before the lists are cleared, since getAllCreatures reads them.
		for (AbstractCreatureInPlay creature : getAllCreatures())
			releaseUIN(creature.getUIN());
		_actives.clear();
		_passives.clear();
		_effects.clear();
		_appliedFeatureEffects.clear();
		_currentUIN = null;
		_round = 0;
		_inInit = false;
		notifyPopulationChanged();
		notifyActivesChanged();
		notifyInitModeChanged();
	}

	// ================================================
	// creatures

	@Override
	public ArrayList<AbstractCreatureInPlay> getAllCreatures() {
		// A new list with actives first, in turn order, then passives.
		ArrayList<AbstractCreatureInPlay> all = new ArrayList<AbstractCreatureInPlay>(_actives.size() + _passives.size());
		all.addAll(_actives);
		all.addAll(_passives);
		return all;
	}

	/**
	 * The creatures of the turn order from the creature whose turn it is, with a PlaceHolderMarker
	 * where the next round begins.
	 */
	@Override
	public ArrayList getActives() {
		// With actives A, B, C, D and C having the turn, this gives C, D, the marker, A, B. With
		// no valid turn it starts at A and the marker ends the list; with no actives the list is
		// empty.
		ArrayList display = new ArrayList(_actives.size() + 1);
		int current = indexOfCurrent();
		for (int i = Math.max(0, current); i < _actives.size(); i++)
			display.add(_actives.get(i));
		if (!_actives.isEmpty())
			display.add(new PlaceHolderMarker());
		for (int i = 0; i < current; i++)
			display.add(_actives.get(i));
		return display;
	}

	@Override
	public ArrayList getActiveCreatures() {
		return accessActiveCreatures_DisplayOrder();
	}

	/**
	 * The actives from the creature whose turn it is, round the order once.
	 */
	public ArrayList<CreatureInPlay> accessActiveCreatures_DisplayOrder() {
		// Same start as getActives, wrapping by modulo, but with no marker: C, D, A, B in that
		// example.
		ArrayList<CreatureInPlay> display = new ArrayList<CreatureInPlay>(_actives.size());
		int current = Math.max(0, indexOfCurrent());
		for (int i = 0; i < _actives.size(); i++)
			display.add(_actives.get((current + i) % _actives.size()));
		return display;
	}

	@Override
	public ArrayList getPassives() {
		return new ArrayList<CreatureInPlay>(_passives);
	}

	public boolean isCreatureActive(CreatureInPlay creature) {
		return _actives.contains(creature);
	}

	public boolean isCreaturePassive(CreatureInPlay creature) {
		return _passives.contains(creature);
	}

	/**
	 * Adds the creature standing by; one without a UIN takes one.
	 */
	public void addCreature(CreatureInPlay creature) {
		// UIN 0 means none was given yet. A creature with a UIN has it registered, so generation
		// skips it.
		if (creature.getUIN() == 0)
			creature.setUIN(generateUIN(UINType.Creature));
		else
			registerUIN(creature.getUIN());
		// Adding a creature already in play changes neither list, but listeners are still told.
		if (!_actives.contains(creature) && !_passives.contains(creature))
			_passives.add(creature);
		notifyPopulationChanged();
	}

	public CreatureInPlay addCreature(CreatureTemplate template, DMMapModel map, Point location, List<EffectInPlay> effects, boolean active) {
		return addCreature(template, map, location, effects, active, null);
	}

	/**
	 * Puts a new creature of the template into play, on the map at the location when a map is
	 * given, with the effects on it, in the turn order or standing by, and owned by the player
	 * (null for the game-master).
	 */
	public CreatureInPlay addCreature(CreatureTemplate template, DMMapModel map, Point location, List<EffectInPlay> effects, boolean active,
			String owner) {
		CreatureInPlay creature = new CreatureInPlay(template);
		creature.setOwner(owner);
		creature.setUIN(generateUIN(UINType.Creature));
		// The map gets the creature with its UIN already set; a missing location puts it at the
		// origin.
		if (null != map)
			map.addCreature(creature, null == location ? new Point(0, 0) : location);

		// Holds back the inner addCreature's population alert so listeners hear it once, at the
		// end. finally lifts the hold even if adding throws.
		suppressAlert_PopulationChanged(true);
		try {
			addCreature(creature);
		} finally {
			suppressAlert_PopulationChanged(false);
		}
		if (null != effects)
			for (EffectInPlay effect : effects) {
				// The creature becomes a target first, so applyEffect attaches the effect to it.
				effect.addTarget(creature.getUIN());
				applyEffect(effect);
			}
		if (active)
			activateCreature(creature);
		notifyPopulationChanged();
		return creature;
	}

	/**
	 * As removeCreature(creature, false): the caller tells the listeners once it is done.
	 */
	public void removeCreature(CreatureInPlay creature) {
		removeCreature(creature, false);
	}

	/**
	 * Takes the creature out of play: out of the order, off the effects it lies under, and its UIN
	 * is given back. Its map keeps it until the caller removes it there.
	 *
	 * @param notify
	 *            whether the listeners hear of the change now
	 */
	public void removeCreature(CreatureInPlay creature, boolean notify) {
		// leaveOrder also passes the turn on and drops the creature's init markers.
		if (_actives.contains(creature))
			leaveOrder(creature);
		_passives.remove(creature);
		// Works on a copy, since an effect left with no target is cancelled and taken out of the
		// list.
		for (EffectInPlay effect : new ArrayList<EffectInPlay>(_effects))
			if (effect.isTarget(creature.getUIN()))
				cancelEffectTarget(effect, creature);
		// Once released, the UIN may be given to the next new creature.
		releaseUIN(creature.getUIN());
		if (notify)
			notifyPopulationChanged();
	}

	// ================================================
	// initiative

	private int indexOfCurrent() {
		if (null == _currentUIN)
			return -1;
		// Found by UIN, so the turn follows its creature when the order is rebuilt or reordered.
		for (int i = 0; i < _actives.size(); i++)
			if (_actives.get(i).getUIN() == _currentUIN.longValue())
				return i;
		// The creature holding the turn is no longer active.
		return -1;
	}

	@Override
	public GenericCreatureModel accessCurrentCreature() {
		int index = indexOfCurrent();
		// With no valid turn, the first active is reported as current; the stored UIN is not
		// changed.
		if (index < 0)
			return _actives.isEmpty() ? null : _actives.get(0);
		return _actives.get(index);
	}

	/**
	 * Rolls the creature's initiative, d20 and its modifier, and puts it into the order; a
	 * creature already in the order is left where it is.
	 */
	public void activateCreature(CreatureInPlay creature) {
		if (_actives.contains(creature))
			return;
		_passives.remove(creature);
		creature.setInit(rollInitiative(creature));
		insertByInitiative(creature);
		// The first creature into an empty order takes the turn; otherwise the turn stays put even
		// if the new creature sorts ahead of it.
		if (null == _currentUIN || indexOfCurrent() < 0)
			_currentUIN = creature.getUIN();
		notifyActivesChanged();
	}

	/**
	 * Takes the creature out of the order to stand by; when it had the turn, the next creature
	 * takes it.
	 */
	public void deactivateCreature(CreatureInPlay creature) {
		if (!_actives.contains(creature))
			return;
		leaveOrder(creature);
		if (!_passives.contains(creature))
			_passives.add(creature);
		notifyActivesChanged();
	}

	private void leaveOrder(CreatureInPlay creature) {
		int index = _actives.indexOf(creature);
		// Must be worked out before removal, since indexOfCurrent searches the list.
		boolean hadTurn = index == indexOfCurrent();
		_actives.remove(index);
		removeInitEffects(creature);
		if (hadTurn)
			_currentUIN = _actives.isEmpty() ? null : _actives.get(index % _actives.size()).getUIN();
	}

	private static int rollInitiative(CreatureInPlay creature) {
		int modifier = 0;
		try {
			// A template that cannot give its modifier rolls with 0, and a warning is logged.
			modifier = creature.getTemplate().resolveInitModifier();
		} catch (Exception e) {
			LoggingManager.warn(GameModel.class, "No initiative modifier for " + creature, e);
		}
		// A roll of 12 with a modifier of 3 gives an initiative of 15.
		return Dice.roll(1, 20) + modifier;
	}

	private void insertByInitiative(CreatureInPlay creature) {
		int index = 0;
		// Skips every active with a higher initiative; index is then the start of the
		// equal-initiative slot.
		while (index < _actives.size() && _actives.get(index).getInit() > creature.getInit())
			index++;
		// Among equal initiatives the slot order decides.
		ArrayList<CreatureInPlay> slot = new ArrayList<CreatureInPlay>();
		int end = index;
		while (end < _actives.size() && _actives.get(end).getInit() == creature.getInit())
			slot.add(_actives.get(end++));
		insertActiveToSlot(slot, creature);
		// The creature's place in its slot is added to the slot's start. With inits 18, 15, 15,
		// 10, the two 15s at Dexterity 16 and 12, and a new 15 at Dexterity 14, it goes in at
		// index 2.
		_actives.add(index + slot.indexOf(creature), creature);
	}

	/**
	 * Puts the creature into a slot of creatures of equal initiative: ahead of those with a lower
	 * Dexterity, behind those with the same or higher.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void insertActiveToSlot(ArrayList slot, CreatureInPlay creature) {
		byte dexID = 1;
		try {
			dexID = ((Byte) Rules.getInstance().getFieldValue("Rules.Ability.DEX")).byteValue();
		} catch (Exception e) {
			// the d20 ability order applies
		}
		// Only the new creature's Dexterity is compared against each member already in the slot.
		int dex = creature.getTemplate().getAbilityScore(dexID);
		int index = 0;
		while (index < slot.size()) {
			Object other = slot.get(index);
			// Non-creatures, such as markers, never stop the scan. Equal Dexterity goes behind, so
			// earlier arrivals keep their lead.
			if (other instanceof CreatureInPlay && ((CreatureInPlay) other).getTemplate().getAbilityScore(dexID) < dex)
				break;
			index++;
		}
		slot.add(index, creature);
	}

	/**
	 * The order as slots: initiative, highest first, to the creatures holding it in turn order.
	 * The slots are copies the caller may change and hand back to assignActiveMap.
	 */
	public TreeMap<Integer, ArrayList<CreatureInPlay>> copyActiveMap() {
		// Reverse key order makes iteration run from the highest initiative down.
		TreeMap<Integer, ArrayList<CreatureInPlay>> map = new TreeMap<Integer, ArrayList<CreatureInPlay>>(Collections.reverseOrder());
		for (CreatureInPlay creature : _actives) {
			ArrayList<CreatureInPlay> slot = map.get(creature.getInit());
			if (null == slot) {
				slot = new ArrayList<CreatureInPlay>();
				map.put(creature.getInit(), slot);
			}
			// Creatures are added in turn order, so each slot keeps the present order within it.
			slot.add(creature);
		}
		return map;
	}

	/**
	 * Takes the order of the map's slots as the turn order; anything in a slot that is not a
	 * creature is passed over. The turn stays with its creature if it is still in the order.
	 */
	@SuppressWarnings("rawtypes")
	public void assignActiveMap(TreeMap map) {
		ArrayList<CreatureInPlay> order = new ArrayList<CreatureInPlay>();
		for (Iterator i = map.values().iterator(); i.hasNext();) {
			// A creature listed in more than one slot keeps its first place only.
			for (Object item : (List) i.next())
				if (item instanceof CreatureInPlay && !order.contains(item))
					order.add((CreatureInPlay) item);
		}
		// Only the order is taken; the map's keys are not written back to the creatures'
		// initiative.
		_actives = order;
		if (indexOfCurrent() < 0)
			_currentUIN = _actives.isEmpty() ? null : _actives.get(0).getUIN();
		notifyActivesChanged();
	}

	/**
	 * A fresh initiative for every active, the turn to the top of the order and the round count
	 * to one.
	 */
	public void resetInitiative() {
		// Copied before clearing, since insertByInitiative places each creature into _actives.
		ArrayList<CreatureInPlay> creatures = new ArrayList<CreatureInPlay>(_actives);
		_actives.clear();
		for (CreatureInPlay creature : creatures) {
			// Any readied action or delay ends with the new roll.
			removeInitEffects(creature);
			creature.setInit(rollInitiative(creature));
			insertByInitiative(creature);
		}
		_currentUIN = _actives.isEmpty() ? null : _actives.get(0).getUIN();
		// Set to 1 whether or not combat mode is on.
		_round = 1;
		notifyActivesChanged();
	}

	/**
	 * The turn passes to the next creature of the order. Its own turn coming round ends any
	 * readied action or delay it still holds. Passing from the last to the first starts a new
	 * round, which the round listeners hear of.
	 */
	public void advanceInitiative() {
		if (_actives.isEmpty()) {
			_currentUIN = null;
			return;
		}
		// A missing turn gives -1, so the first active takes the turn without starting a round.
		int next = indexOfCurrent() + 1;
		boolean newRound = next >= _actives.size();
		// With three actives and the turn on index 2, next is 3 and wraps to 0 as a new round.
		if (newRound)
			next = 0;
		CreatureInPlay creature = _actives.get(next);
		_currentUIN = creature.getUIN();
		// The creature whose turn comes loses any ready or delay marker it still holds.
		removeInitEffects(creature);
		if (newRound)
			notifyGameRoundChanged();
		notifyActivesChanged();
	}

	/**
	 * Done, Charge, Ready or Delay for the creature whose turn it is: each ends its turn; Ready and
	 * Delay first mark it, so it may come back in before its next turn. A creature that does not
	 * have the turn is left alone.
	 *
	 * @return whether the turn passed
	 */
	public boolean processInitAction(String command, long creatureUIN) {
		GenericCreatureModel current = accessCurrentCreature();
		// Only the creature holding the turn may end it; anything else returns false without
		// checking the command.
		if (null == current || current.getUIN() != creatureUIN)
			return false;
		CreatureInPlay creature = (CreatureInPlay) current;
		// The marker goes on before advanceInitiative, which only clears markers from the creature
		// taking the next turn.
		if (CMD_READY.equals(command))
			applyEffect(new CreatureEffect_Ready(creatureUIN));
		else if (CMD_DELAY.equals(command))
			applyEffect(new CreatureEffect_Delay(creatureUIN));
		else if (!CMD_DONE.equals(command) && !CMD_CHARGE.equals(command))
			throw new IllegalArgumentException("Unknown initiative command: " + command);
		LoggingManager.debug(GameModel.class, creature + ": " + command);
		advanceInitiative();
		return true;
	}

	/**
	 * A creature that readied or delayed comes back in: it takes the initiative and the place of
	 * the creature whose turn it is, just ahead of it, and has the turn; that creature goes on
	 * when it is done.
	 *
	 * @return false when the creature neither readied nor delayed
	 */
	public boolean interruptWithCreature(CreatureInPlay creature) {
		if (!_actives.contains(creature) || creature.initNeitherDelayNorReady())
			return false;
		removeInitEffects(creature);
		CreatureInPlay current = (CreatureInPlay) accessCurrentCreature();
		// A creature that already has the turn only loses its marker.
		if (current != creature) {
			_actives.remove(creature);
			creature.setInit(current.getInit());
			// With inits A 20, B 15, C 10, the turn on C and B delayed: B gets 10 and goes just
			// ahead of C, so the order is A, B, C and B has the turn. Once B is done,
			// advanceInitiative passes the turn to C.
			_actives.add(_actives.indexOf(current), creature);
			_currentUIN = creature.getUIN();
		}
		notifyActivesChanged();
		return true;
	}

	private void removeInitEffects(CreatureInPlay creature) {
		// Works on a copy, since cancelEffect removes from the creature's own list. No notice is
		// sent here; the callers send it.
		for (EffectInPlay effect : new ArrayList<EffectInPlay>(creature.getEffects()))
			if (effect instanceof CreatureEffect_Ready || effect instanceof CreatureEffect_Delay)
				cancelEffect(effect, false);
	}

	// ================================================
	// effects

	public List<EffectInPlay> accessEffects() {
		// A read-only view that still shows later changes to the list.
		return Collections.unmodifiableList(_effects);
	}

	/**
	 * Puts the effect on each of its targets that is in play.
	 */
	public void applyEffect(EffectInPlay effect) {
		// Applying the same instance twice adds it once to the game, and addEffect keeps each
		// creature's list free of duplicates.
		if (!_effects.contains(effect))
			_effects.add(effect);
		for (Long uin : effect.accessTargetUINs()) {
			AbstractCreatureInPlay target = accessCreatureByUIN(uin.longValue());
			// Target UINs with no creature in play are skipped, but they stay on the effect.
			if (target instanceof CreatureInPlay)
				((CreatureInPlay) target).addEffect(effect);
		}
		notifyActivesChanged();
	}

	/**
	 * The lasting effect of a special ability or spell that was used, on its targets, or on its
	 * user when it has none; a target that made a save which negates is spared. An instant effect
	 * leaves nothing lasting.
	 *
	 * @return the effect, or null when nothing lasts
	 */
	public EffectInPlay applySpecialAbility(SpecialAbilityInProgress inProgress, AbstractApp<?> app) {
		SpellEffectTemplate template = inProgress.getEffect();
		int rounds = template.accessDurationInRounds();
		// An instant effect leaves nothing to track.
		if (rounds == SpellEffectTemplate.NO_DURATION)
			return null;

		boolean negates = template.hasSavingThrow() && null != template.getSaveResult()
				&& template.getSaveResult().toLowerCase().contains("negat");
		List<Long> targets = new ArrayList<Long>();
		if (inProgress.hasTargets()) {
			for (AbstractCreatureInPlay target : inProgress.accessTargets(app)) {
				// A save equal to the DC also spares the target: a save of 15 against DC 15 leaves
				// it out.
				if (negates && inProgress.getSave(target.getUIN()) >= template.getSaveDC())
					continue;
				targets.add(target.getUIN());
			}
		} else {
			// With no targets, the user of the ability is its own target.
			targets.add(inProgress.getActorUIN());
		}
		if (targets.isEmpty())
			return null;

		EffectInPlay effect = new EffectInPlay(inProgress.getDisplayName(), template.getEffectModifiers(),
				rounds == Integer.MAX_VALUE ? GenericEffectModel.UNLIMITED : rounds, inProgress.getActorUIN(), targets);
		applyEffect(effect);
		return effect;
	}

	/**
	 * Takes the effect off all its targets and out of play.
	 */
	public void cancelEffect(EffectInPlay effect) {
		cancelEffect(effect, true);
	}

	private void cancelEffect(EffectInPlay effect, boolean notify) {
		_effects.remove(effect);
		// Every creature is cleared, not only the listed targets, so no creature is left holding
		// the instance.
		for (AbstractCreatureInPlay creature : getAllCreatures())
			((CreatureInPlay) creature).removeEffect(effect);
		if (notify)
			notifyActivesChanged();
	}

	/**
	 * Takes the effect off one creature; an effect left with no target is cancelled.
	 */
	public void cancelEffectTarget(EffectInPlay effect, CreatureInPlay creature) {
		effect.removeTarget(creature.getUIN());
		creature.removeEffect(effect);
		if (!effect.hasTargets())
			cancelEffect(effect, false);
		notifyActivesChanged();
	}

	/**
	 * The creatures in play the effect lies on.
	 */
	public List<AbstractCreatureInPlay> accessEffectTargets(EffectInPlay effect) {
		List<AbstractCreatureInPlay> targets = new ArrayList<AbstractCreatureInPlay>();
		for (Long uin : effect.accessTargetUINs()) {
			AbstractCreatureInPlay target = accessCreatureByUIN(uin.longValue());
			// Targets no longer in play are left out of the result.
			if (null != target)
				targets.add(target);
		}
		return targets;
	}

	/**
	 * The rounds go by for every effect; those that run out are taken out of play.
	 *
	 * @return the effects that ran out
	 */
	public List<EffectInPlay> decayAllEffects(int rounds, DM dm) {
		List<EffectInPlay> expired = new ArrayList<EffectInPlay>();
		// Zero or negative rounds change nothing and send no notice.
		if (rounds <= 0)
			return expired;
		// Works on a copy, since expired effects are removed from _effects during the loop.
		for (EffectInPlay effect : new ArrayList<EffectInPlay>(_effects))
			if (effect.decay(rounds)) {
				expired.add(effect);
				cancelEffect(effect, false);
			}
		// the features' effects count down too; the manager cancels those that run out
		for (AppliedFeatureBehavior applied : new ArrayList<AppliedFeatureBehavior>(_appliedFeatureEffects))
			if (dm.accessAppliedFeatureBehaviorManager().decayAppliedFeatureEffect(applied, rounds))
				dm.accessAppliedFeatureBehaviorManager().elapseAppliedFeatureEffect(applied);
		// One notice covers every effect that ran out.
		notifyActivesChanged();
		return expired;
	}

	@Override
	public List<AppliedFeatureBehavior> accessAppliedFeatureEffects() {
		return _appliedFeatureEffects;
	}

	// ================================================
	// hit points over time

	/**
	 * Every creature with fast healing heals for the rounds; each that does is logged.
	 *
	 * @return whether any creature healed
	 */
	public boolean fastHealAllCreatures(int rounds, DM dm) {
		boolean changed = false;
		for (AbstractCreatureInPlay creature : getAllCreatures()) {
			// A dead creature, or one with no fast healing, returns 0 and is not logged. With no
			// DM, healing still happens but nothing is logged.
			int healed = ((CreatureInPlay) creature).fastHeal(rounds);
			if (healed > 0) {
				changed = true;
				if (null != dm)
					dm.addToGameLog(GameLogTokenFactory.buildCtr(creature, "fast heals " + healed + " HP."));
			}
		}
		return changed;
	}

	/**
	 * Every creature under damage over time loses hit points for the rounds; each that does is
	 * logged.
	 *
	 * @return whether any creature was hurt
	 */
	public boolean damageOverTimeAllCreatures(int rounds, DM dm) {
		boolean changed = false;
		for (AbstractCreatureInPlay creature : getAllCreatures()) {
			// Only positive losses are logged and reported.
			int lost = ((CreatureInPlay) creature).damageOverTime(rounds);
			if (lost > 0) {
				changed = true;
				if (null != dm)
					dm.addToGameLog(GameLogTokenFactory.buildCtr(creature, "takes " + lost + " damage over time."));
			}
		}
		return changed;
	}

	// ================================================
	// items

	/**
	 * The creature takes the counted number of each item of the map, by item UIN; what is left of
	 * a stack stays on the map. Consumed items leave play instead of going into the inventory.
	 */
	public void takeItems(CreatureInPlay creature, Map<Long, Integer> itemCounts, boolean consume, DMMapModel map) {
		if (null == map)
			return;
		for (Map.Entry<Long, Integer> entry : itemCounts.entrySet()) {
			ItemInPlay item = map.getItem(entry.getKey());
			if (null == item || null == entry.getValue() || entry.getValue().intValue() <= 0)
				continue;
			// A stack of 10 asked for 4 gives the creature 4 and leaves 6. Asked for 12, all 10
			// are given and the stack leaves the map.
			int available = item.accessItem().resolveQuantity();
			int count = Math.min(available, entry.getValue().intValue());
			// When consuming, the count is still taken from the stack, but nothing goes into the
			// inventory.
			if (!consume)
				creature.getTemplate().getItems().addItem(item.accessItem().splitOff(count));
			if (count >= available) {
				map.removeItem(item);
				// The item is gone from play, so its UIN may be given out again.
				releaseUIN(item.getUIN());
			} else {
				// The quantity is set as a string.
				item.accessItem().assignQuantity(Integer.toString(available - count));
			}
		}
		notifyPopulationChanged();
	}

	/**
	 * The creature puts down the items at the indexes of its inventory, where it stands on the map;
	 * an index whose item is no longer the one named is passed over.
	 */
	public void dropItems(CreatureInPlay creature, List<ItemTemplate> items, List<Integer> indexes, DMMapModel map) {
		if (null == map || null == creature.getLocation())
			return;
		List<ItemTemplate> inventory = creature.getTemplate().getItems().accessItems();
		List<Integer> sorted = new ArrayList<Integer>(indexes);
		// Highest index first, so each removal leaves the indexes still to come pointing at the
		// same items: for 1 and 3, 3 is removed before 1.
		Collections.sort(sorted, Collections.reverseOrder());
		for (Integer index : sorted) {
			if (index < 0 || index >= inventory.size())
				continue;
			ItemTemplate item = inventory.get(index);
			// The name to check sits at the index's position in the caller's list, not in the
			// sorted copy. A position with no name left to check skips the test.
			int position = indexes.indexOf(index);
			if (position < items.size() && null != items.get(position) && !item.getName().equals(items.get(position).getName()))
				continue;
			inventory.remove((int) index);
			// Dropped items are unequipped before they go on the map.
			item.setEquipped(false);
			// Each item gets its own copy of the point, so later moves of one do not move another.
			map.addItem(new ItemInPlay(item), new Point(creature.getLocation()));
		}
		notifyPopulationChanged();
	}

	// ================================================
	// the players' copy

	/**
	 * The game one player receives: every creature as that player sees it, the order and the
	 * turn, the round and the mode.
	 */
	public PublicGameModel publicizeForUser(DM dm, MapAccess access, String username) {
		ArrayList<Object> actives = new ArrayList<Object>(_actives.size() + 1);
		// Uses the display order, so players see the same start and next-round marker; the marker
		// is passed on as is.
		for (Object item : getActives()) {
			if (item instanceof CreatureInPlay)
				actives.add(((CreatureInPlay) item).publicizeForUser(access, username));
			else
				actives.add(item);
		}
		ArrayList<PublicCreatureInPlay> passives = new ArrayList<PublicCreatureInPlay>(_passives.size());
		for (CreatureInPlay creature : _passives)
			passives.add(creature.publicizeForUser(access, username));

		GenericCreatureModel current = accessCurrentCreature();
		// The current UIN is null only when there are no actives.
		return new PublicGameModel(actives, passives, null == current ? null : current.getUIN(), _inInit, _round, _gameSystem,
				new ArrayList<AppliedFeatureBehavior>(_appliedFeatureEffects), _focus, null);
	}

	// ================================================
	// storage

	/**
	 * Writes the game Java-serialized, first to a file beside it which then takes its place, so a
	 * failed save leaves the last one whole.
	 */
	public void saveGame(File file) throws IOException {
		File folder = file.getAbsoluteFile().getParentFile();
		// Missing folders are created first; failing that, the save stops before anything is
		// written.
		if (null != folder && !folder.isDirectory() && !folder.mkdirs())
			throw new IOException("Cannot make folder " + folder);
		File temp = new File(folder, file.getName() + ".tmp");
		// try-with-resources closes the stream, flushing it, before the move.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(temp))) {
			out.writeObject(this);
		}
		// REPLACE_EXISTING lets the new save overwrite the previous one.
		Files.move(temp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		LoggingManager.info(GameModel.class, "Saved game to " + file);
	}

	@Override
	public String toString() {
		return "GameModel[" + _actives.size() + " active, " + _passives.size() + " passive, round " + _round + (_inInit ? ", in init" : "")
				+ "]";
	}
}
