/*
 * Assembles a product's description in a temporary folder: the blueprint's markdown becomes HTML,
 * each optional image is copied in and linked, and for each RES category with files a teaser
 * contact sheet and/or name list is added. create stores the blueprint, listener and stopper in
 * fields that the private helpers read, so it must run before peekDescFile or peekAdditionalFiles,
 * and dispose deletes the folder with every produced file. The stopper is checked per image, and
 * its stop signal is turned into UserCancelledException.
 */
package com.calsatro.d20.dm.product;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.FileLibrary;
import com.calsatro.common.control.event.ProgressListener;
import com.calsatro.common.util.Stoppable;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.D20ImageEffects;
import com.calsatro.d20.common.util.D20ImageUtil;
import com.calsatro.d20.dm.DM;
import com.calsatro.lf.HTMLBuilder;
import com.calsatro.res.ValidRESExtensionFilenameFilter;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.graphics.JAdvImageFactory;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.JFrame;

import org.apache.logging.log4j.Logger;

final class DescriptionPackage {
	private static final Logger lg = LoggingManager.getLogger(DescriptionPackage.class);

	static final String NAME = "desc.html";
	/**
	 * Prefix for copied optional files, numbered from zero, e.g. o0.png, o1.jpg.
	 */
	static final String OTHER = "o";


	private final DM _dm;
	private final ProductPublisherModel _model;

	private File _folder = null;
	private File _descFile = null;
	private final List<File> _additionalFiles = new ArrayList<>();

	private ProductBlueprintModel _blueprint;
	private boolean _local;
	private Stoppable _stopper;
	private ProgressListener _listener;


	DescriptionPackage(final ProductPublisherWRP wrp) {
		_dm = wrp.peekDM();
		_model = wrp.peekModel();
	}

	void create(final ProductBlueprintModel blueprint, final boolean local, final ProgressListener listener, final Stoppable stopper)
		throws UserVisibleException, UserCancelledException {
		_blueprint = blueprint;
		_local = local;
		_listener = listener;
		_stopper = stopper;

		_folder = UploadProductLogic.createTempFolder();
		_descFile = new File(_folder, NAME);

		// Now the HTML description
		final String markdown = blueprint.peekDescription();
		String html = ProductPublisherWRP.markdownToHTML(markdown);
		lg.debug("HTML:\n" + html);

		// Prep HTML by adding all images
		try {
			html = appendImages(html);
		} catch (final Stoppable.DeathSignaledException dse) {
			throw new UserCancelledException("Description creation canceled");
		}

		try {
			FileLibrary.writeDataToFile(html.getBytes(), _descFile);
		} catch (final IOException ioe) {
			throw new UserVisibleException("Failed to write Description file", ioe);
		}
	}

	File peekDescFile() {
		return _descFile;
	}

	List<File> peekAdditionalFiles() {
		return _additionalFiles;
	}

	/**
	 * Removes desc.html and every additional file with the folder, so callers must finish with
	 * those files first; does nothing if create never made a folder.
	 */
	void dispose() {
		if (null != _folder) {
			final boolean deleted = FileLibrary.deleteEntireTree(_folder);
			if (!deleted)
				lg.warn("Failed to delete temp folder: " + _folder.getAbsolutePath());
		}
	}

	// --

	private String appendImages(final String originalHTML) throws UserVisibleException {
		final List<String> optionalPaths = _blueprint.getOptionalPaths();
		// With no optional images and teasers off, the HTML is returned unchanged.
		if (optionalPaths.isEmpty() && !_blueprint.getTeaser().isEnabled())
			// No image work required
			return originalHTML;

		final StringBuilder html = new StringBuilder(originalHTML);
		appendOptionalImages(optionalPaths, html);

		if (_blueprint.getTeaser().isEnabled()) {
			appendTeasers(_blueprint, html);
		}

		final String newHTML = html.toString();
		lg.debug("New HTML:\n" + newHTML);
		return newHTML;
	}

	/**
	 * Keeps only the last extension: "map.png" with "o2" gives "o2.png", "a.tar.gz" gives "o2.gz",
	 * and "README" gives "o2".
	 */
	private static String preserveExtension(final String filename, final String newName) {
		final int at = filename.lastIndexOf('.');
		if (at == -1)
			return newName;

		return newName + filename.substring(at);
	}

	private void appendOptionalImages(final List<String> optionalPaths, final StringBuilder html) throws UserVisibleException {
		int i = 0;
		for (final String path : optionalPaths) {
			_stopper.throwIfDead();

			// Make sure the file exists
			final File sourceFile = new File(path);
			if (!sourceFile.isFile())
				throw new UserVisibleException("Failed to access optional file: " + sourceFile.getAbsolutePath());

			// Copy to project folder with an appropriate name
			final String filename = preserveExtension(sourceFile.getName(), OTHER + i);
			final File destFile = new File(_folder, filename);
			try {
				FileLibrary.copyFile(sourceFile, destFile);
			} catch (final IOException ioe) {
				throw new UserVisibleException("Failed to copy optional file: " + sourceFile.getAbsolutePath());
			}

			// Potentially downscale
			ProductPublisherWRP.constrainSize(destFile, _dm.accessFrame());

			// Update HTML content
			appendImage(destFile, html, null);

			// Keep track of additional file copied
			_additionalFiles.add(destFile);

			i++;
		}
	}

	/**
	 * A local preview needs a full file reference, while an uploaded description refers to images
	 * by bare name next to desc.html.
	 */
	private String processFilenameIfLocal(final File file) throws UserVisibleException {
		if (_local)
			return HTMLBuilder.pathToFile(file);
		return file.getName();
	}

	/**
	 * When a bounds map is given, an image map is emitted first with one rectangle per thumbnail,
	 * titled with the same 1-based number painted on the sheet. Coordinates are corners: bounds
	 * (110, 0, 100, 100) become "110,0,210,100". The map name comes from the file name, e.g.
	 * CTR.jpg gives tooltipmapCTR.
	 */
	private void appendImage(final File file, final StringBuilder html, final Map<String, Rectangle> images) throws UserVisibleException {
		// When present, there is a map as well
		final String mapName = "tooltipmap" + FileLibrary.snipExtension(file.getName());
		if (null != images) {
			html.append("<div>\n<map name=\"").append(mapName).append("\">");
			int i = 1;
			for (final Map.Entry<String, Rectangle> entry : images.entrySet()) {
				html.append("<area shape=\"rect\" coords=\"");
				final Rectangle b = entry.getValue();
				html
						.append(b.x).append(',')
						.append(b.y).append(',')
						.append(b.x + b.width).append(',')
						.append(b.y + b.height);
				html.append("\" title=\"").append(i).append(". ").append(entry.getKey()).append("\">");
				i++;
			}
			html.append("\n</map>\n</div>");
		}

		final String filename = processFilenameIfLocal(file);
		html.append("<p><img src=\"").append(filename);

		if (null != images)
			html.append("\" usemap=\"#").append(mapName);
		html.append("\">");
	}

	/**
	 * The call order here fixes the order of teaser sections in the HTML.
	 */
	private void appendTeasers(final ProductBlueprintModel blueprint, final StringBuilder html) throws UserVisibleException {
		appendTeaser(blueprint.getFlrPaths(), "FLR", _stopper, html);
		appendTeaser(blueprint.getLightsPaths(), "LIGHTS", _stopper, html);
		appendTeaser(blueprint.getMarkersPaths(), "MARKERS", _stopper, html);
		appendTeaser(blueprint.getStatusPaths(), "STATUS", _stopper, html);
		appendTeaser(blueprint.getCtrPaths(), "CTR", _stopper, html);
		appendTeaser(blueprint.getItemPaths(), "ITEM", _stopper, html);
	}

	private void appendTeaser(final List<String> paths, final String category, final Stoppable stopper, final StringBuilder html) throws UserVisibleException {
		if (paths.isEmpty())
			return;

		final FilenameFilter filter = new ValidRESExtensionFilenameFilter();
		final int numPaths = paths.size();

		// Blueprint paths are relative to this category folder under the campaign's RES directory.
		final File resDir = new File(_dm.accessCampaignConcrete().getRES(), category);

		// One sheet per category, named after it with the JPG extension, so categories never
		// overwrite each other.
		final String filename = String.format("%s%s", category, D20ImageUtil.Format.JPG.asExtensionWithDot());
		final File destFile = new File(_folder, filename);

		// Collect the files of every path before building a single teaser
		final List<File> allFiles = new LinkedList<>();
		for (int i = 0; i < numPaths; i++) {
			final String path = paths.get(i);

			final File dir = new File(resDir, path);
			final List<File> files = FileLibrary.getDirectoryContent(dir, true, filter);
			allFiles.addAll(files);
		}

		if (!allFiles.isEmpty())
			createTeaser(allFiles, destFile, "all", stopper, html);
		else
			lg.warn("No images found in");
	}

	private void createTeaser(final List<File> files, final File target, final String path, final Stoppable stopper, final StringBuilder html) throws UserVisibleException {
		lg.info("Creating " + target.getAbsolutePath() + " with " + files.size() + " images.");

		final ProductTeaserModel options = _blueprint.getTeaser();
		final boolean createImage = options.isShowImage();
		final boolean createList = options.isShowList();

		final int thumbPerRow = options.getPerRow();
		final int thumbDim = options.getDim();
		final int gap = options.getGap();
		final Color bg = options.getBg();
		final Color textBG = new Color(0, 0, 0, 150);

		final boolean showNumber = options.isShowNumber();

		final int numFiles = files.size();
		// Rounds up: 23 files at 5 per row give 4 full rows, 20 < 23, so 5 rows.
		int numRows = numFiles / thumbPerRow;
		if (numRows * thumbPerRow < numFiles)
			numRows++;

		// Gaps sit only between cells: 5 per row at size 100 with gap 10 gives 5*100 + 4*10 = 540.
		final int imageW = thumbPerRow * thumbDim + (thumbPerRow - 1) * gap;
		final int imageH = numRows * thumbDim + (numRows - 1) * gap;
		final BufferedImage bImg;
		if (createImage) {
			try {
				bImg = JAdvImageFactory.newFilled(imageW, imageH, bg);
			} catch (final OutOfMemoryError oome) {
				throw new D20LF.OOM("Content Image", oome);
			}
		} else
			bImg = null;

		final Map<String, Rectangle> images = new LinkedHashMap<>();

		// Null when no image is drawn; every use below is under createImage.
		final Graphics2D g2 = createImage ? (Graphics2D) bImg.getGraphics() : null;

		int row = 0;
		int column = 0;

		final JFrame observer = _dm.accessFrame();
		for (int i = 0; i < numFiles; i++) {
			stopper.throwIfDead();

			final int imageNum = i + 1;
			_listener.updateMessage("Processing " + path + " images (" + imageNum + '/' + numFiles + ")...");

			final int atX = column * (thumbDim + gap);
			final int atY = row * (thumbDim + gap);
			final Rectangle bounds = new Rectangle(atX, atY, thumbDim, thumbDim);

			final File file = files.get(i);
			final String imageName = FileLibrary.snipExtension(file.getName());

			if (createImage) {
				// Paint to the image
				final BufferedImage image = D20ImageUtil.loadImage(file);
				D20ImageEffects.drawBestFit(g2, image, bounds, observer);
			}

			// Keep image for list
			images.put(imageName, bounds);

			// Move to next image
			column++;
			if (column >= thumbPerRow) {
				column = 0;
				row++;
			}
		}

		if (createImage) {
			if (options.isShowWatermark())
				paintWatermark(g2, imageW, imageH, options.getWatermarkOpacity());

			// Numbers are drawn after the watermark so they stay on top; every badge is sized for
			// the largest number so all match.
			if (showNumber) {
				final Font f = D20LF.F.common(12.0F);
				final Dimension textDim = D20ImageUtil.getTextDim(g2, " " + Integer.toString(numFiles) + " ", f);
				row = 0;
				column = 0;
				for (int i = 0; i < numFiles; i++) {
					final int imageNum = i + 1;

					final int atX = column * (thumbDim + gap);
					final int atY = row * (thumbDim + gap);
					final Rectangle bounds = new Rectangle(atX, atY, thumbDim, thumbDim);
					g2.setPaint(textBG);
					int atXT = bounds.x + 2;
					int atYT = bounds.y + 2;
					g2.fillRoundRect(atXT, atYT, textDim.width, textDim.height, 3, 3);
					JAdvImageFactory.paintLabel(g2, atXT + textDim.width / 2 + 1, atYT + textDim.height / 2, " " + Integer.toString(imageNum) + " ", f, Color.WHITE);
					column++;
					if (column >= thumbPerRow) {
						column = 0;
						row++;
					}
				}
			}

			_listener.updateMessage("Writing image file...");
			D20ImageUtil.writeToFile(target, bImg, _dm.accessFrame(), D20ImageUtil.Format.JPG);
			// Links the sheet with its tooltip map and tracks it for upload only when it was
			// actually written.
			appendImage(target, html, images);

			_additionalFiles.add(target);
		}

		if (createList) {
			writeHTMLSnippet(target, images, html);
		}

	}

	/**
	 * Draws on a copy of the graphics so the alpha composite does not carry over to the number
	 * badges. The watermark is tiled from the top left across the sheet, using the publisher's own
	 * file when set and the bundled image otherwise.
	 */
	private void paintWatermark(Graphics2D g2, final int imageW, final int imageH, final float opacity) throws UserVisibleException {
		g2 = (Graphics2D) g2.create();
		try {
			final String watermarkPath = _model.hasWatermark() ? _model.getWatermarkPath() : "res/img/d20ProWatermark.png";
			final File file = new File(watermarkPath);
			if (!file.isFile())
				throw new UserVisibleException("The watermark file is missing: " + file.getAbsolutePath());
			final BufferedImage watermark = D20ImageUtil.loadImage(file);

			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
			final JFrame observer = _dm.accessFrame();
			for (int y = 0; y <= imageH; y += watermark.getHeight()) {
				for (int x = 0; x < imageW; x += watermark.getWidth()) {
					g2.drawImage(watermark, x, y, observer);
				}
			}
		} catch (final UserVisibleException uve) {
			throw new UserVisibleException("Failed to paint watermark", uve);
		}
		g2.dispose();
	}

	/**
	 * Names follow the map's insertion order, so list items line up with the numbers on the sheet.
	 */
	private void writeHTMLSnippet(final File target, final Map<String, Rectangle> images, final StringBuilder html) {
		html.append("<ol>\n");

		for (final String filename : images.keySet()) {
			html
					.append("  <li>")
					.append(filename);
		}
		html.append("</ol>\n");
	}

}
