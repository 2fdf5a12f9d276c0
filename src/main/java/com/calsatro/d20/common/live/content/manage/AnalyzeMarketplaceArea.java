/*
 * Admin tab that lists every marketplace product in a multi-select chooser and offers recover,
 * publish, unpublish and gift actions on the selection. On first activation a background task
 * fetches all product info, builds chooser models, and then on the EDT places the chooser and the
 * button console into the blocker. The console and the shared product provider exist only from
 * that point. Publishing runs on a blocker thread: it asks for confirmation, calls the admin
 * service once per product that needs a change, updates each product's flag, and then rebuilds the
 * table.
 */
package com.calsatro.d20.common.live.content.manage;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.ObjectLibrary;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.live.content.AbstractManageArea;
import com.calsatro.d20.common.live.content.AdminManagerWRP;
import com.calsatro.d20.common.live.content.CompayDetailsComparator;
import com.calsatro.d20.common.live.content.CreatorMassGiftWRP;
import com.calsatro.d20.common.live.content.RecoverAction;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.d20server.communications.messages.CompanyDetails;
import com.calsatro.d20server.communications.messages.ProductMetaData;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.Logger;

public final class AnalyzeMarketplaceArea extends
		AbstractManageArea {

	private static final Logger lg = LoggingManager.getLogger(AnalyzeMarketplaceArea.class);

	public static final String TAB_NAME = "Analyze Marketplace";

	private final AdminManagerWRP _wrp;
	
	private final BlockerView _blocker;
	private MarketplaceProductChooserWRP _browser;
	
	/**
	 * Filled by the initializer; it is the source for buildProducts and for matching selected
	 * rows, and PublishLogic changes its entries' published flags in place.
	 */
	private List<ProductMetaData> _allProductInfo;

	/**
	 * Created in buildConsole and shared by RecoverAction, MassGiftAction and PublishLogic, so the
	 * same selection rules apply to all of them.
	 */
	private RecoverAction.ProductProvider _provider;
	
	public AnalyzeMarketplaceArea(AdminManagerWRP wrp) {
		_wrp = wrp;
		
		// The blocker wraps an empty area until initialization replaces its content.
		_blocker = D20LF.Spcl.blocker(LAF.Area.clear());
		setLayout(new BorderLayout());
		add(_blocker);
	}

	private JComponent buildConsole() {
		JComponent areaCenter = LAF.Area.clear(new FlowLayout(FlowLayout.LEFT, 2, 0));
		
		_provider = new RecoverAction.ProductProvider() {
			
			@Override
			public List<ProductMetaData> provideProducts() throws UserVisibleException {
				// An empty selection throws a user-visible message, which the callers show as an
				// error.
				List<MarketplaceProductModel> selected = _browser.peekSelecteds();
				if(selected.isEmpty())
					throw new UserVisibleException("Please select at least one Product and try again.");
				
				List<ProductMetaData> products = new ArrayList<ProductMetaData>(selected.size());
				// Matches by comparing the numeric id as text with the model id: product 42
				// matches model "42". Selected models with no matching metadata are left out, and
				// the result follows the selection order.
				for(MarketplaceProductModel model:selected)
					for(ProductMetaData product:_allProductInfo)
						if(Integer.toString(product.getId()).equals(model.getId())) {
							products.add(product);
							break;
						}
				
				return products;
			}
		};
		
		areaCenter.add(LAF.Button.common(new RecoverAction(_provider, _blocker, _wrp.svcCreator(), _wrp.svcCatalog())));
		
		areaCenter.add(LAF.Button.common(new AbstractAction("Publish") {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				new PublishLogic(true);
			}
		}));
		areaCenter.add(LAF.Button.common(new AbstractAction("Unpublish") {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				new PublishLogic(false);
			}
		}));
		
		JComponent area = LAF.Area.clear();
		area.setBorder(D20LF.Brdr.padded(2, 0, 2, 2));
		area.add(areaCenter, BorderLayout.CENTER);

		area.add(LAF.Button.common(new MassGiftAction()), BorderLayout.EAST);
		
		return area;
	}
	
	private class MassGiftAction extends AbstractAction {
		MassGiftAction() {
			super("Gift...");
			
			putValue(SHORT_DESCRIPTION, "Brings up a window to mass-gift this product to a list of Usernames");
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				List<ProductMetaData> products = _provider.provideProducts();
				int numSelected = products.size();
				// Exactly one product is required; an empty selection has already thrown, and two
				// or more get an error dialog.
				if (numSelected == 1)
					new CreatorMassGiftWRP(products.get(0).getFileSpecifier(), _wrp.svcCreator()).showDialog(_wrp);
				else
					D20LF.Dlg.showError(_wrp, "Please select exactly one Product to gift.");
			} catch (UserVisibleException uve) {
				D20LF.Dlg.showError(_wrp, uve);
			}
		}
	}
	
	private class PublishLogic extends BlockerControl {
		
		private final boolean _publish;
		
		PublishLogic(boolean publish) {
			// The blocker reads "Publishing..." for unpublish as well.
			super(PublishLogic.class, "Publishing...", _blocker);
			_publish = publish;
			startThread();
		}
		
		@Override
		protected void work() {
			try {
				List<ProductMetaData> products = _provider.provideProducts();
				
				StringBuilder msg = new StringBuilder("Are you sure you want to ");
				// The message matches the action and the count: unpublishing 3 products asks "Are
				// you sure you want to unpublish 3 Products?", while a count of 1 drops the "s".
				if(!_publish)
					msg.append("un");
				int size = products.size();
				msg.append("publish ").append(size).append(" Product");
				if(size > 1)
					msg.append('s');
				msg.append('?');
				// Declining returns before any service call and before the table rebuild.
				if(!D20LF.Dlg.showConfirmation(_blocker, msg.toString())){
					return;
				}
				
				for(ProductMetaData product:products) {
					// Products already in the requested state are skipped without a service call.
					if(product.isPublished() == _publish) {
						lg.debug("Ignoring superfluous change to Product: " + product);
						continue;
					}
					
					// A failure on one product is shown and leaves its flag as it was, and the loop
					// goes on with the rest.
					try {
						_wrp.svcAdmin().publishProductInfo(product.getFileSpecifier(), _publish);
						product.setPublished(_publish);
					}catch(Exception e) {
						D20LF.Dlg.showError(_blocker, "Failed to update Product.\n\n"+product, e);
					}
				}
			}catch(UserVisibleException uve) {
				D20LF.Dlg.showError(_blocker, uve);
			}

			// Rebuilds the table on the EDT from _allProductInfo, whose entries now carry the
			// published flags the service took.
			SwingUtilities.invokeLater(new Runnable() {
				
				@Override
				public void run() {
					_browser.resetTableModel(buildProducts());
				}
			});
		}
	}
	
	@Override
	protected void activateInitial() {
		new InititializeLogic();
	}

	/**
	 * Later activations keep the content already loaded and do not fetch again.
	 */
	@Override
	protected void activateSubsequent() {		
	}

	/**
	 * The LinkedHashMap keeps the order of _allProductInfo and is keyed by model id. A repeated id
	 * replaces the earlier model but keeps its original position.
	 */
	private Map<String, MarketplaceProductModel> buildProducts() {
		Map<String, MarketplaceProductModel> products = new LinkedHashMap<String, MarketplaceProductModel>();
		for(ProductMetaData data:_allProductInfo) {
			MarketplaceProductModel model = new MarketplaceProductModel();
			model.load(data);
			products.put( model.getId(), model);
		}
		return products;
	}
	
	private class InititializeLogic extends BlockerControl {
		private InititializeLogic() {
			super(InititializeLogic.class.getName(), "Initializing...",
					_blocker, false);
			// A delay of 0 makes the "Initializing..." blocker appear at once.
			setBlockDelay(0);
			startThread();
		}

		@Override
		protected void work() {
			try {
				List<CompanyDetails> allCompanies = _wrp.svcAdmin()
						.getAllCompanies();
				lg.debug("All companies: "
						+ ObjectLibrary.formatList(allCompanies, ", "));
				Collections.sort(allCompanies, new CompayDetailsComparator());

				_allProductInfo = _wrp.svcCreator().getAllProductInfo();
				lg.debug("All products: "
						+ ObjectLibrary.formatList(_allProductInfo, ", "));

				// Models are built on the worker thread and held final so the EDT runnable can use
				// them.
				final Map<String, MarketplaceProductModel> products = buildProducts();

				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						// The chooser must exist before buildConsole runs, because the provider it
						// creates reads _browser.
						_browser = new MarketplaceProductChooserWRP(products, true);
						_browser.setMultiSelect(true);
						
						JComponent area = LAF.Area.clear(0, 2);
						area.add(_browser, BorderLayout.CENTER);
						area.add(buildConsole(), BorderLayout.SOUTH);
						_blocker.setContent(area);
						
						_browser.peekInitialFocusComponent().requestFocus();
					}
				});

			} catch (Exception e) {
				// On failure the error is shown and the blocker content becomes a plain label with
				// the same message, so the tab never reaches the chooser.
				String msg = "Failed to build content, please contact Support.";
				D20LF.Dlg.showError(_blocker, msg, e);
				
				_blocker.setContent(LAF.Label.common(msg));
			}
		}
	}
}
