package com.ralvavia.jfx.node.table;

import javafx.scene.Node;
import javafx.scene.control.TableCell;

/**
 * Cell that shows only a graphic node; its text is always cleared.
 */
public abstract class NodeTableCell<S, T> extends TableCell<S, T>
{
	@Override
	public final void updateItem( T item, boolean empty ) {
		super.updateItem( item, empty );
		if( empty ) {
			// Released before the graphic is dropped so a reused node loses its item-specific
			// handlers.
			releaseGraphic();
			setGraphic( null );
			setText( null );
		} else {
			setGraphic( prepGraphic( item ) );
			setText( null );
		}
	}

	protected abstract Node prepGraphic( T item );

	protected abstract void releaseGraphic();
}
