/*
 * Checks how a game-master app lays out a new campaign folder, saves and reloads its preferences,
 * and falls back to the defaults when the preference file cannot be read. Each test builds its own
 * DM on a fresh temporary folder. After each test, Rules is pointed back at the shared app from
 * TestJudge.
 */
package com.calsatro.d20.dm;

import static org.junit.jupiter.api.Assertions.*;

import com.calsatro.common.FileLibrary;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.options.D20PreferencesModel;
import com.calsatro.d20.dm.options.D20PreferencesModel_DM;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Campaigns and preferences of the game-master's app. */
class CampaignTest {
	@TempDir
	File dir;

	@AfterEach
	void backToTheSharedJudge() throws Exception {
		Rules.getInstance().setAbstractApp(TestJudge.get());
	}

	@Test
	void newCampaignFolderLaidOutAsTheBootstrapDefines() throws Exception {
		// The colon is encoded in the folder name, yet the campaign name still reads back with it.
		File root = new File(dir, FileLibrary.encodeIllegalCharacters("Keep: North"));
		DM dm = new DM(root, "judge", 0, null);
		CampaignBootstrap_DM campaign = dm.accessCampaignConcrete();
		assertEquals("Keep: North", campaign.accessCampaignName());
		assertEquals(root, campaign.getRoot());
		for (File folder : new File[] { campaign.getRES(), campaign.getGameFolder(), campaign.getPrefFolder(), new File(campaign.getRES(), "CTR") })
			assertTrue(folder.isDirectory(), folder.toString());
		// Every reserved rules name gets a file under RES/ManuallySpecified.
		for (String rules : CampaignBootstrap_DM.defineResReservedNamesCategory().keySet())
			assertTrue(new File(new File(campaign.getRES(), "ManuallySpecified"), rules).isFile(), rules);
		assertEquals(new File(root, "game/gamestate.dat"), campaign.getGameState());
		// The identifier joins the user and campaign names with an underscore and decodes back to
		// that text.
		assertEquals("judge_Keep: North", CampaignBootstrap_DM.decodeIdentifier(campaign.encodeIdentifier(dm)));
	}

	@Test
	void preferencesSavedAndReadBack() throws Exception {
		File root = new File(dir, "Keep");
		DM first = new DM(root, "judge", 0, null);
		assertTrue(first.accessPreferences().accessBoolean(D20PreferencesModel.KEY_SHOW_TOOLTIPS, true));
		first.accessPreferences().assignBoolean(D20PreferencesModel.KEY_SHOW_TOOLTIPS, false);
		first.accessPreferences().assignObject(D20PreferencesModel_DM.KEY_SESSION_KEY, "swordfish");
		// The second DM on the same folder can only see the change through the saved file.
		first.savePreferences();
		assertTrue(first.accessCampaignConcrete().getPrefFile().isFile());

		D20PreferencesModel_DM read = new DM(root, "judge", 0, null).accessPreferences();
		assertFalse(read.accessBoolean(D20PreferencesModel.KEY_SHOW_TOOLTIPS, true));
		assertEquals("swordfish", read.accessObject(D20PreferencesModel_DM.KEY_SESSION_KEY));
	}

	@Test
	void unreadablePreferencesGiveTheDefaults() throws Exception {
		File root = new File(dir, "Keep");
		CampaignBootstrap_DM campaign = new CampaignBootstrap_DM(root);
		campaign.ensureFolders();
		// A truncated XML start, so the file cannot be read.
		Files.write(campaign.getPrefFile().toPath(), "<not preferences".getBytes());
		// The one-argument accessBoolean gives true: the default applies when the file cannot be
		// read.
		assertTrue(new DM(root, "judge", 0, null).accessPreferences().accessBoolean(D20PreferencesModel.KEY_SHOW_TOOLTIPS));
	}
}
