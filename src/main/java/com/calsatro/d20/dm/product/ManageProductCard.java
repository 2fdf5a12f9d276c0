/*
 * Edits one product blueprint: the name, category and price fields, dialogs for description, other
 * images and teasers, and one tab per asset kind built from _vcs. commit copies the fields and
 * every tab into the blueprint, marks it as locally changed and saves the publisher model; OK and
 * Publish both call it first. Publishing runs in PublishLogic inside a live transaction: all
 * content is exported to a temporary folder, the description package is built and its files
 * uploaded by FTP, the packed folder is uploaded under a key from the creator services and checked
 * by MD5, and the product's metadata is updated. The temporary folder and description are released
 * in every outcome.
 */
package com.calsatro.d20.dm.product;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.FileLibrary;
import com.calsatro.common.util.Stoppable;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.live.content.CreateNewProductWRP;
import com.calsatro.d20.common.util.XML;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.product.addons.FileExportLogic;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.d20server.communications.interfaces.DLCCreatorServices;
import com.calsatro.d20server.communications.messages.DLCContentUploadKey;
import com.calsatro.d20server.communications.messages.ProductMetaData;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.apache.logging.log4j.Logger;

/**
 * One product of the Product Publisher: its name, category and price, its description, images
 * and teasers, and the campaign content it holds, one tab per kind. OK keeps the changes in the
 * blueprint; Publish packs the content and sends it, its description and images to the
 * Marketplace.
 */
final class ManageProductCard extends ProductOKCancelCard {
	private static final Logger lg = LoggingManager.getLogger(ManageProductCard.class);

	/**
	 * Where the published description and images are seen on the web, the same folders as the
	 * publishing server's FTP (ProductPublisherFTPUtil.HOST_PROPERTY).
	 */
	static final String SITE_URL_PROPERTY = "d20ProductSiteURL";

	/**
	 * Enforced by verifyProductName; 64 characters pass, 65 are rejected.
	 */
	private static final int MAX_NAME_LENGTH = 64;

	private final ProductBlueprintModel _blueprint;
	private final AllProductsCard _parent;
	private final JTextField _textName;
	private final JTextField _textCategory;
	private final JTextField _textPrice;
	/**
	 * The order here is both the tab order and the order commit writes the tabs into the
	 * blueprint.
	 */
	private final List<ProductAssetVC<?>> _vcs;

	ManageProductCard(ProductPublisherWRP wrp, ProductBlueprintModel blueprint, AllProductsCard parent) {
		_blueprint = blueprint;
		_parent = parent;

		final ProductHandle handle = blueprint.getHandle();
		_textName = D20LF.T.field(handle.getName(), 14);
		_textCategory = D20LF.T.field(handle.getCategory(), 14);
		_textPrice = D20LF.T.fieldNonNegInt(Integer.toString(handle.getPrice()), 14);

		_vcs = Arrays.<ProductAssetVC<?>>asList(new CreatureRESProductAssetVC(), new FloorRESProductAssetVC(), new ItemRESProductAssetVC(),
				new LightRESProductAssetVC(), new MarkerRESProductAssetVC(), new StatusRESProductAssetVC(),
				new CreatureLibraryProductAssetVC(), new MapLibraryProductAssetVC(), new HandoutLibraryProductAssetVC(),
				new FeatureBehaviorLibraryProductAssetVC(), new FeatureTriggerLibraryProductAssetVC(), new PoolLibraryProductAssetVC(),
				new ScriptLibraryProductAsset(), new CreatureClassTemplateLibraryProductAssetVC(), new RulesProductAssetVC(),
				new ScriptFilesProductAssetVC(), new HotJarProductAssetVC());
	}

	/**
	 * A name is required, at most MAX_NAME_LENGTH characters, and holds no character a file name
	 * can't.
	 */
	static void verifyProductName(String name) throws UserVisibleException {
		// Length alone is checked here; a blank name is rejected earlier by acquire in
		// acquireName.
		if (name.length() > MAX_NAME_LENGTH)
			throw new UserVisibleException("The Name may have at most " + MAX_NAME_LENGTH + " characters.");
		final char illegal = FileLibrary.hasIllegalFileCharacter(name);
		// '\0' means no illegal character was found; any other value is the offending character
		// and is named in the message.
		if ('\0' != illegal)
			throw new UserVisibleException("The Name may not have the character '" + illegal + "'.");
	}

	String acquireName() throws UserVisibleException {
		// Blank text fails in acquire first; only then are length and characters checked.
		final String name = AllProductsCard.acquire(L.NAME, _textName);
		verifyProductName(name);
		return name;
	}

	@Override
	protected JComponent buildCenterContent() {
		final JComponent areaFields = D20LF.Pnl.labeled(new String[]{L.NAME, L.CATEGORY, L.PRICE},
				new JComponent[]{LAF.Area.withHelp(_textName, H.NAME), LAF.Area.withHelp(_textCategory, H.CATEGORY), LAF.Area.withHelp(_textPrice, H.PRICE)});

		final JComponent areaButtons = LAF.Area.clear(new FlowLayout(FlowLayout.LEFT, 2, 2));
		areaButtons.add(LAF.Button.common(new DescriptionAction()));
		areaButtons.add(LAF.Button.common(new OtherImagesAction()));
		areaButtons.add(LAF.Button.common(new TeaserAction()));
		areaButtons.add(LAF.Button.common(new FTPAction()));
		areaButtons.add(LAF.Button.common(new PublishAction()));

		final JTabbedPane tabs = D20LF.Spcl.tabs();
		for (ProductAssetVC<?> vc : _vcs)
			try {
				// init runs before buildView. A tab that fails either step shows its error message
				// as its content, so the remaining tabs still appear.
				vc.init(this, _blueprint);
				tabs.addTab(vc.peekType(), vc.buildView());
			} catch (UserVisibleException uve) {
				lg.warn("No " + vc.peekType() + " tab", uve);
				tabs.addTab(vc.peekType(), LAF.Label.common(uve.getMessage()));
			}

		final JComponent areaNorth = LAF.Area.clear(new BorderLayout(0, 2));
		areaNorth.add(areaFields, BorderLayout.CENTER);
		areaNorth.add(areaButtons, BorderLayout.SOUTH);

		final JComponent area = LAF.Area.clear(new BorderLayout(0, 4));
		area.add(areaNorth, BorderLayout.NORTH);
		area.add(tabs, BorderLayout.CENTER);
		area.setBorder(D20LF.Brdr.padded(4));
		return area;
	}

	@Override
	protected void activate() {
		_textName.requestFocus();
	}

	/**
	 * Puts the fields and every tab into the blueprint and saves it.
	 */
	private void commit() throws UserVisibleException {
		final ProductHandle handle = _blueprint.getHandle();
		// Each field is checked as it is set; the first blank or invalid one throws out of commit
		// before the model is saved.
		handle.setName(acquireName());
		handle.setCategory(AllProductsCard.acquire(L.CATEGORY, _textCategory));
		handle.setPrice(Integer.parseInt(AllProductsCard.acquire(L.PRICE, _textPrice)));

		for (ProductAssetVC<?> vc : _vcs)
			vc.writeToBlueprint(_blueprint);
		// Marks changes not yet published; only a successful publish clears it.
		_blueprint.setLocalChanges(true);

		final ProductPublisherWRP wrp = peekWRP();
		wrp.peekModel().putBlueprint(_blueprint);
		wrp.saveModel();
	}

	@Override
	protected void recognizeOK() {
		try {
			commit();
			// Returns to the product list only when commit succeeded; otherwise the user stays
			// here with the error.
			pokeCard(_parent);
		} catch (UserVisibleException uve) {
			D20LF.Dlg.showError(peekWRP(), uve);
		}
	}

	@Override
	protected void recognizeCancel() {
		pokeCard(_parent);
	}

	private class DescriptionAction extends AbstractAction {
		private DescriptionAction() {
			super(L.DESC + "...");
			putValue(SHORT_DESCRIPTION, H.DESC);
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			final EditProductDescriptionWRP wrp = new EditProductDescriptionWRP(_blueprint.peekDescription());
			wrp.showDialog(peekWRP());
			// The description is replaced only when the dialog was not cancelled.
			if (!wrp.isCancelled())
				_blueprint.pokeDescription(wrp.peekDescription());
		}
	}

	private class OtherImagesAction extends AbstractAction {
		private OtherImagesAction() {
			super(L.OTHER_IMAGES + "...");
			putValue(SHORT_DESCRIPTION, H.OTHER_IMAGES);
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			final EditOtherImagesWRP wrp = new EditOtherImagesWRP(peekWRP().peekDM(), _blueprint.getOptionalPaths(), "productOtherImages");
			wrp.showDialog(peekWRP());
			if (!wrp.isCancelled())
				_blueprint.setOptionalPaths(wrp.resolvePaths());
		}
	}

	private class TeaserAction extends AbstractAction {
		private TeaserAction() {
			super(L.TEASER_IMAGES + "...");
			putValue(SHORT_DESCRIPTION, H.TEASER_IMAGES);
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			final ConfigureTeaserWRP wrp = new ConfigureTeaserWRP(_blueprint.getTeaser());
			wrp.showDialog(peekWRP());
			if (!wrp.isCancelled())
				try {
					// acquire may reject the dialog's settings; the error is shown and the
					// blueprint keeps its old teaser.
					_blueprint.setTeaser(wrp.acquire());
				} catch (UserVisibleException uve) {
					D20LF.Dlg.showError(peekWRP(), uve);
				}
		}
	}

	private class FTPAction extends AbstractAction {
		private FTPAction() {
			super("FTP...");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			new FTPConfigWRP(peekWRP().peekModel()).showDialog(peekWRP());
		}
	}

	// ------------------------------------------------------------------ publish

	private class PublishAction extends AbstractAction {
		private PublishAction() {
			super("Publish...");
			putValue(SHORT_DESCRIPTION, "Send this Product's content, description and images to the Marketplace");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			final ProductPublisherModel model = peekWRP().peekModel();
			try {
				// Committing first means publishing works from the saved fields. Without a stored
				// FTP password the FTP dialog is shown, and publishing stops if it is cancelled or
				// still leaves no password.
				commit();
				if (null == model.peekFtpPass()) {
					final FTPConfigWRP ftp = new FTPConfigWRP(model);
					ftp.showDialog(peekWRP());
					if (ftp.isCancelled() || null == model.peekFtpPass())
						return;
				}
			} catch (UserVisibleException uve) {
				D20LF.Dlg.showError(peekWRP(), uve);
				return;
			}

			// Asked only after the commit, so declining here still leaves the edits saved.
			if (D20LF.Dlg.showConfirmation(peekWRP(), "Publish " + _blueprint.getHandle().getName() + " to the Marketplace?"))
				new PublishLogic();
		}
	}

	private class PublishLogic extends AbstractBlockerControl {
		PublishLogic() {
			super("Publishing...");
		}

		@Override
		protected void doLogic() {
			final ProductPublisherWRP wrp = peekWRP();
			final BlockerView blocker = peekBlocker();
			final Stoppable stopper = new Stoppable();
			// The stopper is wired to a cancel button on the blocker and passed to the export,
			// description and upload steps so each can stop early.
			LAF.Button.introduceCancel(blocker, stopper);

			wrp.transact(live -> {
				File folder = null;
				DescriptionPackage description = null;
				try {
					final DLCCreatorServices creator = live.peekCreator();
					final ProductHandle handle = _blueprint.getHandle();
					// The server's record of the product is fetched by the blueprint's specifier;
					// its metadata is updated at the end.
					final ProductMetaData product = creator.getProductInfo(handle.getSpecifier());

					folder = UploadProductLogic.createTempFolder();
					// Everything is exported before any upload, so a failed export sends nothing.
					exportContent(wrp.peekDM(), folder, blocker, stopper);

					blocker.updateMessage("Describing...");
					description = new DescriptionPackage(wrp);
					description.create(_blueprint, false, blocker, stopper);
					// The description files go up before the content; a null site leaves the
					// product's current addresses in place below.
					final String site = publishDescription(wrp.peekModel(), handle.getSpecifier(), description, blocker);

					final DLCContentUploadKey key = creator.requestDLCFileUpload(product, true);
					// The packed file returned by the upload is hashed with MD5 so the server can
					// check it against what it received.
					final File packed = CreateNewProductWRP.uploadFolder(key, product, folder, blocker, stopper);
					blocker.updateMessage("Validating...");
					creator.validateDLCFileUpload(product.getFileSpecifier(), FileLibrary.md5File(packed));

					// With a site ending in '/', the description address becomes site +
					// "desc.html" and the thumbnail and main image addresses site + their file
					// names, e.g. a thumb path ending in thumb.png gives site + "thumb.png". The
					// published and deleted flags pass through unchanged.
					product.updateAll(handle.getName(), handle.getCategory(), handle.getPrice(),
							null == site ? product.getDescriptionURL() : site + "desc.html", product.getPublisher(),
							null == site ? product.getThumbnailURL() : site + new File(_blueprint.getThumbPath()).getName(),
							null == site ? product.getFullImageURL() : site + new File(_blueprint.getImagePath()).getName(),
							product.isPublished(), product.isDeleted());
					creator.updateProductInfo(product);

					// Reached only after every step succeeded, so the upload time and the cleared
					// change flag mean a finished publish.
					_blueprint.setLastUploaded(System.currentTimeMillis());
					_blueprint.setLocalChanges(false);
					wrp.saveModel();

					D20LF.Dlg.showInfo(wrp, handle.getName() + " was published.");
				} catch (UserCancelledException | Stoppable.DeathSignaledException e) {
					// Cancelling from the blocker or a user cancel is only logged, with no error
					// dialog.
					lg.info("Publishing canceled");
				} catch (Exception e) {
					D20LF.Dlg.showError(wrp, "Failed to publish", e);
				} finally {
					// Runs on success, failure and cancel alike; the null checks cover failures
					// before the description or folder existed.
					blocker.removeCancelButton();
					if (null != description)
						description.dispose();
					if (null != folder)
						FileLibrary.deleteEntireTree(folder);
				}
			});
		}
	}

	/**
	 * Every tab's content into the folder, one sub-folder per kind, and the blueprint itself, so a
	 * product can be recovered from the Marketplace's copy.
	 */
	private void exportContent(DM dm, File folder, BlockerView blocker, Stoppable stopper) throws Exception {
		// The first argument names each kind's sub-folder; the blueprint's path list supplies the
		// files.
		new ExportRESLogic("CTR", _blueprint.getCtrPaths()).export(dm, folder, blocker, stopper);
		new ExportRESLogic("FLR", _blueprint.getFlrPaths()).export(dm, folder, blocker, stopper);
		new ExportRESLogic("ITEM", _blueprint.getItemPaths()).export(dm, folder, blocker, stopper);
		new ExportRESLogic("LIGHTS", _blueprint.getLightsPaths()).export(dm, folder, blocker, stopper);
		new ExportRESLogic("MARKERS", _blueprint.getMarkersPaths()).export(dm, folder, blocker, stopper);
		new ExportRESLogic("STATUS", _blueprint.getStatusPaths()).export(dm, folder, blocker, stopper);

		new ExportStoredCreatureLogic().export(dm, _blueprint, folder, blocker, stopper);
		new ExportStoredMapLogic().export(dm, _blueprint, folder, blocker, stopper);
		new ExportStoredHandoutLogic().export(dm, _blueprint, folder, blocker, stopper);
		new ExportStoredFeatureBehaviorLogic().export(dm, _blueprint, folder, blocker, stopper);
		new ExportStoredFeatureTriggerLogic().export(dm, _blueprint, folder, blocker, stopper);
		new ExportStoredPoolLogic().export(dm, _blueprint, folder, blocker, stopper);
		new ExportStoredScriptLogic().export(dm, _blueprint, folder, blocker, stopper);
		new ExportStoredCreatureClassTemplateLogic().export(dm, _blueprint, folder, blocker, stopper);

		new ExportRulesLogic(_blueprint.getRules()).export(dm, folder, blocker, stopper);
		new FileExportLogic("SCRIPT", new ArrayList<String>(_blueprint.getScriptFilesPaths())).export(dm, folder, blocker, stopper);
		new FileExportLogic("rules", new ArrayList<String>(_blueprint.getAddonsRulesPaths())).export(dm, folder, blocker, stopper);

		// The blueprint is written as XML under ARCHIVE_KEY inside the package, which is what lets
		// recovery rebuild it from the Marketplace's copy.
		XML.toXML(_blueprint, new File(folder, ProductBlueprintModel.ARCHIVE_KEY));
	}

	/**
	 * Puts the description page, its images, the main image and the thumbnail into the product's
	 * folder on the publishing server. Returns the folder's web address (ending in '/'), or null
	 * when SITE_URL_PROPERTY is not set and the product's addresses stay as they are.
	 */
	private String publishDescription(ProductPublisherModel model, String specifier, DescriptionPackage description, BlockerView blocker)
			throws Exception {
		final List<File> files = new ArrayList<File>();
		files.add(description.peekDescFile());
		files.addAll(description.peekAdditionalFiles());
		// The main image and thumbnail are added only when their paths name existing files;
		// missing ones are skipped without error.
		for (String path : new String[]{_blueprint.getImagePath(), _blueprint.getThumbPath()})
			if (null != path && new File(path).isFile())
				files.add(new File(path));

		for (File file : files) {
			blocker.updateMessage("Uploading " + file.getName() + "...");
			ftpPut(model, file, specifier + '/' + file.getName());
		}

		final String site = System.getProperty(SITE_URL_PROPERTY);
		// A blank property counts as unset. Trailing slashes are stripped and exactly one added,
		// so "site///" gives "site/" + specifier + "/".
		return (null == site || site.trim().isEmpty()) ? null : site.trim().replaceAll("/+$", "") + '/' + specifier + '/';
	}

	private static void ftpPut(ProductPublisherModel model, File file, String remote) throws Exception {
		final String host = System.getProperty(ProductPublisherFTPUtil.HOST_PROPERTY);
		// A missing or blank host fails with a user-visible error before any connection is tried.
		if (null == host || host.trim().isEmpty())
			throw new UserVisibleException("No product publishing server is configured.");

		// User and password are percent-encoded so reserved characters cannot break the URL;
		// ";type=i" asks for a binary transfer so image bytes are sent unchanged.
		final URL url = new URL("ftp://" + encode(model.getFtpUser()) + ':' + encode(model.peekFtpPass()) + '@' + host.trim() + '/' + remote + ";type=i");
		final URLConnection con = url.openConnection();
		con.setDoOutput(true);
		// try-with-resources closes both streams; closing the output stream is what ends the
		// upload.
		try (InputStream in = new FileInputStream(file); OutputStream out = con.getOutputStream()) {
			in.transferTo(out);
		}
	}

	private static String encode(String text) {
		// URLEncoder form-encodes spaces as '+', which has no such meaning inside a URL's user
		// part, so they become %20: "a b" gives "a%20b".
		return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
	}
}
