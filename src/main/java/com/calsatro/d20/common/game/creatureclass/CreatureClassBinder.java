/*
 * Keeps the installed creature class templates keyed by name, plus a spell binder passed in when
 * templates are decoded. Both fields are static, so each constructor call replaces the map and
 * binder shared by every instance. Templates arrive directly through putAll or
 * addCreatureClassTemplate, or from text parsed by the load methods. Those methods read
 * "key=value" lines, start a new Properties block at each CreatureClass key and pass each finished
 * block to parseClass, which decodes it and stores it under its name. Query methods copy the map's
 * values into lists, filter them by enabled state or variant and sort.
 */
package com.calsatro.d20.common.game.creatureclass;

import com.evrenix.common.FileCommon;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.game.spell.SpellBinder;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.CharacterCodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.Logger;

public class CreatureClassBinder {
	private static final Logger lg = LoggingManager.getLogger(CreatureClassBinder.class);

	/**
	 * Static, so the spell binder set by the latest constructor is shared by every instance and by
	 * the static parsers it is passed to.
	 */
	private static SpellBinder _binderSpells;
	private static Map<String, CreatureClassTemplate> _mapClasses;

	/**
	 * Discards any classes and spells already held, since both fields are static.
	 */
	public CreatureClassBinder() {
		_binderSpells = new SpellBinder();
		_mapClasses = new LinkedHashMap<String, CreatureClassTemplate>();
	}

	public CreatureClassBinder(SpellBinder binderSpells) {
		_binderSpells = binderSpells;
		_mapClasses = new LinkedHashMap<String, CreatureClassTemplate>();
	}

	public void putAll(Map<String, CreatureClassTemplate> classes) {
		_mapClasses.putAll(classes);
	}

	public void putAllSpells(Map<Integer, String> spells) {
		// Map keys are spell ids and values are names, passed to addSpell as name then id.
		spells.forEach((k, v) -> _binderSpells.addSpell(v, k));

	}

	public SpellBinder accessBinderSpells() {
		return _binderSpells;
	}

	public Map<String, CreatureClassTemplate> getClasses() {
		// Returns the live map, so changes made by the caller change the installed classes.
		return _mapClasses;
	}

	/**
	 * Iterates a copy of the values, and entries that are not templates are reported on stdout and
	 * skipped rather than cast.
	 */
	public synchronized ArrayList<CreatureClassTemplate> getFullCreatureClassTemplateArrayList() {
		ArrayList<CreatureClassTemplate> map = new ArrayList<>();
		Collection<CreatureClassTemplate> values = new ArrayList<>(_mapClasses.values());
		for (Iterator i = values.iterator(); i.hasNext(); ) {
			Object o = i.next();
			if (o instanceof CreatureClassTemplate) {
				map.add((CreatureClassTemplate) o);
			} else {
				System.out.println("found class in creature class template map: " + o.getClass().getName());
			}
		}
		return map;
	}

	public CreatureClassTemplate[] getClassesArray() {
		return getFullCreatureClassTemplateArrayList()
				.toArray(new CreatureClassTemplate[0]);
	}

	public CreatureClassTemplate accessClass(String name)
			throws CreatureClassNotInstalledException {
		// A null name yields null, while an unknown name throws
		// CreatureClassNotInstalledException.
		if (name == null)
			return null;
		CreatureClassTemplate template = _mapClasses.get(name);
		if (template != null)
			return template;
		else
			throw new CreatureClassNotInstalledException(name);
	}

	/**
	 * Same lookup as accessClass, but returns null for an unknown name instead of throwing.
	 */
	public CreatureClassTemplate accessClassByName(String name) {
		if (name == null)
			return null;
		CreatureClassTemplate template = _mapClasses.get(name);
		if (template != null)
			return template;
		else
			return null;
	}

	public List<String> getEnabledClassNames() {
		List<String> names = new ArrayList<String>();
		for (CreatureClassTemplate c : getFullCreatureClassTemplateArrayList()) {
			if (c.isEnabled())
				names.add(c.getName());
		}
		// Names are sorted alphabetically, independent of map insertion order.
		Collections.sort(names);
		return names;
	}

	public List<String> getInstalledClassNames() {
		List<String> names = new ArrayList<String>();
		for (CreatureClassTemplate c : getFullCreatureClassTemplateArrayList()) {
			names.add(c.getName());
		}
		Collections.sort(names);
		return names;
	}

	public boolean hasClass(String className) {
		return _mapClasses.containsKey(className);
	}

	/**
	 * Sorts by the templates' natural order and keeps only those whose variant is empty, i.e. base
	 * classes; the variant must not be null here, or isEmpty throws.
	 */
	public List<CreatureClassTemplate> getInstalledClasses() {
		ArrayList<CreatureClassTemplate> classes = getFullCreatureClassTemplateArrayList();
		Collections.sort(classes);

		ArrayList<CreatureClassTemplate> retv = new ArrayList<CreatureClassTemplate>();
		for (CreatureClassTemplate c : classes) {
			if (c.accessVariantOfClass() == ""
					|| c.accessVariantOfClass().isEmpty())
				retv.add(c);
		}
		// Clears only the temporary sorted list, not the installed map.
		classes.clear();

		return retv;
	}

	public CreatureClassTemplate[] accessInstalledClasses() {
		ArrayList<CreatureClassTemplate> classes = new ArrayList<>();
		Collection<CreatureClassTemplate> values = new ArrayList<>(_mapClasses.values());
		for (Iterator i = values.iterator(); i.hasNext(); ) {
			Object o = i.next();
			if (o instanceof CreatureClassTemplate) {
				CreatureClassTemplate c = (CreatureClassTemplate) o;
				// Unlike getInstalledClasses, templates with a null variant are skipped here
				// rather than reaching isEmpty.
				if (c.accessVariantOfClass() != null)
					if (c.accessVariantOfClass() == ""
							|| c.accessVariantOfClass().isEmpty())
						classes.add(c);
			}
		}
		Collections.sort(classes);

		CreatureClassTemplate[] array = new CreatureClassTemplate[classes
				.size()];
		return classes.toArray(array);
	}

	/**
	 * Keeps templates whose variant is null or non-empty, in map order without sorting.
	 */
	public List<CreatureClassTemplate> getInstalledVariantClasses() {
		ArrayList<CreatureClassTemplate> retv = new ArrayList<CreatureClassTemplate>();
		for (CreatureClassTemplate c : getFullCreatureClassTemplateArrayList()) {
			if (c.accessVariantOfClass() != null
					&& c.accessVariantOfClass().isEmpty())
				continue;
			retv.add(c);
		}
		return retv;
	}

	/**
	 * Without raw source, the template is stored under accessName; with raw source, every class
	 * parsed from it is merged by its declared name, so the template itself is not stored if
	 * parsing yields nothing. Any exception falls back to storing the template as is.
	 */
	public void addCreatureClassTemplate(CreatureClassTemplate template) {
		try {
			if (template.getRawSource() == null || template.getRawSource().isEmpty()) {
				_mapClasses.put(template.accessName(), template);
			} else {
				_mapClasses.putAll(CreatureClassBinder
						.load(template.getRawSource(), _binderSpells));
			}
		} catch (Exception e) {
			_mapClasses.put(template.accessName(), template);
		}
	}

	public void removeCreatureClassTemplate(CreatureClassTemplate template) {
		// Removes by accessName, so it only matches entries stored under that same name.
		_mapClasses.remove(template.accessName());
	}

	/**
	 * Returns an empty map when the app has no template library, the class is not installed or the
	 * lookup gives null; otherwise it decodes the library template's raw properties.
	 */
	private static Map<String, CreatureClassTemplate> loadFromSource(
			String className, SpellBinder binderSpells) throws IOException {
		Map<String, CreatureClassTemplate> mapClasses = new ConcurrentHashMap<String, CreatureClassTemplate>();
		CreatureClassTemplate template = null;
		try {
			if (Rules.getInstance().getAbstractApp()
					.accessCreatureClassTemplateLibrary() != null)
				template = Rules.getInstance().getAbstractApp()
						.accessCreatureClassTemplateLibrary()
						.getCreatureClassTemplate(className);
		} catch (CreatureClassNotInstalledException ccnie) {
			return mapClasses;
		}
		if (template == null) {
			return mapClasses;
		}
		Properties props = template.getRawProperties();
		if (props != null) {
			lg.debug("Parsing final Class");
			parseClass(props, mapClasses, binderSpells);
		}
		return mapClasses;
	}

	/**
	 * Parses source with the instance's spell binder, merges every class found into the installed
	 * map and returns the one named like template. The result is null if source does not define
	 * that name or reading fails.
	 */
	public CreatureClassTemplate parseClass(CreatureClassTemplate template, String source) {
		if (template == null)
			return null;

		SpellBinder binderSpells = accessBinderSpells();
		if (_binderSpells != null && !_binderSpells.accessSpells().isEmpty()) {
			lg.info("assign binder spells to default; found spells:  " + _binderSpells.accessSpells().size());
			binderSpells = _binderSpells;
		}
		Map<String, CreatureClassTemplate> mapClasses = new ConcurrentHashMap<String, CreatureClassTemplate>();
		try {

			lg.info("loading from source...");
			mapClasses.putAll(CreatureClassBinder.load(source, binderSpells));
			lg.info("loaded!");
		} catch (IOException e) {
			e.printStackTrace();
		}
		_mapClasses.putAll(mapClasses);
		return mapClasses.get(template.getName());
	}

	/**
	 * Each "CreatureClass=Name" line opens a block, and later key=value lines fill it until the
	 * next header. For example "CreatureClass=Fighter", "HitDie=10", "CreatureClass=Wizard"
	 * decodes Fighter when the Wizard header arrives, then Wizard after the loop, giving
	 * classCount 2. Parse failures are logged inside parseClass and do not stop the loop.
	 */
	private static Map<String, CreatureClassTemplate> load(String source,
			SpellBinder binderSpells) throws IOException {
		Map<String, CreatureClassTemplate> mapClasses = new ConcurrentHashMap<String, CreatureClassTemplate>();

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new StringReader(source));

			int classCount = 0;
			Properties props = null;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				// Splitting on '=' keeps only the second token as the value, so "a=b=c" stores
				// "b", and "key=" leaves no value token.
				StringTokenizer sToke = new StringTokenizer(line, "=");
				// Skips blank lines, lines starting with '#', and lines with no '=' character
				// (char code 61).
				if (line.length() > 0 && line.charAt(0) != '#' && line.indexOf(61) != -1) {
					String key = sToke.nextToken();
					if (sToke.hasMoreTokens()) {

						if (key.equals("CreatureClass")) {
							if (null != props) {
								lg.info("Parsing class");
								classCount++;
								// parseClass adds to and returns the same map, so the reassignment
								// keeps the accumulated classes.
								mapClasses = CreatureClassBinder.parseClass(props, mapClasses, binderSpells);
							}
							String name = sToke.nextToken();
							lg.info("Discovered class: " + name);
							props = new Properties();
							props.put(key, name);
							continue;
						}

						if (props != null) {
							String value = sToke.nextToken();
							props.setProperty(key, value);
							continue;
						}
						// Keys before the first CreatureClass header have no block to go into and
						// are dropped.
						lg.warn("Ignoring key found before name key: " + key);
						continue;
					}

					// Reached for lines such as "key=" or "=value", where only one token exists.
					lg.info("Ignoring key " + key + " without value");
				}

			}

			// The last block has no following header to trigger it, so it is decoded here.
			if (props != null) {
				lg.info("Parsing final Class");
				classCount++;
				mapClasses = CreatureClassBinder.parseClass(props, mapClasses, binderSpells);
			}
			lg.info("Installed " + Integer.toString(classCount)
					+ " Classes.");
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (Exception e) {
					lg.warn("Failed to close reader", e);
				}
		}
		return mapClasses;
	}

	/**
	 * Same line grammar as the String overload, but reads through the supplied reader provider,
	 * which fixes the character decoding, and logs block parsing at debug level.
	 */
	private static Map<String, CreatureClassTemplate> load(File file,
			FileCommon.BufferedReaderProvider readerProvider, SpellBinder binderSpells)
			throws IOException {
		Map<String, CreatureClassTemplate> mapClasses = new ConcurrentHashMap<String, CreatureClassTemplate>();

		BufferedReader reader = null;
		try {
			reader = readerProvider.provide(file);

			int classCount = 0;
			Properties props = null;
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				StringTokenizer sToke = new StringTokenizer(line, "=");
				if (line.length() > 0 && line.charAt(0) != '#' && line.indexOf(61) != -1) {
					String key = sToke.nextToken();
					if (sToke.hasMoreTokens()) {

						if (key.equals("CreatureClass")) {
							if (null != props) {
								lg.debug("Parsing class");
								classCount++;
								mapClasses = CreatureClassBinder.parseClass(props, mapClasses, binderSpells);
							}
							String name = sToke.nextToken();
							lg.info("Discovered class: " + name);
							props = new Properties();
							props.put(key, name);
							continue;
						}

						if (props != null) {
							String value = sToke.nextToken();
							props.setProperty(key, value);
							continue;
						}
						lg.warn("Ignoring key found before name key: " + key);
						continue;
					}

					lg.info("Ignoring key " + key + " without value");
				}

			}

			if (props != null) {
				lg.debug("Parsing final Class");
				classCount++;
				mapClasses = CreatureClassBinder.parseClass(props, mapClasses, binderSpells);
			}
			lg.info("Installed " + Integer.toString(classCount)
					+ " Classes.");
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (Exception e) {
					lg.warn("Failed to close reader", e);
				}
		}
		return mapClasses;
	}

	/**
	 * Tries UTF-8 first and retries with standard decoding only on CharacterCodingException.
	 * Because putAll runs after load returns, a failed read merges nothing, and a missing file is
	 * only logged.
	 */
	public void load(File file) {
		if (file.exists()) {
			try {
				_mapClasses.putAll(CreatureClassBinder.load(file,
						FileCommon.BuffereReaderProvider_UTF_8(), _binderSpells));
			} catch (CharacterCodingException cce) {
				lg.info("Unable to decode Classes with UTF-8, falling back to standard decoding");
				try {
					_mapClasses
							.putAll(CreatureClassBinder.load(file,
									FileCommon.BuffereReaderProvider_Standard(),
									_binderSpells));
				} catch (Exception e) {
					lg.warn("Failed reading Classes", e);
				}
			} catch (Exception e) {
				lg.warn("Failed reading Classes (UTF-8)", e);
			}
		} else
			lg.warn("Creature class file not found: " + file.getAbsolutePath());
	}

	@SuppressWarnings("deprecation")
	private static Map<String, CreatureClassTemplate> parseClass(
			Properties props, Map<String, CreatureClassTemplate> mapClasses,
			SpellBinder binderSpells) {
		// The block's name comes from its header key; without it the map is returned unchanged.
		String name = props.getProperty("CreatureClass");
		if (null == name) {
			lg.error("Class template properties missing name key: CreatureClass");
			return mapClasses;
		}

		try {
			CreatureClassTemplate template = CreatureClassTemplate.decode(
					binderSpells, name, props);
			// A later block with the same name replaces the earlier one, and a decode failure is
			// logged so the remaining classes still load.
			mapClasses.put(name, template);
		} catch (Exception e) {
			lg.warn("Failed to decode class template: " + name, e);
		}

		return mapClasses;
	}
}
