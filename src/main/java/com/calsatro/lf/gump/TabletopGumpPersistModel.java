/*
 * String-keyed map of gump models; AbstractTabletopGump looks models up by the frame title
 * resolved for a gump, and accessModel returns null both for a missing key and for a key stored
 * with null.
 */
package com.calsatro.lf.gump;

import java.util.HashMap;

public final class TabletopGumpPersistModel {
	
	private HashMap<String, TabletopGumpModel> _models = new HashMap<String, TabletopGumpModel>();
	
	public void assignModel(String key, TabletopGumpModel value) {
		_models.put(key, value);
	}
	
	public Object accessObject(String key) { return _models.get(key); }
	
	public boolean hasModel(String key) { return _models.containsKey(key); }
	
	public TabletopGumpModel accessModel(String key) { 
		if(!_models.containsKey(key))
			return null;
		return _models.get(key);
	}
	
	public void clear() { _models.clear(); }
	
	/**
	 * Hands out the live map, so changes made through it alter this model directly; setFrames
	 * replaces it wholesale.
	 */
	@Deprecated
	public HashMap getFrames() { return _models; }

	@Deprecated
	public void setFrames(HashMap<String, TabletopGumpModel> frames) { _models = frames; }
}
