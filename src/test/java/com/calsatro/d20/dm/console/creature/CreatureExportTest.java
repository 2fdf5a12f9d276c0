/*
 * Exports one library creature with no picked image through the shared app's resource service into
 * a temporary folder. It then checks that only the manifest lands in the CTR subfolder.
 */
package com.calsatro.d20.dm.console.creature;

import static org.junit.jupiter.api.Assertions.*;

import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.dm.TestJudge;
import com.calsatro.res.server.ResExportables;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 10: exporting library creatures to .d20_ctr files. */
class CreatureExportTest {

	@Test
	void creatureWithNoPickedImageExportsWithoutImages(@TempDir File dir) throws Exception {
		ResExportables exportables = new ResExportables();
		Console_CreatureLibrary.populateExportablesForCreature(List.of(new CreatureTemplate("Goblin", (short) 0, (byte) 0)), exportables);

		// Writes the entries gathered in exportables into dir.
		TestJudge.get().accessRES().exportCategoryEntitiesToDirectory(exportables, dir);

		File ctr = new File(dir, "CTR");
		assertTrue(new File(ctr, "manifest.dat").isFile());
		// The manifest assertion above has already passed, so CTR exists here and list() does not
		// return null.
		assertEquals(1, ctr.list().length, "only the manifest, as there is no image to copy");
	}
}
