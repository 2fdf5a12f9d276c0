/*
 * Lists a template's classes as name and level rows and merges two class lists by name. Data is
 * read from and written to the template's classes. The merge builds a fresh
 * CreatureTemplate_Classes from the combined list.
 */
package com.calsatro.d20.dm.creature.merge.data;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.creature.CreatureTemplate_Classes;
import com.calsatro.d20.common.game.creatureclass.GenericCreatureClass;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;

import org.apache.logging.log4j.Logger;

final class MergeableClasses extends MergeableBox<CreatureTemplate_Classes, GenericCreatureClass> {
	private static final Logger lg = LoggingManager.getLogger(MergeableClasses.class);

	@Override
	protected List<GenericCreatureClass> buildRows(CreatureTemplate_Classes data) {
		return data.accessClasses();
	}

	@Override
	protected JComponent buildRow(GenericCreatureClass gcc) {
		return buildLabeledValueRow(gcc.getName(), Byte.toString(gcc.getLevel()), gcc);
	}

	@Override
	CreatureTemplate_Classes peekData(CreatureTemplate template) {
		return template.getClasses();
	}

	@Override
	void pokeData(CreatureTemplate template, CreatureTemplate_Classes data) {
		template.setClasses(data);
	}

	@Override
	public String peekTitle() {
		return "Classes";
	}

	@Override
	MergeOp[] supportedOps() {
		return CAN_MERGE;
	}

	/**
	 * Existing classes keep their order. A same-named incoming class replaces one only when its
	 * level is higher. Incoming classes with no same-named existing class are appended. For
	 * example, existing [Fighter 3, Rogue 2] and incoming [Fighter 5, Wizard 2] give [Fighter 5,
	 * Rogue 2, Wizard 2].
	 */
	@Override
	CreatureTemplate_Classes merge(CreatureTemplate_Classes incoming, CreatureTemplate_Classes existing) {
		// A working copy. Matched incoming classes are removed from it so that only unmatched ones
		// remain to append, and the list returned by incoming is left untouched.
		ArrayList<GenericCreatureClass> incomingClasses = new ArrayList<GenericCreatureClass>(incoming.accessClasses());

		ArrayList<GenericCreatureClass> mergedClasses = new ArrayList<GenericCreatureClass>();
		// The label lets the inner loop move straight on to the next existing class once one
		// incoming class is used.
		addExistingClasses: for (GenericCreatureClass existingClass : existing.accessClasses()) {
			for (Iterator<GenericCreatureClass> i = incomingClasses.iterator(); i.hasNext();) {
				GenericCreatureClass incomingClass = i.next();

				boolean useIncoming = false;
				String existingName = existingClass.getName();
				if (existingName.equals(incomingClass.getName())) {
					lg.debug("Found match for existing Class: " + existingName);
					// An equal level keeps the existing class. For example, existing Rogue 2
					// against incoming Rogue 2 keeps the existing entry.
					if (incomingClass.getLevel() > existingClass.getLevel()) {
						lg.debug("Incoming Class has > level");
						mergedClasses.add(incomingClass);
						// useIncoming is set in both branches because it means the incoming entry
						// was consumed, not that it won. Each incoming class matches at most one
						// existing class: existing [Fighter 3, Fighter 4] with incoming [Fighter
						// 5] gives [Fighter 5, Fighter 4].
						useIncoming = true;
					} else {
						lg.debug("Incoming Class has <= level");
						mergedClasses.add(existingClass);
						useIncoming = true;
					}
				}
				if (useIncoming) {
					i.remove();
					continue addExistingClasses;
				}
			}
			// Reached only when no remaining incoming class has this name.
			lg.debug("No match for existing Class: " + existingClass.getName());
			mergedClasses.add(existingClass);
		}

		lg.debug("Adding " + incomingClasses.size() + " unmatched incoming Classes");
		mergedClasses.addAll(incomingClasses);

		CreatureTemplate_Classes classes = new CreatureTemplate_Classes();
		classes.assignClasses(mergedClasses);
		return classes;
	}

}
