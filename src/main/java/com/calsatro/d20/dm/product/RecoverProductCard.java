/*
 * Recovers a product by downloading its archive into a temp file on a background blocker thread
 * and handing it to the DM's content import. Once the import callback reports, it rebuilds the
 * product blueprint from the archive and downloads the image, thumbnail and optional images again
 * into a per-product recovery folder. Building the card's content starts the recovery and returns
 * an empty area. The worker thread waits on the card's monitor until the import callback sets the
 * done flag and notifies, so the import must eventually call its callback or the wait never
 * returns. The finished blueprint goes to the parent card, which is then shown again.
 */
package com.calsatro.d20.dm.product;

import com.evrenix.common.FileCommon;
import com.evrenix.util.LoggingManager;
import com.calsatro.common.util.GlavBall;
import com.calsatro.common.util.Stoppable;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.live.LiveConnectionException;
import com.calsatro.d20.common.live.content.MyProductsArea;
import com.calsatro.d20.common.util.XML;
import com.calsatro.d20.dm.dlc.ContentImportReport;
import com.calsatro.d20.dm.dlc.DownloadedContentGump;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.d20server.communications.messages.PaizoProduct;
import com.calsatro.d20server.communications.messages.ProductMetaData;
import com.sengent.common.control.exception.UserVisibleException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.swing.JComponent;

import org.apache.logging.log4j.Logger;

final
class RecoverProductCard
        extends ProductCard {

    private static final Logger lg = LoggingManager.getLogger(RecoverProductCard.class);

    private final AllProductsCard _parent;
    private final ProductMetaData _product;
    private final PaizoProduct _paizoProduct;
    /**
     * Done flag guarded by this card's monitor. It is reset before each import starts and set by
     * the import callback.
     */
    private boolean _importDone;

    RecoverProductCard(final AllProductsCard parent, final ProductMetaData product, final PaizoProduct paizoProduct) {
        this._parent = parent;
        this._product = product;
        this._paizoProduct = paizoProduct;
    }

    /**
     * Blocks the calling thread until helpNotify has run, and the loop guards against spurious
     * wakeups. On interrupt it only logs and returns, so the caller can go on before the import
     * has finished.
     */
    private void helpWait() {
        synchronized (this) {
            try {
                while (!_importDone) {
                    this.wait();
                }
            } catch (final InterruptedException e) {
                lg.warn("Interrupted", e);
            }
        }
    }

    /**
     * Sets the flag and wakes waiters under the same monitor, so a callback that fires before
     * helpWait starts waiting is not lost: the waiter finds the flag already true and never waits.
     */
    private void helpNotify() {
        synchronized (this) {
            _importDone = true;
            this.notifyAll();
        }
    }

    @Override
    protected JComponent buildContent() {
        // Constructing the logic object starts its worker thread. Recovery progress is shown by
        // the blocker, not by this empty area.
        new RecoverLogic();

        return LAF.Area.clear();
    }

    private class RecoverLogic
            extends AbstractBlockerControl {

        /**
         * startThread is the last step, so the base class is fully set up before doLogic runs on
         * the new thread.
         */
        RecoverLogic() {
            super("Recovering...", false);

            this.startThread();
        }

        @Override
        protected void doLogic() {
            // All server work runs in one transaction on the publisher wrapper. Each failure type
            // is shown as a dialog against the wrapper, and the finally block always removes the
            // cancel button and returns to the parent card.
            final ProductPublisherWRP wrp = peekWRP();
            wrp.transact(live -> {
                final BlockerView blocker = peekBlocker();

                // The stopper lets the blocker's cancel button abort the download. A cancel
                // surfaces as DeathSignaledException, which is only logged.
                final Stoppable stopper = new Stoppable();
                LAF.Button.introduceCancel(blocker, stopper);

                try {
                    final File targetFile;
                    try {
                        // A temp-file failure becomes a user-visible error, reported by the
                        // matching catch below.
                        targetFile = File.createTempFile("d20ProRecovery", ".tmp");
                    } catch (final IOException e) {
                        throw new UserVisibleException("Failed to create temp file.");
                    }

                    //  Download to local File
                    MyProductsArea.downloadProduct(live.peekCreator(), live.peekCatalog(), _product, targetFile, blocker, stopper);

                    // The cancel button goes away once the download ends, because the import step
                    // is not watched by the stopper.
                    blocker.removeCancelButton();

                    //  Submit to Content Import
                    _importDone = false;
                    // The flag is reset before the import starts, so a callback that fires at once
                    // still leaves it true for helpWait. The callback gets a report, or null when
                    // the import was canceled, in which case no blueprint is produced. Errors from
                    // completeRecovery are caught so that helpNotify is always reached and the
                    // waiting worker is released.
                    live.peekDM().accessMyContent().startImport(_product.getName(), targetFile, false, report -> {
                        lg.debug("Handling report: " + report);

                        blocker.updateMessage("Completing recovery...");

                        if (null != report) {
                            try {
                                completeRecovery(targetFile, report);
                            } catch (final Throwable t) {
                                D20LF.Dlg.showError(blocker, "Unexpected exception completeing Recovery. The recovered Product may not be stable. Please try to recover it again.", t);
                            }
                        } else {
                            D20LF.Dlg.showInfo(blocker, "Recovery was canceled during import.");
                        }

                        helpNotify();
                    });

                    //  Delete the temporary download when the application exits
                    targetFile.deleteOnExit();

                    //  Block until the import callback signals completion
                    helpWait();
                } catch (final UserVisibleException uve) {
                    D20LF.Dlg.showError(wrp, uve);
                } catch (final LiveConnectionException lce) {
                    D20LF.Dlg.showError(wrp, "Unable to communicate with Server", lce);
                } catch (final Stoppable.DeathSignaledException dse) {
                    lg.info("Recovery canceled");
                } catch (final Exception e) {
                    D20LF.Dlg.showError(wrp, "Unexpected exception", e);
                } finally {
                    blocker.removeCancelButton();
                    // Shows the parent card again whatever the outcome, including a cancel.
                    pokeCard(_parent);
                }
            });
        }

        /**
         * Order matters. The blueprint is taken from the archive or made fresh, the import report
         * is applied to it, and only then are the image, thumbnail and optional paths replaced
         * with newly downloaded local files. A failed download leaves that path as obtainBlueprint
         * set it.
         */
        private void completeRecovery(final File targetFile, final ContentImportReport report) {
            final ProductBlueprintModel blueprint = obtainBlueprint(targetFile);
            report.apply(blueprint);

            final Optional<String> pathImageGet = recoverOnlineResource(_product.getFullImageURL(), "image");
            pathImageGet.ifPresent(path -> blueprint.setImagePath(path));

            final Optional<String> pathThumbGet = recoverOnlineResource(_product.getThumbnailURL(), "thumb");
            pathThumbGet.ifPresent(path -> blueprint.setThumbPath(path));

            recoverOptionalImages(blueprint);

            _parent.recoveredBlueprint(blueprint);
        }

        /**
         * Optional images are fetched from the folder holding the description page and named by
         * position. For ".../desc.html" with original paths "a.png" and "b.jpg", the URLs become
         * ".../o0.png" and ".../o1.jpg" and are saved as o0.png and o1.jpg. The counter advances
         * even after a failure, but failed entries are left out of the new list. No optional paths
         * means no change, and a description URL not ending in desc.html keeps the originals.
         */
        private void recoverOptionalImages(final ProductBlueprintModel blueprint) {
            //  Recover optional images
            final List<String> originalPaths = blueprint.getOptionalPaths();
            final int numOptional = originalPaths.size();
            if (numOptional > 0) {
                final String descriptionURL = _product.getDescriptionURL();
                if (!descriptionURL.endsWith("desc.html")) {
                    lg.warn("Description URL malformed: " + descriptionURL);
                    return;
                }

                // Everything before "desc.html", including the trailing slash.
                final String rootURL = descriptionURL.substring(0, descriptionURL.indexOf("desc.html"));

                final List<String> newPaths = new ArrayList<>(numOptional);
                int i = 0;
                for (final String originalPath : originalPaths) {
                    final String extension = '.' + FileCommon.getExtension(originalPath);
                    final String filenameSansExtension = "o" + i;

                    final String optionalURL = rootURL + filenameSansExtension + extension;
                    lg.debug("Looking for other image: " + optionalURL);

                    final File targetFile = peekRecoveryFile(filenameSansExtension + extension);

                    try {
                        FileCommon.ensurePathExists(targetFile);
                        FileCommon.download(targetFile, optionalURL);
                        newPaths.add(targetFile.getAbsolutePath());
                    } catch (final Exception e) {
                        lg.error("Failed to recover online resource", e);
                    }

                    i++;
                }

                blueprint.setOptionalPaths(newPaths);
            }
        }

        /**
         * An extracted blueprint keeps its content but gets a new handle built from the current
         * product data, and its image and thumbnail paths are blanked. Without one, a fresh
         * blueprint is built around the handle.
         */
        private ProductBlueprintModel obtainBlueprint(final File archiveFile) {
            final Optional<ProductBlueprintModel> optBlueprint = extractBlueprint(archiveFile);

            final ProductHandle handle = new ProductHandle(_product, _paizoProduct);

            final ProductBlueprintModel blueprint;
            if (optBlueprint.isPresent()) {
                blueprint = optBlueprint.get();
                blueprint.setHandle(handle);
                blueprint.setImagePath("");
                blueprint.setThumbPath("");
            } else {
                blueprint = new ProductBlueprintModel(handle);
            }

            return blueprint;
        }

        /**
         * Downloads the URL to "<name>.<extension>" in the recovery folder, so a full image URL
         * ending ".png" becomes image.png. Returns the absolute path, or empty when the URL has no
         * extension or the download fails; failures are logged, never thrown.
         */
        private Optional<String> recoverOnlineResource(final String url, final String name) {
            lg.debug("Recovering: " + name + " from: " + url);

            final String extension = FileCommon.getExtension(url);
            if (null == extension) {
                lg.error("Failed to find extension on URL: " + url);
                return Optional.empty();
            }

            final String filename = name + '.' + extension;
            final File targetFile = peekRecoveryFile(filename);

            try {
                FileCommon.ensurePathExists(targetFile);

                FileCommon.download(targetFile, url);

                return Optional.of(targetFile.getAbsolutePath());
            } catch (final Exception e) {
                lg.error("Failed to recover online resource", e);
            }

            return Optional.empty();
        }

        /**
         * Reads the "blueprint.dat" entry from the downloaded archive and deserializes it from
         * XML. Returns empty when the entry is missing or any step throws, including a failed
         * cast.
         */
        private Optional<ProductBlueprintModel> extractBlueprint(final File archiveFile) {
            try {
                final GlavBall glavBall = new GlavBall(archiveFile, 1);

                final boolean hasBlueprint = glavBall.getFileKeys().contains("blueprint.dat");
                if (hasBlueprint) {
                    final byte[] data = glavBall.unpackToMemory("blueprint.dat");
                    final ProductBlueprintModel blueprint = (ProductBlueprintModel) XML.fromXML(data);
                    lg.info("Recovered Blueprint: " + blueprint);

                    return Optional.of(blueprint);
                }

                lg.warn("No Blueprint found");
            } catch (final Exception e) {
                lg.error("Failed to extract blueprint", e);
            }

            return Optional.empty();
        }
    }

    /**
     * Each product's recovered files go under the assets path in "recovered" plus a subfolder
     * named by the product id, so products with different ids never share files.
     */
    private File peekRecoveryFile(final String filename) {
        final int id = _product.getId();

        return new File(DownloadedContentGump.peekAssetsPath() + "recovered" + File.separator + id, filename);
    }
}
