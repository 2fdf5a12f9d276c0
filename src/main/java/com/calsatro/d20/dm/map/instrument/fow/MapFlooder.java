package com.calsatro.d20.dm.map.instrument.fow;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.geometry.Geometry;
import com.calsatro.d20.common.geometry.Polygon;
import com.calsatro.d20.dm.map.DMMapModel;
import com.sengent.common.control.exception.VerificationException;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.LinkedList;

import javax.swing.JCheckBox;

public class MapFlooder {

	private int _squareCount;

	private DMMapModel _map;

	public static JCheckBox buildFloodControl() {
		final JCheckBox checkEasyFoW = LAF.Check.common("Easy FoW");
		checkEasyFoW.setToolTipText("When selected the Map will be flooded with 1x1 Fog of War square Regions");
		return checkEasyFoW;
	}

	public void flood(final DMMapModel map) {
		this._map = map;
		this._squareCount = 0;

		final Dimension size = map.getSize();

		final Shape existingRegions = map.combinedFogOfWarRegions();
		final boolean noExisting = null == existingRegions;

		// The +1 keeps the size at least 1 for maps under 16 wide. For example, 1000 by 600 gives
		// 63, which makes 16 columns by 10 rows, and the last column runs past the edge.
		final int sizeSquare = Math.max(size.width, size.height) / 16 + 1;
        for (int y = 0; y < size.height; y += sizeSquare) {
            for (int x = 0; x < size.width; x += sizeSquare) {
				final Rectangle square = new Rectangle(x, y, sizeSquare, sizeSquare);

                // Only squares fully inside existing regions are skipped; a square with partial
                // overlap is still added.
                if (noExisting || !existingRegions.contains(square)) {
					final Polygon region = this.addSquare(new Point(x, y), "Flood", sizeSquare);
					region.setTranslationLock(true);
				}
			}
		}
		map.resetNegativeSpace();
	}

	@Deprecated
	public MapFlooder verify(final DMMapModel map) throws VerificationException {
		return this;
	}

	public static class StressLevel {
		public final int num;
		public final Color color;
		public final String status;

		private StressLevel(final int num, final Color color, final String status) {
			this.num = num;
			this.color = color;
			this.status = status;
		}
	}

	/**
	 * Under 256 polygons is Low, 256 to 1023 is Medium, and 1024 or more is High.
	 */
	public static StressLevel resolveStressLevel(final DMMapModel map) {
		final int num = map.getFOWPolygons().size();
		if(num < 256)

			return new StressLevel(num, Color.GREEN, "Low");
		else if(num < 1024)
			return new StressLevel(num, Color.YELLOW, "Medium");
		else
			return new StressLevel(num, Color.RED, "High");
	}

	/**
	 * Appends the square straight to the map's live FOW list and names it by corner and running
	 * count.
	 */
	private Polygon addSquare(final Point at, final String group, final int numSquares) {
		final Polygon square = Geometry.createSquare(at.x, at.y, numSquares, _map);
		square.calcBounds();
		square.centerAnchor();
		square.setAutoGen(true);
		square.setName("[" + at.x + ", " + at.y + "] " + this._squareCount);
		square.setGroup(group);
		this._squareCount++;

		final LinkedList<Polygon> polygons = this._map.getFOWPolygons();

		polygons.addLast(square);
		return square;
	}
}
