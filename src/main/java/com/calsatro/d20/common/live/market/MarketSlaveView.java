/*
 * Shows the detail side of the content marketplace: a large product image on the left and, on the
 * right, a header with name, publisher, price, version and a Purchase or Download button above an
 * embedded JavaFX web view of the product description. A caller selects a product through show,
 * which highlights the chosen summary tile, fills DetailView, and loads the image only when the
 * product id differs from the last one shown. Purchases and downloads run on background threads
 * and then return to the Swing event thread to swap the button. verifyVersionIsSufficient compares
 * a product's required version with the running application's version; it colours the version
 * label and gates both purchase and download.
 */
package com.calsatro.d20.common.live.market;

import com.evrenix.jfx.thread.JFXThread;
import com.evrenix.util.LoggingManager;
import com.calsatro.common.control.event.ProgressListener;
import com.calsatro.common.threading.StoppableRunnable;
import com.calsatro.common.util.Stoppable;
import com.calsatro.d20.D20;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.D20TintPanel;
import com.calsatro.d20.common.lf.MessageWithCheckboxWRPFactory;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20server.communications.messages.ProductMetaData;
import com.calsatro.lf.SwingSafe;
import com.calsatro.lf.win.MGOKCancelReadyPanel;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.graphics.JAdvImageFactory;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.text.DecimalFormat;
import java.util.concurrent.atomic.AtomicBoolean;

import javafx.embed.swing.JFXPanel;
import javafx.scene.Scene;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * Lays the image pane and the detail pane out as two equal columns, and sends every server call
 * through the shared wrapper passed to the constructor.
 */
public final class MarketSlaveView extends JComponent {
	
	/**
	 * Formats progress percentages as whole numbers with no grouping or decimals, so 45.6 prints
	 * as 46.
	 */
	private static DecimalFormat _percCompleteFormat = new DecimalFormat("###");
	/**
	 * Translucent green (alpha 130) drawn over the grey track for the completed share of a
	 * download.
	 */
	private static final Color COMPLETE_BG = new Color(0,255,0,130);
	
	/**
	 * Progress row for one product download: it receives ProgressListener callbacks and shows a
	 * message, a filled percentage bar and a cancel button tied to its own Stoppable.
	 */
	private class DownloadInProgressArea extends JComponent implements ProgressListener{
		
		private final Stoppable _stopper;
		private final JButton _buttonCancel;
		private final JLabel _labelMessage, _labelPercComplete;
		/**
		 * Completion as a fraction from 0 to 1, written by updateProgress and read when the bar is
		 * painted.
		 */
		private float _perComplete = 0;
		
		private DownloadInProgressArea(ProductMetaData product){
			_stopper = new Stoppable();
			_labelMessage = LAF.Label.common("Initializing...");
				D20LF.F.reduce(_labelMessage, 2f);
			_labelPercComplete = LAF.Label.common(" ");
				PanelFactory.fixWidth(_labelPercComplete, 36);
			// The cancel button is bound to _stopper, so cancelling goes through that Stoppable
			// rather than through this component.
			_buttonCancel = LAF.Button.stopperCancel(_stopper);
			
			JComponent areaCenter = LAF.Area.clear();
				areaCenter.add(LAF.Label.common(product.getName()), BorderLayout.NORTH);
				areaCenter.add(_labelMessage, BorderLayout.SOUTH);
			
			JComponent area = buildHeaderBG();
				area.setLayout(new BorderLayout(2,0));
				area.setBorder(D20LF.Brdr.padded(0, 4, 0, 2));
				// Paints the percentage bar and its text itself; the label only reserves the fixed
				// 36 pixel width and is the child that updateProgress repaints.
				class PercCompleteArea extends JComponent{
					PercCompleteArea(){
						setLayout(new BorderLayout());
						add(_labelPercComplete, BorderLayout.CENTER);
					}
					@Override
					protected void paintComponent(Graphics g) {
						super.paintComponent(g);
						Dimension size = getSize();
						int pad = 4;
						g.setColor(Color.LIGHT_GRAY);
						// Leaves a 4 pixel gap above and below the bar, so a 30 pixel high area
						// gets a 22 pixel bar starting at y=4.
						int h = -pad*2 + size.height;
						g.fillRect(0, pad, size.width, h);
						g.setColor(COMPLETE_BG);
						// Fill width scales with the fraction, e.g. 0.45 of a 36 pixel wide area
						// fills 16 pixels after the int cast truncates 16.2.
						g.fillRect(0, pad, (int) (size.width*_perComplete), h);
						// The fraction is turned back into a percentage for the centred text, so
						// 0.45 shows as 45%.
						String form = _percCompleteFormat.format(_perComplete*100)+'%';
						int x = size.width/2;
						int y = size.height/2 -1;
						JAdvImageFactory.paintLabel(g, x, y, form, _labelMessage.getFont(), Color.BLACK);
					}
				}
				area.add(new PercCompleteArea(), BorderLayout.WEST);
				area.add(areaCenter, BorderLayout.CENTER);
				area.add(LAF.Area.Floating.vertical(_buttonCancel), BorderLayout.EAST);
			
			setLayout(new BorderLayout());
			setBorder(D20LF.Brdr.padded(2,0,0,0));
			add(area, BorderLayout.CENTER);
		}

		@Override
		public void updateMessage(final String message) {
			SwingSafe.setText(_labelMessage, message);
		}
		
		@Override
		public void updateProgress(float percentComplete) {
			// Callers report 0 to 100; dividing by 100 stores the fraction the painter expects,
			// e.g. 45 becomes 0.45.
			_perComplete = percentComplete/100;
			_labelPercComplete.repaint();
		}

		@Override
		public void updateProgress(float percentComplete, String message) {
			updateProgress(percentComplete);
			updateMessage(message);
		}
	}
	
	/**
	 * Large product image shown in the left column; all its behaviour comes from
	 * BalancedImageArea.
	 */
	private class FullImageView extends BalancedImageArea {}
	
	/**
	 * Right column: the header built by buildHeader above a JFXPanel hosting a WebView for the
	 * description, with its fields filled by show and by the purchase flow.
	 */
	private class DetailView extends JComponent {
		private JTextArea _labelName;
		private JLabel _labelPublisher;
		private MarketLAF.Lbl.PriceLabel _labelPrice;
		private JComponent _buttonArea;		
		/**
		 * Remembers the last state of the 'Begin download automatically' checkbox across purchases
		 * in this view; it starts checked.
		 */
		private final AtomicBoolean _startDownload = new AtomicBoolean(true);	
		private JLabel _labelVersion;
		private WebEngine _engine;
		
		private DetailView(){			
			setLayout(new BorderLayout());	
			add(buildHeader(), BorderLayout.NORTH);
			final JFXPanel desc = new JFXPanel();
			// The WebView and its engine are created inside the JavaFX runner and _engine is
			// assigned there; show later loads pages into it through the same runner.
			JFXThread.runSafe(()->{
				WebView webView = new WebView();
				webView.setContextMenuEnabled(false);
				_engine = webView.getEngine();
				desc.setScene(new Scene(webView));
			});
			add(desc, BorderLayout.CENTER);
		}

		@Override
		public void paint(Graphics g) {
			// Draws a one pixel vertical line down the left edge after the children paint,
			// separating this column from the image column.
			super.paint(g);
			Dimension size = getSize();
			g.setColor(new Color(158,152,123));
			g.drawLine(0, 0, 0, size.height -1);
		}

		private JComponent buildHeader() {
			_labelPublisher = MarketLAF.Lbl.publisher();
			
			_labelPrice = new MarketLAF.Lbl.PriceLabel();
			_labelPrice.setBorder(D20LF.Brdr.padded(0, 0, 4, 0));
			
			_labelVersion = MarketLAF.Lbl.version();
			
			_buttonArea = PanelFactory.newClearPanel(new BorderLayout());
			// Starts with a disabled placeholder Download button that has no product, until show
			// or showNothing replace the button area's contents.
			_buttonArea.add(LAF.Button.common(new DownloadAction(null)), BorderLayout.EAST);
			
			JComponent areaCluster = Box.createVerticalBox();
				areaCluster.add(_buttonArea);
				areaCluster.add(Box.createVerticalStrut(6));
				areaCluster.add(LAF.Area.Floating.horizontal(_labelPrice));
				areaCluster.add(LAF.Area.Floating.horizontal(_labelVersion));
			
			JComponent areaLeft = PanelFactory.newClearPanel(new BorderLayout());
				_labelName = MarketLAF.Lbl.title();
				areaLeft.add(_labelName, BorderLayout.NORTH);
				areaLeft.add(_labelPublisher, BorderLayout.SOUTH);
			
			D20TintPanel area = buildHeaderBG();
				area.add(areaCluster,BorderLayout.EAST);
				area.add(areaLeft,BorderLayout.CENTER);
				area.add(PanelFactory.fixHeight(PanelFactory.newClearPanel(), 6),BorderLayout.SOUTH);
				area.setBorder(BorderFactory.createEmptyBorder(10, 10,0,5));
				
			return area;
		}



		/**
		 * Buys a product for gold after a version check and a confirmation dialog, then replaces
		 * itself with a Download button.
		 */
		private class PurchaseAction extends AbstractAction {
			private final ProductMetaData _product;
			
			private PurchaseAction(ProductMetaData product){
				super("Purchase");
				_product = product;
				// Disabled when the price is above the current gold balance, with a tooltip asking
				// for more gold; a price equal to the balance stays enabled.
				if (product.getPrice() > _wrp.goldBalance()) {
					setEnabled(false);
					putValue(SHORT_DESCRIPTION, "Please add Gold to your account in order to unlock " + _product.getName());
				} else {
					putValue(SHORT_DESCRIPTION,"Purchase "+_product.getName());
				}
			}

			/**
			 * Supplies the text of the modal confirmation dialog and binds its checkbox to
			 * _startDownload, so the dialog opens with the last choice and writes the new one
			 * back.
			 */
			private class CheckboxControl implements MessageWithCheckboxWRPFactory.Control{

				@Override
				public String getTitle() {
					return "Confirm Purchase";
				}

				@Override
				public String getMessage() {
					return "Purchase '"+_product.getName()+"' for "+_product.getPrice()+" gold?";
				}

				@Override
				public Dimension getMessageSize() {
					return MessageWithCheckboxWRPFactory.getDefaultMessageSize();
				}

				@Override
				public String getCheckboxText() {
					return "Begin download automatically";
				}
				
				@Override
				public boolean isCheckboxSelected() {
					return _startDownload.get();
				}

				@Override
				public void recognizeSelected(boolean checkboxSelected) {
					_startDownload.set(checkboxSelected);
				}

				@Override
				public boolean isModal() {
					return true;
				}
				
			}

			@Override
			public void actionPerformed(ActionEvent ae) {
				try {
					// The version check runs before the dialog, so a product needing a newer
					// application is refused with an error and no purchase is attempted.
					verifyVersionIsSufficient(_product);
				} catch (UserVisibleException ve) {
					D20LF.Dlg.showError(_wrp.blocker(), ve);
					return;
				}
				
				final MGOKCancelReadyPanel wrp = MessageWithCheckboxWRPFactory.buildOKCancel(new CheckboxControl());
				wrp.showDialog(_wrp);
				if(wrp.isCancelled()) {
					LoggingManager.info(PurchaseAction.class, "Purchase canceled");
					return;
				}
					
				// Read once after the dialog closes, so the background purchase uses this answer
				// even if the flag changes later.
				final boolean startDownload = _startDownload.get();
				
				// Runs the purchase through BlockerControl on its own thread while the wrapper's
				// blocker shows 'Completing purchase...', with the block delay set to zero.
				class PurchaseLogic extends BlockerControl {
					PurchaseLogic() {
						super(PurchaseLogic.class.getName(), "Completing purchase...", _wrp.blocker(), false);
						setBlockDelay(0);
						startThread();
					}

					@Override
					protected void work() {							
						// When purchaseProduct returns false nothing in the view changes.
						if(_wrp.purchaseProduct(_product.getId())){
							// If the user opted out of automatic download, the download handler is
							// told about the purchase directly; otherwise the click on the new
							// Download button below starts the download.
							if(!startDownload)
								_wrp.peekAspect().peekDownloadHandler().recognizePurchase(_product);
							// UI changes are posted to the Swing event thread because work() runs
							// on the background thread.
							SwingUtilities.invokeLater(new Runnable(){
								@Override
								public void run() {
									_buttonArea.removeAll();
									JButton button = LAF.Button.common(new DownloadAction(_product));
									_buttonArea.add(button);
									
									_labelPrice.setAvailable(false);
									
									powerValidate();
									
									// doClick runs the new DownloadAction, which still asks for
									// confirmation and checks the version again before starting.
									if(startDownload)
										button.doClick();
								}});
						}
					}
				}
				new PurchaseLogic();

			}

		}

		/**
		 * Re-lays out and repaints the whole DetailView after the button area's children are
		 * swapped.
		 */
		private void powerValidate() {
			validate();
			repaint();
		}
		
		/**
		 * Starts a download of a product on a background thread; with a null product it serves as
		 * the disabled placeholder.
		 */
		private class DownloadAction extends AbstractAction{
			private final ProductMetaData _product;

			private DownloadAction(ProductMetaData product) {
				super("Download");
				
				// Enabled only for a real product; the tooltip then reads the enabled flag just
				// set, so a null product gets the 'already downloaded' text with the name '?'.
				setEnabled(null!=product);	
				
				String productName = null != product? product.getName() : "?";
				putValue(SHORT_DESCRIPTION,enabled? "Download a local copy of "+productName+"." : "A copy of "+productName+" is already downloaded.");

				_product = product;
			}
			
			@Override
			public void actionPerformed(ActionEvent ae) {
				// Returns quietly when the user declines the download confirmation, before the
				// version check runs.
				if (!ContentMarketplaceWRP.confirmDownload(_wrp, _product, _wrp.peekLicenseHolder()))
					return;
				
				try {
					verifyVersionIsSufficient(_product);
				} catch (UserVisibleException ve) {
					D20LF.Dlg.showError(_wrp.blocker(), ve);
					return;
				}
				
				new DownloadLogic();
			}

		
			/**
			 * Runs the download handler's startDownload on its own thread so the event thread is
			 * not held; any exception is reported in an error dialog on the wrapper.
			 */
			class DownloadLogic extends StoppableRunnable {
				DownloadLogic(){
					super(DownloadLogic.class.getName());
					startThread();
				}
				
				@Override
				public void run() {							
					try{						
						_wrp.peekAspect().peekDownloadHandler().startDownload(_product);						
					}
					catch(Exception e){						
						D20LF.Dlg.showError(_wrp,"Unexpected problem during download",e);							
					}
				}
				
			}

		}

		/**
		 * Fills the header for a product. When repeat is true the name, description, publisher and
		 * version are left untouched and only price, availability and the action button are
		 * refreshed, so ownership can change without reloading the page.
		 */
		void show(ProductMetaData product, boolean owned, boolean repeat) {
			if(!repeat){
				_labelName.setText(product.getName());
				final String descriptionURL = product.getDescriptionURL();
				JFXThread.runSafe(()->{
					if(descriptionURL.startsWith("https://"))
						_engine.load(descriptionURL);				
					else
						_engine.loadContent("<html>No description is provided.</html>");
				});
										
				String publisher = product.getPublisher();
				// An empty publisher is displayed as Anonymous.
				if(publisher.isEmpty())
					publisher = "Anonymous";
				_labelPublisher.setText(publisher);
				_labelPublisher.setToolTipText("Published by: "+publisher);
				
				String productVersion = product.getVersion();
				// A missing version is displayed as 3.10.0; verifyVersionIsSufficient returns
				// early for null, so such a label stays black.
				if (null == productVersion)
					productVersion = "3.10.0";
				
				_labelVersion.setText('v'+productVersion);
				// The label turns black with a compatibility tooltip when the check passes, and
				// red with an upgrade tooltip when it throws.
				try {
					verifyVersionIsSufficient(product);
					_labelVersion.setForeground(Color.BLACK);
					_labelVersion.setToolTipText(product.getName() + " is compatible with d20Pro version " + productVersion + " and greater.");
				} catch (UserVisibleException uve) {
					_labelVersion.setForeground(Color.RED);
					_labelVersion.setToolTipText(product.getName() + " requires an upgrade to at least d20Pro version " + productVersion + ".");
				}
				
				
			}
			
			int price = product.getPrice();
			_labelPrice.setText(Long.toString(price));
			// The price shows as available only for an unowned product the balance covers, e.g.
			// price 50 with 40 gold is unavailable.
			_labelPrice.setAvailable(!owned && price<=_wrp.goldBalance());
			
			_buttonArea.removeAll();
			// Owned products get Download and others Purchase; the old button is removed first so
			// only one action is shown.
			Action action = owned? new DownloadAction(product) : new PurchaseAction(product);
			_buttonArea.add(LAF.Button.common(action));
			
			powerValidate();
		}


	}

	private final FullImageView _viewFullImage;
	private final DetailView _viewDetail;
	/**
	 * Shared marketplace wrapper used for the gold balance, purchases, dialogs, the blocker and
	 * the download handler.
	 */
	private final ContentMarketplaceWRP _wrp;
	/**
	 * Id of the product currently in the detail view; it is -1 until the first show, so the first
	 * selection is never treated as a repeat.
	 */
	private int _productIdShown;
	
	MarketSlaveView(ContentMarketplaceWRP wrp){
		_wrp = wrp;
		_viewFullImage = new FullImageView();
		_viewDetail = new DetailView();
		_productIdShown = -1;
		
		JComponent areaFull = PanelFactory.newClearPanel();
			areaFull.add(_viewFullImage);
			areaFull.setBorder(D20LF.Brdr.padded(4));
		
		setLayout(new GridLayout(1,2));
		add(areaFull);
		add(_viewDetail);
	}	
	
	/**
	 * Static, so the highlighted tile is shared by every MarketSlaveView; show un-highlights it
	 * before highlighting the new one.
	 */
	private static ProductSummaryArea _priorSelection = null;
	
	void show(ProductSummaryArea productArea, boolean owned) {		
		if(null!= _priorSelection)
			_priorSelection.decorate(false);
		productArea.decorate(true);
		_priorSelection = productArea;
		
		ProductMetaData product = productArea.product;
		final int productId = product.getId();
		// Selecting the same product again skips reloading the image and description but still
		// refreshes price and button, e.g. after a purchase changes ownership.
		final boolean repeat = _productIdShown == productId;
		_viewDetail.show(product, owned, repeat);
		if(!repeat){
			_viewFullImage.assignImage(product.getFullImageURL());
			_productIdShown = product.getId();
		}
	}
	
	/**
	 * Clears only the action button; name, description, price and image stay as last shown, and
	 * _productIdShown is unchanged.
	 */
	void showNothing(){
		_viewDetail._buttonArea.removeAll();
		_viewDetail._buttonArea.validate();
		_viewDetail._buttonArea.repaint();
	}
	
	/**
	 * Tinted header background shared by the detail header and the download progress row.
	 */
	private static D20TintPanel buildHeaderBG(){
		D20TintPanel area = new D20TintPanel();
			area.assignColor(MarketLAF.Clr.slaveHeaderBG(),150);
		return area;
	}
	
	/**
	 * Compares the dot-separated numeric parts of the product's required version with D20.VERSION
	 * from left to right, and throws a UserVisibleException when the product needs a newer
	 * application.
	 */
	public static void verifyVersionIsSufficient(ProductMetaData product) throws UserVisibleException {
		final String productVersion = product.getVersion();
		// A missing or empty version means no requirement, so the check passes.
		if (null == productVersion || productVersion.isEmpty())
			return;		
		String[] vals1 = productVersion.split("\\.");
		String[] vals2 = D20.VERSION.split("\\.");
		try {
			for (int i=0; i < vals2.length; i++) {
				// Application parts past the end of the product version are skipped, and when
				// every compared part is equal the method returns normally.
				if (i < vals1.length) {
					int productVal = Integer.parseInt(vals1[i]);
					int versionVal = Integer.parseInt(vals2[i]);
					
					// The first differing part decides: against application 3.9.2, product 3.8
					// returns at i=1 and product 3.10 throws at i=1.
					if (versionVal > productVal)
						return;
					else if (productVal > versionVal)
						throw new UserVisibleException(product.getName() + " requires at least version " + productVersion + ". Please first upgrade your d20Pro and then try again.");
					
				}				
			} 
		} catch (NumberFormatException nfe) {
			// A non-numeric part on either side, such as 3.x, is reported as a failure to parse
			// the product version.
			throw new UserVisibleException("Failed to parse product version: " + productVersion);
		}
		
	}

	
	
}
