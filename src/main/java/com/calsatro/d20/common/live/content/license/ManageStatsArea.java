/*
 * Admin tab that runs the server's text commands. It shows a read-only report above a command
 * field inside the inherited blocker. On first activation it fetches the command descriptions on a
 * background thread. Each Run sends the typed text as a new command, or as the answer to the
 * question in _continuation when one is pending, and then shows the response. show always updates
 * the report and the field on the Swing thread, because the calls to it come from worker threads.
 */
package com.calsatro.d20.common.live.content.license;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.live.content.AdminManagerWRP;
import com.calsatro.d20.common.live.content.TransportAwareManageArea;
import com.calsatro.d20.laf.BlockerControl;
import com.calsatro.d20server.communications.messages.CmdContinuation;
import com.calsatro.d20server.communications.messages.CmdResponse;
import com.calsatro.lf.SwingSafe;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Admin tab for the server's statistics: it lists the server's commands and runs the one typed,
 * answering its questions the same way, and shows each report.
 */
public final class ManageStatsArea extends TransportAwareManageArea {
	private final JTextArea _textReport = LAF.Text.area();
	private final JTextField _textCommand = LAF.Text.field();
	/**
	 * Non-null means the last response asked a question, so the next input is sent as its answer.
	 * It is set back to null by a response with no question and by any failure.
	 */
	private CmdContinuation _continuation;

	public ManageStatsArea(AdminManagerWRP wrp) {
		super(wrp);
		_textReport.setEditable(false);

		final RunAction run = new RunAction();
		// Enter in the command field runs the same action as the button.
		_textCommand.addActionListener(run);

		final JComponent areaCommand = PanelFactory.newClearPanel(new BorderLayout(2, 0));
		areaCommand.add(LAF.Label.common("Command:"), BorderLayout.WEST);
		areaCommand.add(_textCommand, BorderLayout.CENTER);
		areaCommand.add(LAF.Button.common(run), BorderLayout.EAST);

		final JComponent area = PanelFactory.newClearPanel(new BorderLayout(0, 4));
		area.add(LAF.Area.sPane(_textReport), BorderLayout.CENTER);
		area.add(areaCommand, BorderLayout.SOUTH);
		_blocker.setContent(area);
	}

	@Override
	protected void activateInitial() {
		// On the first activation the command list is fetched on a worker thread, while the
		// blocker covers the tab.
		new BlockerControl(ManageStatsArea.class, "Reading the server's commands...", _blocker) {
			{
				startThread();
			}

			@Override
			protected void work() {
				try {
					show(describeAdminCommands());
				} catch (Exception e) {
					D20LF.Dlg.showError(_blocker, "Failed to read the server's commands", e);
				}
			}
		};
	}

	@Override
	protected void activateSubsequent() {
		_textCommand.requestFocus();
	}

	private void show(String report) {
		SwingSafe.runSafe(() -> {
			_textReport.setText(report);
			// The caret goes back to 0 so a long report is shown from its top.
			_textReport.setCaretPosition(0);
			// The field is cleared and refocused after every report, ready for the next command or
			// answer.
			_textCommand.setText("");
			_textCommand.requestFocus();
		});
	}

	private class RunAction extends AbstractAction {
		private RunAction() {
			super("Run");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			final String input = _textCommand.getText().trim();
			// Blank or whitespace-only input does nothing and shows no message.
			if (input.isEmpty())
				return;

			new BlockerControl(ManageStatsArea.class, "Generating...", _blocker) {
				{
					startThread();
				}

				@Override
				protected void work() {
					try {
						// _continuation is read and replaced on the worker thread; the blocker
						// covers the tab while this runs.
						final CmdResponse response = (null == _continuation) ? invokeAdminCommand(input) : invokeAdminCommandCont(input, _continuation);
						_continuation = response.getContinuation();
						show(response.toString());
					} catch (Exception e) {
						// After a failure any pending question is dropped, so the next input
						// starts a fresh command.
						_continuation = null;
						D20LF.Dlg.showError(_blocker, "Failed to run: " + input, e);
					}
				}
			};
		}
	}
}
