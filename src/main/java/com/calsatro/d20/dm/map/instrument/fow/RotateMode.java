/*
 * Rotates the active polygon's knots about its anchor while the mouse is dragged. Eight
 * fixed-rotation zones sit every 45 degrees on a ring around the anchor; when the mouse's world
 * position falls inside one, the angle locks to that zone, otherwise it follows calcAngle from the
 * press point. Releasing a mouse button returns to Manipulate mode, and a right release first
 * applies a zero angle. enter creates the ring shape and circle that mouseDrag and draw use, and
 * exit discards them.
 */
package com.calsatro.d20.dm.map.instrument.fow;

import com.calsatro.d20.common.geometry.Circle;
import com.calsatro.d20.common.geometry.MathUtilities;
import com.calsatro.d20.dm.map.DMMapView;
import com.calsatro.lf.HTMLBuilder;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;

import javax.swing.KeyStroke;

final class RotateMode extends TransformBaseMode {

	RotateMode(MapInstrument_FogOfWar instrument) {
		super(instrument);
	}

	private boolean _rightButtonDown = false;
	private Shape _fixedRotateRing = null;
	private Circle _circle = null;

	/**
	 * Both radii are in view pixels; mouseDrag divides them by pixels per cell to test in world
	 * space, and draw uses them directly.
	 */
	private final float _zoneOrbitRadius = 100f;
	private final float _circleRadius = 15f;

	@Override
	protected void finishShowDropbarMessage(HTMLBuilder html) {
		html.append("Drag handle around center to rotate.").br();
		html.append("Dashed outline circles are fixed-rotation zones.").br();
		html.append("On release Rotate Mode will exit.");
		html.ulOn();
		html.li().append("<b><font color=#F7FE2E>R</font></b> - Return to Manipulate Mode.");
		html.ulOff();
	}

	@Override
	public void enter() {
		float r = _circleRadius;
		// Ring is centred on the origin so draw can translate it to each zone.
		_fixedRotateRing = new Ellipse2D.Float(-r, -r, r * 2, r * 2);
		_circle = new Circle();

		super.enter();
	}

	@Override
	public void exit() {
		_fixedRotateRing = null;
		_circle = null;
		_rightButtonDown = false;
		super.exit();
	}

	@Override
	public void rightPress(MouseEvent me) {
		_rightButtonDown = true;
		super.rightPress(me);
	}

	@Override
	public void leftPress(MouseEvent me) {
		_rightButtonDown = false;
		super.leftPress(me);
	}

	@Override
	public void rightRelease(MouseEvent me) {
		super.rightRelease(me);

		// A zero angle is applied before the mode switches back.
		transformPoints(0);
		_rightButtonDown = false;
		setMode(_instrument.getManipulateMode());
		repaintInstrument();
	}

	@Override
	public void leftRelease(MouseEvent me) {
		setMode(_instrument.getManipulateMode());
		_rightButtonDown = false;
		repaintInstrument();
		super.leftRelease(me);
	}

	public void mouseDrag(MouseEvent me) {
		super.mouseDrag(me);
		Point2D.Double mAnchor = getActivePolygon().getAnchorTranslated();
		DMMapView mapView = accessMapView();

		double ppc = mapView.accessState().getPixelsPerCell();

		// -1 means no zone was hit; zone angles run from 0 to 315, so any non-negative value marks
		// a hit.
		double lockAngle = -1;
		for (double i = 0; i < 360; i += 45) {
			double ang = Math.toRadians(i);

			// Zone centre: with 50 pixels per cell the origin is pushed 100/50 = 2 cells from the
			// anchor along angle i, and the zone radius becomes 15/50 = 0.3 cells.
			_transform.setToIdentity();
			_transform.translate(mAnchor.getX(), mAnchor.getY());
			_transform.rotate(ang);
			_transform.translate(_zoneOrbitRadius / ppc, 0);

			// Shared point from the shadow renderer, used as scratch and reset to the origin
			// before transforming.
			Point2D.Double p1 = mapView.peekShadows()._p1;
			p1.setLocation(0, 0);
			_transform.transform(p1, _instrument.p2());

			_circle.setCenter(_instrument.p2().getX(), _instrument.p2().getY());
			_circle.setRadius(_circleRadius / ppc);

			// The first zone containing the mouse wins and ends the search.
			if (_circle.pointInside(_wMouseAt)) {
				lockAngle = i;
				break;
			}
		}

		double angle = 0;

		if (lockAngle >= 0) {
			angle = Math.toRadians(lockAngle);
		} else {
			angle = calcAngle(_wMouseAt);
		}

		transformPoints(angle);
		_dragging = true;
		repaintInstrument();
	}

	public void draw(Graphics2D g2) {
		AffineTransform at = g2.getTransform();
		Stroke s = g2.getStroke();
		Color c = g2.getColor();

		Point2D.Double mAnchor = getActivePolygon().getAnchorTranslated();
		Point2D.Double vAnchor = accessMapView().mapFromWorldToView(mAnchor);

		// The handle is hidden while the right button is held.
		if (!_rightButtonDown) {
			drawHandle(g2);
		}

		// Zones are drawn around the anchor's view position at pixel sizes, matching the
		// pixel-based test in mouseDrag; each zone's rotation is undone before the next.
		g2.translate(vAnchor.getX(), vAnchor.getY());
		// fixed rotate zones
		for (double i = 0; i < 360; i += 45) {
			AffineTransform at2 = g2.getTransform();
			g2.rotate(Math.toRadians(i));
			g2.translate(_zoneOrbitRadius, 0);

			g2.setColor(_darkColorEdit);
			g2.fill(_fixedRotateRing);
			g2.setColor(_darkAntColor);
			g2.setStroke(MapInstrument_FogOfWar.BOUNDS_STROKE);
			g2.draw(_fixedRotateRing);
			g2.setColor(_lightAntColor);
			g2.setStroke(MapInstrument_FogOfWar.BOUNDS_STROKE2);
			g2.draw(_fixedRotateRing);

			g2.setTransform(at2);
		}

		g2.setTransform(at);
		g2.setStroke(s);
		g2.setColor(c);

		super.draw(g2);
	}

	public boolean action(KeyStroke key) {
		if (super.action(key)) {
			return true;
		}

		if (key.equals(HotKeys.ksTOGGLE_ROTATION)) {
			setMode(_instrument.getManipulateMode());
			return true;
		}

		return false;
	}

	/**
	 * Angle at the anchor between the press point and p, made negative when p lies on the negative
	 * side of the anchor-to-press line, so its sign shows the direction of the drag.
	 */
	private double calcAngle(Point2D.Double p) {
		Point2D.Double mAnchor = getActivePolygon().getAnchorTranslated();
		Point2D.Double wPressAt = accessMapView().mapFromViewToWorld(_mousePressAt, true);

		double angle = MathUtilities.computeAngleWithPoints(mAnchor, wPressAt, p);

		int side = MathUtilities.whichSideOfLine(mAnchor, wPressAt, p);
		if (side < 0) {
			angle = -angle;
		}

		return angle;
	}

	/**
	 * Rotates about the anchor by translating it to the origin, rotating and translating back:
	 * with anchor (3,4), a knot at (4,4) rotated by 90 degrees lands at (3,5). Nothing is done
	 * when there are no knots.
	 */
	private void transformPoints(double angle) {
		if (_Tknots == null || _Tknots.isEmpty())
			return;

		Point2D anchor = getActivePolygon().getAnchorTranslation();
		_transform.setToIdentity();
		_transform.translate(anchor.getX(), anchor.getY());
		_transform.rotate(angle);
		_transform.translate(-anchor.getX(), -anchor.getY());

		transformPoints(_transform);
	}

	@Override
	public String getName() {
		return "Rotate";
	}
}
