/*
 * Combines a text field and a Browse button into a picker for one file or, when built with
 * isDirectory, one directory. A path can be typed into the field, dropped onto it, or picked in
 * the dialog the button opens; dropping and browsing both write it through pokeFilename. Callers
 * read it back with peekFilename, or with peekFilenameOrThrowIfNotExists, which first has
 * throwIfNotExists confirm through isEmpty and exists that the trimmed path names an existing
 * entry of the expected kind.
 */
package com.calsatro.d20.common.lf;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.mvc.D20AbstractMVC;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTextField;

import org.apache.logging.log4j.Logger;

public class FileChooserVC extends D20AbstractMVC
	{
		private static final Logger lg = LoggingManager.getLogger(FileChooserVC.class);
		private final AbstractApp<?> _app;
		private final JTextField _textFile;
		/**
		 * Passed unchanged to both chooser dialogs in chooseFile.
		 */
		private final String _pathKey;
		/**
		 * Selects directory mode: it decides which dialog chooseFile opens, which dropped entries
		 * are accepted and what exists tests.
		 */
		private final boolean _isDirectory;
		private final JButton _buttonChoose;

		public FileChooserVC(final AbstractApp<?> app, final String pathKey)
			{
				// Defaults to file mode.
				this(app, pathKey, false);
			}

		public FileChooserVC(final AbstractApp<?> app, final String pathKey, final boolean isDirectory)
			{
				super();

				_app = app;
				_pathKey = pathKey;
				_isDirectory = isDirectory;
				_textFile = LAF.Text.field();
				_buttonChoose = LAF.Button.common(new ChooseAction());
			}

		public void pokeFilename(final String filename)
			{
				_textFile.setText(filename);
				// Moves the caret to the start so a long path shows its beginning rather than its
				// end.
				_textFile.setCaretPosition(0);
			}

		public String peekFilename()
			{
				// Surrounding whitespace is dropped, so a field holding only spaces reads as
				// empty.
				return _textFile.getText().trim();
			}

		/**
		 * Resolves the filename as a non-null, non-empty String only if the path
		 * points to an existing file.
		 * 
		 * @return A non-null, non-empty filename.
		 * @throws UserVisibleException
		 *             The path is null or empty or the file doesn't exist. Retry.
		 */
		public String peekFilenameOrThrowIfNotExists()
			throws UserVisibleException
			{
				throwIfNotExists();

				return peekFilename();
			}

		public JTextField peekTextField()
			{
				return _textFile;
			}

		public JButton peekButton()
			{
				return _buttonChoose;
			}

		protected JComponent buildContent_Initial()
			{
				final JComponent area = LAF.Area.clear(new BorderLayout(2, 0));
				area.add(_textFile, BorderLayout.CENTER);
				new FileDropper(_textFile)
					{
						@Override
						protected void handleDrop(final List<File> files)
							throws Exception
							{
								// Only the first dropped entry is considered; any further entries
								// are ignored.
								final File file = files.get(0);
								final boolean allow = _isDirectory ?
									file.isDirectory() :
									file.isFile();
								// The refusal message names the kind that was dropped and forms
								// the plural by appending s, giving Directories or Files.
								if (allow)
									pokeFilename(file.getAbsolutePath());
								else
									D20LF.Dlg.showError(
											getView(),
											"You dragged a " + (_isDirectory ? "File" : "Directory")
													+ "; however, only " + (_isDirectory ? "Directorie" : "File")
													+ "s are allowed here.");
							}
					};

				area.add(_buttonChoose, BorderLayout.EAST);

				return area;
			}

		protected File chooseFile()
			throws UserCancelledException
			{
				File file;
				// Cancelling either dialog raises UserCancelledException, which passes straight
				// through to the caller.
				if (_isDirectory)
					file = FileChooserFactory.showBasicOpenDirectoryChooser(_app, getView(), _pathKey, null);
				else
					file = D20LF.Dlg.showFileOpen(_app, getView(), _pathKey, null, "Choose");

				return file;
			}

		private class ChooseAction
			extends AbstractAction
			{
				ChooseAction()
					{
						super("Browse");
					}

				@Override
				public void actionPerformed(final ActionEvent ae)
					{
						// A cancelled dialog leaves the field as it was, and no message is shown.
						try
							{
								final File file = chooseFile();
								pokeFilename(file.getAbsolutePath());
							}
						catch (final UserCancelledException exCancelled)
							{/* no impact */
							}
					}
			}


		// guards

		/**
		 * @return true if the path is null or empty.
		 */
		public boolean isEmpty()
			{
				final String filename = peekFilename().trim();
				return filename.isEmpty() ? true : false;
			}

		/**
		 * @return true if the path refers to an existing file
		 */
		public boolean exists()
			{
				// An empty path counts as missing without touching the file system.
				if (isEmpty())
					return false;

				final String filename = peekFilename();
				final File file = new File(filename);
				// In file mode a directory fails the test, and in directory mode a file does.
				return _isDirectory ? file.isDirectory() : file.isFile();
			}

		public void throwIfNotExists()
			throws UserVisibleException
			{
				if (isEmpty() || !exists())
					{
						// Focus moves to the field before the throw so the user can correct the
						// path straight away.
						_textFile.requestFocus();
						throw new UserVisibleException("Please specify a valid " + (_isDirectory ? "Directory" : "File"));
					}

			}
	}
