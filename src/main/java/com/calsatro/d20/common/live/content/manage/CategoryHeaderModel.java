/*
 * A hero item that also carries the name of its category. It is stored in a "header" element with
 * a "name" child next to the inherited fields. generateCategoryHeadersFile writes every header in
 * the marketplace model to one file under a "categoryHeaders" root, ordered by map key.
 */
package com.calsatro.d20.common.live.content.manage;

import com.sengent.common.control.exception.UserVisibleException;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class CategoryHeaderModel extends HeroItemModel{

	private static final String NAME = "name";
	
	CategoryHeaderModel() {
		// Empty default so that save writes an empty name rather than null.
		_name = "";
	}
	
	public String getName() {
		return _name;
	}
	
	public void setName(String name) {
		_name = name;
	}
	
	private String _name;
	
	@Override
	protected String peekElementName() {
		return "header";
	}
	
	@Override
	void load(Node node) throws UserVisibleException {
		// Inherited fields load first. The loop then picks out only the name child; if there are
		// several, the last one wins.
		super.load(node);
		
		NodeList childNodes = node.getChildNodes();
		int numChildren = childNodes.getLength();
		for (int i = 0; i < numChildren; i++){
			Node child = childNodes.item(i);
			String name = child.getNodeName();
			if (NAME.equals(name))
				_name = child.getTextContent();
		}
	}
	
	@Override
	Element save(Document dom) {
		Element elem = super.save(dom);
		elem.appendChild(MarketplaceModel.addTextNode(dom, NAME, _name));
		return elem;
	}
	
	static void generateCategoryHeadersFile(File categoryHeadersFile,
			MarketplaceModel model) throws UserVisibleException {
		Document dom = MarketplaceConfigFileGenerator.generateDocument();
		
		Element rootEle = dom.createElement("categoryHeaders");
		
		Map<String, CategoryHeaderModel> categoryHeaders 
			= model.getCategoryHeaders();
		List<String> keys = new ArrayList<String>(categoryHeaders.keySet());
		// Sorting the keys makes the file's order independent of the map's iteration order.
		Collections.sort(keys);
		for (String key : keys){
			CategoryHeaderModel data = categoryHeaders.get(key);
			rootEle.appendChild(data.save(dom));
		}
		
		dom.appendChild(rootEle);
		MarketplaceConfigFileGenerator.writeDocument(dom, categoryHeadersFile);
	}
}
