/*
 * The Marketplace window. A RefreshLogic thread reads the published products, the owned ids, gold
 * offers and balance through the aspect's transact. showMaster then builds summary areas for the
 * chosen visualizer and shows the first product in the slave view. The GoldWatcher feeds
 * updateGold while the window is open. _products and _goldPurchases are guarded by locking
 * _products; _owned is a synchronized set. The static helpers do the segmented, resumable product
 * download with MD5 checks and the host override, and are shared with other callers.
 */
package com.calsatro.d20.common.live.market;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.FileLibrary;
import com.calsatro.common.control.event.ProgressListener;
import com.calsatro.common.util.Stoppable;
import com.calsatro.common.util.net.HTTPHeader;
import com.calsatro.d20.D20;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.live.LiveFrameWRP;
import com.calsatro.d20.common.live.LiveTask_DownloadLicense;
import com.calsatro.d20.dm.dlc.DownloadedContentGump;
import com.calsatro.d20.dm.dlc.jfx.GoldWatcher;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.d20server.communications.interfaces.CatalogServices;
import com.calsatro.d20server.communications.messages.DLCDownloadData;
import com.calsatro.d20server.communications.messages.DLCDownloadSegment;
import com.calsatro.d20server.communications.messages.ProductMetaData;
import com.calsatro.d20server.communications.messages.PurchaseGold;
import com.calsatro.lf.SwingSafe;
import com.calsatro.lf.win.MGWindowReadyPanel;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.threading.SafeRunnable;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSplitPane;

import org.apache.logging.log4j.Logger;

/**
 * The Marketplace: the published products (as a gallery or a list), the chosen product's page, the
 * user's gold and the purchase of more. Buying and downloading go through the game-master app's
 * downloads (the aspect), which also holds the link to the server.
 */
public final class ContentMarketplaceWRP extends MGWindowReadyPanel implements SelectProductActionProvider, Ownership {
	private static final Logger lg = LoggingManager.getLogger(ContentMarketplaceWRP.class);

	/**
	 * Set to "scheme://host[:port]" to fetch and send Marketplace files from another host.
	 */
	public static final String DOWNLOAD_URL_OVERRIDE = "d20DownloadURLOverride";

	/**
	 * Read size for each HTTP read in download.
	 */
	private static final int BUFFER_SIZE = 8192;

	private final DownloadedContentGump _aspect;
	private final BlockerView _blocker;
	private final MarketSlaveView _slave;
	private final JComponent _areaMaster;
	private final JLabel _labelGold;
	private final GoldWatcher _goldWatcher;

	/**
	 * Guarded by synchronized (_products), the same lock that guards _goldPurchases.
	 */
	private final List<ProductMetaData> _products = new ArrayList<ProductMetaData>();
	/**
	 * Product ids the account owns. It is refilled by RefreshLogic and added to by
	 * purchaseProduct.
	 */
	private final Set<Integer> _owned = Collections.synchronizedSet(new HashSet<Integer>());
	private final List<PurchaseGold> _goldPurchases = new ArrayList<PurchaseGold>();
	/**
	 * The last balance from a refresh, a purchase or the GoldWatcher.
	 */
	private volatile int _gold;
	/**
	 * The layout of the product list; showMaster uses whichever visualizer is current.
	 */
	private MasterViewVisualizer _visualizer = new MasterViewVisualizer_HorizontalGallery();

	public ContentMarketplaceWRP(DownloadedContentGump aspect) {
		_aspect = aspect;
		_slave = new MarketSlaveView(this);
		_areaMaster = PanelFactory.newClearPanel();
		_labelGold = LAF.Label.common(" ");

		final JComponent areaHeader = PanelFactory.newClearPanel(new BorderLayout(4, 0));
		final JComponent areaViews = PanelFactory.newClearPanel(new FlowLayout(FlowLayout.LEFT, 2, 0));
		areaViews.add(LAF.Button.common(new VisualizerAction(new MasterViewVisualizer_HorizontalGallery())));
		areaViews.add(LAF.Button.common(new VisualizerAction(new MasterViewVisualizer_Tabular())));
		final JComponent areaGold = PanelFactory.newClearPanel(new FlowLayout(FlowLayout.RIGHT, 4, 0));
		areaGold.add(_labelGold);
		areaGold.add(LAF.Button.common(new BuyGoldAction()));
		areaHeader.add(areaViews, BorderLayout.WEST);
		areaHeader.add(areaGold, BorderLayout.EAST);
		areaHeader.setBorder(D20LF.Brdr.padded(4));

		final JSplitPane split = LAF.Area.split(true, _areaMaster, _slave);
		split.setResizeWeight(0.3);

		final JComponent area = PanelFactory.newClearPanel(new BorderLayout());
		area.add(areaHeader, BorderLayout.NORTH);
		area.add(split, BorderLayout.CENTER);

		_blocker = MarketLAF.Area.blocker(area);
		_blocker.setAnimated(true);

		setLayout(new BorderLayout());
		add(_blocker);
		setPreferredSize(new Dimension(1000, 700));
		setModal(false);
		setResizable(true);

		// The watcher reports balances to updateGold. It is started and stopped as the window
		// opens and closes.
		_goldWatcher = new GoldWatcher(aspect.peekDM().peekLive(), this::updateGold, this);

		// Created for its side effect: the constructor starts the first load.
		new RefreshLogic();
	}

	@Override
	public String getTitle() {
		return LiveFrameWRP.decorateTitle(D20.PRODUCT_NAME_MARKETPLACE);
	}

	public BlockerView blocker() {
		return _blocker;
	}

	public DownloadedContentGump peekAspect() {
		return _aspect;
	}

	public String peekLicenseHolder() {
		return _aspect.peekDM().peekLicenseHolder();
	}

	public int goldBalance() {
		return _gold;
	}

	@Override
	public boolean isOwned(ProductMetaData product) {
		return _owned.contains(product.getId());
	}

	private void updateGold(int gold) {
		_gold = gold;
		// The label is set through SwingSafe because updateGold is called from worker threads.
		SwingSafe.setText(_labelGold, gold + " Gold");
	}

	/**
	 * Buys the product with gold; false (the reason shown) when the server refuses.
	 */
	public boolean purchaseProduct(final int productId) {
		// A lambda cannot assign a local, so the result goes into an AtomicBoolean, which is read
		// as soon as transact returns.
		final AtomicBoolean purchased = new AtomicBoolean(false);
		_aspect.transact(live -> {
			try {
				live.peekCatalog().purchaseProduct(productId);
				// The product is marked owned locally at once, without a full refresh.
				_owned.add(productId);
				updateGold(live.peekGold().getGoldBalance());
				purchased.set(true);
			} catch (Exception e) {
				D20LF.Dlg.showError(_blocker, "Unable to complete the purchase", e);
			}
		});
		return purchased.get();
	}

	@Override
	protected void recognizeWindowOpened(WindowEvent we) {
		_goldWatcher.startWatchingGold();
	}

	@Override
	protected void recognizeWindowClosed(WindowEvent we) {
		_goldWatcher.stop();
	}

	/**
	 * Reads the published products, the ones owned and the gold, then shows them.
	 */
	private class RefreshLogic extends BlockerControl {
		private RefreshLogic() {
			// setBlockDelay(0) shows the blocker without waiting. startThread runs work() off the
			// Swing thread.
			super(RefreshLogic.class.getName(), "Visiting the Marketplace...", _blocker, false);
			setBlockDelay(0);
			startThread();
		}

		@Override
		protected void work() {
			_aspect.transact(live -> {
				try {
					final Map<Integer, ProductMetaData> published = live.peekCatalog().getAllPublishedProducts();
					final List<Integer> owned = live.peekCatalog().getOwnedProductIDs();
					final List<PurchaseGold> goldPurchases = live.peekGold().getGoldPurchases();
					updateGold(live.peekGold().getGoldBalance());

					synchronized (_products) {
						_products.clear();
						// A null reply from the server is treated as empty rather than failing.
						// The products are sorted by ProductComparator while the lock is held.
						if (null != published)
							_products.addAll(published.values());
						Collections.sort(_products, new ProductComparator());
						_goldPurchases.clear();
						if (null != goldPurchases)
							_goldPurchases.addAll(goldPurchases);
					}
					_owned.clear();
					if (null != owned)
						_owned.addAll(owned);

					// runWait returns only after the master view is built, so the product list is
					// on screen before the key file is fetched.
					SwingSafe.runWait(new SafeRunnable("ContentMarketplaceWRP.showMaster") {
						@Override
						protected void safeRun() {
							showMaster();
						}
					});
					// Visiting the Marketplace fetches the account's content key when its file is missing.
					LiveTask_DownloadLicense.writeDLCKeyFile(live.accessUser(), live.peekCatalog());
				} catch (Exception e) {
					D20LF.Dlg.showError(_blocker, "Unable to read the Marketplace", e);
				}
			});
		}
	}

	private void showMaster() {
		final List<ProductSummaryArea> areas = new ArrayList<ProductSummaryArea>();
		// Only the summary areas are built under the lock; the Swing changes come after it is
		// released.
		synchronized (_products) {
			for (ProductMetaData product : _products)
				areas.add(new ProductSummaryArea(product, this, _visualizer.compact(), this));
		}

		_areaMaster.removeAll();
		_areaMaster.add(_visualizer.buildVisualizer(areas), BorderLayout.CENTER);
		_areaMaster.validate();
		_areaMaster.repaint();

		if (areas.isEmpty())
			_slave.showNothing();
		else
			_slave.show(areas.get(0), isOwned(areas.get(0).product));
	}

	@Override
	public Action buildSelectProductAction(final ProductSummaryArea summaryArea, final Ownership proof) {
		return new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent ae) {
				// Ownership is asked of the given proof at the moment of the click, so a purchase
				// made later is reflected.
				_slave.show(summaryArea, proof.isOwned(summaryArea.product));
			}
		};
	}

	private class VisualizerAction extends AbstractAction {
		private final MasterViewVisualizer _choice;

		private VisualizerAction(MasterViewVisualizer choice) {
			_choice = choice;
			putValue(Action.SMALL_ICON, choice.buildIcon("passive"));
			// The tooltip follows compact(): the compact visualizer is the gallery, the other the
			// list.
			putValue(Action.SHORT_DESCRIPTION, choice.compact() ? "Gallery" : "List");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			// Switching layout rebuilds from the products already held, without asking the server
			// again.
			_visualizer = _choice;
			showMaster();
		}
	}

	private class BuyGoldAction extends AbstractAction {
		private BuyGoldAction() {
			super("Buy Gold...");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			final List<PurchaseGold> purchases;
			synchronized (_products) {
				// The offers are copied under the lock, so the dialog works on a list that the
				// next refresh cannot change.
				purchases = new ArrayList<PurchaseGold>(_goldPurchases);
			}
			new PurchaseGoldWRP(_aspect.peekDM().peekLive(), purchases, () -> lg.debug("Gold purchase started"))
					.showDialog(ContentMarketplaceWRP.this);
			// A new refresh after the dialog returns, so a completed gold purchase shows in the
			// balance and offers.
			new RefreshLogic();
		}
	}

	// ------------------------------------------------------------------ shared by downloads and the creator tools

	/**
	 * Asks before a product is downloaded for the license holder, whose content key alone opens it.
	 */
	public static boolean confirmDownload(Component anchor, ProductMetaData product, String licenseHolder) {
		return D20LF.Dlg.showConfirmation(anchor, "Download '" + product.getName() + "'?\n\nIt is encrypted for " + licenseHolder
				+ " and opens only with that account's content key.");
	}

	public static Image obtainImage(ProductMetaData product, Component anchor) throws IOException {
		// The thumbnail goes through the download override. A null from ImageIO becomes an
		// IOException naming the URL as given.
		final Image image = ImageIO.read(new URL(potentiallyOverrideDownloadURL(product.getThumbnailURL())));
		if (null == image)
			throw new IOException("No image at " + product.getThumbnailURL());
		return image;
	}

	/**
	 * For example ("Uploading", 42.5) gives "Uploading... 42%".
	 */
	public static String progressMessage(String verb, float percentComplete) {
		return verb + "... " + (int) percentComplete + "%";
	}

	/**
	 * The URL with its scheme, host and port replaced by the DOWNLOAD_URL_OVERRIDE setting, when set.
	 */
	public static String potentiallyOverrideDownloadURL(String url) {
		final String override = System.getProperty(DOWNLOAD_URL_OVERRIDE);
		if (null == override || override.trim().isEmpty() || null == url)
			return url;

		final int scheme = url.indexOf("://");
		final int path = (scheme < 0) ? -1 : url.indexOf('/', scheme + 3);
		final String rest = (path < 0) ? "" : url.substring(path);
		final String base = override.trim();
		return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + rest;
	}

	/**
	 * Downloads the product's file segment by segment, keeping finished segments beside the target
	 * so an interrupted download resumes where it stopped (a partial segment the server vouches
	 * for is continued), then joins them and checks the whole file's MD5.
	 */
	public static void performSmartDownload(DLCDownloadData data, File targetFile, ProgressListener progress, Stoppable stopper,
			CatalogServices catalog) throws Exception {
		final String url = potentiallyOverrideDownloadURL(data.getURL());
		final List<DLCDownloadSegment> segments = data.getSegments();
		FileLibrary.ensurePathExists(targetFile);

		// With no segments, the whole file is fetched in one request over the full 0 to 100
		// percent, and a file that fails the MD5 check is deleted.
		if (null == segments || segments.isEmpty()) {
			download(url, null, targetFile, false, progress, stopper, 0, 100);
			if (!data.matchesMD5(FileLibrary.md5File(targetFile))) {
				targetFile.delete();
				throw new UserVisibleException("The downloaded file is damaged. Please try again.");
			}
		} else {
			// The segments are kept in "<target name>.parts" beside the target, so they survive a
			// stopped or failed download.
			final File dirParts = new File(targetFile.getParentFile(), targetFile.getName() + ".parts");
			dirParts.mkdirs();

			final int num = segments.size();
			for (int i = 0; i < num; i++) {
				stopper.throwIfDead();
				final DLCDownloadSegment segment = segments.get(i);
				final File part = new File(dirParts, segment.getSegmentFilename());
				// Each segment gets an equal slice of the progress. For example, with 4 segments,
				// segment 2 runs from 50 to 75 percent.
				final float from = 100f * i / num, span = 100f / num;

				// A segment already complete and matching its length and MD5 is skipped. This is
				// what lets a repeat call resume.
				if (part.isFile() && segment.matchesLengthAndMD5(part.length(), FileLibrary.md5File(part)))
					continue;

				// The download continues a partial segment only if it is shorter than the whole
				// and the server confirms its length and MD5. Otherwise the part is fetched again
				// from its start, overwriting it.
				final boolean resume = part.isFile() && part.length() > 0 && part.length() < segment.getLength()
						&& catalog.validatePartialSegment(data.getProductID(), segment.getID(), part.length(), FileLibrary.md5File(part));
				final long skip = resume ? part.length() : 0;
				// The range header starts at the bytes already held, and with resume set the new
				// bytes are appended to them.
				download(url, segment.getRangeHeader(skip), part, resume, progress, stopper, from, span);

				if (!segment.matchesLengthAndMD5(part.length(), FileLibrary.md5File(part))) {
					// A bad segment is deleted so the next attempt fetches it again instead of
					// trusting it.
					part.delete();
					throw new UserVisibleException("A part of the download was damaged. Please try again.");
				}
			}

			progress.updateMessage("Joining...");
			try (OutputStream out = new FileOutputStream(targetFile)) {
				// The parts are joined in the list's order, each read whole into memory.
				for (DLCDownloadSegment segment : segments)
					out.write(FileLibrary.getBytesFromSmallFile(new File(dirParts, segment.getSegmentFilename())));
			}

			if (!data.matchesMD5(FileLibrary.md5File(targetFile))) {
				targetFile.delete();
				// On an MD5 mismatch both the target and all the parts are removed, so a retry
				// starts over. On success only the parts folder is removed.
				FileLibrary.deleteEntireTree(dirParts);
				throw new UserVisibleException("The downloaded file is damaged. Please try again.");
			}
			FileLibrary.deleteEntireTree(dirParts);
		}
	}

	/**
	 * One GET, with a range header or none, written to (or appended to) the file; progress runs
	 * from 'from' over 'span' percent.
	 */
	private static void download(String url, HTTPHeader range, File file, boolean append, ProgressListener progress, Stoppable stopper,
			float from, float span) throws IOException, UserVisibleException {
		final HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			if (null != range)
				con.setRequestProperty(range.getName(), range.getValue());
			final int code = con.getResponseCode();
			// Any 2xx is accepted, including 206 for a range request. Other codes throw with the
			// server's message.
			if (code / 100 != 2)
				throw new UserVisibleException("The download failed: " + code + ' ' + con.getResponseMessage());

			// A length of -1, when the server does not send one, means no progress updates. For
			// example, from 50 and span 25 with half the bytes received gives 62.5, shown as
			// "Downloading... 62%".
			final long length = con.getContentLengthLong();
			long done = 0;
			final byte[] buffer = new byte[BUFFER_SIZE];
			try (InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(file, append)) {
				int n;
				while ((n = in.read(buffer)) > 0) {
					// The stop check runs before each buffer is written. Stopping leaves a partial
					// file, which the segment logic may continue later.
					stopper.throwIfDead();
					out.write(buffer, 0, n);
					done += n;
					if (length > 0)
						progress.updateProgress(from + span * done / length, progressMessage("Downloading", from + span * done / length));
				}
			}
		} finally {
			// Disconnects in every case, including errors and stops.
			con.disconnect();
		}
	}
}
