/*
 * Holds one EffectScoreModifier per saving throw, named from the save names Rules publishes at
 * construction. Every read goes through accessSave, which first calls refreshSaves to resize
 * _saves to the number of save names captured at construction, then clamps the requested id to the
 * last entry. The Fort, Reflex and Will accessors and toString each fetch a save's id from Rules
 * before calling accessSave.
 */
package com.calsatro.d20.common.game.effect;

import com.calsatro.d20.common.Rules;

import java.io.Serializable;
import java.util.Arrays;

public final class EffectModifierSaves implements EffectConstants, Serializable {

	private static final long serialVersionUID = -4618427249375054391L;
	/**
	 * This instance field is captured once in the constructor; refreshSaves reads its length but
	 * never reloads it.
	 */
	private String[] SAVENAMES = new String[0];
    private byte[] MAP = new byte[0];
    /**
     * Full array of the mods for Saves.<br><b>DO NOT USE THIS</b><br>
     * Use {@link #accessSave(byte)}, {@link #accessFortSave()}, etc.
     */
    private EffectScoreModifier[] _saves;

    public EffectModifierSaves() {
        // If the name lookup throws, SAVENAMES stays empty and _saves is built with length zero.
        try {
			SAVENAMES = (String[])Rules.getInstance().getFieldValue("Rules.Save.NAMES");
			MAP = (byte[])Rules.getInstance().getFieldValue("Rules.Save.MAP");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
        _saves = new EffectScoreModifier[SAVENAMES.length];
        for (byte i=0; i < SAVENAMES.length; i++) {
            EffectScoreModifier mod = new EffectScoreModifier(SAVENAMES[i]);
            if (null != mod)
                _saves[i] = mod;
        }
    }

    
    public void refreshSaves() {
        
        //re-fill the field variables
        try {
			MAP = (byte[])Rules.getInstance().getFieldValue("Rules.Save.MAP");
		}
		catch (Exception e) {
			e.printStackTrace();
		}
        
        // Resizes only when the lengths differ, for example after setSaves was passed an array of
        // another length.
        if(_saves.length != SAVENAMES.length){
        
        	EffectScoreModifier[] newSaves =new EffectScoreModifier[SAVENAMES.length];
        			
        	EffectScoreModifier[] oldSaves = _saves;
           	
        	 // Every padded slot shares this one modifier named 0; going from 2 to 3 saves, for
        	 // example, keeps the first two and puts it in slot 2.
        	 Arrays.fill(newSaves, new EffectScoreModifier("0"));
             
        	 // Copies min(old, new) entries, so shrinking from 4 to 3 saves keeps the first three
        	 // and drops the last.
        	 if(oldSaves.length <= SAVENAMES.length){
        		//transfer to new Array
                 System.arraycopy(_saves, 0, newSaves, 0, oldSaves.length);
        	}else{
        		System.arraycopy(_saves, 0, newSaves, 0, SAVENAMES.length);
        	}
        	            
            //transfer back
           _saves = new EffectScoreModifier[SAVENAMES.length];
           
            System.arraycopy(newSaves, 0, _saves, 0, newSaves.length);
        }
      
    }
    
    public EffectScoreModifier accessSave(byte id) {
        // Stack trace lookups whose results are not used
    	new Exception().getStackTrace()[1].getClassName();
        new Exception().getStackTrace()[1].getMethodName();
        new Exception().getStackTrace()[0].getClassName();
        
        //refresh
    	refreshSaves();
        
        // Ids at or past the end map to the last save, so with three saves id 5 returns _saves[2];
        // negative ids are not clamped, and an empty array throws.
        if(id >= _saves.length){
        	return _saves[_saves.length - 1];	
        }else{
        	return _saves[id];	
        }
        
    }
    public EffectScoreModifier accessFortSave() {
    	// On a failed lookup SAVE stays 0, and the save at index 0 is returned.
    	byte SAVE = 0;
		try {
			SAVE = ((Byte) Rules.getInstance().getFieldValue("Rules.Save.FORT")).byteValue();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return accessSave(SAVE);
    }
    public EffectScoreModifier accessReflexSave() {
    	byte SAVE = 0;
		try {
			SAVE = ((Byte) Rules.getInstance().getFieldValue("Rules.Save.REF")).byteValue();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return accessSave(SAVE);
    }
    public EffectScoreModifier accessWillSave() {
    	byte SAVE = 0;
		try {
			SAVE = ((Byte) Rules.getInstance().getFieldValue("Rules.Save.WILL")).byteValue();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return accessSave(SAVE);
    }
    public EffectScoreModifier[] getSaves() {
		return _saves;
	}
    public String toString() {
        String saveString = "";
        // SAVE is reused across the three lookups: if the REF or WILL lookup fails it keeps the
        // previous id, so the same save can be listed under two tags.
        byte SAVE = 0;
		try {
			SAVE = ((Byte) Rules.getInstance().getFieldValue("Rules.Save.FORT")).byteValue();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
        String modifier = accessSave(SAVE).toString();
        if (modifier.length() != 0)
            saveString = "FORT:" + modifier;
        try {
			SAVE = ((Byte) Rules.getInstance().getFieldValue("Rules.Save.REF")).byteValue();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
        modifier = accessSave(SAVE).toString();
        if (modifier.length() != 0) {
            if (saveString.length() > 0) {saveString += "|";}
            saveString += "REF:" + modifier;
        }
        try {
			SAVE = ((Byte) Rules.getInstance().getFieldValue("Rules.Save.WILL")).byteValue();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
        modifier = accessSave(SAVE).toString();
        if (modifier.length() != 0) {
            if (saveString.length() > 0) {saveString += "|";}
            saveString += "WILL:" + modifier;
        }

        return saveString;
    }

	public void setSaves(EffectScoreModifier[] saves) {
		this._saves = saves;
	}
}
