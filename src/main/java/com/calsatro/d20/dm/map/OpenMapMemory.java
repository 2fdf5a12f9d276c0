/*
 * Tracks which map models are open and which one is current, logging each change. Maps join the
 * open list through recognizeMapOpen and leave it through recognizeMapClosed. recognizeMapCurrent
 * accepts only a map that is already in that list, so a map must be recognized as open before it
 * can become current.
 */
package com.calsatro.d20.dm.map;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.D20;
import com.sengent.common.ObjectLibrary;

import java.io.Serializable;
import java.util.ArrayList;

public final class OpenMapMemory implements Serializable {
	private static final long serialVersionUID = -8871372123705658041L;
	
	/**
	 * Keeps the order in which maps were opened and allows duplicates, so a map opened twice needs
	 * two closes to leave the list.
	 */
	private ArrayList<DMMapModel> _maps = new ArrayList<DMMapModel>();
	private DMMapModel _current = null;

	public boolean isEmpty(){return _maps.isEmpty();}
	
	public void recognizeMapOpen(DMMapModel map){
		LoggingManager.info(OpenMapMemory.class, "Recognized map is open: " + map);
		this._maps.add(map);
	}

	public void recognizeMapClosed(DMMapModel map) {
		// List removal matches by equals and drops only the first match; a map that is not in the
		// list throws instead of being ignored.
		if(!this._maps.remove(map))
			throw new IllegalArgumentException(map + " cannot be closed, it is not known to be open.");
		
		LoggingManager.info(OpenMapMemory.class, "Recognized map is closed: " + map);
	}

	public void recognizeMapCurrent(DMMapModel map) {
		LoggingManager.info(OpenMapMemory.class, "Open maps: " + ObjectLibrary.formatCollection(this._maps, ", "));
		// Matches by identity (==), unlike the equals-based removal in recognizeMapClosed.
		for(DMMapModel aMap:this._maps){
			if(map==aMap){
				this._current = map;
				LoggingManager.info(OpenMapMemory.class, "Recognized map as current: " + map);
				return;
			}
		}
		
		throw new IllegalArgumentException(map + " cannot be made current, it is not known to be open.");
	}

	public DMMapModel accessCurrentMap() {
		return this._current;
	}

	/**
	 * Unlike recognizeMapCurrent, this does not check the open list and also accepts null.
	 */
	public void updateCurrentMap(DMMapModel map) {
		this._current = map;
	}

	/**
	 * Returns the live list, so changes made by callers change this memory.
	 */
	public ArrayList<DMMapModel> getMaps() {
		return this._maps;
	}

	/**
	 * Stamps every open map with the current version.
	 */
	public void updateVersion() {
		for(DMMapModel dmmm:this._maps)
			dmmm.setVersion(D20.VERSION);
	}

	/**
	 * Empties the open list and clears the current map together, so no current map is left
	 * pointing outside an empty list.
	 */
	void reset() {
		this._maps.clear();
		this._current=null;
	}
	
//-----UNSAFE [begin]
	
	@Deprecated
	public void setMaps(ArrayList<DMMapModel> maps){
		this._maps=maps;
	}
	
	@Deprecated
	public DMMapModel getCurrentMap(){
		return this._current;
	}
	
	@Deprecated
	public void setCurrentMap(DMMapModel map){
		this._current=map;
	}
	
//-----UNSAFE [end]
}
