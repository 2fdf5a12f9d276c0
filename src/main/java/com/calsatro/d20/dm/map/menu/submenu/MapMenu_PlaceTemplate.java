/*
 * Builds a "Place Template" submenu holding one submenu per template mode index 0 to 3, each named
 * from MapTemplate.Modes.NAMES and listing the same sizes. Choosing a size builds a MapTemplate
 * colored from the "Template Color" and "Template Alpha" preferences. setMode sets its mode and
 * vector, and its origin is the vertex coordinate of the click. runInstrument then names the
 * template, wraps it in the TemplateMode class for its mode and assigns that to a new
 * MapInstrument_Template.
 */
package com.calsatro.d20.dm.map.menu.submenu;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.console.Console_MapTemplate;
import com.calsatro.d20.common.console.ValueWithUnit;
import com.calsatro.d20.common.map.template.MapInstrument_Template;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.common.map.template.TemplateMode_Abstract;
import com.calsatro.d20.common.map.template.TemplateMode_Box;
import com.calsatro.d20.common.map.template.TemplateMode_Burst;
import com.calsatro.d20.common.map.template.TemplateMode_Cone;
import com.calsatro.d20.common.map.template.TemplateMode_Line;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.geom.Point2D;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JMenu;

public class MapMenu_PlaceTemplate extends MapMenu_Submenu {


    /**
     * The keys are mode indices 0 to 3, and every key maps to the same size list.
     */
    public Map<Integer, List<ValueWithUnit>> preDefined;
    public List<ValueWithUnit> sizes;

    public MapMenu_PlaceTemplate(AbstractApp abstractApp, Point at) {
        super(abstractApp, at);

    }

    /**
     * Runs on every build and rebuilds the map. If getValueWithUnits throws, the stack trace is
     * printed and preDefined keeps its earlier value, which is null on the first build.
     */
    private void init(AbstractApp abstractApp) {

        try {
            List<ValueWithUnit> valueWithUnits = Arrays.asList(Console_MapTemplate.getValueWithUnits(abstractApp, 12));

            preDefined = new HashMap<>();
            for (int i = 0; i < 4; i++)
                preDefined.put(i, valueWithUnits);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void build() {
        init(abstractApp);

        menu = new JMenu("Place Template");

        for (Map.Entry<Integer, List<ValueWithUnit>> entry : preDefined.entrySet()) {
            JMenu sub = new JMenu(MapTemplate.Modes.NAMES[entry.getKey()]);
            for (ValueWithUnit valueWithUnit : entry.getValue()) {
                sub.add(D20LF.Mn.menuItem(new CreatePresetAction(point, entry.getKey(), valueWithUnit)));
            }
            menu.add(sub);
        }
    }

    private class CreatePresetAction
            extends AbstractAction {
        private Point point;
        private ValueWithUnit size;
        private int mode;

        CreatePresetAction(Point location, int mode, ValueWithUnit size) {
            point = location;
            this.size = size;
            this.mode = mode;
            // The item label is the size's rendered value, while the parent submenu names the
            // mode.
            putValue(NAME, size.getRenderedValue());
        }

        @Override
        public void actionPerformed(ActionEvent ae) {
            MapTemplate template = new MapTemplate();
            // getAlpha casts the preference to Integer and getColor casts it to Color, so a
            // preference of another type throws ClassCastException here.
            template.setColor(D20LF.C.withAlpha(getColor(), getAlpha()));


            // No second size is passed, so a line is one square wide and the name uses a single size.
            setMode(template, mode, size, null);


            // The click point is replaced by its vertex coordinate, and that coordinate becomes
            // the template origin.
            point = abstractApp.accessMapView().getVertexCoord(point, false);
            template.setOrigin(new Point2D.Double(point.x, point.y));
            runInstrument(template);
        }
    }


    /**
     * Sets the name, mode and vector from size x, and sets the line width from y, which defaults
     * to one square. For example, a 4-square LINE gets vector (4, 0) and width 1, and a 4-square
     * BOX gets vector (4, 4). A mode that matches none of the branches gets its mode set but no
     * vector.
     */
    private void setMode(MapTemplate template, int mode, ValueWithUnit x, ValueWithUnit y) {
        int squares = x.getValueInSquares();
        int additional = 1;
        if (y != null) {
            additional = y.getValueInSquares();
            // A second size gives a name like "AxB mode", and without one the name is just "A
            // mode".
            template.setName((x.getRenderedValue() + "x" + y.getRenderedValue()) + " " + MapTemplate.Modes.NAMES[mode]);
        } else {
            template.setName(x.getRenderedValue() + " " + MapTemplate.Modes.NAMES[mode]);
        }





        template.setMode(mode);
        if (mode == MapTemplate.Modes.BURST) {
            template.setVector(new Point(squares, 0));
        } else if (mode == MapTemplate.Modes.LINE) {
            template.setVector(new Point(squares, 0));
            template.setWidth(additional);
        } else if (mode == MapTemplate.Modes.CONE) {
            template.setVector(new Point(squares, 0));
        } else if (mode == MapTemplate.Modes.BOX) {
            template.setVector(new Point(squares, squares));
        } else if (mode == MapTemplate.Modes.SQUARE_BLAST) {
            template.setVector(new Point(squares, squares));
            template.setMode(MapTemplate.Modes.SQUARE_BLAST);
        } else if (mode == MapTemplate.Modes.SQUARE_BURST) {
            template.setVector(new Point(squares, squares));
        }
    }

    /**
     * The name set earlier by setMode is overwritten here with " " or with the creature under the
     * mouse, as " Name's ". BURST uses the burst mode. BOX, SQUARE_BLAST and SQUARE_BURST share
     * the box mode, LINE uses the line mode, and every other mode falls through to the cone mode.
     * The new instrument is kept only through assignMode.
     */
    private void runInstrument(MapTemplate template) {
        MapInstrument_Template _instrument = new MapInstrument_Template(abstractApp, abstractApp.getTemplateCommands());
        String cname = " ";
        if (abstractApp.getUnderMouseCreature() != null)
            cname += abstractApp.getUnderMouseCreature().getName() + "'s ";
        template.setName(cname);
        TemplateMode_Abstract templateModeAbstract;
        if (MapTemplate.Modes.BURST == template.getMode())
            templateModeAbstract = new TemplateMode_Burst(_instrument, template);
        else if (MapTemplate.Modes.BOX == template.getMode() || MapTemplate.Modes.SQUARE_BLAST == template.getMode() || MapTemplate.Modes.SQUARE_BURST == template.getMode())
            templateModeAbstract = new TemplateMode_Box(_instrument, template);
        else if (MapTemplate.Modes.LINE == template.getMode())
            templateModeAbstract = new TemplateMode_Line(_instrument, template);
        else
            templateModeAbstract = new TemplateMode_Cone(_instrument, template);
        _instrument.assignMode(templateModeAbstract);
    }

    private int getAlpha() {
        return (Integer) abstractApp.accessPreferences().accessObject("Template Alpha");
    }

    private Color getColor() {
        return (Color) abstractApp.accessPreferences().accessObject("Template Color");
    }
}
