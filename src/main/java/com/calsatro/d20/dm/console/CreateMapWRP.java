/*
 * Shows a modal chooser with four ways to start a new map: from an image file, from a URL form,
 * from a clipboard image, or as a raw map. Each button's action starts a CommitTask, which
 * disposes this chooser and branches on which button was clicked to import an image or open the
 * next form. A cancelled file pick or a user-visible error reopens a fresh chooser, and the error
 * is shown in a dialog first. The lone bottom button is a cancel button.
 */
package com.calsatro.d20.dm.console;

import com.calsatro.common.threading.SafeRunnable;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.D20OKReadyPanel;
import com.calsatro.d20.common.util.D20ImageUtil;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.lf.SwingSafe;
import com.calsatro.lf.win.MGWindowReadyPanel;
import com.sengent.common.control.exception.SilentException;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;

public class CreateMapWRP
extends D20OKReadyPanel
{
	/**
	 * Width passed to D20LF.T.field and fieldNonNegInt by the map forms in this package, so their
	 * text fields share one size.
	 */
	public static final int FF=18;

	public static final String TOGGLE_FILE="From File...",
	TOGGLE_URL="From URL...",
	TOGGLE_CLIP="From Clipboard",
	TOGGLE_RAW="Raw Map";

	private final DM _dm;
	/**
	 * Blocker wrapped around the button area; CommitTask is built on it, and the file-open dialog
	 * is opened against it.
	 */
	private BlockerView _blockable;

	private JButton _buttonFile, _buttonURL, _buttonClipboard,_buttonRaw;

	public CreateMapWRP(DM dm){
		_dm=dm;
		buildContent();
	}

	@Override
	public String getTitle() {
		return "New Map";
	}

	private void buildContent(){
		_buttonFile=LAF.Button.common(new FromFileAction());
		_buttonURL=LAF.Button.common(new FromURLAction());
		_buttonClipboard=LAF.Button.common(new FromClipboardAction());
		_buttonRaw=LAF.Button.common(new RawMapAction());

		JButton[] buttons=new JButton[]{
			_buttonFile,
			_buttonURL,
			_buttonClipboard,
			_buttonRaw
		};

		JComponent area=PanelFactory.newClearPanel(new GridLayout(3, 1, 0, 4));
		for(int i=0;i<buttons.length;i++)
			area.add(buttons[i]);
		area.setBorder(D20LF.Brdr.padded(4));

		_blockable=D20LF.Spcl.blocker(area);

		setLayout(new BorderLayout());
		add(_blockable, BorderLayout.CENTER);

		_buttonRaw.setSelected(true);

		setModal(true);
	}

	private class FromFileAction
	extends AbstractAction
	{
		private FromFileAction(){
			super(TOGGLE_FILE);
		}

		@Override
		public void actionPerformed(ActionEvent ae){
			new CommitTask(_buttonFile);
		}
	}

	private class FromURLAction
	extends AbstractAction
	{
		private FromURLAction(){
			super(TOGGLE_URL);
		}

		@Override
		public void actionPerformed(ActionEvent ae){
			new CommitTask(_buttonURL);
		}
	}

	private class FromClipboardAction
	extends AbstractAction
	{
		private FromClipboardAction(){
			super(TOGGLE_CLIP);
		}

		@Override
		public void actionPerformed(ActionEvent ae){
			new CommitTask(_buttonClipboard);
		}
	}

	private class RawMapAction
	extends AbstractAction
	{
		private RawMapAction(){
			super(TOGGLE_RAW);
		}

		@Override
		public void actionPerformed(ActionEvent ae){
			new CommitTask(_buttonRaw);
		}
	}

	@Override
	protected JButton buildButtonOK() {
		return LAF.Button.cancel();
	}

	@Override
	public void recognizePressedOK() {
		//Nothing to commit; the only button is a cancel button
	}

	/**
	 * Built for a single click and started from its own constructor; the button it holds decides
	 * which branch work takes, compared by identity.
	 */
	private class CommitTask
	extends BlockerControl
	{
		private final JButton _button;

		private CommitTask(JButton button){
			super("CommitTask", "Please wait...", CreateMapWRP.this._blockable, false);
			_button=button;
			startThread();
		}

		@Override
		protected void work() {
			try {
				// The chooser is disposed before branching, so each path has to put up a window of
				// its own, which is why both catch blocks call relaunch.
				CreateMapWRP.this.disposeWindow();
				if(_button==_buttonFile){
					fromFile();
				}else if(_button==_buttonURL){
					showNextWRP(new CreateURLBasedMapWRP(_dm));
				}else if(_button==_buttonClipboard){
					fromClipboard();
				}else{
					showNextWRP(new CreateRawMapWRP(_dm));
				}
			} catch (SilentException e) {
				relaunch();
			} catch (UserVisibleException uve){
				JFrame frame=CreateMapWRP.this._dm.accessFrame();
				D20LF.Dlg.showError(frame, uve.getMessage());
				relaunch();
			}
		}

		private void relaunch(){
			new CreateMapWRP(_dm).showDialog(_dm.accessFrame());
		}
	}

	/**
	 * Key handed to the file-open dialog; it is derived from the class name, so it is the same for
	 * every chooser instance.
	 */
	private static final String PATH_KEY=FromFileAction.class.getName();

	private void fromFile()throws UserVisibleException{
		final Image img;

		try {
			final File file=D20LF.Dlg.showFileOpen(this._dm, this._blockable, PATH_KEY, "Import", null);//No Filter
			//Test DPI
			try {
				// The DPI read is only printed, and any exception from it is swallowed here, so an
				// unreadable header does not stop the import.
				System.out.println(file.getName()+" DPI is "+D20ImageUtil.readMetaDataFromFile(file));
			} catch (Exception e2) {
				System.out.println("failed to determine dpi");
			}
			if(file.exists()){
				img = D20ImageUtil.loadImage(file);
				showNextWRP(new CreateImageBasedMapWRP(this._dm, img, TOGGLE_FILE));
			}
		} catch (UserCancelledException uce) {
			// Turned into SilentException so that CommitTask reopens the chooser quietly instead
			// of showing an error.
			throw new SilentException("cancel");
		}
	}

	private void fromClipboard()throws UserVisibleException{
		final Image img;

		img=D20LF.Dlg.chooseImageOnClipboard();
		showNextWRP(new CreateImageBasedMapWRP(this._dm, img, TOGGLE_CLIP));
	}

	/**
	 * Showing the next form is deferred through SwingSafe.runLater rather than done inside the
	 * task's work call.
	 */
	private void showNextWRP(final MGWindowReadyPanel wrp){
		SwingSafe.runLater(new SafeRunnable("showNextWRP") {
			@Override
			protected void safeRun() {
				wrp.showDialog(CreateMapWRP.this._dm.accessFrame());
			}
		});
	}
}
