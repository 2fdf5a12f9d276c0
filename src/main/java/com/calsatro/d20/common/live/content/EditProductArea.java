/*
 * Builds a Swing editor for one marketplace product's metadata. The form starts from the given
 * product, or from unapplied edits parked earlier in the static _memory map under the same product
 * id. Each editable field reports changes through Changer, which enables Apply and Revert. Apply
 * validates the form with resolveProduct(true) on the event thread, then runs the work in a
 * BlockerControl worker: an optional replacement folder upload, the metadata update, admin publish
 * and delete flag changes, and a refresh of the parent. Revert discards the parked edits, and
 * defer() parks the current unapplied edits so a later editor for the same id can restore them.
 */
package com.calsatro.d20.common.live.content;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.util.Stoppable;
import com.calsatro.d20.D20;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.FileChooserFactory;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.d20server.communications.interfaces.DLCAdminServices;
import com.calsatro.d20server.communications.messages.DLCContentUploadKey;
import com.calsatro.d20server.communications.messages.ProductMetaData;
import com.calsatro.lf.MinPause;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.event.ContentChangedAdapter;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;

final class EditProductArea extends JComponent {
	/**
	 * Unapplied edits keyed by product id and shared by every editor instance, so they outlive a
	 * discarded editor; defer() writes entries, and a successful Apply or a Revert removes them.
	 */
	private static Map<Integer, ProductMetaData> _memory = new HashMap<Integer, ProductMetaData>();

	private final MyProductsArea _parent;

	private JTextField _id, _fileSpecifier, _name, _category, _price, _descriptionURL, _publisher, _thumbnailURL,
			_fullImageURL;
	private JCheckBox _published;
	private JTextField _replacementFile;
	private JCheckBox _deleted;
	private JButton _buttonApply, _buttonRevert;

	/**
	 * Set by the Apply worker once the server calls succeed, so defer() does not park edits that
	 * were already sent; volatile because work(), started through startThread(), writes it and
	 * defer() reads it.
	 */
	private volatile boolean _applied;
	/**
	 * Always the product passed in, never the parked copy; Revert, Recover, gifting, the admin
	 * flag comparisons and the memory key all use it.
	 */
	private final ProductMetaData _originalProduct;
	private final boolean _isAdmin;

	EditProductArea(ProductMetaData pMD, MyProductsArea parent) {
		super();

		_parent = parent;
		_isAdmin = parent.wrp().isAdmin();

		boolean isApplyDirty;
		final Integer key = memoryKey(pMD);
		ProductMetaData shown = pMD;
		// When parked edits exist for this id they are shown instead, and the buttons start
		// enabled because the shown values may differ from the server copy.
		if (_memory.containsKey(key)) {
			shown = _memory.get(key);
			_originalProduct = pMD;
			isApplyDirty = true;
		} else {
			_originalProduct = pMD;
			isApplyDirty = false;
		}

		this.initWidgets(shown);
		JComponent areaTop = PanelFactory.newClearPanel(new BorderLayout(4, 0));
		areaTop.add(_id, BorderLayout.EAST);
		areaTop.add(_fileSpecifier, BorderLayout.CENTER);
		// texts and centers are parallel arrays for D20LF.Pnl.labeled: index 0 pairs "Id" with
		// areaTop (id and file specifier side by side), and the null labels at 1, 9 and 11 leave
		// _published, an empty spacer panel and _deleted unlabeled; keep both arrays in step when
		// adding a field.
		String[] texts = new String[] { "Id", null, "Name", "Publisher", "Category", "Price", "Desc. URL", "Pic URL",
				"Thumb URL", null, "Update Folder", null };
		final JComponent areaReplacement = LAF.Area.clear(new BorderLayout(2, 0));
		areaReplacement.add(_replacementFile, BorderLayout.CENTER);
		areaReplacement.add(LAF.Button.common(new PathAction()), BorderLayout.EAST);
		JComponent[] centers = new JComponent[] { areaTop, _published, _name, _publisher, _category,
				PanelFactory.newHuggingPanelW(_price), _descriptionURL, _fullImageURL, _thumbnailURL,
				PanelFactory.newClearPanel(), areaReplacement, _deleted };

		final JComponent areaConsoleW = LAF.Area.clear(new BorderLayout(1, 0));
		areaConsoleW.add(LAF.Button.common(new MassGiftAction()), BorderLayout.WEST);
		final AdminManagerWRP wrp = _parent.wrp();
		areaConsoleW.add(
				LAF.Button.common(new RecoverAction(_originalProduct, _parent.blocker(),
						wrp.svcCreator(), wrp.svcCatalog())),
				BorderLayout.EAST);

		final JComponent areaConsole = LAF.Area.clear(new BorderLayout(2, 0));
		areaConsole.add(areaConsoleW, BorderLayout.WEST);
		areaConsole.add(_buttonRevert = LAF.Button.common(new RevertAction()), BorderLayout.EAST);
		areaConsole.add(_buttonApply = LAF.Button.common(new ApplyAction()), BorderLayout.CENTER);

		final JComponent areaSouth = LAF.Area.clear(new BorderLayout(0, 8));
		areaSouth.add(areaConsole, BorderLayout.NORTH);
		// Only admins get the per-user gift row under the buttons.
		if (_isAdmin)
			areaSouth.add(new GiftProductArea(parent, _originalProduct), BorderLayout.SOUTH);

		setLayout(new BorderLayout());
		add(PanelFactory.newHuggingPanelN(D20LF.Pnl.labeled(texts, centers)));
		add(areaSouth, BorderLayout.SOUTH);

		setBorder(D20LF.Brdr.padded(4));

		// Buttons start enabled only when parked edits were restored.
		updateButtons(isApplyDirty);
		_applied = false;
	}

	private class PathAction extends AbstractAction {

		PathAction() {
			super("Path");
			this.putValue(SHORT_DESCRIPTION, "Opens a file chooser to browse to the replacement Content Folder");
		}

		public void actionPerformed(ActionEvent e) {
			try {
				// A cancelled chooser throws UserCancelledException, which leaves the current path
				// untouched.
				File file = FileChooserFactory.showBasicOpenDirectoryChooser(EditProductArea.this, null);
				_replacementFile.setText(file.getAbsolutePath());
			} catch (UserCancelledException uce) {
				// Dismiss
				return;
			}

		}
	}

	private class MassGiftAction extends AbstractAction {

		MassGiftAction() {
			super("Gift...");
			this.putValue(SHORT_DESCRIPTION, "Brings up a window to mass-gift this product to a list of Usernames");
		}

		public void actionPerformed(ActionEvent e) {
			// Gifts by the file specifier read from the read-only field.
			new CreatorMassGiftWRP(peekFileSpecifier(), _parent.wrp().svcCreator())
					.showDialog(EditProductArea.this);
		}
	}

	/**
	 * Apply and Revert are always enabled or disabled together.
	 */
	private void updateButtons(boolean isApplyDirty) {
		_buttonApply.setEnabled(isApplyDirty);
		_buttonRevert.setEnabled(isApplyDirty);
	}

	/**
	 * Builds every widget from pMD and attaches the shared Changer; the constructor's layout
	 * arrays reference these fields, so this runs before layout.
	 */
	private void initWidgets(ProductMetaData pMD) {
		final Changer changer = new Changer();
		final boolean deleted = pMD.isDeleted();

		final int FF = 14;
		_id = D20LF.T.field(Integer.toString(pMD.getId()), FF, 4);
		_id.setEditable(false);

		_fileSpecifier = D20LF.T.field(pMD.getFileSpecifier(), FF);
		_fileSpecifier.setEditable(false);

		_name = D20LF.T.field(pMD.getName(), FF);
		_name.getDocument().addDocumentListener(changer);

		_category = D20LF.T.field(pMD.getCategory(), FF);
		_category.getDocument().addDocumentListener(changer);

		// resolveProduct still handles price text that Integer.parseInt rejects.
		_price = D20LF.T.fieldNonNegInt(Integer.toString(pMD.getPrice()), FF);
		_price.setColumns(3);
		_price.getDocument().addDocumentListener(changer);

		_descriptionURL = D20LF.T.field(pMD.getDescriptionURL(), FF);
		_descriptionURL.getDocument().addDocumentListener(changer);

		_publisher = D20LF.T.field(pMD.getPublisher(), FF);
		_publisher.getDocument().addDocumentListener(changer);

		_thumbnailURL = D20LF.T.field(pMD.getThumbnailURL(), FF);
		_thumbnailURL.getDocument().addDocumentListener(changer);

		_fullImageURL = D20LF.T.field(pMD.getFullImageURL(), FF);
		_fullImageURL.getDocument().addDocumentListener(changer);

		_published = D20LF.Bttn.check("Published");
		_published.setSelected(pMD.isPublished());
		_published.setToolTipText("Only published products will appear in the Marketplace. Admin only");

		_deleted = D20LF.Bttn.check("Deleted");
		_deleted.setSelected(deleted);
		_deleted.setToolTipText("Deleted products will not appear in the Marketplace. Admin only");

		// Non-admins see both flags read-only; for admins, toggling Deleted both marks the form
		// dirty and immediately enables or disables the other fields.
		if (_isAdmin) {
			_published.addActionListener(changer);
			_deleted.addActionListener(changer);
			_deleted.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					configureDeletion(_deleted.isSelected());
				}
			});
		} else {
			_published.setEnabled(false);
			_published.setToolTipText("Only Marketplace Admins may publish");
			_deleted.setEnabled(false);
			_deleted.setToolTipText("Only Marketplace Admins may delete");
		}

		_replacementFile = D20LF.T.field("", FF);
		_replacementFile.getDocument().addDocumentListener(changer);
		_replacementFile.setToolTipText(
				"The path to the local target directory that contains replacement assets files for the uploaded product file");

		// Applies the initial deleted state, so a deleted product opens with its fields disabled.
		this.configureDeletion(deleted);
	}

	/**
	 * Locks the editable text fields and Published while the product is marked deleted; Deleted
	 * itself stays enabled so it can be undone, and Published stays disabled for non-admins in
	 * either case.
	 */
	private void configureDeletion(boolean deleted) {
		final boolean enabled = !deleted;
		_name.setEnabled(enabled);
		_category.setEnabled(enabled);
		_price.setEnabled(enabled);
		_descriptionURL.setEnabled(enabled);
		_publisher.setEnabled(enabled);
		_thumbnailURL.setEnabled(enabled);
		_fullImageURL.setEnabled(enabled);
		_published.setEnabled(enabled && _isAdmin);

		_replacementFile.setEnabled(enabled);
	}

	private String peekFileSpecifier() {
		return _fileSpecifier.getText();
	}

	/**
	 * Builds a ProductMetaData from the form. With trip true, an empty Category or Publisher or an
	 * unparseable Price focuses that field and throws; with trip false each falls back to the
	 * original's value, so Price "abc" with an original price of 5 yields 5. Name is taken
	 * untrimmed and the URLs are trimmed, none of them checked.
	 */
	private ProductMetaData resolveProduct(boolean trip) throws UserVisibleException {
		final String fileSpecifier = this.peekFileSpecifier();
		final String name = _name.getText();

		String category = _category.getText().trim();
		if (category.isEmpty()) {
			if (trip) {
				_category.requestFocus();
				throw new UserVisibleException("Please provide a Category");
			} else
				category = _originalProduct.getCategory();
		}

		int price;
		try {
			price = Integer.parseInt(_price.getText());
		} catch (NumberFormatException nfe) {
			if (trip) {
				_price.requestFocus();
				throw new UserVisibleException("Please provide a valid Price");
			} else
				price = _originalProduct.getPrice();
		}

		final String descriptionURL = _descriptionURL.getText().trim();

		String publisher = _publisher.getText().trim();
		if (publisher.isEmpty()) {
			if (trip) {
				_publisher.requestFocus();
				throw new UserVisibleException("Please provide a Publisher");
			} else
				publisher = _originalProduct.getPublisher();
		}

		final String thumbnailURL = _thumbnailURL.getText().trim();
		final String fullImageURL = _fullImageURL.getText().trim();

		final ProductMetaData pMD = new ProductMetaData(fileSpecifier, name, category, price, descriptionURL,
				publisher, thumbnailURL, fullImageURL, _parent._company.getId(), D20.VERSION);
		// The constructor call carries no id, so it is copied from the read-only Id field.
		pMD.setId(Integer.parseInt(_id.getText()));

		pMD.setPublished(_published.isSelected());
		pMD.setDeleted(_deleted.isSelected());
		return pMD;
	}

	private class RevertAction extends AbstractAction {
		private RevertAction() {
			super("Revert");
		}

		public void actionPerformed(ActionEvent ae) {
			if (D20LF.Dlg.showConfirmation(EditProductArea.this,
					"All changes to the Product will be reverted. Continue?"))
				this.removeAndRefresh();
		}

		/**
		 * Dropping the parked entry first keeps a rebuilt editor from restoring the discarded
		 * edits; the parent is then handed the original product.
		 */
		private void removeAndRefresh() {
			_memory.remove(memoryKey(_originalProduct));
			_parent.revertProductTo(_originalProduct);
		}
	}

	private class ApplyAction extends AbstractAction {
		private ApplyAction() {
			super("Apply");
		}

		/**
		 * An empty path means no replacement upload and returns null; a non-empty path must name
		 * an existing directory, otherwise a UserVisibleException is thrown.
		 */
		private File resolveReplacementFolder() throws UserVisibleException {
			final String replacementFilePath = _replacementFile.getText().trim();
			if (!replacementFilePath.isEmpty()) {
				final File file = new File(replacementFilePath);
				if (!file.isDirectory()) {
					_fileSpecifier.requestFocus();
					throw new UserVisibleException("Could not find folder: " + file.getAbsolutePath());
				}

				return file;
			}

			return null;
		}

		public void actionPerformed(ActionEvent e) {
			final ProductMetaData product;
			final File replacementFolder;

			// Validation runs before any worker starts, so a bad field only shows an error dialog
			// and leaves the form as it is.
			try {
				product = resolveProduct(true);
				replacementFolder = this.resolveReplacementFolder();
			} catch (UserVisibleException uve) {
				D20LF.Dlg.showError(EditProductArea.this, uve);
				return;
			}

			class ApplyLogic extends BlockerControl {
				ApplyLogic() {
					// The worker is started from the constructor, so the bare new ApplyLogic()
					// below is what launches work().
					super(ApplyLogic.class.getName(), "Applying...", _parent.blocker(), false);
					startThread();
				}

				protected void work() {
					boolean success = true;
					final MinPause paws = new MinPause(1500);
					try {
						if (null != replacementFolder) {
							final BlockerView blocker = _parent.blocker();
							// The Stoppable is wired to a Cancel button on the blocker and passed
							// to uploadFolder; the finally below removes that button whether the
							// upload finishes, is cancelled or fails.
							final Stoppable stopper = new Stoppable();
							blocker.setCancelButton(LAF.Button.stopperCancel(stopper));
							try {
								// Validate, request an upload key for this product, then upload;
								// any failure here clears success, so the metadata update below is
								// skipped.
								CreateNewProductWRP.validateFolder(replacementFolder);

								final DLCContentUploadKey contentUploadKey = _parent.wrp()
										.svcCreator()
										.requestDLCFileUpload(product, true);

								CreateNewProductWRP.uploadFolder(contentUploadKey, product,
										replacementFolder, _parent.blocker(), stopper);

							} catch (Stoppable.DeathSignaledException dse) {
								// A cancel can arrive after some server-side work has already
								// happened, hence the hedged message.
								D20LF.Dlg.showInfo(EditProductArea.this,
										"Upload canceled; Product may have been still updated.");
								success = false;
							} catch (Exception e) {
								D20LF.Dlg.showError(EditProductArea.this, "Failed to upload", e);
								success = false;
							} finally {
								blocker.removeCancelButton();
							}
						}

						if (success) {
							_parent.wrp().svcCreator().updateProductInfo(product);

							// Flag changes go through the admin service only when they differ from
							// the original, keyed by the original file specifier; for example, an
							// unpublished original with the box ticked sends
							// publishProductInfo(spec, true).
							if (_isAdmin) {
								final DLCAdminServices servicesAdmin = _parent.wrp().svcAdmin();
								boolean published = product.isPublished();
								if (_originalProduct.isPublished() != published)
									servicesAdmin.publishProductInfo(_originalProduct.getFileSpecifier(),
											published);

								boolean deleted = product.isDeleted();
								if (_originalProduct.isDeleted() != deleted)
									servicesAdmin.deleteProductInfo(_originalProduct.getFileSpecifier(),
											deleted);
							}
						}
					} catch (Exception e) {
						D20LF.Dlg.showError(EditProductArea.this, "Failed to update", e);
						success = false;
					}

					// Only a fully successful apply marks this editor applied and drops its parked
					// entry, so defer() will not re-park edits already sent; on failure the edits
					// stay in the form.
					if (success)
						try {
							_applied = true;
							final Integer key = memoryKey(_originalProduct);
							_memory.remove(key);
							_parent.refresh();
						} catch (Exception e) {
							D20LF.Dlg.showError(EditProductArea.this, "Failed to refresh", e);
						}

					// Reached on every path, because each failure above is caught.
					paws.conclude();
				}
			}
			new ApplyLogic();
		}
	}

	/**
	 * Any text edit or admin checkbox toggle enables Apply and Revert, even an edit that restores
	 * the original value.
	 */
	private class Changer extends ContentChangedAdapter {
		protected void recognizeChange() {
			updateButtons(true);
		}
	}

	/**
	 * Parks the current edits when they are unapplied and dirty, using the lenient
	 * resolveProduct(false) so invalid fields fall back to the original values instead of failing;
	 * errors are only logged.
	 */
	void defer() {
		if (!_applied && _buttonApply.isEnabled())
			try {
				_memory.put(memoryKey(_originalProduct), resolveProduct(false));
			} catch (Exception e) {
				LoggingManager.severe(EditProductArea.class,
						"Unexpected error deferring", e);
			}
	}

	/**
	 * Products are identified in _memory by their numeric id alone.
	 */
	private static Integer memoryKey(ProductMetaData pdm) {
		return pdm.getId();
	}
}
