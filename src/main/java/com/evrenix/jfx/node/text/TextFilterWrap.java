/*
 * Builds a filter text field overlaid with a placeholder label and a reset button, all layered in
 * one stack pane. A text listener keeps the two in step: empty or whitespace-only text shows the
 * label and hides the button, and any other text does the reverse. Key presses go first to an
 * optional caller handler, then Escape clears the field unless that handler consumed the event.
 */
package com.evrenix.jfx.node.text;

import com.evrenix.jfx.JFXCommon;
import com.evrenix.jfx.node.SimpleNodeWrap;

import java.util.Optional;
import java.util.function.Consumer;

import javafx.beans.property.StringProperty;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.scene.control.Tooltip;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.StackPane;

public class TextFilterWrap extends SimpleNodeWrap {

	private final TextField _textFilter;
	/**
	 * Optional caller hook for key presses; empty when built with no handler.
	 */
	private final Optional<Consumer<KeyEvent>> _typer;

	public TextFilterWrap() {
		this(null);
	}

	public TextFilterWrap(final Consumer<KeyEvent> typer) {
		_typer = Optional.ofNullable(typer);
		_textFilter = new TextField();
	}

	@Override
	protected Node buildNode() {
		Label labelInert = JFXCommon.style(new Label("Type to filter"), "text-filter-inert-text");
		// Lets clicks fall through the label to the text field beneath it.
		labelInert.setMouseTransparent(true);

		Button buttonReset = JFXCommon.style(new Button(" x "), "text-filter-reset-button");
		buttonReset.setTooltip(new Tooltip("Reset the filter"));
		buttonReset.setVisible(false);
		buttonReset.setOnAction(
				event -> this.reset());
		
		this._textFilter.textProperty().addListener (
				(obs, old, neo) -> {
					// Show the inert monicker while the filter is empty
					boolean inert = neo.trim().isEmpty();
					labelInert.setVisible(inert);
					
					buttonReset.setVisible(!inert);
				});
		
		this._textFilter.setOnKeyPressed(event -> {
			this._typer.ifPresent(
					typer -> typer.accept(event));
			
			// The caller's handler can consume Escape to stop the reset.
			if(!event.isConsumed()) {
				if(event.getCode().equals(KeyCode.ESCAPE))
					reset();
			}
			});

		StackPane.setAlignment(labelInert, Pos.CENTER_LEFT);
		
		StackPane.setAlignment(buttonReset, Pos.CENTER_RIGHT);
		StackPane.setMargin(buttonReset, new Insets(0, 4, 0, 0));

		return new StackPane(this._textFilter, labelInert, buttonReset);
	}

	public void reset() {
			// When the text was not already empty, this fires the listener set up in buildNode,
			// which shows the label and hides the reset button.
			this._textFilter.setText("");
			this._textFilter.requestFocus();
	}

	/**
	 * Do not mutate the contents outside of this wrapper.
	 * 
	 * @return {@link StringProperty} backing filter text.
	 */
	public StringProperty peekTextProperty() {
		return this._textFilter.textProperty();
	}
}
