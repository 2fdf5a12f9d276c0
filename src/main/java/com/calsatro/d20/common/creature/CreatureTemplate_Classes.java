/*
 * Holds a creature's classes and derives totals from them: resolveLevel sums the class levels and
 * resolveBAB adds a base attack bonus for each class. The accessClasses/assignClasses pair and the
 * getClasses/setClasses pair read and write the same list. restoreTransientReferences relinks each
 * class to its creature and to the binder's template of the same name.
 */
package com.calsatro.d20.common.creature;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.creatureclass.CreatureClassBinder;
import com.calsatro.d20.common.game.creatureclass.CreatureClassTemplate;
import com.calsatro.d20.common.game.creatureclass.GenericCreatureClass;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The classes of a creature, each at its level.
 */
public class CreatureTemplate_Classes implements Serializable {
	private static final long serialVersionUID = -5201983771651224449L;

	/**
	 * The base attack bonus per level of a class whose template is not installed.
	 */
	private static final float DEFAULT_BAB = 0.75f;

	private ArrayList<GenericCreatureClass> _classes = new ArrayList<GenericCreatureClass>();

	public ArrayList<GenericCreatureClass> accessClasses() {
		return _classes;
	}

	public void assignClasses(ArrayList<GenericCreatureClass> classes) {
		// Null becomes an empty list, so the loops below always have a list to walk.
		_classes = classes == null ? new ArrayList<GenericCreatureClass>() : classes;
	}

	public ArrayList<GenericCreatureClass> getClasses() {
		return _classes;
	}

	public void setClasses(ArrayList<GenericCreatureClass> classes) {
		assignClasses(classes);
	}

	/**
	 * The class of the name in any case, or null.
	 */
	public GenericCreatureClass accessClass(String name) {
		if (name == null)
			return null;
		// The comparison starts from the given name, so a class whose name is null never matches.
		for (GenericCreatureClass c : _classes)
			if (name.equalsIgnoreCase(c.getName()))
				return c;
		return null;
	}

	public boolean hasClass(String name) {
		return accessClass(name) != null;
	}

	/**
	 * The sum of the class levels.
	 */
	public int resolveLevel() {
		int level = 0;
		for (GenericCreatureClass c : _classes)
			level += c.getLevel();
		return level;
	}

	/**
	 * An override wins; otherwise each class gives its bonus per level, rounded down, and the
	 * bonuses add up.
	 */
	public int resolveBAB(AbstractApp app, CreatureTemplate creature) {
		if (creature != null && creature.hasOverrideBAB())
			return creature.getOverrideBAB();
		// Each class is rounded down on its own, so split levels can give less than one class of
		// the same total. Two classes without a template at level 2 give 1 + 1 = 2, while one at
		// level 4 gives floor(3.0) = 3.
		int bab = 0;
		for (GenericCreatureClass c : _classes) {
			CreatureClassTemplate template = c.accessClassTemplate();
			if (template != null)
				bab += template.resolveBAB(c.getLevel());
			else
				bab += (int) Math.floor(c.getLevel() * DEFAULT_BAB);
		}
		return bab;
	}

	/**
	 * Ties each class back to the creature and to the binder's template of its name.
	 */
	public void restoreTransientReferences(CreatureClassBinder binder, CreatureTemplate creature) {
		for (GenericCreatureClass c : _classes) {
			// The creature is set even when no binder is given, because only the template
			// relinking needs one. A class whose name the binder does not know is left otherwise
			// untouched.
			c.setCreature(creature);
			if (binder != null) {
				CreatureClassTemplate template = binder.accessClassByName(c.getName());
				if (template != null)
					c.restoreTransientReferences(template);
			}
		}
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CreatureTemplate_Classes && _classes.equals(((CreatureTemplate_Classes) o)._classes);
	}

	@Override
	public int hashCode() {
		return _classes.hashCode();
	}
}
