/*
 * Checks that a stored reference survives a restart. A StoredObjectManager over a temporary
 * directory stores a creature reference, then the template is renamed and committed. A second
 * manager over the same directory must read the new name from both the reference and the object it
 * loads.
 */
package com.calsatro.storedobject;

import static org.junit.jupiter.api.Assertions.*;

import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.dm.creature.StoredCreatureTemplateReference;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The store of the libraries: references and their objects outlast the app. */
class StoredObjectManagerTest {

	@Test
	void changedReferenceIsReadBackChangedByTheNextStart(@TempDir File dir) throws Exception {
		CreatureTemplate template = new CreatureTemplate("New Creature", (short) 0, (byte) 0);
		StoredCreatureTemplateReference ref = new StoredCreatureTemplateReference(template);
		new StoredObjectManager(dir).addReference("creature", ref);

		// the library renames the creature and commits it, as after an edit
		template.setName("Goblin Boss");
		ref.assignTemplate(template);
		ref.commit(false);

		// A fresh manager can only know what was written to the directory, so this reads exactly
		// what the commit stored.
		List<StoredCreatureTemplateReference> read = new StoredObjectManager(dir).getReferencesForCategory("creature");
		assertEquals(1, read.size());
		assertEquals("Goblin Boss", read.get(0).getCreatureName());
		assertEquals("Goblin Boss", read.get(0).accessObject().getName());
	}
}
