/*
 * Base for popups that edit a creature class shown in a table. trigger must run first: it keeps
 * the original class, makes a working copy in _class for the subclass to edit, and opens the popup
 * where the mouse was. On commit, the subclass receives the original class, and the table model is
 * told that all data changed so the row is redrawn.
 */
package com.calsatro.d20.common.creature.view;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.creatureclass.GenericCreatureClass;
import com.calsatro.d20.common.lf.D20PopupGump;
import com.calsatro.lf.table.MultiSortTable;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.control.exception.VerificationException;

import java.awt.Point;

import javax.swing.table.AbstractTableModel;

public abstract class CreatureClassEditorGump extends D20PopupGump {
	/**
	 * The class object shown in the table; only commit passes it on.
	 */
	private GenericCreatureClass _classOriginal;
	/**
	 * Working copy from makeCopy, available to subclasses while the popup is open.
	 */
	protected GenericCreatureClass _class;
	
	private MultiSortTable _table;
	
	public final void trigger(AbstractApp app, GenericCreatureClass c, MultiSortTable table, Point mouseAt) {
		_classOriginal = c;
		_class = c.makeCopy();
		
		_table = table;

		// mouseAt is relative to the table: a table at screen (100, 200) clicked at (15, 30) opens
		// the popup at (115, 230).
		Point location = table.getLocationOnScreen();
		location.translate(mouseAt.x, mouseAt.y);

		super.showWindow(app, table, location);
	}

	/**
	 * Final so that subclasses cannot skip the table refresh; the cast requires the table's model
	 * to be an AbstractTableModel.
	 */
	protected final void commit() throws UserVisibleException {
		commit(_classOriginal);
		((AbstractTableModel) _table.getModel()).fireTableDataChanged();
	}
	
	/**
	 * No checks by default; subclasses override this to reject input.
	 */
	protected void verify() throws VerificationException {
		//may be overridden
	}

	protected abstract void commit(GenericCreatureClass creatureClass) throws UserVisibleException;
}
