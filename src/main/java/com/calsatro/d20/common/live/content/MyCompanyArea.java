/*
 * A company view that lists the company's products and associated users side by side and gifts the
 * selected products to the selected users. Each time the component is shown, a background task
 * reloads both lists from the creator service and swaps in new models on the event thread. The
 * gift button checks both selections and asks for confirmation on the event thread. A background
 * task then makes one gift call for each product-user pair, shows progress for each pair and
 * reports each failed pair without stopping the rest.
 */
package com.calsatro.d20.common.live.content;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.threading.SafeRunnable;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.live.market.MarketLAF;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.d20server.communications.interfaces.DLCCreatorServices;
import com.calsatro.d20server.communications.messages.CompanyDetails;
import com.calsatro.d20server.communications.messages.ProductMetaData;
import com.calsatro.d20server.communications.messages.UserDetails;
import com.calsatro.lf.MinPause;
import com.calsatro.lf.SwingSafe;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;

/**
 * Content of the "My Company" tab for the one company given at construction.
 */
final class MyCompanyArea extends JComponent {
	static final String TAB_NAME = "My Company";

	private final AdminManagerWRP _wrp;
	private final CompanyDetails _company;
	private final BlockerView _blocker;
	private final JList _listProducts;
	private final JList _listUsers;

	MyCompanyArea(AdminManagerWRP wrp, CompanyDetails company) {
		this._wrp = wrp;
		this._company = company;
		this._listProducts = D20LF.Spcl.list();
		this._listUsers = D20LF.Spcl.list();

		JComponent areaC = LAF.Area.clear(new GridLayout(1, 2, 2, 0));
		areaC.add(AdminManagerWRP.buildContent_Titled("Products", LAF.Area.sPane(this._listProducts)));
		areaC.add(AdminManagerWRP.buildContent_Titled("Users", LAF.Area.sPane(this._listUsers)));

		final JComponent area = LAF.Area.clear();
		area.add(areaC,BorderLayout.CENTER);
		area.add(LAF.Button.common(new GiftAction()),BorderLayout.SOUTH);

		this._blocker = MarketLAF.Area.blocker(area);
		this._blocker.setAnimated(true);

		setLayout(new BorderLayout());
		add(this._blocker,BorderLayout.CENTER);

		// Loads on every componentShown, so returning to the tab refreshes both lists, and nothing
		// is fetched until the panel is first shown.
		addComponentListener(new ComponentAdapter() {
			@Override
			public void componentShown(ComponentEvent e) {
				new InititializeLogic();
			}
		});
	}

	private class InititializeLogic extends BlockerControl {
		private InititializeLogic() {
			super(InititializeLogic.class.getName(), "Initializing...", _blocker, false);
			startThread();
		}

		@Override
		protected void work() {
			// Locking on the panel makes overlapping reloads fetch one at a time. The list updates
			// are still queued separately on the event thread.
			synchronized (MyCompanyArea.this) {
				DLCCreatorServices svcCreator = _wrp.svcCreator();
				// Products come from the static helper in MyProductsArea, and users come from the
				// same creator service instance.
				final List<ProductMetaData> products = MyProductsArea.getProductsForCompany(svcCreator, _company);
				final List<UserDetails> users = svcCreator.getUsersAssociatedWithCompany(_company.getId());

				SwingSafe.runLater(new SafeRunnable("doIt") {
					protected void safeRun() {
						updateProducts(products);
						updateUsers(users);
					}
				});
			}
		}
	}

	/**
	 * Replaces the model, which drops any current selection. Items keep the order the service
	 * returned.
	 */
	private void updateProducts(List<ProductMetaData> products) {
		DefaultListModel model = new DefaultListModel();
		for (ProductMetaData product : products)
			model.addElement(new ProductMetaDataWrapper(product));
		this._listProducts.setModel(model);
	}

	private void updateUsers(List<UserDetails> users) {
		DefaultListModel model = new DefaultListModel();
		for (UserDetails user : users)
			model.addElement(new UserDetailsWrapper(user));
		this._listUsers.setModel(model);
	}

	/**
	 * Shows products by file specifier and orders them case-insensitively, so "abc" sorts before
	 * "ABD".
	 */
	private static class ProductMetaDataWrapper implements Comparable<ProductMetaDataWrapper> {
		private final ProductMetaData _product;

		private ProductMetaDataWrapper(ProductMetaData product) {
			super();
			this._product = product;
		}

		public String toString() {
			return this._product.getFileSpecifier();
		}

		public int compareTo(ProductMetaDataWrapper o) {
			return this._product.getFileSpecifier().compareToIgnoreCase(o._product.getFileSpecifier());
		}
	}

	/**
	 * Casts each selected value back to its wrapper, and an empty selection gives an empty list.
	 * getSelectedUsers works the same way on the user list.
	 */
	private List<ProductMetaDataWrapper> getSelectedProducts() {
		Object[] selectedValues = this._listProducts.getSelectedValues();
		ArrayList<ProductMetaDataWrapper> users = new ArrayList<ProductMetaDataWrapper>(selectedValues.length);
		for (Object value : selectedValues)
			users.add((ProductMetaDataWrapper) value);
		return users;
	}

	private List<UserDetailsWrapper> getSelectedUsers() {
		Object[] selectedValues = this._listUsers.getSelectedValues();
		ArrayList<UserDetailsWrapper> users = new ArrayList<UserDetailsWrapper>(selectedValues.length);
		for (Object value : selectedValues)
			users.add((UserDetailsWrapper) value);
		return users;
	}

	private class GiftAction extends AbstractAction {
		private GiftAction() {
			super("Gift Selected Products");
			putValue("ShortDescription", "Gift the selected Products to the selected Users");
		}

		/**
		 * Both selections must be non-empty. The confirmation shows the counts, for example "Gift
		 * 2 Product(s) to 3 User(s)?".
		 */
		public void actionPerformed(ActionEvent ae) {
			final List<ProductMetaDataWrapper> products = getSelectedProducts();
			if (products.isEmpty()) {
				D20LF.Dlg.showError(_blocker, "Select at least one Product");
				return;
			}

			final List<UserDetailsWrapper> users = getSelectedUsers();
			if (users.isEmpty()) {
				D20LF.Dlg.showError(_blocker, "Select at least one User");
				return;
			}

			if (!D20LF.Dlg.showConfirmation(_blocker, "Gift " + products.size() + " Product(s) to " + users.size() + " User(s)?"))
				return;

			class GiftTask extends BlockerControl {
				GiftTask() {
					super(GiftTask.class, "Gifting...", _blocker);
					startThread();
				}

				@Override
				protected void work() {
					DLCCreatorServices svcCreator = _wrp.svcCreator();

					// Products form the outer loop and users the inner one, so 2 products and 3
					// users make 6 gift calls, each with its own progress message.
					for (ProductMetaDataWrapper product : products) {
						String fileSpecifier = product._product.getFileSpecifier();

						for (UserDetailsWrapper user : users)
							try {
								final MinPause paws = new MinPause(1000);
								_blocker.updateMessage("Gifting " + fileSpecifier + " to " + user._user.getUsername() + "...");
								svcCreator.giftProductToUser(user._user.getID(), fileSpecifier);
								paws.conclude();
							} catch (Exception e) {
								// A failed pair is logged and shown, then the loop goes on to the
								// next pair. Failed pairs are not retried.
								final String msg = "Failed to gift: " + fileSpecifier + " to: " + user._user.getUsername();
								LoggingManager.severe(GiftTask.class, msg, e);
								D20LF.Dlg.showError(_blocker, msg, e);
							}
					}
				}
			}
			new GiftTask();
		}
	}
}
