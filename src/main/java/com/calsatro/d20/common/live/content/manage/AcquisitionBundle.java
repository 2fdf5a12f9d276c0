/*
 * Holds a product data file, a categories output file and a MarketplaceModel together, with their
 * fields fixed at construction. The nested Key class names the marketplace XML files.
 */
package com.calsatro.d20.common.live.content.manage;

import java.io.File;

final class AcquisitionBundle {
	
	/**
	 * Fixed XML file names, one for each marketplace data set.
	 */
	static final class Key {

		static final String DATA = "MarketplaceDataProduction.xml";
		static final String CONFIG = "MarketplaceConfig.xml";
		static final String CATEGORIES = "MarketplaceCategories.xml";
		static final String CATEGORY_HEADERS = "MarketplaceCategoryHeaders.xml";
		static final String TAGS = "MarketplaceTags.xml";
		
	}

	final File _productDataFile;
	final File _categoriesOutputFile;
	final MarketplaceModel _model;

	AcquisitionBundle(File productDataFile, File categoriesOutputFile,
			MarketplaceModel model) {
		_productDataFile = productDataFile;
		_categoriesOutputFile = categoriesOutputFile;
		_model = model;
	}
}
