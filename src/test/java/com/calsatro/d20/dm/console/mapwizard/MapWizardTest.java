package com.calsatro.d20.dm.console.mapwizard;

import static org.junit.jupiter.api.Assertions.*;

import com.calsatro.d20.common.geometry.Knot;
import com.calsatro.d20.common.geometry.Polygon;
import com.evrenix.util.JSONManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The map wizard builds each traced shape as a closed region or an open wall by its own first and last knots. */
class MapWizardTest {
	@TempDir
	File dir;

	static LinkedList<Knot> knots(double... xy) {
		LinkedList<Knot> knots = new LinkedList<>();
		for (int i = 0; i < xy.length; i += 2)
			knots.add(new Knot(xy[i], xy[i + 1]));
		return knots;
	}

	@Test
	void anOpenWallAfterAClosedShapeStaysOpen() {
		MapWizardDefinition def = new MapWizardDefinition();
		def.accessShapes().put("Region 0", knots(1, 1, 4, 1, 4, 4, 1, 4, 1, 1));
		def.accessShapes().put("Region 1", knots(6, 1, 6, 5, 9, 5));
		LinkedList<Polygon> regions = def.buildMap().getFOWPolygons(); // the last shape first
		assertTrue(regions.get(1).isPointInPolygon(2, 2));
		assertFalse(regions.get(0).isPointInPolygon(7, 4)); // no corner cut across from (6,1) to (9,5)
	}

	@Test
	void aDoorIsClosedWhenAnyWallIsWhateverTheWallsOrder() {
		MapWizardDefinition def = new MapWizardDefinition();
		def.accessShapes().put("Region 0", knots(1, 1, 4, 1, 4, 4, 1, 4, 1, 1));
		def.accessShapes().put("Region 1", knots(6, 1, 6, 5, 9, 5)); // the open wall last
		def.accessDoors().put("Region 0", knots(10, 2.1, 12, 2.1, 12, 1.9, 10, 1.9)); // a thin rectangle, as a .dd2vtt portal comes in
		assertTrue(def.buildMap().getFOWPolygons().getLast().isPointInPolygon(11, 2)); // clickable in its middle
	}

	@Test
	void aVttFileCutShortIsReportedToTheImportThatReadsIt() throws Exception {
		File cut = new File(dir, "cave.dd2vtt");
		Files.writeString(cut.toPath(), "{\"format\": 0.2, \"resolution\": ");
		assertThrows(IOException.class, () -> new JSONManager().initFile(cut));
	}
}
