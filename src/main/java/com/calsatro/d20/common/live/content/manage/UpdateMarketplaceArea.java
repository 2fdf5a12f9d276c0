/*
 * Downloads the Marketplace site's data files over FTP into a new temporary folder, builds a
 * MarketplaceModel from them and shows four editing tabs. Commit first has every tab write its
 * values back into that same model, then regenerates the config, category-header and tags files
 * and uploads them, along with the categories output file. Load must run first: it stores the FTP
 * sign-in in static fields that ftpURL reads, and it sets _bundle, which Commit needs. Both slow
 * steps run on BlockerControl threads over the shared BlockerView. The hero tab uses the same
 * blocker and upload through the Provider methods.
 */
package com.calsatro.d20.common.live.content.manage;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.live.content.AbstractManageArea;
import com.calsatro.d20.common.live.content.AdminManagerWRP;
import com.calsatro.d20.common.live.market.MarketLAF;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.lf.SwingSafe;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Admin tab that edits the Marketplace site's front page: the hero item, the featured products,
 * the banners and the category headers. Its files are loaded from the site over FTP and, on
 * Commit, written and sent back. The site's FTP host and its web address are settings
 * (d20MarketplaceFtpHost, d20MarketplaceURL).
 */
public final class UpdateMarketplaceArea extends AbstractManageArea implements ImageURLWithUploadVC.Provider {
	/**
	 * Setting read on every transfer, so a change takes effect at the next FTP call.
	 */
	static final String FTP_HOST_PROPERTY = "d20MarketplaceFtpHost";
	static final String SITE_URL_PROPERTY = "d20MarketplaceURL";
	/**
	 * Remote folder prefix: a file named N is fetched and stored as "Data/" + N.
	 */
	private static final String DATA_FOLDER = "Data/";
	/**
	 * Thirty seconds, used both as the connect timeout and as the timeout for each read.
	 */
	private static final int TIMEOUT_MILLIS = 30000;

	/**
	 * The FTP sign-in of the last load, used by uploads until the next.
	 */
	private static volatile String _ftpUser, _ftpPass;

	private final AdminManagerWRP _wrp;
	/**
	 * The animated overlay around the whole editor, shared by the load and commit threads and by
	 * the hero tab.
	 */
	private final BlockerView _blocker;
	private final JTextField _textUser = LAF.Text.field(10);
	private final JPasswordField _textPass = D20LF.T.pass("", 12);
	private final JComponent _areaEdit = LAF.Area.clear();

	/**
	 * Set by the load thread once all files are read. It stays null until a load succeeds, which
	 * is what Commit checks.
	 */
	private AcquisitionBundle _bundle;
	/**
	 * The four tab areas are created together in showModel and replaced together on each load.
	 */
	private HeroItemArea _areaHero;
	private FeaturedArea _areaFeatured;
	private BannersArea _areaBanners;
	private CategoryHeadersArea _areaHeaders;

	public UpdateMarketplaceArea(AdminManagerWRP wrp) {
		_wrp = wrp;

		final JComponent areaLogin = LAF.Area.clear(new FlowLayout(FlowLayout.LEFT, 4, 0));
		areaLogin.add(D20LF.Pnl.labeled(new String[]{"FTP User", "FTP Pass"}, new JComponent[]{_textUser, _textPass}));
		areaLogin.add(LAF.Button.common(new LoadAction()));
		areaLogin.add(LAF.Button.common(new CommitAction()));

		final JComponent area = LAF.Area.clear(new BorderLayout(0, 4));
		area.add(areaLogin, BorderLayout.NORTH);
		area.add(_areaEdit, BorderLayout.CENTER);
		_areaEdit.add(LAF.Label.common("Load the Marketplace files to edit them..."));

		// The blocker wraps the whole area and is what gets added to the panel, so the work
		// messages cover the login row as well as the tabs.
		_blocker = MarketLAF.Area.blocker(area);
		_blocker.setAnimated(true);
		setLayout(new BorderLayout());
		add(_blocker, BorderLayout.CENTER);
	}

	/**
	 * The field's trimmed text; a required field left blank gets the focus and throws.
	 */
	static String acquire(JTextComponent field, String name) throws UserVisibleException {
		return acquire(field, name, true);
	}

	/**
	 * The text is trimmed before the test, so a field holding only spaces counts as blank. For
	 * example, "  gm " gives "gm", while "   " with required set focuses the field and throws
	 * "Please provide the FTP user". An optional blank field returns "".
	 */
	static String acquire(JTextComponent field, String name, boolean required) throws UserVisibleException {
		final String text = field.getText().trim();
		if (required && text.isEmpty()) {
			field.requestFocus();
			throw new UserVisibleException("Please provide the " + name);
		}
		return text;
	}

	// ------------------------------------------------------------------ the site

	private static URL ftpURL(String remote) throws IOException, UserVisibleException {
		final String host = System.getProperty(FTP_HOST_PROPERTY);
		if (null == host || host.trim().isEmpty())
			throw new UserVisibleException("No Marketplace site is configured (" + FTP_HOST_PROPERTY + ").");
		// _ftpUser stays null until Load has read the user field. The password is not checked and
		// may be empty.
		if (null == _ftpUser)
			throw new UserVisibleException("Please load the Marketplace files first.");
		return new URL("ftp://" + encode(_ftpUser) + ':' + encode(_ftpPass) + '@' + host.trim() + '/' + remote + ";type=i");
	}

	private static String encode(String text) {
		// URLEncoder form-encodes a space as "+". Inside a URL's user part that would be read as a
		// literal plus, so it is turned into %20. For example, "my user" becomes "my%20user".
		return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20");
	}

	/**
	 * The web address of a file put on the site.
	 */
	static String siteURL(String remote) throws UserVisibleException {
		final String site = System.getProperty(SITE_URL_PROPERTY);
		if (null == site || site.trim().isEmpty())
			throw new UserVisibleException("No Marketplace web address is configured (" + SITE_URL_PROPERTY + ").");
		// All trailing slashes are stripped so exactly one separates the site from the path. A
		// setting ending in "//" joined with "hero/a.png" still yields a single slash before
		// "hero".
		return site.trim().replaceAll("/+$", "") + '/' + remote;
	}

	static void upload(File file, String remote) throws IOException, UserVisibleException {
		final URLConnection con = ftpURL(remote).openConnection();
		con.setConnectTimeout(TIMEOUT_MILLIS);
		con.setReadTimeout(TIMEOUT_MILLIS);
		// Marking the connection for output makes the FTP URL a store rather than a fetch. Both
		// streams are closed when the copy ends or fails.
		con.setDoOutput(true);
		try (InputStream in = new FileInputStream(file); OutputStream out = con.getOutputStream()) {
			in.transferTo(out);
		}
	}

	private static void download(String remote, File file) throws IOException, UserVisibleException {
		final URLConnection con = ftpURL(remote).openConnection();
		con.setConnectTimeout(TIMEOUT_MILLIS);
		con.setReadTimeout(TIMEOUT_MILLIS);
		// The local file is created or overwritten with the remote bytes. A failure part way
		// through leaves a partial file and throws.
		try (InputStream in = con.getInputStream(); OutputStream out = new FileOutputStream(file)) {
			in.transferTo(out);
		}
	}

	// ------------------------------------------------------------------ Provider for the hero item

	@Override
	public BlockerView peekBlocker() {
		return _blocker;
	}

	@Override
	public String peekRemotePath() {
		// Folder on the site that hero images go to.
		return "hero";
	}

	@Override
	public String peekRemoteName() {
		// "hero" plus the current time in milliseconds. Two uploads get different names unless
		// they happen in the same millisecond.
		return "hero" + System.currentTimeMillis();
	}

	// ------------------------------------------------------------------ load and commit

	private class LoadAction extends AbstractAction {
		private LoadAction() {
			super("Load");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			try {
				// The sign-in is stored before any download. Later uploads use it even if this
				// load then fails.
				_ftpUser = acquire(_textUser, "FTP user");
				_ftpPass = new String(_textPass.getPassword());
			} catch (UserVisibleException uve) {
				D20LF.Dlg.showError(_blocker, uve);
				return;
			}

			// The instance initializer starts the worker as soon as the control is constructed,
			// and work() then runs off the Swing thread.
			new BlockerControl(LoadAction.class, "Loading the Marketplace...", _blocker) {
				{
					startThread();
				}

				@Override
				protected void work() {
					try {
						// Every load gets a fresh folder. Commit later writes its generated files
						// into the same folder.
						final File dir = java.nio.file.Files.createTempDirectory("marketplace").toFile();
						dir.deleteOnExit();
						final File data = new File(dir, AcquisitionBundle.Key.DATA);
						final File config = new File(dir, AcquisitionBundle.Key.CONFIG);
						final File headers = new File(dir, AcquisitionBundle.Key.CATEGORY_HEADERS);
						final File tags = new File(dir, AcquisitionBundle.Key.TAGS);
						// The four downloads run in this order, and any failure ends the load.
						// _bundle and the tabs then keep their earlier state.
						download(DATA_FOLDER + AcquisitionBundle.Key.DATA, data);
						download(DATA_FOLDER + AcquisitionBundle.Key.CONFIG, config);
						download(DATA_FOLDER + AcquisitionBundle.Key.CATEGORY_HEADERS, headers);
						download(DATA_FOLDER + AcquisitionBundle.Key.TAGS, tags);

						final MarketplaceModel model = new MarketplaceModel();
						model.loadProducts(data);
						// The categories file is not downloaded. Only its path in the same folder
						// is passed here, and Commit uploads whatever file is at that path.
						model.loadCategories(data, new File(dir, AcquisitionBundle.Key.CATEGORIES));
						model.loadConfig(config);
						model.loadCategoryHeaders(headers);
						model.loadTags(tags);

						// The bundle keeps the data file, whose parent folder Commit reuses, along
						// with the categories file and the model that the tabs edit.
						_bundle = new AcquisitionBundle(data, new File(dir, AcquisitionBundle.Key.CATEGORIES), model);
						// The tabs are Swing components, so building them is handed to SwingSafe
						// rather than done on this worker thread.
						SwingSafe.runSafe(() -> showModel(model));
					} catch (Exception e) {
						D20LF.Dlg.showError(_blocker, "Failed to load the Marketplace", e);
					}
				}
			};
		}
	}

	/**
	 * Builds a new set of tab areas from the given model and swaps them in for whatever the edit
	 * area showed before.
	 */
	private void showModel(MarketplaceModel model) {
		_areaHero = new HeroItemArea(model.getHeroItem(), this);
		_areaFeatured = new FeaturedArea(model);
		_areaBanners = new BannersArea(model, _blocker);
		_areaHeaders = new CategoryHeadersArea(model, _blocker);

		final JTabbedPane tabs = D20LF.Spcl.tabs();
		tabs.addTab("Hero Item", _areaHero);
		tabs.addTab("Featured", _areaFeatured);
		tabs.addTab("Banners", _areaBanners);
		tabs.addTab("Category Headers", _areaHeaders);

		_areaEdit.removeAll();
		_areaEdit.add(tabs, BorderLayout.CENTER);
		// The children were replaced, so the area is laid out again and repainted to show the
		// tabs.
		_areaEdit.validate();
		_areaEdit.repaint();
	}

	private class CommitAction extends AbstractAction {
		private CommitAction() {
			super("Commit");
			putValue(SHORT_DESCRIPTION, "Write the changes and send them to the Marketplace site");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			// Read once into a local so the worker thread keeps this bundle even if a later load
			// replaces _bundle.
			final AcquisitionBundle bundle = _bundle;
			if (null == bundle) {
				D20LF.Dlg.showError(_blocker, "Please load the Marketplace files first.");
				return;
			}

			final MarketplaceModel model = bundle._model;
			try {
				// The tabs write into the model on the Swing thread before any file is made. A
				// UserVisibleException from a later tab stops the commit, but values from earlier
				// tabs are already in the model.
				_areaHero.commit(model.getHeroItem());
				_areaFeatured.commit(model);
				_areaBanners.commit(model);
				_areaHeaders.commit(model);
			} catch (UserVisibleException uve) {
				D20LF.Dlg.showError(_blocker, uve);
				return;
			}

			new BlockerControl(CommitAction.class, "Updating the Marketplace...", _blocker) {
				{
					startThread();
				}

				@Override
				protected void work() {
					try {
						// Reuses the load's temporary folder, so the generated files overwrite the
						// downloaded copies that have the same names.
						final File dir = bundle._productDataFile.getParentFile();
						final File config = new File(dir, AcquisitionBundle.Key.CONFIG);
						final File headers = new File(dir, AcquisitionBundle.Key.CATEGORY_HEADERS);
						final File tags = new File(dir, AcquisitionBundle.Key.TAGS);
						MarketplaceConfigFileGenerator.generateConfigFile(config, model);
						CategoryHeaderModel.generateCategoryHeadersFile(headers, model);
						model.generateTagsFile(tags);

						// Each file is stored under Data/ with its local name, in this order. A
						// failed upload skips the ones after it and shows the error.
						for (File file : new File[]{config, headers, tags, bundle._categoriesOutputFile})
							upload(file, DATA_FOLDER + file.getName());
						// Runs only after every upload succeeded, followed by the success message.
						_wrp.keepAlive();
						D20LF.Dlg.showInfo(_blocker, "The Marketplace was updated.");
					} catch (Exception e) {
						D20LF.Dlg.showError(_blocker, "Failed to update the Marketplace", e);
					}
				}
			};
		}
	}
}
