/*
 * Creates and writes the Marketplace XML files. generateDocument makes an empty DOM, and
 * writeDocument writes one to a file; the category generator uses both as well. generateConfigFile
 * builds the config file's root from the model's hero item, featured product IDs and banners, in
 * that order. Every failure comes out as a UserVisibleException.
 */
package com.calsatro.d20.common.live.content.manage;

import com.sengent.common.control.exception.UserVisibleException;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes the Marketplace's XML files: the config (hero item, featured products and banners, read
 * back by MarketplaceModel.loadConfig) and the shared document helpers.
 */
final class MarketplaceConfigFileGenerator {
	private MarketplaceConfigFileGenerator() {
	}

	static Document generateDocument() throws UserVisibleException {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		} catch (Exception e) {
			throw new UserVisibleException("Failed to create an XML document", e);
		}
	}

	/**
	 * UTF-8, indented.
	 */
	static void writeDocument(Document dom, File file) throws UserVisibleException {
		try {
			final Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			// This Xalan output property sets the indent width to two spaces; INDENT alone does
			// not fix a width.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			// StreamResult on the file writes over any existing content.
			transformer.transform(new DOMSource(dom), new StreamResult(file));
		} catch (Exception e) {
			throw new UserVisibleException("Failed to write " + file.getName(), e);
		}
	}

	/**
	 * marketplaceConfig with heroItem, featured/productRef and banners/banner.
	 */
	static void generateConfigFile(File file, MarketplaceModel model) throws UserVisibleException {
		final Document dom = generateDocument();
		final Element root = dom.createElement("marketplaceConfig");

		// A model whose getHeroItem returns null fails here with NullPointerException, before
		// anything is written.
		root.appendChild(model.getHeroItem().save(dom));

		final Element featured = dom.createElement("featured");
		// Featured IDs keep the model's order, and an empty list still writes an empty featured
		// element.
		for (Integer id : model.getFeatured())
			featured.appendChild(MarketplaceModel.addProductRef(dom, id));
		root.appendChild(featured);

		final Element banners = dom.createElement("banners");
		for (BannerModel banner : model.getBanners())
			banners.appendChild(banner.save(dom));
		root.appendChild(banners);

		// The file is written only after the whole tree is built, so a failure while building
		// leaves any existing file untouched.
		dom.appendChild(root);
		writeDocument(dom, file);
	}
}
