/*
 * Holds the marketplace data read from XML files: products keyed by id, categories,
 * tag-to-product-id sets, the hero item, featured ids, banners and category headers. Each load
 * method parses one file and wraps any failure in a UserVisibleException. loadProducts must run
 * before loadConfig, because a featured entry is kept only if its id is already in the product
 * map. Tags can be changed in memory through pokeTags and removeTag. generateTagsFile then writes
 * them back in the tags/tag/product layout that loadTags reads.
 */
package com.calsatro.d20.common.live.content.manage;

import com.ralvavia.plugin.api.XMLToDocumentHelper;
import com.evrenix.util.LoggingManager;
import com.calsatro.common.ObjectLibrary;
import com.calsatro.d20.D20;
import com.sengent.common.control.exception.UserVisibleException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class MarketplaceModel {
	private static final Logger lg = LoggingManager.getLogger(MarketplaceModel.class);

	/**
	 * Insertion order follows document order, and getRecent relies on that order. A duplicate id
	 * replaces the stored product but keeps the position of the first entry.
	 */
	private final Map<String, MarketplaceProductModel> _products = new LinkedHashMap<>();

	private final List<CategoryTree> _categories = new ArrayList<CategoryTree>();
	private final Map<String, Set<String>> _tags = new HashMap<String, Set<String>>();

	/**
	 * Starts as an empty model so getHeroItem never returns null, even before loadConfig or when
	 * the config has no heroItem.
	 */
	private HeroItemModel _heroItem = new HeroItemModel();
	private final List<Integer> _featured = new ArrayList<>();
	private final Map<String, CategoryHeaderModel> _categoryHeaders = new HashMap<>();

	private final List<BannerModel> _banners = new ArrayList<>();

	void loadProducts(final File productDataFile) throws UserVisibleException {
		try {
			Document xmlDocument = XMLToDocumentHelper.loadDocument(productDataFile);
			NodeList productsNodeList = XMLToDocumentHelper.xpath(xmlDocument, "/marketplace/product");
			int numProducts = productsNodeList.getLength();
			for (int i = 0; i < numProducts; i++) {
				Node productNode = productsNodeList.item(i);
				MarketplaceProductModel product = new MarketplaceProductModel();
				product.load(productNode);

				// Products are added to the existing map without clearing it, so loading a second
				// file merges into the first.
				_products.put(product.getId(), product);
			}
		} catch (Exception e) {
			throw new UserVisibleException("Failed to process Marketplace data", e);
		}
	}

	void loadCategories(File productDataFile, File categoriesOutputFile) throws UserVisibleException {
		List<CategoryTree> data = MarketplaceCategoryFileGenerator.processProductData(productDataFile, categoriesOutputFile);
		lg.debug(MarketplaceCategoryFileGenerator.formatStructure(data));
		// Appends rather than replaces, so calling this twice duplicates the category trees.
		_categories.addAll(data);
	}

	/**
	 * A null file is an error here, unlike headers and tags. The hero item is replaced, while
	 * featured ids and banners are appended, so repeated calls accumulate those lists.
	 */
	void loadConfig(final File file) throws UserVisibleException {
		if (null == file)
			throw new UserVisibleException("Config file not found on FTP");

		try {
			Document xmlDocument = XMLToDocumentHelper.loadDocument(file);
			_heroItem = loadHomeShowcase(xmlDocument);
			_featured.addAll(loadFeatured(xmlDocument));
			_banners.addAll(loadBanners(xmlDocument));
		} catch (Exception e) {
			throw new UserVisibleException("Failed to process Config data", e);
		}
	}

	/**
	 * A missing file is only logged and leaves the headers empty. A repeated header name
	 * overwrites the earlier one.
	 */
	void loadCategoryHeaders(final File file) throws UserVisibleException {
		if (null == file) {
			lg.warn("No category header file");
			return;
		}

		try {
			Document xmlDocument = XMLToDocumentHelper.loadDocument(file);

			NodeList headerList = XMLToDocumentHelper.xpath(xmlDocument, "/categoryHeaders/header");
			int num = headerList.getLength();

			for (int i = 0; i < num; i++) {
				Node node = headerList.item(i);
				CategoryHeaderModel model = new CategoryHeaderModel();
				model.load(node);
				_categoryHeaders.put(model.getName(), model);
			}
		} catch (Exception e) {
			throw new UserVisibleException("Failed to process category header data", e);
		}
	}

	void loadTags(File file) throws UserVisibleException {
		// Cleared before the null check so that a missing file leaves no stale tags.
		_tags.clear();

		if (null == file) {
			lg.warn("No tags file");
			return;
		}

		try {
			Document xmlDocument = XMLToDocumentHelper.loadDocument(file);
			NodeList tagsNodeList = XMLToDocumentHelper.xpath(xmlDocument, "/tags/tag");
			int num = tagsNodeList.getLength();
			for (int i = 0; i < num; i++) {
				Node node = tagsNodeList.item(i);
				NamedNodeMap attributes = node.getAttributes();
				Node tagNode = attributes.getNamedItem("name");
				if (null != tagNode) {
					String tagName = tagNode.getNodeValue();

					// Children include whitespace text nodes, whose attributes are null and are
					// skipped below. Any element with an id attribute counts as a product,
					// whatever its element name.
					NodeList productsNodeList = node.getChildNodes();
					Set<String> products = new HashSet<String>();

					int numProd = productsNodeList.getLength();
					for (int j = 0; j < numProd; j++) {
						Node prodNode = productsNodeList.item(j);
						NamedNodeMap attributes2 = prodNode.getAttributes();
						if (null != attributes2) {
							Node idNode = attributes2.getNamedItem("id");
							if (null != idNode) {
								String productId = idNode.getNodeValue();
								products.add(productId);
							} else
								lg.error("Product missing id for tag: " + tagName);
						}
					}

					lg.debug("Tag: " + tagName + " has products: " + ObjectLibrary.formatCollection(products, ", "));
					// A repeated tag name replaces the earlier set instead of merging with it.
					_tags.put(tagName, products);
				} else {
					lg.error("Tag is missing name");
				}
			}
		} catch (Exception e) {
			throw new UserVisibleException("Failed to process tags data", e);
		}
	}

	private HeroItemModel loadHomeShowcase(Document xmlDocument) throws UserVisibleException {
		NodeList	homeShowcaseNodeList = XMLToDocumentHelper.xpath(xmlDocument, "/marketplaceConfig/heroItem");

		HeroItemModel model = new HeroItemModel();
		// Only the first heroItem element is used; the others are ignored.
		if (homeShowcaseNodeList.getLength() == 0)
			lg.warn("home showcase not present");
		else
			model.load(homeShowcaseNodeList.item(0));

		return model;
	}

	private List<Integer> loadFeatured(Document xmlDocument) throws UserVisibleException {
		NodeList featuredList = XMLToDocumentHelper.xpath(xmlDocument, "/marketplaceConfig/featured/productRef");

		int numFeatured = featuredList.getLength();
		List<Integer> featured = new ArrayList<>(numFeatured);

		for (int i = 0; i < numFeatured; i++) {
			Node node = featuredList.item(i);
			NamedNodeMap attributes = node.getAttributes();
			Node idNode = attributes.getNamedItem("id");
			String idValue = idNode.getNodeValue();

			// A reference to an id absent from _products is dropped with a warning. A present id
			// that is not an integer is logged and skipped, so featured holds only ids that parse.
			if (_products.containsKey(idValue)) {
				try {
					Integer id = Integer.valueOf(idValue);
					featured.add(id);
				} catch (Exception e) {
					lg.error("Failed to parse id: " + idValue, e);
				}
			} else {
				lg.warn("Product no longer present: " + idValue);
			}
		}

		lg.debug("Found featured items: " + ObjectLibrary.formatList(featured, ", "));

		return featured;
	}

	private List<BannerModel> loadBanners(Document xmlDocument) throws UserVisibleException {
		NodeList featuredList = XMLToDocumentHelper.xpath(xmlDocument, "/marketplaceConfig/banners/banner");

		int numFeatured = featuredList.getLength();
		List<BannerModel> featured = new ArrayList<>(numFeatured);

		for (int i = 0; i < numFeatured; i++) {
			Node node = featuredList.item(i);
			BannerModel model = new BannerModel();
			model.load(node);

			featured.add(model);
		}

		lg.debug("Found banners: " + ObjectLibrary.formatList(featured, ", "));

		return featured;
	}

	// Static conveniences
	static Element addTextNode(final Document dom, String elemName, String text) {
		Element elem = dom.createElement(elemName);
		elem.appendChild(dom.createTextNode(text));
		return elem;
	}

	// Static conveniences
	static Element addProductRef(Document dom, int id) {
		Element elem = dom.createElement("productRef");
		elem.setAttribute("id", Integer.toString(id));
		return elem;
	}


	HeroItemModel getHeroItem() {
		return _heroItem;
	}

	List<Integer> getFeatured() {
		return _featured;
	}

	List<CategoryTree> getCategories() {
		return _categories;
	}

	/**
	 * Returns the live key view, so later tag edits show through it.
	 */
	Set<String> peekTags() {
		return _tags.keySet();
	}

	/**
	 * Scans every tag's product set, so the cost grows with the total number of tagged products.
	 * Result order follows the hash map's iteration order.
	 */
	List<String> peekTags(final String id) {
		List<String> tags = new LinkedList<String>();
		for (String tag : _tags.keySet()) {
			Set<String> products = _tags.get(tag);
			if (null != products)
				for (String product : products) {
					if (id.equals(product)) {
						tags.add(tag);
						break;
					}
				}
		}
		return tags;
	}

	/**
	 * Creates a tag's set on first use. Returns true if at least one tag newly gained the product;
	 * an empty list or all-existing links gives false.
	 */
	boolean pokeTags(final String productId, final List<String> tags) {
		boolean poked = false;
		for (String tag : tags) {
			Set<String> products = _tags.get(tag);
			if (null == products) {
				products = new HashSet<>();
				_tags.put(tag, products);
			}
			poked |= products.add(productId);
		}
		return poked;
	}

	void removeTag(String productId, String tag) {
		Set<String> products = _tags.get(tag);
		if (null != products) {
			products.remove(productId);
			// Drops a tag once its last product is removed, so generateTagsFile writes no empty
			// tag for it.
			if (products.isEmpty()) {
				_tags.remove(tag);
			}
		}
	}

	void generateTagsFile(final File file) throws UserVisibleException {
		Document dom = MarketplaceConfigFileGenerator.generateDocument();
		Element rootEle = dom.createElement("tags");
		for (Map.Entry<String, Set<String>> entry : _tags.entrySet()) {
			String tag = entry.getKey();

			Element elem = dom.createElement("tag");
			elem.setAttribute("name", tag);

			// Tag and product order in the file follows hash iteration, not the order in which
			// they were added.
			List<String> products = new ArrayList<>(entry.getValue());
			for (String product : products) {
				Element productElem = dom.createElement("product");
				productElem.setAttribute("id", product);
				elem.appendChild(productElem);
			}
			rootEle.appendChild(elem);
		}
		dom.appendChild(rootEle);
		MarketplaceConfigFileGenerator.writeDocument(dom, file);
	}

	Map<String, CategoryHeaderModel> getCategoryHeaders() {
		return _categoryHeaders;
	}

	List<BannerModel> getBanners() {
		return _banners;
	}

	/**
	 * Takes the last max ids in insertion order and returns them as integers in descending order.
	 * For example, with 5 products and max 3, start is 2, so ids at positions 2 to 4 are parsed
	 * and then sorted high to low. Ids must be numeric strings, and max must not be negative.
	 */
	List<Integer> getRecent(final int max) {
		List<Integer> recent = new ArrayList<Integer>(max);
		List<String> ids = new ArrayList<>(_products.keySet());
		int num = ids.size();
		int start = num - max;
		if (start < 0) start = 0;
		for (int i = start; i < num; i++) {
			recent.add(Integer.valueOf(ids.get(i)));
		}
		Collections.sort(recent);
		Collections.reverse(recent);
		return recent;
	}

	Map<String, MarketplaceProductModel> getProducts() {
		return _products;
	}

	/**
	 * Loads local product, config and header files in the order loadConfig needs, then writes the
	 * resulting config to testConfig.xml.
	 */
	public static void main(String[] args) {
		D20.initLog4J();

		try {
			MarketplaceModel model = new MarketplaceModel();
			model.loadProducts(new File("C:/dev/classic-marketplace/Data/MarketplaceDataProduction.xml"));
			model.loadConfig(new File("C:/dev/classic-marketplace/Data/MarketplaceConfig.xml"));
			model.loadCategoryHeaders(new File("C:/dev/classic-marketplace/Data/MarketplaceCategoryHeaders.xml"));
			MarketplaceConfigFileGenerator.generateConfigFile(new File("testConfig.xml"), model);
		} catch (UserVisibleException uve) {
			lg.fatal(uve);
		}
	}
}
