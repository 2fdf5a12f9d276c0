/*
 * Supplies a table of a creature's resolved attacks, one DeclaredCreatureAttack per row, with
 * to-hit, name and damage columns formatted on demand. The constructor copies resolveAllAttacks
 * into a list for the backing base class, resolveValue maps a column index to the matching format
 * call, and applyLAF caps the to-hit column's width.
 */
package com.calsatro.d20.common.creature.view.attack.declare;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.attack.DeclaredCreatureAttack;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.lf.table.MultiSortTable;
import com.sengent.jadvanced.table.AbstractTableModelBackedByList;

import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.table.TableColumnModel;

public class AttacksTableModel extends AbstractTableModelBackedByList
{
	private static final long serialVersionUID = 5033230366624604213L;
	private static String BLANK = "-";

	private final AbstractApp _app;
	
	/**
	 * These indices must match the order of COLS, since resolveValue and applyLAF use them as
	 * column positions.
	 */
	private static class Cols
	{
		private static final int TOHIT= 0;
		private static final int NAME= 1;
		private static final int DAMAGE= 2;
	}

	public AttacksTableModel(AbstractApp app, AbstractCreatureInPlay creature) {
		this._app = app;
		
		ArrayList rows = new ArrayList();
		
		Iterator i = creature.resolveAllAttacks(app).iterator();
		while( i.hasNext() ) {
			// Every element must be a DeclaredCreatureAttack, or this cast throws
			// ClassCastException.
			DeclaredCreatureAttack attack = (DeclaredCreatureAttack)i.next();
			rows.add(attack);
		}
		
		assignList( rows );
	}

	private static final String[] COLS = new String[] { "TOHIT", "NAME", "DAMAGE" };

	@Override
	public String[] declareColumns() {
		return COLS;
	}

	@Override
	public Object resolveValue( Object row, int column ) {
		DeclaredCreatureAttack declaredAttack = (DeclaredCreatureAttack)row;
		
		switch( column ) {
		case Cols.TOHIT:
			return declaredAttack.formatToHit(_app);
		case Cols.NAME:
			return declaredAttack.formatName();
		case Cols.DAMAGE:
			return declaredAttack.formatDamage(_app);
		// An index outside the three columns yields an empty string.
		default:
			return "";
		}
	}

	public static void applyLAF( MultiSortTable table ) {
		TableColumnModel columns = table.getColumnModel();

		// Only the to-hit column gets a cap, at 32 px.
		columns.getColumn(Cols.TOHIT).setMaxWidth( 32 );
	}
}
