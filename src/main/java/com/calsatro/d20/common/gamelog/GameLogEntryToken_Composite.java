/*
 * Bundles several tokens into one token. Each render, style-building and style-clearing call goes
 * to the children in array order, for both EnhancedGameLogPane and CoreDiceResultsPane. Its
 * log-file text joins the children's texts and wraps text tokens in bold tags.
 */
package com.calsatro.d20.common.gamelog;

import com.calsatro.d20.common.options.dice.CoreDiceResultsPane;

import java.awt.Dimension;
import java.util.List;

import javax.swing.text.Style;

/**
 * Token used to bundle several Tokens within one.
 */
public class GameLogEntryToken_Composite extends GameLogEntryToken_Abstract {
	private static final long serialVersionUID = -7739951463202479111L;
	private GameLogEntryToken[] _tokens;
	private Dimension[] _sizeTokens;
	private Dimension _size;

	/**
	 * The caller's array is kept, not copied, so later changes to it show in this token.
	 */
	public GameLogEntryToken_Composite(GameLogEntryToken[] tokens) {
		this._tokens = tokens;
	}

	/**
	 * A raw List is converted here, and an element that is not a GameLogEntryToken makes toArray
	 * throw ArrayStoreException.
	 */
	GameLogEntryToken_Composite(List tokens) {
		this._tokens = (GameLogEntryToken[]) tokens.toArray(new GameLogEntryToken[0]);
	}

	public GameLogEntryToken[] getTokens() {
		return _tokens;
	}

	@Override
	public java.awt.Dimension declareSize() {
		return this._size;
	}

	@Override
	public String toLogfileString() {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < _tokens.length; i++) {
			GameLogEntryToken token = _tokens[i];
			String logText = token.toLogfileString();

			// Text tokens are written in bold
			if (token instanceof GameLogEntryToken_Text) {
				buf.append("<b>").append(logText).append("</b>");
			} else {
				buf.append(logText);
			}
		}
		return new String(buf);
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < _tokens.length; i++) {
			buf.append(_tokens[i].toString());
		}
		return (new String(buf));
	}

	@Override
	public void render(EnhancedGameLogPane view) {
		for (int i = 0; i < _tokens.length; i++) {
			_tokens[i].render(view);
		}
	}

	@Override
	public Style buildStyle(EnhancedGameLogPane view) {
		for (int i = 0; i < _tokens.length; i++) {
			_tokens[i].buildStyle(view);
		}
		return null;
	}

	@Override
	public void clearStyles(EnhancedGameLogPane view) {
		for (int i = 0; i < _tokens.length; i++) {
			_tokens[i].clearStyles(view);
		}
	}

	@Override
	public void render(CoreDiceResultsPane view) {
		for (int i = 0; i < _tokens.length; i++) {
			_tokens[i].render(view);
		}
	}

	@Override
	public Style buildStyle(CoreDiceResultsPane view) {
		for (int i = 0; i < _tokens.length; i++) {
			_tokens[i].buildStyle(view);
		}
		return null;
	}

	@Override
	public void clearStyles(CoreDiceResultsPane view) {
		for (int i = 0; i < _tokens.length; i++) {
			_tokens[i].clearStyles(view);
		}
	}
}
