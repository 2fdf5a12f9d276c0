/*
 * Binds a Swing menu or button action, labelled "Recenter Map Here", to one fixed point: when
 * fired it asks the map console view to refocus on that point, passing -1 as the second argument.
 */
package com.calsatro.d20.common.map.action;

import com.calsatro.d20.common.map.GenericMapConsoleView;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class MapRecenterAction extends AbstractAction {
    private GenericMapConsoleView _mapConsole;
    private Point _focus;

    public MapRecenterAction(GenericMapConsoleView mapConsole, Point focus) {
        super("Recenter Map Here");
        _mapConsole = mapConsole;
        _focus = focus;
    }

    public void actionPerformed(ActionEvent ae) {
        _mapConsole.refocusMap(_focus, -1);
    }

}
