/*
 * A fog-of-war mode in which clicking or dragging on the DM map flips the visibility of the
 * regions under the cursor. A left press, or a drag with the left button held, runs processArea.
 * It builds the map's region list on first use, finds the regions whose shape meets the cursor
 * rectangle, and gives all of them one visibility value. leftRelease clears this per-stroke state
 * so the next stroke starts fresh. The size chosen in the console combo shapes both the
 * world-space hit rectangle and the screen-space highlight painted in draw, and the H hotkey
 * switches the instrument to its draw mode.
 */
package com.calsatro.d20.dm.map.instrument.fow;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.geometry.Polygon;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.GenericMapViewState;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.dm.map.DMMapView;
import com.calsatro.lf.HTMLBuilder;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

final class VisibilityMode extends ModeBase {
   /**
    * Cursor edge length in cells. A value of 0 means a point cursor a tenth of a cell wide; the
    * combo listener clamps the value so it never goes below 0.
    */
   private int _cursorSize = 0;
   /**
    * Polygons already toggled in the current stroke, so dragging back over a region does not flip
    * it a second time.
    */
   private final HashSet<Polygon> _active;
   /**
    * The visibility value set by the first polygon toggled in a stroke, or null between strokes.
    * Every later polygon in the same stroke gets this value, so a drag paints one state instead of
    * alternating.
    */
   private Boolean _precedent;
   /**
    * Built from the map on the first hit test of a stroke and dropped on release, so each stroke
    * sees the map's current regions.
    */
   private List<FogOfWarRegion> _regions;
   boolean[][] easyFOW;

   VisibilityMode(MapInstrument_FogOfWar instrument) {
      super(instrument);
      // The ping state is only switched off when a main view exists, so the mode can still be
      // built before that view is.
      if (Rules.getInstance().getAbstractApp().accessMainView()!= null)
      Rules.getInstance().getAbstractApp().accessMainView().accessTopRight().setPingState(false);
      this._active = new HashSet<>();
      this._precedent = null;
      this._regions = null;
   }

   @Override
protected String defineAdditionalDetail() {
      return "Click or drag on the Map to toggle Regions' visibility.";
   }

   @Override
protected void finishShowDropbarMessage(HTMLBuilder html) {
      html.ulOn();
      html.li().append("<b><font color=#F7FE2E>H</font></b> - Cycle to " + "Draw Mode" + ".");
      html.ulOff();
   }

   @Override
public void leftPress(MouseEvent me) {
      super.leftPress(me);

         // The press point is processed at once, so a single click with no drag still toggles the
         // regions under it.
         processArea(this._mouseAt);
         this._instrument.clearSelection();

         repaintMapView();
   }

   @Override
public void mouseDrag(MouseEvent me) {
      super.mouseDrag(me);

      boolean hit = false;
      if(isLeftPressed()) {
         hit = processArea(this._mouseAt);
      }

      // A real change repaints the whole map view to show the new fog; otherwise only the
      // instrument layer repaints, to move the cursor highlight.
      if(hit) {
         repaintMapView();
      } else {
         repaintInstrument();
      }
   }

   @Override
public void mouseMove(MouseEvent me) {
      super.mouseMove(me);
      repaintInstrument();
   }

   @Override
public void leftRelease(MouseEvent me) {
      super.leftRelease(me);
      this._active.clear();
      this._precedent = null;
      this._regions = null;

      repaintInstrument();
   }

   @Override
public boolean action(KeyStroke key) {
      // Hotkeys handled by the base class win over the mode switch.
      if(super.action(key)) return true;

      if(key.equals(HotKeys.ksTOGGLE_MODE)) {
         setMode(this._instrument.getDrawMode());
         return true;
      }

      return false;
   }

   /**
    * Toggles the visibility of all Regions under the current cursor.
    * @return <code>true</code> if any Region was found under the cursor.
    */
   private boolean processArea(Point location) {
      final DMMapView mapView = accessMapView();
      DMMapModel map = mapView.accessMap();
      if (map == null) {
		return false;
      }

      if(null == this._regions) this._regions = map.buildRegions();

      final Rectangle2D.Double cursor = buildCursorToCollide();
      boolean hit = false;
      boolean hasDoor = false;
      /*
       * Keep a running set of all affected Polygons.
       * If a door was found, place it at the front of the collection.
       * Otherwise all hits are added to the back of the list.
       */
      final LinkedList<Polygon> hits = new LinkedList<Polygon>();

      // Regions already toggled in this stroke are skipped, even when the cursor is still over
      // them.
      for(FogOfWarRegion region:this._regions) {
         if(this._active.contains(region.polygon)) continue;

         if(region.shape.intersects(cursor)) {
            // Doors go to the front of the list and other regions to the back, so any doors are
            // handled first.
            if(region.polygon.isDoor()) {
               hasDoor = true;
               hits.addFirst(region.polygon);
            } else {
               hits.addLast(region.polygon);
            }
            this._active.add(region.polygon);
            hit = true;
         }
      }

      if(hit) {
         // If the stroke starts over a hidden door and a visible room, the door comes first: the
         // precedent becomes true and the door is shown. The loop then stops at the room, but the
         // room stays in _active and is not toggled later in this stroke.
         for (Polygon poly : hits) {
            if(hasDoor && !poly.isDoor()) {
               /*
                * If a door was found, visibility of the door will be the precedent to propagate
                * Ignore the rest of the hits.
                */
               break;
            }
            if(null == this._precedent) this._precedent = !poly.isVisible();
            poly.setVisible(this._precedent);

			// Only the gm role broadcasts, sending one message per changed polygon along with the
			// DM's username.
			if (Rules.getInstance().getAbstractApp().accessRole().equalsIgnoreCase("gm")) {
               DM dm = (DM)Rules.getInstance().getAbstractApp();
               dm.accessChannels().broadcastFOWVisibilityChanged(Collections.singletonList(poly), dm.accessUsername());
            }
         }
         // The console is told about the map change once, after all polygons in this pass are
         // updated.
         this._instrument._console.recognizeMapChanged(mapView);
         return hit;
      }

      return hit;
   }

   /**
    * A console with a cursor-size combo, Show/Hide buttons for the selected polygons and Show/Hide
    * buttons for all polygons, stacked in two rows.
    */
   private class Console extends JComponent {
      private Console() {
         accessMapView();
         JComboBox comboCursorSize = VisibilityMode.this.buildCursorSizeCombo(true);
         class ComboAction implements ActionListener {
            @Override
			public void actionPerformed(ActionEvent ae) {
               VisibilityMode.this._cursorSize = Math.max(0,ModeBase.parseCursorSizeCombo(comboCursorSize, true));
            }
         }
         comboCursorSize.addActionListener(new ComboAction());
         Action[] actions;
         actions = new Action[]{new VisibilityPolygonsAction("Show",false),new VisibilityPolygonsAction("Hide",true)};
         JComponent area1Buttons = buildRow(actions);
         JComponent area1 = LAF.Area.clear(new FlowLayout());
         area1.add(area1Buttons);
         area1.add(D20LF.Pnl.labeled("Cursor",comboCursorSize));

         actions = new Action[]{new VisibilityAllPolygonsAction("Show",false),new VisibilityAllPolygonsAction("Hide",true)};
         JComponent area2 = buildRow(actions);

         // The first row's buttons go to a listener on the instrument's selection, so that row can
         // follow selection changes.
         VisibilityMode.this._instrument.accessSelection().addChangeListener(new PolySelectionChanger(area1Buttons));

         JComponent area = LAF.Area.clear(new GridLayout(2,1,0,8));
         area.add(area1);
         area.add(area2);

         setLayout(new BorderLayout());
         add(area,BorderLayout.NORTH);

         setBorder(D20LF.Brdr.padded(4));
      }

      private JComponent buildRow(Action[] actions) {
         JComponent area = LAF.Area.clear(new FlowLayout());
         for (Action action : actions) {
			area.add(LAF.Button.common(action));
		}

         return area;
      }
   }

   @Override
public JComponent buildConsole() { return new Console(); }

   /**
    * Returns a hit rectangle in world units, or null before the mouse has a position. With size 0
    * it is a 0.1-unit square centred on the mouse. Otherwise the point is floored to its cell
    * corner and the square extends right and down; for example, world point (3.7, 5.2) with size 2
    * gives the square from (3, 5) to (5, 7).
    */
   private Rectangle2D.Double buildCursorToCollide() {
      if(null==this._mouseAt) return null;

      GenericMapView mapView = accessMapView();
      Point2D.Double at = mapView.mapFromViewToWorld(new Point(this._mouseAt.x,this._mouseAt.y),true);

      if(this._cursorSize==0) return new Rectangle2D.Double(at.x - 0.1/2, at.y - 0.1/2, 0.1, 0.1);

      int offset = 0;
      at.x = Math.floor(at.x) - offset;
      at.y = Math.floor(at.y) - offset;

      return new Rectangle2D.Double(at.x,at.y,this._cursorSize,this._cursorSize);
   }

   /**
    * The screen-space version of the cursor, matching the hit rectangle. It returns null when
    * there is no mouse position or no view state.
    */
   private Rectangle buildCursorToDraw() {
      if(null==this._mouseAt) return null;

      GenericMapView mapView = accessMapView();
      GenericMapViewState state = mapView.accessState();		if(null==state) return null;

      Rectangle bounds = mapView.getCellBounds(mapView.getCellCoord(this._mouseAt, true));
      if(this._cursorSize==0)
      {
          int pixelsPerCell = state.getPixelsPerCell();
          // At 40 pixels per cell the point cursor is a 4-pixel square centred on the mouse.
          int radius = (int) (0.1 * pixelsPerCell);
          return new Rectangle(this._mouseAt.x - radius/2, this._mouseAt.y - radius/2,  radius, radius);
      }

      // The cursor starts at the cell under the mouse point and extends to the right and down
      int offset = 0;
      bounds.x -= offset;
      bounds.y -= offset;
      bounds.width *= this._cursorSize;
      bounds.height *= this._cursorSize;

      return bounds;
   }

   @Override
public void draw(Graphics2D g2) {
      super.draw(g2);
      Shape cursor = buildCursorToDraw();
      if(null!=cursor) {
         g2.setPaint(new Color(0,220,240,150));
         g2.fill(cursor);
      }
   }

   @Override
public String getName() {
      return "Visibility";
   }
}
