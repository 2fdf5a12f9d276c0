/*
 * Maps feature triggers to the seven columns defined in Cols and filters rows by tab or source.
 * The action icon and the uses description depend on pools: both show something meaningful only
 * when a trigger has at least one pool, while the edit icon is shown for every row.
 */
package com.calsatro.d20.common.creature.view.trait.table;

import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.view.Content_Classes;
import com.calsatro.lf.table.AbstractTableModelBackedByFilteredList;

public class EditTraitsTableModel<T extends FeatureTrigger> extends AbstractTableModelBackedByFilteredList<T> {

    @Override
    public String[] declareColumns() {
        return Cols.ALL;
    }

    @Override
    public Object resolveValue( FeatureTrigger trait, int column ) {
        // Column indices come from Cols; any other index is logged as severe and the cell shows
        // "?".
        switch (column) {
            case Cols.SYNC_STATE:
                return "";
            case Cols.ACTION:
                return resolveActionColumn(trait);
            case Cols.EDIT:
                return resolveEditColumn(trait);
            case Cols.LEVEL:
                return trait.getLevel();
            case Cols.NAME:
                return trait.getName();
            case Cols.SOURCE:
                return trait.getSource();
            case Cols.USES:
                return resolveUsesColumn( trait );
        }
        LoggingManager.severe( Content_Classes.class, "Unexpected column: " + column );
        return "?";
    }

	@Override
	protected boolean acceptsFilter(final FeatureTrigger dataObject, String filter) {
		// Trimmed, upper-cased substring match against tab or source; a blank filter accepts every
		// row.
		filter = filter.trim();
		if(filter.isEmpty())
			return true;
		filter = filter.toUpperCase();

		if( dataObject.getTab().toUpperCase().contains( filter ) )
			return true;

        if( dataObject.getSource().toUpperCase().contains( filter ) )
            return true;

        return false;
	}

	/**
	 * With pools, the cell shows the trigger's pool description; with none it shows "none".
	 */
	private Object resolveUsesColumn( FeatureTrigger trait ) {
		if( !trait.getPools().isEmpty() )
			return trait.getPoolDescription();

        return "none";
    }

    private Object resolveActionColumn(FeatureTrigger trait) {
        boolean enabled = !trait.getPools().isEmpty();
        // Null leaves the action cell blank for triggers without pools.
        return enabled ? D20LF.Icn.action() : null;

    }

    private Object resolveEditColumn(FeatureTrigger trait) {
        return LAF.Icons.EDIT();
    }

    /**
     * Indices match the order of ALL; moving one means moving its header here and the column
     * widths that GenericTraitChooser sets by index.
     */
    public static class Cols {
        public static final int SYNC_STATE = 0;
        public static final int ACTION = 1;
        public static final int LEVEL = 2;
        public static final int NAME = 3;
        public static final int SOURCE = 4;
        public static final int USES = 5;
        public static final int EDIT = 6;

        /**
         * The sync-state and action columns have empty headers.
         */
        public static final String[] ALL = {"", "", "Lvl", "Name", "Source", "Uses", "Edit"};
    }

}
