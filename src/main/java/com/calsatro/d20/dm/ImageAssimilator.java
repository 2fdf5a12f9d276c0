/*
 * Brings an image file into a RES category and returns its short id. When asked, it first makes
 * the image square, writing a temporary PNG. It then looks for an existing entity in the category
 * with the same MD5 and reuses that entity's id if found. Otherwise it copies the file into the
 * category's folder under an available name and imports it. Every failure surfaces as a
 * UserVisibleException.
 */
package com.calsatro.d20.dm;

import com.evrenix.common.FileCommon;
import com.evrenix.common.ObjectCommon;
import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.util.D20ImageUtil;
import com.calsatro.d20.dm.portable.ImageImportUtil;
import com.calsatro.res.server.RESEntity;
import com.calsatro.res.server.RESServer;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Optional;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

import org.apache.logging.log4j.Logger;

final class ImageAssimilator {
	
	private final static Logger lg = LoggingManager.getLogger(ImageAssimilator.class);

	private final DM _dm;
	
	ImageAssimilator(DM dm) {
		_dm = dm;
	}

	/**
	 * Only file and category are null-checked; imageName and basePath go straight to the import
	 * step.
	 */
	Optional<Short> assimilateImage(String imageName, File file, String category, String basePath, boolean square) throws UserVisibleException {
		ObjectCommon.throwIfNull(file, "file");
		ObjectCommon.throwIfNull(category, "category");
		
		if( square ) {
			/*
			 * Ensure the image is a square. Replace the original image with a squared version if required.
			 */
			file = ensureSquareImage(file, _dm.accessMainView());
		}
		
		// The MD5 is taken from the file actually used, so a squared temp PNG matches only an
		// earlier identical squared import, not the original picture.
		Optional<Short> optExisting = findExisting(file, category);
		if(optExisting.isPresent()) {
			return optExisting;
		}
		
		short imageID = importImage(imageName, file, category, basePath);
		return Optional.of(imageID);
	}
	
	private static File ensureSquareImage(File file, JComponent anchor) throws UserVisibleException {
		
		BufferedImage img;
		try {
			img = ImageIO.read(file);
			// ImageIO.read returns null when no reader handles the format. Turning that into an
			// IOException gives unreadable and unsupported files the same message.
			if( img==null ) {
				throw new IOException("Unsupported image format: "+file);
			}
		} catch (IOException ioe) {
			throw new UserVisibleException("Failed to read image", ioe);
		}
		
		try {
			// A square image returns the caller's file untouched; only a non-square image produces
			// a new temp file.
			if( img.getWidth()==img.getHeight() ) {
				lg.debug("Image is square so using original file.");
				return file;
			}
			
			img = D20ImageUtil.makeSquare(img, anchor);
			// The temp file has a .png suffix, so importImage later copies it into RES as .png.
			file = File.createTempFile(ImageAssimilator.class.getSimpleName(), ".png");
			D20ImageUtil.writeToFile(file, img, anchor, D20ImageUtil.Format.PNG);
			lg.debug("Squared image written to: "+file);
			return file;
		} catch(IOException ioe) {
			throw new UserVisibleException("Failed to square image", ioe);
		}
	}

	private Optional<Short> findExisting(File file, String category) throws UserVisibleException {
		RESServer res = _dm.accessRES();
		try {
			String md5 = FileCommon.md5File(file);
			Collection<RESEntity> entities = res.getListing(category);
			lg.debug("Searching "+entities.size()+" existing entities for matching MD5: "+md5);
			// Linear scan of the category listing; the first matching MD5 wins.
			for(RESEntity entity: entities) {
				if( entity.getMD5().equals(md5) ) {
					lg.info("Found existing entity with matching MD5:"+entity);
					return Optional.of( entity.getID() );
				}
			}
			lg.debug("No matching MD5 found.");
			return Optional.empty();
		} catch (Exception e) {
			throw new UserVisibleException("Failed to search existing entities", e);
		}
	}
	
	private short importImage(String imageName, File file, String category, String basePath) throws UserVisibleException {
		// The extension comes from the source file, which after squaring is .png.
		String extension = '.'+FileCommon.getExtension(file);
		String fullPath = ImageImportUtil.peekBasePath(_dm, category)+basePath;
		File destFile = ImageImportUtil.findAvailableFile(imageName, extension, fullPath);
		try {
			FileCommon.copyFile(file, destFile);
			lg.debug("Image file copied into RES: "+destFile);
			// The copy comes first because the import is keyed by the destination file's name
			// relative to basePath.
			return ImageImportUtil.importCategoryImage(_dm, category, ImageImportUtil.peekFilenameKey(destFile, basePath));
		} catch (Exception e) {
			throw new UserVisibleException("Failed to import image file", e);
		}
	}

}
