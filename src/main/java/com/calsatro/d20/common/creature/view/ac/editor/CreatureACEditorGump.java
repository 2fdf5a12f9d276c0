/*
 * Base popup for editing a creature's armor class modifiers on a working copy, opened beside a
 * table. trigger must run first, since it records the original, the copy and the table. On commit
 * the subclass applies its changes to the original, and the table is told all its data changed so
 * it redraws.
 */
package com.calsatro.d20.common.creature.view.ac.editor;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.lf.D20PopupGump;
import com.calsatro.d20.common.rules.ArmorClassModifiers;
import com.calsatro.lf.table.MultiSortTable;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.control.exception.VerificationException;

import java.awt.Point;

import javax.swing.table.AbstractTableModel;

public abstract class CreatureACEditorGump extends D20PopupGump {
    private ArmorClassModifiers _acOriginal;
    protected ArmorClassModifiers _ac;
    private MultiSortTable _table;

    public final void trigger(AbstractApp app, ArmorClassModifiers ac, MultiSortTable table, Point mouseAt) {
        this._acOriginal = ac;
        this._ac = ac.makeCopy();
        this._table = table;

        Point location = table.getLocationOnScreen();
        // The mouse point is relative to the table, so it is offset from the table's screen
        // position.
        location.translate(mouseAt.x, mouseAt.y);
        super.showWindow(app, table, location);
    }

    protected void verify() throws VerificationException {
    }

    protected final void commit() throws UserVisibleException {
        commit(this._acOriginal);

        ((AbstractTableModel) this._table.getModel()).fireTableDataChanged();
    }

    protected abstract void commit(ArmorClassModifiers acOriginal) throws UserVisibleException;
}
