/*
 * Table model listing a creature's resolved attacks, one row per DeclaredCreatureAttack, with
 * to-hit, name and damage columns. The rows are captured once in the constructor, so a creature
 * whose attacks change needs a new model. applyLAF narrows the first column of a table that uses
 * it.
 */
package com.calsatro.d20.common.creature.view.ac.declare;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.attack.DeclaredCreatureAttack;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.lf.table.MultiSortTable;
import com.sengent.jadvanced.table.AbstractTableModelBackedByList;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.table.TableColumnModel;

public class ACTableModel extends AbstractTableModelBackedByList {
    private static final long serialVersionUID = 5033230366624604213L;

    private static String BLANK = "-";

    private final AbstractApp _app;

    private static class Cols {
        private static final int TOHIT = 0;
        private static final int NAME = 1;
        private static final int DAMAGE = 2;
    }

    public ACTableModel( AbstractApp app, AbstractCreatureInPlay creature) {
        this._app = app;

        ArrayList rows = new ArrayList();

        // Copies the resolved attacks in their returned order; an empty result gives an empty
        // table.
        Iterator i = creature.resolveAllAttacks(app).iterator();
        while (i.hasNext()) {
            DeclaredCreatureAttack attack = (DeclaredCreatureAttack) i.next();
            rows.add(attack);
        }

        this.assignList(rows);
    }

    private static final String[] COLS = {"TOHIT", "NAME", "DAMAGE"};

    public String[] declareColumns() {
        return COLS;
    }

    public Object resolveValue(Object row, int column) {
        DeclaredCreatureAttack declaredAttack = (DeclaredCreatureAttack) row;

        // Column indexes follow the COLS order; the to-hit and damage texts are formatted against
        // the app.
        switch (column) {
            case 0:
                return declaredAttack.formatToHit(this._app);

            case 1:
                return declaredAttack.formatName();

            case 2:
                return declaredAttack.formatDamage(this._app);
        }

        // Any index outside 0 to 2 shows an empty string.
        return "";
    }

    public static void applyLAF(MultiSortTable table) {
        TableColumnModel columns = table.getColumnModel();

        // Caps the to-hit column at 32 pixels.
        columns.getColumn(0).setMaxWidth(32);
    }
}
