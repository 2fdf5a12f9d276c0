/*
 * Keeps one ResistanceModel per energy name, with the names taken from the Rules list
 * "Rules.ER.LIST". Applying and formatting first call scripted Rules methods and use built-in
 * arithmetic and text whenever that call throws. applyElementalResistance looks up the target
 * creature's resistances and walks the attack's qualities, stopping at the first one that changes
 * the damage. Names missing from the map are added lazily by accessResistance.
 */
package com.calsatro.d20.common.creature;

import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.attack.CreatureAttackDamage;
import com.calsatro.d20.common.target.Target_Abstract;
import com.calsatro.d20.common.target.Target_CreatureInPlay;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CreatureElementalResistance implements Serializable{
	private static final long serialVersionUID = 827858869559327058L;
	/**
	 * Name list fetched on the last normalisation; the map's key order follows it.
	 */
	private List<String> ERQualities;
	private LinkedHashMap<String,ResistanceModel> _resistancesMap = new LinkedHashMap<String,ResistanceModel>();
	public static final String NO_ER = "none";
	
	public CreatureElementalResistance(){
		ensureAllNamesPresent();
	}
	
	/**
	 * Builds a new map holding exactly the listed names: existing models are kept, missing names
	 * get a fresh model, and unlisted keys are dropped. If the Rules lookup fails, the list is
	 * empty and so is the map.
	 */
	private void ensureAllNamesPresent(){
		LinkedHashMap<String,ResistanceModel> full = new LinkedHashMap<String,ResistanceModel>();
		ERQualities = fetchER();
		for( Iterator<String> i = ERQualities.iterator(); i.hasNext(); ){
			String name = i.next();
			ResistanceModel model = _resistancesMap.containsKey(name)?_resistancesMap.get(name):new ResistanceModel();
			full.put(name, model);
		}
		_resistancesMap = full;
	}
	
	/**
	 * Fetch a list of all possible ER names. Knowing this, we can be sure we don't contain any dead weight.
	 * @return List of String.
	 */
	public static List<String> fetchER(){
		try { 
			// Unchecked cast of the rules value; any exception, such as the field being absent,
			// yields an empty list.
			return (List<String>)Rules.getInstance().getFieldValue( "Rules.ER.LIST" );
		} catch ( Exception e ) {
			return new ArrayList<String>();
		}
	}
	/**
     * @return the modified dmg. If dmg was resisted entirely, 0.
     */
    private static int modifyDamageDealt(CreatureAttackDamage damage, int damageDealt, ResistanceModel model, String quality) {
	    // Uses an exact, case-sensitive contains on the attack's qualities; with no match, damage
	    // passes through untouched.
	    if(damage.getAttackQualities().contains(quality))
	    	damageDealt = applyResistance(damageDealt, model);
	    return damageDealt;
    }
    
	/**
	 * Apply Resistance rules.
	 * @return The modified damage.
	 */
	public static int applyResistance(int damageDealt, ResistanceModel model){
		try { 
			// A Rules hook takes precedence; any exception it throws falls back to the code below.
			// For the fallback, take 12 damage and resistance 5: 12 - 5 = 7, vulnerability adds
			// 7/2 = 3 for 10, and immunity forces 0. With resistance -5, the else branch also
			// gives 12 + (-5) = 7.
			damageDealt = (Integer)Rules.getInstance().invokeMethod( "Rules.ER.applyResistance", damageDealt, model );
		} catch ( Exception e ) {
			if(model.getResistance() > 0){
				damageDealt -= model.getResistance();
				if(model.isVulnerability())
					damageDealt += damageDealt/2;
				if(model.isImmunity())
					damageDealt = 0;
				if(damageDealt < 0)
					damageDealt = 0;
			}else{
				damageDealt += model.getResistance();
				if(model.isVulnerability())
					damageDealt += damageDealt/2;
				if(model.isImmunity())
					damageDealt = 0;
				if(damageDealt < 0)
					damageDealt = 0;
			}
		}
		return damageDealt;
	}
	
	/**
	 * Targets that are not creatures in play get the damage back unchanged.
	 */
	public static int applyElementalResistance(CreatureAttackDamage damage, Target_Abstract target, int damageDealt){
		if (target instanceof Target_CreatureInPlay){
			CreatureTemplate targetCreature = ((Target_CreatureInPlay)target).getTemplate();
			CreatureElementalResistance ER = targetCreature.getER();
			int dmg = damageDealt;
			for(Iterator<String> i = damage.getQualitiesAsStrings().iterator();i.hasNext();){
				String quality = i.next();
				damageDealt = modifyDamageDealt(damage, damageDealt, ER.accessResistance(quality), quality);
				// Compares against the incoming damage, so only the first quality that alters the
				// damage is applied and the rest are skipped.
				if (damageDealt!=dmg) {
					break;
				}
			}
		}
		return damageDealt;
	}
	
	/**
	 * Adds "; " only between entries, never before the first.
	 */
	private void formatDivider(StringBuffer buf){
		if(buf.length()>0)
			buf.append("; ");
	}
	
	private void formatResistance(String energyName, ResistanceModel model, StringBuffer buf){
		
		try { 
			// The hook is expected to append into buf itself; the fallback writes Immune,
			// Vulnerable and Resist parts in that order, each separated by "; ".
			Rules.getInstance().invokeMethod( "Rules.ER.formatResistance", energyName, model, buf );
		} catch ( Exception e ) {
			if (model.isImmunity()){
				formatDivider(buf);
				buf.append("Immune ").append(energyName);
			}
			if (model.isVulnerability()){
				formatDivider(buf);
				buf.append("Vulnerable ").append(energyName);
			}
			int resistance = model.getResistance();
			if (resistance!=0){
				formatDivider(buf);
				buf.append("Resist ").append(energyName).append(' ').append(resistance);
			}
		}
	}
	
	/**
	 * Tries the exact name, then the name with its first letter upper-cased; if both miss, a fresh
	 * model is stored under the given name, so later calls return that same object.
	 */
	public ResistanceModel accessResistance(String name){
		ResistanceModel resistance=new ResistanceModel();
		if(_resistancesMap.containsKey(name)){
			resistance = _resistancesMap.get(name);
		}else if(_resistancesMap.containsKey(name.substring(0,1).toUpperCase()+name.substring(1))){
			resistance = _resistancesMap.get(name.substring(0,1).toUpperCase()+name.substring(1));
		}
		else{
			_resistancesMap.put(name,resistance);
		}
		return resistance;
	}
	
	public String formatER() {
	    StringBuffer buf = new StringBuffer();
	    // Reads the name list anew on each call, and accessResistance inserts any listed name not
	    // yet in the map; when nothing is written, NO_ER is returned.
	    for(Iterator<String> i = fetchER().iterator(); i.hasNext();){
	    	String quality = i.next();
	    	formatResistance(quality, accessResistance(quality), buf);
	    }
	    return buf.length()==0?NO_ER:buf.toString();
    }
	
	@Override
    public boolean equals(Object o){
		// Only this map's keys are checked, so the other map may hold extra names and still
		// compare equal.
		if(o instanceof CreatureElementalResistance){
			CreatureElementalResistance other = (CreatureElementalResistance)o;
			for(Iterator<Map.Entry<String,ResistanceModel>> i = this._resistancesMap.entrySet().iterator(); i.hasNext();){
				Map.Entry<String,ResistanceModel> entry = i.next();
				ResistanceModel oModel = other._resistancesMap.get(entry.getKey());
				if(null == oModel)
					return false;
				else if(!entry.getValue().equals(oModel))
					return false;
			}
		}else
			return false;
		return true;
	}

	@Deprecated
	public LinkedHashMap<String, ResistanceModel> getResistances() {
		return _resistancesMap;
	}
	@Deprecated
	public void setResistances(LinkedHashMap<String, ResistanceModel> resistances) {
		// ensureAllNamesPresent copies into a new map, so the map passed in is not reshaped, but
		// the models in it are shared.
		_resistancesMap = resistances;
		ensureAllNamesPresent();
	}
}
