package com.calsatro.d20server.communications.messages;

import java.io.Serializable;

/**
 * To maintain continuation of the command invocation, input from the user is requested inside the CmdResponse returned
 * after an Admin Command is processed.
 */
public class CmdContinuation implements Serializable {
	private String _prompt;
	private String[] _choices;
	private int _handle;
	private int _choiceIndex;
	private String _choiceStr;

	/**
	 * _choiceIndex starts at -1, which means nothing is selected yet; a null choices array means
	 * the continuation takes free text.
	 */
	protected CmdContinuation(int handle, String prompt, String[] choices) {
		_handle=handle;
		_prompt=prompt;
		_choices=choices;
		_choiceIndex=-1;
	}

	public static CmdContinuation buildContinuationForChoices(int handle, String prompt, String[] choices) {
		return new CmdContinuation(handle, prompt, choices);
	}

	public static CmdContinuation buildContinuationForInput(int handle, String prompt) {
		return new CmdContinuation(handle, prompt, null);
	}

	public int getHandle() {
		return _handle;
	}

	public int getChoiceIndex() {
		return _choiceIndex;
	}

	/**
	 * One-based number as shown to the user, so index 2 gives 3; -1 stays -1 while nothing is
	 * selected.
	 */
	public int getChoice() {
		return _choiceIndex == -1 ? -1 : _choiceIndex + 1;
	}

	public String getChoiceStr() {
		return _choiceStr;
	}

	public String getPrompt() {
		return _prompt;
	}

	public String[] getChoices() {
		return _choices;
	}

	/**
	 * With no choices, every number is rejected.
	 */
	public void validateChoice(int choice) throws IllegalArgumentException {
		if (_choices == null || choice < 0 || choice >= _choices.length)
			throw new IllegalArgumentException("Selected choice is invalid: " + choice);
	}

	public void selectChoiceIndex(int choice) {
		validateChoice(choice);
		_choiceIndex=choice;
	}

	/**
	 * Valid only for free-text continuations and a non-empty string; anything else throws.
	 */
	public void selectChoice(String choice) {
		if (_choices == null && choice != null && choice.length() != 0) {
			_choiceStr=choice;
			return;
		}
		throw new IllegalArgumentException("Selected choice is invalid: " + choice);
	}

	/**
	 * Interpret the user string and handle validation. If no choices, interpret as String. Otherwise, interpret as a
	 * number corresponding to an available choice.
	 */
	public void setResponse(String responseStr) {
		if (_choices == null)
			selectChoice(responseStr);
		else
			try {
				// The user types the one-based number from toString_Prompt, so "1" becomes index
				// 0. Parse errors and out-of-range numbers both end as the
				// IllegalArgumentException below.
				int choiceIndex=Integer.parseInt(responseStr) - 1;
				selectChoiceIndex(choiceIndex);
			} catch (Exception ex) {
				throw new IllegalArgumentException("Error. Invalid choice.", ex);
			}
	}

	public String toString_Prompt() {
		StringBuilder buf=new StringBuilder(128);
		// Lines end in CRLF throughout the prompt.
		buf.append("== ").append(_prompt).append("\r\n");

		if (_choices == null)
			buf.append("Enter input (or 'c' to cancel) > ").append("\r\n");
		else {
			for (int i=0; i < _choices.length; i++)
				buf.append("    [").append(i + 1).append("]  ").append(_choices[i]).append("\r\n");

			buf.append("    [c]  Cancel\r\n");
			buf.append("Enter choice > ").append("\r\n");
		}
		return buf.toString();
	}

	/**
	 * Print the one-line response which would be issued in response to the choice
	 */
	public String toString_Response() {
		// A free-text answer takes precedence over a selected index.
		if (_choiceStr != null)
			return _choiceStr;

		return "[" + (_choiceIndex + 1) + "] " + _choices[_choiceIndex];
	}

	@Override
	public String toString() {
		// Until a response is set, the prompt stands in.
		if (_choiceStr == null && (_choiceIndex < 0))
			return _prompt;
		else
			return toString_Response();
	}
}
