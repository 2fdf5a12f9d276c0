/*
 * Adds an Import Image button below the inherited chooser. Pressing it opens an ImportImageWRP_PC
 * dialog over this view for the chosen file.
 */
package com.calsatro.d20.common.lf.res;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.res.server.RESEntity;
import com.sengent.common.control.exception.UserCancelledException;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collection;

import javax.swing.AbstractAction;

/**
 * The player's chooser, which can also import an image of the player's own and send it to the
 * GM. Given a file, the first import takes that file.
 */
public class CategoryEntityChooser_PC extends CategoryEntityChooserView {
	private File _incomingFile;

	public CategoryEntityChooser_PC(AbstractApp app, String category, Collection<RESEntity> entities, File incomingFile) {
		super(app, category, entities);
		_incomingFile = incomingFile;
		add(LAF.Area.Floating.horizontal(LAF.Button.common(new ImportAction())), BorderLayout.SOUTH);
	}

	private class ImportAction extends AbstractAction {
		ImportAction() {
			super("Import Image...");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			// The incoming file is taken and cleared in one step, so only the first press uses it
			// and every later press asks for a file.
			File file = _incomingFile;
			_incomingFile = null;
			if (null == file)
				try {
					file = D20LF.Dlg.showFileOpen(_app, CategoryEntityChooser_PC.this, ImportImageWRP.class.getName(), null, "Import");
				} catch (UserCancelledException uce) {
					// Cancelling the file dialog ends the press without showing an import dialog.
					return;
				}
			new ImportImageWRP_PC(_app, CategoryEntityChooser_PC.this, _category, file).showDialog(CategoryEntityChooser_PC.this);
		}
	}
}
