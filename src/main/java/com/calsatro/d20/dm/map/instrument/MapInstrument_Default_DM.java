/*
 * Overrides the shared default instrument's hooks so that the game master's moves go straight out
 * over the DM channels, with every creature allowed to move. A press either pings the clicked
 * point or falls back to the default handling and records the light under the click. On a drop,
 * each creature passes through one FogOfWarActivityMonitor before being sent, and that monitor
 * prompts once, after the whole group.
 */
package com.calsatro.d20.dm.map.instrument;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.geometry.Light;
import com.calsatro.d20.common.map.animation.MapAnimation_Focus;
import com.calsatro.d20.common.map.instrument.MapInstrument_Default;
import com.calsatro.d20.common.transport.MakeMoveRequest;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.dm.map.DMMapView;
import com.calsatro.d20.dm.map.instrument.fow.FogOfWarActivityMonitor;
import com.calsatro.d20.dm.map.instrument.fow.LightMode;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * The game master's default map instrument. Moves are the game master's to make, so they take
 * effect at once and go out to the players: each drag step as a move transition, the drop as the
 * creatures themselves. After a drop, creatures entering fog-of-war regions are offered up for
 * revealing.
 */
public final class MapInstrument_Default_DM extends MapInstrument_Default<DMMapModel> {

	private final DM _dm;
	private final FogOfWarActivityMonitor _fowMonitor;

	public MapInstrument_Default_DM(DM dm, DMMapView mapView) {
		super(mapView);
		_dm = dm;
		_fowMonitor = new FogOfWarActivityMonitor(dm);
	}

	@Override
	protected void leftPressedLogic(MouseEvent me) {
		// With Ping on, a click pings the spot for everyone, as the map menu's Ping does.
		if (_dm.isPingMode()) {
			Point2D.Double at = new Point2D.Double();
			// The ping is placed in map coordinates, not pixels, and that map point is what goes
			// out over the channels.
			at.setLocation(accessMapView().resolveMapLocationFromPixelLocation(me.getPoint()));
			Color color = (Color) _dm.accessPreferences().accessObject("mapPingColor");
			// The return skips both the default press handling and the light lookup, so a press in
			// ping mode does nothing else.
			accessMapView().scheduleAnimation(new MapAnimation_Focus(at, color, MapAnimation_Focus.TYPE.CIRCLE), 1500);
			_dm.accessChannels().triggerMapPing(at, color);
			return;
		}
		super.leftPressedLogic(me);
		// Looked up after the default handling, from raw pixel coordinates; lightUnderClick is
		// inherited from the base.
		lightUnderClick = LightMode.findLight(me.getX(), me.getY(), (DMMapView) accessMapView());
	}

	@Override
	protected void commitTransition(List creatures) {
		List<MakeMoveRequest> requests = buildRequests(creatures);
		if (!requests.isEmpty())
			_dm.accessChannels().sendMoveTransition(requests, _dm.accessUsername());
	}

	@Override
	protected void commitLocation(List creatures) {
		for (Object creature : creatures)
			_dm.accessChannels().sendCreature((CreatureInPlay) creature);
	}

	/**
	 * Sends the moved creatures, checks them against the fog of war and, outside initiative, ends
	 * their moves.
	 */
	@Override
	protected void commitMove(List creatures) {
		DMMapModel map = accessMapView().accessMap();
		boolean prompt = false;
		for (Object o : creatures) {
			CreatureInPlay creature = (CreatureInPlay) o;
			try {
				// The |= keeps prompt true once any creature needs it; a failing check is only
				// logged, and the creature is still sent.
				prompt |= _fowMonitor.consider(creature, map);
			} catch (RuntimeException e) {
				LoggingManager.warn(MapInstrument_Default_DM.class, "Fog of war check failed for " + creature, e);
			}
			_dm.accessChannels().sendCreature(creature);
			// Outside initiative, movement is cleared after the creature is sent.
			if (!_dm.accessGame().isInInit())
				creature.setMovement(null);
		}
		_dm.accessGameNative().notifyPopulationChanged();
		accessMapView().makeBufferDirty();
		accessMapView().repaint();
		// Prompts at most once, after all creatures are sent and the view redrawn.
		if (prompt)
			_fowMonitor.prompt();
	}

	@Override
	protected void cancelMove(AbstractCreatureInPlay creature) {
		super.cancelMove(creature);
		_dm.accessChannels().sendCreature((CreatureInPlay) creature);
	}

	@Override
	protected boolean allowMove(AbstractCreatureInPlay creature) {
		return true;
	}

	/**
	 * The game master may move every creature, so a drop always commits.
	 */
	@Override
	protected void commitIfAnyCreatureActionable(List<AbstractCreatureInPlay> creatures) {
		commitMove(creatures);
	}

	/**
	 * One move request per creature, after tying the lights tethered to it onto it.
	 */
	private List<MakeMoveRequest> buildRequests(List creatures) {
		DMMapModel map = accessMapView().accessMap();
		List<MakeMoveRequest> requests = new ArrayList<>(creatures.size());
		for (Object o : creatures) {
			AbstractCreatureInPlay creature = (AbstractCreatureInPlay) o;
			Long uin = creature.getUIN();
			// Lights tethered to this creature's UIN are added only when absent, so repeated drag
			// steps add each light once.
			for (Light light : map.getLights())
				if (uin.equals(light.getTetheredUIN()) && !creature.getTethers().contains(light))
					creature.getTethers().add(light);
			Point at = creature.getLocation();
			requests.add(new MakeMoveRequest(uin, map.getUIN(), at, creature.getMovement()));
		}
		return requests;
	}
}
