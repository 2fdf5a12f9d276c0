/*
 * Hosts the creator's product cards in a resizable, non-modal card window that opens on
 * AllProductsCard. It owns what those cards share: the DM, the model loaded from
 * productPublisher.xml in the DM's fixed preference folder, saving that model, and running server
 * work through the DM's live link. Its static helpers turn Markdown descriptions into HTML and
 * shrink description images that are too wide.
 */
package com.calsatro.d20.dm.product;

import com.calsatro.common.FileLibrary;
import com.calsatro.d20.common.live.LiveFrameWRP;
import com.calsatro.d20.common.util.D20ImageUtil;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.dlc.GMLive;
import com.calsatro.d20.laf.card.AbstractCard;
import com.calsatro.d20.laf.card.CardWRP;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.Consumer;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

/**
 * The creator tools of the game-master app: the company's products, each defined by a blueprint
 * of campaign content, described, packed and published to the Marketplace.
 */
public final class ProductPublisherWRP extends CardWRP {

	/**
	 * Images in a description are at most this wide, the width of the Marketplace's page.
	 */
	static final int MAX_IMAGE_WIDTH = 940;

	private final DM _dm;
	private final ProductPublisherModel _model;

	public ProductPublisherWRP(DM dm) {
		_dm = dm;
		// The model is read once here; later edits stay in memory until saveModel writes them.
		_model = ProductPublisherModel.load(modelFile());

		setPreferredSize(new Dimension(900, 650));
		setModal(false);
		setResizable(true);
	}

	private File modelFile() {
		return new File(_dm.getFixedPrefFolder(), "productPublisher.xml");
	}

	@Override
	public String getTitle() {
		return LiveFrameWRP.decorateTitle("Product Publisher");
	}

	@Override
	protected AbstractCard<? extends CardWRP> defineInitialCard() {
		return new AllProductsCard();
	}

	DM peekDM() {
		return _dm;
	}

	ProductPublisherModel peekModel() {
		return _model;
	}

	void saveModel() throws UserVisibleException {
		try {
			// Creates the missing folders first, so saving works even when the preference folder
			// path does not exist yet.
			FileLibrary.ensurePathExists(modelFile());
			_model.save(modelFile());
		} catch (Exception e) {
			throw new UserVisibleException("Failed to save the products", e);
		}
	}

	/**
	 * Runs the logic with the game-master app's signed-in link to the server.
	 */
	void transact(Consumer<GMLive> logic) {
		_dm.peekLive().transact(peekBlocker(), logic);
	}

	/**
	 * A description written in Markdown as the HTML page the Marketplace shows.
	 */
	static String markdownToHTML(String markdown) throws UserVisibleException {
		try {
			// A null description is parsed as empty text.
			return HtmlRenderer.builder().build().render(Parser.builder().build().parse(null == markdown ? "" : markdown));
		} catch (RuntimeException re) {
			throw new UserVisibleException("Failed to convert the Description to HTML", re);
		}
	}

	/**
	 * Scales the image file down in place when it is wider than MAX_IMAGE_WIDTH.
	 */
	static void constrainSize(File imageFile, java.awt.Component observer) throws UserVisibleException {
		final BufferedImage image = D20ImageUtil.loadImage(imageFile);
		if (image.getWidth() <= MAX_IMAGE_WIDTH)
			return;

		// Keeps the aspect ratio: a 1880 by 1000 image scales by 940/1880 = 0.5 to 940 by 500.
		final int h = (int) Math.round(image.getHeight() * (MAX_IMAGE_WIDTH / (double) image.getWidth()));
		final Image scaled = image.getScaledInstance(MAX_IMAGE_WIDTH, h, Image.SCALE_SMOOTH);
		final String extension = String.valueOf(FileLibrary.getExtension(imageFile)).toLowerCase();
		// Only a jpg or jpeg extension keeps JPG; any other extension, or none, gets PNG data
		// written under the same file name.
		final D20ImageUtil.Format format = ("jpg".equals(extension) || "jpeg".equals(extension)) ? D20ImageUtil.Format.JPG : D20ImageUtil.Format.PNG;
		D20ImageUtil.writeToFile(imageFile, scaled, observer, format);
	}
}
