/*
 * Builds a permanent tabletop panel that lists each downloaded product as a row with Import and
 * Delete buttons, under command buttons for the Marketplace, Refresh and Publish. refresh scans
 * the product folders on the calling thread and reads each product's info for the DM's license
 * holder. It sorts the list, then hands it to the Swing thread to rebuild the rows. One blocker
 * view wraps everything: it anchors the dialogs started here and server transactions, and shows
 * download progress with a cancel button. Import opens a JavaFX window on the product's encrypted
 * file.
 */
package com.calsatro.d20.dm.dlc;

import com.evrenix.jfx.thread.JFXThread;
import com.evrenix.util.LoggingManager;
import com.calsatro.common.FileLibrary;
import com.calsatro.common.util.Stoppable;
import com.calsatro.d20.D20;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.live.market.ContentMarketplaceWRP;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.product.ProductPublisherWRP;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.d20server.communications.messages.ProductMetaData;
import com.calsatro.lf.SwingSafe;
import com.calsatro.lf.gump.AbstractTabletopGump;
import com.calsatro.lf.gump.TabletopAndGumpView;
import com.calsatro.lf.gump.TabletopGumpModel;
import com.ralvavia.temp_extraction.feature.library.ui.fx.importing.other.ImportMarketplaceProductWindow;
import com.sengent.common.threading.SafeRunnable;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;

import org.apache.logging.log4j.Logger;

/**
 * The game-master's downloaded Marketplace content: each product downloaded for the license holder,
 * to import into the campaign or delete, and the way into the Marketplace to buy and download more.
 * Products are kept encrypted for the license holder under judge/dlc/<product id>/.
 */
public final class DownloadedContentGump extends AbstractTabletopGump {
	private static final Logger lg = LoggingManager.getLogger(DownloadedContentGump.class);

	private final DM _dm;
	private final JComponent _areaProducts;
	private final BlockerView _blocker;
	/**
	 * Handed out by peekDownloadHandler; downloads started through it report back here so the list
	 * is reread.
	 */
	private final DownloadHandler _downloadHandler = new Handler();

	public DownloadedContentGump(DM dm) {
		_dm = dm;
		// A single column of rows, two pixels apart; refresh replaces its whole contents.
		_areaProducts = PanelFactory.newClearPanel(new GridLayout(0, 1, 0, 2));

		final JComponent areaCommands = PanelFactory.newClearPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		areaCommands.add(LAF.Button.common(new MarketplaceAction()));
		areaCommands.add(LAF.Button.common(new RefreshAction()));
		areaCommands.add(LAF.Button.common(new PublishAction()));

		final JComponent area = PanelFactory.newClearPanel(new BorderLayout(0, 2));
		area.add(areaCommands, BorderLayout.NORTH);
		area.add(LAF.Area.sPane(PanelFactory.newHuggingPanelN(_areaProducts)), BorderLayout.CENTER);

		// buildGumpContent returns this blocker as the gump's content; the first refresh runs only
		// after every field is set.
		_blocker = D20LF.Spcl.blocker(area);
		refresh();
	}

	/**
	 * Where every downloaded product's folder is, ending in a separator.
	 */
	public static String peekAssetsPath() {
		return "judge" + File.separator + "dlc" + File.separator;
	}

	/**
	 * The product's file as downloaded for the license holder, encrypted with that account's key.
	 */
	public static File peekAssetLocalEncryptedFile(int productId, String licenseHolder) {
		// For product 42 this is the folder judge/dlc/42 holding the license holder's name,
		// lowercased and passed through FileLibrary.encodeIllegalCharacters, with .enc added; each
		// holder gets a file of its own in the product's folder.
		return new File(peekAssetsPath() + productId, FileLibrary.encodeIllegalCharacters(licenseHolder.toLowerCase()) + ".enc");
	}

	public DM peekDM() {
		return _dm;
	}

	public DownloadHandler peekDownloadHandler() {
		return _downloadHandler;
	}

	public BlockerView blocker() {
		return _blocker;
	}

	/**
	 * Runs the logic with the game-master app's signed-in link to the server.
	 */
	public void transact(Consumer<GMLive> logic) {
		// The gump's blocker is passed along, so any sign-in prompt or error shows over this gump.
		_dm.peekLive().transact(_blocker, logic);
	}

	/**
	 * Opens the import window on a product file; the report (null when cancelled) goes to the
	 * callback.
	 */
	public void startImport(final String productName, final File file, final boolean encrypted, final Consumer<ContentImportReport> callback) {
		// JavaFX windows must be created on the JavaFX application thread, so the window is built
		// there through JFXThread.runSafe.
		JFXThread.runSafe(() -> new ImportMarketplaceProductWindow(_dm, productName, file, this, encrypted, callback));
	}

	/**
	 * Reads the downloaded products of the license holder again and shows them.
	 */
	public void refresh() {
		final List<DownloadedProduct> products = new ArrayList<DownloadedProduct>();
		// Only subfolders are scanned; listFiles gives null when the folder is missing or
		// unreadable, and the list then stays empty.
		final File[] folders = new File(peekAssetsPath()).listFiles(File::isDirectory);
		if (null != folders)
			for (File folder : folders)
				try {
					// The folder name must be the product id. A name that is not an integer, such
					// as "temp", throws NumberFormatException and is skipped. A folder lacking
					// this holder's file or its info gives null and is skipped too.
					final DownloadedProduct product = DownloadedProduct.read(peekAssetLocalEncryptedFile(Integer.parseInt(folder.getName()), _dm.peekLicenseHolder()));
					if (null != product)
						products.add(product);
				} catch (NumberFormatException nfe) {
					lg.debug("Not a product folder: " + folder);
				}
		// Orders the rows by product name, ignoring case, as DownloadedProduct.compareTo defines.
		Collections.sort(products);

		// Disk reading stays on the calling thread; only the rebuilding of rows moves to the Swing
		// thread, which is why the list is finished and final before this point.
		SwingSafe.runSafe(new SafeRunnable("DownloadedContentGump.refresh") {
			@Override
			protected void safeRun() {
				_areaProducts.removeAll();
				if (products.isEmpty())
					_areaProducts.add(LAF.Label.common("No content downloaded yet. Visit the Marketplace to find some."));
				for (DownloadedProduct product : products)
					_areaProducts.add(buildRow(product));
				// After removeAll and add, revalidate lays the rows out again and repaint redraws
				// them, so the old rows do not linger on screen.
				_areaProducts.revalidate();
				_areaProducts.repaint();
			}
		});
	}

	private JComponent buildRow(final DownloadedProduct product) {
		final JLabel label = LAF.Label.left(product.getProduct().getName());
		final File thumbnail = product.getThumbnailFile();
		// The thumbnail is optional; when present, it is scaled to 32 by 40 pixels to become the
		// label's icon.
		if (thumbnail.isFile())
			label.setIcon(new ImageIcon(new ImageIcon(thumbnail.getPath()).getImage().getScaledInstance(32, 40, Image.SCALE_SMOOTH)));

		final JComponent areaButtons = PanelFactory.newClearPanel(new FlowLayout(FlowLayout.RIGHT, 2, 0));
		areaButtons.add(LAF.Button.common(new AbstractAction("Import") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// Downloaded copies are always encrypted; with no callback, the import logic shows
				// its own summary dialog.
				startImport(product.getProduct().getName(), product.getEncryptedFile(), true, null);
			}
		}));
		areaButtons.add(LAF.Button.common(new AbstractAction("Delete") {
			@Override
			public void actionPerformed(ActionEvent ae) {
				if (!D20LF.Dlg.showConfirmation(_blocker, "Delete the downloaded copy of " + product.getProduct().getName() + "?"))
					return;
				// Deletes the product's whole folder, judge/dlc/<id>, so the info, the thumbnail
				// and any other holder's copy of that product go too.
				FileLibrary.deleteEntireTree(product.getEncryptedFile().getParentFile());
				refresh();
			}
		}));

		final JComponent row = PanelFactory.newClearPanel(new BorderLayout(4, 0));
		row.add(label, BorderLayout.CENTER);
		row.add(areaButtons, BorderLayout.EAST);
		row.setBorder(D20LF.Brdr.padded(2));
		return row;
	}

	private class MarketplaceAction extends AbstractAction {
		private MarketplaceAction() {
			super("Marketplace...");
			putValue(SHORT_DESCRIPTION, "Visit the " + D20.PRODUCT_NAME_MARKETPLACE);
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			new ContentMarketplaceWRP(DownloadedContentGump.this).showDialog(_blocker);
		}
	}

	/**
	 * The creator tools: the Product Publisher.
	 */
	private class PublishAction extends AbstractAction {
		private PublishAction() {
			super("Publish...");
			putValue(SHORT_DESCRIPTION, "Publish your own content to the Marketplace");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			new ProductPublisherWRP(_dm).showDialog(_blocker);
		}
	}

	private class RefreshAction extends AbstractAction {
		private RefreshAction() {
			super("Refresh");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			refresh();
		}
	}

	/**
	 * Downloads run behind this gump's blocker, which shows their progress and can cancel them.
	 */
	private class Handler implements DownloadHandler {
		@Override
		public void startDownload(final ProductMetaData product) {
			final Stoppable stopper = new Stoppable();
			// A block delay of 0 shows the blocker at once. The cancel button is tied to the
			// stopper that DownloadLogic receives. The initializer block runs after the
			// BlockerControl constructor, so the thread starts only once everything is set up.
			new BlockerControl(DownloadLogic.class.getName(), "Downloading " + product.getName() + "...", _blocker, false) {
				{
					setBlockDelay(0);
					LAF.Button.introduceCancel(_blocker, stopper);
					startThread();
				}

				@Override
				protected void work() {
					try {
						// The product is already known, so the lookup given to DownloadLogic
						// ignores the link and always returns it.
						new DownloadLogic(DownloadedContentGump.this, live -> Optional.of(product), stopper, _blocker).run();
					} finally {
						// The cancel button is removed even when the download throws.
						_blocker.removeCancelButton();
					}
				}
			};
		}

		@Override
		public void recognizePurchase(ProductMetaData product) {
			lg.info("Purchased: " + product.getName());
		}

		@Override
		public void recognizeAbortedDownload(ProductMetaData product) {
			lg.info("Download not completed: " + product.getName());
			// Rereads the folders so the list matches what is on disk after the interrupted
			// download.
			refresh();
		}

		@Override
		public void recognizeProductDownloaded(ProductMetaData product) {
			refresh();
		}
	}

	// ------------------------------------------------------------------ the gump

	@Override
	public String accessTitle() {
		return "My Content";
	}

	@Override
	protected JComponent buildGumpContent() {
		return _blocker;
	}

	@Override
	public Dimension defineMinimumSize() {
		return new Dimension(200, 150);
	}

	@Override
	public Icon defineStartMenuIcon() {
		return LAF.StartMenu.LIBRARY_ICON;
	}

	@Override
	public ArrayList<JMenuItem> buildContextMenu() {
		return null;
	}

	@Override
	public boolean isPermanent() {
		return true;
	}

	@Override
	public JComponent declarePrimaryFocus() {
		return null;
	}

	@Override
	protected TabletopGumpModel buildDefaultModel(TabletopAndGumpView tabletop) {
		final Dimension view = tabletop.getSize();
		final Dimension size = getGumpPrefSizeWithMinBound(view, 0.3, 0.5);
		// Puts the gump in the tabletop's top-right corner: on a 1000-pixel-wide view, a size of
		// 300 by 400 gives a rectangle at x 700, y 0.
		return new TabletopGumpModel(new Rectangle(view.width - size.width, 0, size.width, size.height));
	}
}
