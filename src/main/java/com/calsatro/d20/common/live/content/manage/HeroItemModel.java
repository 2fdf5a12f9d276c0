/*
 * Holds the four strings of a hero item and reads and writes them as XML children of one element.
 * Subclasses may change the element's name through peekElementName. The target URL is stored under
 * the tag "imageLink". Fields start as empty strings and are reset to them by clear. load
 * overwrites only the fields whose child elements are present and leaves the others as they were.
 */
package com.calsatro.d20.common.live.content.manage;

import com.evrenix.util.LoggingManager;
import com.sengent.common.control.exception.UserVisibleException;

import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class HeroItemModel {
	
	private static final String IMAGE_URL = "imageUrl";

	/**
	 * XML tag that holds the target URL, not an image address.
	 */
	private static final String IMAGE_LINK = "imageLink";

	private static final String TITLE = "title";

	private static final String SUMMARY = "summary";

	private static final Logger lg = LoggingManager.getLogger(HeroItemModel.class);

	/**
	 * Fields start as empty strings, not null, which isEmpty and save rely on.
	 */
	HeroItemModel() {
		clear();
	}
	
	public String getImageUrl() {
		return _imageUrl;
	}
	
	public void setImageUrl(String imageUrl) {
		_imageUrl = imageUrl;
	}
	
	public String getTargetUrl() {
		return _targetUrl;
	}
	
	public void setTargetURL(String targetUrl) {
		_targetUrl = targetUrl;
	}
	
	public String getTitle() {
		return _title;
	}
	
	public void setTitle(String title) {
		_title = title;
	}
	
	public String getSummary() {
		return _summary;
	}
	
	public void setSummary(String summary) {
		_summary = summary;
	}
	
	private String _imageUrl, _targetUrl, _title, _summary;
	
	void load(Node node) throws UserVisibleException {
		NodeList childNodes = node.getChildNodes();
		int numChildren = childNodes.getLength();
		for (int i = 0; i < numChildren; i++){
			Node child = childNodes.item(i);
			String name = child.getNodeName();
			lg.trace("Found: "+name);
			
			// Children with any other name, including whitespace text nodes, are skipped.
			if (IMAGE_URL.equals(name))
				_imageUrl = child.getTextContent();
			else if (IMAGE_LINK.equals(name))
				_targetUrl = child.getTextContent();
			else if (TITLE.equals(name))
				_title = child.getTextContent();
			else if (SUMMARY.equals(name))
				_summary = child.getTextContent();
		}
	}
	
	/**
	 * Subclasses override this to save under another tag; CategoryHeaderModel uses "header".
	 */
	protected String peekElementName() {
		return "heroItem";
	}
	
	Element save(Document dom) {
		Element elem = dom.createElement(peekElementName());
		elem.appendChild(MarketplaceModel.addTextNode(dom, IMAGE_URL, _imageUrl));
		elem.appendChild(MarketplaceModel.addTextNode(dom, IMAGE_LINK, _targetUrl));
		elem.appendChild(MarketplaceModel.addTextNode(dom, TITLE, _title));
		elem.appendChild(MarketplaceModel.addTextNode(dom, SUMMARY, _summary));
		return elem;
	}

	
	/**
	 * True when all four fields are blank after trimming; it needs non-null fields, which the
	 * constructor and clear provide.
	 */
	boolean isEmpty(){
		String[] ts = {
			_imageUrl, _targetUrl, _title, _summary
		};
		for (String txt : ts)
			if (!txt.trim().isEmpty())
				return false;
		return true;
	}
	
	void clear() {
		_summary = "";
		_title = "";
		_targetUrl = "";
		_imageUrl = "";
	}
}
