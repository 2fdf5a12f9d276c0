/*
 * Builds a map with every kind of overlay it saves, runs it through XML.toXML and XML.fromXML, and
 * checks each overlay on the copy. The same test reattaches the shared game's creatures to the
 * copy and checks that a tethered light follows its creature. A second test shrinks a map with
 * MapResizer and checks that floor values, markers and regions all shift together. Both tests use
 * the single DM from TestJudge, so the game is reset before and after use.
 */
package com.calsatro.d20.dm.map;

import static org.junit.jupiter.api.Assertions.*;

import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.geometry.Light;
import com.calsatro.d20.common.geometry.Polygon;
import com.calsatro.d20.common.map.MapMarker;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.common.util.XML;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.TestJudge;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.dm.game.GameModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.junit.jupiter.api.Test;

/** A map's fog of war, walls, doors, lights, templates and markers, saved as the map library writes it and opened again. */
class MapSaveTest {

	@Test
	void regionsWallsLightsTemplatesAndMarkersComeBackAndFollowTheirCreature() throws Exception {
		DM dm = TestJudge.get();
		GameModel game = dm.accessGameNative();
		// The game comes from the one DM every test shares, so creatures left by other tests are
		// cleared first, and cleared again at the end.
		game.reset();
		DMMapModel map = new DMMapModel("Keep", "Mine", new Dimension(20, 20));
		CreatureInPlay goblin = game.addCreature(new CreatureTemplate("Goblin", (short) 0, (byte) 0), map, new Point(4, 4), null, false);

		Polygon fog = new Polygon();
		fog.addKnot(1, 1, map);
		fog.addKnot(5, 1, map);
		fog.addKnot(5, 5, map);
		// Closed, then hidden. The copy must keep both the closed flag and the hidden state.
		fog.close();
		fog.setVisible(false);
		Polygon door = new Polygon();
		door.setType(Polygon.Types.DOOR);
		door.addKnot(8, 2, map);
		door.addKnot(8, 9, map);
		door.applyOpen(map);
		map.getFOWPolygons().add(fog);
		map.getFOWPolygons().add(door);
		Light light = new Light();
		light.setGradient(20, 70, new Color[] { Color.RED, Color.GREEN, Color.BLUE });
		// The light records the goblin's UIN and sits in the goblin's tethers. The reloaded light
		// can only follow the goblin after restoreCreatures below links it back.
		light.setTetheredUIN(goblin.getUIN());
		goblin.getTethers().add(light);
		map.getLights().add(light);
		MapTemplate burst = new MapTemplate();
		burst.toggleCell(new Point2D.Double(2, 2));
		map.getTemplates().add(burst);
		MapMarker chest = new MapMarker();
		chest.setName("Chest");
		map.addMarker(chest, true);

		// A full round trip through the XML form: every assertion after this reads the copy, never
		// the original.
		DMMapModel back = (DMMapModel) XML.fromXML(XML.toXML(map));
		Polygon fogBack = back.getFOWPolygons().get(0), doorBack = back.getFOWPolygons().get(1);
		// Point (4,2) lies under the diagonal from (1,1) to (5,5), on the same side as (5,1), so
		// it is inside the triangle.
		assertTrue(fogBack.isClosed() && !fogBack.isVisible() && fogBack.isPointInPolygon(4, 2));
		assertEquals(Polygon.Types.DOOR, doorBack.getType());
		// assertSame, not assertEquals: after loading, the first knot and the start of the first
		// segment must be one object, so moving a knot also moves its segment.
		assertSame(doorBack.getKnots().getFirst(), doorBack.getSegments().getFirst().getSegStart());
		Light lightBack = back.getLights().get(0);
		// The reloaded light must equal the original, and its gradient must keep all three colours
		// in order.
		assertEquals(light, lightBack);
		assertEquals(Color.BLUE, lightBack.getGradientColors()[2]);
		assertTrue(back.getTemplates().get(0).isCellCovered(new Point2D.Double(2.5, 2.5)));
		assertEquals("Chest", back.accessMarkers().get(0).getName());

		// The goblin from the live game is bound to the reloaded map, so the tether reaches
		// lightBack.
		back.restoreCreatures(game.getAllCreatures());
		goblin.translate(new Point(3, 0));
		// Worked example: the goblin stood at (4,4) and moved by (3,0) to (7,4), and the reloaded
		// light's position now reads (7,4) too.
		assertEquals(new Point2D.Double(7, 4), lightBack.getPosition());
		game.reset();
	}

	@Test
	void shrinkingTowardsTheSouthEastMovesFloorMarkersAndRegionsUpAndLeft() throws Exception {
		TestJudge.get();
		DMMapModel map = new DMMapModel("Keep", "Mine", new Dimension(4, 4));
		// A floor value at [3][2] that the resize must carry to [2][1].
		map.peekFloor()[3][2] = 5;
		MapMarker chest = new MapMarker();
		chest.setX(2.5f);
		chest.setY(3.5f);
		map.addMarker(chest, true);
		Polygon room = new Polygon();
		room.addKnot(1, 1, map);
		room.addKnot(3, 1, map);
		room.addKnot(3, 3, map);
		room.close();
		map.getFOWPolygons().add(room);

		// Going from 4 by 4 to 3 by 3 in SE mode moves everything by minus one cell on each axis.
		// The room's bounds go from (1,1)-(3,3) to (0,0) with size 2. The floor value moves from
		// [3][2] to [2][1]. The marker moves from (2.5,3.5) to (1.5,2.5).
		MapResizer.resize(map, new Dimension(3, 3), MapResizer.Mode.SE, 1);
		assertEquals(new Rectangle2D.Double(0, 0, 2, 2), room.getBoundsTransformed());
		assertEquals(5, map.peekFloor()[2][1]);
		assertEquals(1.5f, map.accessMarkers().get(0).getX());
		assertEquals(2.5f, map.accessMarkers().get(0).getY());
	}
}
