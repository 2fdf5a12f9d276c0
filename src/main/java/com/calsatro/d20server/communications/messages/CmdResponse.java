/*
 * Pairs the text result of an admin command with an optional CmdContinuation, which is present
 * when the command needs more input from the user.
 */
package com.calsatro.d20server.communications.messages;

import java.io.Serializable;

public class CmdResponse implements Serializable {
	private String _response;
	private CmdContinuation _continu;

	public CmdResponse(String response) {
		this._response=response;
		// A null continuation means the command has finished.
		this._continu=null;
	}

	public CmdResponse(String response, CmdContinuation continu) {
		this._response=response;
		this._continu=continu;
	}

	public String getResponse() {
		return this._response;
	}

	public CmdContinuation getContinuation() {
		return this._continu;
	}

	@Override
	public String toString() {
		// When there is a continuation, the output is the response, then a blank line, then the
		// continuation's prompt and its choices.
		if (this._continu == null)
			return this._response;
		else
			return this._response + "\r\n\r\n" + this._continu.toString_Prompt();
	}
}
