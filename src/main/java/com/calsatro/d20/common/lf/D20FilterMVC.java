/*
 * Provides a filter input built as an editable combo box, with a search icon painted to its left
 * and suggested categories in its list. Every document change copies the typed text into _filter
 * and notifies change listeners. Enter sends an "enter" action event and Escape clears the filter.
 * The view must be built by buildContent_Initial before any method that touches the combo, and
 * those methods call verifyView first. setFilter also requires the event thread.
 */
package com.calsatro.d20.common.lf;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.mvc.D20AbstractMVC;
import com.calsatro.lf.SwingSafe;
import com.sengent.jadvanced.event.ContentChangedAdapter;

import java.awt.BorderLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Arrays;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

@SuppressWarnings("unchecked")
public class D20FilterMVC extends D20AbstractMVC {

	/////////////// FIELDS /////////////////////
	private String _filter;
	private transient JComboBox _comboFilter;
	private transient DefaultComboBoxModel _comboModel;
	/**
	 * When true, Escape on an empty filter is not consumed and passes on to other handlers.
	 */
	private boolean _allowEscape;

	public D20FilterMVC() {
		this("");
	}
	
	public D20FilterMVC(String initialFilter) {		
		_filter = initialFilter;
		_allowEscape = false;
	}

	public void allowEscape() {
		_allowEscape = true;
	}

	private class FilterView extends JComponent {

		private final ImageIcon _icon;

		private FilterView() {
			_icon = LAF.Icons.SEARCH;
		}

		protected void paintChildren(Graphics g) {
			super.paintChildren(g);

			// The icon is drawn after the children, inside the 23-pixel left border inset, so it
			// sits beside the combo rather than under it.
			g.drawImage(_icon.getImage(), 4, 8, _icon.getIconWidth(), _icon.getIconHeight(), this);
		}
	}

	public JTextComponent accessTextfield() {
		// This works only after buildContent_Initial has made the combo editable, because the
		// editor's component is what gets cast.
		return (JTextComponent)_comboFilter.getEditor().getEditorComponent();
	}

	@Override
	protected JComponent buildContent_Initial() {
		_comboModel = new DefaultComboBoxModel();

		_comboFilter = D20LF.Spcl.combo();
		_comboFilter.setModel(_comboModel);
		_comboFilter.setEditable(true);
		_comboFilter.setSelectedItem(_filter);
		JTextComponent text = accessTextfield();
		text.getDocument().addDocumentListener(new InputMonitor());
		text.addKeyListener(new Typer());
		
		FilterView view = new FilterView();
		view.setLayout(new BorderLayout());
		view.setBorder(BorderFactory.createEmptyBorder(4, 23, 4, 4));
		view.add(_comboFilter);

		return view;
	}	

	private class InputMonitor extends ContentChangedAdapter {
		@Override
		protected void recognizeChange() {
			_filter = accessTextfield().getText();
			notifyChangeListeners();
		}
	}

	public void assignCategories(String[] categories) {
		verifyView();

		// Clearing the model and adding items can change the selection and the editor text, which
		// InputMonitor would copy into _filter, so the typed text is saved and put back.
		String filterMemory = _filter;

		_comboModel.removeAllElements();

		for(int i = 0; i < categories.length; i++)
			_comboModel.addElement(categories[i]);

		_filter = filterMemory;
		_comboFilter.setSelectedItem(_filter);
	}

	public void assignCategories(Set<String> cats) {
		String[] categories = cats.toArray(new String[cats.size()]);
		// Sorting ignores case, so "apple", "Bear" and "cat" stay in that order.
		Arrays.sort(categories, String.CASE_INSENSITIVE_ORDER);

		assignCategories(categories);
	}

	@Override
	public JComponent declareInitialFocus() {
		verifyView();

		return _comboFilter;
	}

	public boolean hasFilter() {
		return null != _filter && _filter.length() > 0;
	}

	public String getFilter() {
		return _filter;
	}

	public void setFilter(String filter) {
		verifyView();
		SwingSafe.throwIfNotEventThread();

		// Text is written only when it differs, so setting the current filter fires no change.
		if (!_filter.equals(filter)) {
			JTextComponent text = accessTextfield();
			
			// A visible editor gets the text directly, and InputMonitor then updates _filter and
			// notifies listeners; otherwise the value is set as the combo's selected item.
			if (text.isVisible())
				text.setText(filter);
			else
				_comboFilter.setSelectedItem(filter);
		}
	}

	public void clearFilter() {
		setFilter("");
	}

	private class Typer extends KeyAdapter {
		@Override
		public void keyPressed(KeyEvent ke) {
			int keyCode = ke.getKeyCode();

			if(keyCode == KeyEvent.VK_ENTER) {
				pressedEnter();
			} else if(keyCode == KeyEvent.VK_ESCAPE) {
				pressedEscape(ke);
			}
		}

		public void pressedEscape(KeyEvent ke) {			
			// Without allowEscape, Escape always clears the filter and is consumed; with it, only
			// a non-empty filter is cleared, and on an empty filter the key passes on.
			if(!_allowEscape || D20FilterMVC.this.hasFilter()) {
				clearFilter();
				ke.consume();
			}
		}

		public void pressedEnter() {
			notifyActionListeners(new ActionEvent(D20FilterMVC.this, 0, "enter"));
		}
	}

}
