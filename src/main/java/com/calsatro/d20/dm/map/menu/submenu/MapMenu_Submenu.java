/*
 * Base for map context submenus that are built lazily. It holds the app and the clicked pixel
 * point, and getMenu calls the subclass's build the first time the menu is requested. build must
 * assign menu.
 */
package com.calsatro.d20.dm.map.menu.submenu;

import com.calsatro.d20.common.AbstractApp;

import java.awt.Point;

import javax.swing.JMenu;

public abstract class MapMenu_Submenu {




    protected AbstractApp abstractApp;
    protected Point point;
    protected JMenu menu;

    public MapMenu_Submenu(AbstractApp abstractApp, Point at) {
        this.abstractApp = abstractApp;
        point = at;
    }


    public Point getPoint() {
        return point;
    }

    public void setPoint(Point point) {
        this.point = point;
    }

    public abstract void build();

    public JMenu getMenu() {
        // If build leaves menu null, it runs again on every call.
        if(this.menu == null)
            build();
        return menu;
    }
}
