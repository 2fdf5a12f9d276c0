/*
 * Transition task that downloads one license from the server and writes it into the licenses
 * directory. It also makes sure the user's DLC key file exists, then disconnects and shows the
 * welcome panel. Any failure becomes a UserVisibleException, and the fallback panel is the user
 * home. The static helpers write the key file only when it is absent, either from a given catalog
 * service or inside a live transaction.
 */
package com.calsatro.d20.common.live;

import com.evrenix.common.util.HandleOptional;
import com.evrenix.util.LoggingManager;
import com.calsatro.common.FileLibrary;
import com.calsatro.d20.D20;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.d20server.communications.interfaces.CatalogServices;
import com.calsatro.d20server.communications.interfaces.UserHomeServices;
import com.calsatro.d20server.communications.messages.LicenseData;
import com.calsatro.d20server.communications.messages.LicenseDetails;
import com.sengent.common.control.exception.UserVisibleException;

import java.io.File;

import org.apache.logging.log4j.Logger;

public class LiveTask_DownloadLicense implements LivePanel_Transition.Task {

	private static final Logger lg = LoggingManager.getLogger(LiveTask_DownloadLicense.class);
	private final LicenseDetails _details;

	public LiveTask_DownloadLicense(LicenseDetails details) {
		this._details = details;
	}

	@Override
	public LivePanel_Abstract defineFallback(LiveFrameWRP wrp) {
		return wrp.panelUserHome();
	}

	@Override
	public void performTask(LiveFrameWRP wrp) throws UserVisibleException, LiveConnectionException {
		// Shows the product name in the blocking message while the download runs.
		wrp.accessBlockable().updateMessage("Downloading " + this._details.getProduct() + "...");

		final UserHomeServices userHomeServices = wrp.accessUserHomeServices();
		try {
			final LicenseData licenseData = userHomeServices.fetchLicense(this._details.getID());
			final String filename = licenseData.getFilename();
			final String contents = licenseData.getContents();

			final File dir = new File(D20LF.Pth.licenses());
			// The file name comes from the server, and the contents are encoded with the platform
			// default charset by getBytes().
			FileLibrary.writeDataToFile(contents.getBytes(), new File(dir, filename));

			final LiveConnectionProvider provider = wrp.accessLive();
			final String username = provider.accessUser();
			// Casts the server stub to CatalogServices, so the stub must implement that interface
			// or a ClassCastException is raised and wrapped below.
			final CatalogServices catalogServices = (CatalogServices) provider.accessTransport().accessServerStub();
			writeDLCKeyFile(username, catalogServices);

			// Disconnects only after both the license and the key file have been written.
			wrp.disconnect();
			wrp.assignPanel(wrp.panelWelcome());
		} catch (Exception e) {
			final String msg = "Unable to download license.";
			lg.warn(msg, e);
			throw new UserVisibleException(msg, e);
		}
	}

	/**
	 * When the key file already exists, the server is not asked for a key and the file is left
	 * unchanged.
	 */
	public static void writeDLCKeyFile(String username, CatalogServices catalogServices) throws Exception {
		final File dlcKeyFile = D20.getDLCKeyFile(username);
		if (!dlcKeyFile.isFile()) {
			final String key = catalogServices.getUsersDLCKey();
			lg.info("Writing key for " + username);
			FileLibrary.writeDataToFile(key.getBytes(), dlcKeyFile);
		} else {
			lg.info("Key file already present for " + username);
		}
	}

	public static void connectToWriteDLCKeyFile(final DM dm, String pw, BlockerView blocker) throws Exception {
		// The callback passed to transact can't throw the checked exception, so it stores it in
		// this holder; it is rethrown after transact returns if one was stored.
		final HandleOptional<Exception> eH = new HandleOptional<Exception>();

		dm.peekLive().transact(blocker, live -> {
			try {
				final String username = live.accessUser();
				final CatalogServices catalogServices = live.peekCatalog();
				writeDLCKeyFile(username, catalogServices);
			} catch (Exception e) {
				eH.pokeOpt(e);
			}
		});

		if (eH.isPresent())
			throw eH.peekOpt();
	}

	public int defineMinTime() {
		return 5000;
	}

}
