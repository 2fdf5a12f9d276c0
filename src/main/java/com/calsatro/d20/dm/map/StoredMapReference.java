/*
 * Holds a stored reference to a map model along with cached copies of its name, module name,
 * floor, weather and overlay URLs, and its exploration-mode flag. assignMap stamps the map with
 * the current version and hands it to the superclass before copying these values. After that, the
 * setters change only the cached copies and never the map.
 */
package com.calsatro.d20.dm.map;

import com.calsatro.d20.D20;
import com.calsatro.storedobject.StoredObjectRef;

public final class StoredMapReference extends StoredObjectRef<DMMapModel> {
	private String _mapName, _mapModuleName;
	private String _mapFloorURL, _mapWeatherURL, _mapOverlayURL;

	public StoredMapReference(DMMapModel map) {
		assignMap(map);
	}
	
	public void setMapName(String name) {
		this._mapName = name;
	}

	public String getMapName() {
		return this._mapName;
	}

	public void setMapModuleName(String name) {
		this._mapModuleName = name;
	}

	public String getMapModuleName() {
		return this._mapModuleName;
	}

	public void setMapFloorURL(String url){
		this._mapFloorURL=url;
	}

	public String getMapFloorURL(){
		return this._mapFloorURL;
	}
	
	public void setMapWeatherURL(String url){
		this._mapWeatherURL=url;
	}

	public String getMapWeatherURL(){
		return this._mapWeatherURL;
	}
	
	public void setMapOverlayURL(String url){
		this._mapOverlayURL=url;
	}

	public String getMapOverlayURL(){
		return this._mapOverlayURL;
	}
	
	private boolean _useExplorationMode = false;
	public void setUseExplorationMode(boolean useExplorationMode) {
		this._useExplorationMode = useExplorationMode;
	}

	public boolean getUseExplorationMode() {
		return this._useExplorationMode;
	}
	
	public void assignMap(DMMapModel map){
		// The version is stamped before assignObject, so the object the superclass receives
		// already carries the current version.
		map.setVersion(D20.VERSION);
		
		super.assignObject(map);

		this._mapName = map.getName();
		this._mapModuleName = map.getModuleName();
		this._mapFloorURL = map.peekURL();
		this._mapWeatherURL = map.peekWeatherURL();
		this._mapOverlayURL = map.peekOverlayURL();
		this._useExplorationMode = map.isUseExplorationMode();
		
		// If asking the map whether it should be encrypted throws, the reference is stored
		// unencrypted rather than failing the assignment.
		try{ super.setEncrypted(map.shouldBeEncrypted()); }
		catch(Exception e){ super.setEncrypted(false); } // as opposed to set to true
	}

//-----UNSAFE [begin]
	
	@Deprecated
	public StoredMapReference() {}
	
//-----UNSAFE [end]
	

}
