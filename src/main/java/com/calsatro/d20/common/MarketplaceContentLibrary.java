/*
 * Static helpers only; the private constructor stops instances. The two file helpers keep the
 * parent directory and swap only the extension produced by snipExtension.
 */
package com.calsatro.d20.common;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.FileLibrary;

import java.awt.Component;
import java.io.File;

/**
 * Where the side files of a downloaded Marketplace product live: its thumbnail and its info sit
 * beside the encrypted content file and share its base name.
 */
public final class MarketplaceContentLibrary {

	private MarketplaceContentLibrary() {
	}

	/**
	 * For example "judge/dlc/42/product.enc" gives "judge/dlc/42/product.png".
	 */
	public static File defineThumbnailFile(File localEncryptedFile) {
		return new File(localEncryptedFile.getParentFile(), FileLibrary.snipExtension(localEncryptedFile.getName()) + ".png");
	}

	/**
	 * For example "judge/dlc/42/product.enc" gives "judge/dlc/42/product.xml".
	 */
	public static File defineInfoFile(File localEncryptedFile) {
		return new File(localEncryptedFile.getParentFile(), FileLibrary.snipExtension(localEncryptedFile.getName()) + ".xml");
	}

	/**
	 * Logs the error at severe level with its stack and then shows the user an error dialog
	 * anchored on the given component. Nothing here retries the import.
	 */
	public static void showOutOfMemoryOnImport(Component anchor, OutOfMemoryError oome) {
		LoggingManager.severe(MarketplaceContentLibrary.class, "Out of memory importing content", oome);
		D20LF.Dlg.showError(anchor, "There was not enough memory to import this Content. Close other programs,"
				+ " or start " + com.calsatro.d20.D20.PRODUCT_NAME + " with more memory, then try the import again.");
	}
}
