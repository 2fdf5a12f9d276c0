/*
 * Holds one marketplace product as strings, filled either from a ProductMetaData message or from a
 * product XML element. Every field defaults to an empty string, so any value the source does not
 * supply reads as empty rather than null.
 */
package com.calsatro.d20.common.live.content.manage;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20server.communications.messages.ProductMetaData;
import com.sengent.common.control.exception.UserVisibleException;

import org.apache.logging.log4j.Logger;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class MarketplaceProductModel {
	private static final Logger lg = LoggingManager.getLogger(MarketplaceProductModel.class);

	private String _id = "";
	private String _category = "";
	private String _version = "";
	private String _name = "";
	private String _price = "";
	private String _desc = "";
	private String _publisher = "";
	private String _thumbnail = "";
	private String _image = "";
	private String _path = "";
	
	/**
	 * Only the ProductMetaData load sets this, so a product loaded from XML stays live.
	 */
	private boolean _live = true;

	void load(ProductMetaData data) {

		// Numeric id and price are turned into decimal strings so both load paths give the same
		// string form used as map keys and in display.
		_id = Integer.toString(data.getId());
		_category = data.getCategory();
		_version = data.getVersion();
		_name = data.getName();
		_price = Integer.toString(data.getPrice());
		_desc = data.getDescriptionURL();
		_publisher = data.getPublisher();
		_thumbnail = data.getThumbnailURL();
		_image = data.getFullImageURL();
		_path = ""; // Not supplied
		_live = data.isPublished();
	}

	void load(Node node) throws UserVisibleException {
		NamedNodeMap attributes = node.getAttributes();
		// The id attribute is required; a missing one makes getNamedItem return null and the next
		// line fails.
		Node id = attributes.getNamedItem("id");
		_id = id.getNodeValue();

		NodeList childNodes = node.getChildNodes();
		int numChildren = childNodes.getLength();
		for (int i = 0; i < numChildren; i++) {
			Node child = childNodes.item(i);
			String name = child.getNodeName();
			lg.trace("Found: " + name);

			// Unrecognised child names, including whitespace text nodes, are ignored. If an
			// element repeats, the last one wins.
			if ("category".equals(name)) {
				_category = child.getTextContent();
			} else if ("version".equals(name)) {
				_version = child.getTextContent();
			} else if ("name".equals(name)) {
				_name = child.getTextContent();
			} else if ("price".equals(name)) {
				_price = child.getTextContent();
			} else if ("description".equals(name)) {
				_desc = child.getTextContent();
			} else if ("publisher".equals(name)) {
				_publisher = child.getTextContent();
			} else if ("thumbnail".equals(name)) {
				_thumbnail = child.getTextContent();
			} else if ("image".equals(name)) {
				_image = child.getTextContent();
			} else if ("path".equals(name)) {
				_path = child.getTextContent();
			}
		}
	}

	public String getId() {
		return _id;
	}

	public String getCategory() {
		return _category;
	}

	public String getVersion() {
		return _version;
	}

	public String getName() {
		return _name;
	}

	public String getPrice() {
		return _price;
	}

	public String getDesc() {
		return _desc;
	}

	public String getPublisher() {
		return _publisher;
	}

	public String getThumbnail() {
		return _thumbnail;
	}

	public String getImage() {
		return _image;
	}

	public String getPath() {
		return _path;
	}

	public boolean isLive() {
		return _live;
	}
}
