/*
 * Tests the creature library console. One test imports a packed creature file and filters the
 * list, one lists creatures added before the console opened, and two edit a library creature and a
 * creature in play through their sheet windows. Consoles and sheets are opened and read on the
 * Swing event thread with invokeAndWait. The tests poll with short sleeps for work the app
 * finishes later. Most tests use the shared app, so the library and game they touch keep what
 * earlier tests added.
 */
package com.calsatro.d20.dm.console.creature;

import static org.junit.jupiter.api.Assertions.*;

import com.calsatro.common.util.Stoppable;
import com.calsatro.common.util.GlavBall;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.creature.view.CreatureViewManager.ViewWrapper;
import com.calsatro.d20.common.creature.view.CreatureViewWindow;
import com.calsatro.d20.common.item.GenericItemInventoryTable;
import com.calsatro.d20.common.item.ItemTemplate;
import com.calsatro.d20.common.rules.Constants_ArmorClass;
import com.calsatro.d20.common.util.XML;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.DMCreatureImportServices;
import com.calsatro.d20.dm.TestJudge;
import com.calsatro.d20.dm.creature.StoredCreatureTemplateReference;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectUseSave;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.PoolUsageTypes;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.calsatro.common.FileLibrary;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/** The game-master's creature library. */
class CreatureLibraryTest {

	@SuppressWarnings("unchecked")
	static List<String> shownNames(Console_CreatureLibrary library) throws Exception {
		List<String> names = new ArrayList<>();
		// The table model is read on the event thread. Each row is cast to
		// StoredCreatureTemplateReference, so a row of any other type throws ClassCastException.
		SwingUtilities.invokeAndWait(() -> {
			for (Object row : library.accessTableModel().accessList())
				names.add(((StoredCreatureTemplateReference) row).getCreatureName());
		});
		return names;
	}

	@Test
	@Timeout(60) // a modal question, such as taking the file for a legacy one, would wait for ever
	void creatureFileImportedIntoTheLibraryAndFoundByItsFilter(@TempDir File dir) throws Exception {
		DM dm = TestJudge.get();
		Console_CreatureLibrary[] opened = new Console_CreatureLibrary[1];
		// The console is opened on the event thread, and a one-element array passes it out.
		SwingUtilities.invokeAndWait(() -> opened[0] = dm.demandLibraryConsole(Console_CreatureLibrary.class));
		Console_CreatureLibrary library = opened[0];
		// a .d20_ctr as the library's export writes it: one XML entry a creature, packed in a GlavBall
		File staged = new File(dir, "staged");
		String[] names = { "Gnoll Shaman", "Cave Orc" };
		for (int i = 0; i < names.length; i++) {
			// The staging layout puts one entry per creature in a creature subfolder, named 00
			// plus the index plus the name, for example "000Gnoll Shaman.d20_ctr".
			File entry = new File(new File(staged, "creature"), "00" + i + names[i] + ".d20_ctr");
			FileLibrary.ensurePathExists(entry);
			FileLibrary.writeDataToFile(XML.toXML(new CreatureTemplate(names[i], (short) 0, (byte) 0), true), entry);
		}
		File file = new File(dir, "monsters.d20_ctr");
		// Packs the staged folder into monsters.d20_ctr, the single file that the import below
		// reads.
		GlavBall.packDirToFile(staged, file, new Stoppable(), null);

		// The native import plugin reads the packed file back into templates, one for each staged
		// entry, so two are expected.
		List<CreatureTemplate> read = new ImportCreaturePlugin_Native(dm).importd20Pro(new DMCreatureImportServices(dm), file);
		assertEquals(2, read.size());
		// Only now do the templates reach the library. The list fills in afterwards, hence the
		// polling below.
		CreateCreatureTask.addCreatures(dm, read, false, true);

		// The lowercase filter must match "Gnoll Shaman" and leave out "Cave Orc" for the
		// assertion below to pass.
		SwingUtilities.invokeAndWait(() -> library.accessFilter().setFilter("gnoll"));
		// Tries up to 50 times at 100 ms, about five seconds, while the filtered list catches up.
		for (int i = 0; i < 50 && !shownNames(library).contains("Gnoll Shaman"); i++)
			Thread.sleep(100);
		assertEquals(List.of("Gnoll Shaman"), shownNames(library));
		// Cleared so later tests on the shared app see the full list. It is skipped if an
		// assertion above fails.
		SwingUtilities.invokeAndWait(() -> library.accessFilter().clearFilter());
	}

	@Test
	@Timeout(60)
	void creaturesAddedBeforeTheLibraryIsOpenedAreListedWhenItOpens() throws Exception {
		DM dm = TestJudge.start(); // its own judge: the shared one's library other tests open
		// Added while no library console exists yet for this app.
		CreateCreatureTask.addCreatures(dm, List.of(new CreatureTemplate("Dire Rat", (short) 0, (byte) 0)), false, true);
		Console_CreatureLibrary[] opened = new Console_CreatureLibrary[1];
		SwingUtilities.invokeAndWait(() -> opened[0] = dm.demandLibraryConsole(Console_CreatureLibrary.class));
		// Polls the same way: up to 50 times at 100 ms.
		for (int i = 0; i < 50 && !shownNames(opened[0]).contains("Dire Rat"); i++)
			Thread.sleep(100);
		assertEquals(List.of("Dire Rat"), shownNames(opened[0]));
	}

	static Component find(Container in, String buttonText) {
		// With null text it finds the inventory table; otherwise it finds the first button whose
		// label equals buttonText. TestJudge.find returns null when nothing matches.
		return TestJudge.find(in, c -> buttonText == null ? c instanceof GenericItemInventoryTable : c instanceof AbstractButton && buttonText.equals(((AbstractButton) c).getText()));
	}

	@Test
	@Timeout(60)
	void itemOfALibraryCreatureEquipsInItsSheetAndApplyStoresTheChosenImage() throws Exception {
		DM dm = TestJudge.get();
		Console_CreatureLibrary[] opened = new Console_CreatureLibrary[1];
		SwingUtilities.invokeAndWait(() -> opened[0] = dm.demandLibraryConsole(Console_CreatureLibrary.class));
		CreatureTemplate template = new CreatureTemplate("Armed Kobold", (short) 0, (byte) 0);
		ItemTemplate spear = new ItemTemplate();
		spear.assignName("Spear");
		// The only item, so row 0 of the inventory table below is the spear.
		template.getItems().addItem(spear);
		template.setModuleName("Test"); // the sheet's Apply asks for one
		CreateCreatureTask.addCreatures(dm, List.of(template), false, true);
		StoredCreatureTemplateReference kobold = null;
		for (StoredCreatureTemplateReference ref : dm.accessStoredCreatures())
			if ("Armed Kobold".equals(ref.getCreatureName()))
				opened[0].edit(kobold = ref);
		ViewWrapper[] sheet = new ViewWrapper[1];
		// The sheet window appears later, so the views are searched on the event thread, up to 50
		// times at 100 ms, for one whose working copy is the kobold.
		for (int i = 0; i < 50 && null == sheet[0]; i++) {
			Thread.sleep(100);
			SwingUtilities.invokeAndWait(() -> {
				for (ViewWrapper vw : dm.accessManager_CreatureView().getViews().values())
					if ("Armed Kobold".equals(vw.getView().getView().accessCreatureWorkingCopy().getName()))
						sheet[0] = vw;
			});
		}
		boolean[] equipped = new boolean[1];
		SwingUtilities.invokeAndWait(() -> {
			// the working copy has left the game once its window was prepared
			((GenericItemInventoryTable) find(sheet[0].getView(), null)).setRowSelectionInterval(0, 0);
			((AbstractButton) find(sheet[0].getView(), "Equip/Unequip")).doClick();
			// Read in the same event-thread task right after the click, from the sheet's working
			// copy rather than from the stored creature.
			equipped[0] = sheet[0].getView().getView().accessCreatureWorkingCopy().getTemplate().getItems().accessItems().get(0).isEquipped();
			sheet[0].getView().getView().accessCreatureWorkingCopy().getTemplate().setImageID((short) 256); // as the Image button leaves the chosen image
			((AbstractButton) find(sheet[0].getDialog(), "Apply")).doClick();
		});
		assertTrue(equipped[0]);
		// Apply carries the image back to the library reference later, so its ID is polled for.
		for (int i = 0; i < 50 && 256 != kobold.getImageID(); i++)
			Thread.sleep(100);
		assertEquals(256, kobold.getImageID()); // the library's Pic column
		assertEquals(256, kobold.accessTemplate().getImageID()); // what a token dropped from it takes
	}

	@Test
	@Timeout(60)
	void onEquipFeatureOfAnItemEquippedInTheSheetOfACreatureInPlayLastsUntilUnequipped() throws Exception {
		DM dm = TestJudge.get();
		// as the feature editor stores it: AC Deflection +2 for as long as it lasts
		FeatureBehavior ward = dm.accessFeatureBehaviorLibrary().buildDefaultBehavior("Feature");
		ward.getFeature().setFeatureName("Ward of Mist");
		ward.getFeatureUsage().setDurationMode("Permanent");
		FeatureEffect deflection = dm.accessFeatureBehaviorLibrary().buildDefaultEffect();
		deflection.setModifyGroup("AC");
		deflection.setModifyTarget("Deflection");
		deflection.setModifyType("Deflection");
		deflection.setHealing(true);
		deflection.setUseSave(FeatureEffectUseSave.None);
		deflection.getActionValue().setValueOrExpression("2");
		ward.getFeatureEffects().add(deflection);
		// Added to the shared library's behaviour list and not removed, so later tests on the
		// shared app see it too.
		dm.accessFeatureBehaviorLibrary().getFeatureBehaviorList().add(ward);
		Pool onEquip = new Pool();
		// This pool, holding the feature and placed on the item, is what the equip and unequip
		// passes below rely on.
		onEquip.setUsageType(PoolUsageTypes.ON_EQUIP);
		onEquip.addFeature(ward.getFeature());
		ItemTemplate cloak = new ItemTemplate();
		cloak.assignName("Cloak of Mist");
		cloak.getPools().add(onEquip);
		CreatureTemplate template = new CreatureTemplate("Elwen", (short) 0, (byte) 0);
		template.setModuleName("Test"); // the sheet's Apply asks for one
		template.getItems().addItem(cloak);
		// The creature goes straight into the game, not into the library, so Apply writes back to
		// elwen.
		CreatureInPlay elwen = dm.accessGameNative().addCreature(template, null, null, null, false);

		int[] onSheet = new int[2], inPlay = new int[2];
		boolean[] equipped = new boolean[2];
		for (int i = 0; i < 2; i++) { // Equip and Apply, then Unequip and Apply in the sheet opened again
			// Copied into an effectively final local, so the lambda can index the result arrays.
			int click = i;
			SwingUtilities.invokeAndWait(() -> {
				// A fresh sheet is built on each pass and registered under elwen's UIN. Apply is
				// then found in the dialog that the manager holds for that UIN.
				CreatureViewWindow<?> sheet = CreatureViewWindow.buildDMView(dm, elwen, "Game");
				dm.accessManager_CreatureView().show(elwen.getUIN(), sheet); // as the creature menu's Edit
				((GenericItemInventoryTable) find(sheet, null)).setRowSelectionInterval(0, 0);
				((AbstractButton) find(sheet, "Equip/Unequip")).doClick();
				// Read from the sheet's own working copy before Apply: 2 after Equip on pass 0,
				// and 0 after Unequip on pass 1.
				onSheet[click] = sheet.getView().accessCreatureWorkingCopy().getTemplate().accessACWithMod(Constants_ArmorClass.AC_DEFLECTION);
				((AbstractButton) find(dm.accessManager_CreatureView().access(elwen.getUIN()).getDialog(), "Apply")).doClick();
				// Read from the creature in play after Apply, to show the change was carried over
				// to it.
				inPlay[click] = elwen.getTemplate().accessACWithMod(Constants_ArmorClass.AC_DEFLECTION);
				equipped[click] = elwen.getTemplate().getItems().accessItems().get(0).isEquipped();
			});
		}
		// Index 0 is the Equip pass and index 1 is the Unequip pass.
		assertArrayEquals(new int[] { 2, 0 }, onSheet);
		assertArrayEquals(new int[] { 2, 0 }, inPlay);
		assertArrayEquals(new boolean[] { true, false }, equipped);
	}
}
