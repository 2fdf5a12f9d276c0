/*
 * An import step that saves a chosen image into a category through ImageUploadUtil and records the
 * id it gets back. runCommitTask starts a blocking task labelled "Importing...". Its work resolves
 * the target, then either copies the original file or re-encodes the image area as PNG or JPG,
 * depending on the save-as choice, and finally sends the images to the GM. commit refreshes the
 * view, then closes the window on success or re-enables OK so the user can try again.
 */
package com.calsatro.d20.common.lf.res;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.util.D20ImageUtil;
import com.calsatro.d20.dm.portable.ImageUploadUtil;
import com.calsatro.d20.laf.BlockerControl;
import com.sengent.common.FileLibrary;
import com.sengent.common.control.exception.UserVisibleException;

import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import org.apache.commons.io.FilenameUtils;

public class ImportImageWRP_PC extends ImportImageWRP{

	public ImportImageWRP_PC(AbstractApp app, CategoryEntityChooserView view, String category) {
		super(app, view, category);
	}

	
	public ImportImageWRP_PC(AbstractApp app, CategoryEntityChooserView view, String category, File incomingFile) {
		super(app, view, category, incomingFile);
	}
	
	protected void runCommitTask() {
		// The task starts its own thread from its constructor, so creating it is enough.
		new CommitTask();
	}
	
	private class CommitTask extends BlockerControl{
		private boolean _pass = false;
		
		private CommitTask(){
			super(CommitTask.class.getName(),"Importing...",ImportImageWRP_PC.this._blocker,false);
			
			startThread();
		}
		
		/**
		 * Maps the save-as choice to an extension with its dot: "Original File" keeps the source
		 * file's extension, PNG and JPG use their format's extension, and any other choice throws.
		 */
		private String resolveExtension() {
			String saveAs = ImportImageWRP_PC.this.accessSaveAs();
			if ("Original File".equals(saveAs)) {
				return "." + FileLibrary.getExtension(ImportImageWRP_PC.this._file);
			} else if ("PNG".equals(saveAs)) {
				return D20ImageUtil.Format.PNG.asExtensionWithDot();
			} else if ("JPG".equals(saveAs)) {
				return D20ImageUtil.Format.JPG.asExtensionWithDot();
			}
			throw new UnsupportedOperationException("unknown save as: " + saveAs);
		}
		
		protected void work() {
			
			String module = ImportImageWRP_PC.this.accessModule();
			// The target name is the source file name without its extension. resolveExtension runs
			// here, outside the try, so an unknown choice throws before any upload work starts.
			ImageUploadUtil util = new ImageUploadUtil(ImportImageWRP_PC.this.app, _category, FilenameUtils.removeExtension(ImportImageWRP_PC.this._file.getName() ), module, resolveExtension());
			try {
				ImageIO.getReaderFormatNames();
				
				util.resolve();
				
				String saveAs = ImportImageWRP_PC.this.accessSaveAs();

				if ("Original File".equals(saveAs)) {
					util.copy(ImportImageWRP_PC.this._file);
				} else if ("PNG".equals(saveAs)) {
					util.writeToFile(ImportImageWRP_PC.this._image,  ImportImageWRP_PC.this._areaImage, D20ImageUtil.Format.PNG);
				} else if ("JPG".equals(saveAs)) {
					util.writeToFile(ImportImageWRP_PC.this._image,  ImportImageWRP_PC.this._areaImage, D20ImageUtil.Format.JPG);
				} else {
					throw new UserVisibleException("Unknown saveAs: " + saveAs);
				}
					
				ImportImageWRP_PC.this._chosenID = util.sendCustomImagesToGM();
				
				// This is set only after every step has succeeded, and commit reads it to choose
				// between closing the window and re-enabling OK.
				_pass = true;
			}catch(UserVisibleException uve){
				D20LF.Dlg.showError( ImportImageWRP_PC.this._areaImage, uve );
			}
		}
		
		protected void commit(){
			ImportImageWRP_PC.this._view.refresh();
			
			// The window changes are queued on the Swing event thread.
			SwingUtilities.invokeLater( new Runnable(){
				public void run(){
					if(_pass){
						ImportImageWRP_PC.this.setCancelled( false );
						ImportImageWRP_PC.this.disposeWindow();
					}else{
						ImportImageWRP_PC.this.setEnabled_OK( true );
					}
				}
			});
		}
	}
}
