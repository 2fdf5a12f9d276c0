package com.calsatro.d20server.communications.messages;

import java.io.Serializable;

/**
 * Reply to requestDLCFileUpload: the product ID, the upload target, and whether content already
 * exists.
 */
public class DLCContentUploadKey implements Serializable {
	private int _id;
	private String _uploadURL;
	private boolean _existsCheckForOverwrite;
	
	public DLCContentUploadKey(int id, String uploadURL, boolean existsCheckForOverwrite) {
		this._id=id;
		this._uploadURL=uploadURL;
		this._existsCheckForOverwrite=existsCheckForOverwrite;
	}

	public final int getProductID( ) {
		return this._id;
	}

	/**
	 * Get the URL to which to upload the file.
	 * @return the url as a String. 
	 */
	public final String getUploadURL() {
		return this._uploadURL;
	}

	/**
	 * True when content already exists, so the caller can decide whether to overwrite.
	 */
	public final boolean contentExists_CheckForOverwrite() {
		return this._existsCheckForOverwrite;
	}
}
