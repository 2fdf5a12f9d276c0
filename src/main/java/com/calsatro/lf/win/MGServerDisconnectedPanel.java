/*
 * Builds a modal panel that tells the user the host timed out or left the game, with a Wait button
 * and a Return to launcher button. Each button's listener first runs an overridable hook, then
 * stores the choice in result and disposes the enclosing window. A SilentException from a hook
 * leaves the window open and the choice unchanged. Callers read the choice afterwards through
 * isWaitPressed or isReturnPressed. The dialog built around the panel turns its close button into
 * a beep, leaving the buttons or their W and R keys to close it.
 */
package com.calsatro.lf.win;

import com.calsatro.d20.common.lf.D20SmartColorLabel;
import com.sengent.common.control.exception.SilentException;
import com.sengent.jadvanced.event.ButtonClickAction;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class MGServerDisconnectedPanel extends MGWindowReadyPanel
{
	//Instance members
	private JButton buttonWait, buttonReturn;
	/**
	 * Null until the window content is built, so before that both isWaitPressed and
	 * isReturnPressed return false.
	 */
	private WaitReturn result;
	
	public MGServerDisconnectedPanel()
	{
		setWindowXCloseAllowed(true);
		setModal(true);
	}
	
	@Override
	public String getTitle()
	{
		return "Server Disconnected";
	}
	
	@Override
	protected Component buildEnhancedWindowContent()
	{
		// Reset to WAIT on every build, so the answer reads as Wait unless Return or
		// setReturnPressed changes it.
		this.result = WaitReturn.WAIT;

		JPanel areaContent = PanelFactory.newColorPanel(getBackground());
		areaContent.setBorder(getBorderContent());
		// Places this panel itself in the content area, ahead of the message label.
		areaContent.add(this, BorderLayout.CENTER);

		areaContent.add(new D20SmartColorLabel("The host has timed out or left the game.", new Dimension(400, 300), false));
		
		JPanel area = PanelFactory.newColorPanel(getWindowBG(), new BorderLayout(0, 4));
		area.setBorder(getBorderWindow());
		area.add(areaContent, BorderLayout.CENTER);
		area.add(buildContent(), BorderLayout.SOUTH);
		
		return area;
	}
	
	protected JComponent buildContent()
	{
		// Goes through the lazy getters so each button is built and given its listener once;
		// registerKeystrokes reads the fields these assignments fill.
		this.buttonWait = this.getButtonWait();
		this.buttonReturn = this.getButtonReturn();
		JPanel area = PanelFactory.newClearPanel(new FlowLayout(FlowLayout.CENTER, 2, 0));
		area.add(this.buttonWait);
		area.add(this.buttonReturn);
		return area;
	}
	
	@Override
	protected void registerKeystrokes(JComponent area)
	{
		// Plain W and R, with no modifier, click the matching button while the window has focus;
		// this reads the fields, so they must already hold the buttons built in buildContent.
		area.registerKeyboardAction(new ButtonClickAction(this.buttonWait), KeyStroke.getKeyStroke(KeyEvent.VK_W, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
		area.registerKeyboardAction(new ButtonClickAction(this.buttonReturn), KeyStroke.getKeyStroke(KeyEvent.VK_R, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}
	
	public final JButton getButtonWait()
	{
		// Built on first use only, so the listener is attached once however often the getter is
		// called.
		if (this.buttonWait == null)
		{
			this.buttonWait = this.buildButtonWait();
			this.buttonWait.addActionListener(new WaitAction());
		}
		return this.buttonWait;
	}
	
	private class WaitAction implements ActionListener{
		@Override
		public void actionPerformed(ActionEvent ae)
		{
			try
			{
				// The hook runs before the choice is stored, so a SilentException cancels the
				// click silently and any other exception goes to handleError; in both cases result
				// and the window stay as they were.
				recognizePressedYes();
				result = WaitReturn.WAIT;
				SwingUtilities.getWindowAncestor(MGServerDisconnectedPanel.this).dispose();
			}
			catch (SilentException se)
			{
			}
			catch (Exception e)
			{
				handleError(e);
			}
		}
	}
	
	protected JButton buildButtonWait(){
		JButton button = new JButton("Wait");
		button.setMnemonic('W');
		return button;
	}
	
	protected void recognizePressedYes()throws Exception
	{
		// expected override;
	}
	
	public final JButton getButtonReturn(){
		if (this.buttonReturn == null){
			this.buttonReturn = this.buildButtonReturn();
			this.buttonReturn.addActionListener(new ReturnAction());
		}
		return this.buttonReturn;
	}
	
	private class ReturnAction implements ActionListener{
		@Override
		public void actionPerformed(ActionEvent ae){
			try{
				// Same order as the Wait listener, but other exceptions are only printed, and when
				// the panel has no window ancestor disposeWindow closes it instead.
				recognizePressedReturn();
				result = WaitReturn.RETURN;
				Window windowAncestor = SwingUtilities.getWindowAncestor(MGServerDisconnectedPanel.this);
				if (windowAncestor != null) {
					windowAncestor.dispose();
				} else {					
					MGServerDisconnectedPanel.this.disposeWindow();
				}
			}
			catch (SilentException se){
			}
			catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	protected JButton buildButtonReturn()
	{
		JButton button = new JButton("Return to launcher");
		button.setMnemonic('R');
		return button;
	}
	
	protected void recognizePressedReturn()throws Exception{
		// expected override;
	}
	
	protected JDialog buildDialogHelper(Component owner) {
		JDialog dlg = super.buildDialogHelper(owner);
		// The close button does nothing except beep, so leaving the dialog needs one of the two
		// buttons or their keys.
		dlg.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		dlg.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent we) {
				Toolkit.getDefaultToolkit().beep();
			}
		});

		return dlg;
	}
	
	// Return Handlers

	public final boolean isWaitPressed()
	{
		return this.result == WaitReturn.WAIT;
	}
	
	protected final void setWaitPressed(boolean pressed)
	{
		// False switches to RETURN only when the current choice is WAIT; for example false on a
		// null result leaves it null.
		if (pressed)
			this.result = WaitReturn.WAIT;
		else if (this.result == WaitReturn.WAIT)
			this.result = WaitReturn.RETURN;
	}
	
	public final boolean isReturnPressed()
	{
		return this.result == WaitReturn.RETURN;
	}
	
	protected final void setReturnPressed(boolean pressed)
	{
		// Mirror of setWaitPressed: false switches to WAIT only when the current choice is RETURN.
		if (pressed)
			this.result = WaitReturn.RETURN;
		else if (this.result == WaitReturn.RETURN)
			this.result = WaitReturn.WAIT;
	}

	public static enum WaitReturn
	{
		WAIT, RETURN;
	}
}
