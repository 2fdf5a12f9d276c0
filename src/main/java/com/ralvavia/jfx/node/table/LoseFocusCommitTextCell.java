/*
 * Editable text table cell that also commits when its field loses focus, hooking one focus
 * listener onto the field the parent cell creates for editing.
 */
package com.ralvavia.jfx.node.table;

import javafx.scene.control.TextField;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.util.converter.DefaultStringConverter;

/**
 * A text cell that commits its edit when the text field loses the focus, not only on Enter.
 */
public class LoseFocusCommitTextCell<S> extends TextFieldTableCell<S, String>
{
	public LoseFocusCommitTextCell()
	{
		// The default converter passes the text through unchanged.
		super(new DefaultStringConverter());
	}

	@Override
	public void startEdit()
	{
		super.startEdit();
		// The graphic is the edit field once editing has started; the check skips the hook if it
		// is not.
		if(getGraphic() instanceof TextField)
		{
			final TextField field = (TextField) getGraphic();
			// The cell reuses its field, so the listener is added only once.
			if(null == field.getProperties().get(LoseFocusCommitTextCell.class))
			{
				field.getProperties().put(LoseFocusCommitTextCell.class, Boolean.TRUE);
				field.focusedProperty().addListener((obs, was, is) ->
				{
					// isEditing stops a second commit when Enter has already ended the edit and
					// focus moves away afterwards.
					if(!is && isEditing())
						commitEdit(field.getText());
				});
			}
		}
	}

	/**
	 * The item of the row this cell is in.
	 */
	protected S peekRowItem()
	{
		// getIndex counts the table's current, possibly sorted, item list, so this is the item of
		// the row as shown.
		return getTableView().getItems().get(getIndex());
	}
}
