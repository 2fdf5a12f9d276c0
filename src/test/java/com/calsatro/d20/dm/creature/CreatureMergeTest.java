package com.calsatro.d20.dm.creature;

import static org.junit.jupiter.api.Assertions.*;

import com.calsatro.common.ObjectLibrary;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.TestJudge;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.dm.options.D20PreferencesModel_DM;
import com.calsatro.d20.dm.transport.BridgeFromPC;

import org.junit.jupiter.api.Test;

/** Part 11: a player's edits of a creature merged into the game-master's creature. */
class CreatureMergeTest {

	@Test
	void playersEditMergedIntoTheCreature() throws Exception {
		DM dm = TestJudge.get();
		CreatureTemplate hero = new CreatureTemplate("Hero", (short) 0, (byte) 0);
		hero.setNotes("Carries a lantern.");
		hero.setHPMax((short) 20);
		hero.setHP((short) 20);
		CreatureInPlay mob = dm.accessGameNative().addCreature(hero, null, null, null, false, "Bob");
		dm.accessPreferences().assignBoolean(D20PreferencesModel_DM.KEY_AUTO_MERGE, true);
		try {
			CreatureTemplate edited = (CreatureTemplate) ObjectLibrary.deepCloneUsingSerialization(hero);
			edited.setNotes("Found the silver key.");
			edited.setHP((short) 13);
			CreatureInPlay sent = new CreatureInPlay(edited);
			sent.setUIN(mob.getUIN());
			new BridgeFromPC(dm).submitCreature(7L, sent); // as the player's submission arrives

			for (int i = 0; i < 50 && !"Found the silver key.".equals(mob.getTemplate().getNotes()); i++)
				Thread.sleep(100);
			assertEquals("Found the silver key.", mob.getTemplate().getNotes());
			assertEquals(13, mob.getTemplate().getHP());
			assertEquals("Hero", mob.getTemplate().getName());
		} finally {
			dm.accessPreferences().assignBoolean(D20PreferencesModel_DM.KEY_AUTO_MERGE, false);
			dm.accessGameNative().removeCreature(mob, true);
		}
	}
}
