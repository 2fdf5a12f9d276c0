/*
 * Spell-caster template that spawns SpellCaster_Prepared and reads domain spell lists from a
 * class's properties during decode. decode first records the upper-cased variant or class name and
 * lets the superclass build the spell properties. decodeDomains then fills the per-domain map and
 * adds Domain settings to those properties. It accepts either a DomainLists entry with per-level
 * spell keys, or one Domain-prefixed key per domain listing its spells in order.
 * accessDomainsNames and accessDomainSpells read the map, so decode must run before either of
 * them.
 */
package com.calsatro.d20.plugin.dnd.creature;

import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.capability.CreatureCapabilityTemplate_SpellCaster;
import com.calsatro.d20.common.creature.capability.CreatureCapability_SpellCaster;
import com.calsatro.d20.common.game.creatureclass.CreatureClassTemplate;
import com.calsatro.d20.common.game.spell.GenericSpell;
import com.calsatro.d20.common.game.spell.SpellMalformedException;
import com.calsatro.d20.common.game.spell.SpellUniverse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class SpellCasterTemplate_Prepared extends CreatureCapabilityTemplate_SpellCaster {
	/**
	 * Maps each domain name to the level list from SpellUniverse.spawnLevelList, in insertion
	 * order. It is null until the first decode and rebuilt on every decode.
	 */
	private Map _domains;

	private String _className;
	
	/**
	 * Separates both domain names and spell names. StringTokenizer merges runs of delimiters, so
	 * "Fire||Sun" yields two tokens.
	 */
	private static final String DELIMITER = "|";
	
	private static class Keys {
		private static final String DOMAIN = "Domain";
	}
	
	@Override
	public CreatureCapability_SpellCaster spawn() {
		return new SpellCaster_Prepared();
	}

	@Override
	public Properties decode(CreatureClassTemplate template, Properties props) {
		if(template.accessVariantOfClass() != null)
			_className = template.accessVariantOfClass().toUpperCase();
		else
			_className = template.getName().toUpperCase();

		Properties spellProps = super.decode(template, props);

		decodeDomains(props, spellProps);

		return spellProps;
	}

	/** Decode the domains and put in list with spells */
	private void decodeDomains(Properties props, Properties spellProps) {
		// A fresh map on every call, so domains from an earlier decode never carry over.
		_domains = new LinkedHashMap();

		String className = props.getProperty("CreatureClass", "");
		// True unless DomainUseCalculatedSpellLevel parses as true, ignoring case. When true, each
		// spell gets the level computed from class level below; otherwise its level is looked up
		// in the feature library.
		boolean overrideSpellLevels = !(Boolean.parseBoolean(props.getProperty("DomainUseCalculatedSpellLevel")));

		if(props.keySet().contains("DomainLists")) {

			// lookup domains for this class
			ArrayList domains = new ArrayList();

			String value = props.getProperty("DomainLists", "");
			
			//store local list of domains
			StringTokenizer sToke = new StringTokenizer(value, DELIMITER);
			while (sToke.hasMoreTokens()) {
				String domainName = sToke.nextToken();
				if (!domainName.isEmpty())
					domains.add(domainName);
			}
			// Counted after tokenizing, so "Fire|Sun" stores 2. An empty DomainLists stores 0, and
			// then none of the later Domain settings are written, because they sit inside the
			// per-domain loop.
			spellProps.put("DomainNumOfDomains", domains.size());
			
			//take each domain
			float spellRate = DOMAIN_SPELL_RATE;
			byte minLevel = DOMAIN_MIN_LEVEL;
			byte maxLevel = DOMAIN_MAX_LEVEL;
			byte  spellSlotsPerLevel = DOMAIN_SPELL_SLOTS_PER_LEVEL;
			
			for (int d = 0; d < domains.size(); d++) {
				String domainName = (String) domains.get(d);

				// get domain spells
				ArrayList<GenericSpell> spells = new ArrayList<GenericSpell>();
				for (byte lvl = minLevel; lvl <= accessMaxClassLevel(); lvl++) {
				    // With a rate of 0.5 and a minimum of 1, class level 3 gives floor(1.5) + 1 =
				    // 2 and class level 1 gives 0 + 1 = 1. The max keeps the result at or above
				    // the minimum.
				    byte spellLevel = (byte) Math.max(minLevel, Math.floor(lvl * spellRate) + minLevel);

				    if(spellLevel <= minLevel)
				        spellLevel = minLevel;

					// get spells for this domain/level
					String classLevelDomain = domainName + lvl;
					// For domain Fire at level 3, the plain key Fire3 is tried first, then
					// DomainFire3. A level with neither key is skipped.
					String domainSpells = props.getProperty(classLevelDomain);
				   if(domainSpells==null) {
					   String key = Keys.DOMAIN+classLevelDomain;
					   domainSpells = props.getProperty(key, "");
				   }

					if (domainSpells.isEmpty())
						continue;

					int numSpells = 0;
					
					//Tokenize this particular string of items
					sToke = new StringTokenizer(domainSpells, DELIMITER);
					
					//Take each item
					while (sToke.hasMoreTokens()) {
						String spellName = sToke.nextToken();
						try {
							GenericSpell spell = null;

						    if(overrideSpellLevels) {
								spell = new GenericSpell(spellName, spellLevel);
						    }
						    else {
						        // look up the spell's own level in the feature library
						        try {
						            // Takes the first Spell behavior whose name matches ignoring
						            // case, keeping the library's spelling and level. Exceptions
						            // from the lookup are printed and not rethrown.
						            for(FeatureBehavior f : Rules.getInstance().getAbstractApp().accessFeatureBehaviorLibrary().
											getFeatureBehaviorList("Spell")) {
						                if(f.getName().equalsIgnoreCase(spellName)) {
						                    spell = new GenericSpell(f.getName(), (byte)f.getLevel());
						                    break;
						                }
						            }
						        } catch (Exception e) {
						            e.printStackTrace();
						        }
						    }

							spells.add(spell);

							numSpells++;
							
						} catch (SpellMalformedException sme) {
							// Ignore 
						}
					} // tokens
				} // levels

				//Finally... let's create that universe
				SpellUniverse universe = new SpellUniverse(spells);

				// put <level, spells> in map for this domain
				_domains.put(domainName, universe.spawnLevelList());

			   // These are written once per domain with the same values each time. The stored
			   // maximum is the domain constant, not the class maximum that bounds the loop above.
			   spellProps.put("DomainUseSpellsByLevel", true);
			   spellProps.put("DomainMaxSpellLevel", maxLevel);
			   spellProps.put("DomainMinSpellLevel", minLevel);
			   spellProps.put("DomainSpellRate", spellRate);
			   spellProps.put("DomainSpellSlotsPerLevel", spellSlotsPerLevel);
			}
		}
		else {
			// Add all domain spells
			String key = null;
			String domain = null;
			String spellFromDomain = null;
			// Length of the Domain prefix, so the key DomainFire yields the domain Fire.
			int offset = Keys.DOMAIN.length();
	
			for (Iterator keyIt = props.keySet().iterator(); keyIt.hasNext();) {
				key = (String) keyIt.next();
				// Every Domain-prefixed key counts as a domain here, and its raw value is also
				// copied into spellProps.
				if (key.startsWith(Keys.DOMAIN)) {
					// Simply copy the key/value to the spell properties
					spellProps.setProperty(key, props.getProperty(key));
	
					domain = key.substring(offset);
					// One slot per spell position, and tokens beyond DOMAIN_MAX_LEVEL are ignored.
					// A spell rejected by the binder or found malformed leaves its slot null but
					// still uses up that position.
					GenericSpell[] domainSpells = new GenericSpell[DOMAIN_MAX_LEVEL];
					StringTokenizer sToke = new StringTokenizer(props.getProperty(key, ""), DELIMITER);
					for (byte i = 0; i < domainSpells.length; i++) {
						if (sToke.hasMoreTokens()) {
							spellFromDomain = sToke.nextToken().toLowerCase();
							// Names are lower-cased before the binder check, and the same
							// lower-cased name is stored in the spell.
							if (_binder.hasSpell(spellFromDomain)==false) {
								LoggingManager.warn(SpellCasterTemplate_Prepared.class, "Ignoring domain spell: " + spellFromDomain + " not in Spell Binder");
								continue;
							}
	
							try {
								// With a rate of 0.5 and a minimum of 1, position 3 gives
								// (byte)(1.5 + 1) = 2 after truncation. With a minimum of 0 the
								// offset is dropped, so position 3 gives 1.
								byte level = (byte)(i * DOMAIN_SPELL_RATE + (DOMAIN_MIN_LEVEL == 0 ? 0 : 1)); // account for a min level of 0
								if(i == 0 && DOMAIN_MIN_LEVEL == 0) {
									level = 0;
								}
								domainSpells[i] = new GenericSpell(spellFromDomain, level);
							} catch (SpellMalformedException sme) {
								LoggingManager.warn(SpellCasterTemplate_Prepared.class, sme.getMessage());
							}
						}
					}
					SpellUniverse universe = new SpellUniverse(Arrays.asList(domainSpells));
					_domains.put(domain, universe.spawnLevelList());
				}
			}
			
			spellProps.put("DomainMaxSpellLevel", DOMAIN_MAX_LEVEL);
			spellProps.put("DomainMinSpellLevel", DOMAIN_MIN_LEVEL);
			spellProps.put("DomainSpellRate", DOMAIN_SPELL_RATE);
			
			// Unlike the DomainLists path, these settings are written even when no Domain key
			// exists, and no slots-per-level value is stored.
			spellProps.put("DomainUseSpellsByLevel", false);

			
		}
		
	}

	/**
	 * Returns a new array sorted by natural String order, which is case-sensitive. It throws
	 * NullPointerException if decode has not run.
	 */
	public String[] accessDomainsNames() {
		ArrayList keys = new ArrayList(_domains.keySet());
		Collections.sort(keys);
		return (String[]) keys.toArray(new String[0]);
	}
	
	/**
	 * Returns the stored map only when the domain's entry is a HashMap whose non-null values are
	 * all ArrayLists. An unknown domain or any other shape yields a new empty HashMap.
	 */
	public Map accessDomainSpells(String domainName) {
		boolean keyAsInt = true;
		
		if(_domains.get(domainName) instanceof HashMap) {
			Object inner = ((HashMap)_domains.get(domainName)).get(0);
			if(inner != null) {
				if(inner instanceof Integer) {
					keyAsInt = true;
				}
			}
		}
		else {
			keyAsInt = false;
		}
		
		boolean spellsAsGS = true;
		if(keyAsInt) {
			for(Object o : (((HashMap)_domains.get(domainName)).values())) {
				if(!(o instanceof ArrayList)) {
					try {
						ArrayList list = (ArrayList)o;
					}
					catch(ClassCastException cce) {
						spellsAsGS = false;
					}
				}
			}
		}
		
		if(keyAsInt && spellsAsGS) {
			return ((Map)_domains.get(domainName));
		}
		else {
			return new HashMap();
		}
	}

}
