/*
 * Base for popup editors that each change one aspect of a creature attack. Each trigger overload
 * stores the attack, gives the subclass a copy from makeCopy to edit, picks a screen position and
 * opens the window with showWindow. On confirmation the final commit lets the subclass write into
 * the original through commit(original). It then refreshes whichever table or action card was
 * recorded.
 */
package com.calsatro.d20.common.creature.view.attack.editor;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.actioncard.ActionCard;
import com.calsatro.d20.common.creature.attack.CreatureAttack;
import com.calsatro.d20.common.lf.D20PopupGump;
import com.calsatro.lf.table.MultiSortTable;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.control.exception.VerificationException;

import java.awt.Point;

import javax.swing.JComponent;
import javax.swing.table.AbstractTableModel;

public abstract class CreatureAttackEditorGump extends D20PopupGump {
    
    private CreatureAttack _attackOriginal;

    protected CreatureAttack _attack;
    
    private MultiSortTable _table;
    
    private ActionCard _card;
    
    
    /**
     * mouseAt is relative to the table, so it is added to the table's screen origin; only this
     * overload records a table to refresh.
     */
    public final void trigger(AbstractApp app, CreatureAttack attack, MultiSortTable table, Point mouseAt) {
        _attackOriginal = attack;
        _attack = attack.makeCopy();
        _table = table;
        
        Point location = table.getLocationOnScreen();
        location.translate(mouseAt.x, mouseAt.y);
        
        super.showWindow(app, table, location);
    }
    
    public final void trigger(AbstractApp app, CreatureAttack attack, JComponent component, ActionCard card) {
        _attackOriginal = attack;
        _attack = attack.makeCopy();
        _card = card;

        Point location = component.getLocationOnScreen();

        super.showWindow(app, app.accessTabletop(), location);
    }
    
    public final void trigger(AbstractApp app, CreatureAttack attack) {
        _attackOriginal = attack;
        _attack = attack.makeCopy();

        // Centres on the tabletop: a tabletop at screen (100, 50) with size 800 by 600 opens the
        // popup at (500, 350).
        Point location = app.accessTabletop().getLocationOnScreen();
        location.translate(app.accessTabletop().getWidth() / 2, app.accessTabletop().getHeight() / 2);

        super.showWindow(app, app.accessTabletop(), location);
    }
    
    @Override
    protected final void commit() throws UserVisibleException {
        commit(_attackOriginal);
        
        // The table's model must be an AbstractTableModel or this cast throws.
        if(_table != null)
            ((AbstractTableModel)_table.getModel()).fireTableDataChanged();
        
        if(_card != null)
            _card.refreshCard();
    }
    
    protected abstract void commit(CreatureAttack original) throws UserVisibleException;
    
    protected void verify() throws VerificationException {/*Does nothing in superclass*/}
}
