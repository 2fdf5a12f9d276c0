/*
 * Keeps a ConcurrentHashMap from lowercased spell name to SpellTemplate, filled by single
 * additions or by loading a text file with one spell name per line. Every lookup and change
 * lowercases the name first, so names match ignoring case. Names the SpellTemplate constructor
 * rejects are logged or reported by a false return, and then skipped.
 */
package com.calsatro.d20.common.game.spell;

import com.evrenix.common.FileCommon;
import com.evrenix.util.LoggingManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.CharacterCodingException;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.Logger;

/**
 * Superset of spells in existence within the compiled/loaded spells
 *
 */
public class SpellBinder implements Serializable
{
	private static final Logger lg = LoggingManager.getLogger(SpellBinder.class);

	private final Map<String, SpellTemplate> _mapSpells = new ConcurrentHashMap<>();

	public SpellBinder() {}

	public boolean addSpell(String name, int level)
	{
		// level is not used
		try
		{
			SpellTemplate spell = new SpellTemplate(name.toLowerCase());
			// A later add with the same name replaces the earlier template.
			_mapSpells.put(name.toLowerCase(), spell);
		}
		catch(SpellMalformedException e)
		{
			lg.warn(e.getMessage());
			return false;
		}
		return true;
	}

	private static Map<String, SpellTemplate> load(File file, FileCommon.BufferedReaderProvider readerProvider) throws IOException
	{
		// Lines go into a fresh map, so a read that fails partway, such as with a decoding error,
		// throws before anything reaches the binder's own map.
		Map<String, SpellTemplate> map = new ConcurrentHashMap<>();

		BufferedReader reader = null;
		try
		{
			reader = readerProvider.provide(file);

			int count = 0;
			String line;
			while((line=reader.readLine()) != null)
			{
				// Lines are trimmed and blank lines skipped. A malformed line is logged, and
				// reading continues with the next one.
				line = line.trim();
				if(line.length() > 0)
				{
					try
					{
						SpellTemplate spell = new SpellTemplate(line.toLowerCase());
						map.put(line.toLowerCase(), spell);
						count++;
					}
					catch(SpellMalformedException sme)
					{
						lg.warn(sme.getMessage());
					}
				}
			}
			lg.info("Installed "+Integer.toString(count)+" spells.");
		}
		finally
		{
			if(reader != null)
			{
				try{ reader.close(); }catch(Exception e){ lg.warn("Failed to close reader", e); }
			}
		}

		return map;
	}

	/**
	 * Load an input file containing all of the spells and add to the spell cache
	 *
	 * @param file
	 */
	public void load(File file)
	{
		if(file.exists())
		{
			try
			{
				// UTF-8 is tried first. Only a CharacterCodingException triggers a single retry
				// with the standard reader; other failures are logged without a retry.
				_mapSpells.putAll(load(file, FileCommon.BuffereReaderProvider_UTF_8()));
			}
			catch(CharacterCodingException cce)
			{
				lg.info("Unable to decode Spells with UTF-8, falling back to standard decoding");

				try
				{
					_mapSpells.putAll(load(file, FileCommon.BuffereReaderProvider_Standard()));
				}
				catch(Exception e)
				{
					lg.warn("Failed reading Spells", e);
				}
			}
			catch(Exception e)
			{
				lg.warn("Failed reading Spells (UTF-8)", e);
			}
		}
		else 
		{
			lg.warn("Spell file not found: " + file.getAbsolutePath());
		}
	}

	public SpellTemplate accessSpell(String name) throws SpellNotInstalledException 
	{
		SpellTemplate template = _mapSpells.get(name.toLowerCase());
		if(template == null)
			throw new SpellNotInstalledException(name.toLowerCase());
		return template;
	}

	public boolean addSpell(String spellName) 
	{
		try
		{
			SpellTemplate spell = new SpellTemplate(spellName.toLowerCase());
			_mapSpells.put(spellName.toLowerCase(),spell);
		}
		catch(SpellMalformedException e)
		{
			return false;
		}
		
		
		return true;
	}

	public boolean removeSpell(String spellName) 
	{
		try
		{
			// Returns true whether or not the name was present.
			_mapSpells.remove(spellName.toLowerCase());	
		}
		catch(Exception e)
		{
			return false;
		}
		return true;
	}

	public boolean hasSpell(String name) 
	{
		if(_mapSpells.containsKey(name.toLowerCase()))
			return true;
		else
		{
			// A missing name is added as a side effect, so this returns false only when the name
			// is malformed.
			return addSpell(name);
		}
	}

	public ArrayList<SpellTemplate> accessSpells() 
	{
		// Returns a new list, so changing it leaves the map untouched. Its order follows the map's
		// iteration and is not sorted.
		return new ArrayList<>(_mapSpells.values());
	}

}
