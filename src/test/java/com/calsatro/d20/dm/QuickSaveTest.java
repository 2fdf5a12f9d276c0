/*
 * Saves the shared app's game with the F9 command and with the autosaver, then reads the results
 * back as a restart would: by building a new DM on the same campaign, or by parsing the saved
 * open-maps file. Creatures are described as strings of name, location and map id, so the lists
 * from before and after can be compared in order. After each test, Rules points back at the shared
 * app and its game is reset, since these tests add creatures and maps to it.
 */
package com.calsatro.d20.dm;

import static org.junit.jupiter.api.Assertions.*;

import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.dm.command.DMSaveGameAndMapsCommand;
import com.calsatro.d20.dm.game.GameModel;
import com.calsatro.d20.common.util.XML;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.dm.map.OpenMapMemory;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** The quick save (F9) and the game-master app loading its game and maps when it starts again. */
class QuickSaveTest {

	@AfterEach
	void backToTheSharedJudge() throws Exception {
		Rules.getInstance().setAbstractApp(TestJudge.get());
		TestJudge.get().accessGameNative().reset();
	}

	/**
	 * Keeps the order of the collection, so the comparison also checks that creatures come back in
	 * the same order.
	 */
	static List<String> describe(Collection<? extends AbstractCreatureInPlay> creatures) {
		List<String> all = new ArrayList<>();
		for (AbstractCreatureInPlay c : creatures)
			all.add(c.getName() + " at " + c.getLocation() + " on " + c.getMapUIN());
		return all;
	}

	@Test
	@Timeout(60)
	void quickSaveGivesBackTheCreaturesWhereTheyStoodAndTheOpenMaps() throws Exception {
		DM dm = TestJudge.get();
		GameModel game = dm.accessGameNative();
		// Starts from an empty game, so only the two creatures below are saved.
		game.reset();
		DMMapModel crypt = new DMMapModel("Crypt", "Keep", new Dimension(12, 8));
		SwingUtilities.invokeAndWait(() -> dm.accessMaps().openMap(crypt, null));
		game.addCreature(new CreatureTemplate("Ghoul", (short) 0, (byte) 0), crypt, new Point(3, 2), null, true);
		game.addCreature(new CreatureTemplate("Wight", (short) 0, (byte) 0), crypt, new Point(7, 5), null, false);
		List<String> before = describe(game.getAllCreatures());

		File saved = dm.accessCampaignConcrete().getGameState();
		// Deleted first, so the wait below sees the new file and not an older one.
		saved.delete();
		DMSaveGameAndMapsCommand f9 = new DMSaveGameAndMapsCommand(dm); // what the F9 key runs
		f9.execute(null);
		// The test polls until the game-state file appears before going on.
		while (!saved.isFile())
			Thread.sleep(50);
		// Entering and leaving the empty block waits until the save releases the lock.
		synchronized (f9) { // the save holds it until the game log is written too
		}

		DM back = new DM(dm.accessCampaignConcrete().getRoot(), "judge", 0, null); // as the app opens the campaign at start
		assertEquals(before, describe(back.accessGameNative().getAllCreatures()));
		// The maps are only open in the new app once its map console is built.
		SwingUtilities.invokeAndWait(back::buildMapConsole);
		DMMapModel map = back.accessMaps().accessCurrentMap();
		assertEquals(crypt.getUIN(), map.getUIN());
		assertEquals(1, back.accessMaps().accessOpenMaps().size());
		// The current map holds the same creatures at the same points.
		assertEquals(before, describe(map.getCreatures()));
	}

	@Test
	@Timeout(60)
	void autosaveKeepsTheOpenMapsForTheRecoveryAfterACrash() throws Exception {
		DM dm = TestJudge.get();
		DMMapModel vault = new DMMapModel("Vault", "Keep", new Dimension(6, 6));
		SwingUtilities.invokeAndWait(() -> dm.accessMaps().openMap(vault, null));
		File maps = new File(dm.accessCampaignConcrete().getGameFolder(), "openmaps.xml");
		// Removed first, so the loop waits for this run's file.
		maps.delete();
		AutoSaver saver = new AutoSaver(dm);
		saver.start();
		saver.interrupt(); // cuts the first wait short: it saves at once
		while (!maps.isFile())
			Thread.sleep(50);
		SwingUtilities.invokeAndWait(() -> {}); // the write runs on the event thread
		// After snuff, a second interrupt wakes the saver, and join waits for it to finish before
		// the file is read.
		saver.snuff();
		saver.interrupt();
		saver.join();
		OpenMapMemory memory = (OpenMapMemory) XML.fromXML(maps); // what the app reads when it starts again
		assertEquals(vault.getUIN(), memory.accessCurrentMap().getUIN());
		dm.accessCampaignConcrete().getGameStateForAutoSaveBin().delete(); // no recovery asked of later judges
		// Resetting the maps leaves the shared app without the vault.
		SwingUtilities.invokeAndWait(dm.accessMaps()::reset);
	}
}
