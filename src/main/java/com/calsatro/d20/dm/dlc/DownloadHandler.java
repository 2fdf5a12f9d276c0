/*
 * Declares the callbacks a product download uses: starting a download, recognizing a purchase, and
 * being told when one is aborted or finished, each marked with a thread annotation.
 */
package com.calsatro.d20.dm.dlc;

import com.evrenix.jfx.thread.JFXThreadNever;
import com.evrenix.jfx.thread.JFXThreadSafe;
import com.calsatro.d20server.communications.messages.ProductMetaData;

public interface DownloadHandler {
	@JFXThreadNever
	void startDownload(ProductMetaData product);

	@JFXThreadNever
	void recognizePurchase(ProductMetaData product);

	@JFXThreadSafe
	void recognizeAbortedDownload(ProductMetaData product);

	@JFXThreadSafe
	void recognizeProductDownloaded(ProductMetaData product);
}
