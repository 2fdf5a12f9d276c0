/*
 * Background task that sends the DM's current map focus and zoom to the players, either to all of
 * them or to a given set of channel boxes. Each constructor passes a "Synchronizing..." label and
 * the DM's blocker view to the BlockerControl base, then starts the thread immediately.
 */
package com.calsatro.d20.dm.menu.map;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.GenericMapViewState;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.transport.channel.ChannelBox;
import com.calsatro.d20.laf.BlockerControl;

public class SynchronizePlayerMapFocusTask extends BlockerControl{
	
	private final DM _dm;
	
	private final ChannelBox[] _boxen;
	
	public SynchronizePlayerMapFocusTask(DM dm) {
		super( "RecenterPlayersTask", "Synchronizing...", dm.accessAppBlockerView(), false);
		_dm = dm;
		// A null boxen makes work refocus every player.
		_boxen = null;
		
		// The thread starts from the constructor, so both fields must be assigned before this
		// call.
		startThread();
	}
	
	public SynchronizePlayerMapFocusTask(ChannelBox[] boxen, DM dm) {
		super( "RecenterPlayersTask", "Synchronizing...", dm.accessAppBlockerView(), false);
		_dm = dm;
		_boxen = boxen;
		
		startThread();
	}

	protected void work(){
		GenericMapView mapView = _dm.accessMapView();
		// With no map open, the task only logs a warning and no player is refocused.
		if( mapView.hasMap() == false ){
			LoggingManager.warn( SynchronizePlayerMapFocusTask.class, "Map unexpectedly not open" );
			return;
		}
		
		// Focus, zoom and the map's UIN are all read from the DM's view, so players are moved to
		// the DM's current position and zoom on this map.
		GenericMapViewState state = mapView.accessState();
		
		// without specific boxes, all players are refocused
		if( _boxen == null )
			_dm.accessChannels().refocusMap( state.getFocus(), state.getZoom(), mapView.accessMap().getUIN().longValue());
		else
			_dm.accessChannels().refocusMap( _boxen, state.getFocus(), state.getZoom(), mapView.accessMap().getUIN().longValue());
	}
}
