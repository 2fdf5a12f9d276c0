/*
 * Runs a multi-page wizard inside a window panel, keeping its pages as a stack whose last entry is
 * the current page. Each showPage rebuilds the Back/Cancel and Next/Finish buttons, swaps in the
 * current page's content and rebinds Escape and Enter to those buttons. Next asks the current page
 * for its successor: a new page is pushed, null stays put, and getting the current page back
 * starts commitWizard on a BlockerControl while the buttons are disabled. Back pops the stack
 * unless the page handles the cancel itself, and closes the window once the stack is empty.
 */
package com.calsatro.d20.laf.wizard;

import com.evrenix.util.LoggingManager;
import com.calsatro.common.threading.SafeRunnable;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.laf.AutoLayeredPane;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.lf.SwingSafe;
import com.calsatro.lf.win.MGWinUtil;
import com.calsatro.lf.win.MGWindowReadyPanel;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.Logger;

public abstract class WizardWRP extends MGWindowReadyPanel {
	private static final Logger lg = LoggingManager.getLogger(WizardWRP.class);
	
	private final BlockerView _blocker;
	/**
	 * Navigation stack. The last element is the current page, pushed by addPage and popped by
	 * PrevAction; showPage needs at least one entry.
	 */
	private final LinkedList<WizardPage> _pages;
	private final JComponent _areaPage, _areaButtonPrev, _areaButtonNext;
	private AbstractButton _buttonPrev, _buttonNext;
	/**
	 * Set by the commit worker thread and read through isFinished, hence volatile. It stays false
	 * after a cancel or any failure.
	 */
	private volatile boolean _finished;
	private final AutoLayeredPane _area = new AutoLayeredPane();
	
	public WizardWRP(){
		setBackground(Color.BLUE);
		
		_finished = false;
		
		_pages = new LinkedList<WizardPage>();
		_areaPage = LAF.Area.clear();
		_blocker = LAF.Area.blocker(_areaPage);
		
		_areaButtonPrev = LAF.Area.clear();
		_areaButtonNext = LAF.Area.clear();
		
		setLayout(new BorderLayout());
		add(_blocker, BorderLayout.CENTER);
		setWindowXCloseAllowed(false);
		_isBusyCommitting = false;
		setHovering(true);
	}
	
	@Override
	protected final void handleIgnoredWindowsXClose() {
		lg.debug("handleIgnoredWindowsXClose");
		
		// While a commit runs, closing is refused with a message. Otherwise it behaves exactly
		// like pressing Back/Cancel, which may pop a page or dispose the window.
		if( _isBusyCommitting )
			D20LF.Dlg.showInfo(_blocker, "You may not close the window while the Wizard is busy.");
		else
			doClickPrev();
	}

	public final boolean isFinished(){
		return _finished;
	}
	
	protected final void establishContent(){
		addPage(buildFirstPage());
	}
	
	public final void addPage(WizardPage page){
		_pages.add(page);
		showPage();
	}
	
	protected AbstractButton buildNavButton(Action action){
		return LAF.Button.alternateLarge(action);
	}
	
	public final void showPage(){
		WizardPage page = _pages.peekLast();
		
		// Labels are fixed when an action is built, so both buttons are rebuilt on each show. With
		// one page on the stack Prev reads Cancel, with two or more it reads Back, and Next reads
		// Finish when the current page is a finisher.
		pokePrevButton(buildNavButton(new PrevAction()));
		pokeNextButton(buildNavButton(new NextAction()));
		
		PanelFactory.matchSize(new JComponent[]{_buttonPrev, _buttonNext});
		// _areaButtons exists only after buildEnhancedWindowContent has built the console, so
		// earlier calls skip this relayout.
		if( null != _areaButtons )
			_areaButtons.validate();
		
		pokeWestHUD(null);
		pokeEastHUD(null);
		
		_areaPage.removeAll();
		_areaPage.add(page.peekContent());
		
		updateHotkeys();
		
		invalidate();
		validate();
		repaint();
		
		page.showPage();
	}
	
	protected abstract WizardPage buildFirstPage();
	
	protected final WizardPage peekCurrentPage(){ return _pages.peekLast(); }
	
	public final BlockerView blocker(){ return _blocker; }
	
	/* Adapters */
	protected final void recognizeWindowOpened(WindowEvent we){
		updateHotkeys();
	}
	
	private void updateHotkeys() {
		// There is no window ancestor until the panel is shown in a window, so nothing is bound
		// then. recognizeWindowOpened repeats the binding once the window exists.
		Window win = SwingUtilities.getWindowAncestor(this);
		if( null != win ) {
			MGWinUtil.setEscapeButton(win, _buttonPrev);
			MGWinUtil.setEnterButton(win, _buttonNext);
		}
	}
	
	@Override
	protected Component buildEnhancedWindowContent(){
		JPanel areaContent = PanelFactory.newColorPanel(this.getBackground());
		areaContent.setBorder(getBorderContent());
		areaContent.add(this, BorderLayout.CENTER);
		
		JPanel area = LAF.Area.Background.one();
		area.setLayout(new BorderLayout(0,4));
		area.setBorder(getBorderWindow());
		area.add(areaContent, BorderLayout.CENTER);
		area.add(buildContentConsole(), BorderLayout.SOUTH);
		return area;
	}
	
	private JComponent _areaButtons;
	
	private JComponent buildContentConsole(){
		_areaButtons = LAF.Area.clear(new FlowLayout(FlowLayout.CENTER,4,2));
		_areaButtons.add(_areaButtonPrev);
		_areaButtons.add(_areaButtonNext);
		_area.pokeChildren(_areaButtons);
		return _area;
	}
	
	public void pokeWestHUD(JComponent hud){ _area.pokeWestHUD(hud); _area.validate(); _area.repaint(); }
	public void pokeEastHUD(JComponent hud){ _area.pokeEastHUD(hud); _area.validate(); _area.repaint(); }
	
	/* Commit Logic */
	
	private boolean _isBusyCommitting;
	
	protected abstract String commitMsg();
	protected abstract void commitWizard() throws UserVisibleException, UserCancelledException;
	
	/* Actions */
	private class PrevAction extends AbstractAction {
		private PrevAction(){
			super(_pages.size() <= 1 ? "Cancel" : "Back" );
		}
		
		public void actionPerformed(ActionEvent ae){
			WizardPage currentPage = peekCurrentPage();
			
			// A page returning true has handled the cancel, so the stack is untouched. Example:
			// with two pages, Back pops to the first; pressing again (now Cancel) empties the
			// stack and disposes the window.
			boolean consumed = currentPage.processCancel();
			if( !consumed ){
				_pages.pollLast();
				
				if( !_pages.isEmpty() ){
					showPage();
					consumed = true;
				}
			}
				
			if( !consumed )
				disposeWindow();
		}
	}
	
	private class NextAction extends AbstractAction {
		private NextAction(){
			super(peekCurrentPage().isFinisher() ? "Finish" : "Next");
		}
		
		public void actionPerformed(ActionEvent ae){
			WizardPage currentPage = peekCurrentPage();
			
			WizardPage nextPage;
			
			try {
				nextPage = currentPage.processNext();
			}catch(UserVisibleException uve) {
				D20LF.Dlg.showError(_blocker, uve);
				return;
			}
			
			if( null == nextPage ){
				lg.info("Unable to proceed.");
			}
			else{
				if( nextPage != currentPage ){
					addPage(nextPage);
				}
				else{
					// Both buttons are disabled and the busy flag is set before the worker starts,
					// so no second Next, Back or window close can run during the commit.
					setEnabledNext(false);
					setEnabledPrev(false);
					_isBusyCommitting = true;
					new CommitLogic();
				}
			}
		}
	}
	
	private class CommitLogic extends BlockerControl {
		CommitLogic(){
			super(CommitLogic.class, WizardWRP.this.commitMsg(), blocker());
			startThread();
		}
		
		protected void work(){
			
			try{
				commitWizard();
				// Only a commit that returns normally marks the wizard finished and closes the
				// window.
				_finished = true;
				disposeWindow();
			}
			catch(UserCancelledException ce){
				//Abort
			}
			catch(UserVisibleException uve){
				D20LF.Dlg.showError(blocker(), uve);
			}
			catch(OutOfMemoryError oom) {
				// Ignored
			}
			catch(Exception ex){
				D20LF.Dlg.showError(blocker(), "Failed to complete.", ex);
			}
			
			// After a cancel or any caught failure, the buttons and busy flag are restored on the
			// Swing thread, waiting until that is done, so the user can retry or go back.
			if( !_finished ){
				SwingSafe.runWait(new SafeRunnable("Did Not Commit") {
					
					@Override
					protected void safeRun() {
						setEnabledPrev(true);
						setEnabledNext(true);
						_isBusyCommitting = false;
					}
				});
			}
		}
	}
	
	/* De/Buttons */
	private void pokePrevButton(AbstractButton button){
		// The field update keeps setEnabledPrev, doClickPrev and the Escape binding pointing at
		// the button now shown.
		_buttonPrev = button;
		_areaButtonPrev.removeAll();
		_areaButtonPrev.add(button);
		_areaButtonPrev.validate();
	}
	
	private void pokeNextButton(AbstractButton button){
		_buttonNext = button;
		_areaButtonNext.removeAll();
		_areaButtonNext.add(button);
		_areaButtonNext.validate();
	}
	
	public final void setEnabledPrev(boolean enable){ _buttonPrev.setEnabled(enable); }
	
	public final void setEnabledNext(boolean enable){ _buttonNext.setEnabled(enable); }
	
	public final void doClickPrev(){ _buttonPrev.doClick(); }
	
	public final void doClickNext(){ _buttonNext.doClick(); }
	
	/**
	 * Clicks whichever Next button is current when the event fires, so any action source advances
	 * the wizard exactly as the button does.
	 */
	public ActionListener useNextButtonAsActionListener(){
		return new ActionListener() {
			public void actionPerformed(ActionEvent ae){
				WizardWRP.this.doClickNext();
			}
		};
	}

}
