/*
 * Reads a creature class from one block of key=value properties, answers base attack and save
 * bonuses by level, and writes the block back. decode parses the values, matches save names
 * against Rules.Save.NAMES to store the good saves as indexes, loads a spellcasting template by
 * class name and keeps the properties it read. encode starts from those kept properties so that
 * keys this class does not know survive, writes its own values over them, and records both the
 * merged properties and the text. assignDefinition copies a freshly read definition onto an
 * existing template while keeping its name and library fields.
 */
package com.calsatro.d20.common.game.creatureclass;

import com.ralvavia.temp_extraction.plugin.feature.model.LibraryObject;
import com.ralvavia.temp_extraction.plugin.feature.service.library.creatureclasstemplate.CreatureClassLibraryObject;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.capability.CreatureCapabilityTemplate_SpellCaster;
import com.calsatro.d20.common.game.spell.SpellBinder;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * A creature class as the class file defines it, one block of key=value lines that starts with
 * "CreatureClass=name":
 * <ul>
 * <li>BAB=0.75, the base attack bonus gained per level;</li>
 * <li>GoodSaves=Fort|Will, the saves that progress fast;</li>
 * <li>HitDie=d8;</li>
 * <li>VariantOf=name, for a variant of another class, and Variants=name|name;</li>
 * <li>Spellcasting=Wizard, the caster kind (a SpellCasterTemplate_ of the d20 plug-in, or a full
 * class name), with the "Spell..." keys that {@link CreatureCapabilityTemplate_SpellCaster}
 * reads;</li>
 * <li>Source, Product and Id, for the library.</li>
 * </ul>
 * Templates are equal when their names are.
 */
public class CreatureClassTemplate extends CreatureClassLibraryObject implements Comparable<CreatureClassTemplate> {
	private static final long serialVersionUID = -4108394436102962812L;

	public static final String TYPE = "CreatureClassTemplate";

	/**
	 * Used as the StringTokenizer delimiter set by split and as the joiner by join.
	 */
	public static final String DELIMITER = "|";

	public static class Keys {
		public static final String NAME = "CreatureClass";
		public static final String BAB = "BAB";
		public static final String GOOD_SAVES = "GoodSaves";
		public static final String HIT_DIE = "HitDie";
		public static final String VARIANT_OF = "VariantOf";
		public static final String VARIANTS = "Variants";
		public static final String SPELLCASTING = "Spellcasting";
		public static final String SOURCE = "Source";
		public static final String PRODUCT = "Product";
		public static final String ID = "Id";
	}

	/**
	 * Prefix added to a Spellcasting value that has no dot.
	 */
	private static final String CASTER_PACKAGE = "com.calsatro.d20.plugin.dnd.creature.SpellCasterTemplate_";

	private String _name;

	private float _bab;

	/**
	 * Holds indexes into the save names from Rules.Save.NAMES, not the names themselves.
	 */
	private byte[] _goodSaves;

	private String _hitDie;

	private String _variantOfClass;

	private String[] _variants;

	private CreatureCapabilityTemplate_SpellCaster _spellcasting;

	private String _source = "";

	private String _product = "";

	private String _id;

	/**
	 * Every key of the block, unknown ones included; encode builds on it.
	 */
	private Properties _rawProperties;

	private String _rawSource;

	/**
	 * Transient, so it is false again after deserialization.
	 */
	private transient boolean _dirty;

	public CreatureClassTemplate(String name, float bab, byte[] goodSaves, String hitDie, String variantOfClass, String[] variants) {
		_name = name;
		_bab = bab;
		_goodSaves = goodSaves;
		_hitDie = hitDie;
		_variantOfClass = variantOfClass;
		_variants = variants;
	}

	/**
	 * Builds a template from the keys of one class block. The spellcasting template, if any, reads
	 * its own keys against the spell binder.
	 */
	public static CreatureClassTemplate decode(SpellBinder binderSpells, String name, Properties props) throws CreatureClassMalformedException {
		float bab;
		try {
			// A missing BAB reads as 0.75, and spaces around the number are allowed.
			bab = Float.parseFloat(props.getProperty(Keys.BAB, "0.75").trim());
		} catch (NumberFormatException nfe) {
			throw new CreatureClassMalformedException(name + ": BAB is not a number");
		}

		String[] saveNames = new String[0];
		try {
			// If the save names can't be read, the list stays empty and no good saves are
			// recognised.
			saveNames = (String[]) Rules.getInstance().getFieldValue("Rules.Save.NAMES");
		} catch (Exception e) {
			LoggingManager.warn(CreatureClassTemplate.class, "Failed to read the save names", e);
		}
		List<Byte> good = new ArrayList<Byte>();
		// Names match without regard to case; unknown names are dropped, and a name given twice is
		// added twice.
		for (String save : split(props.getProperty(Keys.GOOD_SAVES, "")))
			for (byte i = 0; i < saveNames.length; i++)
				if (saveNames[i].equalsIgnoreCase(save))
					good.add(i);
		byte[] goodSaves = new byte[good.size()];
		for (int i = 0; i < goodSaves.length; i++)
			goodSaves[i] = good.get(i);

		CreatureClassTemplate template = new CreatureClassTemplate(name, bab, goodSaves, props.getProperty(Keys.HIT_DIE, "d8").trim(),
				props.getProperty(Keys.VARIANT_OF, "").trim(), split(props.getProperty(Keys.VARIANTS, "")));
		template._source = props.getProperty(Keys.SOURCE, "");
		template._product = props.getProperty(Keys.PRODUCT, "");
		template._id = props.getProperty(Keys.ID);
		// The properties object passed in is kept itself, not copied.
		template._rawProperties = props;

		String caster = props.getProperty(Keys.SPELLCASTING, "").trim();
		if (!caster.isEmpty()) {
			try {
				// Spellcasting=Wizard loads CASTER_PACKAGE followed by Wizard, while a value with
				// a dot is taken as a full class name. A missing class, one without a usable
				// no-argument constructor, or one that is not a spell caster all end in
				// CreatureClassMalformedException.
				String className = caster.indexOf('.') < 0 ? CASTER_PACKAGE + caster : caster;
				CreatureCapabilityTemplate_SpellCaster spellcasting = (CreatureCapabilityTemplate_SpellCaster) Class.forName(className)
						.getDeclaredConstructor().newInstance();
				// The binder is set before decode reads the spell keys of the block.
				spellcasting.assignBinder(binderSpells);
				spellcasting.decode(template, props);
				template._spellcasting = spellcasting;
			} catch (ReflectiveOperationException | ClassCastException e) {
				throw new CreatureClassMalformedException(name + ": unknown spellcasting " + caster);
			}
		}
		return template;
	}

	/**
	 * Empty and blank pieces are dropped: "Fort| |Will" gives Fort and Will, and an empty value
	 * gives no entries.
	 */
	private static String[] split(String value) {
		List<String> parts = new ArrayList<String>();
		StringTokenizer sToke = new StringTokenizer(value, DELIMITER);
		while (sToke.hasMoreTokens()) {
			String part = sToke.nextToken().trim();
			if (!part.isEmpty())
				parts.add(part);
		}
		return parts.toArray(new String[parts.size()]);
	}

	private static String join(String[] values) {
		StringBuilder buf = new StringBuilder();
		for (String value : values) {
			if (buf.length() > 0)
				buf.append(DELIMITER);
			buf.append(value);
		}
		return buf.toString();
	}

	/**
	 * The class block as the class file holds it, keys in name order after the CreatureClass
	 * line. It is kept as the raw source.
	 */
	public String encode() {
		Properties props = new Properties();
		// Starting from the kept properties carries unknown keys and the spell keys through to the
		// output; the values set below then overwrite the known keys.
		if (_rawProperties != null)
			props.putAll(_rawProperties);
		props.setProperty(Keys.NAME, _name);
		props.setProperty(Keys.BAB, Float.toString(_bab));
		props.setProperty(Keys.HIT_DIE, accessHitDie());
		props.setProperty(Keys.VARIANT_OF, accessVariantOfClass());
		props.setProperty(Keys.VARIANTS, join(accessVariants()));
		props.setProperty(Keys.SOURCE, getSource());
		props.setProperty(Keys.PRODUCT, getProduct());
		if (_id != null)
			props.setProperty(Keys.ID, _id);
		// If the save names can't be read, GoodSaves keeps whatever the kept properties held;
		// indexes outside the names are left out.
		try {
			String[] saveNames = (String[]) Rules.getInstance().getFieldValue("Rules.Save.NAMES");
			List<String> good = new ArrayList<String>();
			for (byte save : accessGoodSaves())
				if (save >= 0 && save < saveNames.length)
					good.add(saveNames[save]);
			props.setProperty(Keys.GOOD_SAVES, join(good.toArray(new String[good.size()])));
		} catch (Exception e) {
			LoggingManager.warn(CreatureClassTemplate.class, "Failed to read the save names", e);
		}

		StringBuilder buf = new StringBuilder();
		// The name line always comes first, then the other keys in sorted order, so the same
		// values always give the same text.
		buf.append(Keys.NAME).append('=').append(_name).append('\n');
		TreeSet<String> keys = new TreeSet<String>();
		for (Enumeration<?> e = props.propertyNames(); e.hasMoreElements();)
			keys.add((String) e.nextElement());
		for (String key : keys) {
			String value = props.getProperty(key);
			// An empty value would not read back, since lines without one are skipped.
			if (!key.equals(Keys.NAME) && !value.isEmpty())
				buf.append(key).append('=').append(value).append('\n');
		}
		// The merged copy replaces the kept properties, leaving the object that decode was given
		// unchanged.
		_rawProperties = props;
		_rawSource = buf.toString();
		return _rawSource;
	}

	/**
	 * Takes the values of the class block from a template read from it.
	 */
	public void assignDefinition(CreatureClassTemplate read) {
		// Name, source, product, id and raw source stay as they were; the arrays and the
		// spellcasting object are shared with the read template.
		_bab = read._bab;
		_goodSaves = read._goodSaves;
		_hitDie = read._hitDie;
		_variantOfClass = read._variantOfClass;
		_variants = read._variants;
		_spellcasting = read._spellcasting;
		_rawProperties = read._rawProperties;
	}

	public String accessName() {
		return _name;
	}

	@Override
	public String getName() {
		return _name;
	}

	@Override
	public void setName(String name) {
		_name = name;
	}

	public float accessBAB() {
		return _bab;
	}

	/**
	 * The base attack bonus the class gives at a level.
	 */
	public int resolveBAB(int level) {
		// Rounds down: level 5 at 0.75 gives 3.75, so 3.
		return (int) Math.floor(level * _bab);
	}

	public byte[] accessGoodSaves() {
		return _goodSaves == null ? new byte[0] : _goodSaves;
	}

	/**
	 * The base save the class gives at a level: 2 + level/2 for a good save, level/3 for a poor
	 * one.
	 */
	public int resolveBaseSave(byte save, int level) {
		// At level 6 a good save gives 5 and a poor one 2, since integer division rounds down.
		for (byte good : accessGoodSaves())
			if (good == save)
				return 2 + level / 2;
		return level / 3;
	}

	public String accessHitDie() {
		return _hitDie == null ? "d8" : _hitDie;
	}

	public String accessVariantOfClass() {
		return _variantOfClass == null ? "" : _variantOfClass;
	}

	public String[] accessVariants() {
		return _variants == null ? new String[0] : _variants;
	}

	public CreatureCapabilityTemplate_SpellCaster accessSpellcasting() {
		return _spellcasting;
	}

	public boolean isSpellcaster() {
		return _spellcasting != null;
	}

	public Properties getRawProperties() {
		return _rawProperties;
	}

	public String getRawSource() {
		return _rawSource;
	}

	public void setRawSource(String rawSource) {
		_rawSource = rawSource;
	}

	public String getSource() {
		return _source == null ? "" : _source;
	}

	public void setSource(String source) {
		_source = source;
	}

	public String getProduct() {
		return _product == null ? "" : _product;
	}

	public void setProduct(String product) {
		_product = product;
	}

	public String getId() {
		return _id;
	}

	public void setId(String id) {
		_id = id;
	}

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public int getLevel() {
		return 0;
	}

	public boolean isDirty() {
		return _dirty;
	}

	/**
	 * Sets the flag despite its name.
	 */
	public void isDirty(boolean dirty) {
		_dirty = dirty;
	}

	/**
	 * The same class from the same source, names and sources compared without case.
	 */
	@Override
	public boolean same(LibraryObject other) {
		if (!(other instanceof CreatureClassTemplate))
			return false;
		CreatureClassTemplate that = (CreatureClassTemplate) other;
		// A null name is never the same as anything, and an absent source counts as empty.
		return _name != null && _name.equalsIgnoreCase(that._name) && getSource().equalsIgnoreCase(that.getSource());
	}

	@Override
	public int compareTo(CreatureClassTemplate o) {
		// A null name sorts as the text "null".
		return String.valueOf(_name).compareTo(String.valueOf(o._name));
	}

	@Override
	public boolean equals(Object o) {
		// Compares the exact, case-sensitive name only, unlike same(), which ignores case and also
		// compares sources.
		return o instanceof CreatureClassTemplate && Objects.equals(_name, ((CreatureClassTemplate) o)._name);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(_name);
	}

	@Override
	public String toString() {
		return _name;
	}
}
