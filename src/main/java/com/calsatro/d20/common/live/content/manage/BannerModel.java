/*
 * Holds a banner's image URL and target URL. It reads them from the child elements of a DOM node
 * and writes them back as a "banner" element built with MarketplaceModel.addTextNode.
 */
package com.calsatro.d20.common.live.content.manage;

import com.sengent.common.control.exception.UserVisibleException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class BannerModel {
	private static final String TARGET_URL = "targetUrl";
	private static final String IMAGE_URL = "imageUrl";
	
	private String _imageUrl;
	private String _targetUrl;
	
	/**
	 * Both URLs start as empty strings.
	 */
	BannerModel() {
		this("", "");
	}
	
	BannerModel(String imageUrl, String targetUrl) {
		_imageUrl = imageUrl;
		_targetUrl = targetUrl;
	}

	public String getImageUrl() {
		return _imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this._imageUrl = imageUrl;
	}
	public String getTargetUrl() {
		return _targetUrl;
	}
	public void setTargetUrl(String targetUrl) {
		this._targetUrl = targetUrl;
	}

	void load(Node node) throws UserVisibleException {
		NodeList childNodes = node.getChildNodes();
		int numChildren = childNodes.getLength();
		// Only direct children are scanned and unknown names are ignored. A missing child leaves
		// its field unchanged, and if a name appears twice the last one wins.
		for(int i=0;i<numChildren;i++) {
			Node child = childNodes.item(i);
			String name = child.getNodeName();
			if(IMAGE_URL.equals(name))
				_imageUrl = child.getTextContent();
			else if(TARGET_URL.equals(name))
				_targetUrl = child.getTextContent();
		}
		
	}

	Element save(Document dom) {
		// The element is created from the document but not attached to it; the caller must append
		// it. The image URL is written first, then the target URL.
		Element carouselElem = dom.createElement("banner");

		carouselElem.appendChild(MarketplaceModel.addTextNode(dom, IMAGE_URL, _imageUrl));
		carouselElem.appendChild(MarketplaceModel.addTextNode(dom, TARGET_URL, _targetUrl));

		return carouselElem;
	}

	@Override
	public String toString() {
		// With image URL "a.png" and target "b", the result is "imageUrl: a.png; targetUrl: b".
		return IMAGE_URL+": "+_imageUrl+"; "+TARGET_URL+": "+_targetUrl;
	}
}
