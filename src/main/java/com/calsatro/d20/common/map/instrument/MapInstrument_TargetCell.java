/*
 * Map tool that lets the user point at creatures and broadcast them as declared targets, without
 * attaching them to any action. Hovering tracks the cell under the pointer, and draw shows it as a
 * target mark. A left release on a visible creature notifies the app's declare-target broadcaster.
 */
package com.calsatro.d20.common.map.instrument;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.lf.D20ImageEffects;
import com.calsatro.d20.common.map.GenericMapView;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;

public class MapInstrument_TargetCell extends MapInstrument_Default
{
  /**
   * Cell under the pointer, or null when it is off the map; only draw reads it.
   */
  private Point _cursorAt;

  public MapInstrument_TargetCell(GenericMapView mapView)
  {
    super(mapView);
    if (accessMapView().accessApp().accessMainView() != null)
      accessMapView().accessApp().accessMainView().accessTopRight().setPingState(false);
  }

  @Override
  public String getName()
  {
    return "Target Cell";
  }

  @Override
  protected void leftPressedLogic(MouseEvent me)
  {
  }

  @Override
  protected void leftReleasedLogic(MouseEvent me)
  {
    Point location = resolveLocation_Cell(me, true);
    if (location != null)
    {
      AbstractCreatureInPlay creature = (AbstractCreatureInPlay) accessMapView().accessMap().getCreature(location);
      // A player can't target a creature his map doesn't show.
      if (creature != null && accessMapView().isPC() && !accessMapView().isCreatureVisible(creature))
        creature = null;

      if (creature != null)
      {
        AbstractApp app = accessMapView().accessApp();
        com.calsatro.d20.common.target.Target_CreatureInPlay target = new com.calsatro.d20.common.target.Target_CreatureInPlay(creature.getUIN(), app.accessGame());

        // A single click declares the creature as the target, and a double click sends only a
        // double-click notice. Since AWT reports a release with click count 1 before the one with
        // count 2, a double click declares first and then notifies. Higher click counts do
        // nothing.
        if (me.getClickCount() == 1)
          app.accessBroadcaster_DeclareTarget().notifyListeners_DeclareTarget(target);
        else if (me.getClickCount() == 2)
          app.accessBroadcaster_DeclareTarget().notifyListeners_DoubleClick();
      }

    }
  }

  @Override
  protected void mouseMovedLogic(MouseEvent me)
  {
    _cursorAt = resolveLocation_Cell(me, true);

    // Hovering repaints only the instrument layer, not the whole map.
    accessMapView().repaint_Instrument();
  }

  @Override
  protected void mouseDraggedLogic(MouseEvent me)
  {
    // Dragging behaves exactly like hovering, so the target mark follows the pointer while a
    // button is held.
    mouseMovedLogic(me);
  }

  @Override
  public MapInstrumentDropBar_Abstract buildDropBar()
  {
    MapInstrumentDropBar_Message dropBar = new MapInstrumentDropBar_Message(this, true);
    dropBar.assignMessage("Click target creature(s)");

    return dropBar;
  }

  @Override
  public boolean cancel()
  {
    return true;
  }

  @Override
  public void draw(Graphics2D g2, GenericMapView view)
  {
    if (_cursorAt != null)
      D20ImageEffects.drawTarget(g2, view, _cursorAt);
  }
}
