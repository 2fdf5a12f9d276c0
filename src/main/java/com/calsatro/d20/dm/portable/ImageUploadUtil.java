/*
 * Picks an unused file name under the campaign's temp root folder, fills that file with image data
 * by writing an Image or copying an existing file, and uploads it to the GM. resolve() must run
 * first, because writeToFile, copy and sendCustomImagesToGM all use _file, which stays null until
 * then.
 */
package com.calsatro.d20.dm.portable;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.FileLibrary;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.ManuallySpecifiedImageBinder;
import com.calsatro.d20.common.util.D20ImageUtil;
import com.calsatro.d20.pc.PC;
import com.calsatro.d20.pc.transport.FileUploader;
import com.calsatro.transport.exceptions.TransportException;
import com.calsatro.util.CryptUtil;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.Image;
import java.io.File;
import java.io.IOException;

import javax.swing.JComponent;

public class ImageUploadUtil {

	private final String _category, _filename, _extension, _path;
	private final File tempFolder;
	/**
	 * Set only by resolve().
	 */
	private File _file;
	private AbstractApp svc;
	private String saveAs;

	public ImageUploadUtil(AbstractApp svc, String category, String filename, String path, String extension) {
		this.svc=svc;
		tempFolder=svc.accessCampaign().getTempRootFolder();

		_category = category;
		_filename = filename;
		_path = path;
		_extension = extension;
	}

	/**
	 * Tries the bare name first, then the name with a counter appended before the extension. For
	 * example, "orc" with ".png" tries orc.png, orc1.png, orc2.png and so on, up to orc4999.png,
	 * and returns the first one that does not exist.
	 */
	public static File findAvailableFile(String name, String extension, String path) throws UserVisibleException {
		int counter = 0;

		while (counter < 5000) {
			String safeName = FileLibrary.encodeIllegalCharacters(name);
			StringBuilder filename = new StringBuilder(safeName);
			if (counter != 0)
				filename.append(counter);
			counter++;
			filename.append(extension);

			File file = new File(path, filename.toString());
			try {
				// Called for each candidate before checking it. Any exception here ends the search
				// at once as a UserVisibleException.
				FileLibrary.ensurePathExists(file);
				if (file.exists())
					continue;
				return file;
			} catch (Exception e) {
				String msg = "Failed resolve file";
				throw new UserVisibleException(msg, e);
			}
		}
		// Reached only when all 5000 candidates already exist.
		throw new UserVisibleException("Clean out " + path + " and try again");
	}

	public void resolve() throws UserVisibleException {
		// _path is joined to the temp folder path by plain string concatenation, so it needs its
		// own leading separator.
		_file = findAvailableFile(_filename, _extension, tempFolder.getPath() + _path);
	}

	public void writeToFile(Image image, JComponent imageObs, D20ImageUtil.Format format) throws UserVisibleException {
		D20ImageUtil.writeToFile(_file, image, imageObs, format);
	}

	public void copy(File originalFile) throws UserVisibleException {
		try {
			FileLibrary.copyFile(originalFile, _file);
		} catch (IOException ioe) {
			String msg = "Failed to copy";
			LoggingManager.warn(ImageImportUtil.class, msg, ioe);
			// The IOException text is added so the user sees the cause.
			throw new UserVisibleException(msg + ": " + ioe.getMessage(), ioe);
		}
	}

	/**
	 * Uploads the resolved file to the GM.
	 *
	 * @return the value returned by the upload, or 0 if it failed
	 */
	public short sendCustomImagesToGM() {
		// Throws ClassCastException if svc is not a PC.
		FileUploader uploader = new FileUploader((PC)svc);

		try {
			return uploader.uploadRESFile(_file,_category, CryptUtil.isEncoded(_file));
		} catch (TransportException te) {
			String msg = "Failed to communicate with GM while uploading image";
			LoggingManager.warn(ManuallySpecifiedImageBinder.class, msg, te);
			D20LF.Dlg.showError(svc.accessFrame(), msg);
		} catch (IOException ioe) {
			String msg = "Failed to upload Creature";
			LoggingManager.warn(ManuallySpecifiedImageBinder.class, msg, ioe);
			D20LF.Dlg.showError(svc.accessFrame(), msg);
		}
		return 0;
	}
}
