/*
 * Checks creature rules against one shared DM from TestJudge, both by their numbers and through
 * the app's Swing screens. Covered are ability modifiers, hit points, armour class, saves,
 * initiative, attacks and damage, dice notation and rolling, the roll command and its log entries,
 * creature XML round trips, spells, a death rule, and the trait, range and sheet editors. Rule
 * tests build a CreatureTemplate with orc and check worked-out values. UI tests open the real
 * sheet, menu or gump on the event thread, find components by type or text with TestJudge.find,
 * click them, then read the model. Tests that add a creature to the game remove it again, some in
 * a finally block.
 */
package com.calsatro.d20.common.creature;

import static org.junit.jupiter.api.Assertions.*;

import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.attack.CreatureAttack;
import com.calsatro.d20.common.creature.attack.CreatureAttackDamage;
import com.calsatro.d20.common.creature.attack.DeclaredCreatureAttack;
import com.calsatro.d20.common.creature.attack.ResolvedCreatureAttack;
import com.calsatro.d20.common.creature.capability.CreatureCapabilityTemplate_SpellCaster;
import com.calsatro.d20.common.creature.view.Content_OverrideBAB;
import com.calsatro.d20.common.creature.view.Content_Rules;
import com.calsatro.d20.common.creature.view.Content_Traits;
import com.calsatro.d20.common.creature.view.CreatureViewWindow;
import com.calsatro.d20.common.creature.view.attack.editor.CreatureAttackEditorGump_Range;
import com.calsatro.d20.common.creature.view.trait.GenericTraitChooser;
import com.calsatro.d20.common.decision.DecisionVC;
import com.calsatro.d20.common.dice.CustomDice;
import com.calsatro.d20.common.dice.Dice;
import com.calsatro.d20.common.dice.DiceRollListener;
import com.calsatro.d20.common.dice.DiceFormatException;
import com.calsatro.d20.common.dice.DiceRollResult;
import com.calsatro.d20.common.game.effect.EffectModifiers;
import com.calsatro.d20.common.game.creatureclass.GenericCreatureClass;
import com.calsatro.d20.common.game.skill.GenericSkill;
import com.calsatro.d20.common.game.spell.GenericSpell;
import com.calsatro.d20.common.game.spell.Spells5EPreparedEditor;
import com.calsatro.d20.common.game.spell.SpellUniverse;
import com.calsatro.d20.common.game.spell.SpellsKnownEditor;
import com.calsatro.d20.common.game.spell.SpellsPerDay;
import com.calsatro.d20.common.game.trait.GenericTrait;
import com.calsatro.d20.common.gamelog.EnhancedGameLogGump;
import com.calsatro.d20.common.gamelog.GameLogEntry;
import com.calsatro.d20.common.item.ItemTemplate;
import com.calsatro.d20.common.options.dice.RollCustomDiceAction;
import com.calsatro.d20.common.roller.DieRollParser;
import com.calsatro.d20.common.rules.ArmorClassModifiers;
import com.calsatro.d20.common.rules.DeathConditionRule.DeathCondition;
import com.calsatro.d20.common.rules.DeathCondition_PercSaves;
import com.calsatro.d20.common.util.XML;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.TestJudge;
import com.calsatro.d20.dm.command.DMRollDiceCommand;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.dm.portable.DecisionVC_AcceptUploadedCreature;
import com.calsatro.d20.plugin.dnd.creature.SpellCasterTemplate_Sorceror;
import com.calsatro.lf.gump.TabletopGump;
import com.ralvavia.temp_extraction.feature.library.ui.decision.DecisionVC_UseFeature;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.ValueOrExpression;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.PoolUsageTypes;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.teamdev.jxbrowser.view.swing.BrowserView;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The creature rules as the game-master's app uses them. */
class CreatureRulesTest {
	/**
	 * Shared by every test, so its game, log and menus carry state from one test to the next. This
	 * is why tests note the log size before acting.
	 */
	static DM dm;
	/**
	 * Ability indexes looked up once from the rules, so no test hard-codes them.
	 */
	static byte STR, DEX;

	@BeforeAll
	static void judge() throws Exception {
		dm = TestJudge.get();
		STR = (Byte) Rules.getInstance().getFieldValue("Rules.Ability.STR");
		DEX = (Byte) Rules.getInstance().getFieldValue("Rules.Ability.DEX");
	}

	/**
	 * A bare template named Orc with only STR and DEX set; other scores keep whatever the
	 * constructor gives.
	 */
	static CreatureTemplate orc(int str, int dex) {
		CreatureTemplate orc = new CreatureTemplate("Orc", (short) 0, (byte) 0);
		orc.setAbilityScoreBase(STR, (byte) str, true);
		orc.setAbilityScoreBase(DEX, (byte) dex, true);
		return orc;
	}

	static int ac(CreatureTemplate t) {
		// Wraps t in a CreatureInPlay that is never added to the game, only to get its final AC
		// modifiers.
		return new ArmorClassModifiers(t, EffectModifiers.getFinalACModifiers(new CreatureInPlay(t))).resolveNormal_Modified();
	}

	@Test
	void abilityModifiersHitPointsAndArmourClass() {
		CreatureTemplate orc = orc(9, 15);
		// These values fit the usual (score - 10) / 2 rounded down: 9 gives -1 and 15 gives +2.
		assertEquals(-1, orc.accessAbilityScoreMod(STR));
		assertEquals(2, orc.accessAbilityScoreMod(DEX));

		orc.setHPMax((short) 12);
		orc.setHP((short) 12);
		// Temporary HP absorb damage first: 5 damage uses up the 3 temporary points, then takes 2
		// from 12, leaving 10.
		orc.applyNewHPTemp((short) 3);
		orc.hurt(5);
		assertEquals(0, orc.getHPTemp());
		assertEquals(10, orc.getHP());
		// Healing 8 from 10 stops at the maximum of 12.
		orc.heal(8, false);
		assertEquals(12, orc.getHP());

		orc.getAC()[CreatureTemplate.AC_ARMOR] = 4;
		orc.getAC()[CreatureTemplate.AC_SHIELD] = 1;
		orc.setSize((byte) 3); // small: +1
		// 10 base + 4 armor + 1 shield + 1 size + 2 DEX = 18.
		assertEquals(10 + 4 + 1 + 1 + 2, ac(orc));
	}

	@Test
	void armourMaxDexCapsTheDexBonusAndTouchAndFlatFootedDropTheirParts() {
		CreatureTemplate orc = orc(10, 18);
		orc.getAC()[CreatureTemplate.AC_ARMOR] = 5;
		orc.getAC()[CreatureTemplate.AC_DODGE] = 1;
		// DEX 18 gives +4, so 10 + 5 armor + 1 dodge + 4 = 20.
		assertEquals(10 + 5 + 1 + 4, ac(orc));
		// A max dex bonus of 1 cuts the DEX part from 4 to 1, giving 17.
		orc.setMaxDexBonus((short) 1);
		assertEquals(10 + 5 + 1 + 1, ac(orc));
		ArmorClassModifiers ac = new ArmorClassModifiers(orc, EffectModifiers.getFinalACModifiers(new CreatureInPlay(orc)));
		// Touch leaves out armor, keeping 10 + dodge 1 + capped DEX 1. Flat-footed leaves out DEX
		// and dodge, keeping 10 + armor 5.
		assertEquals(10 + 1 + 1, ac.resolveTouch_Modified());
		assertEquals(10 + 5, ac.resolveFlat_Modified());
	}

	@Test
	void savesAddTheirAbilityAndInitiativeTakesAnOverride() throws Exception {
		CreatureTemplate orc = orc(10, 14);
		byte con = (Byte) Rules.getInstance().getFieldValue("Rules.Ability.CON");
		byte fort = (Byte) Rules.getInstance().getFieldValue("Rules.Save.FORT");
		orc.setAbilityScoreBase(con, (byte) 7, true);
		orc.setSaveBase(fort, (byte) 5, true);
		// CON 7 gives -2, so a base Fortitude of 5 becomes 3.
		assertEquals(5 - 2, orc.getSave(fort));
		// DEX 14 gives +2 initiative; the override then replaces it outright rather than adding to
		// it.
		assertEquals(2, orc.resolveInitModifier());
		orc.setInitOverride((short) -3);
		assertEquals(-3, orc.resolveInitModifier());
	}

	@Test
	void attackRollAndItsDamage() {
		CreatureTemplate orc = orc(16, 10);
		// BAB is fixed at 5 so the to-hit does not depend on class levels.
		orc.setOverrideBAB(5);
		CreatureAttack slam = new CreatureAttack(); // 1d6 bludgeoning, melee
		orc.getAttacks().add(slam);
		CreatureInPlay mob = dm.accessGameNative().addCreature(orc, null, null, null, false);
		try {
			DeclaredCreatureAttack attack = new DeclaredCreatureAttack(slam, 0, mob);
			// First attack: BAB 5 + STR 16's +3 = 8. The attack at index 1 takes 5 off, giving 3.
			assertEquals(5 + 3, attack.resolveToHit(dm));
			assertEquals(5 + 3 - 5, new DeclaredCreatureAttack(slam, 1, mob).resolveToHit(dm));

			CreatureAttackDamage damage = attack.resolveDamages(dm).get(0);
			// The STR bonus appears as the damage modifier: 1d6+3.
			assertEquals(new Dice(1, 6, 3), damage.getDice());
			// A normal hit of 1d6+3 lies in 4..9; the critical, doubled, lies in 8..18.
			int hit = damage.rollRawDamage(new ResolvedCreatureAttack(attack, 15, 0, false, false));
			assertTrue(hit >= 4 && hit <= 9, "1d6+3 gave " + hit);
			int crit = damage.rollRawDamage(new ResolvedCreatureAttack(attack, 20, 20, true, true));
			assertTrue(crit >= 8 && crit <= 18, "1d6+3 x2 gave " + crit);

			// The log is shared, so this attack's entry is found at the size the log had before
			// recognizeAttack.
			int logged = dm.accessGameLog().size();
			dm.recognizeAttack(attack);
			List<GameLogEntry> log = dm.accessGameLog().accessEntries();
			assertTrue(log.size() > logged);
			// The logged roll shows the d20 with the full to-hit bonus of 8.
			assertTrue(log.get(logged).toLogfileString().contains("rolls 1d20+8"), log.get(logged).toLogfileString());
		} finally {
			dm.accessGameNative().removeCreature(mob, true);
		}
	}

	@Test
	void diceNotationRolledWithinItsRangeAndBadNotationRefused() throws Exception {
		Dice dice = new Dice("2d6+3");
		// 2d6+3 spans 2 + 3 = 5 to 12 + 3 = 15, and all 200 rolls must stay inside that range.
		assertEquals(5, dice.minimum());
		assertEquals(15, dice.maximum());
		for (int i = 0; i < 200; i++) {
			int total = dice.roll().total();
			assertTrue(total >= 5 && total <= 15, "2d6+3 rolled " + total);
		}
		// d4-2 can go below zero: 1 - 2 = -1.
		assertEquals(-1, new Dice("d4-2").minimum());

		Dice list = new Dice();
		// The sum parses into two elements, one for each dice term, with the flat +2 not a third.
		assertEquals(2, list.ParseDice("1d20+1d6+2").size());
		for (int i = 0; i < 50; i++) {
			int total = list.roll().total();
			// The range is 1 + 1 + 2 = 4 up to 20 + 6 + 2 = 28.
			assertTrue(total >= 4 && total <= 28, "1d20+1d6+2 rolled " + total);
		}

		// Each malformed notation must throw DiceFormatException from the constructor, and
		// ParseDice refuses subtracting one dice term from another.
		for (String bad : new String[] { "2d", "abc", "2d6+", "d" })
			assertThrows(DiceFormatException.class, () -> new Dice(bad), bad);
		assertThrows(DiceFormatException.class, () -> new Dice().ParseDice("1d6-1d4"));
	}

	@Test
	void customDiceOfSeveralDiceRollTheirWholeRange() {
		List<Integer> totals = new ArrayList<>();
		DiceRollListener listener = new DiceRollListener() {
			public void recognizeRoll(Dice roll) {
				// The listener rolls the dice it receives and keeps the total, so each action adds
				// exactly one total.
				totals.add(roll.roll().total());
			}

			public void recognizeRoll(Dice roll, ArrayList<GenericCreatureModel> receivers) {
				recognizeRoll(roll);
			}
		};
		CustomDice dice = new CustomDice(new ValueOrExpression("10d6+1d4"), "many"); // what the custom dice gump keeps for it
		for (int i = 0; i < 20; i++)
			new RollCustomDiceAction(dice, listener).actionPerformed(null);
		assertEquals(20, totals.size());
		for (int total : totals)
			assertTrue(total >= 11 && total <= 64, "10d6+1d4 rolled " + total);
	}

	@Test
	void coreAdvantageDieRollsTwoD20WithTheDiceFieldOn() {
		// Depth-first walk over the core dice gump's components, looking for a button whose
		// RollCustomDiceAction holds dice reporting isAD.
		java.util.ArrayDeque<java.awt.Component> todo = new java.util.ArrayDeque<>(List.of(dm.accessMenu().accessCoreDice().accessGumpContent()));
		while (!todo.isEmpty()) {
			java.awt.Component c = todo.pop();
			if (c instanceof java.awt.Container)
				todo.addAll(List.of(((java.awt.Container) c).getComponents()));
			if (c instanceof javax.swing.JButton && ((javax.swing.JButton) c).getAction() instanceof RollCustomDiceAction
					&& ((RollCustomDiceAction) ((javax.swing.JButton) c).getAction()).getDice().getDice().isAD()) {
				((javax.swing.JButton) c).getAction().actionPerformed(null); // the dice field is on when the gump opens
				String entry = dm.accessGameLog().getLastEntryAdded().toLogfileString();
				// The entry must show two results and a total, in the form "judge rolls 1d20+0: a,
				// b = c".
				assertTrue(entry.matches("judge rolls 1d20\\+0: \\d+, \\d+ = \\d+"), entry);
				return;
			}
		}
		// Reached only when the walk ends without finding such a button.
		fail("no advantage die on the core dice gump");
	}

	@Test
	void rollCommandLogsTheJudgesRoll() {
		int logged = dm.accessGameLog().size();
		// The entry at the old log size belongs to this command.
		new DMRollDiceCommand(dm).execute("2d6+3");
		String entry = dm.accessGameLog().accessEntries().get(logged).toLogfileString();
		// For an entry ending "= 11", the text after the last = parses to 11, which must lie in
		// 5..15.
		int total = Integer.parseInt(entry.substring(entry.lastIndexOf('=') + 1).trim());
		assertTrue(entry.startsWith("judge rolls 2d6+3") && total >= 5 && total <= 15, entry);
	}

	@Test
	@Timeout(60)
	void rollCommandOfSeveralDiceShowsTheLoggedDiceInTheDiceBox() throws Exception {
		Platform.setImplicitExit(false); // as D20.main starts the program: the dice box's page outlives its panel
		EnhancedGameLogGump log = dm.accessMenu().accessGump(EnhancedGameLogGump.class);
		// Shown on the event thread, as Swing requires.
		SwingUtilities.invokeAndWait(() -> dm.accessTabletop().demandGump(log));
		try {
			int logged = dm.accessGameLog().size();
			new DMRollDiceCommand(dm).execute("2d6+1d4");
			String entry = dm.accessGameLog().accessEntries().get(logged).toLogfileString();
			// Takes the results between ": " and " =" and turns ", " into spaces; for example, "3,
			// 5, 2" becomes "3 5 2".
			String rolls = entry.substring(entry.indexOf(": ") + 2, entry.lastIndexOf(" =")).replace(", ", " ");
			BrowserView box = (BrowserView) TestJudge.find(log.accessGumpContent(),
					c -> c instanceof BrowserView);
			String shown = "";
			// Polls every 100 ms until the page address names this notation; the 60-second test
			// timeout bounds the loop.
			while (!shown.contains("notation=2d6+1d4@")) { // the dice page the roll loads
				Thread.sleep(100);
				// The engine's location is read on the JavaFX thread through Platform.runLater,
				// and the FutureTask waits for the answer.
				FutureTask<String> location = new FutureTask<>(() -> box.getBrowser().webView().getEngine().getLocation());
				Platform.runLater(location);
				// Encoded spaces become plain spaces before the comparison.
				shown = String.valueOf(location.get()).replace("%20", " ");
			}
			assertTrue(shown.contains("notation=2d6+1d4@" + rolls + "&"), entry + " shown as " + shown);
		} finally {
			// Toggles the log gump that was shown above, whether or not the assertion passed.
			SwingUtilities.invokeAndWait(() -> dm.accessTabletop().toggleGump(log));
		}
	}

	@Test
	void creatureFileWrittenAndReadBackEqual() throws Exception {
		CreatureTemplate orc = orc(17, 13);
		orc.setHPMax((short) 11);
		orc.setHP((short) 7);
		orc.setNotes("Smells.");
		orc.getAttacks().add(new CreatureAttack());
		orc.addStatus("Prone");
		orc.setStabilized(true);
		GenericCreatureClass fighter = new GenericCreatureClass();
		fighter.setName("Fighter");
		fighter.setLevel((byte) 2);
		orc.getClasses().assignClasses(new ArrayList<>(List.of(fighter)));
		ItemTemplate arrows = new ItemTemplate();
		arrows.assignQuantity("20");
		arrows.assignWeight(0.1f);
		orc.getItems().addItem(arrows);
		GenericSkill climb = new GenericSkill("Climb", STR, "Str");
		climb.setRanks((short) 4);
		orc.getSkills().addSkill(climb);
		orc.getSpecialAbilities().addAbility(new SpecialAbility("Ferocity"));
		orc.restoreTransientReferences(dm); // its classes tied to it, as in the library

		byte[] file = XML.toXML(orc, true); // as the creature library exports a .d20_ctr
		CreatureTemplate read = (CreatureTemplate) XML.fromXML(file);
		read.restoreTransientReferences(dm); // as an import reads it
		// Re-serializing both templates and comparing the bytes checks the whole template; the
		// lines after spot-check key fields.
		assertEquals(XML.toXML(orc), XML.toXML(read));
		// STR 17 gives +3.
		assertEquals(3, read.accessAbilityScoreMod(STR));
		assertEquals(7, read.getHP());
		assertTrue(read.hasStatus("Prone") && read.isStabilized());
		assertEquals(2, read.getClasses().resolveLevel());
		// 20 arrows at 0.1 each weigh 2.
		assertEquals(2f, ItemTemplate.calculateEncumbrance(read.getItems().accessItems()), 0.001f);
		assertEquals(4, read.getSkills().getSkill("Climb").getRanks());
		assertEquals("Ferocity", read.getSpecialAbilities().getAbilities().get(0).getName());
	}

	static Component find(Container in, Class<?> type, String text) {
		// The cast to AbstractButton is reached only when text is non-null, so type must be a
		// button type whenever text is given.
		return TestJudge.find(in, c -> type.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText())));
	}

	@Test
	@Timeout(60)
	void libraryTraitAddedToACreatureFromItsSheetAsACopy() throws Exception {
		// The library trait the chooser must list; it is found below by name in column 3.
		FeatureTrigger library = dm.accessFeatureTriggerLibrary().createInStorage("Trait");
		library.setName("Sheet Darkvision");
		library.setEnabled(true);
		CreatureTemplate seer = new CreatureTemplate("Seer", (short) 0, (byte) 0);
		seer.setModuleName("My Creatures");
		CreatureInPlay mob = dm.accessGameNative().addCreature(seer, null, null, null, false);
		CreatureViewWindow<?>[] sheet = new CreatureViewWindow<?>[1];
		// The sheet is built and shown on the event thread, and the one-element array hands it
		// back out of the lambda.
		SwingUtilities.invokeAndWait(() -> dm.accessManager_CreatureView().show(mob.getUIN(), sheet[0] = CreatureViewWindow.buildDMView(dm, mob, "Game")));
		// the chooser is modal: Add is clicked later, and the chooser then found among the windows
		SwingUtilities.invokeLater(() -> ((AbstractButton) find((Container) find(sheet[0], Content_Traits.class, null), AbstractButton.class, "Add")).doClick());
		GenericTraitChooser[] chooser = new GenericTraitChooser[1];
		// Polls up to ten seconds, checking on the event thread, for a showing window that
		// contains the chooser.
		for (int i = 0; i < 100 && null == chooser[0]; i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows())
					if (w.isShowing() && null == chooser[0])
						chooser[0] = (GenericTraitChooser) find(w, GenericTraitChooser.class, null);
			});
		}
		SwingUtilities.invokeAndWait(() -> {
			JTable table = (JTable) find(chooser[0], JTable.class, null);
			// Column 3 holds the trait name, and the matching row is selected before OK.
			for (int row = 0; row < table.getRowCount(); row++)
				if ("Sheet Darkvision".equals(table.getValueAt(row, 3)))
					table.setRowSelectionInterval(row, row);
			chooser[0].doClick_OK();
		});
		// applied once the chooser's copies are in the sheet's table
		JTable traits = (JTable) find((Container) find(sheet[0], Content_Traits.class, null), JTable.class, null);
		// Waits up to five seconds for rows to appear in the sheet's trait table.
		for (int i = 0; i < 50 && 0 == traits.getRowCount(); i++)
			Thread.sleep(100);
		SwingUtilities.invokeAndWait(() -> sheet[0].doClick_OK());
		// Read before the creature is removed; the asserts come after, so the removal happens
		// whether or not they pass.
		GenericTrait added = mob.getTemplate().getTraitByName("Sheet Darkvision");
		dm.accessGameNative().removeCreature(mob, true);
		assertNotNull(added);
		// The creature must hold a copy, not the library object itself.
		assertNotSame(library, added);
	}

	@Test
	void traitCarryingAFeatureListedInTheCreatureMenuStartsItsUse() throws Exception {
		// A behavior created in the DM's feature library; its feature is then offered through the
		// Gift pool of 3 charges per day.
		FeatureBehavior zap = dm.accessFeatureBehaviorLibrary().createFeatureBehaviorInStorage("Feature");
		zap.setName("Zap");
		Pool gift = new Pool();
		gift.setName("Gift");
		gift.setUsageType(PoolUsageTypes.PER_DAY);
		gift.setTotalCharges(3);
		gift.setRemainingCharges(3);
		gift.addFeature(zap.getFeature());
		GenericTrait fire = new GenericTrait(), sight = new GenericTrait();
		fire.setName("Fire Gift");
		fire.setPools(new ArrayList<>(List.of(gift)));
		sight.setName("Darkvision");
		CreatureTemplate mage = new CreatureTemplate("Mage", (short) 0, (byte) 0);
		mage.getTraits().put("fire", fire);
		mage.getTraits().put("sight", sight);
		CreatureInPlay mob = dm.accessGameNative().addCreature(mage, null, null, null, false);

		JMenu traits = (JMenu) find(dm.accessCreatureMenu().accessMenu(mob), JMenu.class, "Traits"); // as the map's right click shows it
		assertEquals(1, traits.getMenuComponentCount()); // Darkvision carries no feature
		JMenu listed = (JMenu) traits.getMenuComponent(0);
		// The entry joins the trait name with the pool's name, remaining/total charges and usage:
		// Gift 3/3 Per Day.
		assertEquals("Fire Gift (Gift 3/3 Per Day)", listed.getText());
		SwingUtilities.invokeAndWait(((JMenuItem) listed.getMenuComponent(0))::doClick);
		SwingUtilities.invokeAndWait(() -> {}); // the decision is queued on the event thread
		List<DecisionVC> decisions = TestJudge.decisions(dm).accessDecisions();
		DecisionVC use = decisions.get(decisions.size() - 1);
		assertEquals("Use Zap", use.accessTitle()); // as the Abilities entry's chooser opens it, paid by the trait's pool
		// The use must be paid from the very pool object on the trait.
		assertSame(gift, ((DecisionVC_UseFeature) use).getInProgress().getSourcePool());
		// The decision is cancelled before the creature is removed.
		SwingUtilities.invokeAndWait(((AbstractButton) find((Container) use.accessView(), AbstractButton.class, "Cancel"))::doClick);
		dm.accessGameNative().removeCreature(mob, true);
	}

	@Test
	void everyToDamageBonusOfTheTemplateIsAddedToTheDamages() {
		CreatureTemplate orc = orc(10, 10);
		CreatureAttack slam = new CreatureAttack();
		orc.getAttacks().add(slam);
		Map<String, Integer> toDamage = new HashMap<String, Integer>();
		toDamage.put("Fire", 2);
		toDamage.put("Cold", 3);
		// Two flat to-damage bonuses, Fire 2 and Cold 3, placed under the Attack Bonus group.
		orc.getCreatureTemplateModifiers().getGroup("Attack Bonus").put("To Damage", toDamage);
		CreatureInPlay mob = dm.accessGameNative().addCreature(orc, null, null, null, false);
		try {
			List<CreatureAttackDamage> damages = new DeclaredCreatureAttack(slam, 0, mob).resolveDamages(dm);
			assertEquals(3, damages.size()); // the slam, then one flat damage a bonus
			// Together the two bonus damages add 2 + 3 = 5, whatever their order in the list,
			// since HashMap order is not fixed.
			assertEquals(5, damages.get(1).getDice().getMod() + damages.get(2).getDice().getMod());
		} finally {
			dm.accessGameNative().removeCreature(mob, true);
		}
	}

	@Test
	void scoresAndSavesWorkedOutForATemplateLoadedWithoutModifiers() {
		CreatureTemplate orc = orc(10, 10);
		orc.setCreatureTemplateModifiers(null); // as a creature file without them loads
		orc.setAbilityScoreBase(STR, (byte) 16, true);
		// calculateSaves must not fail with the modifiers absent, and STR 16 must still give +3.
		orc.calculateSaves();
		assertEquals(3, orc.accessAbilityScoreMod(STR));
	}

	@Test
	void aNaturalOneIsTheMinimumRollAndNoOtherIs() {
		boolean seen = false;
		for (int i = 0; i < 2000; i++) {
			DiceRollResult save = new DiceRollResult(new Dice(1, 20, 4)); // as a saving throw rolls it
			seen |= save.raw().equals("1");
			// isMin follows the raw face alone: true for 1 and false for every other face.
			assertEquals(save.raw().equals("1"), save.isMin(), save.raw());
		}
		// With 2000 rolls, the chance of never seeing a 1 is (19/20)^2000, so this almost never
		// fails by chance.
		assertTrue(seen);
	}

	@Test
	@Timeout(60)
	void sheetKeepsRulesNotesTypedInItsTextAreaAndOpensAnOverriddenBabForEditing() throws Exception {
		CreatureTemplate brute = new CreatureTemplate("Brute", (short) 0, (byte) 0);
		brute.setModuleName("My Creatures");
		brute.setRulesNotes("Old notes");
		brute.setOverrideBAB(5);
		CreatureInPlay mob = dm.accessGameNative().addCreature(brute, null, null, null, false);
		CreatureViewWindow<?>[] sheet = new CreatureViewWindow<?>[1];
		boolean[] babEditable = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			dm.accessManager_CreatureView().show(mob.getUIN(), sheet[0] = CreatureViewWindow.buildDMView(dm, mob, "Game"));
			// The BAB field inside the override-BAB content must be both enabled and editable when
			// the template has an override.
			JTextField bab = (JTextField) TestJudge.find(TestJudge.find(sheet[0], Content_OverrideBAB.class::isInstance), JTextField.class::isInstance);
			babEditable[0] = bab.isEnabled() && bab.isEditable();
			((JTextArea) TestJudge.find(TestJudge.find(sheet[0], Content_Rules.class::isInstance), JTextArea.class::isInstance)).setText("New notes");
			// OK on the sheet commits the typed notes to the creature's template.
			sheet[0].doClick_OK();
		});
		String notes = mob.getTemplate().getRulesNotes();
		dm.accessGameNative().removeCreature(mob, true);
		assertTrue(babEditable[0]);
		assertEquals("New notes", notes);
	}

	@Test
	void spellsAlreadyPreparedByNameLeftOutOfTheUnpreparedOnes() throws Exception {
		SpellUniverse known = new SpellUniverse(new GenericSpell[]{new GenericSpell("Fireball", (byte) 3), new GenericSpell("Light", (byte) 0)});
		// The complement matches names regardless of case: "fireball" removes Fireball and leaves
		// Light. Names come back in lower case.
		SpellUniverse unprepared = known.spawnComplement(new String[]{"fireball"});
		assertArrayEquals(new String[]{"light"}, unprepared.accessFlattenedSpellNames());
		assertArrayEquals(new GenericSpell[]{new GenericSpell("light", (byte) 0)}, unprepared.accessFlattenedSpells());
	}

	@Test
	void spellPreparedByDoubleClickCountedInTheVisibleTitle() throws Exception {
		SpellUniverse known = new SpellUniverse(new GenericSpell[]{new GenericSpell("Fireball", (byte) 3)});
		Spells5EPreparedEditor editor = new Spells5EPreparedEditor(known, new ArrayList<GenericSpell>(), 2, new byte[10], 0, true);
		JTable unprepared = editor.accessSpellsKnownTable();
		SwingUtilities.invokeAndWait(() -> {
			unprepared.setRowSelectionInterval(0, 0);
			// A press with click count 2 on the selected first row stands for the double click
			// that prepares it.
			unprepared.dispatchEvent(new MouseEvent(unprepared, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 1, 1, 2, false, MouseEvent.BUTTON1));
		});
		JLabel title = (JLabel) TestJudge.find(editor, c -> c instanceof JLabel && ((JLabel) c).getText().startsWith("Spells Prepared"));
		// One spell prepared out of the allowance of 2 leaves 1 remaining.
		assertEquals("Spells Prepared ( 1 of 2 remaining)", title.getText());
	}

	@Test
	void diceResultsPaneShowsEachRollOnce() throws Exception {
		javax.swing.text.StyledDocument shown = dm.accessMenu().accessCoreDice().accessResultsPane().getDocument();
		for (String roll : new String[] { "Once d4", "Then d6" })
			SwingUtilities.invokeAndWait(() -> dm.accessGameLog().addEntry(new GameLogEntry(
					com.calsatro.d20.common.gamelog.GameLogTokenFactory.buildText(roll), GameLogEntry.Type.ROLLS)));
		String text = shown.getText(0, shown.getLength());
		// Equal first and last positions mean "Once d4" is not shown twice after the second entry
		// is added.
		assertEquals(text.indexOf("Once d4"), text.lastIndexOf("Once d4"), text);
	}

	@Test
	void rollTextWithTwoDiceTermsOrALeadingMinusEvaluates() {
		int total = new DieRollParser("20d1+1d2").getTree().eval(); // 20 plus one d2, not 21d2
		assertTrue(total == 21 || total == 22, "20d1+1d2 gave " + total);
		// A lone negative constant evaluates to -2.
		assertEquals(-2, new DieRollParser("-2").getTree().eval());
	}

	@Test
	void rollTextWithKeepHighestAddsOnlyTheKeptDice() {
		// Four d1 all roll 1, so keeping the highest three sums to 3, not 4.
		assertEquals(3, new DieRollParser("4d1lk3").getTree().eval());
	}

	@Test
	void percSavesRuleUsesItsPercentageForTheDeathFloor() {
		CreatureTemplate orc = orc(10, 10);
		orc.setHPMax((short) 30);
		DeathCondition_PercSaves rule = new DeathCondition_PercSaves();
		rule.setPerc(50);
		// At 50% of 30 max HP the floor is -15: -14 is still dying and -15 is dead.
		assertEquals(DeathCondition.Dying, rule.resolve(dm, -14, orc));
		assertEquals(DeathCondition.Dead, rule.resolve(dm, -15, orc));
	}

	@Test
	void knownSpellsGivenByNameCountedInTheirLevelsCell() throws Exception {
		SpellUniverse universe = new SpellUniverse(new GenericSpell[]{new GenericSpell("Fireball", (byte) 3), new GenericSpell("Light", (byte) 0)});
		Properties classBlock = new Properties();
		// Known spells for class level 1 by spell level 0 to 3 are 4, 3, 2 and 1, so one
		// third-level spell is allowed.
		classBlock.setProperty(CreatureCapabilityTemplate_SpellCaster.KEY_KNOWN + 1, "4|3|2|1");
		SpellCasterTemplate_Sorceror sorcerer = new SpellCasterTemplate_Sorceror();
		sorcerer.decode(null, classBlock);
		SpellsKnownEditor editor = new SpellsKnownEditor(universe, new String[]{"fireball"}, new SpellsPerDay(sorcerer, 1), 1);
		JTextField third = (JTextField) TestJudge.find(editor, c -> c instanceof JTextField && ((JTextField) c).getText().endsWith("/1"));
		assertEquals("1/1", third.getText()); // fireball known of the one third-level spell allowed
	}

	@Test
	void skillChosenForACreatureWithoutAttacksOpensTheSkillCardAndAddsNoAttack() throws Exception {
		CreatureInPlay mob = dm.accessGameNative().addCreature(new CreatureTemplate("Sage", (short) 0, (byte) 0), null, null, null, false);
		// Clicking Skill in the creature menu of a creature that has no attacks.
		SwingUtilities.invokeAndWait(((JMenuItem) find(dm.accessCreatureMenu().accessMenu(mob), JMenuItem.class, "Skill"))::doClick);
		List<TabletopGump> gumps = dm.accessTabletop().accessGumps();
		String shown = gumps.get(gumps.size() - 1).accessTitle();
		int attacks = mob.getTemplate().getAttacks().size();
		dm.accessGameNative().removeCreature(mob, true);
		assertEquals("Declare Skill", shown);
		assertEquals(0, attacks);
	}

	/** The range editor, opened on the attack as the sheet's Range cell opens it, found among the windows. */
	static JWindow rangeEditor(CreatureAttack attack) {
		// Returns the first showing JWindow that holds a combo box, or null when there is none.
		// Both callers run this on the event thread.
		new CreatureAttackEditorGump_Range().trigger(dm, attack);
		for (Window w : Window.getWindows())
			if (w instanceof JWindow && w.isShowing() && null != TestJudge.find(w, JComboBox.class::isInstance))
				return (JWindow) w;
		return null;
	}

	@Test
	void rangePickedInTheAttackEditorKeptByTheAttack() throws Exception {
		CreatureAttack bow = new CreatureAttack();
		SwingUtilities.invokeAndWait(() -> {
			JWindow editor = rangeEditor(bow);
			((JComboBox<?>) TestJudge.find(editor, JComboBox.class::isInstance)).setSelectedIndex(5); // 30'
			((AbstractButton) find(editor, AbstractButton.class, "OK")).doClick();
		});
		// The attack keeps the combo index as its range, here 5.
		assertEquals(5, bow.getRange());
	}

	@Test
	void rangeRemovedInTheAttackEditorLeavesTheAttackWithoutOne() throws Exception {
		CreatureAttack bow = new CreatureAttack();
		bow.setRange(5);
		SwingUtilities.invokeAndWait(() -> {
			JWindow editor = rangeEditor(bow);
			JComboBox<?> range = (JComboBox<?>) TestJudge.find(editor, JComboBox.class::isInstance);
			// the x beside the range, not the combo's own arrow
			((AbstractButton) TestJudge.find(range.getParent(), c -> c instanceof AbstractButton && !SwingUtilities.isDescendingFrom(c, range))).doClick();
			((AbstractButton) find(editor, AbstractButton.class, "OK")).doClick();
		});
		// Removing the range leaves the attack's range at 0.
		assertEquals(0, bow.getRange());
	}
}
