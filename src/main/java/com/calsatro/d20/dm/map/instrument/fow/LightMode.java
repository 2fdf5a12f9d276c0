/*
 * Lets the user place and change the lights of the current map while the fog-of-war instrument is
 * in this mode. A left press picks the light under the mouse into _selected, and dragging moves it
 * locally; only the release sends the map on. The right-click menu, the Delete key and the console
 * list change lights the same way. Every change ends in lightsChanged, which relists the console,
 * redraws the whole map and broadcasts it. The console list and _selected stay in step both ways:
 * picking on the map selects in the list, and selecting in the list sets _selected.
 */
package com.calsatro.d20.dm.map.instrument.fow;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.geometry.Light;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.dm.map.DMMapView;
import com.calsatro.lf.HTMLBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

/**
 * Moves the map's lights and changes them: drag a light to move it, right-click it for its menu.
 * The console lists the lights of the current map.
 */
public final class LightMode extends ModeBase {

	/**
	 * A light is under the mouse within this many view pixels of its centre.
	 */
	private static final int PICK_PIXELS = 10;

	/**
	 * The light that is outlined in the ant colour and that Delete removes; null when none is
	 * picked.
	 */
	private Light _selected;
	/**
	 * Set only by a drag with a light picked, so a plain click on a light does not broadcast the
	 * map on release.
	 */
	private boolean _dragged;
	/**
	 * The console list's contents; null until buildConsole runs, which refresh checks before doing
	 * anything.
	 */
	private DefaultListModel<Light> _model;
	private JList<Light> _list;

	LightMode(MapInstrument_FogOfWar instrument) {
		super(instrument);
	}

	@Override
	public String getName() {
		return "Light";
	}

	@Override
	public boolean peekShowPolygonTable() {
		return false;
	}

	@Override
	protected String defineAdditionalDetail() {
		return "Drag a Light to move it; right-click it for its options.";
	}

	@Override
	protected void finishShowDropbarMessage(HTMLBuilder html) {
		html.ulOn();
		html.li().append("<b><font color=#F7FE2E>Tab</font></b> - Toggle snap to half cells.");
		html.li().append("<b><font color=#F7FE2E>Delete</font></b> - Delete the selected Light.");
		html.ulOff();
	}

	/**
	 * The frontmost light of the view's map whose centre lies near the view point, or null.
	 */
	public static Light findLight(int x, int y, DMMapView mapView) {
		if (null == mapView || !mapView.hasMap())
			return null;
		List<Light> lights = mapView.accessMap().getLights();
		// Walks from the end because draw paints the list in order, so later lights lie on top and
		// win when two overlap.
		for (int i = lights.size() - 1; i >= 0; i--) {
			Light light = lights.get(i);
			// Positions are in map cells, so each is mapped to view pixels before it is measured
			// against the mouse; the pick radius therefore stays the same at any zoom.
			Point2D.Double at = mapView.mapFromWorldToView(new Point2D.Double(light.getPosition().x, light.getPosition().y));
			if (at.distance(x, y) <= PICK_PIXELS)
				return light;
		}
		return null;
	}

	@Override
	public void leftPress(MouseEvent me) {
		super.leftPress(me);
		_selected = findLight(me.getX(), me.getY(), accessMapView());
		_dragged = false;
		// Selecting in the list fires its listener, which sets _selected again to the same light;
		// a null pick clears the list's selection.
		if (null != _list)
			_list.setSelectedValue(_selected, true);
		repaintInstrument();
	}

	@Override
	public void mouseDrag(MouseEvent me) {
		super.mouseDrag(me);
		// A drag with nothing picked, or by a button other than the left, leaves every light where
		// it is.
		if (null == _selected || !isLeftPressed())
			return;
		Point2D.Double at = new Point2D.Double(_wMouseAt.x, _wMouseAt.y);
		// Snapping keeps half cells: an x of 3.3 doubles to 6.6, rounds to 7 and halves back to
		// 3.5.
		if (_instrument.peekGridSnapping())
			at.setLocation(Math.round(at.x * 2.0) / 2.0, Math.round(at.y * 2.0) / 2.0);
		_selected.setPosition(at);
		_dragged = true;
		// Only the floor mask is redrawn while dragging; the full redraw and the broadcast wait
		// for the release.
		repaintMapView();
	}

	@Override
	public void leftRelease(MouseEvent me) {
		super.leftRelease(me);
		// One broadcast per drag, however many drag events moved the light.
		if (_dragged)
			lightsChanged();
		_dragged = false;
	}

	@Override
	public void rightRelease(MouseEvent me) {
		super.rightRelease(me);
		Light light = findLight(me.getX(), me.getY(), accessMapView());
		if (null != light)
			buildPopupMenu(light).show(accessMapView(), me.getX(), me.getY());
	}

	@Override
	public void mouseMove(MouseEvent me) {
		super.mouseMove(me);
	}

	@Override
	public boolean action(KeyStroke key) {
		if (super.action(key))
			return true;
		// The base keys run first, so Tab toggles snapping before anything here sees it.
		if ((key.equals(HotKeys.ksDELETE) || key.equals(HotKeys.ksBACKSPACE)) && null != _selected) {
			deleteLight(_selected);
			return true;
		}
		return false;
	}

	@Override
	public void draw(Graphics2D g2) {
		DMMapModel map = accessMap();
		if (null == map)
			return;
		DMMapView view = accessMapView();
		double ppc = view.accessState().getPixelsPerCell();
		Stroke stroke = g2.getStroke();
		for (Light light : map.getLights()) {
			Point2D.Double at = view.mapFromWorldToView(new Point2D.Double(light.getPosition().x, light.getPosition().y));
			// The radius is in cells, so it scales with the pixels per cell: a radius of 4 at 50
			// pixels per cell draws a circle 400 pixels across.
			double radius = light.getRadius() * ppc;
			g2.setStroke(MapInstrument_FogOfWar.BOUNDS_STROKE2);
			g2.setColor(light == _selected ? _lightAntColor : _lightColor);
			g2.draw(new Ellipse2D.Double(at.x - radius, at.y - radius, radius * 2, radius * 2));
			// A 12-pixel dot marks the centre: yellow or the light's own fill when on, dark grey
			// when off, ringed in yellow when picked.
			Ellipse2D dot = new Ellipse2D.Double(at.x - 6, at.y - 6, 12, 12);
			g2.setStroke(stroke);
			g2.setColor(light.isVisible() ? (null == light.getFill() ? Color.YELLOW : light.getFill()) : Color.DARK_GRAY);
			g2.fill(dot);
			g2.setColor(light == _selected ? Color.YELLOW : Color.BLACK);
			g2.draw(dot);
		}
		// Restores the caller's stroke, which each turn of the loop also puts back before filling
		// the dot.
		g2.setStroke(stroke);
	}

	// ================================================
	// commands

	/**
	 * The light's commands: on and off, who sees it, its spread, tethering and deletion.
	 */
	public JPopupMenu buildPopupMenu(final Light light) {
		JPopupMenu menu = D20LF.Mn.popup();
		// Labels are fixed when the menu is built, so each shows the opposite of the state at that
		// moment.
		menu.add(D20LF.Mn.menuItem(new AbstractAction(light.isVisible() ? "Turn Off" : "Turn On") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				light.setVisible(!light.isVisible());
				lightsChanged();
			}
		}));
		menu.add(D20LF.Mn.menuItem(new AbstractAction(light.isEnabled() ? "Show to Owners Only" : "Show to Everyone") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				light.setEnabled(!light.isEnabled());
				lightsChanged();
			}
		}));

		JMenu arcs = new JMenu("Spread");
		// 360 is shown as "All Round", the others in degrees.
		for (final int arc : new int[] { 360, 180, 90, 60 }) {
			arcs.add(D20LF.Mn.menuItem(new AbstractAction(arc == 360 ? "All Round" : arc + "\u00b0") {
				@Override
				public void actionPerformed(ActionEvent ae) {
					light.setArc(arc);
					light.refreshLight();
					lightsChanged();
				}
			}));
		}
		menu.add(arcs);
		// A turn is offered only for a partial spread; facing wraps past 360, so 315 turns to 0.
		if (light.getArc() != 0 && light.getArc() != 360) {
			menu.add(D20LF.Mn.menuItem(new AbstractAction("Turn 45\u00b0") {
				@Override
				public void actionPerformed(ActionEvent ae) {
					light.setFacing((light.getFacing() + 45.0) % 360.0);
					light.refreshLight();
					lightsChanged();
				}
			}));
		}

		menu.addSeparator();
		// Taken once and captured by the tether actions below.
		final DM dm = _instrument.accessDM();
		if (null != light.getTetheredUIN()) {
			menu.add(D20LF.Mn.menuItem(new AbstractAction("Detach") {
				@Override
				public void actionPerformed(ActionEvent ae) {
					// The creature is looked up before the tether UIN is cleared, since that UIN
					// is the only key to it.
					AbstractCreatureInPlay creature = dm.accessCreature(light.getTetheredUIN());
					light.setTetheredUIN(null);
					light.setOwnerUIN(null);
					if (null != creature) {
						creature.getTethers().remove(light);
						creature.getLights().remove(light);
						// The creature's tether and light lists changed, so it is sent on as well
						// as the map.
						dm.accessChannels().sendCreature((CreatureInPlay) creature);
					}
					lightsChanged();
				}
			}));
		} else {
			List<AbstractCreatureInPlay> selected = accessMapView().accessSelectedCreatures();
			if (!selected.isEmpty()) {
				// Only the first selected creature is offered.
				final AbstractCreatureInPlay creature = selected.get(0);
				menu.add(D20LF.Mn.menuItem(new AbstractAction("Attach to " + creature.getName()) {
					@Override
					public void actionPerformed(ActionEvent ae) {
						light.setTetheredUIN(creature.getUIN());
						light.setOwnerUIN(creature.getUIN());
						// The contains checks keep an attach of an already listed light from
						// adding it twice.
						if (!creature.getTethers().contains(light))
							creature.getTethers().add(light);
						if (!creature.getLights().contains(light))
							creature.getLights().add(light);
						light.recognizeMobMoved(creature);
						dm.accessChannels().sendCreature((CreatureInPlay) creature);
						lightsChanged();
					}
				}));
			}
		}

		menu.addSeparator();
		menu.add(D20LF.Mn.menuItem(new AbstractAction("Delete") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				deleteLight(light);
			}
		}));
		return menu;
	}

	private void deleteLight(Light light) {
		DMMapModel map = accessMap();
		if (null == map)
			return;
		// Removes the light from the map first, then from the creature it is tethered to, so
		// neither keeps a reference to it.
		map.getLights().remove(light);
		if (null != light.getTetheredUIN()) {
			DM dm = _instrument.accessDM();
			AbstractCreatureInPlay creature = dm.accessCreature(light.getTetheredUIN());
			if (null != creature) {
				creature.getTethers().remove(light);
				creature.getLights().remove(light);
				dm.accessChannels().sendCreature((CreatureInPlay) creature);
			}
		}
		// Clears the pick so a later Delete does not act on a light that is gone.
		if (light == _selected)
			_selected = null;
		lightsChanged();
	}

	/**
	 * Redraws, relists and sends the map to the players.
	 */
	private void lightsChanged() {
		refresh();
		DMMapView view = accessMapView();
		// The whole buffer is marked dirty here, not just the floor mask as during a drag, before
		// the map is broadcast.
		view.makeBufferDirty();
		view.repaint();
		_instrument.accessDM().broadcastMap(true, false);
	}

	// ================================================
	// console

	@Override
	public JComponent buildConsole() {
		_model = new DefaultListModel<>();
		_list = new JList<>(_model);
		_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Adjusting events are skipped so a mouse drag through the list sets _selected once, at
		// its end.
		_list.addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting()) {
				_selected = _list.getSelectedValue();
				repaintInstrument();
			}
		});

		JComponent buttons = LAF.Area.clear(new FlowLayout(FlowLayout.LEFT, 4, 2));
		buttons.add(LAF.Button.common(new AbstractAction("On / Off") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				Light light = _list.getSelectedValue();
				if (null != light) {
					light.setVisible(!light.isVisible());
					lightsChanged();
				}
			}
		}));
		buttons.add(LAF.Button.common(new AbstractAction("Delete") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				Light light = _list.getSelectedValue();
				if (null != light)
					deleteLight(light);
			}
		}));

		JComponent area = LAF.Area.clear(new BorderLayout(0, 2));
		area.add(LAF.Area.sPane(_list), BorderLayout.CENTER);
		area.add(buttons, BorderLayout.SOUTH);
		// Fills the list with the current map's lights at once.
		refresh();
		return area;
	}

	@Override
	public void refresh() {
		if (null == _model)
			return;
		// Clearing the model drops the selection, so it is read first and restored afterwards; a
		// light that was deleted is no longer there to reselect.
		Light selected = _list.getSelectedValue();
		_model.clear();
		DMMapModel map = accessMap();
		if (null != map)
			for (Light light : map.getLights())
				_model.addElement(light);
		if (null != selected)
			_list.setSelectedValue(selected, false);
	}

	@Override
	public void recognizeMapChanged(GenericMapView mapView) {
		// The light picked on the old map is not on the new one.
		_selected = null;
		refresh();
	}
}
