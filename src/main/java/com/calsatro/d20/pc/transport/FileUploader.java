/*
 * Sends a local file to the GM through the PC's stub, along with its MD5 digest, its bare file
 * name and a flag saying whether it is encrypted. Both methods read the whole file into a byte
 * array before sending. uploadFile routes the file to a named subsystem. uploadRESFile files it
 * under a resource image category and returns the short id the stub hands back.
 */
package com.calsatro.d20.pc.transport;

import com.calsatro.d20.pc.PC;
import com.calsatro.transport.exceptions.TransportException;
import com.sengent.common.FileLibrary;

import java.io.File;
import java.io.IOException;

public class FileUploader {
	private final PC _pc;
	
	public FileUploader(PC pc) {
		_pc = pc;
	}
	
	public void uploadFile(File file, String subsystem, boolean encrypted) throws IOException, TransportException {
		String md5 = FileLibrary.md5File(file);
		byte[] rawBytes = FileLibrary.getBytesFromSmallFile(file);
		String fileName = file.getName();
		// getName drops the directory part, so only the base name reaches the GM.
		_pc.accessStub().uploadFileToGM(subsystem, fileName, rawBytes, md5, encrypted);
	}

	public short uploadRESFile(File file, String category, boolean encrypted) throws IOException, TransportException {
		String md5 = FileLibrary.md5File(file);
		byte[] rawBytes = FileLibrary.getBytesFromSmallFile(file);
		String fileName = file.getName();
		return _pc.accessStub().uploadResImageReturnId(category, fileName, rawBytes, md5, encrypted);
	}
}
