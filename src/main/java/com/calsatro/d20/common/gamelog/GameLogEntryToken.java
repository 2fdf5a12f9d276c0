package com.calsatro.d20.common.gamelog;

import com.calsatro.d20.common.options.dice.CoreDiceResultsPane;

import java.awt.Dimension;
import java.io.Serializable;

import javax.swing.text.Style;

/**
 * Elements composing the GameLogEntry.
 * 
 * All tokens must report how much View real estate they require and know how to
 * draw themselves.
 */
public interface GameLogEntryToken extends Serializable {
	Dimension declareSize();

	/**
	 * Every token supplies render, buildStyle and clearStyles for both EnhancedGameLogPane and
	 * CoreDiceResultsPane.
	 */
	void render(EnhancedGameLogPane view);

	Style buildStyle(EnhancedGameLogPane view);

	void clearStyles(EnhancedGameLogPane view);

	/**
	 * Text written when the entry is stored to file.
	 */
	String toLogfileString();

	void render(CoreDiceResultsPane view);

	Style buildStyle(CoreDiceResultsPane view);

	void clearStyles(CoreDiceResultsPane view);

}
