/*
 * Drives the judge's map view with synthetic Swing events on one 30 by 30 map that is opened once
 * and shared by every test. Static helpers convert map coordinates, in cells, to view pixels and
 * dispatch presses, drags, releases and keystrokes on the event thread, so each test reads as
 * clicks in cell units. Before each test the map's fog regions, lights and templates are cleared
 * and zoom and focus are reset, so pixel positions map the same way every time. Tests that add
 * creatures, applied effects or another open map undo them themselves. Other tests cover menus,
 * the template console, features that place templates, flood fill and broadcast.
 */
package com.calsatro.d20.dm.map;

import static org.junit.jupiter.api.Assertions.*;
import static com.calsatro.d20.dm.TestJudge.find;

import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.console.Console_MapTemplate;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.geometry.Knot;
import com.calsatro.d20.common.geometry.Light;
import com.calsatro.d20.common.geometry.Polygon;
import com.calsatro.d20.common.map.ShadowRender;
import com.calsatro.d20.common.map.instrument.MapInstrument_Abstract;
import com.calsatro.d20.common.map.template.MapInstrument_Template;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.common.map.template.TemplateMode_Abstract;
import com.calsatro.d20.common.map.template.TemplateMode_Box;
import com.calsatro.d20.common.map.template.TemplateMode_Burst;
import com.calsatro.d20.common.map.template.TemplateMode_Cone;
import com.calsatro.d20.common.map.template.TemplateMode_Line;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.console.mapeditor.fow.HalfPolygonTemplate;
import com.calsatro.d20.dm.TestJudge;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.dm.game.GameModel;
import com.calsatro.d20.dm.map.instrument.fow.MapInstrument_FogOfWar;
import com.calsatro.d20.dm.map.instrument.fow.ModeBase;
import com.calsatro.d20.dm.map.menu.submenu.MapMenu_PlaceTemplate;
import com.calsatro.d20.dm.map.menu.submenu.instrument.SubMenu_Light;
import com.ralvavia.temp_extraction.feature.library.ui.decision.DecisionVC_ParentApplyFeature;
import com.ralvavia.temp_extraction.feature.library.ui.decision.DecisionVC_UseFeature;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehaviorInProgress;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureEffect;
import com.ralvavia.temp_extraction.plugin.feature.model.effect.AppliedFeatureBehavior;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.TriggerDelayType;
import com.ralvavia.temp_extraction.plugin.feature.model.usage.MapTemplateDataHolder;
import com.ralvavia.temp_extraction.plugin.feature.service.FeatureMapTemplateCalculator;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The judge's map view and its instruments, driven by mouse events on an open map as the
 * mouse drives them: regions drawn, picked and transformed in the fog-of-war tool, shown and hidden,
 * the shadow a wall casts, the cells templates cover, and zooming.
 */
class MapViewTest {
	/**
	 * These are shared by every test and set once in openMap. Anything a test leaves on the map is
	 * seen by the tests that follow.
	 */
	static DM dm;
	static DMMapView view;
	static DMMapModel map;
	static MapInstrument_FogOfWar fow;

	@BeforeAll
	static void openMap() throws Exception {
		dm = TestJudge.get();
		map = new DMMapModel("Hall", "Tests", new Dimension(30, 30));
		SwingUtilities.invokeAndWait(() -> dm.accessMaps().openMap(map, null));
		// The view and the fog instrument are read only after openMap has run on the event thread,
		// so both belong to the map just opened.
		view = dm.accessMapViewNative();
		fow = dm.peekFowInstrument();
	}

	@AfterAll
	static void closeMap() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// The current instrument is dismissed before the maps are reset, so none is left
			// active on the view afterwards.
			dm.accessMapConsoleView().dismissCurrentInstrument(dm.accessMapConsoleView().accessCurrentInstrument());
			dm.accessMaps().reset();
		});
	}

	@BeforeEach
	void emptyMapAt32PixelsACell() throws Exception {
		// Points the Rules singleton at this judge before each test; later lookups through
		// Rules.getInstance(), such as the duration value, go through it.
		Rules.getInstance().setAbstractApp(dm);
		SwingUtilities.invokeAndWait(() -> {
			map.getFOWPolygons().clear();
			map.getLights().clear();
			map.getTemplates().clear();
			fow.clearSelection();
			// Zoom 11 and focus (10,10) fix how map points become view pixels, which every mouse
			// helper depends on. rebuildCellsVisible is called last, after both are set.
			view.accessState().setZoom(11);
			view.accessState().setFocus(new Point(10, 10));
			view.rebuildCellsVisible();
		});
	}

	/** Sends the view a mouse event at the map point, as the mouse gives it. */
	static void mouse(int id, int button, double x, double y) throws Exception {
		// The map point is converted to view pixels and rounded, so a point such as 2.1 lands on a
		// pixel just inside the cell. The down mask is set only while a button is held, during a
		// press or a drag, and the button field only on a press or a release. For example, BUTTON3
		// pressed gives BUTTON3_DOWN_MASK with button 3, while a move gives mask 0 and NOBUTTON.
		// Any button other than BUTTON1 gets the BUTTON3 mask.
		SwingUtilities.invokeAndWait(() -> {
			Point2D.Double at = view.mapFromWorldToView(new Point2D.Double(x, y));
			boolean held = id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_DRAGGED;
			int mask = !held ? 0 : button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
			boolean buttonChanges = id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_RELEASED;
			view.dispatchEvent(new MouseEvent(view, id, System.currentTimeMillis(), mask, (int) Math.round(at.x), (int) Math.round(at.y), 1, false,
					buttonChanges ? button : MouseEvent.NOBUTTON));
		});
	}

	/**
	 * Sends a press and then a release at the same point; no MOUSE_CLICKED event is sent.
	 */
	static void click(int button, double x, double y) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, button, x, y);
		mouse(MouseEvent.MOUSE_RELEASED, button, x, y);
	}

	/**
	 * Sends a single drag event between the press and the release, so the instrument sees one jump
	 * from start to end.
	 */
	static void drag(double fromX, double fromY, double toX, double toY) throws Exception {
		mouse(MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, fromX, fromY);
		mouse(MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON1, toX, toY);
		mouse(MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, toX, toY);
	}

	/**
	 * The key goes straight to the fog instrument's interceptKeystroke, not through the view, and
	 * the helper fails unless that call returns true. For letters such as VK_S the key code equals
	 * the uppercase character, so the cast gives 'S'.
	 */
	static void key(int code) throws Exception {
		SwingUtilities.invokeAndWait(() -> assertTrue(fow.interceptKeystroke(new KeyEvent(view, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, (char) code))));
	}

	/**
	 * Makes the fog instrument current and then switches it to the mode that the given getter
	 * returns from it.
	 */
	static void fowMode(Function<MapInstrument_FogOfWar, ModeBase> mode) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			fow.assignSelf();
			fow.setMode(mode.apply(fow));
		});
	}

	/** Draws a region in the fog-of-war draw mode: a closed outline through three or more corners, a wall along two. */
	static Polygon draw(double... corners) throws Exception {
		fowMode(MapInstrument_FogOfWar::getDrawMode);
		for (int i = 0; i < corners.length; i += 2)
			click(MouseEvent.BUTTON1, corners[i], corners[i + 1]);
		// Six or more coordinates mean three or more corners, so the first corner is clicked
		// again. Exactly two corners end with a right click on the second, which leaves a
		// two-corner wall.
		if (corners.length > 4)
			click(MouseEvent.BUTTON1, corners[0], corners[1]); // back on the first corner closes it
		else
			click(MouseEvent.BUTTON3, corners[2], corners[3]);
		// The region just drawn is read from the front of the list. The test that draws two
		// regions relies on this returning the second one.
		return map.getFOWPolygons().getFirst();
	}

	/**
	 * Passes the knot's local coordinates through the polygon's transform, so assertions see where
	 * a corner lies on the map after moves, scaling and turns.
	 */
	static Point2D.Double world(Polygon polygon, int knot) {
		return polygon.localToWorldSpace(polygon.getKnots().get(knot).X(), polygon.getKnots().get(knot).Y());
	}

	/**
	 * Points are compared within a tenth of a cell, and the actual point is shown on failure.
	 */
	static void assertAt(double x, double y, Point2D.Double at) {
		assertEquals(x, at.x, 0.1, at.toString());
		assertEquals(y, at.y, 0.1, at.toString());
	}

	@Test
	void regionPickedByItsOutlineMovedScaledAndRotatedInManipulateMode() throws Exception {
		Polygon wall = draw(2, 3, 2, 8), room = draw(4, 4, 8, 4, 8, 6, 4, 6); // the room 4 by 2, anchored at its middle
		assertTrue(room.isClosed() && room.isMask());
		fowMode(MapInstrument_FogOfWar::getManipulateMode);
		click(MouseEvent.BUTTON1, 2.1, 5); // a wall has no inside: picked within a few pixels of its line
		assertSame(wall, fow.accessSelection().getFirst());
		click(MouseEvent.BUTTON1, 3, 5); // between them: nothing picked
		assertTrue(fow.accessSelection().isNoneSelected());

		drag(5, 5, 8.2, 6.1); // picked inside and moved by whole cells
		assertSame(room, fow.accessSelection().getFirst());
		// The drag of (3.2,1.1) moves the room by whole cells, (3,1), from 4..8 by 4..6 to 7..11
		// by 5..7. That puts (10.5,6.5) inside the room and (5,5) outside it.
		assertAt(7, 5, room.getTranslation());
		assertTrue(room.isPointInPolygon(10.5, 6.5));
		assertFalse(room.isPointInPolygon(5, 5));

		key(KeyEvent.VK_S); // scaled about the anchor (9,6) by the drag's distance from it
		drag(10, 6, 11, 6);
		// Measured from the anchor (9,6), the drag runs from distance 1 to distance 2, a factor of
		// 2. Corner 0 moves from (7,5) to (9-2*2, 6-1*2) = (5,4), and corner 2 from (11,7) to
		// (13,8).
		assertAt(5, 4, world(room, 0));
		assertAt(13, 8, world(room, 2));
		// After the scale drag the instrument is still in manipulate mode, not left in a scale
		// mode.
		assertSame(fow.getManipulateMode(), fow.peekMode());

		key(KeyEvent.VK_R); // turned a quarter about the anchor, the pressed side following the mouse
		drag(12, 6, 9, 8);
		// The drag runs from east of the anchor, (3,0), to south of it, (0,2), which is a quarter
		// turn. Corner 0 at offset (-4,-2) becomes (2,-4), which is (11,2), and corner 2 at (4,2)
		// becomes (-2,4), which is (7,10). The length changes from 3 to 2, but the 8 by 4 box only
		// swaps to 4 by 8, so a turn does not scale.
		assertAt(11, 2, world(room, 0));
		assertAt(7, 10, world(room, 2));
		Rectangle2D bounds = room.getBoundsTransformed();
		assertEquals(4, bounds.getWidth(), 0.1);
		assertEquals(8, bounds.getHeight(), 0.1);

		// Moving corner 0 to (12,1) leaves corner 2 at (7,10). The outline now reaches the point
		// (11.8,1.5), which was outside it before.
		drag(11, 2, 12, 1); // a corner under the mouse is dragged alone
		assertAt(12, 1, world(room, 0));
		assertAt(7, 10, world(room, 2));
		assertTrue(room.isPointInPolygon(11.8, 1.5));
	}

	@Test
	void regionUnderTheClickShownAndHiddenAgainInVisibilityMode() throws Exception {
		Polygon cellar = draw(12, 12, 15, 12, 15, 15, 12, 15), attic = draw(20, 20, 22, 20, 22, 22);
		assertTrue(cellar.isVisible() && attic.isVisible()); // fogged when drawn
		fowMode(MapInstrument_FogOfWar::getVisibilityMode);
		click(MouseEvent.BUTTON1, 3, 3); // inside the cellar's outline were it left at the map's corner
		assertTrue(cellar.isVisible());
		// Each click inside the cellar toggles it: the first one clears it and the second one fogs
		// it again. The attic, away from the click, keeps its state.
		click(MouseEvent.BUTTON1, 13.5, 13.5);
		assertFalse(cellar.isVisible());
		assertTrue(attic.isVisible());
		click(MouseEvent.BUTTON1, 13.5, 13.5);
		assertTrue(cellar.isVisible());
	}

	@Test
	void wallShadowsTheCellsBehindItFromTheLight() throws Exception {
		// The wall runs along x = 6 from y = 8 to y = 13, three cells east of the torch placed
		// below.
		Polygon wall = draw(6, 8, 6, 13);
		assertTrue(wall.isWall() && wall.isShadow());
		Light torch = new Light(); // as the Place Light menu puts one on the map
		torch.setRadius(8);
		torch.setPosition(new Point2D.Double(3.5, 10.5));
		map.getLights().add(torch);
		torch.setVisible(true);
		// The one-element array lets the lambda on the event thread hand the lit area back to the
		// test thread.
		Area[] lit = new Area[1];
		SwingUtilities.invokeAndWait(() -> {
			BufferedImage image = new BufferedImage(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), BufferedImage.TYPE_INT_ARGB);
			// drawFOW computes the view's shadow state, which peekVisibleArea then reads. The
			// image is only a drawing target. It is kept at least 1 by 1 because BufferedImage
			// rejects a zero size, which a view without a size would give.
			ShadowRender.drawFOW(dm, image.createGraphics(), view.peekShadows(), map.getFOWPolygons(), map.getLights(), view, p -> null, p -> null, false, false);
			lit[0] = view.peekShadows().peekVisibleArea(torch);
		});
		// The lit area is in view pixels, so each map point is converted before the containment
		// check.
		Function<Point2D.Double, Boolean> isLit = at -> lit[0].contains(view.mapFromWorldToView(at));
		assertTrue(isLit.apply(new Point2D.Double(4.5, 10.5)));
		assertTrue(isLit.apply(new Point2D.Double(5.5, 5.5))); // to the side of the wall
		// From (3.5,10.5), the ray to (9.5,10.5) crosses x = 6 at y = 10.5, and the ray to
		// (9.5,8.5) crosses it at y ≈ 9.67. Both fall within the wall's 8..13 span, so both points
		// are shadowed.
		assertFalse(isLit.apply(new Point2D.Double(9.5, 10.5))); // behind it
		assertFalse(isLit.apply(new Point2D.Double(9.5, 8.5)));
		// This ray crosses x = 6 at y = 14.25, past the wall's end at 13, and the point is about
		// 7.2 from the torch, inside the radius of 8. The point 9 cells below the torch is beyond
		// that radius.
		assertTrue(isLit.apply(new Point2D.Double(7.5, 16.5))); // past its end
		assertFalse(isLit.apply(new Point2D.Double(3.5, 19.5))); // out of reach
	}

	/**
	 * Turns the covered cells into sorted "x,y" strings, with coordinates truncated by the int
	 * cast, so order does not matter when sets are compared.
	 */
	static Set<String> cells(MapTemplate template) {
		Set<String> cells = new TreeSet<>();
		for (Point2D c : template.accessCells())
			cells.add((int) c.getX() + "," + (int) c.getY());
		return cells;
	}

	static Set<String> cells(String... cells) {
		return new TreeSet<>(Set.of(cells));
	}

	/** Places a template as the template tools do: the mouse moved to each point and clicked there. */
	static MapTemplate place(int mode, Point vector, BiFunction<MapInstrument_Template, MapTemplate, TemplateMode_Abstract> tool, double... points) throws Exception {
		// Each call builds a new template and a new template instrument. The mode is assigned on
		// the event thread before any mouse input, and the final assertion requires this same
		// template object to be on the map.
		MapTemplate template = new MapTemplate();
		template.setMode(mode);
		template.setVector(vector);
		template.setWidth(1);
		MapInstrument_Template instrument = new MapInstrument_Template(dm, dm.getTemplateCommands());
		SwingUtilities.invokeAndWait(() -> instrument.assignMode(tool.apply(instrument, template)));
		moveDrawAndClick(instrument, points);
		assertTrue(map.getTemplates().contains(template));
		return template;
	}

	/**
	 * For each point, the mouse is moved there and the instrument is drawn once on a scratch 8 by
	 * 8 image before the click. Any state the instrument sets while drawing is therefore in place
	 * when the click arrives.
	 */
	static void moveDrawAndClick(MapInstrument_Abstract instrument, double... points) throws Exception {
		for (int i = 0; i < points.length; i += 2) {
			mouse(MouseEvent.MOUSE_MOVED, MouseEvent.NOBUTTON, points[i], points[i + 1]);
			SwingUtilities.invokeAndWait(() -> instrument.draw(new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB).createGraphics(), view));
			click(MouseEvent.BUTTON1, points[i], points[i + 1]);
		}
	}

	@Test
	void templatesCoverTheirCellsAndArePlacedOnTheMap() throws Exception {
		// The burst with vector (2,0) snaps to corner (10,10) and covers 12 cells in rows 8 to 11,
		// with 2, 4, 4 and 2 cells per row.
		MapTemplate burst = place(MapTemplate.Modes.BURST, new Point(2, 0), TemplateMode_Burst::new, 10.2, 9.9); // on the nearest corner
		assertEquals(cells("9,8", "10,8", "8,9", "9,9", "10,9", "11,9", "8,10", "9,10", "10,10", "11,10", "9,11", "10,11"), cells(burst));
		// The box with vector (3,2) starts at cell (4,6), under the mouse, and spans x 4..6 and y
		// 6..7.
		MapTemplate box = place(MapTemplate.Modes.BOX, new Point(3, 2), TemplateMode_Box::new, 4.7, 6.2); // from the cell under the mouse
		assertEquals(cells("4,6", "5,6", "6,6", "4,7", "5,7", "6,7"), cells(box));
		// The cone with vector (3,0) starts from cell (5,5) and is aimed at (9,5). It covers x
		// 6..8, widening to rows 4 and 6 from x = 7.
		MapTemplate cone = place(MapTemplate.Modes.CONE, new Point(3, 0), TemplateMode_Cone::new, 5, 5, 9, 5);
		assertEquals(cells("6,5", "7,5", "8,5", "7,4", "8,4", "7,6", "8,6"), cells(cone)); // 15 feet east, from the cell the mouse was on
		MapTemplate within = place(MapTemplate.Modes.CONE, new Point(4, 0), TemplateMode_Cone::new, 5.3, 22.2, 9.3, 22.2); // mouse inside a cell
		// With the mouse off the cell corners, every covered cell must still have whole-number
		// coordinates.
		assertTrue(within.accessCells().stream().allMatch(c -> c.getX() == Math.rint(c.getX()) && c.getY() == Math.rint(c.getY())), within.accessCells().toString());
		MapTemplate line = place(MapTemplate.Modes.LINE, new Point(6, 0), TemplateMode_Line::new, 5, 15, 9, 15);
		// The line with vector (6,0) covers six cells, x 6 to 11, all on row 15.
		assertEquals(cells("6,15", "7,15", "8,15", "9,15", "10,15", "11,15"), cells(line));
		// (8.5,9.5) is in cell (8,9), which the burst covers, and (8.5,8.5) is in cell (8,8),
		// which it does not.
		assertTrue(burst.isCellCovered(new Point2D.Double(8.5, 9.5)) && !burst.isCellCovered(new Point2D.Double(8.5, 8.5)));
	}

	/** The Map Template console lists the templates of the map shown: none once a map without any is opened. */
	@Test
	void templateConsoleFollowsTheMapShown() throws Exception {
		Console_MapTemplate console = dm.accessMenu().accessTools("Game Tools").accessConsole(Console_MapTemplate.class);
		if (!console.isViewValid())
			SwingUtilities.invokeAndWait(console::buildView); // as the Game Tools gump shows it
		// The burst placed on the shared map must appear in the console as a TemplateView.
		place(MapTemplate.Modes.BURST, new Point(2, 0), TemplateMode_Burst::new, 10, 10);
		assertNotNull(find(console.getView(), c -> c.getClass().getSimpleName().equals("TemplateView")));
		try {
			// Opening a new map that has no templates must empty the console.
			SwingUtilities.invokeAndWait(() -> dm.accessMaps().openMap(new DMMapModel("Cellar", "Tests", new Dimension(10, 10)), null));
			assertNull(find(console.getView(), c -> c.getClass().getSimpleName().equals("TemplateView")));
		} finally {
			// The shared map is brought back even on failure, because the other tests work on it.
			SwingUtilities.invokeAndWait(() -> dm.accessMaps().demandMap(map));
		}
	}

	@Test
	void lineFromTheMapMenuIsOneSquareWide() throws Exception {
		// The menu is built at the view pixel of map point (5,15). Its line submenu is looked up
		// by the LINE mode value used as the component index.
		Point2D.Double at = view.mapFromWorldToView(new Point2D.Double(5, 15)); // right-clicked there
		JMenu lines = (JMenu) new MapMenu_PlaceTemplate(dm, new Point((int) at.x, (int) at.y)).getMenu().getMenuComponent(MapTemplate.Modes.LINE);
		SwingUtilities.invokeAndWait(((JMenuItem) lines.getMenuComponent(5))::doClick); // 30 feet
		moveDrawAndClick(dm.accessMapConsoleView().accessCurrentInstrument(), 5, 15, 9, 15);
		// The expected cells match the line placed directly with vector (6,0) and width 1.
		assertEquals(cells("6,15", "7,15", "8,15", "9,15", "10,15", "11,15"), cells(map.getTemplates().get(0)));
	}

	@Test
	void templateFeaturePlacesItsBurstAndTargetsTheCreaturesUnderIt() throws Exception {
		GameModel game = dm.accessGameNative();
		// The kobold at (9,9) and the goblin at (10,9) are on cells the burst at (10,10) covers,
		// and the mage at (2,2) is not.
		CreatureInPlay mage = game.addCreature(new CreatureTemplate("Mage", (short) 0, (byte) 0), map, new Point(2, 2), null, false);
		CreatureInPlay kobold = game.addCreature(new CreatureTemplate("Kobold", (short) 0, (byte) 0), map, new Point(9, 9), null, false);
		CreatureInPlay goblin = game.addCreature(new CreatureTemplate("Goblin", (short) 0, (byte) 0), map, new Point(10, 9), null, false);
		FeatureBehavior blast = dm.accessFeatureBehaviorLibrary().buildDefaultBehavior("Feature");
		MapTemplate burst = new MapTemplate(); // Burst 10', as the feature editor's Map Template node reads it
		burst.setVector(new Point(2, 0));
		blast.getFeatureUsage().setTemplateDataHolder(new MapTemplateDataHolder());
		blast.getFeatureUsage().getTemplateDataHolder().addTemplate(burst, 1);
		DecisionVC_UseFeature use = new DecisionVC_UseFeature(dm, dm.accessFeatureBehaviorManager().buildInProgress(mage, blast, null, null));
		// The label gets its preferred size so the press at (2,2) falls inside its bounds when the
		// events are dispatched to it.
		Runnable openTargets = () -> {
			Component row = find(use.accessView(), c -> c instanceof JLabel && "click to edit targets".equals(((JLabel) c).getText()));
			row.setSize(row.getPreferredSize());
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
				row.dispatchEvent(new MouseEvent(row, id, 0, 0, 2, 2, 1, false, MouseEvent.BUTTON1));
		};
		// Finds a button in the decision view by its exact text and clicks it.
		Function<String, Runnable> press = text -> () -> ((AbstractButton) find(use.accessView(), c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))).doClick();

		SwingUtilities.invokeAndWait(openTargets);
		moveDrawAndClick(dm.accessMapConsoleView().accessCurrentInstrument(), 10, 10); // the burst placed, then the selection cancelled
		SwingUtilities.invokeAndWait(press.apply("Cancel"));
		// Cancel must remove the placed burst from the map and from the use, and must leave the
		// template instrument.
		assertTrue(map.getTemplates().isEmpty());
		assertTrue(use.getInProgress().getTemplates().isEmpty());
		assertFalse(dm.accessMapConsoleView().accessCurrentInstrument() instanceof MapInstrument_Template);

		SwingUtilities.invokeAndWait(openTargets);
		moveDrawAndClick(dm.accessMapConsoleView().accessCurrentInstrument(), 10, 10);
		SwingUtilities.invokeAndWait(press.apply("OK"));
		// OK must target exactly the two creatures under the burst, and the use's templates must
		// match the map's.
		assertEquals(Set.of(kobold, goblin), Set.copyOf(use.accessTargets()));
		assertEquals(map.getTemplates(), use.getInProgress().getTemplates());
		assertEquals(12, map.getTemplates().get(0).accessCells().size());
		assertFalse(dm.accessMapConsoleView().accessCurrentInstrument() instanceof MapInstrument_Template);
		// discard on the Apply decision must take the use's burst off the map.
		SwingUtilities.invokeAndWait(new DecisionVC_ParentApplyFeature(dm, use.getInProgress(), FeatureEffectTrigger.None, true, TriggerDelayType.NONE)::discard);
		assertTrue(map.getTemplates().isEmpty()); // the use turned down at Apply: its burst goes
		dm.getTemplateCommands().createTemplate(use.getInProgress().getTemplates().get(0)); // placed again
		blast.getFeatureUsage().setDurationMode((String) Rules.getInstance().getFieldValue("Rules.Duration.INSTANT"));
		// calculate runs before executeFeature, the same order inForce uses.
		dm.accessFeatureBehaviorManager().calculate(use.getInProgress(), FeatureEffectTrigger.None, true, false);
		dm.accessFeatureBehaviorManager().executeFeature(use.getInProgress(), FeatureEffectTrigger.None, true, TriggerDelayType.NONE);
		assertTrue(map.getTemplates().isEmpty()); // the instant use has ended, and its burst with it
		// The creatures are removed from both the map and the game, so none of them remain for
		// later tests.
		for (CreatureInPlay c : new CreatureInPlay[] { mage, kobold, goblin }) {
			map.removeCreature(c);
			game.removeCreature(c, true);
		}
	}

	/** A feature in force for rounds on the placed burst, with an effect for who stays in it. */
	static AppliedFeatureBehavior inForce(CreatureInPlay caster, MapTemplate burst) {
		FeatureBehavior fire = dm.accessFeatureBehaviorLibrary().buildDefaultBehavior("Feature");
		fire.getFeatureUsage().setDurationMode("Rounds");
		fire.getFeatureUsage().setDuration(3);
		fire.getFeatureUsage().setTemplateDataHolder(new MapTemplateDataHolder());
		FeatureEffect burn = dm.accessFeatureBehaviorLibrary().buildDefaultEffect();
		burn.setTrigger(FeatureEffectTrigger.OnStay);
		fire.getFeatureEffects().add(burn);
		// The burst is added to the use's templates before calculate and executeFeature run, and
		// the applied behavior that executeFeature returns is handed back.
		FeatureBehaviorInProgress use = dm.accessFeatureBehaviorManager().buildInProgress(caster, fire, null, null);
		use.getTemplates().add(burst);
		dm.accessFeatureBehaviorManager().calculate(use, FeatureEffectTrigger.None, true, false);
		return dm.accessFeatureBehaviorManager().executeFeature(use, FeatureEffectTrigger.None, true, TriggerDelayType.NONE);
	}

	@Test
	void creatureStayingInABurstIsFoundWhileAnEarlierBurstIsOffTheMap() throws Exception {
		GameModel game = dm.accessGameNative();
		CreatureInPlay mage = game.addCreature(new CreatureTemplate("Mage", (short) 0, (byte) 0), map, new Point(2, 2), null, false);
		CreatureInPlay kobold = game.addCreature(new CreatureTemplate("Kobold", (short) 0, (byte) 0), map, new Point(9, 9), null, false);
		// This burst sits at (20,20), well away from the kobold at (9,9). The second burst, at
		// (10,10), covers cell (9,9).
		MapTemplate far = place(MapTemplate.Modes.BURST, new Point(2, 0), TemplateMode_Burst::new, 20, 20);
		AppliedFeatureBehavior gone = inForce(mage, far);
		AppliedFeatureBehavior stay = inForce(mage, place(MapTemplate.Modes.BURST, new Point(2, 0), TemplateMode_Burst::new, 10, 10));
		dm.getTemplateCommands().deleteTemplate(far.getId(), true); // the first burst taken off the map, its feature still in force
		// Only the behavior whose burst is still on the map is found, even though the deleted
		// burst's behavior is still in force.
		assertEquals(List.of(stay), FeatureMapTemplateCalculator.findOnStayAppliedEffectsForCreature(kobold, dm));
		// The applied behaviors and the creatures are removed, so nothing from this test reaches
		// later ones.
		game.accessAppliedFeatureEffects().removeAll(List.of(gone, stay));
		for (CreatureInPlay c : new CreatureInPlay[] { mage, kobold }) {
			map.removeCreature(c);
			game.removeCreature(c, true);
		}
	}

	@Test
	void lineAimedDiagonallyToTheMapsEdgeEndsAndCoversItsCells() throws Exception {
		Point2D.Double at = view.mapFromWorldToView(new Point2D.Double(25, 25));
		JMenu lines = (JMenu) new MapMenu_PlaceTemplate(dm, new Point((int) at.x, (int) at.y)).getMenu().getMenuComponent(MapTemplate.Modes.LINE);
		SwingUtilities.invokeAndWait(((JMenuItem) lines.getMenuComponent(5))::doClick); // 30 feet
		// The move-and-click sequence must finish within 20 seconds. assertTimeoutPreemptively
		// runs it on another thread, and invokeAndWait works from there.
		assertTimeoutPreemptively(Duration.ofSeconds(20), () -> moveDrawAndClick(dm.accessMapConsoleView().accessCurrentInstrument(), 25, 25, 27, 27));
		// The line stops at cell 29, the last index on the 30-cell map.
		assertEquals(cells("26,26", "27,27", "28,28", "29,29"), cells(map.getTemplates().get(0))); // 1+2+1+2 = 30 feet, up to the edge
	}

	@Test
	void wheelZoomKeepsTheMapPointUnderTheMouseAndViewAndMapAgree() throws Exception {
		Point2D.Double over = view.mapFromWorldToView(new Point2D.Double(12.3, 9.7));
		Point mouse = new Point((int) over.x, (int) over.y);
		// The map point under the mouse is recorded before the wheel event, so it can be compared
		// afterwards.
		Point2D.Double before = view.mapFromViewToWorld(mouse, true);
		int pixels = view.accessState().getPixelsPerCell();
		// The wheel rotation is -1, the last constructor argument.
		SwingUtilities.invokeAndWait(() -> view.dispatchEvent(
				new MouseWheelEvent(view, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0, mouse.x, mouse.y, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1)));
		assertTrue(view.accessState().getPixelsPerCell() > pixels); // the wheel turned away zooms in
		Point2D.Double after = view.mapFromViewToWorld(mouse, true);
		// After zooming, the map point under the same pixel must move less than half a cell.
		assertEquals(before.x, after.x, 0.5);
		assertEquals(before.y, after.y, 0.5);
		Point2D.Double back = view.mapFromWorldToView(after);
		// Converting the map point back to the view must return the mouse pixel within 1e-9.
		assertEquals(mouse.x, back.x, 1e-9);
		assertEquals(mouse.y, back.y, 1e-9);
		Point cell = view.getCellCoord(mouse);
		// The cell under the mouse is the floor of its map point, and that cell's bounds must
		// contain the pixel.
		assertEquals(new Point((int) Math.floor(after.x), (int) Math.floor(after.y)), cell);
		assertTrue(view.getCellBounds(cell.x, cell.y).contains(mouse));
	}

	@Test
	void semicircleShapeRunsAllTheWayToItsDiameter() {
		Polygon semi = new HalfPolygonTemplate().create(map); // eleven steps of half a turn
		assertEquals(11, semi.getKnots().size());
		Knot last = semi.getKnots().getLast();
		assertEquals(0, last.X(), 1e-9);
		assertEquals(-0.5, last.Y(), 1e-9);
	}

	@Test
	void wallTurnedAroundKeepsASegmentFacingEachSide() throws Exception {
		Polygon wall = draw(2, 3, 2, 8);
		assertTrue(wall.isClosed());
		fowMode(MapInstrument_FogOfWar::getManipulateMode);
		click(MouseEvent.BUTTON1, 2.1, 5);
		assertSame(wall, fow.accessSelection().getFirst());
		key(KeyEvent.VK_U); // change orientation
		assertTrue(wall.isClosed());
		// Turning the wall keeps it closed with exactly two segments.
		assertEquals(2, wall.getSegments().size());
	}

	@Test
	void floodFillCoversALargeMapWhole() {
		// Both fills start from one seed on a uniform 400 by 400 grid, 160,000 cells, so every
		// cell must change. The check indexes arrays as [y][x].
		short[][] floor = new short[400][400]; // as the floor painter's shift click fills it
		com.calsatro.d20.common.map.MapUtil.flood(floor, new Point(5, 5), (short) 3);
		int[][] mask = new int[400][400];
		com.calsatro.d20.common.map.MapUtil.floodMask(mask, new Point(5, 5), 2);
		for (int y = 0; y < 400; y++)
			for (int x = 0; x < 400; x++)
				assertTrue(floor[y][x] == 3 && mask[y][x] == 2, x + "," + y);
	}

	@Test
	void broadcastPassesOverACreatureNoLongerInPlay() throws Exception {
		// The id -1 matches no creature in play; the test only requires broadcast to return
		// without throwing.
		SwingUtilities.invokeAndWait(() -> dm.accessMaps().accessBroadcastArea().broadcast(Set.of(-1L), null, false));
	}

	/** The light's submenu on the judge's map menu offers every entry of light mode's own menu. */
	@Test
	void lightSubmenuOffersEveryLightModeEntry() throws Exception {
		// The torch is added to the map before either menu is built.
		Light torch = new Light(); // as the Place Light menu puts one on the map
		map.getLights().add(torch);
		int[] entries = new int[2];
		SwingUtilities.invokeAndWait(() -> {
			// Both menus are built on the event thread, and their entries are counted there.
			entries[0] = fow.getLightMode().buildPopupMenu(torch).getComponentCount();
			entries[1] = new SubMenu_Light(dm, new Point(0, 0), torch).getMenu().getMenuComponentCount();
		});
		assertEquals(entries[0] + 2, entries[1]); // after its shortcut to light mode and a separator
	}
}
