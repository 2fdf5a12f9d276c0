/*
 * Keeps the creator's publishing settings and product blueprints, read from and written to an XML
 * file through XML.fromXML and XML.toXML. load always yields a usable model. findBlueprint,
 * addBlueprint and putBlueprint keep at most one blueprint per server product id. buildProduct
 * turns the chosen company into the metadata of a new product.
 */
package com.calsatro.d20.dm.product;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.common.util.XML;
import com.calsatro.d20server.communications.messages.CompanyDetails;
import com.calsatro.d20server.communications.messages.ProductMetaData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Logger;

/**
 * What the creator keeps between publishing sessions: the company published for, the FTP user of
 * the publishing server, the watermark for teasers and the blueprint of every product. The FTP
 * password is held in memory only.
 */
public final class ProductPublisherModel {
	private static final Logger lg = LoggingManager.getLogger(ProductPublisherModel.class);

	/**
	 * The company products are published for.
	 */
	public static final class Company {
		private int _id;
		private String _name;

		Company(int id, String name) {
			_id = id;
			_name = name;
		}

		public int getId() {
			return _id;
		}

		public String getName() {
			return _name;
		}
	}

	private Company _company;
	private String _ftpUser;
	private transient String _ftpPass;
	private String _watermarkPath;
	private List<ProductBlueprintModel> _blueprints = new ArrayList<ProductBlueprintModel>();

	/**
	 * A missing or unreadable file gives an empty model; the failure is logged.
	 */
	static ProductPublisherModel load(File file) {
		// A missing path, or a folder, skips reading and yields a fresh model.
		if (file.isFile())
			try {
				final ProductPublisherModel model = (ProductPublisherModel) XML.fromXML(file);
				// A file saved without blueprints can read back with a null list; it is replaced
				// so the blueprint lookups never meet null.
				if (null == model._blueprints)
					model._blueprints = new ArrayList<ProductBlueprintModel>();
				return model;
			} catch (Exception e) {
				lg.error("Failed to read " + file, e);
			}
		return new ProductPublisherModel();
	}

	void save(File file) throws Exception {
		XML.toXML(this, file);
	}

	public Company getCompany() {
		return _company;
	}

	void pokeCompany(CompanyDetails company) {
		// Keeps only the id and name, copied at this call.
		_company = new Company(company.getId(), company.getCompanyName());
	}

	public boolean hasFtpUser() {
		return null != _ftpUser && !_ftpUser.isEmpty();
	}

	public String getFtpUser() {
		return _ftpUser;
	}

	public void setFtpUser(String ftpUser) {
		_ftpUser = ftpUser;
	}

	void pokeFtpPass(String ftpPass) {
		_ftpPass = ftpPass;
	}

	String peekFtpPass() {
		return _ftpPass;
	}

	public boolean hasWatermark() {
		// Checks the disk on every call, so a watermark file that was moved or deleted counts as
		// none.
		return null != _watermarkPath && new File(_watermarkPath).isFile();
	}

	public String getWatermarkPath() {
		return _watermarkPath;
	}

	public void setWatermarkPath(String watermarkPath) {
		_watermarkPath = watermarkPath;
	}

	List<ProductBlueprintModel> peekBlueprints() {
		return _blueprints;
	}

	/**
	 * The blueprint of the product with the server's id, or null.
	 */
	ProductBlueprintModel findBlueprint(int productId) {
		// Linear search by the handle's id; the first match wins, and putBlueprint keeps ids
		// unique.
		for (ProductBlueprintModel blueprint : _blueprints)
			if (blueprint.getHandle().getId() == productId)
				return blueprint;
		return null;
	}

	ProductBlueprintModel addBlueprint(ProductHandle handle) {
		final ProductBlueprintModel blueprint = new ProductBlueprintModel(handle);
		putBlueprint(blueprint);
		return blueprint;
	}

	/**
	 * Replaces the blueprint of the same product, if any.
	 */
	void putBlueprint(ProductBlueprintModel blueprint) {
		// Example: putting a new blueprint for product 7 removes the old one for 7, and the new
		// one is appended at the end of the list.
		final ProductBlueprintModel existing = findBlueprint(blueprint.getHandle().getId());
		if (null != existing)
			_blueprints.remove(existing);
		_blueprints.add(blueprint);
	}

	/**
	 * A new product of the company, not yet known to the server (no id).
	 */
	ProductMetaData buildProduct(String name, String specifier, String category, int price) {
		// createNewProduct takes the specifier before the name, the reverse of this method's
		// parameters. Without a company, the company name is empty and no company id is set.
		final ProductMetaData product = ProductMetaData.createNewProduct(specifier, name, category, price, "",
				null == _company ? "" : _company.getName(), "", "");
		if (null != _company) {
			product.setCompanyID(_company.getId());
			product.setCompanyName(_company.getName());
		}
		return product;
	}
}
