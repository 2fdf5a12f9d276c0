/*
 * Base for the template instrument's placement modes. Each subclass handles the mouse events and
 * drawing the instrument forwards, builds up _template, and calls commit to finish. The shared
 * helpers snap points to the map's segmentation, target creatures under a placed template, and
 * announce the placement through the app's declare-target broadcaster.
 */
package com.calsatro.d20.common.map.template;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.target.Target_CreatureInPlay;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;

/**
 * One way of placing a template with the template instrument. The instrument hands its mouse
 * events and drawing to the current mode.
 */
public abstract class TemplateMode_Abstract {

	private final MapInstrument_Template _instrument;

	/**
	 * The template being placed; subclasses set it in their constructors.
	 */
	protected MapTemplate _template;

	protected TemplateMode_Abstract(MapInstrument_Template instrument) {
		_instrument = instrument;
	}

	protected final MapInstrument_Template accessInstrument() {
		return _instrument;
	}

	protected final GenericMapView accessMapView() {
		return _instrument.accessMapView();
	}

	public abstract String formatDropBarMessage();

	public abstract void pressed(MouseEvent me);

	public abstract void released(MouseEvent me);

	public abstract void moved(MouseEvent me);

	public abstract void dragged(MouseEvent me);

	public abstract void draw(Graphics2D g2, GenericMapView mapView);

	/**
	 * Declares every creature with a footprint cell under the template as a target, in map order.
	 */
	protected void targetCreaturesBeneath(MapTemplate template) {
		GenericMapView mapView = accessMapView();
		if (!mapView.hasMap())
			return;

		AbstractApp app = mapView.accessApp();
		// Iterates a copy, so changes to the map's creature list while targets are being announced
		// don't disturb the loop; creatures with no footprint or no location are skipped.
		for (AbstractCreatureInPlay creature : new ArrayList<>(mapView.accessMap().getCreatures())) {
			Rectangle footprint = creature.getFootprint();
			if (null == footprint || null == creature.getLocation())
				continue;
			boolean covered = false;
			// Tests the centre of each footprint cell and stops at the first hit, so a creature is
			// declared only once. A 2 by 2 footprint at (3, 4) checks (3.5, 4.5), (4.5, 4.5),
			// (3.5, 5.5) and (4.5, 5.5).
			for (int y = footprint.y; y < footprint.y + footprint.height && !covered; y++)
				for (int x = footprint.x; x < footprint.x + footprint.width && !covered; x++)
					covered = template.isCellCovered(new Point2D.Double(x + 0.5, y + 0.5));
			if (covered)
				app.accessBroadcaster_DeclareTarget().notifyListeners_DeclareTarget(new Target_CreatureInPlay(creature.getUIN(), app.accessGame()));
		}
	}

	protected void notifyTemplateOnMap(MapTemplate template) {
		accessMapView().accessApp().accessBroadcaster_DeclareTarget().notifyListeners_TemplatePlacedOnMap(template);
	}

	/**
	 * Snaps the point in place to the map's segmentation: with segmentation 2, 3.3 becomes 3.5.
	 */
	protected Point2D snapToSegment(Point2D point) {
		double segments = accessMapView().getSegmentation();
		// The argument itself is moved and then returned.
		point.setLocation(Math.round(point.getX() * segments) / segments, Math.round(point.getY() * segments) / segments);
		return point;
	}

	/**
	 * Commits the template: the app's commands place it, the instrument drops back to pickup,
	 * then creatures beneath are targeted and listeners told.
	 */
	protected void commit() {
		final MapInstrument_Template instrument = accessInstrument();
		// The commands place the template first, then the instrument is cancelled, and only then
		// do targeting and the placement notice use the same _template.
		instrument.accessCommands().createTemplate(_template, instrument.isSilentPlacing());
		instrument.cancel();
		targetCreaturesBeneath(_template);
		notifyTemplateOnMap(_template);
	}
}
