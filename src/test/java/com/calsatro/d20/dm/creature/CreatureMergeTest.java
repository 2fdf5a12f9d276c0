/*
 * Checks how a player's edits are merged into the game-master's creatures. One test sends a full
 * submission through the player bridge with auto-merge on. Two others run single merge rows
 * directly through AutomergeDataContainer, one for classes and one for item spells. The first test
 * changes a shared preference and adds a creature, and undoes both in a finally block.
 */
package com.calsatro.d20.dm.creature;

import static org.junit.jupiter.api.Assertions.*;

import com.calsatro.common.ObjectLibrary;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.common.game.creatureclass.GenericCreatureClass;
import com.calsatro.d20.dm.TestJudge;
import com.calsatro.d20.dm.creature.merge.data.AutomergeDataContainer;
import com.calsatro.d20.dm.creature.merge.data.CatalogOfMergeables;
import com.calsatro.d20.dm.creature.merge.data.MergeOp;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.dm.options.D20PreferencesModel_DM;
import com.calsatro.d20.dm.transport.BridgeFromPC;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/** A player's edits of a creature merged into the game-master's creature. */
class CreatureMergeTest {

	@Test
	void playersEditMergedIntoTheCreature() throws Exception {
		DM dm = TestJudge.get();
		CreatureTemplate hero = new CreatureTemplate("Hero", (short) 0, (byte) 0);
		hero.setNotes("Carries a lantern.");
		hero.setHPMax((short) 20);
		hero.setHP((short) 20);
		CreatureInPlay mob = dm.accessGameNative().addCreature(hero, null, null, null, false, "Bob");
		// The preference lives on the shared app, so finally turns it back off.
		dm.accessPreferences().assignBoolean(D20PreferencesModel_DM.KEY_AUTO_MERGE, true);
		try {
			// A deep copy by serialization, so editing it leaves hero and mob as they were.
			CreatureTemplate edited = (CreatureTemplate) ObjectLibrary.deepCloneUsingSerialization(hero);
			edited.setNotes("Found the silver key.");
			edited.setHP((short) 13);
			CreatureInPlay sent = new CreatureInPlay(edited);
			// The copy carries mob's UIN, which ties the submission to mob.
			sent.setUIN(mob.getUIN());
			new BridgeFromPC(dm).submitCreature(7L, sent); // as the player's submission arrives

			// The merge lands later, so the notes are polled up to 50 times at 100 ms.
			for (int i = 0; i < 50 && !"Found the silver key.".equals(mob.getTemplate().getNotes()); i++)
				Thread.sleep(100);
			assertEquals("Found the silver key.", mob.getTemplate().getNotes());
			assertEquals(13, mob.getTemplate().getHP());
			// The name was not edited and keeps its value.
			assertEquals("Hero", mob.getTemplate().getName());
		} finally {
			dm.accessPreferences().assignBoolean(D20PreferencesModel_DM.KEY_AUTO_MERGE, false);
			// Removed so later tests on the shared game do not find it.
			dm.accessGameNative().removeCreature(mob, true);
		}
	}

	@Test
	void mergeKeepsOneClassOfANameWhenTheIncomingLevelIsNotHigher() throws Exception {
		DM dm = TestJudge.get();
		CreatureTemplate existing = new CreatureTemplate("Hero", (short) 0, (byte) 0), incoming = new CreatureTemplate("Hero", (short) 0, (byte) 0);
		// existing gets Fighter level 3 and incoming gets Fighter level 2, each as a fresh class
		// object.
		for (int level : new int[] { 3, 2 }) {
			GenericCreatureClass fighter = new GenericCreatureClass();
			fighter.setName("Fighter");
			fighter.setLevel((byte) level);
			(level == 3 ? existing : incoming).getClasses().assignClasses(new ArrayList<>(List.of(fighter)));
		}
		CreatureTemplate result = new CreatureTemplate();
		for (Object data : CatalogOfMergeables.build()) // the Classes row of the merge, set to Merge
			if (data instanceof Class && "MergeableClasses".equals(((Class<?>) data).getSimpleName()))
				new AutomergeDataContainer(dm, (Class) data, incoming, existing, result, MergeOp.Merge).apply(false);
		// Two classes of the same name become one, and it keeps existing's level 3, because
		// incoming's 2 is not higher.
		assertEquals(1, result.getClasses().accessClasses().size());
		assertEquals(3, result.getClasses().accessClasses().get(0).getLevel());
	}

	@Test
	void itemSpellMergeLeavesBothCreaturesSpellsAlone() throws Exception {
		DM dm = TestJudge.get();
		CreatureTemplate existing = new CreatureTemplate("Hero", (short) 0, (byte) 0), incoming = new CreatureTemplate("Hero", (short) 0, (byte) 0);
		existing.getItemCasting().getSpellsKnown().put((byte) 1, new ArrayList<>(List.of("Light", "Shield")));
		existing.getItemCasting().getSpellsMemorized().put((byte) 1, new ArrayList<>(List.of("Shield")));
		incoming.getItemCasting().getSpellsKnown().put((byte) 1, new ArrayList<>(List.of("Light")));
		incoming.getItemCasting().getSpellsMemorized().put((byte) 1, new ArrayList<>());
		CreatureTemplate result = new CreatureTemplate();
		for (Object data : CatalogOfMergeables.build()) // the Item Spells row of the merge, set to Merge
			if (data instanceof Class && "MergeableItemCaster".equals(((Class<?>) data).getSimpleName()))
				new AutomergeDataContainer(dm, (Class) data, incoming, existing, result, MergeOp.Merge).apply(false);
		// Known spells are combined: Light and Shield from existing, and incoming's Light counted
		// only once.
		assertEquals(List.of("Light", "Shield"), result.getItemCasting().getSpellsKnown().get((byte) 1));
		assertEquals(List.of("Shield"), result.getItemCasting().getSpellsMemorized().get((byte) 1));
		// The inputs are checked afterwards to show that the merge wrote only into result, leaving
		// the lists of existing and incoming unchanged.
		assertEquals(List.of("Shield"), existing.getItemCasting().getSpellsMemorized().get((byte) 1));
		assertEquals(List.of("Light"), incoming.getItemCasting().getSpellsKnown().get((byte) 1));
		assertEquals(List.of(), incoming.getItemCasting().getSpellsMemorized().get((byte) 1));
	}
}
