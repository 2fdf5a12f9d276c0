/*
 * Builds the Marketplace category tree from the product data file. Each product's category text is
 * split on CategoryTree.DELIM into a path, and the paths are merged into a tree. The tree is
 * sorted case-insensitively at every level, written as nested category elements, and returned.
 * formatStructure renders the same list as indented text for display. If the data file has no
 * categories, the result is an empty list and an empty categories element.
 */
package com.calsatro.d20.common.live.content.manage;

import com.ralvavia.plugin.api.XMLToDocumentHelper;
import com.sengent.common.control.exception.UserVisibleException;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Derives the Marketplace's category tree from the products' categories, where "A|B" names
 * category B inside A, and writes it as the categories file.
 */
final class MarketplaceCategoryFileGenerator {
	private MarketplaceCategoryFileGenerator() {
	}

	/**
	 * The tree of every product's category, sorted by name at each level; it is also written to
	 * the output file as categories/category (name attribute, nested).
	 */
	static List<CategoryTree> processProductData(File productDataFile, File categoriesOutputFile) throws UserVisibleException {
		final Document data = XMLToDocumentHelper.loadDocument(productDataFile);
		final NodeList categories = XMLToDocumentHelper.xpath(data, "/marketplace/product/category");

		final List<CategoryTree> roots = new ArrayList<CategoryTree>();
		for (int i = 0; i < categories.getLength(); i++) {
			// Each path starts again from the top level and goes down one level per segment.
			List<CategoryTree> level = roots;
			final StringTokenizer st = new StringTokenizer(categories.item(i).getTextContent(), CategoryTree.DELIM);
			while (st.hasMoreTokens()) {
				final String name = st.nextToken().trim();
				// Segments that are blank after trimming are skipped, so "A| |B" gives the same
				// path as "A|B".
				if (name.isEmpty())
					continue;
				// find reuses a node with exactly the same name, so "A|B" and "A|C" share one A
				// node with children B and C. The match is case-sensitive, so "a" and "A" become
				// two separate nodes.
				level = find(level, name).getChildren();
			}
		}
		// Sorting before writing makes the file and the returned list share one order.
		sort(roots);

		final Document dom = MarketplaceConfigFileGenerator.generateDocument();
		final Element root = dom.createElement("categories");
		for (CategoryTree tree : roots)
			root.appendChild(save(dom, tree));
		dom.appendChild(root);
		MarketplaceConfigFileGenerator.writeDocument(dom, categoriesOutputFile);

		return roots;
	}

	private static CategoryTree find(List<CategoryTree> level, String name) {
		for (CategoryTree tree : level)
			if (tree.getName().equals(name))
				return tree;
		final CategoryTree tree = new CategoryTree(name);
		level.add(tree);
		return tree;
	}

	private static void sort(List<CategoryTree> level) {
		// List.sort is stable, so names that differ only in case keep the order they were first
		// seen in.
		level.sort(Comparator.comparing(CategoryTree::getName, String.CASE_INSENSITIVE_ORDER));
		for (CategoryTree tree : level)
			sort(tree.getChildren());
	}

	private static Element save(Document dom, CategoryTree tree) {
		final Element elem = dom.createElement("category");
		elem.setAttribute("name", tree.getName());
		for (CategoryTree child : tree.getChildren())
			elem.appendChild(save(dom, child));
		return elem;
	}

	/**
	 * One line per category, indented by depth.
	 */
	static String formatStructure(List<CategoryTree> categories) {
		// For A containing B this gives "Categories:\n  A\n    B\n", with two more spaces of
		// indent per level.
		final StringBuilder sb = new StringBuilder("Categories:\n");
		format(sb, categories, "  ");
		return sb.toString();
	}

	private static void format(StringBuilder sb, List<CategoryTree> level, String indent) {
		for (CategoryTree tree : level) {
			sb.append(indent).append(tree.getName()).append('\n');
			format(sb, tree.getChildren(), indent + "  ");
		}
	}
}
