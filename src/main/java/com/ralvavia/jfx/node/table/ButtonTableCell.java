package com.ralvavia.jfx.node.table;

import com.calsatro.d20.JFXLAF;

import java.util.function.Supplier;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.TableColumn;

/**
 * One button per cell is reused across rows; its handler is attached while an item is shown and
 * removed when the cell empties.
 */
public abstract class ButtonTableCell<S, T> extends NodeTableCell<S, T>
{
	protected final Button _button;

	public ButtonTableCell( String style ) {
		_button = JFXLAF.Bttn.icon( style );
	}

	public ButtonTableCell() {
		_button = JFXLAF.Bttn.normal();
	}

	protected abstract EventHandler<ActionEvent> peekHandler();

	@Override
	protected final Node prepGraphic( T item ) {
		// peekHandler is called on every click, so the handler matches the cell's current state.
		_button.setOnAction( event -> peekHandler().handle( event ) );
		return _button;
	}

	@Override
	protected final void releaseGraphic() {
		_button.setOnAction( null );
	}

	public static <S, T> TableColumn<S, T> buildColumn(Supplier<ButtonTableCell<S,T>> cellProvider) {
		TableColumn<S, T> col = new TableColumn<>();
		// Fixed 18-pixel width fits a single icon button.
		col.setMinWidth( 18d );
		col.setMaxWidth( 18d );
		col.setCellFactory( param -> cellProvider.get() );

		return col;
	}
}
