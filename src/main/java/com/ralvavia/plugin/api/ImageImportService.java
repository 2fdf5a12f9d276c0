/*
 * Host image store that import plugins copy images into and then tell to reload.
 */
package com.ralvavia.plugin.api;

import com.calsatro.res.RESCommon;

import java.io.File;

/**
 * The image store of the host app, into which imported creatures' images are copied.
 */
public interface ImageImportService {

	/**
	 * Access to the store's resource handling.
	 */
	RESCommon accessRES();

	/**
	 * The folder of the image store.
	 */
	File getRESLocation();

	/**
	 * Tells the app that images were added, so it reloads them.
	 */
	void recognizeResourceRefresh();
}
