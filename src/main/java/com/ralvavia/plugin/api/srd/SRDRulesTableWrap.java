/*
 * A filterable table of rules entries for one category. It shows a single column, titled with the
 * category name, that lists each entry's name. Triggering a row passes that entry to the lookup
 * consumer given at construction.
 */
package com.ralvavia.plugin.api.srd;

import com.ralvavia.jfx.node.table.D20FilteredTableWrap;
import com.evrenix.jfx.node.table.FilteredTableWrap;
import com.calsatro.d20.common.RulesCategory;

import java.util.List;
import java.util.function.Consumer;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.util.Callback;

public class SRDRulesTableWrap extends D20FilteredTableWrap<SRDRulesEntry> {

	private final RulesCategory _category;
	private final Consumer<SRDRulesEntry> _lookup;

	public SRDRulesTableWrap( RulesCategory category, List<SRDRulesEntry> entries, Consumer<SRDRulesEntry> lookup ) {
		// The entries are copied into a new observable list, so later changes to the caller's list
		// do not show in the table.
		super(FXCollections.observableArrayList(entries));
		_category = category;
		_lookup = lookup;
	}

	@Override
	protected void trigger( SRDRulesEntry item ) {
		_lookup.accept( item );
	}	

	@Override
	protected void configureTable( TableView<SRDRulesEntry> table ) {
		super.configureTable( table );

		TableColumn<SRDRulesEntry,String> colName = new TableColumn(_category.name());
		colName.setCellValueFactory(new Callback<TableColumn.CellDataFeatures<SRDRulesEntry,String>, ObservableValue<String>>() {
			@Override
			public ObservableValue<String> call(TableColumn.CellDataFeatures<SRDRulesEntry, String> param) {
				return new ReadOnlyStringWrapper(param.getValue().getName());
			}
		});
		table.getColumns().add(colName);
		
		// The single name column stretches to fill the table width.
		table.setColumnResizePolicy( TableView.CONSTRAINED_RESIZE_POLICY );
	}

	/**
	 * Static, so all tables share this list, and it is overwritten with each item's name; callers
	 * must use the result before the next call.
	 */
	private static final List<String> _matches = FilteredTableWrap.buildReusableMatches( 1 );

	@Override
	protected List<String> resolveFilterMatchers( SRDRulesEntry item ) {
		if( null != _matches.get( 0 ) )
			_matches.set(0, item.getName() );
		return _matches;
	}

}
