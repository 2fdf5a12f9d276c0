/*
 * Shows a lazily built table over a source list, keeping only items that match a text filter.
 * buildNode copies the source list into the table and listens to it; that listener and the filter
 * field's text listener both call updateTable, which rebuilds the shown items from the source and
 * re-sorts them. Subclasses supply the texts to match and the trigger action, and turn on
 * double-click or Enter triggering once the table exists. As an Observable it tells its listeners
 * only when a subclass calls notifyInvalidationListeners.
 */
package com.evrenix.jfx.node.table;

import com.evrenix.jfx.node.AbstractNodeWrap;
import com.evrenix.jfx.node.text.TextFilterWrap;
import com.evrenix.jfx.thread.JFXThreadOnly;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;

/**
 * A table over a list of items, showing only the items that match the filter text. An item
 * matches when the filter is blank or one of its filter matchers contains the filter, ignoring
 * case. Changes to the unfiltered items show at once. Triggering an item (double-click or Enter,
 * once enabled) hands it to trigger.
 */
public abstract class FilteredTableWrap<S> extends AbstractNodeWrap<Node> implements Observable
{
	/**
	 * The source list; the table holds a filtered copy, never this list, so sorting the table
	 * leaves the source in its own order.
	 */
	protected final ObservableList<S> _unfilteredItems;
	/**
	 * Null until buildNode runs; updateTable returns early before then, and the trigger methods
	 * need it built first.
	 */
	protected TableView<S> _table;
	private TextFilterWrap _filter;
	/**
	 * Set only while updateTable's setAll and sort run.
	 */
	private boolean _cascading = false;
	private final List<InvalidationListener> _invalidationListeners = new ArrayList<>();

	public FilteredTableWrap()
	{
		this(FXCollections.observableArrayList());
	}

	public FilteredTableWrap(final ObservableList<S> items)
	{
		_unfilteredItems = items;
	}

	/**
	 * A list of the given size, every slot holding "", for resolveFilterMatchers to overwrite
	 * instead of building a list per item.
	 */
	public static List<String> buildReusableMatches(final int size)
	{
		// For size 3 this gives a fixed-size list of three empty strings: set works, add or remove
		// throws.
		String[] matches = new String[size];
		Arrays.fill(matches, "");
		return Arrays.asList(matches);
	}

	/**
	 * The texts the filter is matched against; null entries are skipped.
	 */
	protected abstract List<String> resolveFilterMatchers(S item);

	protected abstract void trigger(S item);

	/**
	 * Adds the columns; does nothing by default.
	 */
	protected void configureTable(final TableView<S> table)
	{
	}

	/**
	 * The table, with the filter beneath it.
	 */
	@Override
	protected Node buildNode()
	{
		_table = new TableView<>();
		configureTable(_table);
		// A copy, so the filtering below changes only what the table shows.
		_table.setItems(FXCollections.observableArrayList(_unfilteredItems));
		// Added once, since peekNode runs buildNode once; any change to the source list refilters
		// the table.
		_unfilteredItems.addListener((ListChangeListener<S>) change -> updateTable());

		BorderPane area = new BorderPane(_table);
		area.setBottom(buildBottom());
		return area;
	}

	/**
	 * The filter by default.
	 */
	protected Node buildBottom()
	{
		return buildFilter();
	}

	/**
	 * Builds the filter field; typing in it filters the table.
	 */
	protected Node buildFilter()
	{
		_filter = new TextFilterWrap();
		// The old and new values are ignored; updateTable reads the property again itself.
		_filter.peekTextProperty().addListener((obs, old, neo) -> updateTable());
		return _filter.peekNode();
	}

	/**
	 * Null until buildFilter has run.
	 */
	public TextFilterWrap peekFilter()
	{
		return _filter;
	}

	public ObservableList<S> peekUnfilteredItems()
	{
		return _unfilteredItems;
	}

	public TableView<S> peekTable()
	{
		return _table;
	}

	/**
	 * The item shown at that row of the table.
	 */
	public S peekFilteredItem(final int index)
	{
		// The index counts the filtered, sorted items, not the source list, so it matches the row
		// the user sees.
		return _table.getItems().get(index);
	}

	/**
	 * True while updateTable replaces the table's items, so selection listeners can tell its
	 * passing changes from the user's.
	 */
	protected boolean isCascading()
	{
		return _cascading;
	}

	/**
	 * Shows the unfiltered items that match the filter, sorted as the table is.
	 */
	@JFXThreadOnly
	protected void updateTable()
	{
		if(null == _table)
			return;

		// Trimmed and upper-cased once here so matches can compare with upper-cased matchers; "
		// orc " becomes "ORC" and matches "Half-Orc". With no filter built, the filter is empty
		// and every item shows.
		String filter = null == _filter ? "" : _filter.peekTextProperty().get().trim().toUpperCase();
		List<S> shown = new ArrayList<>();
		for(S item : _unfilteredItems)
		{
			if(matches(item, filter))
				shown.add(item);
		}

		_cascading = true;
		try
		{
			// setAll fires one change on the table's list; sort then orders the new items by the
			// table's current sort columns.
			_table.getItems().setAll(shown);
			_table.sort();
		}
		finally
		{
			// Reset in finally even if a listener throws, so later selections are not mistaken for
			// cascades.
			_cascading = false;
		}
	}

	private boolean matches(final S item, final String filter)
	{
		// An empty filter shows every item without calling resolveFilterMatchers.
		if(filter.isEmpty())
			return true;
		for(String match : resolveFilterMatchers(item))
		{
			if(null != match && match.toUpperCase().contains(filter))
				return true;
		}
		return false;
	}

	/**
	 * A left double-click on an item's row triggers it.
	 */
	protected void triggerOnDoubleClick()
	{
		_table.addEventHandler(MouseEvent.MOUSE_CLICKED, event ->
		{
			// Only a primary-button click with a count of 2 passes; single clicks and other
			// buttons are ignored.
			if(event.getButton() != MouseButton.PRIMARY || event.getClickCount() != 2)
				return;
			// Walks up from the picked node to its enclosing row, since the pick lands on a cell
			// or its text; a click outside any row, or on an empty row with a null item, triggers
			// nothing.
			for(Node node = event.getPickResult().getIntersectedNode(); null != node; node = node.getParent())
			{
				if(node instanceof TableRow)
				{
					S item = ((TableRow<S>) node).getItem();
					if(null != item)
						trigger(item);
					return;
				}
			}
		});
	}

	/**
	 * Enter triggers the selected item.
	 */
	protected void triggerOnEnterKey()
	{
		_table.addEventHandler(KeyEvent.KEY_PRESSED, event ->
		{
			if(event.getCode() != KeyCode.ENTER)
				return;
			S item = _table.getSelectionModel().getSelectedItem();
			if(null != item)
			{
				// Consumed only when an item is selected, so Enter with nothing selected still
				// reaches other handlers.
				event.consume();
				trigger(item);
			}
		});
	}

	@Override
	public void addListener(final InvalidationListener listener)
	{
		_invalidationListeners.add(listener);
	}

	@Override
	public void removeListener(final InvalidationListener listener)
	{
		_invalidationListeners.remove(listener);
	}

	/**
	 * Tells the listeners that the items have changed.
	 */
	protected void notifyInvalidationListeners()
	{
		// Iterates a copy so a listener may add or remove listeners while being notified.
		for(InvalidationListener listener : new ArrayList<>(_invalidationListeners))
			listener.invalidated(this);
	}
}
