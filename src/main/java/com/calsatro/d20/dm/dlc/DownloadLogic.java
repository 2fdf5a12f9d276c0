/*
 * Runs a marketplace product download inside a transaction on the gump, which supplies the live
 * session. The product comes from the supplied function, and the run does nothing if that is
 * empty. It asks the catalog to prepare the download, then writes an info file and a thumbnail
 * beside the local encrypted file. It transfers the payload only when the existing file's MD5 does
 * not match the prepared data. The stopper is checked between steps. Success is reported to the
 * download handler and to the catalog. Cancellation and other errors are reported to the handler
 * as an abort.
 */
package com.calsatro.d20.dm.dlc;

import com.evrenix.jfx.thread.SafeRunnable;
import com.evrenix.util.LoggingManager;
import com.calsatro.common.FileLibrary;
import com.calsatro.common.ObjectLibrary;
import com.calsatro.common.control.event.ProgressListener;
import com.calsatro.common.util.Stoppable;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.MarketplaceContentLibrary;
import com.calsatro.d20.common.live.market.ContentMarketplaceWRP;
import com.calsatro.d20.common.util.D20ImageUtil;
import com.calsatro.d20.common.util.XML;
import com.calsatro.d20.laf.SwingLibrary;
import com.calsatro.d20server.communications.interfaces.CatalogServices;
import com.calsatro.d20server.communications.messages.DLCDownloadData;
import com.calsatro.d20server.communications.messages.ProductMetaData;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.util.Optional;
import java.util.function.Function;

import org.apache.logging.log4j.Logger;

final class DownloadLogic extends SafeRunnable {
	private static final Logger lg = LoggingManager.getLogger(DownloadLogic.class);

	private final DownloadedContentGump _aspect;
	private final Function<GMLive, Optional<ProductMetaData>> _fProduct;
	/**
	 * Polled between steps and handed to the transfer; once it signals, a DeathSignaledException
	 * sends control to the cancel branch.
	 */
	private final Stoppable _stopper;
	private final ProgressListener _progress;

	DownloadLogic(DownloadedContentGump aspect, Function<GMLive, Optional<ProductMetaData>> product,
	              Stoppable stopper, ProgressListener progress) {
		_aspect = aspect;
		_fProduct = product;
		_stopper = stopper;
		_progress = progress;
	}

	@Override
	protected void safeRun() {
		_aspect.transact(this::doIt);
	}

	private void doIt(GMLive live) {
		this._fProduct.apply(live).ifPresent(product -> {

			try {
				final File localEncyptedFile = DownloadedContentGump.peekAssetLocalEncryptedFile(product.getId(),
						_aspect.peekDM().peekLicenseHolder());
				// The folders must exist before the info, thumbnail and payload files are written
				// next to this path.
				FileLibrary.ensurePathExists(localEncyptedFile);

				final int productId = product.getId();
				_progress.updateMessage("Preparing...");
				final CatalogServices catalog = live.peekCatalog();
				// Preparation runs first because its result carries the MD5 that decides whether
				// the transfer can be skipped.
				final DLCDownloadData downloadData = catalog.prepareProductForDownload(productId);
				_stopper.throwIfDead();
				// Info and thumbnail errors are only logged, so neither can stop the payload
				// download.
				this.downloadProductInfo(localEncyptedFile, product);
				_stopper.throwIfDead();
				this.downloadProductThumbnail(localEncyptedFile, product);

				String msg;
				// A file already present with a matching MD5 skips the transfer but is still
				// reported as a success.
				if (!isFileAlreadyLocal(localEncyptedFile, downloadData)) {
					this.downloadProduct(product, localEncyptedFile, downloadData, catalog);

					msg = "Successfully downloaded product: " + product.getName();
				} else {
					msg = "Product already local: " + product.getName();
				}

				_progress.updateProgress(100, "Download complete.");

				_aspect.peekDownloadHandler().recognizeProductDownloaded(product);

				// The result code sent is the enum ordinal; a failed transfer reports FAILURE
				// itself inside downloadProduct before rethrowing.
				catalog.notifyOnDownloadComplete(productId, CatalogServices.DLCDownloadResult.SUCCESS.ordinal(), msg);

				lg.info("Encrypted Product: " + productId + " downloaded to: " + localEncyptedFile.getAbsolutePath());

				this.showDownloadHint();
			} catch (Stoppable.DeathSignaledException dse) {
				lg.info("User canceled download");
				_progress.updateProgress(0, "Download canceled.");
				// brief pause before reporting the abort
				SwingLibrary.providePause(1270);
				_aspect.peekDownloadHandler().recognizeAbortedDownload(product);
			} catch (Exception e) {
				D20LF.Dlg.showError(this._aspect.blocker(), "Failed to download", e);
				_aspect.peekDownloadHandler().recognizeAbortedDownload(product);
			}
		});
	}

	private void showDownloadHint() {
		this._aspect.peekDM().triggerHint("marketplace_successful_download", this._aspect.blocker());
	}

	private void downloadProduct(ProductMetaData product, File localEncyptedFile, DLCDownloadData downloadData,
	                             CatalogServices catalog) throws Exception {
		try {
			ContentMarketplaceWRP.performSmartDownload(downloadData, localEncyptedFile, _progress, _stopper, catalog);

			// A transfer that returns without error is still checked: a missing or zero-length
			// file is turned into a failure.
			if (!localEncyptedFile.isFile())
				throw new UserVisibleException("The local file does not exist.");

			if (localEncyptedFile.length() == 0) {
				// The whole parent folder is removed, including the info and thumbnail files
				// written earlier. A deletion error is only logged, and the empty-product error is
				// still thrown.
				File parent = localEncyptedFile.getParentFile();
				lg.warn("Removing local Product folder: " + parent.getAbsolutePath());
				try {
					FileLibrary.deleteEntireTreeOrThrow(parent);
				} catch (Exception e) {
					lg.warn("Failed to delete local Product folder.", e);
				}

				throw new UserVisibleException(D20LF.Dlg.appendContactSupport("The downloaded Product is empty"));
			}

		} catch (Exception e) {
			// The notification error is logged and swallowed so that the original exception,
			// rethrown below, is the one that reaches doIt.
			try {
				catalog.notifyOnDownloadComplete(product.getId(), CatalogServices.DLCDownloadResult.FAILURE.ordinal(),
						"Product download failed: " + product.getName() + ", error: " + ObjectLibrary.captureStackTrace(e));
			} catch (Exception e2) {
				lg.warn("Failed to notify server of DLC download failure.", e2);
			}

			throw e;
		}
	}

	private void downloadProductThumbnail(File localEncyptedFile, ProductMetaData product) {
		try {
			// The thumbnail path is derived from the encrypted file's path, and the image is
			// written there as PNG.
			final File thumbnailFile = MarketplaceContentLibrary.defineThumbnailFile(localEncyptedFile);
			final Image thumbnail = ContentMarketplaceWRP.obtainImage(product, this._aspect.blocker());
			D20ImageUtil.writeToFile(thumbnailFile, thumbnail, _aspect.blocker(), D20ImageUtil.Format.PNG);
		} catch (Exception e) {
			lg.error("Failed to create thumbnail file", e);
		}
	}

	private void downloadProductInfo(File localEncyptedFile, ProductMetaData product) {
		try {
			final File infoFile = MarketplaceContentLibrary.defineInfoFile(localEncyptedFile);
			// Records the product metadata together with the license holder, serialized as XML.
			XML.toXML(new DownloadedProductInfo(product, _aspect.peekDM().peekLicenseHolder()), infoFile);
		} catch (Exception e) {
			lg.error("Failed to create info file", e);
		}
	}

	/**
	 * True only when the file exists and its MD5 matches the prepared data. An MD5 read error
	 * counts as not local, which forces a fresh download.
	 */
	private boolean isFileAlreadyLocal(File localEncyptedFile, DLCDownloadData downloadData) {
		boolean fileAlreadyLocal = false;
		if (localEncyptedFile.isFile()) {
			String fileMD5;
			try {
				fileMD5 = FileLibrary.md5File(localEncyptedFile);
			} catch (IOException e) {
				lg.error("Failed to determine md5 of: " + localEncyptedFile.getAbsolutePath());
				return false;
			}

			if (downloadData.matchesMD5(fileMD5))
				fileAlreadyLocal = true;
		}
		return fileAlreadyLocal;
	}

}
