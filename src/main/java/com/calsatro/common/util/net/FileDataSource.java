/*
 * Presents a file on disk as a read-only javax.activation DataSource with a caller-chosen name and
 * content type; Emailer turns each such source into an attachment named by getName.
 */
package com.calsatro.common.util.net;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

public class FileDataSource implements DataSource {
	private String
		_name,
		_contentType;
	private File _file;

	public FileDataSource(String name, String contentType, File file) {
		_name = name;
		_contentType = contentType;
		_file = file;
	}

	@Override
	public String getName() {
		return _name;
	}

	@Override
	public String getContentType() {
		return _contentType;
	}

	@Override
	public InputStream getInputStream() throws IOException {
		// Checked on every call, so a missing path or a directory gives FileNotFoundException with
		// the absolute path. Each call opens a new buffered stream that the caller must close.
		if( !_file.isFile() )
			throw new FileNotFoundException("File source not found: "+_file.getAbsolutePath());
		return new BufferedInputStream(new FileInputStream(_file));
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		throw new UnsupportedOperationException("Simple FileDataSource does not support writing");
	}

}
