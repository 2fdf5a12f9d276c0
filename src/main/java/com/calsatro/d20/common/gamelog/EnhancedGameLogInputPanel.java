/*
 * Takes the game log's typed input and macro text and hands it to a command cluster built from the
 * controller's default command and registered commands. Pressing Enter in the field clicks the
 * submit button, whose action trims the text, passes it on and empties the field. Macros go
 * through the same path, and Escape moves focus to the map view.
 */
package com.calsatro.d20.common.gamelog;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.chat.macro.ChatMacroMonitor;
import com.calsatro.d20.common.command.CommandCluster;
import com.calsatro.d20.common.command.CommandTemplate;
import com.sengent.jadvanced.event.KeyPressedAdapter;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class EnhancedGameLogInputPanel extends JComponent implements ChatMacroMonitor {
	private final AbstractApp _app;
	private final CommandCluster _commands;

	private JTextField _textInput;
	private JButton _buttonSubmit;

	/**
	 * Supplies the app, the default command, and the list of commands registered at construction.
	 */
	public interface Controller {
		AbstractApp accessApp();

		List<CommandTemplate> defineCommands();

		boolean showNetworkBusy();

		CommandTemplate defineDefaultCommand();
	}

	/**
	 * @param controller
	 *            A Controller for performing the @Link{CommandTemplate}s and other logic.
	 */
	EnhancedGameLogInputPanel(Controller controller) {
		// The cluster receives the default command first, then the controller's commands are
		// registered in list order, before the widgets are built.
		_app = controller.accessApp();
		_commands = new CommandCluster(_app, controller.defineDefaultCommand());

		for (CommandTemplate command : controller.defineCommands()) {
			_commands.registerCommand(command);
		}

		buildContent();
	}

	JTextField getInputText() {
		return _textInput;
	}

	/**
	 * Adds a one-pixel empty border on the top, left and bottom, with none on the right.
	 */
	static JComponent wrapCompact(JComponent content) {
		return D20LF.Brdr.any(content, BorderFactory.createEmptyBorder(1, 1, 1, 0));
	}

	public static JTextField buildInputTextField() {
		JTextField textInput = LAF.Text.field();
		textInput.setFont(D20LF.F.chat());
		textInput.setName("GameLogInput");
		textInput.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		return textInput;
	}

	public static JButton buildInputSubmitButton(Action action) {
		return LAF.Button.png("chat", action);
	}

	public static JLabel buildInputPromptArrow() {
		JLabel label = LAF.Label.common(" >");
		label.setName("GameLogInput");
		return label;
	}

	private void buildContent() {
		_buttonSubmit = buildInputSubmitButton(new SubmitAction());
		_textInput = buildInputTextField();
		_textInput.setOpaque(false);
		// Enter in the field fires the button rather than committing directly, so both paths share
		// SubmitAction.
		_textInput.addActionListener(ae -> _buttonSubmit.doClick());
		_textInput.addKeyListener(new TextHotKeys());

		// The submit button sits at the west of a clear panel with the " >" prompt east of it.
		// That panel goes west of the text field, which fills the rest.
		JPanel areaW = PanelFactory.newClearPanel();
		areaW.add(wrapCompact(_buttonSubmit), BorderLayout.WEST);
		areaW.add(buildInputPromptArrow(), BorderLayout.EAST);

		setLayout(new BorderLayout());
		add(areaW, BorderLayout.WEST);
		add(_textInput, BorderLayout.CENTER);
	}

	/**
	 * Ignores null and whitespace-only input; otherwise the trimmed text, such as "hello" for "
	 * hello ", goes to the command cluster.
	 */
	private void commitInput(String rawInput) {
		if (null == rawInput)
			return;

		rawInput = rawInput.trim();
		if (rawInput.length() > 0) {
			// Attempt to parse the input to the command interpreter
			_commands.parseCommand(rawInput);
		}
	}

	private class SubmitAction extends AbstractAction {
		private SubmitAction() {
			super("Enter");
			putValue(SHORT_DESCRIPTION, "Press to enter input to the game log");
		}

		@Override
		public void actionPerformed(ActionEvent ae) {
			// The field is emptied after the commit even when the input was blank.
			String rawInput = _textInput.getText().trim();
			commitInput(rawInput);
			_textInput.setText("");
		}
	}

	private class TextHotKeys extends KeyPressedAdapter {

		public void pressedEscape() {
			_app.accessMapView().requestFocus();
		}
	}

	/**
	 * Macro text takes the same trim-and-parse path as typed input but leaves the text field
	 * untouched.
	 */
	@Override
	public void executeMacro(String text) {
		commitInput(text);
	}
}
