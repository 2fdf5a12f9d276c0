/*
 * Builds a game console page where a player picks a creature file and sends it to the GM. The
 * button's action opens a file chooser limited by the native creature file filter, then hands the
 * chosen file to a blocker task. That task uploads the file through FileUploader and shows an
 * error dialog if the transport or the file read fails. The PC given to the constructor supplies
 * the chooser parent, the blocker view, the error frame and the upload connection.
 */
package com.calsatro.d20.pc.portable;

import com.evrenix.util.LoggingManager;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.dm.console.Console_Abstract_Game;
import com.calsatro.d20.dm.console.creature.ImportCreaturePlugin_Native;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.pc.PC;
import com.calsatro.d20.pc.transport.FileUploader;
import com.calsatro.transport.exceptions.TransportException;
import com.calsatro.util.CryptUtil;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

public class Console_UploadCreature extends Console_Abstract_Game {
	/**
	 * Passed as the path key to the file-open dialog on every upload.
	 */
	private static final String PATH_KEY = "Console_UploadCreature";
	private final PC _pc;

	public Console_UploadCreature(PC pc) {
		_pc = pc;		
	}
	
	@Override
	public void reap() {
		//Nothing
	}
	
	/**
	 * The text pane is made non-opaque so that the clear panel behind it shows through around the
	 * 14-point info text.
	 */
	private JComponent buildNotesSection() {
		JComponent panel = PanelFactory.newClearPanel();
		
		final String msg = "\n\nThe Upload Creature button below allows you to submit creatures to the Judge for approval.  Creatures must be created in d20pro's Judge mode and exported to a file.  If you have a Player-only license, you may still upload *.d20_ctr files.\n\n"; 
		JTextComponent textPane = D20LF.T.info(msg, 14);	
		textPane.setOpaque(false);
		panel.add(textPane);
		
		return panel;
	}
	
	/**
	 * Puts the notes in the center and the upload button in a floating row along the south edge,
	 * all inside a 4-pixel padded border.
	 */
	protected JComponent buildContent_Initial() {
		JButton button = LAF.Button.common(new DemandUploadDecisionAction());
		
		JComponent area = PanelFactory.newClearPanel();
		area.setBorder(D20LF.Brdr.padded(4));
		
		area.add(buildNotesSection(), BorderLayout.CENTER);
		area.add(PanelFactory.newFloatingPanelH(button), BorderLayout.SOUTH);
		
		return area;
	}
	
	@SuppressWarnings("serial")
	private class DemandUploadDecisionAction extends AbstractAction {
		private DemandUploadDecisionAction() {
			super("Upload Creature");
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				
				File file = D20LF.Dlg.showFileOpen(_pc, 
						null, 
						PATH_KEY, 
						"d20_ctr", 
						"Upload",
						new ImportCreaturePlugin_Native.NativeFileFilter());
				
				// Building the task is enough to start it, because its constructor calls
				// startThread itself. A cancelled chooser skips this line and starts nothing.
				new UploadCreatureTask( file );
			} catch (UserCancelledException ok) {
				//Choose not to upload yet
				return;
			}
		}
	}
	
	private class UploadCreatureTask extends BlockerControl {
		private final File _file;

		private UploadCreatureTask(File file) {
			super("UploadCreatureTask", "Uploading Creature...", _pc.accessGameBlockerView(), false);
			
			_file = file;
			
			// Called only after _file is assigned, because work reads _file.
			startThread();
		}

		@Override
		protected void work() {
			try {
				FileUploader uploader = new FileUploader(_pc);
				// The subsystem tag is always d20_ctr. The encrypted flag comes from checking the
				// file's own content with CryptUtil.
				uploader.uploadFile(_file, "d20_ctr", CryptUtil.isEncoded(_file));
				
			} catch (TransportException te) {
				String msg = "Failed to communicate with GM while uploading Creature";
				LoggingManager.warn(UploadCreatureTask.class, msg, te);
				D20LF.Dlg.showError(_pc.accessFrame(), msg);
				
			} catch (IOException ioe) {
				String msg = "Failed to upload Creature";
				LoggingManager.warn(UploadCreatureTask.class, msg, ioe);
				D20LF.Dlg.showError(_pc.accessFrame(), msg);
			}
		}
	}

	@Override
	public String getName() {
		return "Upload";
	}
}
