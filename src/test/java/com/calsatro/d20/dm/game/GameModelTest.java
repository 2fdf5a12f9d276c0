/*
 * Drives the game-master's GameModel through the DM that TestJudge.get returns, checking
 * initiative order, effect and feature durations, feature costs and cancelling, the Swing decision
 * editors, saving and the game log. freshGame resets the game before each test, and helper methods
 * build creatures and features the way the app does. The flow for features is fixed: a use is
 * built, its targets assigned, then calculated, then executed, and the result can be counted down
 * or cancelled. Time moves with dm.accessTime().addRound(false), and work on the event thread is
 * run or flushed with SwingUtilities.invokeAndWait before assertions read it; find walks component
 * trees so tests reach editors by type or text.
 */
package com.calsatro.d20.dm.game;

import static org.junit.jupiter.api.Assertions.*;

import com.calsatro.d20.common.console.creature.DecisionVC_UseSpecialAbility;
import com.calsatro.d20.common.decision.DecisionVC;
import com.ralvavia.temp_extraction.feature.library.ui.decision.DecisionSubBody_Saves;
import com.ralvavia.temp_extraction.feature.library.ui.decision.DecisionVC_ParentApplyFeature;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.effect.AppliedFeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectUseSave;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.PoolUsageTypes;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.TriggerDelayType;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.AttackDataHolder;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.ChildFeatureData;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.FeatureToRunSettings;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.SavingThrowDataHolder;
import com.calsatro.d20.common.console.creature.AppliedFeatureEffectPanel;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.creature.SpecialAbility;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.trait.GenericTrait;
import com.calsatro.d20.common.game.effect.EffectModifiers;
import com.calsatro.d20.common.gamelog.GameLogEntry;
import com.calsatro.d20.common.gamelog.GameLogStorageManager;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;
import com.calsatro.d20.common.init.GenericInitModel;
import com.calsatro.d20.common.lf.D20TextFieldWithTumbler;
import com.calsatro.d20.common.rules.Constants_ArmorClass;
import com.calsatro.d20.common.util.XML;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.TestJudge;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The game-master's game as the app drives it. */
class GameModelTest {
	/**
	 * The DM from TestJudge; the tests reach time, the feature managers, decisions and the game
	 * log through it.
	 */
	DM dm;
	GameModel game;

	@BeforeEach
	void freshGame() throws Exception {
		dm = TestJudge.get();
		game = dm.accessGameNative();
		// The game is reset before each test because assertions such as the exact initiative
		// order, list sizes and the first effect at index 0 assume only the test's own creatures
		// and effects are in play.
		game.reset();
	}

	/** A creature into the order whose initiative roll lands in init+1..init+20. */
	CreatureInPlay fighter(String name, int init) {
		CreatureTemplate t = new CreatureTemplate(name, (short) 0, (byte) 0);
		// Per the Javadoc the roll lands in init+1..init+20, so inits 0, 50 and 100 give the
		// ranges 1..20, 51..70 and 101..120; they cannot overlap, which is why the order test can
		// predict Fast, Mid, Slow.
		t.setInitOverride((short) init);
		// The last argument is true here; the save test adds its Bystander with false, and
		// describe lists passives separately.
		return game.addCreature(t, null, null, null, true);
	}

	/**
	 * getPassives is read as plain Objects, and each is cast to AbstractCreatureInPlay for its
	 * name.
	 */
	@SuppressWarnings("unchecked")
	static String describe(GameModel g) {
		// A text fingerprint of the game: the round, the current creature, then each active
		// creature's name, init and effects in display order, then the passive names. It calls
		// getName on the current creature, so callers first roll initiative.
		StringBuilder b = new StringBuilder("round " + g.accessCurrentRound() + " turn " + g.accessCurrentCreature().getName());
		for (CreatureInPlay c : g.accessActiveCreatures_DisplayOrder())
			b.append(", ").append(c.getName()).append(':').append(c.getInit()).append(c.getEffects());
		for (Object c : g.getPassives())
			b.append(", passive ").append(((AbstractCreatureInPlay) c).getName());
		return b.toString();
	}

	@Test
	void combatEnteredWithoutNewInitiativeStartsAtRoundOne() {
		fighter("Guard", 10);
		// setInInit is called directly, with no resetInitiative before it.
		game.setInInit(true); // the combat toggle, the question to roll again answered no
		assertEquals(1, game.accessCurrentRound());
	}

	@Test
	void initiativeOrderAndRoundAdvanceWithReadyAndDelay() {
		// Created out of order, so the sorted order differs from insertion order.
		CreatureInPlay slow = fighter("Slow", 0), fast = fighter("Fast", 100), mid = fighter("Mid", 50);
		game.resetInitiative();
		assertEquals(List.of(fast, mid, slow), game.accessActiveCreatures_DisplayOrder());
		assertEquals(1, game.accessCurrentRound());

		// Fast readies on its own turn, so the turn moves to Mid at once.
		dm.initActionRequested(GenericInitModel.CMD_READY, fast.getUIN());
		assertSame(mid, game.accessCurrentCreature());
		assertFalse(fast.initNeitherDelayNorReady());
		// Interrupting returns true only for a creature still holding its readied action; Fast
		// then takes Mid's init, which the next assertions check.
		assertTrue(game.interruptWithCreature(fast)); // acts on its readied action, just before Mid
		assertSame(fast, game.accessCurrentCreature());
		assertEquals(mid.getInit(), fast.getInit());
		assertTrue(fast.initNeitherDelayNorReady());
		// The readied action is spent, so a second interrupt is refused.
		assertFalse(game.interruptWithCreature(fast));

		dm.initActionRequested(GenericInitModel.CMD_DONE, slow.getUIN()); // not its turn: ignored
		assertSame(fast, game.accessCurrentCreature());
		// Fast's turn ends and Mid becomes current.
		dm.advanceInitiative();
		dm.initActionRequested(GenericInitModel.CMD_DONE, mid.getUIN());
		// Slow delays on the last turn of round 1, which starts round 2 with Fast.
		dm.initActionRequested(GenericInitModel.CMD_DELAY, slow.getUIN()); // passes to the next round
		assertEquals(2, game.accessCurrentRound());
		assertSame(fast, game.accessCurrentCreature());
		assertFalse(slow.initNeitherDelayNorReady());
		// Fast's turn, then Mid's, end here.
		dm.advanceInitiative();
		dm.advanceInitiative(); // Slow's own turn comes round: the delay ends
		assertSame(slow, game.accessCurrentCreature());
		assertTrue(slow.initNeitherDelayNorReady());
	}

	@Test
	void creatureLeavingTheOrderOnItsTurnPassesTheTurnOn() {
		CreatureInPlay first = fighter("First", 100), second = fighter("Second", 0);
		game.resetInitiative();
		// Taking the current creature out of the order hands the turn to Second and leaves First
		// passive.
		game.deactivateCreature(first);
		assertSame(second, game.accessCurrentCreature());
		assertTrue(game.isCreaturePassive(first));
		// With the last active creature gone there is no current creature, and a command for the
		// removed creature is refused.
		game.removeCreature(second, true);
		assertNull(game.accessCurrentCreature());
		assertFalse(game.processInitAction(GenericInitModel.CMD_DONE, second.getUIN()));
	}

	@Test
	void effectExpiresAfterItsDuration() {
		CreatureInPlay ogre = fighter("Ogre", 0);
		// A 2-round effect with no caster on the Ogre alone.
		EffectInPlay bless = new EffectInPlay("Bless", new EffectModifiers(), 2, EffectInPlay.NO_CASTER, Collections.singleton(ogre.getUIN()));
		game.applyEffect(bless);
		assertTrue(ogre.getEffects().contains(bless));

		// The count goes 2 to 1 with the effect still on; the second round takes it to 0 and it
		// leaves both the creature and the game's effect list.
		dm.accessTime().addRound(false);
		assertTrue(ogre.getEffects().contains(bless));
		assertEquals(1, bless.getRoundsRemaining());
		dm.accessTime().addRound(false);
		assertFalse(ogre.getEffects().contains(bless));
		assertFalse(game.accessEffects().contains(bless));
	}

	@Test
	void featureUsedForRoundsCountsDownAndEnds() {
		CreatureInPlay ogre = fighter("Ogre", 0);
		FeatureBehavior shield = dm.accessFeatureBehaviorLibrary().buildDefaultBehavior("Feature");
		shield.getFeatureUsage().setDurationMode("Rounds");
		shield.getFeatureUsage().setDuration(2);
		FeatureEffect deflection = dm.accessFeatureBehaviorLibrary().buildDefaultEffect();
		deflection.setModifyGroup("AC");
		deflection.setModifyTarget("Deflection");
		deflection.getActionValue().setValueOrExpression("2");
		shield.getFeatureEffects().add(deflection);
		// Built with the constructor rather than buildInProgress, so no pool is attached.
		FeatureBehaviorInProgress use = new FeatureBehaviorInProgress(shield, ogre.getUIN());
		use.assignTargets(List.of(ogre));
		// calculate runs before executeFeature, the same order the use helper follows.
		dm.accessFeatureBehaviorManager().calculate(use, FeatureEffectTrigger.None, true, false);
		AppliedFeatureBehavior applied = dm.accessFeatureBehaviorManager().executeFeature(use, FeatureEffectTrigger.None, true, TriggerDelayType.NONE);
		assertEquals(2, applied.getRoundsRemaining());

		dm.accessTime().addRound(false);
		assertEquals(1, applied.getRoundsRemaining());
		dm.accessTime().addRound(false);
		assertFalse(game.accessAppliedFeatureEffects().contains(applied));
	}

	/** A feature as the feature editor stores it, with one effect of the value that helps or harms. */
	FeatureBehavior feature(String group, String target, String value, boolean healing) {
		// The modify type is set to the same string as the target, and saves are off so the value
		// is applied with no roll; healing false makes the value harm, as the damage tests show 3
		// coming off HP.
		FeatureBehavior behavior = dm.accessFeatureBehaviorLibrary().buildDefaultBehavior("Feature");
		behavior.getFeatureUsage().setDurationMode("Rounds");
		behavior.getFeatureUsage().setDuration(2);
		FeatureEffect effect = dm.accessFeatureBehaviorLibrary().buildDefaultEffect();
		effect.setModifyGroup(group);
		effect.setModifyTarget(target);
		effect.setModifyType(target);
		effect.setHealing(healing);
		effect.setUseSave(FeatureEffectUseSave.None);
		effect.getActionValue().setValueOrExpression(value);
		behavior.getFeatureEffects().add(effect);
		return behavior;
	}

	/** Used by the caster from a pool on the targets, as the use's Apply runs it. */
	AppliedFeatureBehavior use(FeatureBehavior behavior, Pool pool, CreatureInPlay caster, CreatureInPlay... targets) {
		// The last argument to buildInProgress is null throughout these tests.
		FeatureBehaviorInProgress use = dm.accessFeatureBehaviorManager().buildInProgress(caster, behavior, pool, null);
		use.assignTargets(List.of(targets));
		dm.accessFeatureBehaviorManager().calculate(use, FeatureEffectTrigger.None, true, false);
		return dm.accessFeatureBehaviorManager().executeFeature(use, FeatureEffectTrigger.None, true, TriggerDelayType.NONE);
	}

	/** A feature dealing 3 to each target its attack of the bonus hits (vs AC, negated on a miss), with no saves. */
	FeatureBehavior attack(int bonus) {
		// Starts from a harming HP 3 feature, then makes an attack decide it.
		FeatureBehavior bolt = feature("HP", "HP", "3", false);
		bolt.getFeatureEffects().get(0).setUseSave(FeatureEffectUseSave.Attack);
		// Both save DCs are NO_SAVE, so only the attack roll against AC decides whether the 3
		// lands.
		bolt.getFeatureUsage().getPrimarySave().getSaveDC().setValueOrExpression(SavingThrowDataHolder.NO_SAVE);
		bolt.getFeatureUsage().getSecondarySave().getSaveDC().setValueOrExpression(SavingThrowDataHolder.NO_SAVE);
		AttackDataHolder attack = new AttackDataHolder();
		attack.getAttackBonus().setValueOrExpression(bonus);
		attack.setThrowType("AC");
		attack.setResultType("Negates");
		bolt.getFeatureUsage().setAttackDataHolder(attack);
		return bolt;
	}

	/** Used by the caster on the targets and calculated, as its Apply decision shows it. */
	FeatureBehaviorInProgress calculated(FeatureBehavior behavior, CreatureInPlay caster, CreatureInPlay... targets) {
		// Stops after calculate, leaving the use unexecuted for the decision tests to show and
		// edit; no pool is given.
		FeatureBehaviorInProgress use = dm.accessFeatureBehaviorManager().buildInProgress(caster, behavior, null, null);
		use.assignTargets(List.of(targets));
		dm.accessFeatureBehaviorManager().calculate(use, FeatureEffectTrigger.None, true, false);
		return use;
	}

	@Test
	void attackWithAPlainBonusHitsEachTargetItBeats() {
		CreatureInPlay cirra = fighter("Cirra", 0), aldric = fighter("Aldric", 0);
		for (CreatureInPlay target : List.of(cirra, aldric)) {
			// Both start at 20 HP, so a single hit of 3 leaves 17.
			target.getTemplate().setHPMax((short) 20);
			target.getTemplate().setHP((short) 20);
		}
		// Cirra is both the caster and a target; each target takes 3 once, 20 to 17.
		use(attack(30), null, cirra, cirra, aldric); // +30 beats either AC
		assertEquals(17, cirra.getTemplate().getHP());
		assertEquals(17, aldric.getTemplate().getHP());
	}

	@Test
	void attackBonusAndResultEditedInTheSavesEditorAreKeptByTheUse() throws Exception {
		CreatureInPlay pell = fighter("Pell", 0);
		FeatureBehavior bolt = attack(5);
		// The DC turns the save on, so the decision gets its Saves row; its result is set to Half.
		bolt.getFeatureUsage().getPrimarySave().getSaveDC().setValueOrExpression(15); // with a save, as the decision then has its Saves row
		bolt.getFeatureUsage().getPrimarySave().setSaveResult("Half");
		FeatureBehaviorInProgress use = calculated(bolt, pell, pell);
		// The Saves sub-body is built on an Apply decision over the calculated, unexecuted use.
		DecisionSubBody_Saves saves = new DecisionSubBody_Saves(new DecisionVC_ParentApplyFeature(dm, use, FeatureEffectTrigger.None, true, TriggerDelayType.NONE));
		// The editor is built and edited on the event thread, and invokeAndWait blocks until that
		// is done before commit runs.
		SwingUtilities.invokeAndWait(() -> {
			Component editor = saves.provideContent(); // the Saves row opened: the attack's column first
			((D20TextFieldWithTumbler) find(editor, c -> c instanceof D20TextFieldWithTumbler).get(0)).setText("8");
			((JComboBox<?>) find(editor, c -> c instanceof JComboBox).get(2)).setSelectedItem("Half"); // its Type
		});
		// Commit writes the edits back into the use's own behavior, so the bonus goes from 5 to 8
		// and the result from Negates to Half.
		saves.commit(); // OK
		assertEquals(8, use.getBehavior().getFeatureUsage().getAttackDataHolder().getAttackBonus().getValue());
		assertEquals("Half", use.getBehavior().getFeatureUsage().getAttackDataHolder().getResultType());
	}

	@Test
	void castAsOpenedWhileTheSavesRowIsClosedShowsItsEditor() throws Exception {
		CreatureInPlay pell = fighter("Pell", 0);
		FeatureBehavior bolt = attack(5);
		// As in the previous test, the save gives the decision a Saves row, which here is never
		// opened.
		bolt.getFeatureUsage().getPrimarySave().getSaveDC().setValueOrExpression(15); // a save: the decision has a Saves row, left closed
		bolt.getFeatureUsage().getPrimarySave().setSaveResult("Half");
		DecisionVC_ParentApplyFeature apply = new DecisionVC_ParentApplyFeature(dm, calculated(bolt, pell, pell), FeatureEffectTrigger.None, true, TriggerDelayType.NONE);
		SwingUtilities.invokeAndWait(() -> {
			// String.valueOf turns a null label text into "null", so labels without text do not
			// throw before startsWith.
			Component castAs = find(apply.accessView(), c -> c instanceof JLabel && String.valueOf(((JLabel) c).getText()).startsWith("Level:")).get(0);
			castAs.setSize(castAs.getPreferredSize()); // as laid out on screen
			// Only a press and a release are sent at (2,2) with one click, inside the label once
			// it has been sized.
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) // the game master clicks the Cast as row
				castAs.dispatchEvent(new MouseEvent(castAs, id, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
		});
		// The whole view holds exactly one checkbox after the click, which the test takes as the
		// Cast as editor being shown.
		assertEquals(1, find(apply.accessView(), c -> c instanceof JCheckBox).size(), "the Cast as editor, with its skip-debiting box");
	}

	@Test
	void acEffectUsedFromAPerDayPoolGivesItsACBackWhenCancelled() {
		CreatureInPlay borka = fighter("Borka", 0);
		// A per-day pool is passed to the use, so the cancel runs with a pool attached.
		Pool perDay = new Pool();
		perDay.setUsageType(PoolUsageTypes.PER_DAY);
		AppliedFeatureBehavior ward = use(feature("AC", "Deflection", "2", true), perDay, borka, borka);
		// The +2 deflection is in place before the cancel and back to 0 after it.
		assertEquals(2, borka.getTemplate().accessACWithMod(Constants_ArmorClass.AC_DEFLECTION));
		dm.accessAppliedFeatureBehaviorManager().cancelAppliedFeatureEffect(ward); // the Active Effects cancel box
		assertEquals(0, borka.getTemplate().accessACWithMod(Constants_ArmorClass.AC_DEFLECTION));
	}

	@Test
	void smallerDeflectionOfASecondFeatureLeavesTheLargerInPlace() {
		CreatureInPlay borka = fighter("Borka", 0);
		use(feature("AC", "Deflection", "5", true), null, borka, borka);
		// The second, smaller bonus is applied after the first; the result is 5, not 8 and not 3.
		use(feature("AC", "Deflection", "3", true), null, borka, borka); // deflection bonuses don't stack
		assertEquals(5, borka.getTemplate().accessACWithMod(Constants_ArmorClass.AC_DEFLECTION));
	}

	@Test
	void featureRunByAParentDebitsThePoolOfTheTraitTheParentUsed() {
		CreatureInPlay monk = fighter("Monk", 0);
		// Two per-day pools of 3 charges each, held by one trait, so the test can see which one
		// pays.
		Pool ki = new Pool(), grit = new Pool();
		ki.setName("Ki");
		grit.setName("Grit");
		for (Pool pool : List.of(ki, grit)) {
			pool.setUsageType(PoolUsageTypes.PER_DAY);
			pool.setRemainingCharges(3);
		}
		GenericTrait discipline = new GenericTrait();
		discipline.setName("Discipline");
		discipline.setPools(new ArrayList<>(List.of(ki, grit)));
		monk.getTemplate().getTraits().put("Discipline", discipline);
		FeatureBehavior strike = feature("AC", "Deflection", "2", true);
		// The feature costs 1 charge.
		strike.getFeature().setCost(1);
		FeatureToRunSettings debitParent = new FeatureToRunSettings();
		// This setting makes the cost come from the parent's pool.
		debitParent.setDebitParentPool(true);
		FeatureBehaviorInProgress child = dm.accessFeatureBehaviorManager().buildInProgress(monk, strike, ki, null);
		// The parent use is a second in-progress built with the same feature and the Ki pool,
		// wrapped with the debit-parent settings.
		child.setChildFeatureData(new ChildFeatureData(dm.accessFeatureBehaviorManager().buildInProgress(monk, strike, ki, null), debitParent));
		child.assignTargets(List.of(monk));
		// Executed directly, with no calculate before it.
		dm.accessFeatureBehaviorManager().executeFeature(child, FeatureEffectTrigger.None, true, TriggerDelayType.NONE);
		// Ki pays the 1 charge, 3 to 2, and Grit keeps all 3.
		assertEquals(2, ki.getRemainingCharges());
		assertEquals(3, grit.getRemainingCharges());
	}

	@Test
	void featureUsedShowsInTheOpenActiveEffectsAtOnce() throws Exception {
		CreatureInPlay aldric = fighter("Aldric", 0);
		// The list is built before the feature is used, so the test shows it updating while open.
		Component list = new ActiveEffectsGump(dm).buildGumpContent(); // Active Effects open
		use(feature("AC", "Deflection", "2", true), null, aldric, aldric);
		// An empty task flushes the event queue, so the rebuild has run before the count.
		SwingUtilities.invokeAndWait(() -> {}); // the list rebuilds on the event thread
		assertEquals(1, find(list, c -> c instanceof AppliedFeatureEffectPanel).size());
	}

	@Test
	void onCancelDecisionCommittedLiftsThePauseItSet() throws Exception {
		CreatureInPlay borka = fighter("Borka", 0);
		AppliedFeatureBehavior ward = use(feature("AC", "Deflection", "2", true), null, borka, borka);
		// The overload that also takes a creature is the per-target cancel.
		dm.accessAppliedFeatureBehaviorManager().cancelAppliedFeatureEffect(ward, borka); // the cancel box on Borka's row, "On Cancel" on
		assertTrue(dm.isPaused()); // the players wait for the decision
		SwingUtilities.invokeAndWait(() -> {}); // the decision is queued on the event thread
		List<DecisionVC> waiting = TestJudge.decisions(dm).accessDecisions();
		// reduce keeps the last match, the newest Apply decision queued; get fails the test if
		// there is none.
		DecisionVC onCancel = waiting.stream().filter(d -> d instanceof DecisionVC_ParentApplyFeature).reduce((first, last) -> last).get();
		// The commit runs on the event thread, as a click on the decision would.
		SwingUtilities.invokeAndWait(onCancel::doClick_Commit);
		assertFalse(dm.isPaused());
	}

	@Test
	void targetCancelledFromAUseLeavesItAndIsNotUndoneAgain() {
		CreatureInPlay pell = fighter("Pell", 0), grox = fighter("Grox", 0);
		// One use covers both Pell and Grox.
		AppliedFeatureBehavior ward = use(feature("AC", "Deflection", "2", true), null, pell, pell, grox);
		dm.accessAppliedFeatureBehaviorManager().cancelAppliedFeatureEffect(ward, pell); // the cancel box on Pell's row
		// After the cancel the first effect's target list holds only Grox.
		assertEquals(List.of(grox), ward.getFeatureBehaviorInProgress().getEffectInProgresses().get(0).accessTargets(dm)); // as Active Effects lists it
		// The same cancel is sent a second time for Pell.
		dm.accessAppliedFeatureBehaviorManager().cancelAppliedFeatureEffect(ward, pell);
		// Pell ends at 0, not -2, so the +2 came off only once, and Grox keeps his 2.
		assertEquals(0, pell.getTemplate().accessACWithMod(Constants_ArmorClass.AC_DEFLECTION));
		assertEquals(2, grox.getTemplate().accessACWithMod(Constants_ArmorClass.AC_DEFLECTION));
	}

	@Test
	void damageOfAFeatureIsDealtOnceToEachTarget() {
		CreatureInPlay cirra = fighter("Cirra", 0), aldric = fighter("Aldric", 0);
		for (CreatureInPlay target : List.of(cirra, aldric)) {
			target.getTemplate().setHPMax((short) 20);
			target.getTemplate().setHP((short) 20);
		}
		// Each target ends at 17, not 14, so the 3 is dealt once per target.
		use(feature("HP", "HP", "3", false), null, cirra, cirra, aldric);
		assertEquals(17, cirra.getTemplate().getHP());
		assertEquals(17, aldric.getTemplate().getHP());
	}

	@Test
	void hpMaxRaisedByTwoEffectsOfAFeatureComesBackWhenCancelled() {
		CreatureInPlay borka = fighter("Borka", 0);
		// HP below the max, so the test can check that current HP is untouched when the max falls
		// back.
		borka.getTemplate().setHPMax((short) 20);
		borka.getTemplate().setHP((short) 12);
		FeatureBehavior toughness = feature("HP", "HP Max", "5", true);
		// The second effect is taken from another feature, making two separate +5 HP Max effects
		// on one feature.
		toughness.getFeatureEffects().add(feature("HP", "HP Max", "5", true).getFeatureEffects().get(0));
		AppliedFeatureBehavior applied = use(toughness, null, borka, borka);
		// Cancelling brings the max back to 20 and leaves HP at 12.
		dm.accessAppliedFeatureBehaviorManager().cancelAppliedFeatureEffect(applied); // the Active Effects cancel box
		assertEquals(20, borka.getTemplate().getHPMax());
		assertEquals(12, borka.getTemplate().getHP());
	}

	@Test
	void flySpeedSetAndTakenUpByOneFeatureDoesBoth() {
		CreatureInPlay pell = fighter("Pell", 0);
		FeatureBehavior wings = feature("Speed", "Fly", "60", true);
		// The first effect carries 60 with modify type None; the second, from the helper, carries
		// 10 with type Fly.
		wings.getFeatureEffects().get(0).setModifyType("None");
		wings.getFeatureEffects().add(feature("Speed", "Fly", "10", true).getFeatureEffects().get(0));
		use(wings, null, pell, pell);
		// The actual fly speed is 60, not 70, and Fly becomes the speed type.
		assertEquals(60, pell.getTemplate().accessSpeeds().accessActualSpeed("Fly"));
		assertEquals("Fly", pell.getTemplate().getSpeedType());
	}

	@Test
	void useOfAFeatureWithNoEffectsLetsOtherEffectsEnd() {
		CreatureInPlay borka = fighter("Borka", 0);
		// A default feature with no effects is used first.
		use(dm.accessFeatureBehaviorLibrary().buildDefaultBehavior("Feature"), null, borka, borka);
		// The 2-round ward still ends after two rounds despite the empty use before it.
		AppliedFeatureBehavior ward = use(feature("AC", "Deflection", "2", true), null, borka, borka);
		dm.accessTime().addRound(false);
		dm.accessTime().addRound(false);
		assertFalse(game.accessAppliedFeatureEffects().contains(ward));
	}

	/** The components under the root, depth first, that pass the test. */
	static List<Component> find(Component root, Predicate<Component> test) {
		// Depth first with the root before its children, recursing only into Containers; every
		// match is kept, so callers pick by index, as get(0), get(2) or the last one.
		List<Component> found = new ArrayList<Component>();
		if (test.test(root))
			found.add(root);
		if (root instanceof Container)
			for (Component child : ((Container) root).getComponents())
				found.addAll(find(child, test));
		return found;
	}

	@Test
	void abilityEffectGivenRoundsInItsDecisionLastsThem() throws Exception {
		CreatureInPlay ogre = fighter("Ogre", 0);
		DecisionVC_UseSpecialAbility use = DecisionVC_UseSpecialAbility.buildSpecialAbility(dm, ogre.getUIN(), new SpecialAbility("Bless"));
		// The effect row is found by its label text "inert".
		Component effectRow = find(use.accessView(), c -> c instanceof JLabel && "inert".equals(((JLabel) c).getText())).get(0);
		effectRow.setSize(effectRow.getPreferredSize()); // as laid out on screen
		for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED }) // the game-master clicks the effect row
			effectRow.dispatchEvent(new MouseEvent(effectRow, id, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
		// The last tumbler in the view is taken as Duration.
		List<Component> tumblers = find(use.accessView(), c -> c instanceof D20TextFieldWithTumbler);
		((D20TextFieldWithTumbler) tumblers.get(tumblers.size() - 1)).setText("2"); // Duration, below the modifier tabs
		((AbstractButton) find(use.accessView(), c -> c instanceof AbstractButton && "OK".equals(((AbstractButton) c).getText())).get(0)).doClick();
		// commit runs after the OK click, and the first effect in the game then counts 2 rounds;
		// index 0 holds because the game was reset.
		use.commit();
		assertEquals(2, game.accessEffects().get(0).getRoundsRemaining());
	}

	@Test
	void gameSavedAndLoadedBackEqual(@TempDir File dir) throws Exception {
		// Inits 3 and 1 give overlapping ranges, 4..23 and 2..21, so their order is not fixed; the
		// fingerprint is taken after the roll, so either order compares equal.
		CreatureInPlay ogre = fighter("Ogre", 3);
		fighter("Kobold", 1);
		// Added with false, unlike the two fighters.
		game.addCreature(new CreatureTemplate("Bystander", (short) 0, (byte) 0), null, null, null, false);
		// A 5-round Haste on the Ogre, so effects appear in the fingerprint.
		game.applyEffect(new EffectInPlay("Haste", new EffectModifiers(), 5, EffectInPlay.NO_CASTER, Collections.singleton(ogre.getUIN())));
		game.resetInitiative();
		// One turn on, so the current creature is the second in order.
		dm.advanceInitiative();
		String before = describe(game);

		File saved = new File(dir, "gamestate.dat");
		game.saveGame(saved); // as the save command and the exit do
		// Read back with Java serialization and cast to GameModel.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(saved))) { // as the app reads it back
			// The comparison is of the describe strings, so it covers round, turn, names, inits,
			// effects and passives.
			assertEquals(before, describe((GameModel) in.readObject()));
		}
		// Only checks that the XML text names the class.
		assertTrue(XML.toXML(game).contains("GameModel")); // the autosaver's XML capture; nothing reads it back
	}

	@Test
	void gameLogEntryStoredAndReadBack() {
		GameLogEntry entry = GameLogTokenFactory.buildInfoMessage("The drawbridge rises.");
		// The entry is added to the in-memory log, then the whole log is saved.
		dm.addToGameLog(entry);
		dm.saveGameLog();
		// Read back from the campaign's game folder.
		List<GameLogEntry> stored = GameLogStorageManager.load(dm.accessCampaignConcrete().getGameFolder());
		// The stored count matches the whole in-memory log, and the last stored entry matches the
		// one just added, by its logfile string and its type.
		assertEquals(dm.accessGameLog().size(), stored.size());
		assertEquals(entry.toLogfileString(), stored.get(stored.size() - 1).toLogfileString());
		assertEquals(entry.getType(), stored.get(stored.size() - 1).getType());
	}
}
