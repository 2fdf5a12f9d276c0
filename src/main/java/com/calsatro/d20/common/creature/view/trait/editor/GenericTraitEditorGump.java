/*
 * Base class for popup editors of a single trait. trigger records the original, gives subclasses a
 * copy in _trait to edit, and opens the popup at the mouse point over the table. Subclasses
 * implement commit(GenericTrait) to apply their edits to the original, and commit() then makes the
 * table redraw. trigger must run before commit, since it sets both the original and the table.
 */
package com.calsatro.d20.common.creature.view.trait.editor;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.trait.GenericTrait;
import com.calsatro.d20.common.lf.D20PopupGump;
import com.calsatro.lf.table.MultiSortTable;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.control.exception.VerificationException;

import java.awt.Point;

import javax.swing.table.AbstractTableModel;

public abstract class GenericTraitEditorGump extends D20PopupGump {
	private GenericTrait _traitOriginal;
	protected GenericTrait _trait;
	
	
	
	private MultiSortTable _table;
	
	public final void trigger(AbstractApp app, GenericTrait trait, MultiSortTable table, Point mouseAt) {
		_traitOriginal = trait;
		_trait = trait.makeCopy();
		_table = table;
		
		
		// mouseAt is relative to the table, so adding it to the table's screen origin gives the
		// screen point for the popup.
		Point at = table.getLocationOnScreen();
		at.translate(mouseAt.x, mouseAt.y);
		
		super.showWindow(app, table, at);
	}

	protected final void commit() throws UserVisibleException {
		commit(_traitOriginal);
		((AbstractTableModel)_table.getModel()).fireTableDataChanged();
	}
	
	protected void verify() throws VerificationException {
		//Noop Default
	}
	
	protected abstract void commit(GenericTrait trait) throws UserVisibleException;
}
