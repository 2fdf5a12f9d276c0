/*
 * Lists the products of one company for the signed-in creator and holds the buttons that move the
 * Product Publisher to the other cards. Building the content starts RefreshLogic, which reads the
 * creator's companies and products in a live transaction, picks the company and passes the
 * filtered list to the Swing thread, where it fills _products and the visible list in the same
 * order. _products is the shared state: the list's selected index is used directly as an index
 * into it, and other cards query it through peekKnownCategories, hasProductByName and
 * findUniqueSpecifier or add to it through pokeNewProduct. Every access is synchronized on the
 * list itself.
 */
package com.calsatro.d20.dm.product;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.FileLibrary;
import com.calsatro.d20.D20;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20server.communications.messages.CompanyDetails;
import com.calsatro.d20server.communications.messages.PaizoProduct;
import com.calsatro.d20server.communications.messages.ProductMetaData;
import com.calsatro.lf.SwingSafe;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import org.apache.logging.log4j.Logger;

/**
 * The first card of the Product Publisher: the products of the creator's company, to manage,
 * recover from the Marketplace or add to.
 */
final class AllProductsCard extends ProductCard {
	private static final Logger lg = LoggingManager.getLogger(AllProductsCard.class);

	/**
	 * A product of that name exists already.
	 */
	static final class ExistingProductByNameException extends UserVisibleException {
		ExistingProductByNameException() {
			super("A Product with this Name already exists. Please choose another Name.");
		}
	}

	/**
	 * The trimmed text of a required field; blank focuses it and throws.
	 */
	static String acquire(String name, JTextField field) throws UserVisibleException {
		// Trims the field's text and hands it to the overload below, with the field itself as the
		// component to focus.
		return acquire(name, field.getText().trim(), field);
	}

	static String acquire(String name, String value, JComponent focus) throws UserVisibleException {
		// Null or all-blank counts as missing: a field holding "  " for name "Name" gets focus and
		// the message "Please provide the Name".
		if (null == value || value.trim().isEmpty()) {
			focus.requestFocus();
			throw new UserVisibleException("Please provide the " + name);
		}
		// Trimmed here too, since callers of this overload may pass untrimmed text.
		return value.trim();
	}

	/**
	 * Index-aligned with _listModel: showProducts rebuilds the model from this list, so row i
	 * always describes _products.get(i).
	 */
	private final List<ProductMetaData> _products = new ArrayList<ProductMetaData>();
	private final DefaultListModel<String> _listModel = new DefaultListModel<String>();
	private final JList<String> _list = new JList<String>(_listModel);
	/**
	 * A single space gives the label its height before the company name is known.
	 */
	private final JLabel _labelCompany = LAF.Label.left(" ");

	@Override
	protected JComponent buildContent() {
		_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		final JComponent areaConsole = LAF.Area.clear(new FlowLayout(FlowLayout.CENTER, 2, 2));
		areaConsole.add(LAF.Button.common(new NewAction()));
		areaConsole.add(LAF.Button.common(new ManageAction()));
		areaConsole.add(LAF.Button.common(new RecoverAction()));
		areaConsole.add(LAF.Button.common(new CloseAction()));

		final JComponent area = LAF.Area.clear(new BorderLayout(0, 4));
		area.add(_labelCompany, BorderLayout.NORTH);
		area.add(LAF.Area.sPane(_list), BorderLayout.CENTER);
		area.add(areaConsole, BorderLayout.SOUTH);
		area.setBorder(D20LF.Brdr.padded(4));

		new RefreshLogic();
		return area;
	}

	/**
	 * Reads the company the creator publishes for and its products.
	 */
	private class RefreshLogic extends AbstractBlockerControl {
		RefreshLogic() {
			super("Reading your Products...");
		}

		@Override
		protected void doLogic() {
			final ProductPublisherWRP wrp = peekWRP();
			wrp.transact(live -> {
				try {
					final List<CompanyDetails> companies = live.peekCreator().getAssociatedCompanies();
					// Checked before companies.get(0) below, which would fail on an empty list.
					if (companies.isEmpty())
						throw new UserVisibleException("Your account publishes for no company. Please contact your " + D20.PRODUCT_NAME + " representative.");

					final ProductPublisherModel model = wrp.peekModel();
					// Defaults to the first company; when the model already holds one, the entry
					// with the same id wins, so a refresh keeps the earlier choice. Example:
					// companies with ids 3 and 7 and a model company of 7 gives the second; a null
					// model company, or an id of 9 found in neither, gives the first.
					CompanyDetails company = companies.get(0);
					for (CompanyDetails c : companies)
						if (null != model.getCompany() && c.getId() == model.getCompany().getId())
							company = c;
					model.pokeCompany(company);

					final List<ProductMetaData> products = new ArrayList<ProductMetaData>();
					// Only products of the chosen company that are not marked deleted are kept.
					for (ProductMetaData product : live.peekCreator().getAllProductInfo())
						if (product.getCompanyID() == company.getId() && !product.isDeleted())
							products.add(product);

					// Read here so the Swing task captures only a string.
					final String companyName = company.getCompanyName();
					// _products is replaced wholesale under its lock and then the visible list is
					// rebuilt from it, keeping the two in step.
					SwingSafe.runSafe(() -> {
						synchronized (_products) {
							_products.clear();
							_products.addAll(products);
						}
						_labelCompany.setText("Products of " + companyName);
						showProducts();
					});
				} catch (UserVisibleException uve) {
					// A UserVisibleException, such as the no-company case, is shown with its own
					// message; anything else gets a generic one.
					D20LF.Dlg.showError(wrp, uve);
				} catch (Exception e) {
					D20LF.Dlg.showError(wrp, "Unable to read your Products", e);
				}
			});
		}
	}

	private void showProducts() {
		_listModel.clear();
		synchronized (_products) {
			for (ProductMetaData product : _products)
				_listModel.addElement(product.getName() + "  (" + product.getCategory() + ", " + product.getPrice() + " Gold)"
						+ (product.isPublished() ? "" : "  [not published]"));
		}
	}

	String[] peekKnownCategories() {
		// Sorted ignoring case, and names differing only in case collapse: "Maps" and "maps" give
		// a single entry, the first one added. Null and empty categories are skipped.
		final TreeSet<String> categories = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		synchronized (_products) {
			for (ProductMetaData product : _products)
				if (null != product.getCategory() && !product.getCategory().isEmpty())
					categories.add(product.getCategory());
		}
		return categories.toArray(new String[0]);
	}

	boolean hasProductByName(String name) {
		synchronized (_products) {
			for (ProductMetaData product : _products)
				if (product.getName().equalsIgnoreCase(name))
					return true;
		}
		return false;
	}

	/**
	 * "Company/Name", with characters a file name can't hold replaced, and a number added while
	 * another product has it.
	 */
	String findUniqueSpecifier(String name) {
		final ProductPublisherModel.Company company = peekWRP().peekModel().getCompany();
		// With no company the base begins with just "/". Illegal file-name characters in either
		// part become '_'.
		final String base = FileLibrary.replaceIllegalCharacters(null == company ? "" : company.getName(), '_') + '/'
				+ FileLibrary.replaceIllegalCharacters(name, '_');
		String specifier = base;
		// Numbering starts at 2: if "Co/Tiles" is taken the result is "Co/Tiles_2", then
		// "Co/Tiles_3", until hasSpecifier finds no product using it, compared ignoring case.
		for (int i = 2; hasSpecifier(specifier); i++)
			specifier = base + '_' + i;
		return specifier;
	}

	private boolean hasSpecifier(String specifier) {
		synchronized (_products) {
			for (ProductMetaData product : _products)
				if (specifier.equalsIgnoreCase(product.getFileSpecifier()))
					return true;
		}
		return false;
	}

	void pokeNewProduct(ProductMetaData product) {
		synchronized (_products) {
			// Appended at the end, so its index matches the row showProducts adds last.
			_products.add(product);
		}
		// The visible list is rebuilt on the Swing thread, whichever thread called this.
		SwingSafe.runSafe(this::showProducts);
	}

	/**
	 * A blueprint rebuilt from the Marketplace's copy of a product replaces the local one and is
	 * opened.
	 */
	void recoveredBlueprint(ProductBlueprintModel blueprint) {
		final ProductPublisherWRP wrp = peekWRP();
		// If saving fails the error is shown, but the card still opens with the blueprint held in
		// the model in memory.
		wrp.peekModel().putBlueprint(blueprint);
		try {
			wrp.saveModel();
		} catch (UserVisibleException uve) {
			D20LF.Dlg.showError(wrp, uve);
		}
		pokeCard(new ManageProductCard(wrp, blueprint, this));
	}

	private ProductMetaData peekSelected() {
		final int index = _list.getSelectedIndex();
		// No selection gives -1; the user is told and null returned, which every caller checks
		// before going on.
		if (index < 0) {
			D20LF.Dlg.showError(peekWRP(), "Please select a Product");
			return null;
		}
		synchronized (_products) {
			// The list's index is used directly, valid because rows are built in _products order.
			return _products.get(index);
		}
	}

	/**
	 * The product's record with its publisher, or an empty one when it has none.
	 */
	private PaizoProduct peekPaizoProduct(ProductMetaData product) {
		// A one-element array lets the transaction's lambda hand its result back out.
		final PaizoProduct[] paizo = {null};
		peekWRP().transact(live -> {
			try {
				paizo[0] = live.peekCreator().getPaizoProductByProductId(product.getId());
			} catch (Exception e) {
				// A failed lookup is only logged; the caller then gets an empty record.
				lg.warn("No publisher record for " + product.getName(), e);
			}
		});
		// Never returns null, so callers can build a ProductHandle from the result directly.
		return (null == paizo[0]) ? new PaizoProduct() : paizo[0];
	}

	private class NewAction extends AbstractAction {
		private NewAction() {
			super("New Product...");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			pokeCard(new NewProductCard(AllProductsCard.this));
		}
	}

	private class ManageAction extends AbstractAction {
		private ManageAction() {
			super("Manage...");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			final ProductMetaData product = peekSelected();
			if (null == product)
				return;

			final ProductPublisherWRP wrp = peekWRP();
			new AbstractBlockerControl("Opening " + product.getName() + "...") {
				@Override
				protected void doLogic() {
					// Blueprints are looked up by the product's id in the publisher model.
					ProductBlueprintModel blueprint = wrp.peekModel().findBlueprint(product.getId());
					if (null == blueprint) {
						// Declining leaves the user on this card with nothing opened.
						if (!D20LF.Dlg.showConfirmation(wrp, "There is no local Blueprint of " + product.getName() + ". Start a new one?"
								+ "\n\nTo rebuild it from the Marketplace's copy, use Recover instead."))
							return;
						// The new blueprint is built from the product and its publisher record and
						// added to the model before the card opens.
						blueprint = wrp.peekModel().addBlueprint(new ProductHandle(product, peekPaizoProduct(product)));
					}
					pokeCard(new ManageProductCard(wrp, blueprint, AllProductsCard.this));
				}
			};
		}
	}

	private class RecoverAction extends AbstractAction {
		private RecoverAction() {
			super("Recover...");
			putValue(SHORT_DESCRIPTION, "Rebuild the Blueprint from the Marketplace's copy of the Product");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			final ProductMetaData product = peekSelected();
			if (null == product)
				return;

			new AbstractBlockerControl("Opening " + product.getName() + "...") {
				@Override
				protected void doLogic() {
					// The record lookup runs inside the blocker logic, like the one in
					// ManageAction.
					pokeCard(new RecoverProductCard(AllProductsCard.this, product, peekPaizoProduct(product)));
				}
			};
		}
	}

	private class CloseAction extends AbstractAction {
		private CloseAction() {
			super("Close");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			disposeWindow();
		}
	}
}
