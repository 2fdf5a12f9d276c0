/*
 * Gives product packaging a fresh temporary folder by delegating to
 * JudgeTempDir.createUniqueTempDir, declared to fail with UserVisibleException.
 */
package com.calsatro.d20.dm.product;

import com.calsatro.d20.dm.JudgeTempDir;
import com.sengent.common.control.exception.UserVisibleException;

import java.io.File;

/**
 * Helpers for packaging a product for upload.
 */
final class UploadProductLogic {

	private UploadProductLogic() {
	}

	/**
	 * A new, empty folder below the judge's temp folder; it is removed with the other temp folders.
	 * Must not be called on the event thread.
	 */
	static File createTempFolder() throws UserVisibleException {
		return JudgeTempDir.createUniqueTempDir();
	}
}
