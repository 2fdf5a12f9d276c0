/*
 * Fog-of-war map mode that stamps new Regions from a chosen shape template. buildConsole lays out
 * one toggle button per template and a scale combo; choosing either rebuilds _ghostTemplate, a
 * preview polygon that mouseMove keeps under the cursor (at a grid corner when snapping is on) and
 * draw renders together with its bounds. A left press copies the ghost to the front of the map's
 * fog-of-war polygon list, rebuilds negative space and refreshes the console table. The ghost
 * stays null, and a press shows an error, until establishTemplate runs, which buildConsole does
 * for the first template.
 */
package com.calsatro.d20.dm.map.instrument.fow;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.geometry.Knot;
import com.calsatro.d20.common.geometry.Polygon;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.ShadowRender;
import com.calsatro.d20.common.map.SpaceMap;
import com.calsatro.d20.dm.console.mapeditor.fow.AnglePolygonTemplate;
import com.calsatro.d20.dm.console.mapeditor.fow.CirclePolygonTemplate;
import com.calsatro.d20.dm.console.mapeditor.fow.CrossPolygonTemplate;
import com.calsatro.d20.dm.console.mapeditor.fow.HalfPolygonTemplate;
import com.calsatro.d20.dm.console.mapeditor.fow.HexagonPolygonTemplate;
import com.calsatro.d20.dm.console.mapeditor.fow.OShapePolygonTemplate;
import com.calsatro.d20.dm.console.mapeditor.fow.PolygonCreateBase;
import com.calsatro.d20.dm.console.mapeditor.fow.ShimPolygonTemplate;
import com.calsatro.d20.dm.console.mapeditor.fow.SquarePolygonTemplate;
import com.calsatro.d20.dm.console.mapeditor.fow.TeePolygonTemplate;
import com.calsatro.d20.dm.console.mapeditor.fow.TrianglePolygonTemplate;
import com.calsatro.d20.dm.console.mapeditor.fow.UShapePolygonTemplate;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.dm.map.DMMapView;
import com.calsatro.lf.HTMLBuilder;
import com.sengent.jadvanced.graphics.JAdvImageFactory;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.LinkedList;

import javafx.geometry.Orientation;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

final class PaintMode extends ModeBase {
	private static final int ICON_WIDTH = 32;

	/**
	 * Snap distance, in cells, passed to getLocationByDistanceInWorld when a press happens with
	 * grid snapping on.
	 */
	private final double _paintSnapRange = 0.4;// in cells

	/**
	 * Template the ghost is built from; replaced when a console button is chosen.
	 */
	private PolygonCreateBase _establishedPolygon;
	/**
	 * Preview polygon that follows the mouse; a left press places a copy of it. It is null until
	 * establishTemplate first runs.
	 */
	private Polygon _ghostTemplate = null;
	/**
	 * Scale read from the console combo and pushed into the template each time the ghost is
	 * rebuilt.
	 */
	private float _scale = 1;

	PaintMode(MapInstrument_FogOfWar instrument) {
		super(instrument);
	}

	@Override
	protected String defineAdditionalDetail() {
		return "Place new Regions according to the selected shape Template.";
	}

	@Override
	protected void finishShowDropbarMessage(HTMLBuilder html) {
		html.olOn();
		html.li().append("Select a Region shape from the Console.").br();
		html.li().append("Click on the Map to place a new Region.").br();
		html.li().append("Repeat as desired to place additional Regions.").br();
		html.li().append("Switch to Maninpulate Mode and fine tune your Regions.").br();
		html.olOff();
		html.ulOn();
		html.li().append("<b><font color=#F7FE2E>Tab</font></b> - Toggle snap to grid.");
		html.ulOff();
		html.ulOn();
		html.li().append("<b><font color=#F7FE2E>H</font></b> - Cycle to Visibility Mode.");
		html.ulOff();
	}

	@Override
	public void enter() {
		_instrument.clearSelection();

		if (_ghostTemplate != null && accessMapView().hasMap()) {
			DMMapView mapView = accessMapView();
			// getMousePosition returns null when the pointer is outside the view, so a fixed
			// distant view coordinate is mapped instead.
			Point mouseLoc = mapView.getMousePosition();
			Point2D.Double wLoc = null;
			if (mouseLoc != null) {
				wLoc = mapView.mapFromViewToWorld(mouseLoc, true);
			} else {
				wLoc = mapView.mapFromViewToWorld(10000, 100000, true);
			}

			_ghostTemplate.setPosition(wLoc);
		}

		super.enter();
	}

	@Override
	public void leftPress(MouseEvent me) {
		super.leftPress(me);

		DMMapView mapView = accessMapView();

		if (_ghostTemplate != null) {
			DMMapModel map = mapView.accessMap();
			LinkedList<Polygon> polygons = map.getFOWPolygons();

			// The placed region is a clone, so the ghost can keep following the mouse; the clone
			// is put in the "Painted" group and its anchor is recentred before it is positioned.
			Polygon p = createDeepClone(_ghostTemplate);
			p.setGroup("Painted");
			p.centerAnchor();

			if (_instrument.peekGridSnapping()) {
				Rectangle2D bounds = _ghostTemplate.getBoundsTransformed();
				_instrument.p1().setLocation(bounds.getMinX(), bounds.getMinY());
				getLocationByDistanceInWorld(_paintSnapRange, _instrument.p1(), _location);
				p.setPosition(_ghostTemplate.getPosition());
			} else {
				p.setPosition(_ghostTemplate.getPosition());
			}

			// New regions go to the head of the list; negative space is then rebuilt and the table
			// refreshed so both include the added region.
			polygons.addFirst(p);
			map.resetNegativeSpace();
			_instrument._console.refreshTable();

			repaintMapView();
		} else {
			// Reached only while no template has been established.
			D20LF.Dlg.showError(mapView, "Please select a Template before painting.");
		}
	}

	@Override
	public void mouseMove(MouseEvent me) {
		super.mouseMove(me);
		if (_ghostTemplate != null) {
			DMMapView mapView = accessMapView();

			Point2D.Double wLoc;

			// With snapping on, updateCornerInWorld writes the grid corner for this world point
			// into _corner and the ghost is moved there instead of to the raw point.
			Point2D.Double wp = mapView.mapFromViewToWorld(_mouseAt, true);
			if (_instrument.peekGridSnapping()) {
				updateCornerInWorld(wp, _corner);
				wLoc = _corner;
			} else {
				wLoc = wp;
			}

			_ghostTemplate.setPosition(wLoc);

			repaintMapView();
		}
	}

	@Override
	public void draw(Graphics2D g2) {
		if (_instrument.peekGridSnapping()) {
			drawGridSnappingRing(g2);
		}

		if (_ghostTemplate != null) {
			// The polygon is drawn first; then the graphics are shifted to the ghost's pixel
			// position to draw its bounds, and the saved transform is restored so later drawing is
			// unaffected.
			Point2D.Double translation = _ghostTemplate.getPosition();

			drawPolygon(g2, _darkColorEdit, _lightColorEdit, _ghostTemplate);

			AffineTransform at = g2.getTransform();
			DMMapView mapView = accessMapView();
			Point2D.Double wt = mapView.mapFromWorldToPixel(translation.x, translation.y);
			g2.translate(wt.getX(), wt.getY());

			// Cloned because mapBoundsFromWorldToView rewrites the rectangle it is given, which
			// must not be the ghost's own bounds.
			Rectangle2D bounds = (Rectangle2D) _ghostTemplate.getBounds().clone();
			mapView.peekShadows().mapBoundsFromWorldToView(bounds);
			drawBounds(g2, bounds, _darkColor, _lightColor, null);

			g2.setTransform(at);
		}

		super.draw(g2);
	}

	@Override
	public boolean action(KeyStroke key) {
		if (super.action(key))
			return true;

		// Returning true reports these keys as handled even though Paint mode does nothing with
		// them.
		if (key.equals(HotKeys.ksDELETE_SEGMENT)) {
			return true;// on purpose
		}

		if (key.equals(HotKeys.ksDUPLICATE)) {
			return true;// on purpose
		}

		if (key.equals(HotKeys.ksTOGGLE_MODE)) {
			setMode(_instrument.getManipulateMode());
			return true;
		}

		return false;
	}

	@Override
	public String getName() {
		return "Paint";
	}

	@Override
	public JComponent buildConsole() {
		// Button order follows this array, and its first entry becomes the initial selection.
		PolygonCreateBase[] templateItems = { new ShimPolygonTemplate(Orientation.HORIZONTAL),
				new ShimPolygonTemplate(Orientation.VERTICAL), new SquarePolygonTemplate(), new CirclePolygonTemplate(),
				new TrianglePolygonTemplate(), new CrossPolygonTemplate(), new AnglePolygonTemplate(),
				new HexagonPolygonTemplate(), new TeePolygonTemplate(), new UShapePolygonTemplate(),
				new HalfPolygonTemplate(), new OShapePolygonTemplate() };

		ButtonGroup group = new ButtonGroup();
		JComponent areaTemplates = LAF.Area.clear(new FlowLayout());
		{
			boolean first = true;
			for (PolygonCreateBase template : templateItems) {
				JToggleButton button = LAF.ToggleButton.common(new EstablishTemplateAction(template));
				group.add(button);
				button.setVerticalTextPosition(SwingConstants.TOP);
				button.setHorizontalTextPosition(SwingConstants.CENTER);
				areaTemplates.add(D20LF.F.reduce(button, 0.8f));

				// setSelected does not fire the button's action, so the template is established
				// directly here, giving the mode a ghost as soon as the console is built.
				if (first) {
					button.setSelected(true);
					_establishedPolygon = template;
					establishTemplate();
					first = false;
				}
			}
		}

		JComponent areaWrap = LAF.Area.color(Color.WHITE);
		areaWrap.setBorder(D20LF.Brdr.padded(2));
		areaWrap.add(PanelFactory.newHuggingPanelW(areaTemplates), BorderLayout.NORTH);

		JScrollPane sPane = LAF.Area.sPane(areaWrap, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		sPane.getViewport().addComponentListener(new LAF.Area.SizeMonitor(areaTemplates, 66, 3));

		final JComboBox<Integer> comboScale = buildCursorSizeCombo(false);
		class ComboAction implements ActionListener {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// Rebuilds the ghost so the newly chosen scale shows at once.
				_scale = ModeBase.parseCursorSizeCombo(comboScale, false);
				establishTemplate();
			}
		}
		comboScale.addActionListener(new ComboAction());

		JComponent areaConsoleE = Box.createHorizontalBox();

		areaConsoleE.add(LAF.Button.common(new ClearMapAction()));

		JComponent areaConsole = LAF.Area.clear(new BorderLayout(2, 0));
		areaConsole.add(D20LF.Pnl.labeled("Scale", comboScale), BorderLayout.WEST);
		areaConsole.add(areaConsoleE, BorderLayout.EAST);

		final JComponent area = LAF.Area.clear(new BorderLayout(0, 2));
		area.add(sPane, BorderLayout.CENTER);
		area.add(areaConsole, BorderLayout.SOUTH);

		return area;
	}

	private class ClearMapAction extends AbstractAction {
		ClearMapAction() {
			super("Clear");
			this.putValue(SHORT_DESCRIPTION, "Clears ALL the Regions from this Map");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			// The whole fog-of-war polygon list is emptied only after the user confirms, followed
			// by the same rebuild, table refresh and repaint a paint does.
			if (D20LF.Dlg.showConfirmation(accessMapView(), "Clear ALL the Fog of War Regions from this Map?")) {
				DMMapModel map = accessMapView().accessMap();
				map.getFOWPolygons().clear();
				map.resetNegativeSpace();
				_instrument._console.refreshTable();
				repaintMapView();
			}
		}
	}

	private class EstablishTemplateAction extends AbstractAction {
		private final PolygonCreateBase _template;

		private EstablishTemplateAction(PolygonCreateBase template) {
			// The icon is rendered once, when the action is created.
			super(template.toString(), buildIcon(template));
			_template = template;
		}

		public void actionPerformed(ActionEvent e) {
			_establishedPolygon = _template;
			establishTemplate();
			_instrument.assignSelf();
		}
	}

	/**
	 * The scale must be poked before createAndName so the new ghost is built at the current combo
	 * scale.
	 */
	private void establishTemplate() {
		_establishedPolygon.pokeScale(this._scale);
		_ghostTemplate = _establishedPolygon.createAndName(new Knot.TrivialProvider());
	}

	/**
	 * Renders a 32-pixel square preview: the template's polygon, scaled by its own peekScale,
	 * becomes a path through ShadowRender with a SpaceMap that maps world points using ICON_WIDTH,
	 * then is shifted by the template's translation, filled yellow and outlined blue.
	 */
	private static Icon buildIcon(PolygonCreateBase template) {
		BufferedImage img = JAdvImageFactory.newImageARGB(ICON_WIDTH, ICON_WIDTH);
		Graphics2D g2 = (Graphics2D) img.getGraphics();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		Knot.Provider provider = new Knot.TrivialProvider();

		Polygon polygon = template.createAndName(provider);
		polygon.scaleBy(template.peekScale());

		GeneralPath shape = new GeneralPath();
		ShadowRender.getInstance().applyPolygon(polygon, shape, new SpaceMap() {
			public Point2D.Double mapFromWorldToView(Point2D.Double pointOnMap) {
				return GenericMapView.mapFromWorldToPixel(pointOnMap.getX(), pointOnMap.getY(), ICON_WIDTH);
			}

			public Point2D.Double mapFromWorldToPixel(double x, double y) {
				return GenericMapView.mapFromWorldToPixel(x, y, ICON_WIDTH);
			}
		});

		Point2D t = template.translation();
		Point2D.Double wt = GenericMapView.mapFromWorldToPixel(t.getX(), t.getY(), ICON_WIDTH);
		g2.translate(wt.getX(), wt.getY());

		g2.setColor(Color.YELLOW);
		g2.fill(shape);

		g2.setColor(Color.BLUE);
		g2.draw(shape);

		return new ImageIcon(img);
	}
}
