/*
 * Keeps named saved effects in a map plus a sorted name list, and persists the whole catalog as
 * XML in a file chosen by a static tag. load returns an empty catalog when the file is missing or
 * unreadable, and each saveEffect or removeEffect rewrites the file at once.
 */
package com.calsatro.d20.common.game.effect;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.util.XML;
import com.sengent.common.control.exception.UserVisibleException;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class EffectCatalogModel{
	private final Map<String, SavedEffectModel>	_effects = new HashMap<String, SavedEffectModel>();


	/**
	 * Holds each key of _effects once, in sorted order after every public change; it fixes the
	 * order of accessNamesAsArray and getModel.
	 */
	private final ArrayList<String> _names = new ArrayList<String>();
	
	public static EffectCatalogModel load(){
		File file = declareItemCatalogFile();
		try{
			return (EffectCatalogModel) XML.fromXML(file);
		}catch(FileNotFoundException fnfe) {
			LoggingManager.info(EffectCatalogModel.class, "No saved effects file: " + file.getAbsolutePath());
		}catch(Exception e){
			LoggingManager.warn(EffectCatalogModel.class, "Unable to load effects", e);
		}
		return new EffectCatalogModel();
	}
	/**
	 * Shared by every instance; until assignTag runs it is null and the path becomes
	 * user/effectsnull.dat.
	 */
	private static String _tag;
	public static void assignTag(String tag) {
		_tag=tag;
	}

	public void save() throws UserVisibleException{
		try{
			XML.toXML(this, declareItemCatalogFile() );
		}catch (Exception e){
			String msg = "Unable to save effects";
			LoggingManager.warn(EffectCatalogModel.class, msg, e);
			// The in-memory catalog already holds the change by now, so a failed save leaves it
			// out of step with the file.
			throw new UserVisibleException(msg + ": " + e.getMessage(), e);
		}
	}

	public static File declareItemCatalogFile(){
		return new File("user/effects"+_tag+".dat");
	}

	public boolean containsEffect(String effectName){
		return _effects.containsKey(effectName);
	}

	public boolean containsEffect(SavedEffectModel item){
		return containsEffect(item.getName());
	}

	private void putEffect(SavedEffectModel item){
		String itemName = item.getName();
		// A repeated name replaces the stored effect without adding a second list entry.
		if (_effects.containsKey(itemName) == false)
			_names.add(itemName);
		_effects.put(itemName, item);
	}

	public void saveEffect(SavedEffectModel item) throws UserVisibleException{
		putEffect(item);
		Collections.sort(_names);
		save();
	}

	public void removeEffect(String itemName)
			throws UserVisibleException{
		_names.remove(itemName);
		_effects.remove(itemName);
		save();
	}

	public SavedEffectModel accessEffect(String effectName){
		return _effects.get(effectName);
	}

	public String[] accessNamesAsArray(){
		int numNames = _names.size();
		String[] names = new String[numNames];
		for (int i = 0; i < numNames; i++)
			names[i] = _names.get(i);
		return names;
	}

	@Deprecated
	public EffectCatalogModel(){}

	@Deprecated
	public void setModel(SavedEffectModel[] effects){
		for (int i = 0; i < effects.length; i++)
			putEffect(effects[i]);
		Collections.sort(_names);
	}

	@Deprecated
	public SavedEffectModel[] getModel(){
		int numEffects = _names.size();
		SavedEffectModel[] effects = new SavedEffectModel[numEffects];
		for (int i = 0; i < numEffects; i++){
			String effectName = _names.get(i);
			effects[i] = accessEffect(effectName);
		}
		return effects;
	}
}
