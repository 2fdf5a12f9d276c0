/*
 * Mouse-driven map tool for area templates. Each mouse event, the drawing and the drop bar text
 * are handed to the current mode object. The tool starts in a pickup mode: clicking a template
 * takes it off the map's list and switches to an editing mode for its shape (burst, box, line or
 * cone). Cancelling returns to pickup. Every handler is skipped while no map is open. The tool
 * also builds a right-click popup for a given template that can toggle a cell, attach or detach it
 * to a creature, show or hide it, or delete it.
 */
package com.calsatro.d20.common.map.template;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.console.Console_MapTemplate;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.instrument.MapInstrumentDropBar_Abstract;
import com.calsatro.d20.common.map.instrument.MapInstrumentDropBar_Message;
import com.calsatro.d20.common.map.instrument.MapInstrument_Default;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

public class MapInstrument_Template extends MapInstrument_Default
{
	private final AbstractApp _app;

	private final MapTemplateCommands _commands;

	/**
	 * The single pickup mode instance, kept so cancel can compare against it by identity and
	 * switch back to it.
	 */
	private final TemplateMode_Pickup _modePickup;

	/**
	 * Set only by buildDropBar, so updateDropBar must not run before buildDropBar.
	 */
	private MapInstrumentDropBar_Message _dropBar;

	/**
	 * Mode of the instrument.
	 * Defaults to {@link #_modePickup}
	 */
	private TemplateMode_Abstract _mode;

	private boolean silentPlacing;

	public MapInstrument_Template(AbstractApp app, MapTemplateCommands commands)
	{
		super(app.accessMapView());
		_app = app;
		_commands = commands;
		
		// Default mode until user changes it
		_modePickup = new TemplateMode_Pickup();
		_mode = _modePickup;
		
		// The main view can be null; when it is present, ping state is switched off while this
		// tool exists.
		if(null != _app.accessMainView())
			_app.accessMainView().accessTopRight().setPingState(false);
	}

	@Override
	public String getName()
	{
		return "Template";
	}

	public MapTemplateCommands accessCommands()
	{
		return _commands;
	}

	/**
	 * Registers this instrument with the map console view before switching mode, then refreshes so
	 * the new mode's draw output appears at once.
	 */
	public void assignMode(TemplateMode_Abstract mode)
	{
		GenericMapView mapView = accessMapView();
		mapView.accessApp().accessMapConsoleView().assignInstrument(this);
		_mode = mode;
		mapView.refresh();
	}

	/**
	 * Returns true only when already in pickup mode, where there is nothing to undo. Otherwise it
	 * drops the active editing mode back to pickup and returns false.
	 */
	@Override
	public boolean cancel()
	{
		if (_mode == _modePickup)
		{
			accessMapView().refresh();
			return true;
		}
		_mode = _modePickup;
		accessMapView().refresh();
		return false;
	}

	@Override
	public MapInstrumentDropBar_Abstract buildDropBar()
	{
		_dropBar = new MapInstrumentDropBar_Message(this, true);
		return _dropBar;
	}
	
	/**
	 * Guards every mouse handler, draw and updateDropBar, so modes never run against a null map.
	 */
	private boolean isMapPresent()
	{
		return _app.accessMapView().accessMap()!=null;
	}

	@Override
	protected void leftPressedLogic(MouseEvent me)
	{
		if(isMapPresent())
			_mode.pressed(me);
	}

	@Override
	protected void leftReleasedLogic(MouseEvent me)
	{
		if(isMapPresent())
			_mode.released(me);
	}

	@Override
	protected void mouseMovedLogic(MouseEvent me)
	{
		if(isMapPresent())
			_mode.moved(me);
	}

	@Override
	protected void mouseDraggedLogic(MouseEvent me)
	{
		if(isMapPresent())
			_mode.dragged(me);
	}

	@Override
	public void draw(Graphics2D g2, GenericMapView mapView)
	{
		if(isMapPresent())
			_mode.draw(g2, mapView);
	}

	@Override
	public void updateDropBar()
	{
		if(isMapPresent())
			_dropBar.assignMessage(_mode.formatDropBarMessage());
		else
		{
			_dropBar.assignMessage("A map must be open to use templates");
		}
	}

	private class TemplateMode_Pickup extends TemplateMode_Abstract
	{
		private TemplateMode_Pickup()
		{
			super(MapInstrument_Template.this);
		}

		@Override
		public String formatDropBarMessage()
		{
			return "Click to pick up an existing template";
		}

		@Override
		public void pressed(MouseEvent me)
		{
		}

		@Override
		public void released(MouseEvent me)
		{
			// A null location means the click did not resolve to a map position, so nothing is
			// picked up.
			Point2D location = accessMapView().resolveMapLocationFromPixelLocation(me.getPoint());
			if (null != location)
			{
				List<MapTemplate> templates = accessMapView().accessMap().getTemplates();
				Iterator<MapTemplate> i = templates.iterator();
				while (i.hasNext())
				{
					MapTemplate template = i.next();
					// The first covered actionable template whose mode has an editor is taken
					// off the map's list and becomes the active mode.
					if (template.isCellCovered(location))
					{
						if (accessCommands().isActionable(template))
						{
							if (peek(template))
							{
								// Removal goes through the iterator so the list can change during
								// the loop without a concurrent modification failure.
								i.remove();
								return;
							}
							
							// A covered, actionable template whose mode has no editor is skipped,
							// and the search goes on to the next one.
							continue;
						}

						// The loop is not stopped here, so each covered locked template before a
						// pickable one shows this message.
						_app.displaySystemMessage("This template is locked.");
					}
				}
			}
		}
		
		/**
		 * Returns false only for a mode value outside the four known shapes. In that case nothing
		 * changes and the caller keeps searching.
		 */
		private boolean peek(MapTemplate template)
		{
			final int mode = template.getMode();
			if (mode == MapTemplate.Modes.BURST)
				pickUp(new TemplateMode_Burst(MapInstrument_Template.this, template));
			else if (mode == MapTemplate.Modes.BOX)
				pickUp(new TemplateMode_Box(MapInstrument_Template.this, template));
			else if (mode == MapTemplate.Modes.LINE)
				pickUp(new TemplateMode_Line(MapInstrument_Template.this, template));
			else if (mode == MapTemplate.Modes.CONE)
				pickUp(new TemplateMode_Cone(MapInstrument_Template.this, template));
			else
				return false;
			return true;
		}

		private void pickUp(TemplateMode_Abstract mode)
		{
			//Get window attached to app and open to templates tab.
			Console_MapTemplate console = _app.accessMenu().accessTools("Game Tools").accessConsole(Console_MapTemplate.class);
			// The console's template list is refreshed from the current map before the mode
			// switch.
			console.updateTemplates(accessMapView().accessMap());
			assignMode(mode);
		}

		@Override
		public void moved(MouseEvent me)
		{
		}

		@Override
		public void dragged(MouseEvent me)
		{
		}

		@Override
		public void draw(Graphics2D g2, GenericMapView mapView)
		{
		}
	}

	/**
	 * Returns the first template in the map's list order whose cells cover the point, or null if
	 * none does. The view must have a map.
	 */
	public static MapTemplate findTemplateInCells(Point point, GenericMapView genericMapView)
	{
		List<MapTemplate> templates = genericMapView.accessMap().getTemplates();
				
		MapTemplate template = templates.stream().filter(
				
				t -> { return t.isCellCovered(point); }
				
		).findFirst().orElse(null);
		
		return template;
	}
	
	/**
	 * The Attach and Visible labels are fixed when the menu is built, so the menu must be rebuilt
	 * to show the template's new state.
	 */
	public JPopupMenu buildPopupMenu(final MapTemplate t, GenericMapView genericMapView, Point a)
	{
		class ToggleCellAction extends AbstractAction
		{
			ToggleCellAction()
			{
				super("Toggle Cell");
			}

			@Override
			public void actionPerformed(ActionEvent e)
			{
				Point2D.Float me = accessMapView().resolveMapLocationFromPixelLocation(a);
				double segments = accessMapView().getSegmentation();
				// Snaps the map location to the nearest segment. With segmentation 2 and x = 3.3:
				// round(6.6) = 7, and 7 / 2 gives 3.5.
				Point2D.Double at = new Point2D.Double(Math.round(me.getX() * segments) / segments, Math.round(me.getY() * segments) / segments);
				t.toggleCell(at,true);
			}
		}
		
		final JPopupMenu menu = D20LF.Mn.popup();
			
		menu.add(D20LF.Mn.menuItem(new ToggleCellAction()));
		
		menu.addSeparator();
		
		class AttachAction extends AbstractAction
		{
			AttachAction()
			{
				super((t.getOwner() == null) ? "Attach to..." : "Detach from " + t.getOwner());
			}

			@SuppressWarnings("unchecked")
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Nothing happens unless at least one creature is selected, and only the first
				// selected creature is used.
				if(null != accessMapView().accessSelectedCreatures() && !accessMapView().accessSelectedCreatures().isEmpty())
				{
					AbstractCreatureInPlay selected = accessMapView().accessSelectedCreatures().get(0);

					if (t.getOwner() != null)
					{
						// The tether belongs to the owning creature, found by UIN before it is cleared.
						AbstractCreatureInPlay owner = (null == t.getTetheredUIN()) ? null
							: _app.accessCreature(t.getTetheredUIN());
						// If the tethered UIN does not resolve to a creature, the tether is
						// instead removed from the selected creature.
						if (null != owner)
							selected = owner;
						t.setOwner(null);
						t.setTetheredUIN(null);

						if (selected.getTethers() != null)
							selected.getTethers().remove(t);
					}
					else
					{
						// Attaching records the creature's name as owner and its UIN as the
						// tether, then adds the template to that creature's tethers.
						t.setOwner(selected.getName());
						t.setTetheredUIN(selected.getUIN());
						selected.getTethers().add(t);
					}
					
					// Only the DM app pushes the changed creature out over its channels.
					if (_app instanceof DM)
						((DM) _app).accessChannels().sendCreature((CreatureInPlay) selected);
				}
			}
		}
		
		menu.add(D20LF.Mn.menuItem(new AttachAction()));
		
		menu.addSeparator();
		
		class VisibleAction extends AbstractAction
		{
			VisibleAction()
			{
				super(t.isVisible() ? "Hide" : "Show");
			}

			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Flips visibility. A DM then rebroadcasts the map, and the view is repainted
				// locally in either case.
				t.setVisible(!t.isVisible());
				if (_app instanceof DM)
					((DM) _app).broadcastMap(true, false);
				
				accessMapView().repaint();
			}
		}
		
		menu.add(D20LF.Mn.menuItem(new VisibleAction()));
		
		menu.addSeparator();
		
		class DeleteAction extends AbstractAction
		{
			DeleteAction()
			{
				super("Delete");
			}

			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				// The tether is removed from the creature looked up through the Rules singleton's
				// app, before the template is detached and its owner and tether UINs are cleared.
				if(null != t.getTetheredUIN())
				{
					Rules.getInstance().getAbstractApp()
						.accessCreature(t.getTetheredUIN())
						.getTethers().remove(t);
				}
				t.detach(genericMapView.accessMap());
				t.setOwnerUIN(null);
				t.setTetheredUIN(null);
				
				// The template is deleted through the template commands only after its creature
				// and map links are cleared.
				genericMapView
						.accessApp()
						.getTemplateCommands()
						.deleteTemplate(t);
				accessMapView().repaint();
			}	
		}
		
		menu.add(D20LF.Mn.menuItem(new DeleteAction()));
		
		return menu;
	}

	/**
	 * This flag is only stored and read here; this class never consults it.
	 */
	public boolean isSilentPlacing()
	{
		return silentPlacing;
	}

	public void setSilentPlacing(boolean silentlyPlacing)
	{
		this.silentPlacing = silentlyPlacing;
	}
}
