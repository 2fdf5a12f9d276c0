/*
 * Packs a game model and the DM's open maps, keyed by UIN, for one PC. A MapAccess reads maps from
 * that table and holds the shadows for each map. acquire fills the game and the maps inside a
 * runnable passed to SwingSafe.runSafeWait. It then computes trivial shadows for each map, using
 * the PC's username. peekMap resolves the selected map UIN through the same MapAccess.
 * acquireCreature makes a serialization deep copy of one creature the same way.
 */
package com.calsatro.d20.dm.transport.channel;

import com.evrenix.common.ObjectCommon;
import com.evrenix.common.util.HandleOptional;
import com.evrenix.jfx.thread.ElapsedTime;
import com.evrenix.jfx.thread.SafeRunnable;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.geometry.ShadowCaster;
import com.calsatro.d20.common.geometry.ShadowRepair;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.dm.game.GameModel;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.dm.map.MapAccess;
import com.calsatro.lf.SwingSafe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;

import org.apache.logging.log4j.Logger;

public final class GameAndMapPayload {

	private static final Logger lg = LoggingManager.getLogger(GameAndMapPayload.class);

	
	private GameModel _gameDM;
	private Long _mapUIN;
	private Map<Long, DMMapModel> _maps;
	private MapAccess _access;
	
	
	
	/**
	 * Passes a null game, so peekGame returns null until pokeGame sets one.
	 */
	static GameAndMapPayload acquire(final Long selectedMapUIN, final List<DMMapModel> openMapList, final String pcUsername, final ShadowRepair repair){
		return acquire(null, selectedMapUIN, openMapList, pcUsername, repair);
	}
	
	
	static GameAndMapPayload acquire(final GameModel gameDM, final Long selectedMapUIN, final List<DMMapModel> openMapList, final String pcUsername, final ShadowRepair repair){
		final GameAndMapPayload payload = new GameAndMapPayload(selectedMapUIN, repair);
		payload.acquireHelper(gameDM, openMapList, pcUsername, repair);
		return payload;
	}
	
	
	private GameAndMapPayload(final Long mapUIN, final ShadowRepair repair){
		_mapUIN = mapUIN;
		_gameDM = null;
		_maps = new HashMap<>();
		// The lookup reads _maps on each call, so maps added later are found. A missing UIN gives
		// null, and a warning only when the verbose-dispatch preference is on.
		_access = new MapAccess(uin->{
			final DMMapModel map = _maps.get(uin);
			if(null == map && Rules.getInstance().getAbstractApp().accessPreferences().accessBoolean("enableVerboseDispatchLogging")) {
				lg.warn("no Map found for UIN: "+uin);
			}
			return map;
		}, repair);
	}
	
	
	GameModel peekGame(){
		return _gameDM;
	}
	
	
	public void pokeGame(final GameModel gameData){
		_gameDM = gameData;
	}

	
	Map<Long, DMMapModel> peekMaps(){
		return _maps;
	}
	
	
	/**
	 * An empty Optional from optMap makes get() throw, and that is turned into null.
	 */
	DMMapModel peekMap(){
		try{
			return (DMMapModel) _access.optMap(_mapUIN).get();
		} catch(NoSuchElementException nee){
			return null;
		}
	}
	
	
	MapAccess peekMapAccess(){
		return _access;
	}

	
	
	private void acquireHelper(final GameModel gameDM, final List<DMMapModel> maps, final String pcUsername, final ShadowRepair repair){
		class AcquireLogic extends SafeRunnable{
			@Override
			protected void safeRun() {
				ElapsedTime et = new ElapsedTime();
				try{
					_gameDM = gameDM;
				} catch(final Exception e){
					lg.error("Failed to clone GameModel", e);
				}
				lg.debug(et.formatElapsedMessage("Completed gameDM deep clone in: "));
				
				et = new ElapsedTime();
				// Maps that share a UIN replace earlier ones in the table.
				for(final DMMapModel map : maps){
					try{
						_maps.put(map.getUIN(), map);
					} catch(final Exception e){
						lg.error("Failed to clone DMMapModel: "+map, e);
					}
				}
				lg.debug(et.formatElapsedMessage("Completed map deep clone in: "));
			}
		}
		// The shadow loop below reads _maps as filled inside this runnable.
		SwingSafe.runSafeWait(new AcquireLogic());
		
		ElapsedTime et = new ElapsedTime();
		for(final DMMapModel map : _maps.values()){
			// Optional.of throws on null, so pcUsername must not be null here.
			_access.pokeShadows(map.getUIN(), ShadowCaster.computeTrivial(map, Optional.of(pcUsername), repair));
		}
		lg.debug(et.formatElapsedMessage("Computed trivial Shadows in: "));
	}

	
	
	static CreatureInPlay acquireCreature(final CreatureInPlay mob){
		final HandleOptional<CreatureInPlay> mobHandle = new HandleOptional<>();
		// The copy is made inside the runnable. If the handle is still empty afterwards, a
		// RuntimeException is thrown.
		SwingSafe.runSafeWait(()->mobHandle.pokeOpt(ObjectCommon.deepCloneUsingSerialization(mob)));
		if(!mobHandle.isPresent())
			throw new RuntimeException("Failed to clone: "+mob);
		return mobHandle.peekOpt();
	}



}
