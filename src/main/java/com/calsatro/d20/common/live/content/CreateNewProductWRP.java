/*
 * Builds and runs a modal dialog that registers a new content product under a user-entered
 * specifier and uploads a packed copy of a chosen content folder for it. Pressing Create, or Enter
 * in either field, starts a CommitLogic worker behind the blocker view. The worker checks the
 * inputs and the folder layout (validateFolder), asks DLCCreatorServices for an upload key, and
 * packs and PUTs the folder (uploadFolder). It then sends the packed file's SHA-256 for
 * validation. On success it records the created specifier and clears _isCanceled so the opener can
 * read both through getCreatedSpecifier and isCanceled.
 */
package com.calsatro.d20.common.live.content;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.FileLibrary;
import com.calsatro.common.ObjectLibrary;
import com.calsatro.common.control.event.ProgressAdapter;
import com.calsatro.common.control.event.ProgressListener;
import com.calsatro.common.util.GlavBall;
import com.calsatro.common.util.Stoppable;
import com.calsatro.common.util.net.CommunicationException;
import com.calsatro.common.util.net.HTTPHeader;
import com.calsatro.common.util.net.HTTPRequest;
import com.calsatro.common.util.net.HTTPResponse;
import com.calsatro.d20.D20;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.FileChooserFactory;
import com.calsatro.d20.common.live.market.ContentMarketplaceWRP;
import com.calsatro.d20.common.live.market.MarketLAF;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.d20server.communications.exceptions.ProductExistsException;
import com.calsatro.d20server.communications.interfaces.DLCCreatorServices;
import com.calsatro.d20server.communications.messages.DLCContentUploadKey;
import com.calsatro.d20server.communications.messages.ProductMetaData;
import com.calsatro.lf.MinPause;
import com.calsatro.lf.win.MGWindowReadyPanel;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public final class CreateNewProductWRP extends MGWindowReadyPanel {
	private final MyProductsArea _parent;
	private final DLCCreatorServices _services;
	private final JTextField _specifier, _filePath;
	private final BlockerView _blocker;
	private String _createdSpecifier;
	/**
	 * Starts true and becomes false only at the end of a commit that got past product creation, so
	 * closing the window any other way reads as cancelled.
	 */
	private boolean _isCanceled = true;

	CreateNewProductWRP(DLCCreatorServices services, String spec, MyProductsArea parent) {
		_services = services;
		_parent = parent;
		_createdSpecifier = null;

		final int FF = 16;

		// Specifier field built with the initial spec; the same field and the folder field share
		// one CommitAction below.
		this._specifier = D20LF.T.field(spec, FF, 50);
		this._specifier.setToolTipText("A unique identifier for this Content.  Use / to create a folder structure");

		this._filePath = D20LF.T.field("", FF);
		this._filePath.setToolTipText("The path to the folder with the files and directories to be packaged for this Content");

		JComponent area = PanelFactory.newClearPanel(new BorderLayout(0,4));
		area.add(D20LF.Pnl.labeled(new String[]{"Specifier", "Content Folder"}, new JComponent[]{this._specifier, buildContent_Path()} ));

		class CommitAction extends AbstractAction {
			CommitAction() {
				super("Create");
			}

			public void actionPerformed(ActionEvent ae) {
				// Each press builds a new CommitLogic, whose constructor starts the background
				// work at once.
				new CommitLogic();
			}
		}
		CommitAction commitAction = new CommitAction();
		area.add(PanelFactory.newFloatingPanelH(LAF.Button.common(commitAction)), BorderLayout.SOUTH);

		area.setBorder(D20LF.Brdr.padded(40, 8, 40, 8));
		// Enter in either text field fires the same commit as the Create button.
		_specifier.addActionListener(commitAction);
		_filePath.addActionListener(commitAction);

		this._blocker = MarketLAF.Area.blocker(area);
		setLayout(new BorderLayout());
		add(_blocker, BorderLayout.CENTER);
		setModal(true);
	}

	boolean isCanceled() {
		return this._isCanceled;
	}

	private JComponent buildContent_Path() {
		JComponent area = LAF.Area.clear(2, 0);
		area.add(this._filePath, BorderLayout.CENTER);
		area.add(LAF.Button.common(new PathAction()), BorderLayout.EAST);
		return area;
	}

	private class PathAction extends AbstractAction {
		private PathAction() {
			super("Path");
			this.putValue(AbstractAction.SHORT_DESCRIPTION, "Opens a file chooser to browse to the Content Folder");
		}

		public void actionPerformed(ActionEvent ae) {
			try {
				// The chooser reports cancellation by throwing UserCancelledException, which
				// leaves the current path text unchanged.
				File file = FileChooserFactory.showBasicOpenDirectoryChooser(_blocker, null);
				_filePath.setText(file.getAbsolutePath());
			} catch (UserCancelledException uce) {
				//ignore
			}
		}
	}

	String getCreatedSpecifier() {
		return this._createdSpecifier;
	}

	public String getTitle() {
		return "Create New Product";
	}

	public static String resolveFileSpecifier(JTextComponent field) throws UserVisibleException {
		// Backslashes become forward slashes before the character check, so "a\\b" is returned as
		// "a/b" and treated as a folder path.
		String specifier = field.getText().trim();
		specifier = specifier.replace("\\", "/");
		
		char illegal = FileLibrary.hasIllegalFileCharacter(specifier);
		// Any character the library reports other than '\0' or '/' is rejected; '/' is let through
		// because it separates folders in the specifier.
		if (illegal != '\0' && illegal != '/')
			throw new UserVisibleException("Specifier not allowed to have the character '" + illegal + "'");
		return specifier;
	}

	private String resolveFileSpecifier() throws UserVisibleException {
		return resolveFileSpecifier(_specifier);
	}

	static String resolveFilePath(String text) {
		// Use forward slash for consistency
		text = text.replace("\\", "/");
		return text;
	}

	private String resolveFilePath() {
		String text = this._filePath.getText().trim();
		return resolveFilePath(text);
	}

	private class CommitLogic extends BlockerControl {
		private CommitLogic() {
			// The blocker view covers the form while the commit runs; the worker is started from
			// the constructor.
			super(CommitLogic.class.getName(), "Creating...", _blocker, false);
			startThread();
		}

		protected void work() {
			MinPause paws = new MinPause(2000);

			// Cleared first so a failed retry cannot leave a specifier from an earlier attempt.
			_createdSpecifier = null;

			try {
				String resolveFileSpecifier = resolveFileSpecifier();
				// Each input check moves focus to the offending field and throws; the outer catch
				// shows the message and keeps the dialog open.
				if( resolveFileSpecifier.isEmpty() ) {
					_blocker.setComponentRequestingFocus(_specifier);
                    throw new UserVisibleException("Please choose a File Specifier");
                }
				String filePath = resolveFilePath().trim();
				if( filePath.isEmpty() ) {
					_blocker.setComponentRequestingFocus(_filePath);
                    throw new UserVisibleException("Please choose a Content Folder");
                }
				
				File dirContentToPackage = new File(filePath);
				// isFile is tested before isDirectory so a file path gets its own message instead
				// of "Could not find folder".
				if( dirContentToPackage.isFile() ) {
					_blocker.setComponentRequestingFocus(_filePath);
                    throw new UserVisibleException("Please choose a folder not a file");
                }
				if( !dirContentToPackage.isDirectory() ) {
					_blocker.setComponentRequestingFocus(_filePath);
                    throw new UserVisibleException("Could not find folder: " + dirContentToPackage.getAbsolutePath());
                }
				
				try {
					// Checked before any server call, so a badly laid out folder never creates a
					// product.
					validateFolder(dirContentToPackage);
				} catch (UserVisibleException uve) {
					_filePath.requestFocus();
                    throw uve;
                }
				
				// Create the product and specifier
				ProductMetaData product = new ProductMetaData(resolveFileSpecifier, 
																"Unnamed", 
																"Uncategorized", 
																0, 
																"", 
																"Anonymous", 
																"", 
																"", 
																_parent._company.getId(), 
																D20.VERSION);

				// From here on the product may exist on the server; a ProductExistsException from
				// the service is reported below as a duplicate specifier.
				DLCContentUploadKey contentUploadKey = _services.requestDLCFileUpload(product, false);

				File uploadedFile;
				Stoppable stopper = new Stoppable();
				// The stop-driven cancel button is shown only for the pack-and-upload step; the
				// finally removes it whether upload finished, was stopped or failed.
				_blocker.setCancelButton(LAF.Button.stopperCancel(stopper));
				try {
					uploadedFile = uploadFolder(contentUploadKey, product, dirContentToPackage, _blocker, stopper);
				} catch(Stoppable.DeathSignaledException dse) {
					// Stopping is not treated as a failure of the commit: uploadedFile is set to
					// null and the flow continues.
					D20LF.Dlg.showInfo(_blocker, "Upload canceled, though the Product may have been created.");
					uploadedFile = null;
				} catch(Exception e) {
					uploadedFile = null;
					D20LF.Dlg.showError(_blocker, "Failure during upload", e);
				} finally {
					_blocker.removeCancelButton();
				}

				// The hash is sent only when a packed file came back; a validation error is shown
				// but does not stop the commit from completing.
				if( null != uploadedFile ) {
					try {
						String sha256 = FileLibrary.sha256File(uploadedFile);
						_services.validateDLCFileUpload(resolveFileSpecifier, sha256);
					}catch(Exception e) {
						D20LF.Dlg.showError(_blocker, "Failed to validate uploaded file", e);
					}
				}

				// The success steps are reached even after a stopped or failed upload, because
				// those paths only report and null the file; the window then closes with the
				// product's specifier recorded.
				paws.conclude();
				_createdSpecifier = product.getFileSpecifier();
				_isCanceled = false;
				disposeWindow();
			} catch (ProductExistsException e) {
				D20LF.Dlg.showError(_blocker, "There is already Content using this Specifier.  Please edit it instead.");
			} catch (UserVisibleException uve) {
				D20LF.Dlg.showError(_blocker, uve);
			} catch (Exception e) {
				D20LF.Dlg.showError(_blocker, "Failed to create Content", e);
			}
		}
	}

	/**
	 * Category names are matched exactly and case-sensitively through a HashSet, so "Maps" is
	 * refused while "maps" is accepted.
	 */
	private static final String[] VALID_DIRS = new String[]{"CTR", "FLR", "ITEM", "MARKERS", "LIGHTS", "STATUS", "creature", "maps", "handout", "ManuallySpecified", "creatureclasstemplate"};
	
	/**
	 * The folder must be non-empty, hold only directories at its top level, each named in
	 * VALID_DIRS, and each with some content as returned by FileLibrary.getDirectoryContent. For
	 * example, a folder with "maps/a.png" and "notes.txt" fails on notes.txt. The first offending
	 * entry in listing order is the one reported.
	 */
	static void validateFolder(File contentFolder) throws UserVisibleException {
		// Callers check isDirectory before calling, as CommitLogic does.
		final List<File> directoryContent = Arrays.asList(contentFolder.listFiles());
		if (directoryContent.isEmpty())
			throw new UserVisibleException("Content Folder must not be empty.\n\nPlease choose a parent directory that contains at least one file in at least one of the following Category subdirectories:\n" + ObjectLibrary.formatArray(VALID_DIRS, "\n"));

		Set<String> validDirs = new HashSet<String>();
		for (String validDir : VALID_DIRS) {
			validDirs.add(validDir);
		}

		for (Iterator<?> i = directoryContent.iterator(); i.hasNext();) {
			File file = (File) i.next();
			if (!file.isDirectory())
				throw new UserVisibleException("Only valid directories are allowed at the top level of the Content Folder. Please remove: " + file.getAbsolutePath() + '.');
			String filename = file.getName();
			if (!validDirs.contains(filename))
				throw new UserVisibleException("'" + filename + "' is not a valid Category.\n\nPlease remove it or rename to one of:\n" + ObjectLibrary.formatArray(VALID_DIRS, "\n") + '.');
			final List<File> directoryContent2 = FileLibrary.getDirectoryContent(file, true, null);
			if (directoryContent2.isEmpty())
				throw new UserVisibleException("Category '" + filename + "' is not allowed to be empty.");
		}
	}

	/**
	 * Packs the folder into a temporary file and uploads it to the URL of the upload key.
	 * 
	 * @return the packed file that was uploaded
	 */
	public static File uploadFolder(DLCContentUploadKey contentUploadKey, ProductMetaData product, File dirContentToPackage, final ProgressListener blocker, Stoppable stopper) throws Exception {
		String uploadURL = contentUploadKey.getUploadURL();
		// The URL actually used is the key's upload URL after
		// ContentMarketplaceWRP.potentiallyOverrideDownloadURL.
		uploadURL = ContentMarketplaceWRP.potentiallyOverrideDownloadURL(contentUploadKey.getUploadURL());

		File glavball = File.createTempFile("dlc2up", "mg");
		// The packed file is returned to the caller for hashing, so it is not deleted here;
		// deleteOnExit removes it when the JVM ends.
		glavball.deleteOnExit();

		class ListenerPack extends ProgressAdapter {
			public void updateProgress(float percentComplete) {
				blocker.updateMessage(ContentMarketplaceWRP.progressMessage("Packing", percentComplete));
			}
		}

		// Packing shares the stopper with the upload, so one cancel button can interrupt either
		// phase.
		GlavBall.packDirToFile(dirContentToPackage, glavball, stopper, new ListenerPack());
		blocker.updateMessage("Packing complete.");

		// Upload the file
		String md5 = FileLibrary.md5File(glavball);

		HTTPHeader rangeHeader = new HTTPHeader("Content-MD5", md5);
		HTTPRequest req = HTTPRequest.newPutRequest(uploadURL,
				glavball, Collections.singletonList(rangeHeader));

		class ListenerUpload extends ProgressAdapter {
			public void updateProgress(float percentComplete) {
				blocker.updateMessage(ContentMarketplaceWRP.progressMessage("Uploading", percentComplete));
			}
		}

		req.setProgressListener(new ListenerUpload());
		// 8 * 60 * 60000 = 28,800,000 ms, an eight-hour timeout for large uploads.
		req.setTimeoutMillis(8 * 60 * 60000);
		req.setStopper(stopper);

		LoggingManager.info(CreateNewProductWRP.class, "Uploading product for fileSpec: " + product.getFileSpecifier() + ", to URL: " + uploadURL);
		HTTPResponse res = req.invoke();

		// A response without a success code becomes a CommunicationException, which CommitLogic
		// catches as a general upload failure.
		if (!res.hasSuccessfulCode()) {
			blocker.updateMessage("Upload failed.");
			throw new CommunicationException("Failed uploading product for fileSpec: " + product.getFileSpecifier() + ", to URL: " + uploadURL);
		}

		blocker.updateMessage("Upload complete.");

		return glavball;
	}
}
