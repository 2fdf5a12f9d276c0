/*
 * Provides a dialog panel that lists marketplace products in a table the user can filter and sort,
 * and then pick from. When includesIdle is set, a combo box also narrows the list to unpublished,
 * published or all products. Each change of filter text or combo choice rebuilds or refilters the
 * table model, which is backed by the current product map. The caller shows the dialog and then
 * reads the choice with peekSelected or peekSelecteds. Double-clicking a row runs the replaceable
 * _logic, which by default presses OK.
 */
package com.calsatro.d20.common.live.content.manage;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.D20FilterMVC;
import com.calsatro.d20.common.lf.D20OKCancelReadyPanel;
import com.calsatro.lf.table.AbstractTableModelBackedByFilteredList;
import com.calsatro.lf.table.MultiSortTable;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.event.EliteMouseAdapter;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableColumnModel;

final class MarketplaceProductChooserWRP extends D20OKCancelReadyPanel {
	
	/**
	 * Idle keeps products that are not live, Live keeps live ones, and Both keeps all.
	 */
	static enum Published {
		Idle, Live, Both
	}
	
	private final MultiSortTable _table;
	private final ProductTableModel _tableModel;
	/**
	 * Called on a double-click; the constructor sets it before the table can receive clicks.
	 */
	private Runnable _logic;
	
	private final JComboBox _comboPublished;
	
	private Map<String, MarketplaceProductModel> _products;

	MarketplaceProductChooserWRP(Map<String, MarketplaceProductModel> products) {
		this(products, false);
	}
	
	MarketplaceProductChooserWRP(Map<String, MarketplaceProductModel> products, boolean includesIdle) {
		_products = products;
		
		// Allow for optional multi select
		_table = LAF.Table.common();
		_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_tableModel = new ProductTableModel();
		_table.setModel(_tableModel);
		
		final D20FilterMVC filter = new D20FilterMVC();
		filter.allowEscape();
		// Selecting the first visible row after each filter change lets OK succeed without a click
		// when anything matches.
		filter.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				_tableModel.recognizeFilter(filter.getFilter());
				if (_tableModel.getRowCount() > 0)
					_table.setSelectedModelRow(0);
			}
		});
		
		_table.addMouseListener(new EliteMouseAdapter() {
			@Override
			protected void leftPressed(MouseEvent me) {
				if (me.getClickCount() == 2)
					_logic.run();
			}
		});
		
		setDoubleClickLogic(new Runnable() {
			@Override
			public void run() {
				if (isInWindow())
					doClick_OK();
			}
		});

		TableColumnModel columns = _table.getColumnModel();
		// Column indexes match the ProductTableModel.Col constants: narrow id and price columns
		// and a wide name column.
		columns.getColumn(0).setMaxWidth(40);
		columns.getColumn(1).setPreferredWidth(300);
		columns.getColumn(4).setMaxWidth(40);
		
		JComponent areaTop = LAF.Area.clear(2, 0);
		areaTop.add(filter.buildView(), BorderLayout.CENTER);
		
		// Always created and set to Both, even when it is not shown, because resetTableModel reads
		// its selection. When hidden it stays at Both, so every product is listed.
		_comboPublished = D20LF.Spcl.combo(Published.values());
		_comboPublished.setSelectedItem(Published.Both);
		if(includesIdle) {
			
			JPanel vertical = LAF.Area.Floating.vertical(_comboPublished);
			PanelFactory.fixWidth(vertical, 55);
			
			areaTop.add(vertical, BorderLayout.WEST);
			
			_comboPublished.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					resetTableModel();
					
					// Gives focus back to the filter text so typing can go on after a combo
					// change.
					filter.accessTextfield().requestFocus();
				}
			});
		}
		resetTableModel();

		setLayout(new BorderLayout(0, 2));
		add(areaTop, BorderLayout.NORTH);
		add(LAF.Area.sPaneVertical(_table), BorderLayout.CENTER);
		
		setPreferredSize(new Dimension(700, 400));
		setInitialFocusComponent(filter.accessTextfield());
		setResizable(true);
	}
	
	public void setMultiSelect(final boolean multi) {
		_table.setSelectionMode(multi ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
	}
	
	/**
	 * Replaces the backing map and rebuilds the rows from it under the current combo choice.
	 */
	void resetTableModel(Map<String, MarketplaceProductModel> products) {
		_products = products;
		resetTableModel();
	}
	
	private void resetTableModel() {
		List<MarketplaceProductModel> products = new ArrayList<MarketplaceProductModel>();
		for(MarketplaceProductModel model : _products.values()) {
			
			boolean include;
			switch((Published)_comboPublished.getSelectedItem()) {
			case Idle:
				include = !model.isLive();
				break;
			case Live:
				include = model.isLive();
				break;
			default:
				include = true;
			}
			
			if(include)
				products.add(model);
		}
		
		_tableModel.assignList(products);
		// The new list arrives unfiltered, so the last filter text is applied again to keep the
		// view consistent with the filter field.
		_tableModel.recognizeLastKnownFilter();
		
		// Deferred so the scroll to the last row happens after the table has taken in the new
		// rows.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				_table.scrollRectToVisible(_table.getCellRect(_tableModel.getRowCount() - 1, 0, true));
			}
		});
		
		
	}
	
	public void setDoubleClickLogic(Runnable logic) {
		_logic = logic;
	}
	
	private static class ProductTableModel extends AbstractTableModelBackedByFilteredList<MarketplaceProductModel> {
		// Columns
		private static class Col {
			private static final int ID = 0;
			private static final int NAME = 1;
			private static final int PUBLISHER = 2;
			private static final int CATEGORY = 3;
			private static final int PRICE = 4;
		}

		@Override
		protected boolean retainPreviouslySortedOrder() {
			return false;
		}

		@Override
		public String[] declareColumns() {
			return new String[] { "Id", "Name", "Publisher", "Category", "Price" };
		}

		@Override
		public Object resolveValue(MarketplaceProductModel row, int column) {
			switch (column) {
			case Col.ID:
				// Products that are not live show an asterisk before the id; for example,
				// unpublished id 42 appears as *42.
				return row.isLive() ? row.getId() : "*"+row.getId();
			case Col.NAME:
				return row.getName();
			case Col.PUBLISHER:
				return row.getPublisher();
			case Col.CATEGORY:
				return row.getCategory();
			case Col.PRICE:
				return row.getPrice();
			default:
				return "?";
			}
		}

		@Override
		protected boolean acceptsFilter(MarketplaceProductModel product, String filter) {
			filter = filter.toLowerCase();
			if (product.getName().toLowerCase().contains(filter))
				return true;
			if (product.getPublisher().toLowerCase().contains(filter))
				return true;
			if(product.getCategory().toLowerCase().contains(filter))
				return true;

			return false;
		}
	}

	@Override
	public String getTitle() {
		return "Choose Product";
	}

	@Override
	protected void recognizePressedOK() throws Exception {
		// Reporting an error when no row is chosen keeps peekSelected from being reached with no
		// selection after OK.
		final int selected = _table.getSelectedModelRow();
		if (selected < 0)
			throw new UserVisibleException("Please select a Product");
	}

	MarketplaceProductModel peekSelected() {
		int selected = _table.getSelectedModelRow();
		return _tableModel.accessRow(selected);
	}

	List<MarketplaceProductModel> peekSelecteds() {
		// Meant for multi-select mode; rows come back in selection-index order as model rows, not
		// view rows.
		int[] si = _table.getSelectedModelRows();
		List<MarketplaceProductModel> selected = new ArrayList<MarketplaceProductModel>(si.length);
		for (int i = 0; i < si.length; i++) {
			selected.add(_tableModel.accessRow(si[i]));
		}
		return selected;
	}
}
